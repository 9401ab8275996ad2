/*
 * Lays out a vertical block with a fixed-height header holding a single image and a footer with a
 * centred link text. The link text stays hidden until setLinkText supplies content. The header is
 * a minimal ViewGroup that passes its measure specs and bounds straight to the image. Link text is
 * parsed from HTML and every link gets an extra span that turns underlining off.
 * setLinkClickListener swaps link handling for a plain click on the whole text. Header height and
 * footer padding are both fractions of the screen height.
 */
package de.brilaro.cewe.applib.core.ui.task.ordersuccess;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.CustomTagHandler;
import de.brilaro.cewe.applib.core.utils.WDYHtml;

/**
 * A view to provide a header view of a defined height with an image,
 * and can display some text below
 */

public class ViewOtherAppsAdvertisement extends LinearLayout {
	private Context mContext;
	private ViewGroup mHeaderView;
	private ViewImage2 mHeaderViewImageForeground;
	private LinearLayout mFooterView;
	private TextView mLinkToOtherAppView;


	public ViewOtherAppsAdvertisement(Context context) {
		super(context);

		this.mContext = context;

		setBackgroundColor(mContext.getResources().getColor(R.color.light_background));

		float linkTextSize = UIProperties.pt(12, 9, 8, 7);
		// A tenth of the screen height. At 2000 px this is 200, which gives 100 px of padding on
		// the left, top and right of the link text and 200 px at the bottom.
		int footerPaddingLeftRight = this.mContext.getResources().getDisplayMetrics().heightPixels / 10;

		setOrientation(VERTICAL);

		// The overrides reach mHeaderViewImageForeground, which is assigned a few lines below;
		// measure and layout only run after the constructor returns, by which time it is set.
		mHeaderView = new ViewGroup(getContext()) {
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				mHeaderViewImageForeground.layout(l, t, r, b);
			}

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				mHeaderViewImageForeground.measure(widthMeasureSpec, heightMeasureSpec);

				setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
			}
		};

		// The height is read once here, so the header keeps this size even if the display metrics
		// change later.
		addView(mHeaderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getHeaderViewHeight()));

		mHeaderViewImageForeground = new ViewImage2(getContext());
		mHeaderViewImageForeground.setScaleTypeFitInside();
		mHeaderView.addView(mHeaderViewImageForeground);

		mFooterView = new LinearLayout(getContext());
		mFooterView.setOrientation(VERTICAL);

		addView(mFooterView);

		mLinkToOtherAppView = new AppCompatTextView(getContext());
		mLinkToOtherAppView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		mLinkToOtherAppView.setTextSize(TypedValue.COMPLEX_UNIT_PT, linkTextSize);
		mLinkToOtherAppView.setTextColor(getContext().getResources().getColor(R.color.photodesk_text_color));
		mLinkToOtherAppView.setLinkTextColor(getContext().getResources().getColor(R.color.href));
		mLinkToOtherAppView.setMovementMethod(LinkMovementMethod.getInstance());

		mFooterView.addView(mLinkToOtherAppView);

		mLinkToOtherAppView.setPadding(footerPaddingLeftRight/2, footerPaddingLeftRight/2, footerPaddingLeftRight/2, footerPaddingLeftRight);
		// Hidden until setLinkText gives it content.
		mLinkToOtherAppView.setVisibility(View.GONE);

	}

	/**
	 * Two fifths of the screen height, truncated to int, so 2000 px gives 800 px.
	 */
	public int getHeaderViewHeight() {
		return (int) (this.mContext.getResources().getDisplayMetrics().heightPixels/2.5f);
	}

	/**
	 * Insets the image inside the header, whose height stays fixed.
	 */
	public void setHeaderViewImageForegroundPadding(int left, int top, int right, int bottom) {
		if (mHeaderViewImageForeground != null) {
			mHeaderViewImageForeground.setPadding(left, top, right, bottom);
		}
	}

	public void setHeaderImageForeground(int drawableId) {
		if (mHeaderViewImageForeground != null) {
			mHeaderViewImageForeground.setImage(drawableId);
		}
	}

	public void setLinkText(String htmlLinkText) {
		if (mLinkToOtherAppView != null) {
			// The cast requires fromHtml to return Spannable text. getSpans returns an array, so
			// the spans added in the loop are not visited again. Each new span has the same URL
			// and range and disables underlining when drawn; the original span is not removed.
			Spannable textResult = (Spannable) WDYHtml.fromHtml(htmlLinkText, Html.FROM_HTML_MODE_COMPACT, null, new CustomTagHandler());
			for (URLSpan span : textResult.getSpans(0, textResult.length(), URLSpan.class)) {
				textResult.setSpan(new URLSpan(span.getURL()) {
					                   @Override
					                   public void updateDrawState(TextPaint ds) {
						                   ds.setUnderlineText(false);
					                   }
				                   }, textResult.getSpanStart(span),
						textResult.getSpanEnd(span),
						0);
			}
			mLinkToOtherAppView.setText(textResult);
			mLinkToOtherAppView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removing the movement method stops the spans from consuming taps, so the listener gets
	 * clicks on the whole text. setLinkText never restores the movement method, so calling it
	 * afterwards keeps this behaviour.
	 */
	public void setLinkClickListener(View.OnClickListener onClickListener) {
		if (mLinkToOtherAppView != null) {
			mLinkToOtherAppView.setMovementMethod(null);
			mLinkToOtherAppView.setOnClickListener(onClickListener);
		}
	}

}
