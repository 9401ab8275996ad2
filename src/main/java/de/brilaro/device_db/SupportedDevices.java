package de.brilaro.device_db;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The table of the phones the app offers cases for, read from the asset {@value #ASSET}: one
 * phone a line, "device;model;marketing name", lines starting with # are comments.
 */
public class SupportedDevices {

    public static final String ASSET = "device_db/devices.csv";

    private final Context mContext;
    private List<Device> mDevices;

    public SupportedDevices(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * @return all phones of the table
     * @throws IOException if the table cannot be read
     */
    public synchronized List<Device> getDevices() throws IOException {
        if (mDevices == null) {
            try (InputStream in = mContext.getAssets().open(ASSET)) {
                mDevices = Collections.unmodifiableList(parse(in));
            }
        }
        return mDevices;
    }

    /**
     * Finds the phone by the names the system reports; the model decides, the device name breaks
     * ties between phones of the same model name. Case is ignored.
     *
     * @return the phone, null when it is not in the table
     * @throws IOException if the table cannot be read
     */
    public Device findModel(String device, String model) throws IOException {
        Device byModel = null;
        for (Device d : getDevices()) {
            if (d.getModel().equalsIgnoreCase(model)) {
                if (d.getDevice().equalsIgnoreCase(device)) {
                    return d;
                }
                if (byModel == null) {
                    byModel = d;
                }
            }
        }
        return byModel;
    }

    static List<Device> parse(InputStream in) throws IOException {
        final List<Device> devices = new ArrayList<>();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            final String[] parts = line.split(";", 3);
            if (parts.length == 3) {
                devices.add(new Device(parts[0].trim(), parts[1].trim(), parts[2].trim()));
            }
        }
        return devices;
    }
}
