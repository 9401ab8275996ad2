/*
 * Shows the customer-service page: a header with an image and teaser, then a waiting placeholder.
 * Once hotline text has been built on a forked thread, the placeholder gives way to that text with
 * clickable links and a tappable version footer. The root LinearLayout is kept in mLayout so
 * onConfigurationChanged can empty and refill it for the new configuration. Long-pressing the
 * header image opens a code prompt, and the typed code is matched against management-console
 * actions.
 */
package de.brilaro.cewe.applib.core.ui.task.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.lifecycle.ViewPleaseWait;
import de.brilaro.android.core.utils.UtilOrientation;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.applib.core.AppLibSpecificsFactory;
import de.brilaro.cewe.applib.core.IAppLibSpecifics;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.developercfg.ViewManagementConsole;
import de.brilaro.cewe.applib.core.ui.task.info.hotlinedynamic.HotlineDynamic;
import de.brilaro.cewe.applib.core.ui.task.info.hotlinedynamic.HotlineUtils;
import de.brilaro.cewe.applib.core.ui.views.IActionBarConfigurable;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.log.Log;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.util.List;

import std.services.ServiceContainer;

public class ViewCustomerService extends AbsInfoView implements IActionBarConfigurable {

	/**
	 * Pixel size of the header image, converted from 100dp once when the class initializes. In
	 * landscape it also serves as the left indent, so text lines up past the image.
	 */
	public static int INFO_IMAGE_SIZE = UIProperties.dipToPix(100);
	/**
	 * Root of the current build, set by getUI and reused by onConfigurationChanged. It is null
	 * until getUI first runs.
	 */
	private LinearLayout mLayout;

	public ViewCustomerService(Context context) {
		super(context);
	}

	@Override
	public View createView() {
		// Show Image on top without margins
		setNoPadding();

		// Build the view
		return super.createView();
	}

	@Override
	protected View getUI() {
		// Stores the new root in mLayout before filling it, so a later configuration change clears
		// the same layout this call returned.
		return initUI(mLayout = new LinearLayout(getContext()));
	}

