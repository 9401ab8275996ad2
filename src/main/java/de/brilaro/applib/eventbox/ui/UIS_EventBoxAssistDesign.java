/*
 * Second step of the event box assistant: it shows the designs available for one article together
 * with two photos picked earlier, and forwards the chosen design to the overview screen. onCreate
 * reads the article id and the photo pair from a Bundle, using the keys that createBundle writes,
 * then builds the screen. fillWithDesignViews loads the designs on a background thread through
 * Forked.forkRun and installs a new adapter on the main thread. A photo swap or an adapter
 * invalidation runs the load again. mChosenDesign is handed to each new adapter and carries the
 * current selection across these rebuilds until onClickedNext reads it.
 */
package de.brilaro.applib.eventbox.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.adapter_tools.RecyclerViewAdapter;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.applib.eventbox.styles.EventBoxStyle;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.dlc.DLCManagerFactory;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsParcelableArgsUIS;
import de.brilaro.cewe.applib.core.ui.task.AbsParcelableArgsUISKt;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewExtendedRaisedButtonBottomBar;
import de.brilaro.cewe.applib.core.utils.DebounceLock;
import de.brilaro.cewe.applib.core.utils.UtilArticles;
import de.brilaro.cewe.applib.eventbox.R;
import de.brilaro.cewe.event_box.downloader.EventBoxStyleDownloader;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.lang.Pair;
import de.brilaro.core.log.Log;
import de.brilaro.dsError.UtilDSError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import std.datasource.abstractions.dao.Id;

public class UIS_EventBoxAssistDesign extends AbsParcelableArgsUIS<Bundle> {

    private RecyclerView mList;
    /**
     * Shared with the adapter as the selection holder; it is replaced on every reload, with the
     * old value copied over.
     */
    private MutableLiveData<EventBoxStyleDownloader.DesignElement> mChosenDesign = null;
    private ViewExtendedRaisedButtonBottomBar mBottomBar;
    /**
     * The first Id is the one given to the adapter; onClickChangeFrontpicture swaps the two.
     */
    private Pair<Id, Id> mPhotos;
    private AdapterEventboxDesigns mAdapter;
    /**
     * Locked in the adapter's callback before the back navigation is posted.
     */
    private DebounceLock mLock = new DebounceLock();
    private int mArticleId;
    /**
     * Null when a DLP server is configured; otherwise the category whitelist from getWhitelist,
     * passed to the design download.
     */
    private List<String> mStyleWhitelist;

    public UIS_EventBoxAssistDesign(UIController uiController) throws SwitchingException {
        super(uiController);
    }

    /**
     * The designs again from the back stack (e.g. back from the overview), with the photos they saved.
     */
    public UIS_EventBoxAssistDesign(UIController uiController, Bundle state) throws SwitchingException {
        this(uiController);
        onRestoreInstanceState(state);
    }

    public static Bundle createBundle(int articleId, Pair<Id, Id> photos) throws SwitchingException {
        Bundle bundle = new Bundle();
        bundle.putInt("state_article_id", articleId);
        bundle.putSerializable("state_selection_first", photos.getFirst());
        bundle.putSerializable("state_selection_second", photos.getSecond());
        return bundle;
    }

    @Override
    protected void onCreate(Bundle state) {
        // A missing key gives 0 from getInt and null from get, and a null first photo then reaches
        // the adapter.
        mArticleId = state.getInt("state_article_id");
        mPhotos = new Pair<>(
                (Id) state.get("state_selection_first"),
                (Id) state.get("state_selection_second")
        );
        init();
    }

    private void init() {
        View root = LayoutInflater.from(getContext())
                .inflate(R.layout.eventbox_assistant_design, null);

        addView(root);
        getActionbarConfigurator()
                .setHierarchyUpAction(item -> dispatchBackButtonClick())
                .setTitle(R.string.eventbox_choose_design)
                .apply();

        mBottomBar = root.findViewById(R.id.assistant_bottom_bar);

        mList = root.findViewById(R.id.list);

        // The load runs on a background thread, so the bottom bar below is set up while designs
        // are still being fetched.
        fillWithDesignViews();

        mBottomBar.show();

        mBottomBar.setNextButtonClickListener(view -> onClickedNext());
        mBottomBar.setNextButtonText(getContext().getString(R.string.eventbox_finish_photoselection));
        mBottomBar.setNextButtonSubText(getContext().getResources().getString(R.string.eventbox_design_to_editor));
        mBottomBar.setPriceText(getContext().getResources().getString(R.string.eventbox_swap_images));
        // The price area of the bottom bar is used as a link that swaps the two photos, hence the
        // link colour set next.
        mBottomBar.setPriceViewClickListener(view -> onClickChangeFrontpicture());
        mBottomBar.getPriceView().setTextColor(getContext().getResources().getColorStateList(R.color.link_button_color));

        // With a DLP server the download gets no whitelist; without one it gets the category
        // whitelist, or an empty list if there is none.
        if ((((UIController) mController).getCEWE().getModule(CWMConfiguration.class)
                .getPhotoworldConfiguration().getDlpServer() != null)) {
            mStyleWhitelist = null;
        } else {
            mStyleWhitelist = getWhitelist();
        }
    }

