// A small replacement for SmartTabLayout's utils-v4 page item on support Fragments (the served
// 2.0.0 is built on androidx): a title, a Fragment class and its arguments.
package com.ogaclejapan.smarttablayout.utils.v4;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class FragmentPagerItem {
    private static final String KEY_POSITION = "FragmentPagerItem:Position";
    private final CharSequence title;
    private final String className;
    private final Bundle args;

    protected FragmentPagerItem(CharSequence title, String className, Bundle args) {
        this.title = title;
        this.className = className;
        this.args = args;
    }

    public static FragmentPagerItem of(CharSequence title, Class<? extends Fragment> clazz) {
        return of(title, clazz, new Bundle());
    }

    public static FragmentPagerItem of(CharSequence title, Class<? extends Fragment> clazz, Bundle args) {
        return new FragmentPagerItem(title, clazz.getName(), args);
    }

    public CharSequence getTitle() {
        return title;
    }

    /** A new Fragment of this item, with its arguments and its position among the pages. */
    public Fragment instantiate(Context context, int position) {
        Bundle bundle = args == null ? new Bundle() : new Bundle(args);
        bundle.putInt(KEY_POSITION, position);
        return Fragment.instantiate(context, className, bundle);
    }
}
