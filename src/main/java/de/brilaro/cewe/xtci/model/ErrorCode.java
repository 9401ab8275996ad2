package de.brilaro.cewe.xtci.model;

/**
 * The error code in the head of an answer; 0 means success.
 */
public class ErrorCode {

    private int mValue;

    public ErrorCode() {
    }

    public ErrorCode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        mValue = value;
    }
}
