package com.solrovia.commonlib.ui.dragview;

/**
 * Implemented by the adapter of a DragRecyclerView: a dragged item moved from one adapter position
 * to another.
 */
public interface OnDragItemMoveListener {

    void onItemMove(int fromPosition, int toPosition);
}
