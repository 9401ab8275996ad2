/*
 * Supplies fixed color sequences for foil and embossing refinements, chosen by RefinementType in
 * getRefinementColors. Each array has 29 entries. The gold, silver and embossing arrays repeat a
 * block of seven values four times and end with the block's first value again, while the rose
 * array follows no such period.
 */
package de.brilaro.cewe.applib.core.utils.refinement;

import de.brilaro.cewe.wdyppm.v1.RefinementType;

public class RefinementColors {

    public static final int[] COLORS_GOLD_FOIL = {
            0xffdeb201, 0xfff2c201, 0xffaf7523, 0xffdeb201,
            0xfff2c201, 0xffedd676, 0xfffff2af, 0xffdeb201, 0xfff2c201,
            0xffaf7523, 0xffdeb201, 0xfff2c201, 0xffedd676,
            0xfffff2af, 0xffdeb201, 0xfff2c201, 0xffaf7523,
            0xffdeb201, 0xfff2c201, 0xffedd676, 0xfffff2af,
            0xffdeb201, 0xfff2c201, 0xffaf7523, 0xffdeb201, 0xfff2c201,
            0xffedd676, 0xfffff2af, 0xffdeb201};


    public static final int[] COLORS_SILVER_FOIL = {
            0xffcccccc,
            0xffdddddd,
            0xff888888,
            0xffcccccc,
            0xffdddddd,
            0xffd8e0e0,
            0xffedf1f1,
            0xffcccccc,
            0xffdddddd,
            0xff888888,
            0xffcccccc,
            0xffdddddd,
            0xffd8e0e0,
            0xffedf1f1,
            0xffcccccc,
            0xffdddddd,
            0xff888888,
            0xffcccccc,
            0xffdddddd,
            0xffd8e0e0,
            0xffedf1f1,
            0xffcccccc,
            0xffdddddd,
            0xff888888,
            0xffcccccc,
            0xffdddddd,
            0xffd8e0e0,
            0xffedf1f1,
            0xffcccccc
    };

    public static final int[] COLORS_ROSE_FOIL = {
            0xffbf8b7e, 0xffaf7869, 0xffcb9284, 0xffaf7869, 0xffcb9284, 0xffaf7869, 0xffaf7869, 0xffcb9284, 0xffcb9284, 0xfff9bfaf, 0xffffddd1, 0xfff9bfaf, 0xffcb9284,
            0xffaf7869, 0xff8c5b4d, 0xffaf7869, 0xffcb9284, 0xffcb9284, 0xffffddd1, 0xffaf7869, 0xff8c5b4d, 0xffaf7869, 0xffaf7869, 0xffcb9d92, 0xfff9bfaf, 0xffffddd1,
            0xffaf7869, 0xffaf7869, 0xffbf8b7e,
    };

    /**
     * Unlike the foil arrays, these entries vary in their top byte instead of all starting with
     * 0xff.
     */
    public static final int[] COLORS_DIGITAL_EMBOSSING = {
            0x00ffffff, 0x1affffff, 0x4d000000, 0x00ffffff, 0x1affffff, 0x80ffffff, 0xb3ffffff,
            0x00ffffff, 0x1affffff, 0x4d000000, 0x00ffffff, 0x1affffff, 0x80ffffff, 0xb3ffffff,
            0x00ffffff, 0x1affffff, 0x4d000000, 0x00ffffff, 0x1affffff, 0x80ffffff, 0xb3ffffff,
            0x00ffffff, 0x1affffff, 0x4d000000, 0x00ffffff, 0x1affffff, 0x80ffffff, 0xb3ffffff,
            0x00ffffff,
    };



    /**
     * Returns the shared static array itself, not a copy, so writing into the result changes the
     * colors for every later caller.
     */
    public static int[] getRefinementColors(RefinementType refinementType) {
        // A null type throws NullPointerException at this switch before the default branch is
        // reached.
        switch (refinementType) {
            case GOLD_FOIL:
                return COLORS_GOLD_FOIL;
            case SILVER_FOIL:
                return COLORS_SILVER_FOIL;
            case ROSE_FOIL:
                return COLORS_ROSE_FOIL;
            case DIGITAL_EMBOSSING:
                return COLORS_DIGITAL_EMBOSSING;
            default:
                // Any other RefinementType value fails here, so callers must offer only these four
                // types.
                throw new IllegalArgumentException("Unsupported Colors for refinementType: " + refinementType);
        }
    }
}
