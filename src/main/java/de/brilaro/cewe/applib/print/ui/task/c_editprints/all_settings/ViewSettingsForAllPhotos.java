/*
 * Displays one settings screen that applies a print format, aspect ratio and copy count to every
 * photo of a print project, with a preview above and bottom sheets below. The constructor inflates
 * the layout asynchronously and signals the loaded trigger once the hatching overlay is attached;
 * setData and most other calls queue their UI work behind that trigger. Each change from the
 * settings view or a sheet ends in onDataChanged. onDataChanged recalculates the price on a
 * background thread and animates targetAspect and the size padding, which the custom measure and
 * layout passes then apply to the preview and its overlay.
 */
package de.brilaro.cewe.applib.print.ui.task.c_editprints.all_settings;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.drawables.ArrowDrawable;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CEWECartManager;
import de.brilaro.cewe.applib.core.ui.task.locfinder.UtilStoreLocation;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelArticleSummary;
import de.brilaro.cewe.applib.core.ui.views.BubbleTextPopupWindow;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.AbsViewRaisedButtonBar;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.drawables.PrintEditorDrawable;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.ui.task.b_listprints.UtilPriceDetailPopup;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.all_settings.ViewEditPrintSettings.Data;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.views.ViewBottomSheet;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.views.ViewBottomSheetAspectRatio;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.views.ViewBottomSheetFormat;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.views.ViewBottomSheetPhotoCount;
import de.brilaro.cewe.applib.print.util.UtilPrintInfo;
import de.brilaro.cewe.applib.print.util.UtilPrintTypes;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.CWProjectOMSPrints;
import de.brilaro.cewe.prints.CWProjectXTCIPrints;
import de.brilaro.cewe.prints.model.LastUsedSettings;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.model.PrintAspectRatio;
import de.brilaro.cewe.prints.model.PrintCollection;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.internal.ImplArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.cewe.xtci.model.Price;
import de.brilaro.cewe.xtci.model.PricelistResponse;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.collections.Arrays;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.core.i18n.Money;
import de.brilaro.dsError.UtilDSError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A compound view that hosts the settings for all photos views. It consists of the view of edit settings for all
 * photos, the bottom bar and the bottom sheets for aspect ratio, paper format and quantity. A noteworthy view is the
 * hidden inner view HatchingAndArrows, which displays the paper formats in a mask above the preview image. When this
 * view is measured and laid out it also causes layouts and measurements of the inner views. It also forwards input
 * events received from the edit settings view and the bottom sheets.
 *
 */
