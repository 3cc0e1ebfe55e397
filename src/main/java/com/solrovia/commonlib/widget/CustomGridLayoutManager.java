/*
 * GridLayoutManager that catches IndexOutOfBoundsException from a layout pass, logs its message as
 * a warning and drops that pass instead of letting the exception propagate.
 */
package com.solrovia.commonlib.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * A GridLayoutManager that survives RecyclerView's "Inconsistency detected"
 * IndexOutOfBoundsException (see CustomLinearLayoutManager).
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("CustomGridLayoutManager", "layout skipped: " + e.getMessage());
        }
    }
}
