/*
 * A WebView that renders a nutrition table described by an ITableData as generated HTML. load
 * skips a table whose id is already loaded unless forced. It builds the HTML on a forked
 * background task, then posts it to the main thread to be shown. A generation counter lets only
 * the latest load apply its HTML, so a slower earlier build cannot overwrite a newer one.
 */
package de.brilaro.applib.eventbox.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.core.concurrent.Forked;

public class ViewNutritionalInformation extends WebView
{

   /**
    * Id of the last requested table, set before its HTML is built.
    */
   private String mCurrentlyLoaded;

   /**
    * Incremented by each load that passes the id check; compared when the HTML arrives.
    */
   private int mLoadGeneration;

   public ViewNutritionalInformation(final Context context)
   {
      this(context, null);
   }


   public ViewNutritionalInformation(final Context context, final AttributeSet attrs)
   {
      this(context, attrs, 0);
   }


   public ViewNutritionalInformation(final Context context, final AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
      init();
   }

   private void init()
   {

   }


   public void load(final ITableData tableData)
   {
      load(tableData, false);
   }

   public void load(final ITableData tableData, boolean force)
   {
      // Repeating the current id without force returns before any work.
      if (!force && tableData.getId().equals(mCurrentlyLoaded))
      {
         return;
      }

      mCurrentlyLoaded = tableData.getId();
      // For example, loading table A and then B gives generations 1 and 2; if A's HTML arrives
      // last, 1 differs from 2 and it is dropped.
      final int generation = ++mLoadGeneration;
      Forked.forkRun(() -> {

         final StringBuilder htmlContent = new StringBuilder();
         // Merges cell borders and right-aligns all cell text.
         htmlContent.append("<style> table, th, td { border-collapse:collapse;").append("text-align:right;").append("} </style>");

         htmlContent.append("<table style=\"width:90%\" border=\"1\">");

         // Two empty cells sit above the row-name and unit columns, then one header per data
         // column.
         htmlContent.append("<tr><th></th><th></th>");
         for (int i = 0; i < tableData.getColumnCount(); i++)
         {
            htmlContent.append("<th>");
            htmlContent.append(getContext().getString(tableData.getResIdColumnName(i)));
            htmlContent.append("</th>");
         }
         htmlContent.append("</tr>");

         final String measurementUnit =
                 getContext().getString(R.string.nutritional_info_per) + " " + getContext().getString(R.string.nutritional_info_measurementportion) +
                         " " +
                         getContext().getString(R.string.nutritional_info_unit);

         // Second header row repeats the per-portion unit label under each data column.
         htmlContent.append("<tr><th></th><th></th>");
         for (int i = 0; i < tableData.getColumnCount(); i++)
         {
            htmlContent.append("<th>");
            htmlContent.append(measurementUnit);
            htmlContent.append("</th>");
         }
         htmlContent.append("</tr>");

         // Each body row holds a name, a unit, then one value per column; getResIdFor takes the
         // column index first, then the row.
         for (int i = 0; i < tableData.getRowCount(); i++)
         {
            htmlContent.append("<tr>");
            htmlContent.append("<td>");
            htmlContent.append(getContext().getString(tableData.getResIdRowName(i)));
            htmlContent.append("</td>");

            htmlContent.append("<td>");
            htmlContent.append(getContext().getString(tableData.getResIdUnit(i)));
            htmlContent.append("</td>");

            for (int j = 0; j < tableData.getColumnCount(); j++)
            {
               htmlContent.append("<td>");
               htmlContent.append(getContext().getString(tableData.getResIdFor(j, i)));
               htmlContent.append("</td>");
            }
            htmlContent.append("</tr>");
         }
         htmlContent.append("</table>");

         // WebView calls belong on the main thread, so the finished HTML is posted there.
         main.runLater(() -> {
            if (generation != mLoadGeneration)
            {
               return;
            }

            // Sets wrap-content FrameLayout parameters before loading the HTML.
            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // No base URL; the string is loaded as UTF-8 HTML.
            loadDataWithBaseURL(null, htmlContent.toString(), "text/html", "utf-8", null);

         });
      });

   }
}
