package de.brilaro.android.filepicker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;

/**
 * The list of the photo sources of a file picker, all in one list.
 */
public final class SourceAdapterMerged {

    private SourceAdapterMerged() {
    }

    /**
     * The view of one source in the list: its icon beside its name and, below the name, its
     * description.
     */
    public static class ViewSourceHolder {

        private final LinearLayout mView;
        private final ImageView mImage;
        private final TextView mName;
        private final TextView mDescription;

        public ViewSourceHolder(Context context) {
            mView = new LinearLayout(context);
            mView.setOrientation(LinearLayout.HORIZONTAL);
            mView.setGravity(Gravity.CENTER_VERTICAL);
            final int padding = UIProperties.GetPadding();
            mView.setPadding(padding, padding, padding, padding);

            mImage = new ImageView(context);
            final int iconSize = UIProperties.dipToPix(48);
            final LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            imageParams.rightMargin = padding;
            mView.addView(mImage, imageParams);

            final LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            mName = new TextView(context);
            mName.setTextAppearance(android.R.style.TextAppearance_Medium);
            texts.addView(mName);
            mDescription = new TextView(context);
            mDescription.setTextAppearance(android.R.style.TextAppearance_Small);
            texts.addView(mDescription);
            mView.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }

        public View getView() {
            return mView;
        }

        public ImageView getImage() {
            return mImage;
        }

        public TextView getName() {
            return mName;
        }

        public TextView getDescription() {
            return mDescription;
        }
    }
}
