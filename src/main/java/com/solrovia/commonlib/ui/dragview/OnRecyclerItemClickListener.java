/*
 * Feeds every touch event the RecyclerView passes to it into a GestureDetectorCompat, which calls
 * ItemGestureListener on a single tap or a long press. ItemGestureListener finds the holder under
 * the touch point, notifies the holder when it is an OnDragItemListener, and then calls the
 * subclass's onItemClick or onItemLongClick. onInterceptTouchEvent always returns false, so
 * scrolling and the children's own clicks keep working while the listener only watches.
 */
package com.solrovia.commonlib.ui.dragview;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's items into onItemClick / onItemLongClick with
 * the item's ViewHolder. On a DragRecyclerView a long press also starts dragging the item.
 */
public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    /**
     * The view searched for holders. It has to be the one this listener is added to, or the touch
     * coordinates point into the wrong view.
     */
    private final RecyclerView recyclerView;
    private final GestureDetectorCompat gestureDetector;

    public OnRecyclerItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new ItemGestureListener());
    }

    public abstract void onItemClick(RecyclerView.ViewHolder vh);

    public abstract void onItemLongClick(RecyclerView.ViewHolder vh);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false lets the event go on to the RecyclerView and its children; the detector
        // has already seen it.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private RecyclerView.ViewHolder findHolder(MotionEvent e) {
        // Coordinates are relative to the RecyclerView. A touch between items or on padding finds
        // no child, returns null and triggers no callback.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        return child == null ? null : recyclerView.getChildViewHolder(child);
    }

    private class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            RecyclerView.ViewHolder vh = findHolder(e);
            if (vh != null) {
                if (vh instanceof OnDragItemListener) {
                    ((OnDragItemListener) vh).onItemClick();
                }
                onItemClick(vh);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            RecyclerView.ViewHolder vh = findHolder(e);
            if (vh != null) {
                // The drag is attempted before onItemLongClick, and startDrag itself skips holders
                // whose isDrag is false.
                if (recyclerView instanceof DragRecyclerView) {
                    ((DragRecyclerView) recyclerView).startDrag(vh);
                }
                onItemLongClick(vh);
            }
        }
    }
}
