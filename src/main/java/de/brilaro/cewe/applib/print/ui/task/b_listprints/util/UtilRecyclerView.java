package de.brilaro.cewe.applib.print.ui.task.b_listprints.util;

import android.content.Context;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Touch handling of the list of prints.
 */
public final class UtilRecyclerView {

    /**
     * Told of an item that was swiped away.
     */
    public interface OnItemDismissed {
        void onItemDismissed(int position);
    }

    private UtilRecyclerView() {
    }

    /**
     * @return a handler that lets items be swiped away to either side; it is attached to a list
     *         with {@link ItemTouchHelper#attachToRecyclerView}
     */
    public static ItemTouchHelper createSwipeToDismissItemHandler(Context context, OnItemDismissed onDismissed) {
        return new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                                  @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onDismissed.onItemDismissed(position);
                }
            }
        });
    }

    /**
     * Takes the next touch that ends (lifted or cancelled) from the list and runs the action for
     * it; the list gets no part of it, and later touches reach it again.
     */
    public static void interceptNextTouchUpEvent(RecyclerView recyclerView, Runnable onTouchUp) {
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                int action = e.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    rv.removeOnItemTouchListener(this);
                    onTouchUp.run();
                    return true;
                }
                return true;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                int action = e.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    rv.removeOnItemTouchListener(this);
                    onTouchUp.run();
                }
            }
        });
    }
}
