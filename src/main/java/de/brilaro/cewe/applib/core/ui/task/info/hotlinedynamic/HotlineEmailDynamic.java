package de.brilaro.cewe.applib.core.ui.task.info.hotlinedynamic;

/**
 * An e-mail address of the trading partner's customer service.
 */
public class HotlineEmailDynamic {

    private final String mAddress;

    public HotlineEmailDynamic(String address) {
        mAddress = address;
    }

    public String getAddress() {
        return mAddress;
    }
}
