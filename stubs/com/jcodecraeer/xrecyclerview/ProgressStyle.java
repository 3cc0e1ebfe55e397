// A stand-in for the XRecyclerView library's progress style numbers (the style is stored, not drawn).
package com.jcodecraeer.xrecyclerview;

public class ProgressStyle {
    public static final int BallSpinFadeLoader = 22;
}
