package de.brilaro.cewe.applib.core.ui.task.info.hotlinedynamic;

/**
 * A phone number of the trading partner's customer service.
 */
public class HotlinePhoneDynamic {

    private final String mNumber;

    public HotlinePhoneDynamic(String number) {
        mNumber = number;
    }

    /**
     * @return the number as the partner writes it, e.g. "0441 1234560"
     */
    public String getNumber() {
        return mNumber;
    }
}
