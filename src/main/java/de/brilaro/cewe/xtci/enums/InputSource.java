package de.brilaro.cewe.xtci.enums;

/**
 * Where an order is placed; price rows are given for one input source each.
 */
public enum InputSource {
    INTERNET(1),
    KIOSK(2);

    private final int mId;

    InputSource(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public static InputSource fromId(int id) {
        for (InputSource s : values()) {
            if (s.mId == id) {
                return s;
            }
        }
        return null;
    }
}
