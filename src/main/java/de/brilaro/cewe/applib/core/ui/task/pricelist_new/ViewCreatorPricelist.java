/*
 * Builds the view for each step of the price list. Every step method first asks special() for the
 * chosen category's own creator, which IPriceListSpecifics makes and mCreators caches, and hands
 * the step to it when there is one. Otherwise the generic path applies: a list of formats only
 * when two or more article categories have supported articles, no paper or cover step, and a
 * ViewPriceListDetails for the prices. Each step writes the user's choice into PriceListState
 * before calling onChosen. getTitleForState follows the same split and falls back to generic
 * titles.
 */
package de.brilaro.cewe.applib.core.ui.task.pricelist_new;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.pricelist_detail.ViewPriceListDetails;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import std.Procedure;

/**
 * Builds the steps of the price list: the list of price list categories, and for each category
 * the steps of its own view creator (see {@link IPriceListSpecifics}) or the generic ones: the
 * formats of a category with several article categories, then the prices.
 */
public class ViewCreatorPricelist implements IViewCreator {

    private final Context mContext;
    private final AbsViewPriceList.IStringProviderPriceList mStringProvider;
    private final ArticleProvider mArticleProvider;
    private final IPriceListSpecifics mSpecifics;
    /**
     * One entry for each category asked for so far. EnumMap also stores null values, so a category
     * with no creator of its own is stored as null.
     */
    private final Map<PriceListCategories, IViewCreator> mCreators = new EnumMap<>(PriceListCategories.class);

    public ViewCreatorPricelist(Context context, AbsViewPriceList.IStringProviderPriceList stringProvider,
                                ArticleProvider articleProvider, IPriceListSpecifics specifics) {
        mContext = context;
        mStringProvider = stringProvider;
        mArticleProvider = articleProvider;
        mSpecifics = specifics;
    }

    /**
     * The creator of the state's category that has steps of its own, null for the generic steps.
     */
    private synchronized IViewCreator special(PriceListState state) {
        PriceListCategories category = state.getPriceListCategory();
        // No category is chosen yet on the category list, so the generic steps apply.
        if (category == null) {
            return null;
        }
        // The check uses containsKey, not get() != null, so a category whose specifics give null
        // is still asked only once. The method is synchronized so two calls can't both create a
        // creator for the same category.
        if (!mCreators.containsKey(category)) {
            // The creator gets this as its generic creator, so it can reuse parts such as
            // createGenericListEntry.
            mCreators.put(category, mSpecifics.createViewCreator(category, mContext, mStringProvider, mArticleProvider, this));
        }
        return mCreators.get(category);
    }

    /**
     * The price list categories, each with the lowest price of its products; a click chooses one.
     */
    public ListView createCategoryView(final List<PriceListCategories> categories, final Procedure<PriceListCategories> onChosen) {
        ListView view = new ListView(mContext);
        view.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // The position indexes the same list the adapter shows, and this list has no header or
        // footer.
        view.setOnItemClickListener((parent, v, position, id) -> onChosen.apply(categories.get(position)));
        view.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return categories.size();
            }

