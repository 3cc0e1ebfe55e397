package com.solrovia.commonlib.ui.dragview;

/**
 * Implemented by a ViewHolder of a DragRecyclerView.
 */
public interface OnDragItemListener {

    /** The item was picked up for dragging. */
    void onItemSelected();

    /** The drag of the item ended. */
    void onItemFinish();

    /** Whether a long press may start dragging this item. */
    boolean isDrag();

    /** The item was tapped. */
    void onItemClick();
}
