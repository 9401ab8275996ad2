/*
 * Builds a vertical advertisement layout: a header image, then a scroll view holding a title, an
 * HTML description with clickable links and a row with a No and a Yes button. The constructor
 * creates the views first and then sets their margins according to the device orientation. The
 * setters let the owning screen fill in the texts and click listeners afterwards. The Yes button
 * shows a placeholder until setButtonYesText is called.
 */
package de.brilaro.cewe.applib.core.ui.task.ordersuccess;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.layouts.LayoutLinear;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.CustomTagHandler;
import de.brilaro.android.core.utils.UtilOrientation;
import de.brilaro.cewe.applib.core.utils.WDYHtml;

public class ViewAdvertisementCMP extends LinearLayout {
    private ImageView mHeaderView;
    protected TextView mTitle;
    protected TextView mDescription;
    private LinearLayout mButtonLayout;
    private Button mButtonNo;
    private Button mButtonYes;
    protected Context mContext;

    public ViewAdvertisementCMP(Context context) {
        super(context);
        mContext = context;
        createGUI();
        // This must run after createGUI, because it sets margins on views that only have layout
        // params once they have been added there.
        arrangeLayoutAccordingToOrientation();
    }

    private void createGUI() {
        setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.0F);
        LinearLayout.LayoutParams mLayoutParamsAuto = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, UIProperties.dipToPix(40),  1.0F);

        mHeaderView = new AppCompatImageView(mContext);
        mHeaderView.setImageResource(R.drawable.uis_advertisement_cmp_header);
        mHeaderView.setPadding(0, 0, 0, 0);
        // Adjusting the view bounds keeps the image's aspect ratio while its height wraps the
        // full-width image.
        mHeaderView.setAdjustViewBounds(true);
        LinearLayout.LayoutParams headerViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Leaves a 30 dip gap between the header and the scrolling content.
        headerViewParams.setMargins(0, 0, 0, UIProperties.dipToPix(30));
        addView(mHeaderView, headerViewParams);

        ScrollView scrollView = new ScrollView(getContext());

        LinearLayout wrapperLayout = new LinearLayout(getContext());
        wrapperLayout.setOrientation(LinearLayout.VERTICAL);
        wrapperLayout.setGravity(Gravity.LEFT);

        mTitle = new TextView(mContext);
        mTitle.setGravity(Gravity.CENTER_VERTICAL);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        mTitle.setTextColor(mContext.getResources().getColor(R.color.photodesk_text_color));
        wrapperLayout.addView(mTitle, textParams);

        mDescription = new TextView(mContext);
        mDescription.setGravity(Gravity.CENTER_VERTICAL);
        mDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        mDescription.setTextColor(mContext.getResources().getColor(R.color.photodesk_text_color));
        mDescription.setLinkTextColor(getContext().getResources().getColor(R.color.href));
        // The link movement method makes links in the HTML description respond to taps.
        mDescription.setMovementMethod(LinkMovementMethod.getInstance());
        mDescription.setPadding(UIProperties.GetPadding() * 2, UIProperties.GetPadding(), UIProperties.GetPadding() * 2, UIProperties.GetPadding());
        wrapperLayout.addView(mDescription, textParams);

        // The button row is added with weight 1 inside the vertical wrapper.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);

        mButtonLayout = new LinearLayout(getContext());
        mButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        mButtonLayout.setPadding(0, 0, 0, 0);
        wrapperLayout.addView(mButtonLayout, layoutParams);

        scrollView.addView(wrapperLayout, new LayoutLinear.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LayoutLinear.LayoutParams scrollViewParams = new LayoutLinear.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(scrollView, scrollViewParams);

        LinearLayout.LayoutParams buttonParams1 = null;
        LinearLayout.LayoutParams buttonParams2 = null;

        {
            // Inflating with a null root discards the layout's own root params, so the params
            // built here decide the button's size.
            Button buttonNo = (Button) LayoutInflater.from(getContext()).inflate(R.layout.raised_button, null);
            buttonNo.setText(R.string.cmp_advertisement_button_no);
            buttonNo.setGravity(Gravity.CENTER);
            buttonNo.setTextColor(Color.WHITE);
            buttonNo.setMaxLines(2);
            buttonNo.setPadding(UIProperties.GetPadding() * 2, UIProperties.GetPadding(), UIProperties.GetPadding() * 2, UIProperties.GetPadding());

            // The 2 px base width plus weight 0.5 on both buttons splits the remaining row width
            // evenly. Each button therefore ends up at about half the row.
            buttonParams1 = new LinearLayout.LayoutParams(2, LayoutParams.MATCH_PARENT);
            buttonParams1.weight = 0.5f;
            mButtonLayout.addView(buttonNo, buttonParams1);

            mButtonNo = buttonNo;
        }

        {
            Button buttonYes = (Button) LayoutInflater.from(getContext()).inflate(R.layout.raised_button, null);
            // Placeholder text, shown until the owner calls setButtonYesText.
            buttonYes.setText("...");
            buttonYes.setGravity(Gravity.CENTER);
            buttonYes.setTextColor(Color.WHITE);
            buttonYes.setMaxLines(2);
            buttonYes.setPadding(UIProperties.GetPadding() * 2, UIProperties.GetPadding(), UIProperties.GetPadding() * 2, UIProperties.GetPadding());

            buttonParams2 = new LinearLayout.LayoutParams(2, LayoutParams.MATCH_PARENT);
            buttonParams2.weight = 0.5f;
            mButtonLayout.addView(buttonYes, buttonParams2);

            mButtonYes = buttonYes;
        }
    }

    public void setTitleText(String string) {
        mTitle.setText(string);
    }

    public void setButtonYesText(int resource) {
        mButtonYes.setText(resource);
    }

    public void setButtonYesText(String text) {
        mButtonYes.setText(text);
    }

    public void setDescription(final String text) {
        // The text is parsed as compact-mode HTML through WDYHtml with a CustomTagHandler.
        // Together with the link movement method, this keeps its links clickable.
        mDescription.setText(WDYHtml.fromHtml(text, Html.FROM_HTML_MODE_COMPACT, null, new CustomTagHandler()));
    }

    public void setButtonYesListener(View.OnClickListener clickListener) {
        mButtonYes.setOnClickListener(clickListener);
    }

    public void setButtonNoListener(View.OnClickListener clickListener) {
        mButtonNo.setOnClickListener(clickListener);
    }

    private void arrangeLayoutAccordingToOrientation() {
        Resources resources = mContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int screenHeight = metrics.heightPixels;
        // In portrait, the bottom margin is the screen width divided by 24 and the side margin is
        // the standard padding. In landscape, the bottom margin is the height divided by 24 and
        // the side margin is the height divided by 12. For example, a landscape height of 1080
        // gives 45 at the bottom and 90 at each side.
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        int bottomPadding;
        int sidePadding;
        final boolean isLandscape = UtilOrientation.isDeviceInLandscapeMode(mContext);

        if (!isLandscape) {
            bottomPadding = screenWidth / 24;
            sidePadding = UIProperties.GetPadding();
        } else {
            bottomPadding = screenHeight / 24;
            sidePadding = screenHeight / 12;
        }

        // The top margin is zero, and the title, description and button row all get the same
        // margins.
        setMargins(sidePadding, 0, sidePadding, bottomPadding, mTitle, mDescription, mButtonLayout);
    }

    public static void setMargins(int left, int top, int right, int bottom, View... views) {
        for (View v : views) {
            setMargin(v, left, top, right, bottom);
        }
    }

    public static void setMargin(View v, int left, int top, int right, int bottom) {
        // Views whose params are not MarginLayoutParams, including views without params, are
        // skipped without notice. requestLayout makes a changed margin take effect.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }
}