            @Override
            public PriceListCategories getItem(int position) {
                return categories.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The enum ordinal gives each row a stable id.
                return categories.get(position).ordinal();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is not used; each row gets a new entry.
                ViewPriceListEntry entry = createGenericListEntry();
                entry.setTitle(mStringProvider.getStringForProductCEWE(getItem(position)));
                entry.setPrice(mStringProvider.getPriceString(getItem(position).getArticleCategories()));
                return entry;
            }
        });
        return view;
    }

    /**
     * Generic: the formats (article categories) of a category that has several, null otherwise.
     */
    @Override
    public View createFormatOrTypeView(final PriceListState state, final View.OnClickListener onChosen) {
        IViewCreator special = special(state);
        if (special != null) {
            return special.createFormatOrTypeView(state, onChosen);
        }
        final List<ArticleCategory> formats = new ArrayList<>();
        // The generic path needs a chosen category in the state and reads it directly.
        for (ArticleCategory category : state.getPriceListCategory().getArticleCategories()) {
            // Only article categories with supported articles count. For example, a category with
            // three article categories of which one has supported articles gives a single format.
            if (!ProjectSpecifics.getSupportedArticles(mContext, category).isEmpty()) {
                formats.add(category);
            }
        }
        // With no formats the state keeps all the category's article categories, as
        // setPriceListCategory set them. With one format the state is narrowed to it. In both
        // cases null skips the step; only two or more formats give a list.
        if (formats.size() < 2) {
            if (formats.size() == 1) {
                state.setArticleCategoryToShowInPriceList(formats.get(0));
            }
            return null;
        }
        ListView view = new ListView(mContext);
        // The footer from createFooterViewForList is added as not selectable, so every position
        // that reaches here indexes formats.
        view.setOnItemClickListener((parent, v, position, id) -> {
            // Setting the article category also resets the chosen article to -1.
            state.setArticleCategoryToShowInPriceList(formats.get(position));
            if (onChosen != null) {
                // The listener gets null as its view; only the call itself matters.
                onChosen.onClick(null);
            }
        });
        view.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return formats.size();
            }

            @Override
            public ArticleCategory getItem(int position) {
                return formats.get(position);
            }

            @Override
            public long getItemId(int position) {
                return formats.get(position).ordinal();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewPriceListEntry entry = createGenericListEntry();
                entry.setTitle(mStringProvider.getStringForProductCEWE(getItem(position)));
                entry.setPrice(mStringProvider.getPriceString(getItem(position)));
                return entry;
            }
        });
        return createFooterViewForList(view);
    }

    /**
     * Generic: no paper to choose.
     */
    @Override
    public View createPaperView(PriceListState state, View.OnClickListener onChosen) {
        IViewCreator special = special(state);
        // The generic steps have no paper to choose, so null skips this step.
        return special != null ? special.createPaperView(state, onChosen) : null;
    }

    /**
     * Generic: no cover or size to choose.
     */
    @Override
    public View createCoverOrSizeView(PriceListState state, View.OnClickListener onChosen) {
        IViewCreator special = special(state);
        return special != null ? special.createCoverOrSizeView(state, onChosen) : null;
    }

    /**
     * Generic: the prices of the chosen article, or of all articles of the chosen categories.
     */
    @Override
    public View createPriceListView(PriceListState state, View.OnClickListener onChosen) {
        IViewCreator special = special(state);
        if (special != null) {
            return special.createPriceListView(state, onChosen);
        }
        // An article number of -1 shows every article of the chosen article categories.
        ViewPriceListDetails details = new ViewPriceListDetails(mContext, state.getArticleNrToShowInPriceList(),
                state.getArticleCategoryToShowInPriceList(), true, mStringProvider, new PriceListFootnoteManager(mContext));
        details.initLazy();
        return details;
    }

    @Override
    public String getTitleForState(PriceListState state) {
        IViewCreator special = special(state);
        // the list of categories is the generic one, whatever category was chosen before; a step
        // the category's creator has no title for takes the generic one
        String title = special != null && state.getCurrentState() != PriceListState.CurrentState.CATEGORIES
                ? special.getTitleForState(state) : null;
        if (title != null) {
            return title;
        }
        // The price step takes the most specific name. A chosen article uses its own name;
        // otherwise a single article category uses its name, and several use the price list
        // category's name. For example, two formats with no article chosen give the price list
        // category's name.
        switch (state.getCurrentState()) {
            case CATEGORIES:
                return mStringProvider.getStringResource(R.string.nav_prices);
            case PRICELIST:
                if (state.getArticleNrToShowInPriceList() != -1) {
                    return mStringProvider.getStringForArticle(state.getArticleNrToShowInPriceList());
                }
                ArticleCategory[] categories = state.getArticleCategoryToShowInPriceList();
                if (categories != null && categories.length == 1) {
                    return mStringProvider.getStringForProductCEWE(categories[0]);
                }
                return mStringProvider.getStringForProductCEWE(state.getPriceListCategory());
            default:
                // Format, paper and cover steps are titled with the chosen price list category.
                return mStringProvider.getStringForProductCEWE(state.getPriceListCategory());
        }
    }

    /**
     * A row of a list of choices.
     */
    public ViewPriceListEntry createGenericListEntry() {
        ViewPriceListEntry entry = new ViewPriceListEntry(mContext);
        // This is the same padding as the footer in createFooterViewForList, twice the margin.
        int padding = UIProperties.GetMargin() * 2;
        entry.setPadding(padding, padding, padding, padding);
        return entry;
    }

    /**
     * The list of choices with the note that shipping costs come on top of the prices.
     */
    public View createFooterViewForList(ListView list) {
        TextView footer = new TextView(mContext);
        int padding = UIProperties.GetMargin() * 2;
        footer.setPadding(padding, padding, padding, padding);
        footer.setTextAppearance(mContext, R.style.TextAppearance_Small);
        footer.setText(mStringProvider.getStringResource(R.string.pl_footnote_shipping_costs));
        // The footer is added as not selectable and without data; the same list is returned with
        // it.
        list.addFooterView(footer, null, false);
        return list;
    }
}
