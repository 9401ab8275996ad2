/*
 * Shows one event's media as a multi-selectable vertical list, keeps the list's checked marks in
 * step with a shared file selection, and offers select-all and deselect-all menu actions plus a
 * seek bar that selects the top-ranked media. init builds the list, places it under the reduction
 * bar in a vertical layout and signals mExpVertSignal. setNavigation later supplies the
 * IFileSelection from the surrounding frame, and the selection callbacks read it through
 * mSelection. imageReduction asks the service to evaluate the event, then posts updateSeekbar,
 * which sets the bar's range and preselects the recommended count. Saved state holds the event id
 * and the allow-further-selection flag, and restore looks the event up again and re-runs init.
 */
package de.brilaro.cewe.applib.core.maic.views;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.LinearLayoutCompat;

import de.brilaro.android.core.ui.mvw.modstate.MCSHMultiSelected;
import de.brilaro.android.core.ui.mvw.widgets.MVW_ExperienceVert;
import de.brilaro.android.datasourceviewgetter.IDataSourceViewGetter;
import de.brilaro.android.filelist.FileList;
import de.brilaro.android.filelistview.ViewFileListBuilder;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.maic.MaicApplication;
import de.brilaro.cewe.applib.core.maic.service.model.MaicEvent;
import de.brilaro.cewe.applib.core.maic.service.model.MaicMedia;
import de.brilaro.cewe.applib.core.ui.views.filepicker.IFileSelectionFrame;
import de.brilaro.cewe.applib.core.ui.views.filepicker.MenuManager;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.ListeningExecutorService;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.view_navigation.INavigatingContent;
import de.brilaro.view_navigation.INavigation;
import de.brilaro.view_navigation.NavigableFrame;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import std.Collections;
import std.datasource.abstractions.dao.Id;

public class ViewMaicExperienceVert extends FrameLayout implements INavigatingContent {
    private MVW_ExperienceVert mExpVertView;
    private LinearLayoutCompat mContent;
    private ViewSelectAllBar mSelectAllBar;
    private IFileSelection mSelection;
    /**
     * Signalled once init has created the list view; allowFurtherSelection queues its work on it,
     * and onSaveInstanceState reads the list's flag only once it is signalled.
     */
    private TriggerCondition mExpVertSignal = new TriggerCondition(Forked::forkRun);
    /**
     * Only image items get a view here; every other kind returns null.
     */
    private IDataSourceViewGetter.ViewCreator mCreator;
    private MCSHMultiSelected mSelectionHandler;
    private MaicImageReductionBar mImageReductionBar;
    private MaicEvent mMaicEvent;
    private MenuManager.MenuParams mMenu;
    /** false while the view is shown in a frame that allows no multiselection */
    private boolean mMenuAllowed = true;
    /**
     * Created in init and handed to the navigation only through a WeakReference in setNavigation,
     * so this field is what keeps the listener reachable.
     */
    private INavigation.INavigationTransitionListener mNavigationTransitionListener;

