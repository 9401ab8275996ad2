package de.brilaro.cewe.applib.core.ui.form;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Base of the app's forms (login, account, addresses): the fields stand one below the other, and
 * the checks that several forms share are here.
 */
public class BaseFormView extends LinearLayout {

    /**
     * What an e-mail address must look like: a local part of letters, digits and the characters
     * RFC 5322 allows unquoted, separated by single dots, then "@" and a domain of dot-separated
     * labels (letters, digits and inner hyphens) ending in a label of at least two letters.
     */
    public static final String EMAIL_VALIDATION_REGEX =
            "[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
                    + "@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}";

    public BaseFormView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
