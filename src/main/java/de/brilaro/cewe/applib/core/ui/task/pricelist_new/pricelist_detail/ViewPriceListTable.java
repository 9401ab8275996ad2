/*
 * Shows a price table made of a bold title, a subtitle and a two-column table of texts and prices.
 * Each setter makes its view changes through main.runNow, and setContent copies its lists first.
 * Column 0 stretches and shrinks, so the texts take the width that is left and wrap, and the
 * prices stay at the end.
 */
package de.brilaro.cewe.applib.core.ui.task.pricelist_new.pricelist_detail;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of a price list: a title, a subtitle and one row per line, its text (which may hold
 * simple HTML) beside its price. Callable from any thread.
 */
public class ViewPriceListTable extends LinearLayout {

    private final TextView mTitle;
    private final TextView mSubTitle;
    private final TableLayout mTable;

    public ViewPriceListTable(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 10dp of padding on the left and right only; there is no padding at the top or bottom.
        int padding = UIProperties.dipToPix(10);
        setPadding(padding, 0, padding, 0);
        mTitle = new TextView(context);
        mTitle.setTextAppearance(context, R.style.TextAppearance_Medium);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        addView(mTitle);
        mSubTitle = new TextView(context);
        mSubTitle.setTextAppearance(context, R.style.TextAppearance_Small);
        // Hidden until setSubTitleTable gives it text that is not empty.
        mSubTitle.setVisibility(GONE);
        addView(mSubTitle);
        mTable = new TableLayout(context);
        // Stretchable and shrinkable together: column 0 fills the spare width and also wraps long
        // texts, so the price column is not pushed off screen.
        mTable.setColumnStretchable(0, true);
        mTable.setColumnShrinkable(0, true);
        addView(mTable, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitleTable(String title) {
        main.runNow(() -> mTitle.setText(title));
    }

    public void setSubTitleTable(String subTitle) {
        main.runNow(() -> {
            mSubTitle.setText(subTitle);
            mSubTitle.setVisibility(subTitle == null || subTitle.isEmpty() ? GONE : VISIBLE);
        });
    }

    /**
     * Replaces the rows: the i-th text beside the i-th price.
     */
    public void setContent(List<String> productInformation, List<String> productPrice) {
        // The lists are copied on the caller's thread, so later changes to the caller's lists
        // don't affect rows that are still being built.
        final List<String> texts = new ArrayList<>(productInformation);
        final List<String> prices = new ArrayList<>(productPrice);
        main.runNow(() -> {
            mTable.removeAllViews();
            int margin = UIProperties.dipToPix(4);
            // The number of texts sets the number of rows, and missing prices show as empty. For
            // example, 3 texts and 2 prices give a third row with no price, and any extra prices
            // are dropped.
            for (int i = 0; i < texts.size(); i++) {
                TableRow row = new TableRow(getContext());
                TextView text = new TextView(getContext());
                text.setText(Html.fromHtml(texts.get(i)));
                TextView price = new TextView(getContext());
                price.setGravity(Gravity.END);
                price.setText(i < prices.size() ? prices.get(i) : "");
                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                // The margin on the right separates the text from its price, and the margins on
                // top and bottom space the rows apart.
                params.setMargins(0, margin, margin, margin);
                row.addView(text, params);
                row.addView(price, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                mTable.addView(row);
            }
        });
    }
}
