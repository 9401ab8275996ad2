/*
 * Shows a project's prints as a swipe-to-dismiss list with a price bar, plus a full-size overlay
 * for zoomed previews. The price bar sits below the list in portrait and fills the right third in
 * landscape. When the view is attached, a background query loads the print types and then signals
 * a trigger; work that needs the adapter or the types is queued through onInit so it waits for
 * that signal. Copy counts and prices are recomputed whenever the adapter reports a change or the
 * view is refreshed. A checker thread enables the buy buttons only when every print matches a
 * print type, and for XTCI projects a second thread fetches itemised part prices for a popup and
 * the side bar.
 */
package de.brilaro.cewe.applib.print.ui.task.b_listprints;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.utils.UtilOrientation;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreview;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews;
import de.brilaro.cewe.applib.core.ui.views.BubbleTextPopupWindow;
import de.brilaro.cewe.applib.core.ui.views.ExpandedImageView;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewRaisedButtonBottomBar;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewRaisedButtonSideBar;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.drawables.AbsPrintDrawable;
import de.brilaro.cewe.applib.print.drawables.PrintPreviewDrawable;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.ui.task.a_selectprints.UIS_Photoselection;
import de.brilaro.cewe.applib.print.ui.task.b_listprints.adapter.AdapterPrintPhotos;
import de.brilaro.cewe.applib.print.ui.task.b_listprints.util.UtilRecyclerView;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.UIS_EditPrint;
import de.brilaro.cewe.applib.print.util.UtilPrintTypes;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.CWProjectXTCIPrints;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.dsError.UtilDSError;
import de.brilaro.history.HistoryDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.LoggerFactory;

import std.Result;
import std.concurrent.Exec;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Path;

/**
 * Lays out its children itself in onLayout, so the RelativeLayout rules passed to addView do not
 * decide their positions; the list, both action bars and the expanded preview are all direct
 * children.
 */
public class ViewPrintListAdvanced extends ViewGroup {
    private PrintTypeSupplier mPrintTypesSupplier;
    private CWProjectAbstractPrints mProject;
    private AbsUIS_PrintList mUIS;
    private UIController mController;
    private RecyclerView mRecyclerView;
    /**
     * Background thread computing whether the buy buttons may be enabled; each check hands the
     * previous thread to ThreadUtils.switchThread and stores the one it returns.
     */
    protected Thread mChecker;
    private AdapterPrintPhotos mAdapter;
    private ViewRaisedButtonBottomBar mViewBottomActionBar;
    private ViewRaisedButtonSideBar mViewSideActionBar;
    /**
     * Only started for XTCI projects; runs inside mThreads and, when it finds part prices, posts
     * them to setPriceDetailString.
     */
    private Thread mPartPricesThread;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Stays null until part prices have arrived; once set, setBottomBarText no longer overwrites
     * the side bar's price text.
     */
    private String mDetailsPriceInfo;
    /**
     * Thread returned by the waiting dialog in onAttachedToWindow; kept so onDetachedFromWindow
     * can interrupt a query that is still running.
     */
    Thread mPrintsQuery;
    /**
     * Written by the query thread and read on the main thread and by the checker thread, hence the
     * atomic holder; it is null until the first query finishes.
     */
    private AtomicReference<List<PrintType>> mPrintTypes = new AtomicReference<>();
    /**
     * Gate for onInit: callbacks registered before signal() are held back, and the trigger hands
     * them to main::runNow once the print types are known.
     */
    private TriggerCondition mPrintTypesQueried = new TriggerCondition(main::runNow);
    private String mDisclaimer = "";
    private ThreadGroup mThreads = new ThreadGroup(ViewPrintListAdvanced.class.getName());

    /**
     * Created lazily by the synchronized getImagePreviews and shared with the adapter and the edit
     * screen.
     */
    private ImagePreviews mImagePreviews;

    /**
     * Pop-up info field with detailed prices, only used for xtci prints.
     */
    BubbleTextPopupWindow mPriceDetailPopupWindow;
    /**
     * Callbacks back into the owning screen for prices and navigation (next state, price list,
     * back).
     */
    private AbsUIS_PrintList.IPrintListUpdate mPrintListUpdate;
    /**
     * Working copy of the project's prints; the adapter is given this same list, and updateView
     * refills it in place so positions match between the two.
     */
    private List<Print> mPrints;
    private ExpandedImageView mExpandedImageView;

    /**
     * Needs a model-backed project to show prints; without a model the list starts empty and
     * counts and prices show zero or nothing.
     */
    public ViewPrintListAdvanced(AbsUIS_PrintList uis, CWProjectAbstractPrints project,
                                 AbsUIS_PrintList.IPrintListUpdate printListUpdate,
                                 PrintTypeSupplier printTypeSupplier) {
        super(uis.getController().getContext());
        mPrintTypesSupplier = printTypeSupplier;
        mUIS = uis;
        mProject = project;
        this.mPrintListUpdate = printListUpdate;
        mController = uis.getController();
        // Copied before init so the adapter and the long-click preview index into the same list.
        mPrints = getPrints(project);
        mExpandedImageView = new ExpandedImageView(mController);

        init();
        // Added last, after init adds the list and bars, so the expanded preview is drawn above
        // them.
        addView(mExpandedImageView);
    }

