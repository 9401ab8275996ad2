/*
 * A shared stateless Function that casts its argument to DSErr, passes it to
 * CompatSession._lambda$null$22 and returns that same object.
 */
package de.brilaro.cewe.cmp2.compat;

import std.Function;
import std.datasource.DSErr;

public final class _$$Lambda$CompatSession$dRRQ_jsvnRRc_worsA1SxD5Wo78 implements Function {
    public static final _$$Lambda$CompatSession$dRRQ_jsvnRRc_worsA1SxD5Wo78 INSTANCE = new _$$Lambda$CompatSession$dRRQ_jsvnRRc_worsA1SxD5Wo78();

    private _$$Lambda$CompatSession$dRRQ_jsvnRRc_worsA1SxD5Wo78() {
    }

    @Override
    public final Object apply(Object obj) {
        // Any argument that is not a DSErr fails here with a ClassCastException.
        DSErr dSErr = (DSErr) obj;
        CompatSession._lambda$null$22(dSErr);
        return dSErr;
    }
}
