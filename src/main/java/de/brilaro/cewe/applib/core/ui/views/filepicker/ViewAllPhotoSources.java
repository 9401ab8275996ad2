/*
 * Lists every photo source and opens the chosen source's view by forwarding the navigation to it.
 * The same MenuParams is used throughout: a settings menu whose config item opens the source
 * manager settings dialog. It is added on attach and removed on detach. The transition listener
 * also adds or removes it when navigation moves to or from this view.
 */
package de.brilaro.cewe.applib.core.ui.views.filepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.AuthContextProvider;
import de.brilaro.view_navigation.INavigatingContent;
import de.brilaro.view_navigation.INavigation;
import de.brilaro.view_navigation.NavigableFrame;

import java.lang.ref.WeakReference;

/**
 * Creates a list view, in which all possible photo sources are listed.
 */
public class ViewAllPhotoSources extends ListView implements INavigatingContent {
    private AllSourcesAdapter mAdapter;
    private MenuManager.MenuParams mMenu;
    private INavigation.INavigationTransitionListener mNavigationTransitionListener;

    public ViewAllPhotoSources(Context context) {
        super(context);
        init();
    }

    public ViewAllPhotoSources(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewAllPhotoSources(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ViewAllPhotoSources(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Padding and divider height are raw pixel values; with clipping off, rows scroll through
        // the padding area.
        super.setPadding(16, 16, 16, 16);
        setClipToPadding(false);

        setDivider(getContext().getDrawable(R.color.transparent));
        setDividerHeight(16);

        mAdapter = new AllSourcesAdapter(getContext());
        // The navigation is looked up from the view tree at click time.
        mAdapter.setOnViewClicked(source -> getNavigation().forwardTo(source.getView(getContext())));
        setAdapter(mAdapter);

        // mMenu is assigned inside this call, so attach, detach and the transition listener all
        // use one MenuParams and therefore one fragment tag.
        mNavigationTransitionListener = MenuManager.createTransitionListener(this, mMenu = new MenuManager.MenuParams(R.menu.settings_action)
                .addMenuItemListener(R.id.action_config, item -> {
                    SourceManager.showSettingsDialog(new AuthContextProvider(getContext()), null);
                    return true;
                }));
    }

    public AllSourcesAdapter getSourcesAdapter() {
        return mAdapter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        MenuManager.addMenu(getContext(), mMenu);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        MenuManager.removeMenu(getContext(), mMenu);
    }

    public INavigation getNavigation() {
        return NavigableFrame.findNavigation(this);
    }

    @Override
    public void setNavigation(INavigation navigation) {
        // The navigation is given only a weak reference; the field keeps the listener alive as
        // long as this view.
        navigation.addNavigationTransitionListener(new WeakReference<>(mNavigationTransitionListener));
        // Marks the source list title as the initial one when shown in a ViewNewFileSelection.
        if (navigation instanceof ViewNewFileSelection) {
            ((ViewNewFileSelection) navigation).setRequestedTitle(getContext().getString(R.string.choose_source), true);
        }
    }
}
