package de.brilaro.device_db;

/**
 * A phone the app offers cases for: its device and model names as the system reports them
 * (Build.DEVICE, Build.MODEL) and the name it is sold under.
 */
public class Device {

    private final String mDevice;
    private final String mModel;
    private final String mMarketingName;

    public Device(String device, String model, String marketingName) {
        mDevice = device;
        mModel = model;
        mMarketingName = marketingName;
    }

    public String getDevice() {
        return mDevice;
    }

    public String getModel() {
        return mModel;
    }

    public String getMarketingName() {
        return mMarketingName;
    }

    @Override
    public String toString() {
        return mMarketingName + " (" + mDevice + ", " + mModel + ")";
    }
}
