/*
 * Lets the user pick the total page count for an automatically generated photo book, with a live
 * preview, price line and a photos-per-page warning, and then starts generation of the project.
 * The constructor reads the maximum and default photos per page from the article's construction
 * manual into the shared InfoAssistent and builds the views; setupPageCountSuggestion stores a
 * suggested count, and onAppear moves the slider to the stored count. Each slider change goes
 * through selectPageCount, which updates texts and settings and either shows a cached preview
 * bitmap or starts an asynchronous preview, guarded by a sequence counter. The next and back
 * actions share one FlatLock so that only one navigation or generation runs at a time.
 */
package de.brilaro.cewe.applib_book.autogenerator;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.ui.lifecycle.ViewPleaseWait;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.core.modules.CWMAnalytics;
import de.brilaro.cewe.applib.core.modules.CWMWorkspace;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewRaisedButtonBottomBar;
import de.brilaro.android.core.utils.UtilOrientation;
import de.brilaro.cewe.applib_book.assistent.photobook.UIS_AssistentStylePB_V2;
import de.brilaro.cewe.applib_book.ui.task.assistent.Autogenerator;
import de.brilaro.cewe.applib_book.views.sliderbar.AdapterConfigurePages;
import de.brilaro.cewe.applib_book.views.sliderbar.ISliderBar;
import de.brilaro.cewe.applib_book.views.sliderbar.ViewSliderBar;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.book.ConstructionManualPhotobook;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.FutureProgressCallback;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.ListenableFutureTask;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.i18n.Money;

import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import std.concurrent.FlatLock;

/**
 * Screen state in the book assistant between style selection (UIS_AssistentStylePB_V2, reached by
 * going back) and the photobook editor (reached after generation).
 */
public class UIS_AutoGenConfigurePages extends AbsUIS {

    /**
     * Maps slider positions to total page counts and priced items; every page count on this screen
     * comes from it.
     */
    private AdapterConfigurePages mAdapterConfigurePages;

    private ViewGroup mLayout;
    private TextView mInfoText;
    private TextView mWarnings;
    private ViewSliderBar mPagesSelect;
    private ViewRaisedButtonBottomBar mBottomBar;

    private InfoAssistent mSettings;
    private LinearLayout mContentLinearLayout;
    /**
     * Position last passed to selectPageCount; -1 means nothing has been selected yet, and
     * updateBottomBarText does nothing until this is set.
     */
    private int mLastSliderPosition = -1;

    private ViewPleaseWait mViewPleaseWait;
    private ImageView mPreview;

    /**
     * Preview bitmaps keyed by total page count, so returning to a count that was already rendered
     * skips generation.
     */
    private HashMap<Integer, Bitmap> mBitmapCache;

    /**
     * Incremented on every selection; preview callbacks capture the value current at their start
     * and ignore themselves once it has moved on.
     */
    private AtomicInteger mPreviewSequence = new AtomicInteger();
    private Bitmap mBitmapLoading;
    /**
     * Preview generation currently running, if any; it is cancelled when another count is chosen
     * or the state is left.
     */
    private ListenableFuture<Bitmap> mPreviewFuture;

    /**
     * Project generation started by the next button; the back button cancels it while it runs.
     */
    private ListenableFuture wizardFuture;
    private LayoutProvider.LayoutFilterRef mFilterRef;

    /**
     * Held while a project is being generated or a backward switch is pending, so repeated taps on
     * next, back or up cannot start a second navigation.
     */
    private FlatLock mGoToNextLock = new FlatLock();

    /**
     * Restores the settings stored by onSaveInstanceState under the same "infoAssistent" key.
     */
    public UIS_AutoGenConfigurePages(UIController controller, Bundle savedInstanceState) throws SwitchingException {
        this(controller, UtilBundle.unmarshallFrom(savedInstanceState,"infoAssistent", InfoAssistent.class));
    }

