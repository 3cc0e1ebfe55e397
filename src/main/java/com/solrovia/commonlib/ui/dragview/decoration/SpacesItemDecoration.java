/*
 * Computes each item's offsets from its adapter position. For a GridLayoutManager it also uses the
 * item's span index, span group and span size, so a gap is added to the right of every item that
 * does not reach the last column and above every row but the first.
 */
package com.solrovia.commonlib.ui.dragview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps (pixels) between the cells of a grid: horizontalSpace between columns, verticalSpace
 * between rows, none at the outer edges. Other layouts get verticalSpace between items.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpace;
    private final int verticalSpace;

    public SpacesItemDecoration(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed, or not yet bound to a position, gets no offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            int spanCount = grid.getSpanCount();
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            int column = lookup.getSpanIndex(position, spanCount);
            int row = lookup.getSpanGroupIndex(position, spanCount);
            int size = lookup.getSpanSize(position);
            // With 3 spans, an item of size 1 in column 1 gets the right gap (1 + 1 < 3). One in
            // column 2 reaches the edge and gets 0, as does a full-width item of size 3.
            outRect.right = column + size < spanCount ? horizontalSpace : 0;
            outRect.top = row > 0 ? verticalSpace : 0;
        } else {
            // Only the first item goes without a top gap; other layouts get no side gaps at all.
            outRect.top = position > 0 ? verticalSpace : 0;
        }
    }
}
