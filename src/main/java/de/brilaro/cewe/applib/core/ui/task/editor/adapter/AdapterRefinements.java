package de.brilaro.cewe.applib.core.ui.task.editor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.RefinementData;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewRefinement;
import de.brilaro.cewe.wdyppm.v1.Group;

/**
 * The refinements (foils, embossing, none) that the article offers, for the refinements bar; each
 * shows whether the group (the cover) carries it.
 */
public class AdapterRefinements extends BaseAdapter {

    private final Context mContext;
    private final List<RefinementData> mRefinements;
    private Group mGroup;

    /**
     * @param articleId the article whose refinements are offered
     * @param group     the group shown
     */
    public AdapterRefinements(Context context, int articleId, Group group) {
        mContext = context;
        mRefinements = UtilProductInfo.getAvailableRefinements(context, articleId);
        mGroup = group;
    }

    /**
     * Shows whether the group carries each refinement.
     */
    public void setGroup(Group group) {
        mGroup = group;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRefinements.size();
    }

    @Override
    public RefinementData getItem(int position) {
        return mRefinements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewRefinement view = convertView instanceof ViewRefinement ? (ViewRefinement) convertView : new ViewRefinement(mContext);
        view.setData(getItem(position), mGroup);
        return view;
    }
}