	private LinearLayout initUI(LinearLayout layout) {
		// Orientation is read once per build. The forked callback and footer use this captured
		// value.
		final boolean imageOnLeft = UtilOrientation.isDeviceInLandscapeMode(getContext());

		layout.setPadding(0, 0, 0, UIProperties.GetPadding());
		layout.setOrientation(LinearLayout.VERTICAL);

		// Look and add view for show image (top of screen)
		layout.addView(getHeader(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		final ViewPleaseWait pleaseWait = new ViewPleaseWait(getContext());
		// Uses the same left inset as the text that later replaces it, so content does not shift
		// sideways when loading finishes.
		pleaseWait.setPadding(imageOnLeft ? INFO_IMAGE_SIZE : UIProperties.GetPadding(), UIProperties.dipToPix(25), 0, UIProperties.dipToPix(25));
		layout.addView(pleaseWait, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// HotlineDynamic and the service text are built off the main thread, and the result is
		// applied through main.run.
		Forked.fork(() -> {
			final UIController controller = UIController.getInstance(getContext());
			final HotlineDynamic hotlineDynamic = new HotlineDynamic(controller);
			final Spanned dynamicText = HotlineUtils.getServiceText(controller, hotlineDynamic);

			main.run(() -> {
				// A rebuild removes this placeholder from the layout; its result is then stale.
				if (pleaseWait.getParent() != layout) {
					return;
				}
				// The placeholder is hidden, not removed, so it stays a child and the text and
				// footer are appended after it.
				pleaseWait.setVisibility(View.GONE);

				final AppCompatTextView textView = new AppCompatTextView(getContext());
				textView.setPadding(imageOnLeft ? INFO_IMAGE_SIZE : UIProperties.GetPadding(), UIProperties.dipToPix(25), 0, UIProperties.dipToPix(25));
				// Makes links in the Spanned text respond to taps through the custom link movement
				// method created for this controller.
				textView.setMovementMethod(OmnitureTrackingLinkMovementMethod.getInstance(controller));
				textView.setLinkTextColor(getContext().getResources().getColor(R.color.href));
				textView.setText(dynamicText);
				// The footer is added only once the text has loaded, directly below it.
				layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

				// Add version name as footer to bottom of screen
				layout.addView(getFooter(imageOnLeft), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			});
		});

		return layout;
	}

	/**
	 * Builds a horizontal row with the square image at INFO_IMAGE_SIZE and the teaser text in
	 * black, on the customer header color. Every call builds a new row, so each rebuild decodes
	 * the image again.
	 */
	private View getHeader() {
		final UIController controller = UIController.getInstance(getContext());

		// Build the Header
		// Build container and add image with text beside
		LinearLayout mainLayout = new LinearLayout(getContext());
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.setGravity(Gravity.CENTER_VERTICAL);
		mainLayout.setBackgroundColor(controller.getContext().getResources().getColor(R.color.view_customer_header_color));
		mainLayout.setPadding(0, 0, 0, 0);

		{
			AppCompatImageView layoutImage = new AppCompatImageView(getContext());
			layoutImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			final Bitmap bmp = ((AndroidBitmap) AndroidGraphics.getInstance().decodeStream(getContext().getResources().openRawResource(R.drawable.uis_info_customer_service))).unwrap();
			layoutImage.setImageBitmap(bmp);
			// long click opens a code prompt for the management console actions
			layoutImage.setOnLongClickListener(v -> {
				AppCompatEditText codeField = new AppCompatEditText(getContext());
				// The visible-password variation without suggestions keeps the keyboard from
				// autocorrecting or suggesting words for the typed code.
				codeField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				codeField.setMinimumWidth(UIProperties.dipToPix(200));

				Dialog dialog = Dlg.buildContent(getContext())
						.setTitle(TextRes.from(R.string.message_title_hint))
						.setContent(codeField)
						.addButton(TextRes.from(R.string.button_okay), new de.brilaro.android.core.ui.dialogs.OnClickListener() {
							@Override
							public void onClick(Dialog dialog) {
								// The action list is built again on every OK press, with a
								// callback that dismisses this dialog.
								final List<ViewManagementConsole.Action> actions = ViewManagementConsole.createModel(controller, new Runnable() {
									@Override
									public void run() {
										dialog.dismiss();
									}
								});

								String code = codeField.getText().toString();
								// Empty input returns without dismissing, so the prompt stays open
								// for another try.
								if (code == null || code.isEmpty()) {
									return;
								}
								// Only the typed code is lowercased, so only lowercase action
								// codes can match. Matching is by prefix and the first hit wins.
								// For example, with action code "abc", the input "ABC12"
								// lowercases to "abc12", matches, and the action receives the
								// original "ABC12". If nothing matches, the dialog stays open.
								for (final ViewManagementConsole.Action action : actions) {
									if (action.getCode() != null) {
										if (code.toLowerCase().startsWith(action.getCode())) {
											// match, close dialog
											UtilsAndroid.closeKeyboard(getContext(), codeField.getWindowToken());
											dialog.dismiss();
											action.getAction().run(code);
											break;
										}
									}
								}
							}
						})
						.create();
				dialog.show();
				// Returning true consumes the long press.
				return true;
			});
			mainLayout.addView(layoutImage, new LinearLayout.LayoutParams(INFO_IMAGE_SIZE, INFO_IMAGE_SIZE));
		}

		// Build image text
		TextView textView = new TextView(getContext());

		{
			textView.setText(R.string.hotline_detail_teaser);
			textView.setTextColor(Color.BLACK);
		}

		mainLayout.addView(textView);
		return mainLayout;
	}

	/**
	 * Builds a right-aligned version line at the bottom of a RelativeLayout, indented like the
	 * text above it in landscape. Each tap toggles between the short version name and the
	 * getCEWEVersionName text plus module name. In the long form, versionCode is appended when
	 * PackageInfo is available.
	 */
	private View getFooter(boolean landscape) {
		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		final int pad = landscape ? INFO_IMAGE_SIZE : UIProperties.GetPadding();
		relativeLayout.setPadding(pad, 0, UIProperties.GetPadding(), 0);

		TextView textView = new TextView(getContext());
		final String versionName = AppLibSpecificsFactory.getAppSpecifics().getVersionName();
		textView.setText(getContext().getString(R.string.view_about_version, versionName));
		textView.setGravity(Gravity.RIGHT);
		textView.setOnClickListener(new View.OnClickListener() {
			// Toggle state for this footer. It starts false, so the first tap shows the full text.
			private boolean mShowFull;

			@Override
			public void onClick(View v) {
				final IAppLibSpecifics appSpecifics = AppLibSpecificsFactory.getAppSpecifics();
				mShowFull = !mShowFull;
				if (mShowFull) {
					// Stays null if the package lookup fails, and the full text then leaves out
					// versionCode.
					PackageInfo info = null;
					try {
						info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e) {
						Log.e(getClass(), "Couldn't fetch PackageInfo", e);
					}
					final String packageName = appSpecifics.getPackageName();
					// replaceFirst takes a regex, so the dots match any character. The longer
					// prefix goes first: "de.brilaro.photiety.foo" becomes "foo", whereas the
					// reverse order would leave "photiety.foo".
					final String moduleName = packageName
							.replaceFirst("de.brilaro.photiety.", "")
							.replaceFirst("de.brilaro.", "");

					if (info != null) {
						textView.setText(getContext().getString(R.string.view_about_version,
								appSpecifics.getCEWEVersionName() + "\n" + moduleName) + " versionCode: " + info.versionCode);
					} else {
						textView.setText(getContext().getString(R.string.view_about_version,
								appSpecifics.getCEWEVersionName() + "\n" + moduleName));
					}
				} else {
					// The second tap restores the short text the footer started with.
					textView.setText(getContext().getString(R.string.view_about_version, appSpecifics.getVersionName()));
				}
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.topMargin = UIProperties.GetMargin();
		relativeLayout.addView(textView, params);

		return relativeLayout;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mLayout != null) {
			mLayout.removeAllViews();
		} else {
			mLayout = new LinearLayout(getContext());
		}
		if (mModule != null && mModule.getStatus() == ServiceContainer.ServiceStatus.Running) {
			initUI(mLayout);
		}
	}

	@Override
	public void enterActionMode() {
	}

	@Override
	public void exitActionMode() {
	}
}
