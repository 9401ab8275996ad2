/*
 * Lays out one cart entry in code in the constructor and fills it from a ModelProject through
 * setModel. A click on any action button reaches the callback only when both a callback and a
 * model are set, so setProjectActionCallback and setModel must both have been called before the
 * buttons do anything. Without actions the less, more and add-recipient buttons stay null, and
 * setModel and setQuantity skip them. Quantity changes only go out to the callback; the copies
 * shown change only when a new model is set.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.ProjectType;

/**
 * One entry of the cart: the project's preview, title, description, copies and price, and with
 * actions the buttons that change the copies, edit, duplicate or remove the project, and for a
 * postcard the one that makes a copy of it for another recipient.
 */
public class ViewProjectInCart extends LinearLayout {

    private final ViewImage2 mPreview;
    private final TextView mTitle;
    private final TextView mDescription;
    private final TextView mQuantity;
    private final TextView mPrice;
    private final LinearLayout mActions;
    private Button mLess;
    private Button mMore;
    private Button mAddRecipient;
    private ModelProject mModel;
    private ProjectActionCallback mCallback;

    /**
     * @param showActions whether the entry has the buttons to change the project
     * @param noPreview   shown while (or when) the project has no preview
     */
    public ViewProjectInCart(Context context, boolean showActions, Bitmap noPreview) {
        super(context);
        setOrientation(HORIZONTAL);
        int margin = UIProperties.dipToPix(8);
        setPadding(margin, margin, margin, margin);

        // The placeholder is added first and mPreview over it, so the placeholder shows wherever
        // the preview has nothing drawn.
        FrameLayout preview = new FrameLayout(context);
        ImageView placeholder = new ImageView(context);
        placeholder.setImageBitmap(noPreview);
        placeholder.setScaleType(ImageView.ScaleType.FIT_CENTER);
        preview.addView(placeholder);
        mPreview = new ViewImage2(context);
        mPreview.setScaleTypeFitInside();
        preview.addView(mPreview);
        // A 96 dp square; the right margin keeps it apart from the texts.
        LayoutParams previewParams = new LayoutParams(UIProperties.dipToPix(96), UIProperties.dipToPix(96));
        previewParams.rightMargin = margin;
        addView(preview, previewParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // Width 0 with weight 1 gives the text column all the width left beside the preview.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mTitle = new TextView(context);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        texts.addView(mTitle);
        mDescription = new TextView(context);
        texts.addView(mDescription);

        LinearLayout quantityRow = new LinearLayout(context);
        quantityRow.setOrientation(HORIZONTAL);
        quantityRow.setGravity(Gravity.CENTER_VERTICAL);
        mQuantity = new TextView(context);
        mPrice = new TextView(context);
        mPrice.setGravity(Gravity.END);
        mActions = new LinearLayout(context);
        mActions.setOrientation(VERTICAL);
        // With actions the row is less, copies, more; below it come two rows of two buttons each.
        if (showActions) {
            quantityRow.addView(mLess = createButton("\u2212", () -> changeQuantity(-1)));
            quantityRow.addView(mQuantity);
            quantityRow.addView(mMore = createButton("+", () -> changeQuantity(1)));
            // a finger's width (not a button's 88 dp), so that the price has room beside them
            for (Button sign : new Button[] {mLess, mMore}) {
                sign.setMinWidth(UIProperties.dipToPix(48));
                sign.setMinimumWidth(UIProperties.dipToPix(48));
            }
            // The lambdas read mModel when clicked, not when created, so they act on the model set
            // last.
            addActionRow(createButton(context.getString(R.string.button_edit), () -> mCallback.onOrderEdit(mModel)),
                    createButton(context.getString(R.string.duplicate_project), () -> mCallback.onProjectDuplicate(mModel)));
            addActionRow(mAddRecipient = createButton(context.getString(R.string.cart_add_recipient), () -> mCallback.onAddRecipient(mModel)),
                    createButton(context.getString(R.string.editor_contextmenu_delete), () -> mCallback.onOrderRemove(mModel)));
            // Stays hidden until setModel shows it for a postcard.
            mAddRecipient.setVisibility(GONE);
        } else {
            quantityRow.addView(mQuantity);
        }
        // Weight 1 lets the price take the rest of the row, and its end gravity puts it at the
        // right edge.
        quantityRow.addView(mPrice, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        texts.addView(quantityRow);
        texts.addView(mActions);
    }

    /**
     * A row of two actions, which share its width.
     */
    private void addActionRow(Button first, Button second) {
        LinearLayout row = new LinearLayout(getContext());
        // Turned off so buttons whose labels wrap to a different number of lines are not shifted
        // to line up their text baselines.
        row.setBaselineAligned(false);
        row.addView(first, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(second, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mActions.addView(row);
    }

    private Button createButton(String text, Runnable action) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            if (mCallback != null && mModel != null) {
                action.run();
            }
        });
        return button;
    }

    /**
     * One copy more or less; the last copy is removed with the project.
     */
    private void changeQuantity(int delta) {
        // A copy count of 1 with delta -1 gives 0 and removes the project instead of setting 0
        // copies; 2 with +1 gives 3.
        int quantity = mModel.getQuantity() + delta;
        if (quantity < 1) {
            mCallback.onOrderRemove(mModel);
        } else {
            mCallback.onQuantityChange(mModel, quantity);
        }
    }

    public void setModel(ModelProject model) {
        mModel = model;
        setTitle(model.getTitle());
        setDescription(model.getDescription());
        setQuantity(model.getQuantity());
        // Null when the entry was made without actions.
        if (mAddRecipient != null) {
            mAddRecipient.setVisibility(model.getType() == ProjectType.POSTCARD ? VISIBLE : GONE);
        }
        // A null price leaves the price text as it was.
        if (model.getPrice() != null) {
            setTotalPrice(Formatter.formatMoney(getContext(), model.getPrice()));
        }
        // A null preview id leaves the image as it was, with the placeholder under it.
        if (model.getPreviewId() != null) {
            mPreview.setImageAsync(model.getPreviewPool(), model.getPreviewId());
        }
    }

    public void setProjectActionCallback(ProjectActionCallback callback) {
        mCallback = callback;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setDescription(String description) {
        mDescription.setText(description);
        // Hidden when null or empty, so no blank line stands under the title.
        mDescription.setVisibility(description == null || description.isEmpty() ? GONE : VISIBLE);
    }

    /**
     * @param quantity the copies; 0 hides them and the buttons that change them
     */
    public void setQuantity(int quantity) {
        // The plural resource picks its wording by the count, which is also passed in as the
        // number shown.
        mQuantity.setText(quantity > 0
                ? getResources().getQuantityString(R.plurals.copies_x_capital_letter, quantity, quantity) : "");
        // mLess and mMore are created together, so checking one covers both.
        if (mLess != null) {
            mLess.setVisibility(quantity > 0 ? VISIBLE : GONE);
            mMore.setVisibility(quantity > 0 ? VISIBLE : GONE);
        }
    }

    public void setTotalPrice(String price) {
        mPrice.setText(price);
    }

    public void setPriceVisible(boolean visible) {
        mPrice.setVisibility(visible ? VISIBLE : GONE);
    }
}
