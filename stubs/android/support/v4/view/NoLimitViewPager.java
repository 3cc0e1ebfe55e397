// A small replacement for NoLimitViewPager (a ViewPager that also allows an offscreen page limit of
// 0): here the support ViewPager itself, which keeps at least one page on each side.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

public class NoLimitViewPager extends ViewPager {
    public NoLimitViewPager(Context context) {
        super(context);
    }

    public NoLimitViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
