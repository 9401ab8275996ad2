package de.brilaro.cewe.applib_book.ui.task.assistent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.ui.task.assistent.IFeatureDescriptionProvider;
import de.brilaro.ds.onlineassets.FeaturesOnlineAssets;

/**
 * The preview of a design with badges for its features: the legend icons (from the feature
 * description provider) of a multicolour design and of a design with changing numbers, in the
 * bottom corner. In the style test mode a design in test status gets an orange frame, one on the
 * test whitelist a green one.
 */
public class ViewImageWithDesignInfo extends ViewImage2 {

    private static final int COLOR_TEST = 0xFFFF9800;
    private static final int COLOR_WHITELISTED = 0xFF4CAF50;

    protected final IFeatureDescriptionProvider mFeatureDescriptionProvider;
    private final LinearLayout mBadges;
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mMulticolor;
    private boolean mVariableNumbers;
    private boolean mIsTest;
    private boolean mIsWhitelisted;

    public ViewImageWithDesignInfo(Context context, IFeatureDescriptionProvider featureDescriptionProvider) {
        super(context);
        mFeatureDescriptionProvider = featureDescriptionProvider;
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(UIProperties.dipToSubPix(4));

        mBadges = new LinearLayout(context);
        mBadges.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        int margin = UIProperties.GetMarginMin();
        lp.setMargins(margin, margin, margin, margin);
        addView(mBadges, lp);
    }

    public void setMulticolor(boolean multicolor) {
        mMulticolor = multicolor;
        updateBadges();
    }

    /**
     * @param variableNumbers whether the design has texts of its own (e.g. changing birthday numbers)
     */
    public void setVariableNumbers(boolean variableNumbers) {
        mVariableNumbers = variableNumbers;
        updateBadges();
    }

    public void setIsTest(boolean isTest) {
        mIsTest = isTest;
        invalidate();
    }

    public void setIsWhitelisted(boolean isWhitelisted) {
        mIsWhitelisted = isWhitelisted;
        invalidate();
    }

    private void updateBadges() {
        mBadges.removeAllViews();
        if (mMulticolor) {
            addBadge(FeaturesOnlineAssets.MULTICOLOR);
        }
        if (mVariableNumbers) {
            addBadge(FeaturesOnlineAssets.INITIAL_TEXT);
        }
    }

    /**
     * A feature that the provider does not describe gets no badge.
     */
    private void addBadge(FeaturesOnlineAssets feature) {
        IFeatureDescriptionProvider.FeatureDescription description =
                mFeatureDescriptionProvider != null ? mFeatureDescriptionProvider.getFeatureDescription(feature) : null;
        if (description == null) {
            return;
        }
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(description.getIconRes());
        int size = UIProperties.dipToPix(24);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.leftMargin = mBadges.getChildCount() == 0 ? 0 : UIProperties.GetMarginMin();
        mBadges.addView(icon, lp);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mIsWhitelisted || mIsTest) {
            mFramePaint.setColor(mIsWhitelisted ? COLOR_WHITELISTED : COLOR_TEST);
            float inset = mFramePaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, mFramePaint);
        }
    }
}
