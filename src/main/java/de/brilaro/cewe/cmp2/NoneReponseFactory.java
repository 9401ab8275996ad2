package de.brilaro.cewe.cmp2;

import std.None;

/**
 * Factory for answers whose body carries nothing the client needs (deletes, lock releases...).
 */
public final class NoneReponseFactory {

    private NoneReponseFactory() {
    }

    public static CMPResponseFactory<None> factory() {
        return json -> None.NIL;
    }
}