    /**
     * Order matters here: the adapter and the per-page limits must exist before initUI, because
     * initUI binds the adapter, computes the page suggestion from the default photos per page and
     * checks the warning against the maximum.
     */
    public UIS_AutoGenConfigurePages(UIController controller, InfoAssistent settings) throws SwitchingException {
        super(controller, UIS_AutoGenConfigurePages.class.getSimpleName());
        mSettings = settings;
        mAdapterConfigurePages = new AdapterConfigurePages(controller,settings);

        mFilterRef = controller.getCEWE().getModule(CWMResources.class).
                                                                                                getFactory().
                                                                                                getLayoutProvider().
                                                                                                loadLayoutFilters();

        mBitmapCache = new HashMap<>();

        if(mBitmapLoading == null)
        {
            mBitmapLoading = BitmapFactory.decodeResource(controller.getResources(), de.brilaro.android.views.R.drawable.spinner_76_inner_holo);
        }

        // The construction manual for the article supplies the per-page image limits; if the
        // article is unknown the lookup throws and construction fails with a RuntimeException.
        try {
            ConstructionManualPhotobook cmPhotoBook = controller.getCEWE().getModule(CWMResources.class).getFactory().getConstructionManualsProvider().getConstructionManualPhotobook(mSettings.getIdArticle());

            // The maximum is cast to int before storing; the default is stored as returned.
            settings.setMaxPhotosPerPage((int)cmPhotoBook.getDesign().getAssistent().getImagesPerPage().getMaxImages());
            settings.setDefaultPhotosPerPage(cmPhotoBook.getDesign().getAssistent().getImagesPerPage().getDefaultImages());
        } catch (EntityNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        // initUI creates mLayout, which must exist before it can be added as this state's view.
        initUI();
        addView(mLayout);
        setBackgroundColor(controller.getContext().getResources().getColor(R.color.light_background), false);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();

        // Persists the settings, including the chosen page count, so the restoring constructor can
        // rebuild the same selection.
        UtilBundle.marshallInto(state,"infoAssistent", mSettings);
        return state;
    }

    @Override
    protected void onAppear() {
        super.onAppear();

        // A count above zero comes from restored state or from setupPageCountSuggestion; the
        // matching slider position is searched so that slider, texts and preview agree with it.
        if(mSettings.getNumTotalPages() > 0)
        {
            boolean found = false;

            // The loop does not stop at a match, so if several positions share the count, the last
            // one ends up selected.
            for(int i = 0; i < mAdapterConfigurePages.getCount(); i++)
            {
                if(mAdapterConfigurePages.getTotalPages(i) == mSettings.getNumTotalPages())
                {
                    mPagesSelect.setPosition(i);
                    selectPageCountNumber(i);
                    found = true;
                }
            }

            if(!found)
            {
                // The stored count must be one the adapter offers; otherwise the state cannot show
                // it and fails loudly.
                throw new RuntimeException("Impossible Page-Count - Not handling Article-Addons correctly?");
            }
        }
        else
        {
            selectPageCountNumber(0);
        }
    }

    /**
     * Returns the title and the text joined by a Html line break, with the text shown smaller and in gray.
     */
    private Spanned getFormattedTextForBottomBar(String title, String text) {
        // Html.fromHtml turns the <br> into a single line break, so the title occupies offsets 0
        // to titlelength and the text starts at titlelength + 1. For a title of 18 characters the
        // title spans 0–18 and the gray text spans 19 to the end; this holds only while HTML
        // parsing leaves the title's length unchanged.
        Spanned spanned = Html.fromHtml(String.format("%s<br>%s", title, text));

        int length = spanned.length();
        int titlelength = title.length();

        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);

        //for title
        builder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, titlelength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new StyleSpan(Typeface.NORMAL), 0, titlelength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), titlelength + 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The smaller size is converted from 12 dp to pixels because AbsoluteSizeSpan is given a
        // pixel value here.
        int textsize = UIProperties.dipToPix(12f);
        builder.setSpan(new AbsoluteSizeSpan(textsize), titlelength + 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new ForegroundColorSpan(Color.GRAY), titlelength + 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    /**
     * Resolves the page count and price for a slider position and applies them like a user
     * selection.
     */
    private void selectPageCountNumber(final int position) {
        selectPageCount(mAdapterConfigurePages.getTotalPages(position), mAdapterConfigurePages.getItem(position).getPrice(), position);
    }

    /**
     * Central selection path: records the position, refreshes the info text, stores the count in
     * the settings, refreshes price line and warning, then shows or generates the preview.
     */
    private void selectPageCount(final int totalPages, final Money price, final int position) {

        // Set first because updateBottomBarText reads the position, not the parameters.
        mLastSliderPosition = position;
        updateConfigText(totalPages);

        // The settings must carry the new count before updateWarnings and before preview
        // generation, since both read it from mSettings.
        mSettings.setNumTotalPages(totalPages);
        updateBottomBarText();
        updateWarnings();

        // Cache hit: any running preview is cancelled and the sequence bumped so its pending
        // progress or result cannot overwrite the cached image shown now.
        if(mBitmapCache.containsKey(totalPages))
        {
            Future<Bitmap> running = mPreviewFuture;
            if(running != null)
            {
                running.cancel(true);
            }
            mPreviewSequence.incrementAndGet();
            mViewPleaseWait.setVisibility(View.INVISIBLE);
            mPreview.setVisibility(View.VISIBLE);
            mPreview.setImageBitmap(mBitmapCache.get(totalPages));
            mPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        else
        {
            Future<Bitmap> f = mPreviewFuture;
            if(f != null)
            {
                f.cancel(true);
            }

            // Assignment of mPreviewFuture happens under the same monitor that the completion
            // callback uses to clear it.
            synchronized (mPreview) {
                int sequence = mPreviewSequence.incrementAndGet();

                DisplayMetrics dm = new DisplayMetrics();
                ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

                // The preview is requested as a square of the shorter screen side; a 1080×1920
                // display gives 1080×1080.
                int w = Math.min(dm.widthPixels, dm.heightPixels);
                int h = w;

                mViewPleaseWait.setVisibility(View.VISIBLE);
                mPreview.setVisibility(View.INVISIBLE);
                mViewPleaseWait.invalidate();
                mPreview.invalidate();

                mPreviewFuture = Autogenerator.generatePreview(getController(), mSettings, w, h);

                mPreviewFuture.addCallback(new PostFutureCallback<Bitmap>() {
                    @Override
                    protected void onCompleted(final Bitmap bitmap) {
                        // The result is cached even when it belongs to a superseded selection, so
                        // switching back to that count later is instant.
                        mBitmapCache.put(totalPages, bitmap);

                        // View changes are posted to the controller; the sequence check drops
                        // results whose selection has since been replaced.
                        getController().post(new Runnable() {
                            @Override
                            public void run() {
                                if (sequence != mPreviewSequence.get()) {
                                    return;
                                }
                                mViewPleaseWait.setVisibility(View.INVISIBLE);
                                mPreview.setVisibility(View.VISIBLE);

                                mPreview.setImageBitmap(bitmap);
                                mPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            }
                        });

                        synchronized (mPreview) {
                            mPreviewFuture = null;
                        }
                    }

                    @Override
                    protected void onFailed(final Throwable t) {
                        super.onFailed(t);
                        // On failure an exception dialog offers retry, which repeats this
                        // selection with the same count, price and position, or going back; a
                        // forced dismissal also goes back.
                        DefaultFutureManager.showExceptionDialog(mContext, t,
                                () -> selectPageCount(totalPages, price, position),
                                () -> UIS_AutoGenConfigurePages.this.dispatchBackButtonClick(),
                                (sender, forced) -> {
                                    if (forced) {
                                        UIS_AutoGenConfigurePages.this.dispatchBackButtonClick();
                                    }
                                });
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                    }
                });

                // Progress is only reported when the future is a ListenableFutureTask; the waiting
                // view is reset to zero for the new run.
                if (mPreviewFuture instanceof ListenableFutureTask){
                    mViewPleaseWait.setProgress(0f);
                    ((ListenableFutureTask)mPreviewFuture).addCallbackProgress(new FutureProgressCallback<Float,Bitmap>(){
                        float lastValue = 0f;
                        @Override
                        public void onSuccess(Bitmap result) {

                        }

                        @Override
                        public void onProgressUpdate(Float progress) {
                            // Progress from a preview whose selection has been replaced is
                            // ignored.
                            if (sequence != mPreviewSequence.get()){
                                return; // we are too late
                            }

                            // Updates are throttled to steps of one thousandth: 0.1234 and 0.1238
                            // both map to 123, so the second is skipped.
                            if ((int)(progress*1000f)==(int)(lastValue *1000f)) return;
                            lastValue = progress;

                            mViewPleaseWait.setProgress(progress);
                        }

                        @Override
                        public void onFailure(Throwable cause) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Builds the bottom bar line "N pages – price" above a disclaimer; portrait uses the short
     * disclaimer, other orientations the full one. It is also called from onSizeChanged so the
     * text follows orientation changes.
     */
    private void updateBottomBarText() {
        if (mLastSliderPosition == -1) {
            return;
        }

        // Count and price are read from the adapter at the last selected position rather than from
        // the settings.
        final int totalPages = mAdapterConfigurePages.getTotalPages(mLastSliderPosition);
        final Money price = mAdapterConfigurePages.getItem(mLastSliderPosition).getPrice();

        String strPriceListButtonText = PriceDisclaimer.getPriceDisclaimer(getController(), PriceDisclaimer.DisclaimerType.NORMAL, false);

        String addTextString;
        if (mController.getCurrentOrientation() == Configuration.ORIENTATION_PORTRAIT){
            addTextString = PriceDisclaimer.getShortDisclaimer(mController.getContext(),PriceDisclaimer.DisclaimerType.NORMAL,false);
        } else{
            addTextString = strPriceListButtonText;
        }

        final Spanned formattedTextForBottomBar = getFormattedTextForBottomBar(String.format(getContext().getResources().getString(R.string.x_pages), totalPages) + " – " + Formatter.formatMoney(mController.getContext(),price), addTextString);
        mBottomBar.setPriceText(formattedTextForBottomBar);
    }

    /**
     * Inflates the layout, builds the slider, texts, preview area and bottom bar, wires their
     * listeners, and finally stores a page-count suggestion.
     */
    protected void initUI() {
        /**
         *  Creating the Layout
         */
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(getContext(), R.style.SpinnerTheme));

        mLayout = (ViewGroup) inflater.inflate(R.layout.uis_autogen_configure_pages, null);

        ((ScrollView) mLayout.findViewById(R.id.content)).setPadding(UIProperties.GetPadding(), UIProperties.GetPadding(), UIProperties.GetPadding(), UIProperties.GetPadding());

        float textSize = UIProperties.pt(10, 9, 7, 6);
        float bigTextSize = UIProperties.pt(12, 11, 9, 8);

        /**
         * Create the Seekbar
         */
        mPagesSelect = new ViewSliderBar(mContext);

        // The slider is created in code and placed into the pages_select frame with the slider's
        // own fixed height.
        FrameLayout pagesSelectHolder = ((FrameLayout) mLayout.findViewById(R.id.pages_select));

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        mPagesSelect.getSolidSizeHeight());

        int side = UIProperties.dipToPix(100f, 30f, 5f);
        params.setMargins(side, UIProperties.dipToPix(50f, 30f, 15f), side, 0);
        pagesSelectHolder.addView(mPagesSelect, params);

        mInfoText = mLayout.findViewById(R.id.info_text);
        mInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PT, textSize);

        mInfoText.setPadding(side, UIProperties.dipToPix(25f, 10f, 0f), side, 0);

        mWarnings = mLayout.findViewById(R.id.warnings);
        mWarnings.setPadding(side, UIProperties.GetPadding(), side, 0);
        mWarnings.setTextSize(TypedValue.COMPLEX_UNIT_PT, textSize);

        // Result-Linearlayout
        mContentLinearLayout = mLayout.findViewById(R.id.content_linear_layout);

        TextView title = mLayout.findViewById(R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PT, bigTextSize);
        title.setPadding(UIProperties.dipToPix(10f) + side, UIProperties.GetMargin(), UIProperties.dipToPix(10f) + side, UIProperties.GetMargin());

        mViewPleaseWait = new ViewPleaseWait(mContext);

        ViewGroup previewFrame = mLayout.findViewById(R.id.preview);
        // Container that gives the waiting view and the preview the same measure specs and the
        // same bounds, so they overlap exactly and only their visibility decides which one is
        // seen.
        ViewGroup previewContainer = new ViewGroup(mContext) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                mViewPleaseWait.layout(l,t,r,b);
                mPreview.layout(l,t,r,b);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                mViewPleaseWait.measure(widthMeasureSpec, heightMeasureSpec);
                mPreview.measure(widthMeasureSpec,heightMeasureSpec);
                setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            }
        };

        mPreview = new ImageView(getContext());
        mPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The preview is added after the waiting view and is therefore drawn above it.
        previewContainer.addView(mViewPleaseWait);
        previewContainer.addView(mPreview);
        previewFrame.addView(previewContainer);

        /**
         * check whether we need a Portrait or Landscape View
         */
        if (UtilOrientation.isDeviceInLandscapeMode(getController())) {
            // Landscape
            mContentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            // Portrait
            ((LinearLayout) mLayout.findViewById(R.id.text_and_spinner_layout)).setGravity(Gravity.CENTER_HORIZONTAL);
        }

        ViewGroup bottomContainer = mLayout.findViewById(R.id.bottom_panel);
        mBottomBar = new ViewRaisedButtonBottomBar(getContext());

        bottomContainer.addView(mBottomBar);

        // The price line opens the price list for the first photobook article category.
        mBottomBar.setPriceViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectSpecifics.switchToUISPriceList(UIStates.UIDirection.Forward, getController(), "", getController().getPriceListCategoriesForStandardSideMenu(), PriceListCategories.PHOTOBOOK.getArticleCategories()[0], null);
            }
        });

        mBottomBar.setNextButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextState();
            }
        });

        // The price stays empty until a position is selected and updateBottomBarText can fill it.
        mBottomBar.setPriceText("");
        mBottomBar.show();

        /*
         * Bottom padding of the bottom bar's height, so everything can be scrolled above the bottom bar
		 */
        mContentLinearLayout.setPadding(UIProperties.dipToPix(10f), UIProperties.dipToPix(10f), UIProperties.dipToPix(10f), mBottomBar.getBottomBarHeight() + UIProperties.dipToPix(10f));

        mPagesSelect.setOrientation(LinearLayout.HORIZONTAL);
        mPagesSelect.setAdapter(mAdapterConfigurePages);
        // Only position changes are handled; touch start and stop need no action.
        mPagesSelect.setListener(new ISliderBar.ISliderBarListener() {
            @Override
            public void onSliderStopTrackingTouch(ISliderBar view) {

            }

            @Override
            public void onSliderStartTrackingTouch(ISliderBar view) {

            }

            @Override
            public void onSliderChanged(ISliderBar view, int oldPosition, int newPosition, boolean roundIntoSteady) {
                int totalPages = mAdapterConfigurePages.getTotalPages(newPosition);

                // Moving to a position with the count already stored does nothing, which avoids
                // cancelling and restarting the current preview.
                if (mSettings.getNumTotalPages() == totalPages) {
                    return;
                }

                selectPageCount(totalPages, mAdapterConfigurePages.getItem(newPosition).getPrice(), newPosition);
            }
        });

        setActionBar();

        // The suggestion runs after the adapter is bound, since it reads the adapter's page
        // counts.
        setupPageCountSuggestion();

        updateWarnings();
    }



    /**
     * Picks the first adapter count at least as large as photos divided by the default photos per
     * page; if none is large enough, the loop ends on the last count. Example: 60 photos at 2 per
     * page give 30, and with counts 24, 26, 28, 32 the result is 32.
     */
    private void setupPageCountSuggestion() {
        // suggestion
        float numPages = mSettings.getSelectedPhotos().size() / mSettings.getDefaultPhotosPerPage();
        int totalPages = Integer.MAX_VALUE;
        for (int i = 0; i < mAdapterConfigurePages.getCount(); i++) {

            totalPages = mAdapterConfigurePages.getTotalPages(i);

            if (totalPages >= numPages) {
                break;
            }
        }

        // Caps the result at the adapter's last count.
        totalPages = Math.min(totalPages, mAdapterConfigurePages.getTotalPages(mAdapterConfigurePages.getCount() - 1));

        // A count already in the settings, such as one restored from saved state, is kept; only
        // the info text shows the suggestion until onAppear selects the stored count.
        if (mSettings.getNumTotalPages() <= 0) {
            mSettings.setNumTotalPages(totalPages);
        }

        updateConfigText(totalPages);
    }

    /**
     * Appends photos per page to the base text when each page gets at least one photo; 50 photos
     * on 24 pages give about 2.08. With 20 photos on 24 pages the value is below 1, so the
     * not-all-pages-filled text is used instead.
     */
    private void updateConfigText(int totalPages) {
        String configText = String.format(getContext().getResources().getString(R.string.book_page_count_suggestion), mSettings.getSelectedPhotos().size(), totalPages);
        float photosPerPage = (float) mSettings.getSelectedPhotos().size() / totalPages;
        if (photosPerPage >= 1f) {
            configText += getContext().getResources().getString(R.string.photos_per_page, photosPerPage);
        } else {
            configText += getContext().getResources().getString(R.string.not_all_pages_filled);
        }
        mInfoText.setText(configText);
    }

    /**
     * Shows the warning when photos per page exceed the article maximum: 100 photos on 24 pages
     * give about 4.17, above a maximum of 4. Float division is used, so a count of 0 with photos
     * selected yields infinity and shows the warning, while 0 photos on 0 pages yields NaN and
     * hides it.
     */
    private void updateWarnings() {
        float numPhotos = (float) mSettings.getSelectedPhotos().size();
        int totalPages = mSettings.getNumTotalPages();
        float actualPPP = numPhotos / totalPages;
        float maxPPP = mSettings.getMaxPhotosPerPage();
        if (actualPPP > maxPPP) {
            String warningText = String.format(getContext().getResources().getString(R.string.book_warning_too_much_photos_per_page), mSettings.getMaxPhotosPerPage());
            mWarnings.setText(warningText);
            mWarnings.setVisibility(View.VISIBLE);
        } else {
            mWarnings.setVisibility(View.GONE);
        }
    }

    /**
     * This state's only child is mLayout, so layout and measuring are passed straight to it.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        mLayout.layout(l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mLayout.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void release() {
        super.release();
    }

    /**
     * Rearranges the content between side-by-side in landscape and stacked in portrait without
     * rebuilding the views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape
            mContentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

            ((LinearLayout) mLayout.findViewById(R.id.text_and_spinner_layout)).setGravity(Gravity.CENTER);
        } else {
            // Portrait
            mContentLinearLayout.setOrientation(LinearLayout.VERTICAL);

            ((LinearLayout) mLayout.findViewById(R.id.text_and_spinner_layout)).setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    /**
     * Cancels a running preview before the state is left so it cannot post into views that are
     * going away.
     */
    @Override
    protected boolean releasePriorStateChange(Runnable callback) {
        Future<Bitmap> f = mPreviewFuture;
        if(f != null)
        {
            f.cancel(true);
            mPreviewFuture = null;
        }

        return false;
    }

    /**
     * Sets up the actionbar with the up action and the title
     */
    private void setActionBar() {
        getActionbarConfigurator().clear();

        // The up action goes through dispatchBackButtonClick so it obeys the same lock rules as
        // the back button.
        getActionbarConfigurator().setHierarchyUpAction(action -> UIS_AutoGenConfigurePages.this.dispatchBackButtonClick());

        getActionbarConfigurator().setTitle(getContext().getResources().getString(R.string.number_of_pages)).apply();
    }

    /**
     * While the lock is held, back only cancels a running generation and reports the click as
     * unhandled; the cancellation callback releases the lock. Otherwise it takes the lock and
     * switches back to the style screen.
     */
    @Override
    public boolean dispatchBackButtonClick() {
        if (mGoToNextLock.isLocked()) {
            Future future = wizardFuture;

            if (future != null) {
                future.cancel(true);
                wizardFuture = null;
            }

            return false;
        } else {
            if (!mGoToNextLock.tryLock()) {
                return false;
            }

            setGoingBackward(new AbsUserInterfaceState.OnSwitchState() {

                @Override
                public AbsUserInterfaceState switchState() throws SwitchingException {
                    // The lock is released as soon as the backward switch actually builds the
                    // previous state.
                    mGoToNextLock.unlock();

                    // The same settings object travels back, so the chosen page count stays with
                    // it.
                    return new UIS_AssistentStylePB_V2(getController(),mSettings);
                }
            });

            return true;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Size changes follow rotations, and the bottom bar text depends on orientation.
        updateBottomBarText();
    }

    /**
     * Starts project generation under the lock; a second tap while it runs returns at once.
     */
    private void goToNextState() {
        if (!mGoToNextLock.tryLock()) {
            return;
        }

        try {
            // Generation may fail immediately with EntityNotFoundException, handled below by
            // releasing the lock.
            wizardFuture = Autogenerator.autoGenerateProject(getController(), mSettings);

            final UIController uiController = getController();
            // The future manager shows cancellable progress at once with the loading message, and
            // completion is posted back through PostFutureCallback.
            uiController.getFutureManager().prepare(wizardFuture).setCancelable(true).setMessageObject(R.string.load_image_infos).setProgressDelay(0).attach().addCallback(new PostFutureCallback<CWProjectBook>() {
                @Override
                protected void onCompleted(CWProjectBook book) {
                    wizardFuture = null;

                    // A null book means nothing was created, so the lock is released to allow
                    // another try; otherwise the creation is reported to analytics and the
                    // photobook editor opens.
                    if (book == null) {
                        mGoToNextLock.unlock();
                    } else {
                        CWMAnalytics analytics = UIS_AutoGenConfigurePages.this.getController().getCEWE().getModule(CWMAnalytics.class);

                        analytics.getAnalytics().eventCreateProject(getController().getCEWE().getModule(CWMResources.class).getFactory(), book);

                        ProjectSpecifics.switchToUISPhotobook(UIStates.UIDirection.Forward, uiController, "clicking on bastelmenu", book, true);
                    }
                }

                @Override
                protected void onCancelled(CWProjectBook book) {
                    super.onCancelled(book);

                    // After cancellation a project may already exist in the workspace; it is
                    // removed so no partial project remains.
                    mGoToNextLock.unlock();

                    /*
                     * if we already created a project (e.g. the future has already started, delete it)
                     */
                    if (book != null) {
                        uiController.getCEWE().getModule(CWMWorkspace.class).getWorkspace().remove(book.getId());
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();

                    // Releases the lock once the generation future has finished.
                    mGoToNextLock.unlock();
                }
            });
        } catch (EntityNotFoundException e) {
            // Without this unlock, a failed start would leave next and back locked.
            e.printStackTrace();
            mGoToNextLock.unlock();
        }
    }
}
