/*
 * Calls init on DTImageInfo and DTTypedExif and ensure on DTVideoLength.
 */
package com.brilaro.wdg.internal;

import com.brilaro.wdg.ds.DTImageInfo;
import com.brilaro.wdg.ds.DTTypedExif;
import com.brilaro.wdg.video.DTVideoLength;

public class Native {
    public static void ensure() {
        DTImageInfo.init();
        DTTypedExif.init();
        DTVideoLength.ensure();
    }
}