    public void setDisclaimer(String disclaimer) {
        // Only affects the next call to setBottomBarText; init has already drawn the bar once with
        // the empty default.
        mDisclaimer = disclaimer;
    }

    public boolean hasPhotos() {
        return mPrints.size() > 0;
    }

    /**
     * called when the views internal logic is ready
     *
     * @param runnable code to execute
     */
    public void onInit(Runnable runnable) {
        // If the print types were already signalled, the trigger can run the callback without
        // waiting; otherwise it is queued until the query finishes.
        mPrintTypesQueried.then(runnable);
    }

    private List<Print> getPrints(CWProjectAbstractPrints project) {
        if (!project.getModel().isPresent()) {
            return new ArrayList<>();
        } else {
            return new ArrayList<>(project.getPrints());
        }
    }

    /**
     * Builds the list and both action bars at once, but defers the adapter, the click handlers and
     * the buy buttons to onInit because they need the print types.
     */
    private void init() {
        // duplicate the pool of the project only to make a cached copy
        DataSourcePool pool = DataSourcePool.merge(mProject.getDSPool());
        // This cached copy is only used to load the drawables for long-press previews.
        pool.setCache(VFS.getCache());

        mRecyclerView = new RecyclerView(new ContextThemeWrapper(getContext(), R.style.ScrollbarRecyclerView));
        // Lets RecyclerView skip relayout of itself when items change, which holds because
        // onMeasure gives it exact sizes.
        mRecyclerView.setHasFixedSize(true);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(itemDecoration);

        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        onInit(() -> {
            mAdapter = new AdapterPrintPhotos(getContext(), mProject, mPrintTypes.get(), getImagePreviews());
            mAdapter.setOnItemClickListener((v, position) -> {
                // Opening an item leaves this screen without asking to save; the scroll position
                // is stored first so the list can return to the same place.
                mUIS.setNeedsSave(false);
                Parcelable state = mLinearLayoutManager.onSaveInstanceState();
                // The key is the project ID followed by list_state; the restore below uses the
                // same key, so each project keeps its own scroll position.
                mController.saveDataTransient(mProject.getId() + "list_state",
                        (Class<? extends AbsUserInterfaceState>) (Class) ViewPrintListAdvanced.class, state);
                mController.setGoingForward(() ->
                        new UIS_EditPrint<>(mController, mProject, position, mPrintTypes.get(), mImagePreviews));
            });

            // A swipe removes the item through the adapter; that change later reaches the observer
            // below, which refreshes counts and button state.
            ItemTouchHelper ith = UtilRecyclerView.createSwipeToDismissItemHandler(getContext(), mAdapter::removeItem);
            ith.attachToRecyclerView(mRecyclerView);

            mAdapter.setOnItemPreviewLongClickListener((view, position, isOver) -> {
                // isOver true means the long press has ended; only the start of the press opens
                // the zoomed preview.
                if (!isOver) {
                    AbsPrintDrawable drawable = new PrintPreviewDrawable(getContext());
                    // Indexes mPrints by adapter position, which only holds while mPrints is the
                    // list last passed to setModel.
                    drawable.setPrint(pool, mPrints.get(position), getImagePreview(mPrints.get(position)));

                    mExpandedImageView.zoomImageFromThumb(view, drawable);
                    // the swipe handler is detached while the preview is expanded
                    ith.attachToRecyclerView(null);

                    // The next touch-up anywhere on the list closes the preview, so the user holds
                    // a finger down to view it and lifts the finger to dismiss it.
                    UtilRecyclerView.interceptNextTouchUpEvent(mRecyclerView, () -> {
                        mExpandedImageView.onBackButtonPress();
                        // re-attach the swipe handler once the touch has ended
                        ith.attachToRecyclerView(mRecyclerView);
                    });
                }
                // Returning false leaves the long press unconsumed for the adapter's own handling.
                return false;
            });

            // Only the whole-data-set callback is overridden, so item range notifications alone do
            // not trigger a refresh here.
            mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    updateSnackBarText();
                    checkPrintAvailability();
                }
            });

            // init the adapter with the prints
            mAdapter.setModel(mPrints);
            mRecyclerView.setAdapter(mAdapter);

