/*
 * Binds the views of the form_login layout to typed final fields, so callers can reach them
 * without repeated lookups. A caller either inflates the layout through one of the two inflate
 * methods, both of which end in bind, or passes an already inflated view to bind directly. bind
 * looks up each id under the given root and fails fast with a NullPointerException naming the
 * field when a required view is absent. The two scroll views are the exception and are accepted as
 * null. Unlike the sibling bindings, the root is kept as a plain View and is never cast, so any
 * root type works.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

/**
 * A view binding, which provides a companion class to simplify binding of the {@code layout/form_login.xml} resource
 * to an {@link android.view.View}.
 */
@SuppressWarnings("unused")
public final class FormLoginBinding {


    /**
     * the root object .
     */
    private final android.view.View rootView;

    /**
     * Each public field is final and set once by the constructor, and bind guarantees that every
     * one except the two scroll views is non-null.
     */
    public final android.widget.TextView advText;
    public final de.brilaro.cewe.applib.core.ui.form.TextInputWithHint email;
    public final android.widget.LinearLayout footerFrame;
    public final android.widget.TextView footerHeadline;
    public final android.widget.TextView forgotPassword;
    public final android.widget.TextView headerText;
    public final android.widget.Button loginButton;
    public final android.widget.LinearLayout mainFrame;
    /**
     * This is null when the bound layout has no view with this id, so callers must test it before
     * use.
     */
    public final android.widget.ScrollView mainFrameScaffoldScrollview;
    public final de.brilaro.cewe.applib.core.ui.form.TextInputWithHint password;
    public final android.widget.TextView registerButton;
    public final android.widget.CheckBox rememeberme;
    /**
     * Nothing in this class checks this field either, so it may be null just like
     * mainFrameScaffoldScrollview.
     */
    public final android.widget.ScrollView rootScaffoldScrollview;

    /**
     * The constructor is private, so bind is the only way to build an instance, and bind upholds
     * the non-null guarantee of the required fields.
     */
    private FormLoginBinding(
            @NonNull android.view.View rootView,
            @NonNull android.widget.TextView advText,
            @NonNull de.brilaro.cewe.applib.core.ui.form.TextInputWithHint email,
            @NonNull android.widget.LinearLayout footerFrame,
            @NonNull android.widget.TextView footerHeadline,
            @NonNull android.widget.TextView forgotPassword,
            @NonNull android.widget.TextView headerText,
            @NonNull android.widget.Button loginButton,
            @NonNull android.widget.LinearLayout mainFrame,
            @Nullable android.widget.ScrollView mainFrameScaffoldScrollview,
            @NonNull de.brilaro.cewe.applib.core.ui.form.TextInputWithHint password,
            @NonNull android.widget.TextView registerButton,
            @NonNull android.widget.CheckBox rememeberme,
            @Nullable android.widget.ScrollView rootScaffoldScrollview) {
        this.rootView = rootView;
        this.advText = advText;
        this.email = email;
        this.footerFrame = footerFrame;
        this.footerHeadline = footerHeadline;
        this.forgotPassword = forgotPassword;
        this.headerText = headerText;
        this.loginButton = loginButton;
        this.mainFrame = mainFrame;
        this.mainFrameScaffoldScrollview = mainFrameScaffoldScrollview;
        this.password = password;
        this.registerButton = registerButton;
        this.rememeberme = rememeberme;
        this.rootScaffoldScrollview = rootScaffoldScrollview;
    }

    /**
     * This returns the exact view passed to bind. There is no typed getRootLayout here, because
     * the root's type is never fixed.
     */
    @NonNull
    public android.view.View getRoot() {
        return rootView;
    }

    /**
     * Inflates the layout without a parent.
     * @param layoutInflater The {@link android.view.LayoutInflater} to use when inflating your layout.
     * @return A new instance of {@link FormLoginBinding} for the inflated
     * {@code layout/form_login.xml} {@link android.view.View} file.
     */
    @NonNull
    public static FormLoginBinding inflate(
            @NonNull LayoutInflater layoutInflater) {
        // With a null parent and false, the root gets no layout params from a container and is not
        // attached to any view tree.
        return inflate(layoutInflater, null, false);
    }

    /**
     * @param layoutInflater The {@link android.view.LayoutInflater} to use when inflating your layout.
     * @param parent Container to which the {@link android.view.View} inflated from
     * {@code layout/form_login.xml} {@link android.view.View} file is added as a child.
     * @param attachToParent true if the inflated {@link android.view.View} should be inserted in {@code parent}.
     * @return A new instance of {@link FormLoginBinding} for the inflated
     * {@code layout/form_login.xml} {@link android.view.View} file.
     */
    @SuppressLint("InflateParams")
    @NonNull
    public static FormLoginBinding inflate(
            @NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater gets parent but with attach set to false, so parent can only shape the
        // root's layout params. The returned root is therefore always the layout's own top view,
        // never parent, and attaching is left to the explicit addView below.
        android.view.View root = layoutInflater.inflate(
                R.layout.form_login, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true; otherwise this call throws
            // NullPointerException.
            parent.addView(root);
        }
        // bind searches under the inflated root rather than parent, so views elsewhere in parent
        // can never be picked up by mistake.
        return bind(root);
    }

