// A small replacement for SmartTabLayout's utils-v4 page list on support Fragments (the served
// 2.0.0 is built on androidx).
package com.ogaclejapan.smarttablayout.utils.v4;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class FragmentPagerItems extends ArrayList<FragmentPagerItem> {
    private final Context context;

    public FragmentPagerItems(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public static Creator with(Context context) {
        return new Creator(context);
    }

    public static class Creator {
        private final FragmentPagerItems items;

        public Creator(Context context) {
            items = new FragmentPagerItems(context);
        }

        public Creator add(int title, Class<? extends Fragment> clazz) {
            return add(items.getContext().getString(title), clazz);
        }

        public Creator add(CharSequence title, Class<? extends Fragment> clazz) {
            items.add(FragmentPagerItem.of(title, clazz));
            return this;
        }

        public FragmentPagerItems create() {
            return items;
        }
    }
}
