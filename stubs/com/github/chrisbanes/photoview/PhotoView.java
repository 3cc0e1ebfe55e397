// A small replacement for the newer PhotoView package: the served uk.co.senab.photoview.PhotoView under this name.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    /** As in the newer package, a tap on the picture reaches the click listener. */
    @Override
    public void setOnClickListener(final OnClickListener l) {
        super.setOnClickListener(l);
        setOnViewTapListener(l == null ? null : new uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(android.view.View view, float x, float y) {
                l.onClick(view);
            }
        });
    }
}