            try {
                // Blocks on the transient store until the saved state is loaded; if nothing was
                // saved, the loaded value is passed to onRestoreInstanceState as it is.
                Parcelable scrollState = (Parcelable) mController.loadDataTransient(mProject.getId() + "list_state",
                        (Class) getClass()).get();

                mLinearLayoutManager.onRestoreInstanceState(scrollState);
            } catch (InterruptedException | ExecutionException e) {
                // An interrupted or failed load becomes an unchecked exception on the main thread
                // instead of being ignored.
                throw new RuntimeException(e);
            }

        });

        addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mViewBottomActionBar = new ViewRaisedButtonBottomBar(getContext());
        // Cleared first so the bar has no leftover text until updateSnackBarText fills it right
        // after.
        mViewBottomActionBar.setPriceText("");

        mViewSideActionBar = new ViewRaisedButtonSideBar(getContext());


        // Runs before the print types are known; copy counts and the price request do not depend
        // on them.
        updateSnackBarText();

        // setup to show popup with detailed price if the project is xtci
        if (mProject instanceof CWProjectXTCIPrints) {
            initPopup();

            // extracting detailed prices
            mPartPricesThread = ThreadUtils.switchThreadIgnoreInterrupt(mThreads, mPartPricesThread,
                    () -> {
                        // Runs off the main thread; an empty result leaves the popup without
                        // content, so onClickInfoAlternative then does nothing.
                        List orderedItemList = mUIS.getPartPrices(mProject.getModel().get().prints());
                        if (!orderedItemList.isEmpty()) {
                            String[] detailedInfo = UtilPriceDetailPopup.getStringForPopupInParts(getContext(), orderedItemList);
                            // View updates are posted to the main thread because this lambda runs
                            // on mPartPricesThread.
                            main.runNow(() -> setPriceDetailString(detailedInfo));
                        }
                    });

            mViewBottomActionBar.setPriceViewClickListener(view -> mPrintListUpdate.goToPriceList());
            // The info icon only exists for XTCI projects because only they get the popup built by
            // initPopup.
            mViewBottomActionBar.setInfoClickListener(this::onClickInfoAlternative);
            // show the info icon of the bottom bar
            mViewBottomActionBar.showInfoIcon();
        }


        // Unlike the bottom bar, the side bar's price view opens the price list for every project
        // type.
        mViewSideActionBar.setPriceViewClickListener((view -> mPrintListUpdate.goToPriceList()));
        // same padding on all sides
        mViewSideActionBar.setPadding(UIProperties.dipToPix(25f, 15f), UIProperties.dipToPix(25f, 15f),
                UIProperties.dipToPix(25f, 15f), UIProperties.dipToPix(25f, 15f));

        RelativeLayout.LayoutParams paramsBuyAndRecycleView =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        paramsBuyAndRecycleView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(mViewBottomActionBar, paramsBuyAndRecycleView);

        RelativeLayout.LayoutParams paramsSideBarAndRecycleView =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        paramsSideBarAndRecycleView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(mViewSideActionBar, paramsSideBarAndRecycleView);

        // The buy buttons stay disabled until the print types are known and checkPrintAvailability
        // has checked every print against them.
        setActionButtonEnabled(false);
        onInit(() -> {
            checkPrintAvailability();
            mViewBottomActionBar.setNextButtonClickListener((view -> mPrintListUpdate.goToNextState()));
            mViewSideActionBar.setNextButtonClickListener((view -> mPrintListUpdate.goToNextState()));
        });

        // Both bars are shown, and onMeasure then hides the side bar in portrait and measures only
        // the bar that fits the orientation.
        mViewBottomActionBar.show();
        mViewSideActionBar.show();
    }

    /**
     * Creates the popup once; later calls keep the existing window and its listeners.
     */
    public void initPopup() {
        if (mPriceDetailPopupWindow == null) {
            mPriceDetailPopupWindow = new BubbleTextPopupWindow(getContext());
            mPriceDetailPopupWindow.setContentOnClickListener(true, (view -> mPrintListUpdate.goToPriceList()));

            // checks if popup is toggled or vanished
            mPriceDetailPopupWindow.setOnToggleListener(mViewBottomActionBar::setToggleInfo);
        }
    }

    protected void onClickInfoAlternative(View view) {
        // Without part prices the popup has no content, so tapping the info icon does nothing.
        if (mPriceDetailPopupWindow.hasContent()) {
            // shows or dismisses the popup
            mPriceDetailPopupWindow.toggle(view);
        }
    }

    public void setPriceDetailString(String[] detailedInfo) {
        // Expects at least three entries: item details, total price and disclaimer; the total is
        // set in bold and the disclaimer is separated by a blank line.
        mDetailsPriceInfo = detailedInfo[0] + "<br><b>" + detailedInfo[1] + "</b><br><br>" + detailedInfo[2];

        mPriceDetailPopupWindow.setText(mDetailsPriceInfo);
        // The same three entries are also split across the side bar, each with its own formatting.
        mViewSideActionBar.setDisclaimerText(getFormattedDisclaimer(detailedInfo[2]));
        mViewSideActionBar.setTotalPrice(getFormattedTotalPrice(detailedInfo[1]));
        mViewSideActionBar.setPriceText(getFormattedPriceDetails(detailedInfo[0]));
    }

    public void scrollToPrint(Print print) {
        onInit(() -> {
            // Deferred so the adapter exists; if the print is not in the list, indexOf yields -1
            // and that value is passed on as it is.
            mRecyclerView.smoothScrollToPosition(mPrints.indexOf(print));
        });
    }

    public void setIconActionButton(int resource) {
        if (mViewBottomActionBar != null) {
            mViewBottomActionBar.setIconActionButton(resource);
            // Both calls are made, the second applying the tint colour on top of the same icon.
            mViewBottomActionBar.setIconActionButtonWithTint(resource, R.color.text_on_cd_main);
        }
        if (mViewSideActionBar != null) {
            // The side bar ignores the icon resource and gets a fixed text label instead.
            mViewSideActionBar.setNextButtonText(getContext().getString(R.string.sidebar_add_to_cart));
        }
    }

    /**
     * Null checks cover calls made before init has created the bars.
     */
    public void setActionButtonEnabled(boolean enabled) {
        if (mViewBottomActionBar != null) {
            mViewBottomActionBar.setActionButtonEnabled(enabled);
        }
        if (mViewSideActionBar != null) {
            mViewSideActionBar.setActionButtonEnabled(enabled);
        }
    }


    /**
     * Example: two prints with quantities 3 and 1 give copies 4 and a photo count of 2; the price
     * request then appends a dash and the formatted total if it succeeds.
     */
    final void updateSnackBarText() {
        Resources r = getContext().getResources();
        final String fotoCount = r.getQuantityString(R.plurals.foto_x, mPrints.size(), mPrints.size());

        if (!mProject.getModel().isPresent()) {
            // Without a model there is no price to request, so zero copies and no price are shown
            // at once.
            setBottomBarText(fotoCount, 0, "", mDisclaimer);
            return;
        }

        int quantities = 0;
        for (Print print : mProject.getModel().get().prints()) {
            // Sums quantities from the project model rather than from mPrints, so the count
            // reflects the model at the moment of the call.
            quantities += print.quantity().get();
        }
        final int copies = quantities;

        mPrintListUpdate.getPrice(mProject.getModel().get().prints())
                .whenDone(Exec.inMain(), result -> {
                    String priceString = result.isOk()
                            ? " \u2013 " + Formatter.formatMoney(getContext(), result.get()) : "";

                    // call update view cause current price from int totalQuantity
                    setBottomBarText(fotoCount, copies, priceString, mDisclaimer);
                    return Result.none();
                });
    }

    private void setBottomBarText(String fotoCount, int copies, String price, String disclaimer) {
        Resources r = getContext().getResources();
        // The quantity picks the plural form and is also substituted into the text.
        final String copiesCountFormatted = r.getQuantityString(R.plurals.copies_x_capital_letter, copies, copies);
        String generatedText = copiesCountFormatted + " (" + fotoCount + ")";

        // The formatted versions add the disclaimer and font styling; otherwise both bars get the
        // plain count text.
        if (mUIS.showPriceDisclaimer()) {
            Spanned textWithFormatBottomBar = getFormattedTextForBottomBar(generatedText + price, disclaimer);

            // format for landscape bar
            String copiesCountForSideBar = String.format("%s<br>%s", fotoCount, r.getQuantityString(R.plurals.copies_x_capital_letter, copies, copies));
            Spanned textWithFormatSideBar = getFormattedTextForSideBar(copiesCountForSideBar, disclaimer, price);

            mViewBottomActionBar.setPriceText(textWithFormatBottomBar);

            // only set text, if there's no detailed price info
            if (mDetailsPriceInfo == null) {
                mViewSideActionBar.setPriceText(textWithFormatSideBar);
            }
        } else {
            mViewBottomActionBar.setPriceText(generatedText);
            if (mDetailsPriceInfo == null) {
                mViewSideActionBar.setPriceText(generatedText);
            }
        }
    }

    /**
     * Relies on Html.fromHtml turning the br into a single newline at index totalCopies.length();
     * with no markup in totalCopies, a 10-character first line and 5-character disclaimer give 16
     * characters with the newline at index 10.
     */
    private Spanned getFormattedTextForBottomBar(String totalCopies, String disclaimer) {
        //html for line break (copies in the first line, disclaimer in the second line with little font size and alpha value)
        Spanned htmlSpannedCopies = Html.fromHtml(String.format("%s<br>%s", totalCopies, disclaimer));
        int size = htmlSpannedCopies.length();

        int textStartSizeMax = totalCopies.length();
        // format text
        SpannableStringBuilder textFormatCopies = new SpannableStringBuilder(htmlSpannedCopies);
        // align copies text left
        AlignmentSpan.Standard leftJustified = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);
        // The style spans end one character before the newline, so with a 10-character first line
        // they cover indices 0 to 8.
        textFormatCopies.setSpan(leftJustified, 0, textStartSizeMax - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // setting font type
        StyleSpan fontStyle = new StyleSpan(Typeface.NORMAL);
        textFormatCopies.setSpan(fontStyle, 0, textStartSizeMax - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // text for disclaimer
        //index disclaimer goes from textStartSizeMax(+1 for line break) to spannmaxlength
        AlignmentSpan.Standard disclaimerAlignment = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);
        // Starting at the newline's index puts the newline inside the disclaimer's paragraph span.
        textFormatCopies.setSpan(disclaimerAlignment, textStartSizeMax, size, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //setting font size
        int sizeInPixel;
        sizeInPixel = UIProperties.dipToPix(12f);
        AbsoluteSizeSpan fontSizeSpan = new AbsoluteSizeSpan(sizeInPixel);
        textFormatCopies.setSpan(fontSizeSpan, (textStartSizeMax), size, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // alpha value
        ForegroundColorSpan foregroundTextColor = new ForegroundColorSpan(Color.argb(120, 0, 0, 0));    //alpha value 120
        // Starting one past the newline, at index 11 in the 10-character example, greys only the
        // disclaimer characters; alpha 120 of 255 dims the black text.
        textFormatCopies.setSpan(foregroundTextColor, (textStartSizeMax) + 1, size, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return textFormatCopies;
    }

    private Spanned getFormattedPriceDetails(String priceDetails) {
        // add whitespaces at the end for copy price tv from infobubble
        String priceDetailsWithWhitespaces;
        if (UIProperties.IsScreenTabletBig()) {
            // The trailing non-breaking spaces survive Html.fromHtml and pad the details text; big
            // tablets get seven, other screens four.
            priceDetailsWithWhitespaces = priceDetails + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
        } else {
            priceDetailsWithWhitespaces = priceDetails + "&nbsp;&nbsp;&nbsp;&nbsp;";
        }
        Spanned htmlSpannablePriceDetails = Html.fromHtml(priceDetailsWithWhitespaces);
        int size = htmlSpannablePriceDetails.length();
        SpannableStringBuilder textFormatPriceDetails = new SpannableStringBuilder(htmlSpannablePriceDetails);

        // text all left aligned
        AlignmentSpan.Standard textAlignPriceDetails = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);
        textFormatPriceDetails.setSpan(textAlignPriceDetails, 0, size, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // setting font type
        StyleSpan fontStylePriceDetails = new StyleSpan(Typeface.NORMAL);
        textFormatPriceDetails.setSpan(fontStylePriceDetails, 0, size, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        int sizeInPixel;
        // Only smartphones get a fixed 16 dp size; other screens keep the view's default size for
        // the details.
        if (UIProperties.IsScreenSmarphone()) {
            sizeInPixel = UIProperties.dipToPix(16f);
            AbsoluteSizeSpan fontSizeSpan = new AbsoluteSizeSpan(sizeInPixel);
            textFormatPriceDetails.setSpan(fontSizeSpan, 0, size, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return textFormatPriceDetails;
    }

    private Spanned getFormattedTotalPrice(String totalPrice) {
        // remove "-" between copies and price in landscape mode of sidebar
        String priceWithoutDash;
        // Example: a price string " – 4,50 €" loses the dash and then every plain space, leaving
        // "4,50€", which fits the narrow side bar.
        if (totalPrice.contains("–")) {
            priceWithoutDash = totalPrice.replace("–", "").replace(" ", "");
        } else {
            priceWithoutDash = totalPrice;
        }

        Spanned htmlSpannablePrice = Html.fromHtml(priceWithoutDash);
        int size = htmlSpannablePrice.length();

        SpannableStringBuilder textFormatTotalPrice = new SpannableStringBuilder(htmlSpannablePrice);
        // text all left aligned
        AlignmentSpan.Standard textAlignPriceDetails = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);
        textFormatTotalPrice.setSpan(textAlignPriceDetails, 0, size, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // setting font type
        StyleSpan fontStylePriceDetails = new StyleSpan(Typeface.NORMAL);
        textFormatTotalPrice.setSpan(fontStylePriceDetails, 0, size, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // setting font size
        int sizeInPixel;
        sizeInPixel = UIProperties.dipToPix(16f);
        // setting font size total price
        AbsoluteSizeSpan fontSizeSpan = new AbsoluteSizeSpan(sizeInPixel);
        textFormatTotalPrice.setSpan(fontSizeSpan, 0, size, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return textFormatTotalPrice;
    }

    private Spanned getFormattedNextButtonText(String nextButtonText) {
        Spanned htmlSpannedBuyButton = Html.fromHtml(nextButtonText);
        int size = htmlSpannedBuyButton.length();
        SpannableStringBuilder textFormatBuyButton = new SpannableStringBuilder(htmlSpannedBuyButton);

        // text all centered
        AlignmentSpan.Standard textAlignButton = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
        textFormatBuyButton.setSpan(textAlignButton, 0, size, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // setting font size
        int sizeInPixel;
        // Defined here but not called by any code in this class.
        sizeInPixel = UIProperties.dipToPix(30f, 22f);
        AbsoluteSizeSpan fontSizeSpan = new AbsoluteSizeSpan(sizeInPixel);
        textFormatBuyButton.setSpan(fontSizeSpan, 0, size, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return textFormatBuyButton;
    }

    private Spanned getFormattedDisclaimer(String disclaimerText) {
        Spanned htmlSpannedDisclaimer = Html.fromHtml(disclaimerText);
        int size = htmlSpannedDisclaimer.length();
        SpannableStringBuilder textFormatDisclaimer = new SpannableStringBuilder(htmlSpannedDisclaimer);

        // text all left aligned
        AlignmentSpan.Standard textAlignDisclaimer = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);
        textFormatDisclaimer.setSpan(textAlignDisclaimer, 0, size, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // setting font size
        int sizeInPixel;
        sizeInPixel = UIProperties.dipToPix(12f, 10f);
        AbsoluteSizeSpan fontSizeSpan = new AbsoluteSizeSpan(sizeInPixel);
        textFormatDisclaimer.setSpan(fontSizeSpan, 0, size, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // color disclaimer text
        int disclaimerColor = getContext().getResources().getColor(R.color.disclaimer_background);
        ForegroundColorSpan foregroundTextColor = new ForegroundColorSpan(Color.argb(120, Color.red(disclaimerColor),
                Color.green(disclaimerColor), Color.blue(disclaimerColor)));
        textFormatDisclaimer.setSpan(foregroundTextColor, 0, size, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return textFormatDisclaimer;
    }


    /**
     * Renders the copy counts, a space, the price, then a blank line and the disclaimer, and
     * styles each region by index. Example: details rendering to 12 characters and price "4,50€"
     * give tag 12, price end 18, and the disclaimer from 19.
     */
    private Spanned getFormattedTextForSideBar(String copiesCount, String disclaimer, String currentTotalPrice) {
        String totalPriceWithoutDash = currentTotalPrice;
        String priceDetailsWithWhitespaces = copiesCount;

        // Padding and dash removal only happen when the price came from a successful request; with
        // an empty price the text is just the counts and the disclaimer.
        if (currentTotalPrice.contains("–")) {
            totalPriceWithoutDash = currentTotalPrice.replace("–", "").replace(" ", "");
            if (UIProperties.IsScreenTabletBig()) {
                priceDetailsWithWhitespaces = priceDetailsWithWhitespaces + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
            } else {
                priceDetailsWithWhitespaces = priceDetailsWithWhitespaces + "&nbsp;&nbsp;&nbsp;&nbsp;";
            }
        }

        // Rendered only to measure where the price ends; the text shown is the longer string on
        // the next line.
        Spanned endOfStringEqual = Html.fromHtml(priceDetailsWithWhitespaces + " " + totalPriceWithoutDash);
        // The extra br before the disclaimer leaves a blank line between the price and the
        // disclaimer.
        Spanned DisclaimerAndPriceDetails = Html.fromHtml(String.format("%s<br>%s", priceDetailsWithWhitespaces + " " + totalPriceWithoutDash, "<br>" + disclaimer));

        // Measured on the rendered text because HTML entities and br tags shrink to single
        // characters, so raw string lengths would give wrong offsets.
        int sizeDetailsAndPriceTag = Html.fromHtml(priceDetailsWithWhitespaces).length();
        int sizeDetailsAndPrice = endOfStringEqual.length();
        int sizeAndDisclaimerAndDetails = DisclaimerAndPriceDetails.length();
        SpannableStringBuilder textFormatSideBar = new SpannableStringBuilder(DisclaimerAndPriceDetails);

        // text all left aligned
        AlignmentSpan.Standard textAlignPriceDetails = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);
        textFormatSideBar.setSpan(textAlignPriceDetails, 0, sizeDetailsAndPriceTag, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // setting font type for copy text
        StyleSpan fontStyle = new StyleSpan(Typeface.NORMAL);
        textFormatSideBar.setSpan(fontStyle, 0, sizeDetailsAndPriceTag, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // text all right aligned
        AlignmentSpan.Standard textAlignPriceDetailsOpposite = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE);
        // Starts one past the separating space, so only the price is right aligned.
        textFormatSideBar.setSpan(textAlignPriceDetailsOpposite, sizeDetailsAndPriceTag + 1, sizeDetailsAndPrice, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        StyleSpan fontStyleTotalPrice = new StyleSpan(Typeface.NORMAL);
        textFormatSideBar.setSpan(fontStyleTotalPrice, (sizeDetailsAndPriceTag + 1), sizeDetailsAndPrice, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // text all left aligned
        AlignmentSpan.Standard textAlignDisclaimer = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);
        // Starts one past the end of the price, skipping the first newline.
        textFormatSideBar.setSpan(textAlignDisclaimer, sizeDetailsAndPrice + 1, sizeAndDisclaimerAndDetails, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // setting font size for copy text
        int sizeInPixelPriceDetails;
        if (UIProperties.IsScreenSmarphone()) {
            sizeInPixelPriceDetails = UIProperties.dipToPix(16f);
            AbsoluteSizeSpan fontSizeSpanPriceDetails = new AbsoluteSizeSpan(sizeInPixelPriceDetails);
            textFormatSideBar.setSpan(fontSizeSpanPriceDetails, 0, sizeDetailsAndPriceTag, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // setting font size for disclaimer text
        int sizeInPixelDisclaimer = UIProperties.dipToPix(12f, 10f);
        AbsoluteSizeSpan fontSizeSpanDisclaimer = new AbsoluteSizeSpan(sizeInPixelDisclaimer);
        textFormatSideBar.setSpan(fontSizeSpanDisclaimer, sizeDetailsAndPrice + 1, sizeAndDisclaimerAndDetails, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // setting font size for total price
        int sizeInPixelTotalPrice = UIProperties.dipToPix(30f, 22f);
        AbsoluteSizeSpan fontSizeSpanTotalPrice = new AbsoluteSizeSpan(sizeInPixelTotalPrice);
        // Starts at the separating space, so the space takes the large price size too.
        textFormatSideBar.setSpan(fontSizeSpanTotalPrice, sizeDetailsAndPriceTag, sizeDetailsAndPrice, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // color disclaimer text
        int disclaimerColor = getContext().getResources().getColor(R.color.fg_80);
        ForegroundColorSpan foregroundTextColor = new ForegroundColorSpan(Color.argb(120, Color.red(disclaimerColor),
                Color.green(disclaimerColor), Color.blue(disclaimerColor)));
        textFormatSideBar.setSpan(foregroundTextColor, sizeDetailsAndPrice + 1, sizeAndDisclaimerAndDetails, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return textFormatSideBar;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = getMeasuredHeight();
        if (UtilOrientation.isDeviceInLandscapeMode(getContext())) {
            // Landscape: the list takes the left two thirds of the right edge r and its measured
            // height; the side bar is pinned to the right edge for the full height.
            mRecyclerView.layout(0, 0, (int) ((2f / 3f) * r), 0 + mRecyclerView.getMeasuredHeight());
            mViewSideActionBar.layout(r - mViewSideActionBar.getMeasuredWidth(), 0, r, b);
        } else {
            mRecyclerView.layout(0, 0, 0 + mRecyclerView.getMeasuredWidth(), 0 + mRecyclerView.getMeasuredHeight());
            // Portrait: the bottom bar is placed at the bottom of the measured height, with the
            // list's width.
            mViewBottomActionBar.layout(0, height - mViewBottomActionBar.getMeasuredHeight(),
                    0 + mRecyclerView.getMeasuredWidth(), height);
        }

        // The overlay always covers the whole view in both orientations.
        mExpandedImageView.layout(0, 0, r, height);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // AT_MOST lets the bottom bar take only the height it needs, up to the full view height.
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

        // landscape: side bar takes a third of the width; portrait: bottom bar below the list
        if (UtilOrientation.isDeviceInLandscapeMode(getContext())) {
            int heightLandscapeBar = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            // Example: width 1200 gives a 400-pixel side bar and an 800-pixel list; the bottom bar
            // is not measured in this branch.
            int widthLandscapeBar = MeasureSpec.makeMeasureSpec((int) (width / 3f), MeasureSpec.EXACTLY);
            mViewSideActionBar.setVisibility(VISIBLE);
            mViewSideActionBar.measure(widthLandscapeBar, heightLandscapeBar);
            // Landscape removes the bottom padding used in portrait, because the side bar does not
            // cover the list.
            mRecyclerView.setPadding(0, 0, 0, 0);

            int widthRecyclerViewLandscape = MeasureSpec.makeMeasureSpec((int) ((width / 3f) * 2), MeasureSpec.EXACTLY);
            int heightRecyclerViewLandscape = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            mRecyclerView.measure(widthRecyclerViewLandscape, heightRecyclerViewLandscape);

        } else {
            int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            mViewSideActionBar.setVisibility(INVISIBLE);
            mViewBottomActionBar.measure(widthSpec, heightSpec);
            // The bottom padding equal to the bar's height lets the last items scroll clear of the
            // bar that overlaps the list.
            mRecyclerView.setPadding(0, 0, 0, mViewBottomActionBar.getBottomBarHeight());
            int widthRecyclerView = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int heightRecyclerView = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            mRecyclerView.measure(widthRecyclerView, heightRecyclerView);
        }

        mExpandedImageView.measure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    protected void undoLastAction() {
        // Takes the most recent entry from the project's history; null means there is nothing to
        // undo.
        HistoryDescriptor historyDescriptor = mProject.getHistoryProvider(mProject).undo();

        if (historyDescriptor != null) {
            // Which screen is current decides how the restored project is shown: this list reloads
            // itself, and the selection and edit screens get their own callbacks.
            if (mController.getCurrentUIS() == mUIS) {
                mProject.restoreFromHistory(historyDescriptor);
                updateView();
            } else if (mController.getCurrentUIS() instanceof UIS_Photoselection) {
                mProject.restoreFromHistory(historyDescriptor);
                ((UIS_Photoselection) mController.getCurrentUIS()).onAlienRestoreHistory();
            } else if (mController.getCurrentUIS() instanceof UIS_EditPrint<?>) {
                mProject.restoreFromHistory(historyDescriptor);
                ((UIS_EditPrint<?>) mController.getCurrentUIS()).backOnUndo();
            }
        }
    }

    /**
     * Deferred so the adapter exists; it refills mPrints in place and then refreshes text and
     * button state, since setModel may not notify the observer.
     */
    public void updateView() {
        onInit(() -> {
            mPrints.clear();
            mPrints.addAll(mProject.getPrints());
            mAdapter.setModel(mPrints);
            updateSnackBarText();
            checkPrintAvailability();
        });
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the bar texts after rotation because the side bar and bottom bar formats
        // differ.
        updateSnackBarText();
    }


    /**
     * Always dismisses the popup; the return value comes only from the overlay, so the popup alone
     * does not consume the back press.
     */
    public boolean onBackButtonPress() {
        if (mPriceDetailPopupWindow != null) {
            mPriceDetailPopupWindow.dismiss();
        }
        return mExpandedImageView.onBackButtonPress();
    }

    public void enableSnackBar(boolean enabled, String text) {
        onInit(() -> {
            if (enabled) {
                // A Snackbar needs the view to be in a hierarchy; when detached the message is
                // skipped and only logged.
                if (getParent() != null) {
                    Snackbar snackbar = Snackbar.make(this, text, Snackbar.LENGTH_LONG);
                    snackbar.setAction(mController.getResources().getString(R.string.actionbar_undo),
                            (view) -> ViewPrintListAdvanced.this.undoLastAction());
                    snackbar.show();
                } else {
                    LoggerFactory.getLogger(ViewPrintListAdvanced.class).info("Successfully prevented nullpointer-crash! :)");
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mAdapter != null) {
            // destroy is run through onInit, i.e. on the main thread after initialisation
            onInit(mAdapter::destroy);
        }

        if (mPrintsQuery != null) {
            mPrintsQuery.interrupt();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Passes the running thread's handle to mPrintsQuery while the dialog is shown; each
        // attach starts a new query.
        mPrintsQuery = WaitingDialog.forRunnable(getContext(), true, null, () -> {
            try {
                // Errors from the supplier are handled by UtilDSError; an interrupt leaves the try
                // and navigates back.
                mPrintTypes.set(UtilDSError.handleErrorsOrInterrupt(getContext(),
                        () -> mPrintTypesSupplier.getPrintTypes()));

                // Signalled before the empty check, so the queued onInit work runs even when no
                // print type is supported.
                mPrintTypesQueried.signal();

                // No supported print types: the user is told and sent back when the dialog closes.
                if (mPrintTypes.get().isEmpty()) {
                    main.runNow(() -> Dlg.buildMessage(getContext())
                            .setMessage(R.string.dfm_product_unsupported)
                            .setOnDismissListener((dialog, cancelled) -> {
                                mPrintListUpdate.goBack();
                            })
                            .addButton(R.string.button_okay, Dialog::dismiss)
                            .create()
                            .show());
                }
            } catch (InterruptedException e) {
                // Navigation must run on the main thread, and this catch runs on the query thread.
                main.runNow(mPrintListUpdate::goBack);
            }
        });
    }

    protected void checkPrintAvailability() {
        // Disabled at once so the buttons cannot be used while a new check is running.
        setActionButtonEnabled(false);
        // A snapshot, so the checker thread never reads mPrints while the main thread refills it.
        final List<Print> prints = new ArrayList<>(mPrints);
        mChecker = ThreadUtils.switchThread(mChecker, () -> {
            List<PrintType> printTypes = mPrintTypes.get();
            // Buying needs known and non-empty print types, at least one print, and a matching
            // print format for every print.
            boolean canBuy = printTypes != null &&
                    !printTypes.isEmpty() &&
                    !prints.isEmpty() &&
                    Collections.all(prints,
                            print -> UtilPrintTypes.getMatchingPrintFormat(print, printTypes) != null);

            main.runNow(() -> setActionButtonEnabled(canBuy));
        });
    }

    public void onGotoShoppingCart() {
        if (mPriceDetailPopupWindow != null) {
            mPriceDetailPopupWindow.dismiss();
        }
    }

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    protected synchronized ImagePreviews getImagePreviews() {
        if (mImagePreviews != null) {
            return mImagePreviews;
        }

        mImagePreviews = ImagePreviews.create(mProject.getData(), Path.create("previews"));
        return mImagePreviews;
    }

    protected ImagePreview getImagePreview(Print print) {
        // Returns null until getImagePreviews has created the instance; it does not create it.
        if (mImagePreviews == null) {
            return null;
        }

        return mImagePreviews.getPreviewOf(print.resource().get());
    }

    /**
     * Called on the query thread in onAttachedToWindow, and any exception it throws goes to
     * UtilDSError.
     */
    public interface PrintTypeSupplier {
        List<PrintType> getPrintTypes() throws Exception;
    }

}
