/*
 * Binds each print of the shown list to a row that holds a preview drawable, the name of its
 * matching format (or the unsupported text) and its copies. Every holder created is kept in a set,
 * so destroy can detach the drawables of all rows at once. The click and long-press listeners are
 * optional and read the holder's current position when the event comes. A long press on the
 * picture sets a per-holder flag that the touch listener clears on release or cancel, and that is
 * when it reports the end of the press. removeItem changes both the shown list and the project's
 * model, pushes a history version and saves in the background.
 */
package de.brilaro.cewe.applib.print.ui.task.b_listprints.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.drawables.PrintPreviewDrawable;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.util.UtilPrintInfo;
import de.brilaro.cewe.applib.print.util.UtilPrintTypes;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.project.CWProject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import std.datasource.DataSourcePool;
import std.datasource.VFS;

/**
 * The rows of the list of prints: each shows the print as it will look, its format (or that
 * its format is not offered) and its copies. A tap on a row, a long press on the print (and its
 * end) are told to listeners; a row swiped away removes the print from the project.
 */
public class AdapterPrintPhotos extends RecyclerView.Adapter<AdapterPrintPhotos.PrintHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Told when the print of a row is pressed long (isOver false) and when that press ends (isOver
     * true).
     */
    public interface OnItemPreviewLongClickListener {
        /**
         * The return value of the start call (isOver false) is what the long-click listener
         * returns, so true consumes the long press; the return of the end call is ignored.
         */
        boolean onItemPreviewLongClick(View view, int position, boolean isOver);
    }

    /**
     * Converted to pixels once for each holder, so each thumbnail is a square of this many dp.
     */
    private static final int THUMB_DP = 96;

    private final Context mContext;
    private final CWProjectAbstractPrints mProject;
    private final List<PrintType> mPrintTypes;
    private final ImagePreviews mPreviews;
    private final DataSourcePool mPool;
    /**
     * Holders are added on creation and only leave the set in destroy, so recycled holders stay in
     * it too.
     */
    private final Set<PrintHolder> mHolders = new HashSet<>();
    /**
     * The list passed to setModel is held, not copied, so removeItem also shortens the caller's
     * list.
     */
    private List<Print> mPrints = new ArrayList<>();
    private OnItemClickListener mOnItemClick;
    private OnItemPreviewLongClickListener mOnPreviewLongClick;

    public AdapterPrintPhotos(Context context, CWProjectAbstractPrints project, List<PrintType> printTypes, ImagePreviews previews) {
        mContext = context;
        mProject = project;
        // A null list becomes an empty one, so the format lookup while binding always gets a list.
        mPrintTypes = printTypes != null ? printTypes : new ArrayList<>();
        mPreviews = previews;
        // One pool, backed by the VFS cache, is shared by the drawables of all rows.
        mPool = DataSourcePool.merge(project.getDSPool());
        mPool.setCache(VFS.getCache());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClick = listener;
    }

    public void setOnItemPreviewLongClickListener(OnItemPreviewLongClickListener listener) {
        mOnPreviewLongClick = listener;
    }

    /**
     * Shows the prints of the list; the list is the one the rows are removed from.
     */
    public void setModel(List<Print> prints) {
        mPrints = prints;
        notifyDataSetChanged();
    }

    /**
     * Removes the print of the row from the list and the project, keeps a history version (so
     * it can be undone) and saves the project.
     */
    public void removeItem(int position) {
        // A stale position, e.g. -1 or one equal to the size after an earlier removal, and a
        // project without a model change nothing.
        if (position < 0 || position >= mPrints.size() || !mProject.getModel().isPresent()) {
            return;
        }
        final Print print = mPrints.remove(position);
        mProject.getModel().get().prints().remove(print);
        // The version is pushed after both removals, so it holds the model without the print.
        mProject.getHistoryProvider(mProject).pushVersion(mProject.getModel().get(), "Removed print");
        mProject.asyncSave(CWProject.SafeKind.Auto);
        // Rebinds every row, not only the ones after the removed print.
        notifyDataSetChanged();
    }

    /**
     * Lets go of the pictures of the rows; the list is gone.
     */
    public void destroy() {
        for (PrintHolder holder : mHolders) {
            holder.mImage.setImageDrawable(null);
        }
        mHolders.clear();
    }

    @Override
    public int getItemCount() {
        return mPrints.size();
    }

    @NonNull
    @Override
    public PrintHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final PrintHolder holder = new PrintHolder(mContext);
        mHolders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PrintHolder holder, int position) {
        final Print print = mPrints.get(position);
        // A fresh drawable on each bind, so a recycled row never keeps the previous print; without
        // previews the drawable gets null instead of a preview.
        final PrintPreviewDrawable drawable = new PrintPreviewDrawable(mContext);
        drawable.setPrint(mPool, print, mPreviews != null ? mPreviews.getPreviewOf(print.resource().get()) : null);
        holder.mImage.setImageDrawable(drawable);
        final PrintType format = UtilPrintTypes.getMatchingPrintFormat(print, mPrintTypes);
        holder.mTitle.setText(format != null ? UtilPrintInfo.getProductName(mContext, format)
                : mContext.getString(R.string.dfm_product_unsupported));
        // With 1 copy the plural resource picks its singular form, with 3 its plural form filled
        // with "3".
        final int copies = print.quantity().get();
        holder.mDetails.setText(mContext.getResources().getQuantityString(R.plurals.copies_x, copies, Integer.toString(copies)));
    }

    /**
     * The views of a row.
     */
    public class PrintHolder extends RecyclerView.ViewHolder {
        final ImageView mImage;
        final TextView mTitle;
        final TextView mDetails;
        boolean mPressedLong;

        @SuppressLint("ClickableViewAccessibility")
        PrintHolder(Context context) {
            super(new LinearLayout(context));
            final LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            final int padding = UIProperties.GetPadding();
            row.setPadding(padding, padding, padding, padding);

            mImage = new ImageView(context);
            final int side = UIProperties.dipToPix(THUMB_DP);
            row.addView(mImage, new LinearLayout.LayoutParams(side, side));

            final LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(2 * padding, 0, 0, 0);
            mTitle = new TextView(context);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mDetails = new TextView(context);
            texts.addView(mTitle);
            texts.addView(mDetails);
            // Width 0 with weight 1 makes the texts take all the width the fixed-size thumbnail
            // leaves.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            row.setOnClickListener(v -> {
                // Read at tap time, because a bound position goes stale; it is NO_POSITION while
                // the row is being removed or not yet laid out.
                final int position = getAdapterPosition();
                if (mOnItemClick != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClick.onItemClick(v, position);
                }
            });
            mImage.setOnLongClickListener(v -> {
                final int position = getAdapterPosition();
                if (mOnPreviewLongClick == null || position == RecyclerView.NO_POSITION) {
                    return false;
                }
                // Marks a running long press, so only a release that ends a long press reports
                // isOver true.
                mPressedLong = true;
                return mOnPreviewLongClick.onItemPreviewLongClick(v, position, false);
            });
            mImage.setOnTouchListener((v, event) -> {
                final int action = event.getActionMasked();
                // Cancel counts too, so a press that the list takes over, e.g. by scrolling, is
                // still reported as over.
                if (mPressedLong && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                    mPressedLong = false;
                    final int position = getAdapterPosition();
                    if (mOnPreviewLongClick != null && position != RecyclerView.NO_POSITION) {
                        mOnPreviewLongClick.onItemPreviewLongClick(v, position, true);
                    }
                }
                // Never consumes the event, so the image still detects long presses and clicks.
                return false;
            });
        }
    }
}