    /**
     * Builds the design list off the main thread and hands the result to the RecyclerView on the
     * main thread, wrapping the adapter in RecyclerViewAdapter each time.
     */
    final void fillWithDesignViews() {
        Forked.forkRun(() -> {
            try {
                UtilDSError.handleErrors(getContext(), true, () -> {
                    // LiveData.setValue has to run on the main thread, so the fresh holder is
                    // created there and seeded with the previous choice.
                    main.ran(() -> {
                        EventBoxStyleDownloader.DesignElement old = mChosenDesign != null ? mChosenDesign.getValue() : null;
                        mChosenDesign = new MutableLiveData<>();
                        mChosenDesign.setValue(old);
                    });

                    List<EventBoxStyleDownloader.DesignElement> designsList = new ArrayList<>();
                    // The list always begins with a null element, ahead of all downloaded or
                    // offline designs.
                    designsList.add(null);

                    try {
                        EventBoxStyleDownloader.DesignElement[] designs = getDesigns(getContext(), mStyleWhitelist);
                        designsList.addAll(Arrays.asList(designs));
                    } catch (Throwable e) {
                        EventBoxStyleDownloader.DesignElement[] offlineDesigns = EventBoxStyle.getDesignElementIdOfflineList(getContext(),
                                AbsApplicationCewe.getCeweResources(getContext())
                                        .getArticleProvider().getArticleById(mArticleId).getType());
                        designsList.addAll(Arrays.asList(offlineDesigns));
                        if (!designsList.isEmpty()) {
                            designsList.add(AdapterEventboxDesigns.LOAD_MORE_VIEW);
                        }
                    }

                    // The adapter receives getWhitelist() directly, independent of
                    // mStyleWhitelist; its callback takes the debounce lock, then leaves the
                    // screen on the main thread.
                    mAdapter = new AdapterEventboxDesigns(mArticleId, designsList, mPhotos.getFirst(), mChosenDesign, getWhitelist(), () -> {
                        try {
                            mLock.lock();
                            main.runLater(() -> dispatchBackButtonClick());
                        } catch (InterruptedException e) {
                            //ignore
                        }
                    });

                    // An invalidation starts a complete reload, which creates a new adapter and
                    // registers a new observer on it.
                    mAdapter.registerDataSetObserver(new DataSetObserver() {
                        @Override
                        public void onInvalidated() {
                            fillWithDesignViews();
                        }
                    });

                    //notify the main-thread when all views are available
                    main.runLater(() -> {
                        // The layout manager's state is saved before the adapter is swapped, so
                        // the scroll position survives a reload such as a photo swap.
                        Parcelable parcel = null;

                        if (mList.getLayoutManager() != null) {
                            parcel = mList.getLayoutManager().onSaveInstanceState();
                        }

                        mList.setAdapter(new RecyclerViewAdapter<>(mAdapter));
                        if (parcel != null) {
                            Parcelable finalParcel = parcel;
                            // Restoring is posted again so that it runs after the new adapter is
                            // attached.
                            main.runLater(() -> mList.getLayoutManager().onRestoreInstanceState(finalParcel));
                        }
                    });
                });
            } catch (Throwable e) {
                // A failure anywhere in the load, including in the offline fallback, is logged and
                // the screen is left.
                Log.e(UIS_EventBoxAssistDesign.class, e);
                main.runLater(this::goBackToPriorUIState);
            }
        });
    }


    /**
     * The article type comes from the article looked up by mArticleId; any exception propagates to
     * the offline fallback in fillWithDesignViews.
     */
    private EventBoxStyleDownloader.DesignElement[] getDesigns(Context context, List<String> whitelist) throws Exception {
        CWResourcesFactory resources = AbsApplicationCewe.getCeweResources(getContext());
        return EventBoxStyle.getList(context, DLCManagerFactory.createCWClient(getContext().getApplicationContext()),
                resources.getArticleProvider().getArticleById(mArticleId).getType(), whitelist);
    }

    /**
     * Forwards the same keys as createBundle plus state_design, which is null when the selection
     * is null, including the leading null entry.
     */
    private void onClickedNext() {
        UIStates.setGoing(UIStates.UIDirection.Forward, UIController.getInstance(getContext()), () -> {
            Bundle bundle = new Bundle();
            bundle.putInt("state_article_id", mArticleId);
            bundle.putSerializable("state_selection_first", mPhotos.getFirst());
            bundle.putSerializable("state_selection_second", mPhotos.getSecond());
            EventBoxStyleDownloader.DesignElement designElement = mChosenDesign.getValue();
            bundle.putString("state_design", designElement != null ? designElement.designElementId : null);

            return AbsParcelableArgsUISKt.withArgs(new UIS_EventBoxOverview(UIController.getInstance(getContext())), bundle);
        });
    }

    /**
     * Swapping the pair and reloading gives the adapter the other photo as its first one, for
     * example (A, B) becomes (B, A).
     */
    private void onClickChangeFrontpicture() {
        mPhotos = new Pair<>(
                mPhotos.getSecond(),
                mPhotos.getFirst()
        );
        fillWithDesignViews();
    }

    @Override
    public boolean dispatchBackButtonClick() {
        goBackToPriorUIState();
        return true;
    }

    /**
     * Valentine's Day is checked before Easter, so an article in both categories gets the
     * Valentine list; an unknown article or one in neither category gives an empty list.
     */
    public List<String> getWhitelist() {
        try {
            List<ArticleCategory> list = UtilArticles.getArticleProvider(getContext()).getArticleCategories(mArticleId);
            if (list.contains(ArticleCategory.EventBoxValentinesDay)) {
                String[] fromResources = getContext().getResources().getStringArray(R.array.eventbox_valentine_style_whitelist);
                return Arrays.asList(fromResources);
            } else if (list.contains(ArticleCategory.EventBoxEaster)) {
                String[] fromResources = getContext().getResources().getStringArray(R.array.eventbox_easter_style_whitelist);
                return Arrays.asList(fromResources);
            }
        } catch (EntityNotFoundException e) {
            //ignore
        }

        return new ArrayList<>();
    }
}
