/*
 * Binds the view_layout_filter layout, a LinearLayout root with fifteen required descendants. The
 * photo count part has a Spinner, a ProgressBar, a LinearLayout and a FrameLayout. The style part
 * has the same four plus a headline TextView. The rest are an info TextView, a RelativeLayout
 * group, and two RadioButtons, each with its own TextView label. inflate creates the tree and
 * passes it to bind, which resolves all fifteen in field order and throws on the first one
 * missing. The binding only holds these references: it sets no listeners and keeps no other state.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class ViewLayoutFilterBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RelativeLayout viewLayoutFilterImageCountEnableGroup;

    @NonNull
    public final TextView viewLayoutFilterInfoText;

    @NonNull
    public final Spinner viewLayoutFilterPhotocount;

    @NonNull
    public final LinearLayout viewLayoutFilterPhotocountContent;

    @NonNull
    public final FrameLayout viewLayoutFilterPhotocountFrame;

    @NonNull
    public final ProgressBar viewLayoutFilterPhotocountProgress;

    @NonNull
    public final Spinner viewLayoutFilterStyle;

    @NonNull
    public final LinearLayout viewLayoutFilterStyleContent;

    @NonNull
    public final FrameLayout viewLayoutFilterStyleFrame;

    @NonNull
    public final TextView viewLayoutFilterStyleHeadline;

    @NonNull
    public final ProgressBar viewLayoutFilterStyleProgress;

    @NonNull
    public final RadioButton viewLayoutFilterUseCountSpinner;

    @NonNull
    public final TextView viewLayoutFilterUseCountSpinnerLabel;

    @NonNull
    public final RadioButton viewLayoutFilterUseMatchingCount;

    @NonNull
    public final TextView viewLayoutFilterUseMatchingCountLabel;

    /**
     * Parameters follow the order in which bind looks the views up. Several share a type: two
     * Spinners, two ProgressBars, two FrameLayouts, two LinearLayouts, two RadioButtons and four
     * TextViews. So two arguments of the same type can be swapped without a compile error, and the
     * public fields would then point at the wrong views.
     */
    private ViewLayoutFilterBinding(@NonNull LinearLayout rootView,
            @NonNull RelativeLayout viewLayoutFilterImageCountEnableGroup,
            @NonNull TextView viewLayoutFilterInfoText, @NonNull Spinner viewLayoutFilterPhotocount,
            @NonNull LinearLayout viewLayoutFilterPhotocountContent,
            @NonNull FrameLayout viewLayoutFilterPhotocountFrame,
            @NonNull ProgressBar viewLayoutFilterPhotocountProgress,
            @NonNull Spinner viewLayoutFilterStyle,
            @NonNull LinearLayout viewLayoutFilterStyleContent,
            @NonNull FrameLayout viewLayoutFilterStyleFrame,
            @NonNull TextView viewLayoutFilterStyleHeadline,
            @NonNull ProgressBar viewLayoutFilterStyleProgress,
            @NonNull RadioButton viewLayoutFilterUseCountSpinner,
            @NonNull TextView viewLayoutFilterUseCountSpinnerLabel,
            @NonNull RadioButton viewLayoutFilterUseMatchingCount,
            @NonNull TextView viewLayoutFilterUseMatchingCountLabel) {
        this.rootView = rootView;
        this.viewLayoutFilterImageCountEnableGroup = viewLayoutFilterImageCountEnableGroup;
        this.viewLayoutFilterInfoText = viewLayoutFilterInfoText;
        this.viewLayoutFilterPhotocount = viewLayoutFilterPhotocount;
        this.viewLayoutFilterPhotocountContent = viewLayoutFilterPhotocountContent;
        this.viewLayoutFilterPhotocountFrame = viewLayoutFilterPhotocountFrame;
        this.viewLayoutFilterPhotocountProgress = viewLayoutFilterPhotocountProgress;
        this.viewLayoutFilterStyle = viewLayoutFilterStyle;
        this.viewLayoutFilterStyleContent = viewLayoutFilterStyleContent;
        this.viewLayoutFilterStyleFrame = viewLayoutFilterStyleFrame;
        this.viewLayoutFilterStyleHeadline = viewLayoutFilterStyleHeadline;
        this.viewLayoutFilterStyleProgress = viewLayoutFilterStyleProgress;
        this.viewLayoutFilterUseCountSpinner = viewLayoutFilterUseCountSpinner;
        this.viewLayoutFilterUseCountSpinnerLabel = viewLayoutFilterUseCountSpinnerLabel;
        this.viewLayoutFilterUseMatchingCount = viewLayoutFilterUseMatchingCount;
        this.viewLayoutFilterUseMatchingCountLabel = viewLayoutFilterUseMatchingCountLabel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewLayoutFilterBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflating with no parent and no attachment, so the root gets no container
        // layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewLayoutFilterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the returned view is the LinearLayout root itself.
        // Attaching happens below only when requested, and then parent must be non-null or addView
        // throws.
        View root = inflater.inflate(R.layout.view_layout_filter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewLayoutFilterBinding bind(@NonNull View rootView) {
        String missingId;
        // Each lookup that returns null records its field name and breaks out of this labelled
        // block; the views after it are never looked up. For example, if
        // view_layout_filter_style_frame is absent, the first eight lookups succeed. The ninth
        // sets missingId to 'viewLayoutFilterStyleFrame', and the method throws 'Missing required
        // view with ID: viewLayoutFilterStyleFrame'.
        missingId: {
            RelativeLayout viewLayoutFilterImageCountEnableGroup =
                    rootView.findViewById(R.id.view_layout_filter_image_count_enable_group);
            if (viewLayoutFilterImageCountEnableGroup == null) {
                missingId = "viewLayoutFilterImageCountEnableGroup";
                break missingId;
            }

            TextView viewLayoutFilterInfoText = rootView.findViewById(R.id.view_layout_filter_info_text);
            if (viewLayoutFilterInfoText == null) {
                missingId = "viewLayoutFilterInfoText";
                break missingId;
            }

            // findViewById is generic, so assigning its result to a Spinner inserts a cast. If a
            // view with this id exists but has another type, the result is a ClassCastException at
            // this line, not the null check below. The same holds for every typed lookup in this
            // method.
            Spinner viewLayoutFilterPhotocount = rootView.findViewById(R.id.view_layout_filter_photocount);
            if (viewLayoutFilterPhotocount == null) {
                missingId = "viewLayoutFilterPhotocount";
                break missingId;
            }

            LinearLayout viewLayoutFilterPhotocountContent =
                    rootView.findViewById(R.id.view_layout_filter_photocount_content);
            if (viewLayoutFilterPhotocountContent == null) {
                missingId = "viewLayoutFilterPhotocountContent";
                break missingId;
            }

            FrameLayout viewLayoutFilterPhotocountFrame =
                    rootView.findViewById(R.id.view_layout_filter_photocount_frame);
            if (viewLayoutFilterPhotocountFrame == null) {
                missingId = "viewLayoutFilterPhotocountFrame";
                break missingId;
            }

            ProgressBar viewLayoutFilterPhotocountProgress =
                    rootView.findViewById(R.id.view_layout_filter_photocount_progress);
            if (viewLayoutFilterPhotocountProgress == null) {
                missingId = "viewLayoutFilterPhotocountProgress";
                break missingId;
            }

            // The style views are checked only after all four photo count views, so a missing
            // photo count view is reported first even when style views are missing too.
            Spinner viewLayoutFilterStyle = rootView.findViewById(R.id.view_layout_filter_style);
            if (viewLayoutFilterStyle == null) {
                missingId = "viewLayoutFilterStyle";
                break missingId;
            }

            LinearLayout viewLayoutFilterStyleContent =
                    rootView.findViewById(R.id.view_layout_filter_style_content);
            if (viewLayoutFilterStyleContent == null) {
                missingId = "viewLayoutFilterStyleContent";
                break missingId;
            }

            FrameLayout viewLayoutFilterStyleFrame =
                    rootView.findViewById(R.id.view_layout_filter_style_frame);
            if (viewLayoutFilterStyleFrame == null) {
                missingId = "viewLayoutFilterStyleFrame";
                break missingId;
            }

            TextView viewLayoutFilterStyleHeadline =
                    rootView.findViewById(R.id.view_layout_filter_style_headline);
            if (viewLayoutFilterStyleHeadline == null) {
                missingId = "viewLayoutFilterStyleHeadline";
                break missingId;
            }

            ProgressBar viewLayoutFilterStyleProgress =
                    rootView.findViewById(R.id.view_layout_filter_style_progress);
            if (viewLayoutFilterStyleProgress == null) {
                missingId = "viewLayoutFilterStyleProgress";
                break missingId;
            }

            // Each RadioButton and its TextView label are separate required views. A layout that
            // drops only a label still fails here with that label's field name.
            RadioButton viewLayoutFilterUseCountSpinner =
                    rootView.findViewById(R.id.view_layout_filter_use_count_spinner);
            if (viewLayoutFilterUseCountSpinner == null) {
                missingId = "viewLayoutFilterUseCountSpinner";
                break missingId;
            }

            TextView viewLayoutFilterUseCountSpinnerLabel =
                    rootView.findViewById(R.id.view_layout_filter_use_count_spinner_label);
            if (viewLayoutFilterUseCountSpinnerLabel == null) {
                missingId = "viewLayoutFilterUseCountSpinnerLabel";
                break missingId;
            }

            RadioButton viewLayoutFilterUseMatchingCount =
                    rootView.findViewById(R.id.view_layout_filter_use_matching_count);
            if (viewLayoutFilterUseMatchingCount == null) {
                missingId = "viewLayoutFilterUseMatchingCount";
                break missingId;
            }

            TextView viewLayoutFilterUseMatchingCountLabel =
                    rootView.findViewById(R.id.view_layout_filter_use_matching_count_label);
            if (viewLayoutFilterUseMatchingCountLabel == null) {
                missingId = "viewLayoutFilterUseMatchingCountLabel";
                break missingId;
            }

            // Arguments must keep the constructor's parameter order. The cast throws
            // ClassCastException if bind was handed a view other than a LinearLayout.
            return new ViewLayoutFilterBinding((LinearLayout) rootView,
                    viewLayoutFilterImageCountEnableGroup, viewLayoutFilterInfoText,
                    viewLayoutFilterPhotocount, viewLayoutFilterPhotocountContent,
                    viewLayoutFilterPhotocountFrame, viewLayoutFilterPhotocountProgress,
                    viewLayoutFilterStyle, viewLayoutFilterStyleContent, viewLayoutFilterStyleFrame,
                    viewLayoutFilterStyleHeadline, viewLayoutFilterStyleProgress,
                    viewLayoutFilterUseCountSpinner, viewLayoutFilterUseCountSpinnerLabel,
                    viewLayoutFilterUseMatchingCount, viewLayoutFilterUseMatchingCountLabel);
        }
        // Java's definite assignment rules guarantee that missingId is set before every break, so
        // this line never sees an unassigned name. It is reached only through a break, because the
        // block otherwise ends in return.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
