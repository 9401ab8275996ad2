/*
 * Builds a full-screen overlay made of a translucent black layer that swallows touches and a white
 * ViewPleaseWait spinner on top of it. Both start hidden. showWait reveals them and raises them
 * above their siblings, and hideWait hides them again. setProgressAlpha fades only the spinner,
 * cancelling any fade still running, so repeated calls from overlapping dialogs do not fight each
 * other.
 */
package de.brilaro.android.core.ui.dialogs;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import de.brilaro.android.core.R;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.ViewPleaseWait;
import de.brilaro.core.log.Log;

public class WaitingView extends FrameLayout {
	private ViewPleaseWait mViewPleaseWait;
	private View mWaitFadeLayer;
	/**
	 * This is kept so the next setProgressAlpha call can cancel a fade that is still running.
	 */
	protected Animator mPleaseWaitAlphaAnimator;

	public WaitingView(Context context) {
		super(context);
		init();
	}

	private void init() {
		//create a gray view for whole content layout
		mWaitFadeLayer = new View(getContext());
		// An alpha byte of 0x66 is 102 out of 255, so this is black at about 40% opacity.
		mWaitFadeLayer.setBackgroundColor(0x66000000);
		mWaitFadeLayer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				Log.d(getClass(), "## hey, clicked on gray stuff");
			}
		});
		// Returning true consumes every touch, so views beneath the overlay receive none.
		mWaitFadeLayer.setOnTouchListener((view, motionEvent) -> true);
		addView(mWaitFadeLayer, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mWaitFadeLayer.setVisibility(View.GONE);

		//wrt the wait symbol
		mViewPleaseWait = new ViewPleaseWait(getContext(),
				getContext().getResources().getColor(R.color.white));
		mViewPleaseWait.setOnTouchListener((view, motionEvent) -> true);
		mViewPleaseWait.setVisibility(View.GONE);
		addView(mViewPleaseWait);
	}

	public void showWait() {

		// The layer is raised first and the spinner second, so the spinner ends up drawn above the
		// dimming layer.
		mWaitFadeLayer.bringToFront();
		mWaitFadeLayer.setVisibility(VISIBLE);

		mViewPleaseWait.bringToFront();
		mViewPleaseWait.setVisibility(VISIBLE);
		mViewPleaseWait.clearAnimation();

		this.bringToFront();
	}

	public void hideWait() {
		mWaitFadeLayer.setVisibility(GONE);
		mViewPleaseWait.setVisibility(GONE);
		AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
		animation.setDuration(200);
		mViewPleaseWait.startAnimation(animation);
	}

	public void setProgressAlpha(final float alpha) {
		// Each fade starts from the spinner's current alpha, so a fade that gets interrupted
		// carries on smoothly.
		main.runNow(() -> {
			if (mPleaseWaitAlphaAnimator!=null){
				mPleaseWaitAlphaAnimator.cancel();
			}
			mPleaseWaitAlphaAnimator=ObjectAnimator.ofFloat(mViewPleaseWait, "alpha", mViewPleaseWait.getAlpha() , alpha);
			mPleaseWaitAlphaAnimator.setDuration(500);
			mPleaseWaitAlphaAnimator.start();
		});
	}

	/**
	 * Unlike setProgressAlpha, this does not switch threads; WaitingDialog posts it through
	 * main.runNow.
	 */
	public void setProgress(final float progress) {
		mViewPleaseWait.setProgress(progress);
	}

	public void setText(final CharSequence sequence) {
		mViewPleaseWait.setText(sequence);
	}


}
