/*
 * Gives typed access to the ssl_information layout, a ScrollView root holding eight
 * AppCompatTextView fields: two for the not-after and not-before values, three with the IssuedBy
 * prefix for common name, organization and organizational unit, and three with the IssuesTo prefix
 * for the same three names. inflate turns the layout into views and passes the root to bind, which
 * finds the eight text views in a fixed order and throws a NullPointerException naming the first
 * one absent. Only then does it cast the root and build the binding, so any binding that exists
 * has all eight fields set.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.cewe.applib.core.R;

/**
 * View binding for {@link R.layout#ssl_information}
 */
public final class SslInformationBinding {
    /**
     * Kept private; the view fields are public final and set once in the constructor, so a binding
     * cannot be re-pointed to other views.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Each of these text views is found by the snake_case form of its field name, e.g.
     * sslInfoCommonValidNotAfter by R.id.ssl_info_common_valid_not_after.
     */
    @NonNull
    public final AppCompatTextView sslInfoCommonValidNotAfter;

    @NonNull
    public final AppCompatTextView sslInfoCommonValidNotBefore;

    @NonNull
    public final AppCompatTextView sslInfoIssuedByCommonName;

    @NonNull
    public final AppCompatTextView sslInfoIssuedByOrganization;

    @NonNull
    public final AppCompatTextView sslInfoIssuedByOrganizationalUnit;

    @NonNull
    public final AppCompatTextView sslInfoIssuesToCommonName;

    @NonNull
    public final AppCompatTextView sslInfoIssuesToOrganization;

    @NonNull
    public final AppCompatTextView sslInfoIssuesToOrganizationalUnit;

    /**
     * Arguments come in the same order in which bind resolves the views; since all eight share one
     * type, swapping two of them here would still compile.
     */
    private SslInformationBinding(@NonNull ScrollView rootView,
            @NonNull AppCompatTextView sslInfoCommonValidNotAfter,
            @NonNull AppCompatTextView sslInfoCommonValidNotBefore,
            @NonNull AppCompatTextView sslInfoIssuedByCommonName,
            @NonNull AppCompatTextView sslInfoIssuedByOrganization,
            @NonNull AppCompatTextView sslInfoIssuedByOrganizationalUnit,
            @NonNull AppCompatTextView sslInfoIssuesToCommonName,
            @NonNull AppCompatTextView sslInfoIssuesToOrganization,
            @NonNull AppCompatTextView sslInfoIssuesToOrganizationalUnit) {
        this.rootView = rootView;
        this.sslInfoCommonValidNotAfter = sslInfoCommonValidNotAfter;
        this.sslInfoCommonValidNotBefore = sslInfoCommonValidNotBefore;
        this.sslInfoIssuedByCommonName = sslInfoIssuedByCommonName;
        this.sslInfoIssuedByOrganization = sslInfoIssuedByOrganization;
        this.sslInfoIssuedByOrganizationalUnit = sslInfoIssuedByOrganizationalUnit;
        this.sslInfoIssuesToCommonName = sslInfoIssuesToCommonName;
        this.sslInfoIssuesToOrganization = sslInfoIssuesToOrganization;
        this.sslInfoIssuesToOrganizationalUnit = sslInfoIssuesToOrganizationalUnit;
    }

    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static SslInformationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SslInformationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only shapes the root's layout params; attaching happens below and needs a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.ssl_information, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SslInformationBinding bind(@NonNull View rootView) {
        // Looks up each required child; the name of the first missing one goes into the exception.
        String missingId;
        missingId: {
            // The order of these eight checks sets the reported name: with both NotBefore and the
            // IssuedBy common name absent, the message is "Missing required view with ID:
            // sslInfoCommonValidNotBefore" and the later views are not searched.
            missingId = "sslInfoCommonValidNotAfter";
            AppCompatTextView sslInfoCommonValidNotAfter = rootView.findViewById(R.id.ssl_info_common_valid_not_after);
            if (sslInfoCommonValidNotAfter == null) {
                break missingId;
            }

            missingId = "sslInfoCommonValidNotBefore";
            AppCompatTextView sslInfoCommonValidNotBefore = rootView.findViewById(R.id.ssl_info_common_valid_not_before);
            if (sslInfoCommonValidNotBefore == null) {
                break missingId;
            }

            missingId = "sslInfoIssuedByCommonName";
            AppCompatTextView sslInfoIssuedByCommonName = rootView.findViewById(R.id.ssl_info_issued_by_common_name);
            if (sslInfoIssuedByCommonName == null) {
                break missingId;
            }

            missingId = "sslInfoIssuedByOrganization";
            AppCompatTextView sslInfoIssuedByOrganization = rootView.findViewById(R.id.ssl_info_issued_by_organization);
            if (sslInfoIssuedByOrganization == null) {
                break missingId;
            }

            missingId = "sslInfoIssuedByOrganizationalUnit";
            AppCompatTextView sslInfoIssuedByOrganizationalUnit = rootView.findViewById(R.id.ssl_info_issued_by_organizational_unit);
            if (sslInfoIssuedByOrganizationalUnit == null) {
                break missingId;
            }

            // From here on the ids use issues_to, unlike the issued_by ids of the three lookups
            // above, so both spellings must exist in the layout.
            missingId = "sslInfoIssuesToCommonName";
            AppCompatTextView sslInfoIssuesToCommonName = rootView.findViewById(R.id.ssl_info_issues_to_common_name);
            if (sslInfoIssuesToCommonName == null) {
                break missingId;
            }

            missingId = "sslInfoIssuesToOrganization";
            AppCompatTextView sslInfoIssuesToOrganization = rootView.findViewById(R.id.ssl_info_issues_to_organization);
            if (sslInfoIssuesToOrganization == null) {
                break missingId;
            }

            missingId = "sslInfoIssuesToOrganizationalUnit";
            AppCompatTextView sslInfoIssuesToOrganizationalUnit = rootView.findViewById(R.id.ssl_info_issues_to_organizational_unit);
            if (sslInfoIssuesToOrganizationalUnit == null) {
                break missingId;
            }

            // Reached only after all eight lookups returned non-null; a root that is not a
            // ScrollView throws ClassCastException here.
            return new SslInformationBinding((ScrollView) rootView, sslInfoCommonValidNotAfter,
                    sslInfoCommonValidNotBefore, sslInfoIssuedByCommonName,
                    sslInfoIssuedByOrganization, sslInfoIssuedByOrganizationalUnit,
                    sslInfoIssuesToCommonName, sslInfoIssuesToOrganization,
                    sslInfoIssuesToOrganizationalUnit);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
