package de.brilaro.cewe.cmp2;

import javax.annotation.Nonnull;

/**
 * The app as a client of the cloud API: its access key, localized name, version, the device name
 * that sessions are opened for, and its trading partner.
 */
public class Client {

    @Nonnull
    private final String apiAccessKey;
    @Nonnull
    private final String clientName;
    @Nonnull
    private final CWVersion version;
    @Nonnull
    private final String deviceName;
    private final int tradingPartnerId;

    public Client(@Nonnull String apiAccessKey, @Nonnull String clientName, @Nonnull CWVersion version,
                  @Nonnull String deviceName, int tradingPartnerId) {
        this.apiAccessKey = apiAccessKey;
        this.clientName = clientName;
        this.version = version;
        this.deviceName = deviceName;
        this.tradingPartnerId = tradingPartnerId;
    }

    public Client(@Nonnull Client copy) {
        this(copy.apiAccessKey, copy.clientName, copy.version, copy.deviceName, copy.tradingPartnerId);
    }

    @Nonnull
    public String getApiAccessKey() {
        return apiAccessKey;
    }

    @Nonnull
    public String getClientName() {
        return clientName;
    }

    @Nonnull
    public CWVersion getVersion() {
        return version;
    }

    @Nonnull
    public String getDeviceName() {
        return deviceName;
    }

    public int getTradingPartnerId() {
        return tradingPartnerId;
    }
}
