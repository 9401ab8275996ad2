/*
 * First step of the event box assistant: the user picks exactly two photos for an article, and the
 * next button leads on to the design step. The constructor builds the screen at once: a loading
 * view, then a file picker limited to two files. The picker's selection listener keeps
 * mSelectedPhotos in step and shows the bottom bar only when two photos are picked.
 * onSaveInstanceState stores the pair, the article id and the picker's view state, and restore
 * selects the saved photos again. onClickNext passes the article id and the pair to
 * UIS_EventBoxAssistDesign.createBundle.
 */
package de.brilaro.applib.eventbox.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsParcelableArgsUISKt;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewNewFileSelection;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewExtendedRaisedButtonBottomBar;
import de.brilaro.cewe.applib.eventbox.R;
import de.brilaro.core.lang.Pair;
import de.brilaro.view_utils.ViewState;

import java.util.ArrayList;
import java.util.List;

import std.datasource.abstractions.dao.Id;

public class UIS_EventBoxAssistPhotoselection extends AbsUIS {

    private ViewNewFileSelection mFileSelection;
    private ViewExtendedRaisedButtonBottomBar mBottomBar;
    /**
     * Updated in place by the selection listener, in the picker's order: first picked is first.
     */
    private Pair<Id, Id> mSelectedPhotos = new Pair<>(null, null);
    private int mArticleId;
    private LoadingFrame mFrame;

    public UIS_EventBoxAssistPhotoselection(UIController uiController) throws SwitchingException {
        super(uiController, UIS_EventBoxAssistPhotoselection.class.getName());
        // init runs before restore, so mFileSelection already exists when restore uses it.
        init();
    }

    public static Bundle createBundle(int articleId) {
        Bundle bundle = new Bundle();
        bundle.putInt("state_article_id", articleId);
        return bundle;
    }

    public UIS_EventBoxAssistPhotoselection(UIController uiController, Bundle state) throws SwitchingException {
        this(uiController);
        restore(state);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested under its own key rather than merged.
        bundle.putParcelable("superstate", super.onSaveInstanceState());
        bundle.putSerializable("state_selection_first", mSelectedPhotos.getFirst());
        bundle.putSerializable("state_selection_second", mSelectedPhotos.getSecond());
        bundle.putInt("state_article_id", mArticleId);
        ViewState.save(mFileSelection, bundle);
        return bundle;
    }

    /**
     * Clears the pair, restores the picker's view state, then selects the first saved photo and,
     * only if that exists, the second.
     */
    public void restore(Bundle bundle) {
        mArticleId = bundle.getInt("state_article_id");
        mSelectedPhotos = new Pair<>(null, null);
        ViewState.restore(mFileSelection, bundle);

        Id first = (Id) bundle.getSerializable("state_selection_first");

        if (first != null) {
            mFileSelection.getFileSelection().select(first);

            Id second = (Id) bundle.getSerializable("state_selection_second");

            if (second != null) {
                mFileSelection.getFileSelection().select(second);
            }
        }
    }

    private void init() {
        setBackgroundColor(Color.WHITE, false);
        View root = ViewGroup.inflate(getContext(), R.layout.eventbox_assistant_layout, null);

        addView(root);
        getActionbarConfigurator()
                .clear()
                .setHierarchyUpAction(item -> dispatchBackButtonClick())
                .apply();

        mFrame = root.findViewById(R.id.assistant_content);

        mBottomBar = root.findViewById(R.id.assistant_bottom_bar);

        // The loading view is replaced by the picker at the end of preparePhotoselection.
        mFrame.switchToLoadingView();
        preparePhotoselection();
    }

    private void preparePhotoselection() {
        mFileSelection = new ViewNewFileSelection(getContext());
        mFileSelection.setFileLimit(2);
        // Called from the constructor, when the pair is still (null, null), so this list is empty
        // and nothing is preselected here.
        List<Id> selectedPhotos = getSelectionPairAsList();

        if (selectedPhotos.size() > 0) {
            mFileSelection.getFileSelection().select(selectedPhotos);
        }

        mFileSelection.setOnSelectionChanged(photoIds -> {
            // Two ids set both photos and show the bar; one id sets only the first; zero ids clear
            // both, and the bar is hidden in both of those cases.
            if (photoIds.size() == 2) {
                mSelectedPhotos.setFirst(photoIds.get(0));
                mSelectedPhotos.setSecond(photoIds.get(1));
                mBottomBar.show();
            } else {
                mSelectedPhotos.setFirst(photoIds.isEmpty() ? null : photoIds.get(0));
                mSelectedPhotos.setSecond(null);
                mBottomBar.hide();
            }
        });
        mBottomBar.setNextButtonClickListener(view -> onClickNext());
        mBottomBar.setNextButtonSubText(getContext().getString(R.string.eventbox_photoselection_to_design_chooser));
        mFrame.switchToView(mFileSelection, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private List<Id> getSelectionPairAsList() {
        List<Id> photos = new ArrayList<>();

        if (mSelectedPhotos.getFirst() != null) {
            photos.add(mSelectedPhotos.getFirst());
        }

        if (mSelectedPhotos.getSecond() != null) {
            photos.add(mSelectedPhotos.getSecond());
        }
        return photos;
    }

    private void onClickNext() {
        UIStates.setGoing(UIStates.UIDirection.Forward, UIController.getInstance(getContext()), () -> {
            // createBundle copies both Ids from the pair into the bundle when the next screen is
            // built.
            return AbsParcelableArgsUISKt.withArgs(new UIS_EventBoxAssistDesign(UIController.getInstance(getContext())),
                    UIS_EventBoxAssistDesign.createBundle(mArticleId, mSelectedPhotos));
        });
    }

    @Override
    public boolean dispatchBackButtonClick() {
        // The picker gets the first chance to go back inside itself; the screen is left only when
        // it cannot, or when it does not exist yet.
        if (mFileSelection == null || !mFileSelection.navigateBackwards()) {
            goBackToPriorUIState();
            return true;
        }

        return true;
    }
}