    /**
     * @param rootView to inflate the view for {@link FormLoginBinding} from.
     * @return A new instance of {@link FormLoginBinding} for the inflated
     * {@code layout/form_login.xml} {@link android.view.View} file.
     */
    @NonNull
    public static FormLoginBinding bind(@NonNull android.view.View rootView) {
        // id and view are reused for every lookup, and each block overwrites both before reading
        // them.
        int id;
        android.view.View view;

        //filling view references
        id = R.id.adv_text;
        // findViewById checks rootView itself and then its descendants, and returns null when
        // nothing carries the id.
        view = rootView.findViewById(id);
        android.widget.TextView advText = null;
        // Every required view follows the same pattern. A hit is cast to the declared type, which
        // throws ClassCastException if the layout uses an incompatible widget. A miss throws a
        // NullPointerException carrying the field name, for example "Missing required view with
        // ID: advText".
        if (view != null) {
            advText = (android.widget.TextView) view;
        } else {
            String missingId = "advText";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // Lookups run in field order and stop at the first missing view, so an error reports only
        // the earliest absent id and never the ones after it.
        id = R.id.email;
        view = rootView.findViewById(id);
        de.brilaro.cewe.applib.core.ui.form.TextInputWithHint email = null;
        if (view != null) {
            email = (de.brilaro.cewe.applib.core.ui.form.TextInputWithHint) view;
        } else {
            String missingId = "email";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.footer_frame;
        view = rootView.findViewById(id);
        android.widget.LinearLayout footerFrame = null;
        if (view != null) {
            footerFrame = (android.widget.LinearLayout) view;
        } else {
            String missingId = "footerFrame";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.footer_headline;
        view = rootView.findViewById(id);
        android.widget.TextView footerHeadline = null;
        if (view != null) {
            footerHeadline = (android.widget.TextView) view;
        } else {
            String missingId = "footerHeadline";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.forgot_password;
        view = rootView.findViewById(id);
        android.widget.TextView forgotPassword = null;
        if (view != null) {
            forgotPassword = (android.widget.TextView) view;
        } else {
            String missingId = "forgotPassword";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.header_text;
        view = rootView.findViewById(id);
        android.widget.TextView headerText = null;
        if (view != null) {
            headerText = (android.widget.TextView) view;
        } else {
            String missingId = "headerText";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.login_button;
        view = rootView.findViewById(id);
        android.widget.Button loginButton = null;
        if (view != null) {
            loginButton = (android.widget.Button) view;
        } else {
            String missingId = "loginButton";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // mainFrame is required even though the scroll view that may wrap it is optional.
        id = R.id.main_frame;
        view = rootView.findViewById(id);
        android.widget.LinearLayout mainFrame = null;
        if (view != null) {
            mainFrame = (android.widget.LinearLayout) view;
        } else {
            String missingId = "mainFrame";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // optional view, may be null
        id = R.id.main_frame_scaffold_scrollview;
        view = rootView.findViewById(id);
        // Casting null yields null, so a missing view passes silently here. A present view of some
        // other type still throws ClassCastException.
        android.widget.ScrollView mainFrameScaffoldScrollview = (android.widget.ScrollView) view;
        id = R.id.password;
        view = rootView.findViewById(id);
        de.brilaro.cewe.applib.core.ui.form.TextInputWithHint password = null;
        if (view != null) {
            password = (de.brilaro.cewe.applib.core.ui.form.TextInputWithHint) view;
        } else {
            String missingId = "password";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.register_button;
        view = rootView.findViewById(id);
        android.widget.TextView registerButton = null;
        if (view != null) {
            registerButton = (android.widget.TextView) view;
        } else {
            String missingId = "registerButton";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The field keeps the resource id's spelling, so renaming the id in the layout breaks
        // compilation at this line.
        id = R.id.rememeberme;
        view = rootView.findViewById(id);
        android.widget.CheckBox rememeberme = null;
        if (view != null) {
            rememeberme = (android.widget.CheckBox) view;
        } else {
            String missingId = "rememeberme";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // optional view, may be null
        id = R.id.root_scaffold_scrollview;
        view = rootView.findViewById(id);
        // This follows the same optional rule as the main frame scroll view: null when absent,
        // ClassCastException when present but of the wrong type.
        android.widget.ScrollView rootScaffoldScrollview = (android.widget.ScrollView) view;

        // Arguments are positional and must follow the constructor's order. Several share a type
        // (TextView, LinearLayout, TextInputWithHint, ScrollView), so swapping email with
        // password, or the two scroll views, still compiles but binds the wrong views.
        return new FormLoginBinding(
                rootView,
                advText, email, footerFrame, footerHeadline,
                forgotPassword, headerText, loginButton, mainFrame,
                mainFrameScaffoldScrollview, password, registerButton,
                rememeberme, rootScaffoldScrollview
        );
    }
}
