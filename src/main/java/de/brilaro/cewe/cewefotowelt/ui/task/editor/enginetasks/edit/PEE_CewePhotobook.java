/*
 * Page edit engine for photobooks: it adds add-pages and remove-pages buttons on the last page,
 * background and template placement per page side, and checks for refining one text area on the
 * cover. The constructor sizes the two buttons and builds their labels from the article's page
 * step and add-on price. drawViewToolCustom lays the buttons out on each draw, and the bounds it
 * sets are later returned as hit rectangles for touch handling. Refinement checks multiply error
 * codes into one int, where 1 means no problem, and markAreaAsRefined decodes that product by
 * divisibility to fix font, size and emojis. setContent reads and then clears mSetContentSection,
 * and runs bulk template or background work as a future through applyToEach.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.edit;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.DrawableContainer;
import android.widget.Toast;

import com.brilaro.wdg.RectF;
import com.brilaro.wdg.RuntimeContext;
import com.brilaro.wdg.TextStyle;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.RefinementData;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AbsAdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ImagePreviewsCallbacks;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.RefinementErrorsAndInfos;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.UtilEmojiCleaner;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectEditEngine;
import de.brilaro.cewe.book.BookEditor;
import de.brilaro.cewe.book.DesignStyleV2.AreaProperties;
import de.brilaro.cewe.book.DesignStyleV2.exceptions.ApplicationException;
import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.book.render.ArtworkDrawerPhotobook;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.touch.PTE_CewePhotobook;
import de.brilaro.cewe.resources.AddonCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.BackgroundProvider;
import de.brilaro.cewe.resources.designstyle.V2.model.Ruleset;
import de.brilaro.cewe.resources.designstyle.V2.model.Rulesets;
import de.brilaro.cewe.resources.designstyle.V2.model.Text;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaRefinement;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.HtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.model.AddOn;
import de.brilaro.core.concurrent.FutureCallback;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.i18n.Money;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.log.Log;
import de.brilaro.core.math.Vec2f;
import de.brilaro.html.Unit;
import de.brilaro.wdg.android.AndroidGraphics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.slf4j.LoggerFactory;

import std.Optional;
import std.datasource.abstractions.dao.Id;

@SuppressWarnings("unused")
public class PEE_CewePhotobook extends PEE_Cewe implements PTE_CewePhotobook.PageButtons {
	/**
	 * Indices passed to selectDrawable on both button drawables to show the enabled, disabled or
	 * pressed look.
	 */
	private static final int BTN_ENABLED = 0;
	private static final int BTN_DISABLED = 1;
	private static final int BTN_PRESSED = 2;
	/**
	 * Unscaled button sizes in pixels; the width depends on whether a price could be found, and
	 * draw code scales both by the same factor.
	 */
	private int mBtnAddRemWidth, mBtnAddRemHeight;
	private int mBtnAddRemTextSize, mBtnAddRemTextPaddingTop;
	private DrawableContainer mBtnAddPages, mBtnRemovePages;
	private Resources mResources;
	private String mBtnAddText, mBtnRemText;
	/**
	 * Label widths are measured once at the unscaled text size; drawing multiplies them by the
	 * same factor as the buttons so the text stays centred.
	 */
	private float mBtnAddTextWidth, mBtnRemTextWidth;
	private Paint mBtnAddRemTextPaint;
	/**
	 * Buttons are drawn only when this engine's group id is this exact reference.
	 */
	private GroupId mGrpIdLastPage;
	private boolean mBtnRemEnabled, mBtnAddEnabled;
	private ArtworkDrawerPhotobook mArtworkDrawer;
	private final BookEditor mBookEditor;
	/**
	 * Read from configuration; when true, areaRefinementRequirements reports nothing and
	 * markAreaAsRefined only sets the refinement flag.
	 */
	private boolean mRefinementCheatActive;
	private BackgroundProvider mBackgroundProvider;

	public PEE_CewePhotobook(UIController controller, ImageController imgCtrl, int prjGroupId, float density,
							 AreaHelper areaHelper, BookEditor bookEditor, SnapController snapCtrl, ImagePreviewsCallbacks ipc,
							 ArtworkDrawerPhotobook drawer) {
		super(controller, controller.getGraphicsForEngines(), imgCtrl, prjGroupId, density, areaHelper, snapCtrl, ipc);
		this.mResources = controller.getResources();
		// Button height is 30 dip on smartphones, 48 dip on big tablets and 40 dip otherwise.
		this.mBtnAddRemHeight = UIProperties.dipToPix(UIProperties.IsScreenSmarphone() ? 30 : UIProperties.IsScreenTabletBig() ? 48 : 40);
		this.mArtworkDrawer = drawer;

		mBtnAddPages = (DrawableContainer) mResources.getDrawable(android.R.drawable.btn_default_small);
		// The bounds have zero width until the first draw. The hit-rect getters return these
		// bounds, so before any draw they cover no area.
		mBtnAddPages.setBounds(0, 0, 0, mBtnAddRemHeight);
		mBtnAddPages.selectDrawable(BTN_ENABLED);

		mBtnRemovePages = (DrawableContainer) mResources.getDrawable(android.R.drawable.btn_default);
		mBtnRemovePages.setBounds(0, 0, 0, mBtnAddRemHeight);
		mBtnRemovePages.selectDrawable(BTN_ENABLED);
		mBookEditor = bookEditor;

		final CWMConfiguration config = controller.getCEWE().getModule(CWMConfiguration.class);
		mRefinementCheatActive = config.getPhotoworldConfiguration().isRefinementFontTestEnabled();

		mBackgroundProvider = controller.getCEWE().getModule(CWMResources.class).getFactory().getBackgroundProvider();

		Money additionalPagesPrice = null;
		// Default page step; it is kept when the article lookup throws EntityNotFoundException,
		// and the labels then show 8 without a price.
		int additionalPages = 8;
		try {
			ArticleProvider articleProvider = controller.getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider();
			additionalPages = articleProvider.getArticleById(mBookEditor.getDocument().getArticleIdAsInt()).getPageStep();

			// Looks up add-ons for this article and page step. The first add-on is priced for
			// quantity 1 with the first delivery type; with no add-on the price stays null.
			List<AddOn> addons = articleProvider.getAddOnsByArticle(mBookEditor.getDocument().getArticleIdAsInt(), AddonCategory.getAddonPagesForPageStep(additionalPages));

			if (addons.size() > 0) {
				DeliveryType del = articleProvider.getDeliveryTypes().get(0);
				additionalPagesPrice = articleProvider.getAddonPrice(mBookEditor.getDocument().getArticleIdAsInt(), addons.get(0).getId(), 1, del);
			}
		} catch (EntityNotFoundException enfe) {
			LoggerFactory.getLogger(PEE_CewePhotobook.class).warn("failed to get additional Pages price for " +
					mBookEditor.getDocument().getArticleIdAsInt());
		}
		mBtnAddRemTextSize = UIProperties.dipToPix(16);

		if (additionalPagesPrice != null) {
			// Wider button so the label can also show the price, e.g. " (+price)" on add and "
			// (-price)" on remove.
			this.mBtnAddRemWidth = UIProperties.dipToPix(230);
			String additionalPagesPriceText = Formatter.formatMoney(controller.getContext(), additionalPagesPrice);

			mBtnAddText = mResources.getString(R.string.pb_button_add_pages_variable_count, additionalPages) +
					" (+" + additionalPagesPriceText + ")";
			mBtnRemText = mResources.getString(R.string.pb_button_remove_pages_variable_count, additionalPages) +
					" (-" + additionalPagesPriceText + ")";
		} else {
			this.mBtnAddRemWidth = UIProperties.dipToPix(200);

			mBtnAddText = mResources.getString(R.string.pb_button_add_pages_variable_count, additionalPages);
			mBtnRemText = mResources.getString(R.string.pb_button_remove_pages_variable_count, additionalPages);
		}
		mBtnAddRemTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		mBtnAddRemTextPaint.setFilterBitmap(true);
		mBtnAddRemTextPaint.setColor(0xFF000000);
		mBtnAddRemTextPaint.setTextSize(mBtnAddRemTextSize);
		// Measured after the text size is set, so the widths match the unscaled size that drawing
		// scales from.
		mBtnAddTextWidth = mBtnAddRemTextPaint.measureText(mBtnAddText);
		mBtnRemTextWidth = mBtnAddRemTextPaint.measureText(mBtnRemText);
		mBtnAddRemTextPaddingTop = UIProperties.dipToPix(4);
	}

	@Override
	protected boolean drawViewToolCustom(Canvas canvas, boolean asView) {
		final float pageUsage = (float) getProjectGroupId().getLogicalPageNumber() / mBookEditor
				.getLastDoublePage().getLogicalPageNumber();
		int fromQRArea = Math.max(Math.round(5.0f * (1.0f - pageUsage)), 1);
		final RuntimeContext.Screen screen = RuntimeContext.getInstance().getScreens().get(0);
		if (isPageButtonsVisible()) {
			final RectF rectPageAreaViewSpc = getFullRectCut();
			final float maxAllowedWidthF = rectPageAreaViewSpc.width() * 0.4f * mViewMatrixS;
			// Buttons are limited to 40% of the page width in view space. Example: width 500 and
			// scale 1 allow 200 px, so a 230 px button gets factor 200/230 ≈ 0.87; a 200 px button
			// keeps factor 1.
			final float widthFactor = mBtnAddRemWidth > maxAllowedWidthF ? maxAllowedWidthF / (mBtnAddRemWidth) : 1.0f;

			// Centres the button horizontally at three quarters of the page width, on the right
			// half, and puts its bottom at three quarters of the height.
			int x = (int) (rectPageAreaViewSpc.left + rectPageAreaViewSpc.width() * 0.75f * mViewMatrixS -
					mBtnAddRemWidth / 2 * widthFactor);
			int y = (int) (rectPageAreaViewSpc.height() * 0.75 * mViewMatrixS - mBtnAddRemHeight * widthFactor);

			mBtnRemovePages.setBounds(x, y, (int) (x + mBtnAddRemWidth * widthFactor), (int) (y + mBtnAddRemHeight * widthFactor));
			mBtnRemovePages.draw(canvas);
			// The two text-size terms cancel, so the baseline is y plus half the button height
			// plus the top padding, all scaled.
			int textY = (int) (y + (mBtnAddRemHeight / 2 - (mBtnAddRemTextSize / 2) + (mBtnAddRemTextSize / 2) + mBtnAddRemTextPaddingTop) *
					widthFactor);
			mBtnAddRemTextPaint.setFlags(Paint.LINEAR_TEXT_FLAG);
			mBtnAddRemTextPaint.setAntiAlias(true);
			mBtnAddRemTextPaint.setTextSize(mBtnAddRemTextSize * widthFactor);
			mBtnAddRemTextPaint.setColor(mBtnRemEnabled ? 0xFF000000 : 0xFFAAAAAA);
			// Shifts x by half the unused width so the remove label is centred in the button.
			x += (mBtnAddRemWidth / 2 - (mBtnRemTextWidth / 2)) * widthFactor;
			canvas.drawText(mBtnRemText, x, textY, mBtnAddRemTextPaint);

			x = (int) (rectPageAreaViewSpc.left + rectPageAreaViewSpc.width() * 0.75f * mViewMatrixS -
					mBtnAddRemWidth / 2 * widthFactor);
			// The add button sits one button height plus a margin below the remove button, scaled
			// by the same factor.
			y += (mBtnAddRemHeight + UIProperties.GetMargin()) * widthFactor;
			mBtnAddPages.setBounds(x, y, (int) (x + mBtnAddRemWidth * widthFactor),
					(int) (y + mBtnAddRemHeight * widthFactor));
			mBtnAddPages.draw(canvas);
			mBtnAddRemTextPaint.setColor(mBtnAddEnabled ? 0xFF000000 : 0xFFAAAAAA);
			y += (mBtnAddRemHeight / 2 - (mBtnAddRemTextSize / 2) + (mBtnAddRemTextSize / 2) + mBtnAddRemTextPaddingTop) *
					widthFactor;
			x += (mBtnAddRemWidth / 2 - (mBtnAddTextWidth / 2)) * widthFactor;
			canvas.drawText(mBtnAddText, x, y, mBtnAddRemTextPaint);
		} else {
			return super.drawViewToolCustom(canvas, asView);
		}

		return super.drawViewToolCustom(canvas, asView);
	}

	@Override
	public void moveQRAreaIfNeeded(Area area) {
		super.moveQRAreaIfNeeded(area);

		// The page midline is taken as half of the cut rectangle's right edge.
		final RectF rectPageAreaViewSpc = getFullRectCut();

		float[] points = new float[8]; // we need 8 values for 4 points (x,y)

		points[0] = area.getLeft(); // top left
		points[1] = area.getTop();
		points[2] = area.getLeft() + area.getWidth(); // top right
		points[3] = area.getTop();
		points[4] = area.getLeft(); // bottom left
		points[5] = area.getTop() + area.getHeight();
		points[6] = area.getLeft() + area.getWidth(); // bottom right
		points[7] = area.getTop() + area.getHeight();

		boolean leftSideQR = false;
		boolean rightSideQR = false;

		// Visits the x value of each corner. A corner exactly on the midline counts for neither
		// side.
		for (int i = 0; i < 8; i = i + 2) {
			if (points[i] < rectPageAreaViewSpc.right / 2f) {
				leftSideQR = true;
			} else if (points[i] > rectPageAreaViewSpc.right / 2f) {
				rightSideQR = true;
			}
		}

		// An area with corners on both sides is moved just right of the midline. Example: right
		// 1000, left 450, width 100 gives corners at 450 and 550, so left becomes 501.
		if (leftSideQR && rightSideQR) {
			area.setLeft(rectPageAreaViewSpc.right / 2f + 1);
		}

	}

	@Override
	public Rect getViewHitRectBtnAddPages() {
		return mBtnAddPages.getBounds();
	}

	@Override
	public Rect getViewHitRectBtnRemPages() {
		return mBtnRemovePages.getBounds();
	}

	public void setLastPageGrpId(GroupId lastGroupId) {
		this.mGrpIdLastPage = lastGroupId;
	}

	@Override
	public void setToolMode(PTE_CewePhotobook.ToolModePhotobook toolMode) {
		if (toolMode == null) {
			return;
		}
		// Pressing one button shows it as pressed; the other keeps its enabled or disabled look.
		// NONE shows both by their enabled flags.
		switch (toolMode) {
			case NONE:
				mBtnRemovePages.selectDrawable(mBtnRemEnabled ? BTN_ENABLED : BTN_DISABLED);
				mBtnAddPages.selectDrawable(mBtnAddEnabled ? BTN_ENABLED : BTN_DISABLED);
				break;
			case ADD_PAGES:
				mBtnRemovePages.selectDrawable(mBtnRemEnabled ? BTN_ENABLED : BTN_DISABLED);
				mBtnAddPages.selectDrawable(BTN_PRESSED);
				break;
			case REM_PAGES:
				mBtnAddPages.selectDrawable(mBtnAddEnabled ? BTN_ENABLED : BTN_DISABLED);
				mBtnRemovePages.selectDrawable(BTN_PRESSED);
				break;
		}
	}

	@Override
	public boolean isPageButtonsVisible() {
		// Compares references, so the buttons show only when the group id given to
		// setLastPageGrpId is the same object.
		return mPrjGroupId == mGrpIdLastPage;
	}

	@Override
	public boolean isButtonRemoveEnabled() {
		return mBtnRemEnabled;
	}

	@Override
	public boolean isButtonAddEnabled() {
		return mBtnAddEnabled;
	}

	public void setBtnRemEnabled(boolean btnRemEnabled) {
		this.mBtnRemEnabled = btnRemEnabled;
		// Resets the tool mode so the drawables pick up the new enabled state at once.
		setToolMode(PTE_CewePhotobook.ToolModePhotobook.NONE);
	}

	public void setBtnAddEnabled(boolean btnAddEnabled) {
		this.mBtnAddEnabled = btnAddEnabled;
		setToolMode(PTE_CewePhotobook.ToolModePhotobook.NONE);
	}

	@Override
	protected String getCurrentBackgroundId(RectF rectPlaneViewSpc) {
		// A plane whose centre lies right of the full rectangle's centre counts as the right page.
		boolean rightPage = rectPlaneViewSpc.centerX() > getFullRectCut().centerX();

		return rightPage ? mBookEditor.getRightBackgroundAreaId(getProjectGroupId()) : mBookEditor.getLeftBackgroundAreaId(
				getProjectGroupId());
	}

	@Override
	protected ListenableFuture<List<String>> setBackground(final Object background,
														   final RectF rectPlaneViewSpc) {
		// Runs on a GCD background task. The future yields the production page ids that the book
		// editor returns.
		return GCD.submit("setBackground", new Callable<List<String>>() {
			@Override
			public List<String> call() throws Exception {
				List<String> prodPageIds;
				final Id bgId = ((AbsAdapterBackgrounds.IBackground) background).getUri();
				// The cover has one background; other groups pick the left or right side by where
				// the plane's centre lies.
				if (mPrjGroupId == GroupId.Cover) {
					prodPageIds = mBookEditor.setProductionBackgroundCover(bgId);
				} else {
					boolean rightPage = rectPlaneViewSpc.centerX() > getFullRectCut().centerX();
					if (rightPage) {
						prodPageIds = mBookEditor.setProductionBackgroundRight(mPrjGroupId, bgId);
					} else {
						prodPageIds =  mBookEditor.setProductionBackgroundLeft(mPrjGroupId, bgId);
					}
				}
				return prodPageIds;
			}
		});
	}




	@Override
	protected boolean isAreaInPlane(final Area areaRealSpc, final RectF rectPlaneSpc) {
		return BookEditor.isAreaInMarkedPlane(areaRealSpc, rectPlaneSpc);
	}

	@Override
	protected void setAreaPropertiesForNewArea(Area area) {
		super.setAreaPropertiesForNewArea(area);

		try {
			// Logs and continues on failure, so the new area keeps the properties set by super.
			mBookEditor.setAreaProperties(area, null, null);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ApplicationException e) {
			Log.e(PEE_CewePhotobook.class, "Failed to set area properties", e);
		}
	}

	@Override
	protected void setAreaPropertiesAfterSetTemplate(String[] templateReturn) {
		super.setAreaPropertiesAfterSetTemplate(templateReturn);

		try {
			mBookEditor.applyPropertiesToEmptyAreas(getProjectGroupId());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			Log.e(PEE_CewePhotobook.class, "Interrupted while applying properties to empty areas", e);
		} catch (ApplicationException e) {
			Log.e(PEE_CewePhotobook.class, "Failed to apply properties to empty areas", e);
		}
	}

	@Override
	protected void onSetTemplate(final String[] templateReturn) {
		super.onSetTemplate(templateReturn);
	}

	@Override
	public boolean setContent(final Object content, final Vec2f viewportPositionMilllimeter,
							  final IProjectEditEngine.OnSetContentListener done) {
		List<ToApply> toApply = null;
		// Templates and backgrounds go to the chosen section only when a section was set. Empty
		// pages are skipped, so the list may end up empty.
		if ((content instanceof Template || content instanceof AbsAdapterBackgrounds.IBackground) && mSetContentSection != null) {
			switch (mSetContentSection) {
				case APPLY_TO_CURRENT_PAGE:
					toApply = new LinkedList<>();
					if (!mBookEditor.isLeftPageEmpty(getProjectGroupId())) {
						toApply.add(new ToApply(getProjectGroupId(), PlaneType.LeftPageCut));
					}
					if (!mBookEditor.isRightPageEmpty(getProjectGroupId())) {
						toApply.add(new ToApply(getProjectGroupId(), PlaneType.RightPageCut));
					}
					break;
				case APPLY_TO_LEFT_PAGE:
					toApply = new LinkedList<>();
					if (!mBookEditor.isLeftPageEmpty(getProjectGroupId())) {
						toApply.add(new ToApply(getProjectGroupId(), PlaneType.LeftPageCut));
					}
					break;
				case APPLY_TO_RIGHT_PAGE:
					toApply = new LinkedList<>();
					if (!mBookEditor.isRightPageEmpty(getProjectGroupId())) {
						toApply.add(new ToApply(getProjectGroupId(), PlaneType.RightPageCut));
					}
					break;
				case APPLY_TO_ALL_PAGES:
					toApply = new LinkedList<>();

					// Walks every group of the project except the cover and collects the non-empty
					// left and right pages.
					for (Group group : ((ProjectDocument) mProject.getModel().get()).getGroups()) {
						if (group.getId().equals(GroupId.Cover)) {
							continue;
						}
						if (!mBookEditor.isLeftPageEmpty(group.getId())) {
							toApply.add(new ToApply(group.getId(), PlaneType.LeftPageCut));
						}
						if (!mBookEditor.isRightPageEmpty(group.getId())) {
							toApply.add(new ToApply(group.getId(), PlaneType.RightPageCut));
						}
					}
					break;
				default:
					throw new NotYetImplementedException("Unknown dropsection!");
			}
		} else if (content instanceof Text) {
			// Text is applied to the marked area. With nothing marked, a new HTML area is created
			// at the given viewport position.
			Area target = mObjMarked;
			if (target == null) {
				// create areaHtml if no area is marked
				AreaHtml areaHtml = createAreaHtml(viewportPositionMilllimeter);
				target = areaHtml.getArea();

				final ProjectDocumentBook document = (ProjectDocumentBook) getData();
				if (document.getRefinementType() != RefinementType.NONE) {
					// A new area is refined automatically only when the document has a refinement
					// type, no cover area is refined yet and the area qualifies.
					if (autoRefineArea(document, areaHtml)) {
						markAreaAsRefined(areaHtml.getArea(), document.getRefinementType());
					}
				}
			}

			return setDesignStyleTextProperties(target, (Text) content, done);
		} else if (content instanceof RefinementData) {
			final RefinementData refinementData = (RefinementData) content;
			// A non-zero add-on id requests refinement of the marked area; zero is treated as
			// cancelling it.
			if (refinementData.getAddOnId() != 0) {
				final int areaRefinementRequirementErrors = areaRefinementRequirements(mObjMarked);
				// Errors that are only font, size or emoji are fixed by markAreaAsRefined. Any
				// other error code shows a toast and the request fails.
				if (areaRefinementRequirementErrors != 0 &&
						!RefinementErrorsAndInfos.ErrorCode.containsOnlyThisErrorCodes(areaRefinementRequirementErrors,
								RefinementErrorsAndInfos.ErrorCode.FontNotOnWhitelist,
								RefinementErrorsAndInfos.ErrorCode.TextSizeTooSmall,
								RefinementErrorsAndInfos.ErrorCode.TextContainsEmoji)) {
					main.runLater(() -> Toast.makeText(mController.getContext(),
							RefinementErrorsAndInfos
									.getErrorText(mController.getContext(), areaRefinementRequirementErrors), Toast.LENGTH_LONG)
							.show());
					return false;
				}
				markAreaAsRefined(mObjMarked, refinementData.getRefinementType());
				mBookEditor.setRefinement(refinementData.getRefinementType(), refinementData.getAddOnId());

				// A non-zero code here means markAreaAsRefined changed font, size or text, so the
				// user gets a toast about the adjustment.
				if (areaRefinementRequirementErrors != 0) {
					// notify user, that changes were made automatically
					main.runLater(() -> Toast.makeText(mController.getContext(),
							RefinementErrorsAndInfos
									.getAdjustmentText(mController.getContext(), areaRefinementRequirementErrors), Toast.LENGTH_LONG)
							.show());
				}

				if (done != null) {
					done.onSetContent(Optional.none(), HistoryAction.SET_CONTENT);
				}
				return true;
			} else if (mObjMarked != null && mObjMarked.getType() == AreaType.Html && mObjMarked.getAbstraction(
					AreaHtml.class).willBeRefined()) {
				// Clears the refinement flag and the minimum auto text size on the marked HTML
				// area before updating the book's refinement.
				mObjMarked.getAbstraction(AreaHtml.class).setWillBeRefined(false);
				mObjMarked.getAbstraction(AreaHtml.class).setMinAutoTextSize(0.0f);
				mBookEditor.setRefinement(refinementData.getRefinementType(), refinementData.getAddOnId());
				if (done != null) {
					done.onSetContent(Optional.none(), HistoryAction.SET_CONTENT);
				}
				return true;
			}
			// Refinement data that matches neither case changes nothing.
			return false;
		}

		// The section applies to one setContent call only. The text and refinement branches return
		// before this line, so they leave it set.
		mSetContentSection = null;
		if (toApply == null) {
			return super.setContent(content, viewportPositionMilllimeter, done);
		}

		final List<ToApply> finalToApply = toApply;

		boolean ok = false;
		Future<Boolean> f = null;
		if (content instanceof Template) {
			final Template template = (Template) content;

			if (mListenerOnTemplate != null) {
				mListenerOnTemplate.onTemplate(template);
			}

			// Each step lays the template into that plane's inset rectangle, then runs the usual
			// post-template handling.
			f = applyToEach((toApplyStep) -> {
				String[] templareRet;
				templareRet = setLayout(template, ((ProjectDocument) mProject.getModel().get())
						.getPlane(toApplyStep.group, toApplyStep.plane).getInset().asRectF());
				onSetTemplate(templareRet);

				return true;
			}, toApply);
			ok = true;
		} else if (content instanceof AbsAdapterBackgrounds.IBackground) {
			final AbsAdapterBackgrounds.IBackground background = (AbsAdapterBackgrounds.IBackground) content;
			f = applyToEach((toApplyStep) -> {
				// Cover steps set the cover background; other steps choose the left or right
				// production background by plane type.
				if (toApplyStep.group == GroupId.Cover) {
					mBookEditor.setProductionBackgroundCover(background.getUri());
				} else if (toApplyStep.plane == PlaneType.LeftPageCut) {
					mBookEditor.setProductionBackgroundLeft(toApplyStep.group, background.getUri());
				} else if (toApplyStep.plane == PlaneType.RightPageCut) {
					mBookEditor.setProductionBackgroundRight(toApplyStep.group, background.getUri());
				}
				return true;
			}, toApply);
			ok = true;
		}
		if (f != null) {
			// The future is not cancelable and shows progress at once. Both outcomes notify the
			// template listener and mark all objects dirty.
			mController.getFutureManager().prepare(f).
					setCancelable(false).setProgressDelay(0).attach().addCallback(new FutureCallback<Boolean>() {
				@Override
				public void onSuccess(Boolean value) {
					if (content instanceof Template && mListenerOnTemplate != null) {
						mListenerOnTemplate.onTemplateSet((Template) content);
					}
					mController.post(() -> dispatchOnDirtyObjectsAll());
					// More than two targets, such as an all-pages apply, are recorded as one
					// multiple-backgrounds history action; fewer use SET_CONTENT.
					if (finalToApply.size() > 2 && done != null) {
						done.onSetContent(Optional.<String>none(), HistoryAction.MULTIPLE_BACKGROUNDS_CHANGED);
					} else if (done != null) {
						done.onSetContent(Optional.none(), HistoryAction.SET_CONTENT);
					}
					for (final ToApply toApply : finalToApply) {
						// Previews are refreshed for every group that received content, so a group
						// appears once per changed side.
						onPreviewInvalidated(toApply.group);
					}
				}

				@Override
				public void onFailure(Throwable t) {
					// On failure the listeners are still told, so a waiting UI finishes, and the
					// history gets a plain SET_CONTENT entry.
					if (content instanceof Template && mListenerOnTemplate != null) {
						mListenerOnTemplate.onTemplateSet((Template) content);
					}
					mController.post(() -> dispatchOnDirtyObjectsAll());
					if (done != null) {
						done.onSetContent(Optional.none(), HistoryAction.SET_CONTENT);
					}
				}
			});
		}
		return ok;
	}

    @Override
    protected boolean setContent(final Area area, final Object content, final IProjectEditEngine.OnSetContentListener done) {
        // Design-style texts go to the given area directly; other content is handled by the base
        // engine.
        if (content instanceof Text) {
            return setDesignStyleTextProperties(area, (Text) content, done);
        }
        return super.setContent(area, content, done);
    }

    protected boolean setDesignStyleTextProperties(final Area target, final Text content, final IProjectEditEngine.OnSetContentListener done) {
        // Applies the text rule to the area's HTML part, then redraws all objects and reports the
        // area id to the listener.
        AreaProperties.applyTextRule(target.getAbstraction(AreaHtml.class), content);
        dispatchOnDirtyObjectsAll();
        if (done != null) {
            done.onSetContent(Optional.some(target.getId()), HistoryAction.SET_CONTENT);
        }
        return true;
    }

	protected boolean autoRefineArea(ProjectDocumentBook document, AreaHtml areaHtml) {
		// Only one cover area may be refined, so an existing refined area blocks auto refinement.
		return !hasRefinedArea(document) && areaQualifiesForRefinement(areaHtml.getArea());
	}

	/**
	 * Only cover areas are searched, since refinement is limited to one HTML area on the cover.
	 */
	protected boolean hasRefinedArea(ProjectDocumentBook document) {
		// get all areas from cover
		List<Area> sortedAreas = document.getGroup(GroupId.Cover).getSortedAreas();
		for(Area area : sortedAreas) {
			// filter html-areas that already are refined
			if(area.getType() == AreaType.Html && area.getAbstraction(AreaHtml.class).willBeRefined()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void markAreaAsRefined(Area area, RefinementType type) {
		// With the test setting on, the flag is set and every check, fix and cover-uniqueness step
		// is skipped.
		if (mRefinementCheatActive && area.hasAbstraction(AreaRefinement.class)) {
			area.getAbstraction(AreaRefinement.class).setWillBeRefined(true);
			return;
		}

		if (area.getType() == AreaType.Html) {
			final AreaHtml areaHtml = area.getAbstraction(AreaHtml.class);

			// The result is a product of error codes, and 1 means no text problem. Each fix below
			// runs when its code divides the product.
			final int required = areaRefinementTextRequirements(areaHtml);

			if (required != 1) {
				final HtmlTextEditorPPM editor = HtmlTextEditorPPM.editHTML(areaHtml);

				// A failed font check switches the text to the first typeface of the title font's
				// family.
				if (required % RefinementErrorsAndInfos.ErrorCode.FontNotOnWhitelist.getCode() == 0) {
					editor.setFont(AndroidGraphics.getInstance().getFontManager()
							.getFontFamily(getTitleFont()).getTypefaces().get(0));
				}
				if (required % RefinementErrorsAndInfos.ErrorCode.TextSizeTooSmall.getCode() == 0) {
					// set new font size to default text size (20 pt)
					editor.setTextSize(20.0f, Unit.POINT);
				}
				if (required % RefinementErrorsAndInfos.ErrorCode.TextContainsEmoji.getCode() == 0) {
					editor.setText(UtilEmojiCleaner.withoutEmojis(editor.getText()));
				}

				editor.invalidate();
			}
			// set minimal font size for auto text resize
			areaHtml.setMinAutoTextSize(type == RefinementType.NONE ? 0.0f : 20.0f);

			// Removing refinement also resets the book's refinement with add-on id 0.
			if (type == RefinementType.NONE) {
				mBookEditor.setRefinement(type, 0);
			}
		}
		// only one html area on the cover can be refined
		for (Group group : area.getParentDocument().getGroups()) {
			if (!group.getId().equals(GroupId.Cover)) {
				continue;
			}
			for (Area a : group.getSortedAreas()) {
				if (a.getType() != AreaType.Html) {
					continue;
				}

				// Only the given area keeps the flag, and only when the type is not NONE. Every
				// other cover HTML area is cleared, and all of them when the area is not on the
				// cover.
				a.getAbstraction(AreaHtml.class).setWillBeRefined(a.equals(area) && type != RefinementType.NONE);
			}
		}
	}

	@Override
	public int areaRefinementRequirements(Area area) {
		// With no area, the drag-and-drop hint code is returned instead of a requirement product.
		if (area == null) {
			// hint: drag and drop an area
			return RefinementErrorsAndInfos.getCode(RefinementErrorsAndInfos.ErrorCode.DragNDropHint);
		}

		if (mRefinementCheatActive) {
			// test fonts enabled: no requirements are checked
			return 0;
		}

		// Codes multiply into one int starting at 1. Cover, area type and text checks each add a
		// factor when they fail.
		int code = 1;
		if (!area.getParentGroup().getId().equals(GroupId.Cover)) {
			code *= RefinementErrorsAndInfos.getCode(RefinementErrorsAndInfos.ErrorCode.NotOnCover);
		}
		if (area.getType() != AreaType.Html) {
			code *= RefinementErrorsAndInfos.getCode(RefinementErrorsAndInfos.ErrorCode.WrongAreaType);
		}
		code *= areaRefinementTextRequirements(area.getAbstraction(AreaHtml.class));
		// A product still equal to 1 means no failure and is reported as 0; otherwise the whole
		// product is returned.
		return code != 1 ? code : 0;
	}

	/**
	 * Returns 1 when size and fonts pass and the text has no emojis. Otherwise it returns the
	 * product of the failing codes, with no 0 mapping.
	 */
	public int areaRefinementTextRequirements(AreaHtml areaHtml) {
		final HtmlTextEditorPPM editor = HtmlTextEditorPPM.editHTML(areaHtml);
		int code = 1;
		if (editor.getTextSize(Unit.POINT) < mResources.getInteger(R.integer.refinement_min_size)) {
			code *= RefinementErrorsAndInfos.getCode(RefinementErrorsAndInfos.ErrorCode.TextSizeTooSmall);
		}
		if (!fontOnWhitelist(editor.getFontFamilies())) {
			code *= RefinementErrorsAndInfos.getCode(RefinementErrorsAndInfos.ErrorCode.FontNotOnWhitelist);
		}

		code *= areaRefinementTextContentRequirements(areaHtml);

		return code;
	}

	/**
	 * Only the emoji check lives here, returning 1 or the emoji code.
	 */
	public int areaRefinementTextContentRequirements(AreaHtml areaHtml) {
		final HtmlTextEditorPPM editor = HtmlTextEditorPPM.editHTML(areaHtml);
		int code = 1;
		String text = editor.getText();
		if (UtilEmojiCleaner.hasEmojis(text)) {
			code *= RefinementErrorsAndInfos.getCode(RefinementErrorsAndInfos.ErrorCode.TextContainsEmoji);
		}
		return code;
	}

	private boolean fontOnWhitelist(List<String> fontFamilies) {

		// Copies the resource array into a growable list so the design style's title font can be
		// added.
		List<String> whitelist = new ArrayList<>(
				Arrays.asList(mResources.getStringArray(R.array.refinement_whitelist)));
		// getTitleFont may return null, which is then added as an entry. An empty font list always
		// passes containsAll.
		whitelist.add(getTitleFont());
		// true if the whitelist contains all fonts used in the text to refine
		return whitelist.containsAll(fontFamilies);
	}

	/**
	 * Looks up the "default" ruleset and prefers its "title" text, then "headline", then the first
	 * text style. It returns null when there is no ruleset or when interrupted.
	 */
	@Override
	public String getTitleFont() {
		try {
			final Rulesets rulesets = mBookEditor.getDesignStyle().getRulesets();
			if (rulesets.getRulesets().isEmpty()) {
				return null;
			}
			Ruleset ruleset = rulesets.getRuleset("default");
			if (ruleset == null) {
				return null;
			}

			Text txt = ruleset.getTexts().getText("title");
			if (txt == null) {
				txt = ruleset.getTexts().getText("headline");
			}
			if (txt == null) {
				// no title or headline style: use the first text style
				txt = (Text) ruleset.getTexts().getTexts().toArray()[0];
			}

			return txt.getFont();
		} catch (InterruptedException e) {
			LoggerFactory.getLogger(PEE_CewePhotobook.class).warn("Couldn't fetch title-font from designstyle to add to " +
					"refinement-whitelist");
			return null;
		}
	}

	/**
	 * No template font configuration is supplied for photobooks.
	 */
	@Override
	public TextStyle getTemplateFontConfig() {
		return null;
	}
}
