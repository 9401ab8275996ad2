package de.brilaro.cewe.applib.core.ui.task.editor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDEvent;
import de.brilaro.android.core.ui.dnd.Transferable;

/**
 * The drop targets over the page while something that applies to pages (a layout, a background)
 * is dragged: the view is split side by side into its sections (left page, this double page, all
 * pages, right page), each drawn by its drawable, and a drop on a section applies the data to
 * the pages the section names. It shows itself when such a drag starts and hides when it ends.
 */
public class ViewDragTargets extends View {

    /**
     * The pages a drop applies to.
     */
    public enum DropSection {
        APPLY_TO_LEFT_PAGE,
        APPLY_TO_RIGHT_PAGE,
        APPLY_TO_CURRENT_PAGE,
        APPLY_TO_ALL_PAGES
    }

    /**
     * A part of the view: where it applies a drop, and how it looks.
     */
    public static class Section {
        private final DropSection mDropSection;
        private final Drawable mDrawable;

        public Section(DropSection dropSection, Drawable drawable) {
            mDropSection = dropSection;
            mDrawable = drawable;
        }

        public DropSection getDropSection() {
            return mDropSection;
        }

        public Drawable getDrawable() {
            return mDrawable;
        }
    }

    /**
     * Told when the targets show for a drag and when they hide again.
     */
    public interface ListenerViewDragTargets {
        void onHide();

        void onShow(DnDEvent event);
    }

    /**
     * Tells which drags the targets are for.
     */
    public interface Filter {
        boolean accepts(Transferable transferable);
    }

    /**
     * Applies a drop on a section.
     */
    public interface ListenerDropSection {
        /**
         * @return whether the data was taken
         */
        boolean onDropSection(DropSection section, Transferable transferable);
    }

    private final List<Section> mSections = new ArrayList<>();
    private ListenerViewDragTargets mListener;
    private DnDContext mDnDContext;
    private int mHovered = -1;

    public ViewDragTargets(Context context, Section... sections) {
        super(context);
        mSections.addAll(Arrays.asList(sections));
        setBackgroundColor(Color.argb(0xA0, 0x20, 0x20, 0x20));
    }

    public void setListener(ListenerViewDragTargets listener) {
        mListener = listener;
    }

    /**
     * Replaces the sections, e.g. for the pages of the group shown.
     */
    public void setSections(List<Section> sections) {
        mSections.clear();
        mSections.addAll(sections);
        mHovered = -1;
        invalidate();
    }

    /**
     * Makes the view a drop target of the drags that the filter accepts.
     */
    public void initDnD(DnDContext context, Filter filter, ListenerDropSection onDrop) {
        if (mDnDContext != null) {
            mDnDContext.removeDropTarget(this);
        }
        mDnDContext = context;
        context.addDropTarget(this, event -> {
            if (!filter.accepts(event.getTransferable())) {
                return false;
            }
            switch (event.getAction()) {
                case STARTED:
                    setVisibility(View.VISIBLE);
                    if (mListener != null) {
                        mListener.onShow(event);
                    }
                    return true;
                case ENTERED:
                case MOVED:
                    hover(sectionAt(event.getX()));
                    return true;
                case EXITED:
                    hover(-1);
                    return true;
                case DROPPED: {
                    final int i = sectionAt(event.getX());
                    hover(-1);
                    return i >= 0 && onDrop.onDropSection(mSections.get(i).getDropSection(), event.getTransferable());
                }
                case ENDED:
                    hide();
                    return true;
                default:
                    return false;
            }
        });
    }

    private int sectionAt(float x) {
        if (mSections.isEmpty() || getWidth() == 0) {
            return -1;
        }
        final int i = (int) (x * mSections.size() / getWidth());
        return i < 0 || i >= mSections.size() ? -1 : i;
    }

    private void hover(int index) {
        if (index != mHovered) {
            mHovered = index;
            for (int i = 0; i < mSections.size(); i++) {
                final Drawable d = mSections.get(i).getDrawable();
                if (d instanceof DropTargetBg) {
                    ((DropTargetBg) d).setHighlighted(i == index);
                }
            }
            invalidate();
        }
    }

    private void hide() {
        hover(-1);
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.INVISIBLE);
            if (mListener != null) {
                mListener.onHide();
            }
        }
    }

    /**
     * Back while the targets show hides them and ends the drag.
     *
     * @return true when back was used here
     */
    public boolean onBackButtonPress() {
        if (getVisibility() != View.VISIBLE) {
            return false;
        }
        if (mDnDContext != null) {
            mDnDContext.cancel();
        }
        hide();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSections.isEmpty()) {
            return;
        }
        final int w = getWidth() / mSections.size();
        for (int i = 0; i < mSections.size(); i++) {
            final Drawable d = mSections.get(i).getDrawable();
            d.setBounds(i * w, 0, (i + 1) * w, getHeight());
            d.draw(canvas);
        }
    }
}
