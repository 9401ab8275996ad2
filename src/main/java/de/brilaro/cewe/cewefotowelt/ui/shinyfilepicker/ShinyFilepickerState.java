/*
 * Shows a developer screen that lists the visible photo sources as cards in a RecyclerView. The
 * constructor inflates the layout and sets the bottom bar's button to leave the screen. It then
 * fills the adapter once from getVisibleSources. The adapter binds each source's title,
 * description and icon, and sends a card tap to onSourceChosen, which starts that source's login
 * and logs the outcome. The list is a snapshot taken when the state is built: nothing refreshes
 * the adapter, so a source that becomes visible later shows only when the screen is made again.
 */
package de.brilaro.cewe.cewefotowelt.ui.shinyfilepicker;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.cewefotowelt.ActivityCeweFotowelt;
import de.brilaro.cewe.cewefotowelt.databinding.ShinyFilepickerBinding;
import de.brilaro.cewe.cewefotowelt.databinding.ShinyFilepickerItemBinding;
import de.brilaro.cewe.cewefotowelt.ui.UIController;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * Developer screen: the photo sources in the new design of the file picker, a card each with the
 * source's icon, name and description. Choosing a source signs in to it; the bar closes the
 * screen.
 */
public class ShinyFilepickerState extends AbsUIS<UIController, ActivityCeweFotowelt> {

    public ShinyFilepickerState(UIController controller) {
        super(controller, ShinyFilepickerState.class.getName());
        final ShinyFilepickerBinding binding = ShinyFilepickerBinding.inflate(LayoutInflater.from(getContext()));
        // The button is labelled with the platform's OK string, but a click only calls
        // goBackToPriorUIState; it confirms no choice.
        binding.bottomBar.setNextButtonText(getContext().getString(android.R.string.ok));
        binding.bottomBar.setNextButtonClickListener(v -> goBackToPriorUIState());
        binding.sourcesList.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.sourcesList.setAdapter(new SourcesAdapter(getVisibleSources()));
        setContentView(binding.getRoot());
    }

    /**
     * Keeps only the sources whose isVisible is true, in the order SM.get().getSources() yields
     * them. Each call builds a new list; if no source is visible, the list is empty and the screen
     * shows no cards.
     */
    static List<ISourceManager.ISource> getVisibleSources() {
        final List<ISourceManager.ISource> sources = new ArrayList<>();
        for (ISourceManager.ISource source : SM.get().getSources()) {
            if (source.isVisible()) {
                sources.add(source);
            }
        }
        return sources;
    }

    private void onSourceChosen(ISourceManager.ISource source) {
        // The login gets the controller; whenDone receives the executor from Exec.inMain() and a
        // callback that only logs the source id and the result, then returns Result.none().
        // Signing in does not close or change this screen.
        source.login(getController()).whenDone(std.concurrent.Exec.inMain(), result -> {
            LoggerFactory.getLogger(ShinyFilepickerState.class).info("signed in to {}: {}", source.getId(), result);
            return std.Result.none();
        });
    }

    /**
     * Keeps the item binding so that onBindViewHolder reaches the name, description, icon and card
     * views directly.
     */
    private static final class Holder extends RecyclerView.ViewHolder {
        final ShinyFilepickerItemBinding mBinding;

        Holder(ShinyFilepickerItemBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }
    }

    /**
     * Not static, because the card listener calls the state's onSourceChosen.
     */
    private final class SourcesAdapter extends RecyclerView.Adapter<Holder> {
        private final List<ISourceManager.ISource> mSources;

        SourcesAdapter(List<ISourceManager.ISource> sources) {
            mSources = sources;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed so the item root gets its layout params, and attachToParent is
            // false because RecyclerView adds the view itself.
            return new Holder(ShinyFilepickerItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final ISourceManager.ISource source = mSources.get(position);
            holder.mBinding.sourceName.setText(source.getTitleStringId());
            holder.mBinding.sourceDescription.setText(source.getDescriptionStringId());
            holder.mBinding.sourceIcon.setImageResource(source.getPreviewIconId());
            // The listener is set again on every bind because a recycled holder shows another
            // source; the lambda captures the bound source object, not the position.
            holder.mBinding.card.setOnClickListener(v -> onSourceChosen(source));
        }

        @Override
        public int getItemCount() {
            return mSources.size();
        }
    }
}
