package de.brilaro.cewe.fatlib;

/**
 * Something that is called back, e.g. from native code, to do its work.
 */
public interface Callback {

    void doStuff();
}