    public ViewMaicExperienceVert(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ViewMaicExperienceVert(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewMaicExperienceVert(final Context context) {
        this(context, null);
    }

    /**
     * Must run before any method that uses mMaicEvent, mSelectionHandler or mImageReductionBar,
     * since those are only assigned here.
     */
    public void init(MaicEvent event) {
        mCreator = new IDataSourceViewGetter.ViewCreator() {
            @Override public View createViewLoadingPage(Context context) {
                return null;
            }

            @Override public View createViewRegular(Context context) {
                return null;
            }

            @Override public View createViewImage(Context context) {
                return new ViewImage2(context) {};
            }

            @Override public View createViewVideo(Context context, ListeningExecutorService dataLoaderPool) {
                return null;
            }

            @Override public View createViewDirectory(Context context, ListeningExecutorService dataLoaderPool) {
                return null;
            }
        };

        // The params are kept in mMenu so the same instance can be added on attach and removed on
        // detach, or when the frame forbids multiselection.
        mNavigationTransitionListener = MenuManager.createTransitionListener(this,
                mMenu = new MenuManager.MenuParams(R.menu.filepicker_select_deselect_all)
                        .addMenuItemListener(R.id.action_select_all, item -> {
                            selectAll();
                            return true;
                        })
                        .addMenuItemListener(R.id.action_deselect_all, item -> {
                            deselectAll();
                            return true;
                        }));

        mMaicEvent = event;
        // Ids are kept in event order, so a list position equals the index into event.getMedia(),
        // which the selection listener relies on.
        FileList list = new FileList(Collections.map(event.getMedia(), p -> p.getId()));
        ViewFileListBuilder listBuilder = new ViewFileListBuilder(getContext(), list);
        listBuilder.setViewTypeExperienceVert();
        listBuilder.setViewCreator(mCreator);
        MVW_ExperienceVert view = (MVW_ExperienceVert) listBuilder.build().getView();
        view.setChildrenMultiSelectable(true);

        mSelectionHandler = view.getMultiSelectedHandler();
        mSelectionHandler.setClickMode(MCSHMultiSelected.ClickMode.DESELECT);
        mSelectionHandler.registerListner(new MCSHMultiSelected.MCSHSelectedListener() {
            @Override
            public void onSelectionChanged(View selectedView, int position, boolean selected) {
                // At the selection limit the tap is not recorded, and updateSelectedViews redraws
                // the marks from mSelection, which undoes the visual check.
                if (selected) {
                    if (mSelection.isFurtherSelectionAllowed()) {
                        mSelection.select(event.getMedia().get(position).getId());
                    } else {
                        updateSelectedViews();
                    }
                } else {
                    mSelection.deselect(event.getMedia().get(position).getId());
                }

                // Both bars are refreshed after every change, including a rejected one.
                updateSelectAllBar();
                mImageReductionBar.selectionChanged();
            }

            @Override
            public void onClickedSelected(View selectedView, int position) {

            }
        });


        mContent = new LinearLayoutCompat(getContext());
        mContent.setOrientation(LinearLayoutCompat.VERTICAL);
        mExpVertView = view;
        // From here on, actions queued through allowFurtherSelection run against mExpVertView.
        mExpVertSignal.signal();

        mImageReductionBar = new MaicImageReductionBar(getContext());
        mImageReductionBar.setVisibility(GONE);
        mImageReductionBar.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user reselect here; updateSeekbar calls selectTop itself after
                // setting the progress in code.
                if (fromUser) {
                    selectTop(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        mContent.addView(mImageReductionBar, new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mContent.addView(mExpVertView);
        mContent.setBackgroundResource(de.brilaro.cewe.applib.core.R.drawable.default_structured_background);
        mImageReductionBar.setBackgroundColor(Color.TRANSPARENT);
        mExpVertView.setBackgroundColor(Color.WHITE);
        // Animates the reduction bar appearing or vanishing above the list.
        mContent.setLayoutTransition(new LayoutTransition());
        addView(mContent);


    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle b = new Bundle();
        b.putParcelable("super_state", super.onSaveInstanceState());
        // Only the id is stored; the event object is fetched again from the service on restore.
        b.putString("maicevent", mMaicEvent.getEvent().getId());
        // Before init there is no list view, so the flag is left out and restore falls back to
        // true.
        if (mExpVertSignal.isSignaled()) {
            b.putBoolean("selection_allowed", mExpVertView.getMultiSelectedHandler().isFurtherSelectionAllowed());
        }
        return b;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Bundle b = (Bundle) state;
        String id = b.getString("maicevent");

        boolean allowed = b.getBoolean("selection_allowed", true);

        // The superclass gets back the nested state it produced, not this wrapping Bundle.
        super.onRestoreInstanceState(b.getParcelable("super_state"));

        try {
            //updating the state also updates the exp view
            List<MaicEvent> events = java.util.Arrays.asList(((MaicApplication) getContext().getApplicationContext()).getMaicService().getEvents());
            for (MaicEvent event : events) {
                if (event.getEvent().getId().equals(id)) {
                    init(event);
                    // Re-applied after init because init creates a fresh list view with its own
                    // handler.
                    mExpVertView.getMultiSelectedHandler().allowFurtherSelection(allowed);
                }
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Clears every mark, then marks each media whose id is in the selection. Further selection is
     * forced on during the loop so selectByItemId is not refused at the limit, and the previous
     * flag is put back afterwards.
     */
    private void updateSelectedViews() {
        if (mExpVertView == null) {
            return;
        }
        mExpVertView.getMultiSelectedHandler().clearAllStates();
        boolean allowed = mExpVertView.getMultiSelectedHandler().isFurtherSelectionAllowed();
        mExpVertView.getMultiSelectedHandler().allowFurtherSelection(true);//needs to be true to select children
        for (MaicMedia m : mMaicEvent.getMedia()) {
            Id id = m.getId();
            if (getSelectedPhotos().contains(id)) {
                // Position in the event's media list, which matches the list position set up in
                // init.
                int index = mMaicEvent.getMedia().indexOf(m);
                mExpVertView.getMultiSelectedHandler().selectByItemId(index, true);
            }
        }
        mExpVertView.getMultiSelectedHandler().allowFurtherSelection(allowed);
    }

    /**
     * Returns a copy; it is empty until setNavigation has supplied a selection.
     */
    private ArrayList<Id> getSelectedPhotos() {
        ArrayList<Id> list = new ArrayList<>();
        if (mSelection != null) {
            list.addAll(mSelection.getSelectedFiles());
        }
        return list;
    }

    public void updateSelectAllBar() {
        if (mSelectAllBar != null) {
            // For example, 3 of 5 selected shows the select-all state, while 5 of 5 shows
            // deselect-all.
            if (getSelectedPhotos().size() < mMaicEvent.getMedia().size()) {
                mSelectAllBar.setSelectAllState();
            } else {
                mSelectAllBar.setDeselectAllState();
            }
        }
    }

    public void selectAll() {
        select(mMaicEvent.getMedia());
    }

    /**
     * Marks the item in the list and adds it to the selection for each given media not already
     * selected, so repeating a call adds nothing.
     */
    private void select(List<MaicMedia> medias) {
        Set<Id> selected = mSelection.getSelectedFiles();
        for (MaicMedia media : medias) {
            if (!selected.contains(media.getId())) {
                // item positions refer to the full media list of the event
                mSelectionHandler.selectByItemId(mMaicEvent.getMedia().indexOf(media), true);
                mSelection.select(media.getId());
            }
        }
    }

    /**
     * Queued on mExpVertSignal, so a call made before init takes effect once init signals.
     */
    public void allowFurtherSelection(boolean allowed) {
        mExpVertSignal.then(() -> {
            mExpVertView.getMultiSelectedHandler().allowFurtherSelection(allowed);
        });
    }

    /**
     * Removes only this event's ids from the selection, then clears every mark in the list; ids
     * from other sources stay selected.
     */
    public void deselectAll() {
        for (MaicMedia m : mMaicEvent.getMedia()) {
            mSelection.deselect(m.getId());
        }
        mSelectionHandler.clearAllStates();
    }

    public void imageReduction() {
        if (mMaicEvent == null) {
            return;
        }

        // Shows the loading state; the completion callback posts updateSeekbar to this view's
        // queue so it runs on the UI thread.
        mImageReductionBar.loading();
        try {
            ((MaicApplication) getContext().getApplicationContext()).getMaicService().evaluate(mMaicEvent, () -> {
                ViewMaicExperienceVert.this.post(this::updateSeekbar);
            });
        } catch (InterruptedException ex) {
            // An interrupt still posts updateSeekbar, so the bar leaves its loading state.
            ViewMaicExperienceVert.this.post(this::updateSeekbar);
        }
    }

    private void updateSeekbar() {
        if (mMaicEvent == null) {
            return;
        }

        // Example: 20 media with 8 recommended gives max 20, progress 8 and the top 8 selected; 30
        // recommended is clamped to 20; 0 hides the bar and leaves the selection untouched.
        int max = mMaicEvent.getMedia().size();
        int recommended = Math.min(mMaicEvent.getRecommendImageCount(), max);
        if (recommended == 0) {
            mImageReductionBar.setVisibility(GONE);
            return;
        }
        mImageReductionBar.getSeekBar().setMax(max);
        mImageReductionBar.getSeekBar().setProgress(recommended);

        // Reads the progress back from the seek bar, which clamps it to the range [0, max].
        selectTop(mImageReductionBar.getSeekBar().getProgress());
        mImageReductionBar.success();
    }

    /**
     * Replaces this event's part of the selection with the first count top media; for example,
     * moving from 8 to 5 leaves exactly the top 5 selected.
     */
    private void selectTop(int count) {
        if (mMaicEvent == null) {
            return;
        }

        deselectAll();
        select(mMaicEvent.getTopMedia(count));
    }

    /**
     * Returns the service's name for the event, or the choose_photos string before init or when
     * the lookup is interrupted.
     */
    public String getTitle() {
        try {
            if (mMaicEvent != null) {
                return ((MaicApplication) getContext().getApplicationContext()).getMaicService().name(mMaicEvent);
            }
        } catch (InterruptedException e) {
            //fallthrough
        }

        return getResources().getString(R.string.choose_photos);
    }

    public INavigation getNavigation() {
        return NavigableFrame.findNavigation(this);
    }

    /**
     * Is called as soon the parent is known which may not be necessarily in the constructor.
     */
    @Override
    public void setNavigation(INavigation navigation) {
        // The menu is allowed for any navigation that is not a file-selection frame, or for one
        // that permits multiselection.
        mMenuAllowed = !(navigation instanceof IFileSelectionFrame) || ((IFileSelectionFrame) navigation).isMultiselectionAllowed();
        if (mMenuAllowed) {
            navigation.addNavigationTransitionListener(new WeakReference<>(mNavigationTransitionListener));
        }
        if (navigation instanceof IFileSelectionFrame) {
            IFileSelectionFrame selectionFrame = (IFileSelectionFrame) navigation;
            mSelection = selectionFrame.getFileSelection();
            // The name lookup runs as a forked task; an interrupt leaves the frame's title
            // unchanged.
            Forked.forkRunIgnoreInterrupt(()->{
                try {
                    String eventName = ((MaicApplication) getContext()
                            .getApplicationContext()).getMaicService().name(mMaicEvent);
                    ((IFileSelectionFrame) navigation).setRequestedTitle(eventName, false);
                }catch (InterruptedException ex) {
                    // interrupted: the title stays unchanged
                }
            });
            // Now that mSelection is known, the list's marks are rebuilt from it.
            updateSelectedViews();
            if (!selectionFrame.isMultiselectionAllowed()) {
                // onAttachedToWindow may already have added the menu while mMenuAllowed still held
                // its default true, so it is taken off here.
                MenuManager.removeMenu(getContext(), mMenu);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mMenuAllowed) {
            MenuManager.addMenu(getContext(), mMenu);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removal is unconditional, even when the menu was never added.
        MenuManager.removeMenu(getContext(), mMenu);
    }


}
