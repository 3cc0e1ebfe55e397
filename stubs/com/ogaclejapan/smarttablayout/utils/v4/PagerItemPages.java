// Part of the small replacement for SmartTabLayout's utils-v4 adapters on support Fragments: the
// pages of FragmentPagerItemAdapter and FragmentStatePagerItemAdapter, and the live Fragment of each.
package com.ogaclejapan.smarttablayout.utils.v4;

import android.support.v4.app.Fragment;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

class PagerItemPages {
    private final FragmentPagerItems pages;
    private final SparseArray<WeakReference<Fragment>> holder = new SparseArray<>();

    PagerItemPages(FragmentPagerItems pages) {
        this.pages = pages;
    }

    int getCount() {
        return pages.size();
    }

    Fragment getItem(int position) {
        return pages.get(position).instantiate(pages.getContext(), position);
    }

    CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }

    /** Keeps item as the live page at position when it is a Fragment; gives item back. */
    Object instantiated(int position, Object item) {
        if (item instanceof Fragment) {
            holder.put(position, new WeakReference<>((Fragment) item));
        }
        return item;
    }

    void destroyed(int position) {
        holder.remove(position);
    }

    Fragment getPage(int position) {
        WeakReference<Fragment> ref = holder.get(position);
        return ref == null ? null : ref.get();
    }
}
