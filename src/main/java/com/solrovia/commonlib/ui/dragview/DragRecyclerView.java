/*
 * Attaches an ItemTouchHelper at construction, and its callback drives drag-to-reorder. Dragging
 * starts only through an explicit startDrag call, which OnRecyclerItemClickListener makes on a
 * long press. Both startDrag and the callback check that the holder implements OnDragItemListener
 * and that its isDrag() returns true. During a drag, the callback hands each move between adapter
 * positions to the adapter when it implements OnDragItemMoveListener, and reports pick-up and
 * release to the holder.
 */
package com.solrovia.commonlib.ui.dragview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;

/**
 * A RecyclerView whose items can be reordered by dragging. A long press (through its
 * OnRecyclerItemClickListener) picks up an item whose holder is an OnDragItemListener that allows
 * it (isDrag); each move is passed to the adapter when it is an OnDragItemMoveListener.
 */
public class DragRecyclerView extends RecyclerView {

    /**
     * Created in the three-argument constructor, which the other two reach through this(...), so
     * the helper is attached however the view is built.
     */
    private final ItemTouchHelper itemTouchHelper;

    public DragRecyclerView(Context context) {
        this(context, null);
    }

    public DragRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemTouchHelper = new ItemTouchHelper(new DragCallback());
        itemTouchHelper.attachToRecyclerView(this);
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener listener) {
        addOnItemTouchListener(listener);
    }

    void startDrag(ViewHolder vh) {
        // Holders that cannot drag are skipped without notice, so a long press on them only
        // reaches onItemLongClick.
        if (vh instanceof OnDragItemListener && ((OnDragItemListener) vh).isDrag()) {
            itemTouchHelper.startDrag(vh);
        }
    }

    private class DragCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            // Zero flags make the helper neither drag nor swipe this holder.
            if (!(viewHolder instanceof OnDragItemListener) || !((OnDragItemListener) viewHolder).isDrag()) {
                return makeMovementFlags(0, 0);
            }
            // Lists move only up and down; a grid also allows left and right, so an item can cross
            // into a neighbouring column. The swipe flags are 0 in every case.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
            // Returning false keeps the dragged item in place when the item under it may not be
            // dragged, so undraggable items are never pushed aside.
            if (!(target instanceof OnDragItemListener) || !((OnDragItemListener) target).isDrag()) {
                return false;
            }
            Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof OnDragItemMoveListener) {
                ((OnDragItemMoveListener) adapter).onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }
            // Without an adapter that can move its data, the move is refused.
            return false;
        }

        @Override
        public void onSwiped(ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Drags start from OnRecyclerItemClickListener's long press.
            return false;
        }

        @Override
        public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Only the start of a drag is reported. When the state returns to idle the holder
            // passed in is null, and the instanceof check skips it.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof OnDragItemListener) {
                ((OnDragItemListener) viewHolder).onItemSelected();
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
            // Runs once the drag and its settle animation are over, so onItemFinish pairs with the
            // earlier onItemSelected.
            super.clearView(recyclerView, viewHolder);
            if (viewHolder instanceof OnDragItemListener) {
                ((OnDragItemListener) viewHolder).onItemFinish();
            }
        }
    }
}
