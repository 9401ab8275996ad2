/*
 * Serves as the base for a calendar assistant step in which the user picks a style from a vertical
 * list of tiles. Subclasses supply the style items, their caption resources, drawables and row
 * mode. getStyles turns these into sorted AssistentItems and preselects the one matching the
 * current settings. A full-height expanded image view sits on top of the content and gets the
 * first chance to handle back presses. onMeasure and onLayout size that view, and an optional key
 * view, against the controller's height.
 */
package de.brilaro.cewe.applib.calendar.ui.task.assistent;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.assistent.AbsUISAssistent;
import de.brilaro.cewe.applib.core.ui.task.assistent.AbsViewProjectOptions;
import de.brilaro.cewe.applib.core.ui.task.assistent.ViewKey;
import de.brilaro.cewe.applib.core.ui.task.assistent.ViewProjectOptionsVertical;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.views.ExpandedImageView;
import de.brilaro.cewe.resources.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

import org.slf4j.LoggerFactory;

public abstract class AbsUISAssistentStyleCAL extends AbsUISAssistent<UIController<?>,WDYActivity> {

    /**
     * Used only to derive the key view's height in onMeasure, which is this value divided by 1.5.
     */
    private int mPadding = UIProperties.dipToPix(100,75,50);

    private ViewKey mViewKey;
    protected AbsViewProjectOptions mViewProjectOptions;



    protected ExpandedImageView mExpandedImageView;

    public AbsUISAssistentStyleCAL(UIController<?> controller, InfoAssistent infoAssistent) throws SwitchingException {
        super(controller, infoAssistent,false);
        setBackgroundColor(0xFF646464,false);

        // The same inset is applied on all four sides of the zoomed image.
        int padding = UIProperties.dipToPix(50,25);
        mExpandedImageView = new ExpandedImageView(controller);
        mExpandedImageView.setImagePadding(padding, padding, padding, padding);
        // Because click-to-close is off, the zoomed image is dismissed through the back handling
        // in goBack.
        mExpandedImageView.setClickToCloseEnabled(false);
        mExpandedImageView.setHideActionBarOnZoom(true);
        mExpandedImageView.setBottomBarVisibility(View.VISIBLE);
        mExpandedImageView.setBackgroundResource(R.drawable.default_structured_background);

        // Added as a child so that onMeasure and onLayout can stretch it over the controller's
        // full height.
        addView(mExpandedImageView);

    }

    @Override
    protected void createContentView() {

        // The anonymous subclass puts a centered multicolor hint text above the tiles.
        mViewProjectOptions = new ViewProjectOptionsVertical(getContext(),-1,mController.getWidth(),mController.getHeight()) {
            @Override
            protected View getHeader() {
                TextView txt = new TextView(getContext());
                txt.setText(R.string.assistant_calendar_multicolor_text);
                txt.setGravity(Gravity.CENTER_HORIZONTAL);
                txt.setTextColor(getContext().getResources().getColor(R.color.fg_80));
                int padding = (int) getContext().getResources().getDimension(R.dimen.defaultPadding);
                txt.setPadding(padding,padding,padding,padding);
                return txt;
            }
        };
        mViewProjectOptions.setInformationTiles(getStyles(), isSingleRow(),null);
        // Choosing a tile moves the assistant on to the next view with that tile.
        mViewProjectOptions.setListernerAssistent((t) -> nextView(t));
        setContentView(mViewProjectOptions);
    }

    @Override
    protected boolean goBack() {
        // The expanded view can consume the back press first, for example while zoomed; only
        // otherwise does normal back navigation run.
        if(mExpandedImageView != null && mExpandedImageView.onBackButtonPress()) {
            return true;
        } else {
            return super.goBack();
        }
    }

    @Override
    public boolean dispatchBackButtonClick() {
        return goBack();
    }

    protected List<AssistentItem> getStyles() {
        List<AssistentItem> items = new ArrayList<>();

        try {
            // If getList or building an item throws, the error is logged and the items built so
            // far are still sorted and returned.
            List<Item> styleItems = getList();
            for (Item styleItem : styleItems) {
                String name = styleItem.getId();

                AssistentItem newItem = new AssistentItem();
                int res = getStyleResIdCaption(name);
                // A resource id of 0 means no caption resource exists, so the caption stays empty
                // instead of calling getString.
                if (res == 0) {
                    newItem.setCaption("");
                } else {
                    newItem.setCaption(mContext.getString(res));
                }
                newItem.setId(styleItem.getId());
                newItem.setOrder(styleItem.getViewOrder());
                // This value is temporary, because the loop after sorting overwrites it.
                newItem.setSelectionOrder(styleItem.getSelectOrder());
                newItem.setDrawableResource(0);
                newItem.setSmallDrawable(getStyleDrawable(name));
                newItem.setBigDrawable(getStyleDrawable(name));
                newItem.setIsMulticolor(true);

                items.add(newItem);
            }
        } catch (Exception e) {
            LoggerFactory.getLogger(getClass()).warn("failed to get styles", e);
        }


        Collections.sort(items, new AssistentItemComparator());

        // Renumbers the selection order 0..n-1 to match the sorted position, so the later sort by
        // selection order keeps this same order.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelectionOrder(i);
        }

        // selectedBestCandidate falls back to index 0, so it must not see an empty list.
        if (!items.isEmpty()) {
            selectedBestCandidate(items);
        }


        return items;
    }

    protected void selectedBestCandidate(List<AssistentItem> items) {
        List<AssistentItem> sortedItems = new ArrayList<>(items);
        // Subtraction cannot overflow here, because the selection orders are the small indexes
        // 0..n-1.
        Collections.sort(sortedItems, (lhs,rhs)->lhs.getSelectionOrder() - rhs.getSelectionOrder());

        for (int i = 0; i < sortedItems.size(); i++) {
            AssistentItem candidate = sortedItems.get(i);
            // With no stored style the loop stops at once; for items A, B, C, a stored style "B"
            // selects B, while null or an unknown id selects A.
            if(mSettings.getStyle() == null) {
                break;
            }
            if(candidate.getId().equals(mSettings.getStyle())) {
                candidate.setSelected(true);
                return;
            }
        }
        sortedItems.get(0).setSelected(true);
    }

    /*
           resource getters
     */
    @Override
    public String getName() {
        return "Assistent style";
    }

    protected abstract int getStyleResIdCaption(String style);

    protected abstract int getStyleResIdImage(String style);

    protected abstract Future<Drawable> getStyleDrawable(String style);

    protected abstract List<Item> getList()throws Exception;

    protected abstract boolean isSingleRow();


    /*
        UI Helpermethods
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        if(mViewKey != null) {
            // The key gets an exact height of mPadding/1.5 truncated to int, so a padding of 150
            // px gives 100 px.
            mViewKey.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (mPadding / 1.5), MeasureSpec.EXACTLY));
        }

        mExpandedImageView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mController.getHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(mViewKey != null) {
            // Pins the key to the bottom edge of the controller area, with its top at controller
            // height minus its measured height.
            mViewKey.layout(l, mController.getHeight() - mViewKey.getMeasuredHeight(), r, mController.getHeight());
        }


        // Covers the area from the top down to the controller's height, across the full width,
        // over the content.
        mExpandedImageView.layout(0, 0, r, mController.getHeight());
    }

    @Override
    protected boolean isPriceInformationVisible() {
        return false;
    }
}