public class ViewSettingsForAllPhotos
		extends
		LoadingFrame
		implements ViewEditPrintSettings.OnDataChanged,
		ViewBottomSheetAspectRatio.OnAspectRatioSelected,
		ViewBottomSheetFormat.OnFormatSelected,
		ViewBottomSheetPhotoCount.OnChangeAmount,
		ViewBottomSheet.OnCloseSheet, ViewEditPrintSettings.OnViewAction {
	
	/**
	 * Print types sorted by ascending height in setData; getLargestType and so the size padding
	 * depend on it being set first.
	 */
	List<PrintType>               availablePrints;
	ImageView                     bottom_bar_info_icon;
	View                          topFrame;
	CoordinatorLayout             bottomFrame;
	AbsViewRaisedButtonBar        bottomBar;
	ViewEditPrintSettings         editPrintSettings;
	TextView                      priceText;
	ImageView                     placeholderImage;
	ViewBottomSheetAspectRatio    aspectRatioSheet;
	ViewBottomSheetPhotoCount     photoCountSheet;
	ViewBottomSheetFormat         formatSheet;
	/**
	 * Thread currently computing the price text; each updatePriceText call hands it to
	 * ThreadUtils.switchThreadIgnoreInterrupt and stores the replacement.
	 */
	Thread                        updatePriceText;
	HatchingAndArrows             hatchingAndArrows;
	BubbleTextPopupWindow         mPriceDetailPopupWindow;
	
	/**
	 * Project and price list are written on background threads; priceListToUse caches the store
	 * price list so it is fetched only until one call succeeds.
	 */
	CWProjectAbstractPrints       project;
	PricelistResponse             priceListToUse;
	/**
	 * Groups every worker started by this view so onDetachedFromWindow can interrupt them all at
	 * once.
	 */
	ThreadGroup                   threads   = new ThreadGroup(ViewSettingsForAllPhotos.class.getName());
	/**
	 * Signalled once the layout is inflated and the overlay is added. It is built with
	 * main::runNow, so the work queued with then() goes through the main-thread runner, and every
	 * child-view field is null until it fires.
	 */
	TriggerCondition              loaded    = new TriggerCondition(main::runNow);
	Runnable                      onClickNext;
	OnClickListener               mOnPopupClickListener;
	/**
	 * Horizontal and vertical padding of the preview image, in that order; changed by the
	 * sizeVisPaddingX/Y animators through their setters.
	 */
	int[]                         sizeVisPadding = new int[] { 0, 0 };
	/**
	 * Width-to-height ratio the overlay leaves unhatched; animated by name through
	 * setTargetAspect, so that setter must keep its name.
	 */
	float targetAspect = 0;
	ObjectAnimator aspectAnimator   = null;
	ObjectAnimator paddingAnimatorX = null;
	ObjectAnimator paddingAnimatorY = null;
	/**
	 * Lets onLayout replay the current data exactly once, after the first layout that has settings
	 * data.
	 */
	boolean isFirstLayout = true;
	/**
	 * Sheet opened by openSheet, or null; a second click on the same sheet is ignored while it
	 * stays set.
	 */
	ViewBottomSheet activeSheet = null;
	
	/**
	 * Inner view of the hidden mask and arrows between the left and right edge of the image preview.
	 */
	protected class HatchingAndArrows extends View {
		
		Paint          hatchingPaint;
		ArrowDrawable  rightLeft, topBottom;
		
		public HatchingAndArrows(Context context) {
			super(context);
			
			// Tiles the slant mask across any rectangle drawn with hatchingPaint, so the side
			// strips get a repeating pattern at every width.
			Bitmap bitmap = PrintEditorDrawable.createSlantMaskWithColor(getContext().getResources().getColor(R.color
					.black_70percent_opaque));
			Shader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			hatchingPaint = new Paint();
			hatchingPaint.setStyle(Paint.Style.FILL);
			hatchingPaint.setColor(Color.argb(76, 0, 0, 0));
			hatchingPaint.setShader(shader);
			
			rightLeft = new ArrowDrawable(Gravity.RIGHT, Gravity.LEFT);
			topBottom = new ArrowDrawable(Gravity.TOP, Gravity.BOTTOM);
			
			// Both arrows share one style; only their direction and text differ.
			for (ArrowDrawable drawable : new ArrowDrawable[] { rightLeft, topBottom }) {
				drawable.setStrokeWidth(UIProperties.dipToPix(2));
				drawable.setTextColor(Color.BLACK);
				drawable.setLineColor(Color.WHITE);
				drawable.setTextSize(UIProperties.dipToPix(15));
				drawable.setTipSize(UIProperties.dipToPix(10));
				drawable.setTextBubbleDrawable(getContext().getResources().getDrawable(R.drawable.arrow_drawable_bubble));
			}
			
			// Texts stay empty until setArrowTexts is called from onDataChanged.
			rightLeft.setText("");
			topBottom.setText("");
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int margin = getContext().getResources().getDimensionPixelSize(R.dimen.defaultPadding);
			// Width of each side strip beyond the target aspect. Example: 800×450 px at aspect 1.5
			// gives (800 − 675) / 2 = 62.5, so 62 px are hatched on each side; at 1.7777779 the
			// result is 0 and no hatching is drawn.
			float pixelsWithCorrectAspect = Math.max(0.f,
					(getWidth() - targetAspect * (float) getHeight()) / 2.f);
			
			Rect left = new Rect(0, 0, (int) pixelsWithCorrectAspect, getHeight());
			Rect right = new Rect((int) (getWidth() - pixelsWithCorrectAspect), 0, getWidth(), getHeight());
			if (pixelsWithCorrectAspect > 0) {
				canvas.drawRect(left, hatchingPaint);
				canvas.drawRect(right, hatchingPaint);
			}
			Rect rlBubbleSize = rightLeft.measureBubble();
			// The horizontal arrow runs along a 1 px line between the strips, raised so its bubble
			// sits one margin above the bottom edge.
			int vertPos = getHeight() - rlBubbleSize.height() / 2 - margin;
			Rect rlBounds = new Rect(left.right, vertPos, right.left, vertPos + 1);
			// The vertical arrow runs just inside the left strip, moved right by a margin plus
			// half its bubble width so the bubble doesn't overlap the hatching.
			int horizontalPos = left.right + margin + topBottom.measureBubble().width() / 2;
			Rect tbBounds = new Rect(horizontalPos, 0, horizontalPos + 1, getHeight());
			
			rightLeft.setBounds(rlBounds);
			topBottom.setBounds(tbBounds);
			
			rightLeft.draw(canvas);
			topBottom.draw(canvas);
		}
		
		@Override
		public void invalidate() {
			// Also invalidates both drawables, so text set through setArrowTexts shows on the next
			// draw.
			super.invalidate();
			rightLeft.invalidateSelf();
			topBottom.invalidateSelf();
		}
		
		/**
		 * Sets the text blocks which the arrows will display.
		 */
		public void setArrowTexts(String tbText, String rlText) {
			topBottom.setText(tbText);
			rightLeft.setText(rlText);
		}
		
		/**
		 * Returns the wider rectangle; a null first argument yields b, and a tie also yields b.
		 */
		protected Rect maxRect(Rect a, Rect b) {
			if (a == null) {
				return b;
			} else if (a.width() > b.width()) {
				return a;
			} else {
				return b;
			}
		}
		
		/**
		 * Determines the pixel sizes that the text bubbles of arrows must have at the max in order to not change
		 * place.
		 */
		public void setPrintTypes(List<PrintType> printTypes) {
			// The horizontal bubble is fixed to the size of the variable-length text. The vertical
			// bubble is fixed to the widest height label among all types, so bubbles keep their
			// size as the format changes. The last measured label stays as text until
			// setArrowTexts replaces it.
			rightLeft.setText(getContext().getResources().getString(R.string.variable_length));
			Rect rlMax = rightLeft.measureText();
			Rect tbMax = null;
			for (PrintType type : printTypes) {
				topBottom.setText(getLengthString(getResources(), type, type.getSize().y));
				Rect textBounds = topBottom.measureText();
				tbMax = maxRect(tbMax, textBounds);
			}
			topBottom.setFixedBubbleSize(tbMax);
			rightLeft.setFixedBubbleSize(rlMax);
		}
	}
	
	public ViewSettingsForAllPhotos(Context context) {
		this(context, null);
	}
	
	public ViewSettingsForAllPhotos(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * All layouts are asynchronously inflated and all views are set up once they got loaded. The hatching and arrows
	 * view is added last on the main thread, after which the view counts as loaded.
	 */
	public ViewSettingsForAllPhotos(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflation and setup run under the threads group; every field assigned here stays null
		// until loaded is signalled.
		UIController.asyncViewInit(threads, () -> {
			ViewGroup mainView = (ViewGroup) LayoutInflater.from(ViewSettingsForAllPhotos
					.this.getContext())
					.inflate(R.layout.settings_for_all_photos, ViewSettingsForAllPhotos.this, false);
			// init fields and edit view listener
			editPrintSettings = mainView.findViewById(R.id.settings);
			priceText = mainView.findViewById(R.id.price);
			placeholderImage = mainView.findViewById(R.id.placeholder_image);
			bottomFrame = mainView.findViewById(R.id.bottom_frame);
			bottomBar = mainView.findViewById(R.id.raised_bottom_bar);
			topFrame = mainView.findViewById(R.id.image_frame);
			bottom_bar_info_icon = mainView.findViewById(R.id.bottom_bar_info_icon);
			
			// The next button goes through onClickNext(View), which dismisses the price popup
			// before running the callback.
			mainView.findViewById(R.id.next_button).setOnClickListener(ViewSettingsForAllPhotos.this::onClickNext);
			bottomBar.show();
			editPrintSettings.setOnViewAction(ViewSettingsForAllPhotos.this);
			
			// setting up hidden inner view
			hatchingAndArrows = new HatchingAndArrows(getContext());
			
			// init bottom sheets
			if (UIProperties.IsScreenTablet()) {
				// On tablets the preview image takes the full height and sizes its width to
				// content.
				placeholderImage.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
				placeholderImage.getLayoutParams().height = LayoutParams.MATCH_PARENT;
			}
			// The sheets are built with a separate theme wrapper so they get the light
			// bottom-sheet style regardless of this view's theme.
			Context materialContext = new ContextThemeWrapper(getContext(), R.style.PhotoPrintBottomSheetLight);
			addBottomSheet(bottomFrame, formatSheet = new ViewBottomSheetFormat(materialContext),
					LayoutParams
					.MATCH_PARENT);
			addBottomSheet(bottomFrame, photoCountSheet = new ViewBottomSheetPhotoCount(materialContext),
					LayoutParams
					.MATCH_PARENT);
			addBottomSheet(bottomFrame, aspectRatioSheet = new ViewBottomSheetAspectRatio(materialContext),
					LayoutParams
					.MATCH_PARENT);
			aspectRatioSheet.setOnAspectRatioSelectedListener(ViewSettingsForAllPhotos.this);
			formatSheet.setOnFormatSelectedListener(ViewSettingsForAllPhotos.this);
			photoCountSheet.setListenerOnChangeAmount(ViewSettingsForAllPhotos.this);
			
			// The overlay is added separately on the main thread afterwards, so it is the last
			// child and draws above the inflated layout.
			switchToView(mainView, null);
			
			main.run(() -> {
				addView(hatchingAndArrows);
				// Signalling only after addView means work queued with loaded.then can use
				// hatchingAndArrows.
				loaded.signal();
			});
		});
	}
	
	/**
	 * Builds the popup only once but rewires its toggle and click listeners on every call; it also
	 * reveals the info icon in the bottom bar. It uses bottomBar, so it needs the view to be
	 * loaded.
	 */
	public void initPopup() {
		if (mPriceDetailPopupWindow == null) {
			mPriceDetailPopupWindow = new BubbleTextPopupWindow(getContext());
		}
		
		mPriceDetailPopupWindow.setOnToggleListener(bottomBar::setToggleInfo);
		
		mPriceDetailPopupWindow.setContentOnClickListener(true, mOnPopupClickListener);
		main.runNow(() -> bottomBar.showInfoIcon());
		
	}
	
	public void setOnPopupClick(View.OnClickListener onClickListener) {
		this.mOnPopupClickListener = onClickListener;
	}
	
	/**
	 * Retrieves the edit settings view's data once it is loaded.
	 */
	public ViewEditPrintSettings.Data getData() throws InterruptedException {
		// Blocks the calling thread until the layout is loaded, so it should not be called on the
		// main thread before then.
		loaded.await();
		return editPrintSettings.getData();
	}
	
	/**
	 * Gets the prices of the project's store location, unless a price list is already given.
	 */
	protected PricelistResponse getPriceListToUse(CWProjectAbstractPrints project, PricelistResponse priceListToUse)
	        throws InterruptedException {
		// Only OMS projects with a known store location get a fetched list; for every other
		// project the result stays null and the caller falls back to the article provider.
		PricelistResponse priceList = priceListToUse;
		if (priceList == null) {
			XTCIService xtci = AbsApplicationCewe.getXtciService(getContext());
			if (project instanceof CWProjectOMSPrints) {
				StoreLocation storeLocation = UtilStoreLocation.getStoreLocation((CWProjectOMSPrints) project);
				if (storeLocation != null) {
					try {
						priceList = UtilDSError.handleErrorsOrInterrupt(getContext(), () -> UtilPrintTypes.getPrices(getContext(),
								storeLocation, xtci));
					} catch (InterruptedException e) {
						// An interrupt while fetching returns null rather than propagating, so the
						// caller uses the article-provider branch.
						return null;
					}
				}
			}
		}
		return priceList;
	}
	
	/**
	 * Sets the edit settings' data and prepares the internals of the compound view along with the price text.
	 */
	public void setData(CWProjectAbstractPrints printProject, List<PrintType> availablePrintTypes) {
		// Sorting, model reads and type lookup run on a worker thread; only the UI updates wait
		// for the loaded trigger.
		Forked.forkInto(threads, () -> {
			List<PrintType> sorted = new ArrayList<>(availablePrintTypes);
			ViewSettingsForAllPhotos.this.availablePrints = sorted;
			Collections.sort(sorted, new Comparator<PrintType>() {
				@Override
				public int compare(PrintType a, PrintType b) {
					// Negating the swapped compare equals Float.compare(a, b), so the list is
					// ordered by ascending height and sorted.get(0) is the shortest format.
					return -Float.compare(b.getSize().y, a.getSize().y);
				}
			});
			ViewSettingsForAllPhotos.this.project = printProject;
			PrintCollection collection = printProject.getModel().get();
			LastUsedSettings lastUsedSettings = collection.lastUsedSettings().get();
			boolean isXtci = printProject instanceof CWProjectXTCIPrints;
			// With no saved article, the shortest format becomes the default; this and the
			// fallback below need a non-empty type list.
			if (lastUsedSettings.defaultArticleId().get() == null || lastUsedSettings.defaultArticleId().get().isEmpty()) {
				lastUsedSettings.defaultArticleId().set(sorted.get(0).getId());
			}
			
			de.brilaro.cewe.applib.print.model.PrintType type;
			try {
				type = de.brilaro.cewe.applib.print.model.PrintType.fromId(getContext(),
						lastUsedSettings.defaultArticleId().get(), true);
			} catch (EntityNotFoundException e) {
				// A saved article that no longer resolves is replaced by the shortest format; if
				// that one fails too, the error is rethrown unchecked.
				lastUsedSettings.defaultArticleId().set(sorted.get(0).getId());
				try {
					type = de.brilaro.cewe.applib.print.model.PrintType.fromId(getContext(),
							sorted.get(0).getId(), true);
				} catch (EntityNotFoundException ee) {
					throw new RuntimeException(ee);
				}
			}
			
			Data data = new ViewEditPrintSettings.Data(type, lastUsedSettings.defaultAspectRatio().get(),
					lastUsedSettings.defaultQuantity().get());
			
			// Sheets are synced to the same data as the settings view, and onDataChanged then
			// fills in price, aspect and padding for the initial state.
			loaded.then(() -> {
				hatchingAndArrows.setPrintTypes(sorted);
				setAvailableFormats(availablePrints);
				
				editPrintSettings.setData(data);
				editPrintSettings.setAspectRatioVisible(isXtci);
				aspectRatioSheet.selectAspectRatio(data.aspectRatio);
				
				formatSheet.selectFormat(data.format);
				photoCountSheet.setAmount(data.quantity);
				onDataChanged(data);
			});
			
		});
		
	}
	
	/**
	 * Sets the available print types for the paper formats bottom sheet.
	 */
	protected void setAvailableFormats(List<PrintType> sorted) {
		formatSheet.setAvailableFormats(sorted);
	}
	
	/**
	 * Updates the price text for the given edit settings. If a price list of the project's store location is
	 * available, the base price is taken from it. Otherwise the article provider calculates the price and the price
	 * detail popup is filled.
	 */
	synchronized protected void updatePriceText(final Data data) {
		// synchronized keeps two callers from reading and replacing the updatePriceText field at
		// the same time.
		updatePriceText = ThreadUtils.switchThreadIgnoreInterrupt(
				threads, updatePriceText, () -> {
					Money subtotal;
					CWResources ce = AbsApplicationCewe.getCeweResources(getContext());
					
					// Prints are counted by iteration, and total copies equal prints times
					// quantity. Example: 12 photos at 2 copies each give 24.
					int count = 0;
					for (Print ignored : project.getModel().get().prints()) {
						count++;
					}
					int total = count * data.quantity;
					priceListToUse = getPriceListToUse(project, priceListToUse);
					
					if (priceListToUse != null) {
						Iterator<Article> itArticle = priceListToUse.getContent().getArticles().getArticles().iterator();
						Money price = null;
						while (itArticle.hasNext()) {
							Article currentArticle = itArticle.next();
							// Skips articles that don't match the selected format's article id.
							if (currentArticle.getId() != data.getFormat().getArticleId())
								continue;
							
							// Takes the first base price with a value, converts it with the
							// provider's currency and stops; an article with no such price is
							// passed over.
							for (Price currentPrice : currentArticle.getBasePrices().getPrices()) {
								if (currentPrice.getPriceNullable() == null)
									continue;
								try {
									price = Money.moneyOf(ce.getArticleProvider().getCurrency(),
											currentPrice.getPrice());
								} catch (EntityNotFoundException e) {
									throw new RuntimeException(e);
								}
								break;
							}
							if (price == null)
								continue;
							break;
						}
						// Fails hard when no matching article has a usable base price, so the
						// subtotal is never left undefined.
						if (price == null)
							throw new RuntimeException("no price found for article " + data.getFormat().getArticleId());
						
						// The unit price is multiplied by total copies. Example: a price of 0.20
						// for 24 copies gives 4.80.
						subtotal = price.mul(total);
					} else {
						try {
							// Without a store price list, the provider computes the subtotal for
							// the article's default delivery type, and the tiered price details
							// fill the popup.
							final DeliveryType deliveryType = CEWECartManager.getDefaultArticleDeliveryType(
									ce.getArticleProvider(), data.getFormat().getArticleId());
							subtotal = ce.getArticleProvider().getArticlePriceMultipliedByQuantity(
									data.getFormat().getArticleId(),
									total, deliveryType, true);
							
							List<ImplArticleProvider.PriceWithQuantity> priceDetails = ce.getArticleProvider()
									.getArticlePricesWithQuantity(data.getFormat().getArticleId(),
											total,
											deliveryType,
											true);
							
							ModelArticleSummary art = new ModelArticleSummary(data.getFormat().getArticleId(), total,
									priceDetails);
							List<ModelArticleSummary> summaries = Arrays.toList(new ModelArticleSummary[] { art });
							final String messageDetail = UtilPriceDetailPopup.getStringForPopup(getContext(), summaries);
							// The popup only exists on this branch, so the info icon stays hidden
							// when prices come from a store price list.
							initPopup();
							main.runNow(() -> {
								mPriceDetailPopupWindow.setText(messageDetail);
								bottomBar.setInfoClickListener(mPriceDetailPopupWindow::toggle);
							});
						} catch (EntityNotFoundException e) {
							throw new RuntimeException(e);
						}
					}
					
					String price = Formatter.formatMoney(getContext(), subtotal);
					String quantityFormat = getContext().getResources().getQuantityString(R.plurals.copies_x, total,
							total);
					// Produces text like "24 copies – 4.80", with the copy count run through the
					// plurals resource.
					final String text = String.format("%s \u2013 %s", quantityFormat, price);
					// Waits for loaded because priceText is null until inflation finishes.
					loaded.then(() -> priceText.setText(text));
				});
	}
	
	public void setOnClickNext(Runnable r) {
		this.onClickNext = r;
	}
	
	/**
	 * Only dismisses the price popup; it does not consume or otherwise handle the back press.
	 */
	public void onPressedBack() {
		if (mPriceDetailPopupWindow != null) {
			mPriceDetailPopupWindow.dismiss();
		}
	}
	
	protected void onClickNext(View view) {
		if (mPriceDetailPopupWindow != null) {
			mPriceDetailPopupWindow.dismiss();
		}
		if (onClickNext != null) {
			onClickNext.run();
		}
	}
	
	/**
	 * Formats a length in inch if the imperial system is used for the given format, otherwise in centimeters.
	 */
	protected String getLengthString(Resources res, PrintType formatType, float length) {
		// The unit system is chosen per format by UtilPrintInfo; inch values get a double-prime
		// suffix and metric values get " cm".
		if (UtilPrintInfo.useImperialSystem(getContext(), formatType)) {
			String inch = UtilPrintInfo.formatInInch(getContext(), length, 0.1f);
			return String.format("%s\u2033", inch);
		} else {
			String cm = UtilPrintInfo.formatInCm(getContext(), length, 0.1f);
			return String.format("%s cm", cm);
		}
	}
	
	/**
	 * Iterates over all given paper formats and searches for the format with the longest height dimension.
	 */
	PrintType getLargestType(List<PrintType> formats) {
		// Ties keep the earlier entry; an empty list returns null.
		PrintType ret = null;
		for (PrintType t : formats) {
			if (ret == null || ret.getSize().y < t.getSize().y) {
				ret = t;
			}
		}
		return ret;
	}
	
	/**
	 * Determines the visibility padding to apply to the preview image, given a paper format to correctly signal its
	 * size. The longest height dimension of all formats will represent the full available height of the image view
	 * while the other formats will correspondingly only occupy a part of the view likely limited by the width of the
	 * image view.
	 */
	int[] determineSizeIndicatingPadding(final PrintType specificType) {
		// Both aspects are equal, so ratio reduces to the format's height over the tallest
		// format's height. Example: heights 10 and 20 give 0.5. A 1000×450 image then shows
		// min(1000, 800) × 0.5 = 400 px width, giving padding (1000 − 400) / 2 = 300 and (int)(450
		// − 225) / 2 = 112.
		float maxImageAspect = 1.7777779F;
		float currentAspect = 1.7777779F;
		float maxHeight = maxImageAspect * getLargestType(availablePrints).getSize().y;
		float height = currentAspect * specificType.getSize().y;
		float ratio = height / maxHeight;
		int imageVisibleWidth = (int)(Math.min(placeholderImage.getWidth(),
                placeholderImage.getHeight() * maxImageAspect) * ratio);
		
		return new int[]{ (placeholderImage.getWidth() - imageVisibleWidth) / 2, (int)(placeholderImage.getHeight
				() - (imageVisibleWidth / maxImageAspect)) / 2 };
		
	}
	
	public float getTargetAspect() {
		return targetAspect;
	}
	
	public void setTargetAspect(float targetAspect) {
		// Every animation frame requests a layout, because onMeasure and onLayout apply the new
		// aspect.
		this.targetAspect = targetAspect;
		requestLayout();
		
		// Child views exist only after loading, so before then only this view is relaid out.
		if (loaded.isSignaled()) {
			bottomFrame.requestLayout();
			hatchingAndArrows.requestLayout();
		}
	}
	
	public int[] getSizeVisPadding() {
		return sizeVisPadding;
	}
	
	public void setSizeVisPadding(int[] sizeVisPadding) {
		// Keeps exactly two entries, padding with zero if the array is shorter.
		this.sizeVisPadding = java.util.Arrays.copyOf(sizeVisPadding, 2);
		loaded.then(()-> {
			// Padding shrinks the preview, and layoutArrows moves the overlay to the padded area
			// in the same step.
			placeholderImage.setPadding(sizeVisPadding[0], sizeVisPadding[1], sizeVisPadding[0], sizeVisPadding[1]);
			layoutArrows();
			requestLayout();
		});
		
	}
	
	public void setSizeVisPadding(int x, int y) {
		setSizeVisPadding(new int[]{x,y});
	}
	
	public int getSizeVisPaddingX() {
		return sizeVisPadding[0];
	}
	
	public int getSizeVisPaddingY() {
		return sizeVisPadding[1];
	}
	
	/**
	 * Each axis setter keeps the other axis's current value, so the X and Y animators can run
	 * together without overwriting each other.
	 */
	public void setSizeVisPaddingX(int x) {
		setSizeVisPadding(x, sizeVisPadding[1]);
	}
	
	public void setSizeVisPaddingY(int y) {
		setSizeVisPadding(sizeVisPadding[0], y);
	}
	
	/**
	 * Is called when the data for print edit settings is changed. According to the data, the price text, the visible
	 * size disparity and hence the aspect and padding for the preview image and the text of the size arrows are
	 * changed.
	 */
	@Override
	public void onDataChanged(final Data data) {
		updatePriceText(data);
		if (data.getFormat() != null) {
			float localTargetAspect;
			String heightText;
			String widthText;
			// CLASSIC uses the format's own width-to-height ratio and labels both sides; for
			// example a size of 15 by 10 gives 1.5. Any other ratio uses 1.7777779 and labels the
			// width as variable.
			if (data.aspectRatio == PrintAspectRatio.CLASSIC) {
				localTargetAspect = data.getFormat().getSize().x / data.getFormat().getSize().y;
				heightText = getLengthString(getContext().getResources(), data.getFormat(), data.getFormat().getSize().y);
				widthText = getLengthString(getContext().getResources(), data.getFormat(), data.getFormat().getSize().x);
			} else {
				localTargetAspect = 1.7777779F;
				heightText = getLengthString(getContext().getResources(), data.getFormat(), data.getFormat().getSize().y);
				widthText = getContext().getResources().getString(R.string.variable_length);
			}
			
			final String finalHeightText = heightText;
			final String finalWidthText = widthText;
			final float finalTargetAspect = localTargetAspect;
			
			loaded.then(() -> {
				// cancel current animation before determining new padding
				if (paddingAnimatorX != null) {
					paddingAnimatorX.cancel();
				}
				if (paddingAnimatorY != null) {
					paddingAnimatorY.cancel();
				}
				if (aspectAnimator != null) {
					aspectAnimator.cancel();
				}
				int[] padding = determineSizeIndicatingPadding(data.getFormat());
				// ObjectAnimator finds setTargetAspect and setSizeVisPaddingX/Y by these property
				// names, so renaming those setters breaks the animation.
				aspectAnimator = ObjectAnimator.ofFloat(ViewSettingsForAllPhotos.this, "targetAspect", targetAspect,
						finalTargetAspect).setDuration(500);
				aspectAnimator.start();
				paddingAnimatorX = ObjectAnimator.ofInt(ViewSettingsForAllPhotos.this, "sizeVisPaddingX",
						sizeVisPadding[0], padding[0]).setDuration(500);
				paddingAnimatorX.start();
				paddingAnimatorY = ObjectAnimator.ofInt(ViewSettingsForAllPhotos.this, "sizeVisPaddingY",
						sizeVisPadding[1], padding[1]).setDuration(500);
				paddingAnimatorY.start();
				hatchingAndArrows.setArrowTexts(finalHeightText, finalWidthText);
				hatchingAndArrows.invalidate();
				requestLayout();
			});
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops any pending inflation, setData or price work that would otherwise update a
		// detached view.
		threads.interrupt();
	}
	
	/**
	 * Sizes of all children views are determined from the measure spec: the bottom frame gets the height of the
	 * highest bottom sheet plus the bottom bar, the top frame gets the rest. The hidden inner view HatchingAndArrows
	 * is measured to the image view's size without its padding.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The view always takes the full size offered by the specs, whatever super measured.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		if (loaded.isSignaled()) {
			int widthSpecExact = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
			int bottomSheetHeight = 0;
			// The bottom frame is sized for the tallest of the three sheets. Example: sheets of
			// 300, 350 and 280 px plus a 120 px bar give 470, which leaves 730 of a 1200 px height
			// for the preview.
			for (View sheet : new View[] { formatSheet, aspectRatioSheet, photoCountSheet }) {
				sheet.measure(widthSpecExact, MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
						MeasureSpec.AT_MOST));
				bottomSheetHeight = Math.max(sheet.getMeasuredHeight(), bottomSheetHeight);
			}
			bottomBar.measure(widthSpecExact, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
			int bottomHeight = bottomSheetHeight + bottomBar.getMeasuredHeight();
			bottomFrame.measure(widthSpecExact, MeasureSpec.makeMeasureSpec(bottomHeight, MeasureSpec.EXACTLY));
			
			int frontImageHeight = getMeasuredHeight() - bottomHeight;
			
			topFrame.measure(widthSpecExact, MeasureSpec.makeMeasureSpec(frontImageHeight, MeasureSpec.EXACTLY));
			// The overlay covers only the image area inside its padding; this uses the image's
			// size from its last measure.
			hatchingAndArrows.measure(MeasureSpec.makeMeasureSpec(placeholderImage.getMeasuredWidth() - placeholderImage.getPaddingLeft() - placeholderImage.getPaddingRight(),
					MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(placeholderImage.getMeasuredHeight() - placeholderImage.getPaddingTop
							() - placeholderImage
							.getPaddingBottom(),
							MeasureSpec.EXACTLY));
		}
	}
	
	/**
	 * Sets bounds directly without a measure or layout call, so the view's own onLayout is not
	 * run.
	 */
	void setViewBounds(View view, int left, int top, int right, int bottom) {
		view.setLeft(left);
		view.setTop(top);
		view.setRight(right);
		view.setBottom(bottom);
	}
	
	/**
	 * Finally lays out the visible parts of the hidden inner view according to the image view's padding and position.
	 */
	protected void layoutArrows() {
		setViewBounds(hatchingAndArrows, placeholderImage.getLeft() + placeholderImage.getPaddingLeft(),
				placeholderImage.getTop() + placeholderImage
						.getPaddingTop(),
				placeholderImage.getRight() - placeholderImage.getPaddingRight(),
				placeholderImage
						.getBottom() - placeholderImage.getPaddingBottom());
	}
	
	/**
	 * The layout pass is mostly done to set the global position of all children views inside the compound view
	 * according to their own measured sizes. The convenient assumption will be made, that all children lay flat on
	 * top of the compound view.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// After super positions the children, every child is re-measured and placed again by hand,
		// which overrides super's placement.
		super.onLayout(changed, left, top, right, bottom);
		if (loaded.isSignaled()) {
			int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
			
			measure(widthSpec, heightSpec);
			
			topFrame.layout(0, 0, topFrame.getMeasuredWidth(), topFrame.getMeasuredHeight());
			bottomFrame.layout(0, topFrame.getBottom(), bottomFrame.getMeasuredWidth(), topFrame
					.getBottom() + bottomFrame
					.getMeasuredHeight());
			
			// The image is placed directly inside the top frame's padding in this view's
			// coordinates, not through the top frame's own layout.
			setViewBounds(placeholderImage,
					topFrame.getLeft() + topFrame.getPaddingLeft(),
					topFrame.getTop() + topFrame.getPaddingTop(),
					topFrame.getRight() - topFrame.getPaddingRight(),
					topFrame.getBottom() - topFrame.getPaddingBottom());
			layoutArrows();
			// The first real layout gives the image its actual size. Replaying the data 50 ms
			// later recomputes the padding against that size, since determineSizeIndicatingPadding
			// reads the image's width and height.
			if(isFirstLayout && editPrintSettings.getData() != null) {
				isFirstLayout = false;
				main.runDelayed(50, () -> {
					onDataChanged(new Data(editPrintSettings.getData()));
					requestLayout();
				});
			}
		}
	}
	
	protected void openSheet(View view) {
		// Clicking the already open sheet does nothing; all sheets are collapsed before the chosen
		// one is toggled.
		if(view == activeSheet) return;
		for (ViewBottomSheet previousSheet : new ViewBottomSheet[] {aspectRatioSheet, formatSheet, photoCountSheet}) {
			previousSheet.collapseBottomSheet();
		}
		activeSheet = (ViewBottomSheet)view;
		if(activeSheet != null) activeSheet.toggleBottomSheet();
	}
	
	protected void addBottomSheet(ViewGroup group, ViewBottomSheet sheet, int height) {
		// Each sheet is pinned to the bottom of the coordinator layout and gets a
		// BottomSheetBehavior, with this view as its close listener.
		CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		lp.gravity = Gravity.BOTTOM;
		lp.setBehavior(new BottomSheetBehavior());
		group.addView(sheet, lp);
		sheet.setOnCloseSheet(this);
	}
	
	@Override
	public void onCloseSheet(ViewBottomSheet sheet) {
		// Clearing activeSheet lets the same sheet open again on its next click.
		if(sheet == activeSheet) activeSheet = null;
	}
	
	
	@Override
	public void onClickFormat() { openSheet(formatSheet);}
	
	@Override
	public void onClickAspectRatio() { openSheet(aspectRatioSheet);}
	
	@Override
	public void onClickQuantity() { openSheet(photoCountSheet);}
	
	@Override
	public void onAspectRatioSelected(PrintAspectRatio aspectRatio) {
		// Changes the settings view's current data, writes it back, and then recalculates from a
		// copy.
		ViewEditPrintSettings.Data data = editPrintSettings.getData();
		data.aspectRatio = aspectRatio;
		editPrintSettings.setData(data);
		onDataChanged(new Data(data));
	}
	
	@Override
	public void onFormatSelected(PrintType selectedFormat) {
		ViewEditPrintSettings.Data data = editPrintSettings.getData();
		data.format = selectedFormat;
		editPrintSettings.setData(data);
		onDataChanged(new Data(data));
	}
	
	@Override
	public void onChangeAmount(int amount) {
		ViewEditPrintSettings.Data data = editPrintSettings.getData();
		data.quantity = amount;
		editPrintSettings.setData(data);
		// Unlike the other two callbacks, this one passes the live data object instead of a copy.
		onDataChanged(data);
	}
	
	
}
