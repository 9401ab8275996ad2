package de.brilaro.cewe.applib.core.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

/**
 * A view binding, which provides a companion class to simplify binding of the {@code layout/form_loyalty.xml} resource
 * to an {@link android.view.View}.
 */
@SuppressWarnings("unused")
public final class FormLoyaltyBinding {

    /**
     * {@link android.widget.LinearLayout LinearLayout}, {@link FormLoyaltyBinding} 's root.
     * In most cases, you can refer to {@link #getRoot()} or {@link #getRootLayout()} to access this
     * {@link FormLoyaltyBinding}'s root.
     */
    private final android.widget.LinearLayout rootView;
    /**
     * All eight fields are assigned once and are never null after construction.
     */
    public final android.widget.TextView explanationView;
    /**
     * idRow and pinRow are both TableRows, and pin and programId are both EditTexts. Only the id
     * tells each pair apart.
     */
    public final android.widget.TableRow idRow;
    public final android.widget.EditText pin;
    public final android.widget.TableRow pinRow;
    public final android.widget.EditText programId;
    public final android.widget.TextView programIdPrefix;
    /**
     * radioButton and radioButtons come from two different ids, R.id.radioButton and
     * R.id.radio_buttons. One is a single button and the other a group.
     */
    public final android.widget.RadioButton radioButton;
    public final android.widget.RadioGroup radioButtons;

    /**
     * The constructor is private, so instances come only from bind, after every lookup has
     * succeeded.
     */
    private FormLoyaltyBinding(
            @NonNull android.widget.LinearLayout rootView,
            @NonNull android.widget.TextView explanationView,
            @NonNull android.widget.TableRow idRow,
            @NonNull android.widget.EditText pin,
            @NonNull android.widget.TableRow pinRow,
            @NonNull android.widget.EditText programId,
            @NonNull android.widget.TextView programIdPrefix,
            @NonNull android.widget.RadioButton radioButton,
            @NonNull android.widget.RadioGroup radioButtons) {
        this.rootView = rootView;
        this.explanationView = explanationView;
        this.idRow = idRow;
        this.pin = pin;
        this.pinRow = pinRow;
        this.programId = programId;
        this.programIdPrefix = programIdPrefix;
        this.radioButton = radioButton;
        this.radioButtons = radioButtons;
    }

    @NonNull
    public android.view.View getRoot() {
        // This returns the same object as getRootLayout, typed as View.
        return getRootLayout();
    }

    /**
     * @return the root {@link android.widget.LinearLayout} of this
     *        {@link FormLoyaltyBinding}.
     */
    @NonNull
    public android.widget.LinearLayout getRootLayout() {
        return rootView;
    }

    /**
     * Inflates the layout without a parent.
     * @param layoutInflater The {@link android.view.LayoutInflater} to use when inflating your layout.
     * @return A new instance of {@link FormLoyaltyBinding} for the inflated
     * {@code layout/form_loyalty.xml} {@link android.view.View} file.
     */
    @NonNull
    public static FormLoyaltyBinding inflate(
            @NonNull LayoutInflater layoutInflater) {
        // No container is given, so the root gets no layout params from a parent.
        return inflate(layoutInflater, null, false);
    }

    /**
     * @param layoutInflater The {@link android.view.LayoutInflater} to use when inflating your layout.
     * @param parent Container to which the {@link android.view.View} inflated from
     * {@code layout/form_loyalty.xml} {@link android.view.View} file is added as a child.
     * @param attachToParent true if the inflated {@link android.view.View} should be inserted in {@code parent}.
     * @return A new instance of {@link FormLoyaltyBinding} for the inflated
     * {@code layout/form_loyalty.xml} {@link android.view.View} file.
     */
    @SuppressLint("InflateParams")
    @NonNull
    public static FormLoyaltyBinding inflate(
            @NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The container is used only for layout params. Attaching is done by the explicit addView
        // below.
        android.view.View root = layoutInflater.inflate(
                R.layout.form_loyalty, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true; otherwise this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * @param rootView to inflate the view for {@link FormLoyaltyBinding} from.
     * @return A new instance of {@link FormLoyaltyBinding} for the inflated
     * {@code layout/form_loyalty.xml} {@link android.view.View} file.
     */
    @NonNull
    public static FormLoyaltyBinding bind(@NonNull android.view.View rootView) {
        int id;
        android.view.View view;

        //filling view references
        id = R.id.explanation_view;
        // findViewById searches the given view and its descendants, and the first match wins for
        // duplicate ids.
        view = rootView.findViewById(id);
        android.widget.TextView explanationView = null;
        if (view != null) {
            explanationView = (android.widget.TextView) view;
        } else {
            String missingId = "explanationView";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.id_row;
        view = rootView.findViewById(id);
        android.widget.TableRow idRow = null;
        if (view != null) {
            // If this id belongs to a view that is not a TableRow, this cast throws
            // ClassCastException.
            idRow = (android.widget.TableRow) view;
        } else {
            String missingId = "idRow";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.pin;
        view = rootView.findViewById(id);
        android.widget.EditText pin = null;
        if (view != null) {
            // This lookup binds a plain EditText. Any EditText subclass also passes the cast.
            pin = (android.widget.EditText) view;
        } else {
            String missingId = "pin";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.pin_row;
        view = rootView.findViewById(id);
        android.widget.TableRow pinRow = null;
        if (view != null) {
            pinRow = (android.widget.TableRow) view;
        } else {
            String missingId = "pinRow";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.program_id;
        view = rootView.findViewById(id);
        android.widget.EditText programId = null;
        if (view != null) {
            programId = (android.widget.EditText) view;
        } else {
            String missingId = "programId";
            // Lookups run in field order, so the message names only the first missing view.
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.program_id_prefix;
        view = rootView.findViewById(id);
        android.widget.TextView programIdPrefix = null;
        if (view != null) {
            programIdPrefix = (android.widget.TextView) view;
        } else {
            String missingId = "programIdPrefix";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // This id is camel-case, unlike radio_buttons below, and each lookup depends on its exact
        // spelling.
        id = R.id.radioButton;
        view = rootView.findViewById(id);
        android.widget.RadioButton radioButton = null;
        if (view != null) {
            radioButton = (android.widget.RadioButton) view;
        } else {
            String missingId = "radioButton";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.radio_buttons;
        view = rootView.findViewById(id);
        android.widget.RadioGroup radioButtons = null;
        if (view != null) {
            radioButtons = (android.widget.RadioGroup) view;
        } else {
            String missingId = "radioButtons";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // Arguments are positional and must follow the constructor's order. Swapping pin with
        // programId, or idRow with pinRow, still compiles because the types match, but binds
        // the wrong views. The root must be a LinearLayout, or the cast throws ClassCastException.
        return new FormLoyaltyBinding(
                (android.widget.LinearLayout) rootView,
                explanationView, idRow, pin, pinRow,
                programId, programIdPrefix, radioButton, radioButtons
        );
    }
}
