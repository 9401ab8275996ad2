package de.brilaro.cewe.applib.core.ui.task.locfinder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.log.Log;

/**
 * The view at the bottom of a location finder that shows the store the user picked: its name and
 * address, what the task adds about the store (e.g. its prices) and the button that chooses it.
 */
public abstract class AbsExtraBottomView extends LinearLayout {

    /**
     * The button of a finder's extra view was pressed for the store shown in it.
     */
    public interface ExtraViewButtonClickListener {
        void onClick(View v, StoreLocation selectedStore);
    }

    private final TextView mName;
    private final TextView mAddress;
    private final FrameLayout mExtra;
    private final Button mAction;
    private Runnable mOnClose;
    private StoreLocation mStore;
    private Thread mLoadExtra;

    public AbsExtraBottomView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = UIProperties.GetPadding();
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(0xFFFFFFFF);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        mName = new TextView(context);
        mName.setTypeface(Typeface.DEFAULT_BOLD);
        mAddress = new TextView(context);
        texts.addView(mName);
        texts.addView(mAddress);
        header.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (showCloseButton()) {
            Button close = new Button(context);
            close.setText(R.string.button_close);
            close.setOnClickListener(v -> {
                if (mOnClose != null) {
                    mOnClose.run();
                }
            });
            header.addView(close);
        }
        addView(header);

        mExtra = new FrameLayout(context);
        addView(mExtra, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mAction = new Button(context);
        mAction.setText(getButtonText());
        mAction.setOnClickListener(v -> {
            ExtraViewButtonClickListener listener = getButtonClickListener();
            if (listener != null) {
                listener.onClick(v, mStore);
            }
        });
        addView(mAction, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @return whether the task adds a view about the store
     */
    protected abstract boolean hasExtraView();

    /**
     * Called off the main thread.
     *
     * @return the task's view about the store, null for none
     */
    protected abstract View getExtraStoreView(StoreLocation selectedStore, XTCIService directory) throws InterruptedException;

    /**
     * @return what the button does with the store
     */
    public abstract ExtraViewButtonClickListener getButtonClickListener();

    /**
     * @return whether the view has a button that closes it again
     */
    public boolean showCloseButton() {
        return true;
    }

    public String getButtonText() {
        return getContext().getString(R.string.locfinder_select_shop);
    }

    public void setActionButtonEnabled(boolean enabled) {
        mAction.setEnabled(enabled);
    }

    /**
     * Run when the user closes the view.
     */
    void setOnCloseListener(Runnable onClose) {
        mOnClose = onClose;
    }

    public StoreLocation getStore() {
        return mStore;
    }

    /**
     * Shows the store; the task's view about it is made in the background.
     */
    void setStore(final StoreLocation store, final XTCIService xtci) {
        mStore = store;
        mName.setText(UtilStoreLocation.getNameFromStore(store));
        mAddress.setText(UtilStoreLocation.getFlatAddressFromStore(store));
        mExtra.removeAllViews();
        if (mLoadExtra != null) {
            mLoadExtra.interrupt();
        }
        if (!hasExtraView()) {
            return;
        }
        mLoadExtra = Forked.fork(() -> {
            try {
                final View extra = getExtraStoreView(store, xtci);
                main.runNow(() -> {
                    if (extra != null && store == mStore) {
                        mExtra.addView(extra);
                    }
                });
            } catch (InterruptedException e) {
                // another store was picked
            } catch (RuntimeException e) {
                Log.e(AbsExtraBottomView.class, e);
            }
        });
    }
}
