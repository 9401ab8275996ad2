package de.brilaro.cewe.applib.core.ui.task.editor.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * The backgrounds bar's backgrounds: the mandatory ones (those the product's design requires,
 * {@link #insertMandatoryBackgrounds(List)}) first, then the optional ones it was made with,
 * which the user can hide ({@link #showOptionalBackgrounds(boolean)}). Without optional ones the
 * adapter shows a reduced set, which there is nothing to filter in.
 */
public class AdapterBackgrounds extends AbsAdapterBackgrounds {

    /**
     * A background by its id.
     */
    public static class Background implements IBackground {
        private final Id mUri;

        public Background(Id uri) {
            mUri = uri;
        }

        @Override
        public Id getUri() {
            return mUri;
        }
    }

    private final List<IBackground> mMandatory = new ArrayList<>();
    private final List<IBackground> mOptional = new ArrayList<>();
    private final List<IBackground> mShown = new ArrayList<>();
    private boolean mShowOptional = true;

    /**
     * @param optional the backgrounds offered beside the mandatory ones
     */
    public AdapterBackgrounds(Context context, DataSourcePool pool, List<Id> optional) {
        super(context, pool);
        for (Id id : optional) {
            mOptional.add(new Background(id));
        }
        update();
    }

    /**
     * Puts the backgrounds first, in their order; an optional one among them is shown as
     * mandatory only.
     */
    public void insertMandatoryBackgrounds(List<Id> ids) {
        for (int i = ids.size() - 1; i >= 0; i--) {
            final Id id = ids.get(i);
            removeFrom(mMandatory, id);
            removeFrom(mOptional, id);
            mMandatory.add(0, new Background(id));
        }
        update();
    }

    private static void removeFrom(List<IBackground> list, Id id) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getUri().equals(id)) {
                list.remove(i);
            }
        }
    }

    public void showOptionalBackgrounds(boolean show) {
        mShowOptional = show;
        update();
    }

    public boolean isShowingOptionalBackgrounds() {
        return mShowOptional;
    }

    /**
     * @return true if there are no optional backgrounds, so showing or hiding them changes nothing
     */
    public boolean isReducedBackgrounds() {
        return mOptional.isEmpty();
    }

    private void update() {
        mShown.clear();
        mShown.addAll(mMandatory);
        if (mShowOptional) {
            mShown.addAll(mOptional);
        }
        notifyDataSetChanged();
    }

    @Override
    protected List<IBackground> getBackgrounds() {
        return Collections.unmodifiableList(mShown);
    }
}
