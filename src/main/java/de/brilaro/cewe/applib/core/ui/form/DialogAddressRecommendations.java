/*
 * Builds a dialog that lists the address check's recommended addresses as radio buttons, followed
 * by the user's own entry, and hands the checked one to a listener when OK is pressed. Both public
 * factories wrap the entered address as a trusted AddressRecommendation and pass it to create.
 * create calls recommendations to pair the error's streets, postal codes and cities by index, then
 * appends the entry. Each radio button's id is its list position plus one, so the OK handler maps
 * the checked id back to a list index. Texts come from string resources looked up by name, with
 * English fallbacks.
 */
package de.brilaro.cewe.applib.core.ui.form;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.cewe.applib.core.ui.form.model.AddressRecommendation;
import de.brilaro.cewe.xtci.model.AddressError;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user, after the order service could not verify an entered address, which address to
 * take: one of the streets, postal codes and cities the service recommends, or the entry as it is.
 * The first recommendation is chosen at first; the entry comes last.
 */
public final class DialogAddressRecommendations {

    /**
     * Told of the address the user took.
     */
    public interface OnRecommendationChosen {
        void onRecommendationChosen(AddressRecommendation address);
    }

    /**
     * Only the static factories are used; no instance is made.
     */
    private DialogAddressRecommendations() {
    }

    /**
     * For an address of a project document (e.g. a postcard's).
     */
    public static DialogBuilderMessage createRecommendationDialog(Context context, AddressError error,
                                                                  de.brilaro.cewe.wdyppm.v1.Address entered,
                                                                  OnRecommendationChosen listener) {
        // The true flag marks the entry as the trusted choice. The radio button then labels it "As
        // entered", and the listener can tell it apart from a recommendation.
        return create(context, error, new AddressRecommendation(entered.getStreet(), entered.getHouseNumber(),
                entered.getAddressAddition(), entered.getZip(), entered.getCity(), true), listener);
    }

    /**
     * For an address of the order service (billing, shipping).
     */
    public static DialogBuilderMessage createRecommendationDialog(Context context, AddressError error,
                                                                  de.brilaro.cewe.xtci.model.Address entered,
                                                                  OnRecommendationChosen listener) {
        return create(context, error, new AddressRecommendation(entered.getStreet(), entered.getHouseNumber(),
                entered.getAddressAddition(), entered.getZip(), entered.getCity(), true), listener);
    }

    /**
     * @return the service's recommendations: the i-th street, postal code and city together, the
     * entry's value where the service recommends fewer of one kind
     */
    static List<AddressRecommendation> recommendations(AddressError error, AddressRecommendation entry) {
        List<AddressRecommendation> list = new ArrayList<>();
        // A null error yields no recommendations, so the dialog offers only the entry.
        if (error == null) {
            return list;
        }
        // n is the length of the longest of the three lists. For example, 2 streets, 1 postal code
        // and 0 cities give 2 rows: (street 0, zip 0, entry's city) and (street 1, entry's zip,
        // entry's city).
        int n = Math.max(error.getStreets().size(), Math.max(error.getZips().size(), error.getCities().size()));
        for (int i = 0; i < n; i++) {
            // House number and its addition are taken from the entry in every row, and false marks
            // each row as a recommendation rather than the entry.
            list.add(new AddressRecommendation(
                    i < error.getStreets().size() ? error.getStreets().get(i) : entry.getStreet(),
                    entry.getHouseNo(), entry.getHouseNoAdditional(),
                    i < error.getZips().size() ? error.getZips().get(i) : entry.getZip(),
                    i < error.getCities().size() ? error.getCities().get(i) : entry.getCity(),
                    false));
        }
        return list;
    }

    private static DialogBuilderMessage create(Context context, AddressError error, AddressRecommendation entry,
                                               OnRecommendationChosen listener) {
        final List<AddressRecommendation> choices = recommendations(error, entry);
        // The entry goes last, after the recommendations; the list from recommendations is a fresh
        // ArrayList, so adding to it is allowed.
        choices.add(entry);

        int padding = UIProperties.GetPadding();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(context);
        message.setText(text(context, "address_check_failed", "The address could not be verified. Which address is right?"));
        content.addView(message);

        final RadioGroup group = new RadioGroup(context);
        for (int i = 0; i < choices.size(); i++) {
            RadioButton button = new RadioButton(context);
            // Id i + 1 belongs to choice i; the OK handler subtracts one to find the choice again.
            button.setId(i + 1);
            AddressRecommendation choice = choices.get(i);
            button.setText(choice.isTrusted()
                    ? text(context, "address_keep_entry", "As entered") + ": " + choice
                    : choice.toString());
            group.addView(button);
        }
        // Preselects the first choice: the first recommendation, or the entry when there is none.
        group.check(1);
        content.addView(group);

        DialogBuilderMessage builder = Dlg.buildMessage(context);
        builder.setContent(content);
        builder.setCancelable(true);
        builder.addButtonOk(dialog -> {
            dialog.dismiss();
            // An unchecked group returns -1, giving index -2, which the range check rejects, so
            // the listener is not called.
            int index = group.getCheckedRadioButtonId() - 1;
            if (index >= 0 && index < choices.size() && listener != null) {
                listener.onRecommendationChosen(choices.get(index));
            }
        });
        // Cancel only dismisses and never calls the listener.
        builder.addButtonCancel(dialog -> dialog.dismiss());
        return builder;
    }

    private static String text(Context context, String resourceName, String fallback) {
        // getIdentifier returns 0 when no string resource has that name, and the fallback text is
        // used then.
        int id = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : fallback;
    }
}
