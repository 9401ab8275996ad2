/*
 * A shared stateless Function that casts its argument to DSErr, passes it to
 * CompatSession._lambda$null$25 and returns that same object.
 */
package de.brilaro.cewe.cmp2.compat;

import std.Function;
import std.datasource.DSErr;

public final class _$$Lambda$CompatSession$5HznZ3eCeIb9k6OaojFZ4isQmko implements Function {
    public static final _$$Lambda$CompatSession$5HznZ3eCeIb9k6OaojFZ4isQmko INSTANCE = new _$$Lambda$CompatSession$5HznZ3eCeIb9k6OaojFZ4isQmko();

    private _$$Lambda$CompatSession$5HznZ3eCeIb9k6OaojFZ4isQmko() {
    }

    @Override
    public final Object apply(Object obj) {
        // Any argument that is not a DSErr fails here with a ClassCastException.
        DSErr dSErr = (DSErr) obj;
        CompatSession._lambda$null$25(dSErr);
        return dSErr;
    }
}
