/*
 * A Function that holds a Result fixed at construction. It casts its argument to CMPProject,
 * passes both to CompatSession._lambda$onLockedScope$1 and returns the held Result, not the
 * project.
 */
package de.brilaro.cewe.cmp2.compat;

import de.brilaro.cewe.cmp2.projects.CMPProject;

import std.Function;
import std.Result;

public final class _$$Lambda$CompatSession$675vJx_MFDgyESSel_Qxgm21nOQ implements Function {
    private final Result capturedResult;

    public _$$Lambda$CompatSession$675vJx_MFDgyESSel_Qxgm21nOQ(Result result) {
        this.capturedResult = result;
    }

    @Override
    public final Object apply(Object obj) {
        Result result = this.capturedResult;
        CompatSession._lambda$onLockedScope$1(result, (CMPProject) obj);
        return result;
    }
}
