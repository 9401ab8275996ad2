/*
 * Builds a scrollable two-column table listing print formats and their lowest prices for a set of
 * articles. setupUI clears the layout, adds a scroll view holding a TableLayout, and adds a header
 * row synchronously. Article rows are then produced on a forked thread: each article's price,
 * print type and product name are looked up there, and the row is added through main.runNow. Rows
 * follow the order of the articles list, with a grey separator placed only between them.
 */
package de.brilaro.cewe.applib.print.ui.task.store_picker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.util.UtilPrintInfo;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.core.concurrent.Forked;

import java.util.List;

public class ViewInstantPrintCosts extends RelativeLayout
{
    TableLayout mTableLayout;
    ScrollView mScrollView;

    public ViewInstantPrintCosts(final Context context, final List<Article> articles, final ArticleProvider articleProvider)
    {
        super(context);
        setupUI(articles, articleProvider);
    }

    void setupUI(final List<Article> articles, final ArticleProvider articleProvider)
    {
        // Clears previous children so calling setupUI again rebuilds the table rather than
        // stacking a second one.
        removeAllViews();

        int pad = UIProperties.dipToPix(20);

        mScrollView = new ScrollView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(mScrollView, params);


        mTableLayout = new TableLayout(getContext());
        mTableLayout.setPadding(pad, pad, pad, 0);
        mScrollView.addView(mTableLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // The header uses the same row builder with header=true. Its background and padding are
        // set after addEntryView because that method overwrites the row's padding; the header ends
        // up with twice the standard bottom padding.
        final TableRow header = createView(getContext().getResources().getString(R.string.st_tile_instantprint_format_price), getContext().getResources().getString(R.string.st_tile_instantprint_format_price_vat), true);
        addEntryView(mTableLayout, header);
        header.setBackgroundColor(Color.TRANSPARENT);
        header.setPadding(UIProperties.GetPadding(), 0, UIProperties.GetPadding(), 2 * UIProperties.GetPadding());

        // Prices are looked up off the main thread, rows are added on it
        Forked.forkRun(() ->
        {
            // Makes the separator go before every row except the first. For example, three
            // articles give row, separator, row, separator, row.
            boolean first = true;
            for (Article article : articles)
            {
                if (!first)
                {
                    main.runNow(() ->
                    {
                        View sep = new View(getContext());
                        sep.setBackgroundColor(Color.LTGRAY);
                        mTableLayout.addView(sep, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIProperties.dipToPix(2)));
                    });
                }
                // Lookups run on the background thread; only their results are captured into final
                // locals for the main-thread lambda that builds the row.
                final String lowestPrice = UtilProductInfo.getLowestPrice(article, articleProvider, getContext(), false, true);
                final PrintType type = PrintType.fromArticleId(getContext(), article.getId());
                final String description = UtilPrintInfo.getProductName(getContext(), type);

                main.runNow(() ->
                {
                    TableRow row = createView(description, lowestPrice, false);
                    addEntryView(mTableLayout, row);
                });
                // Cleared only after the first row is queued, so the check above skips the
                // separator for the first article alone.
                first = false;
            }
        });
    }

    /**
     * Replaces any padding set on the entry before this call with standard padding on the sides
     * and bottom, and adds the entry at full width, centred vertically.
     */
    private void addEntryView(final TableLayout layout, final TableRow entry)
    {
        entry.setPadding(UIProperties.GetPadding(), 0, UIProperties.GetPadding(), UIProperties.GetPadding());
        final TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(entry, params);
    }

    /**
     * Column 0 holds the description in a vertical LinearLayout with weight 1 and a minimum width
     * of 250 dp, so it takes the spare width. Column 1 holds the value with weight 0, aligned
     * bottom-right.
     */
    TableRow createView(final String description, final String value, boolean header)
    {
        final TableRow row = new TableRow(getContext());

        final LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);

        final TextView title = new TextView(getContext());
        title.setTextAppearance(getContext(), de.brilaro.cewe.applib.core.R.style.TextAppearance_SmallGray);

        final TableRow.LayoutParams titleParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        titleParams.column = 0;
        titleParams.weight = 1f;

        container.addView(title);
        row.addView(container, titleParams);
        title.setMinimumWidth(UIProperties.dipToPix(250));
        title.setText(description);
        title.setPadding(0, 0, UIProperties.GetPadding() * 2, 0);

        final TextView price = new TextView(getContext());
        final TableRow.LayoutParams priceParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        priceParams.column = 1;
        priceParams.weight = 0f;
        row.addView(price, priceParams);


        price.setGravity(Gravity.BOTTOM | Gravity.RIGHT);


        // Data rows show the price in small bold text, while the header shows its value text in
        // the footnote style.
        if (!header)
        {
            price.setTextAppearance(getContext(), de.brilaro.cewe.applib.core.R.style.TextAppearance_Small);
            // Applied after setTextAppearance so the style's typeface does not replace the bold.
            price.setTypeface(null, Typeface.BOLD);
        } else
        {
            price.setTextAppearance(getContext(), de.brilaro.cewe.applib.core.R.style.TextAppearance_Footnote);
        }


        price.setText(value);

        return row;
    }
}
