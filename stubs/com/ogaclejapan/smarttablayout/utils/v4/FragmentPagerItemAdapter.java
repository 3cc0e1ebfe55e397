// A small replacement for SmartTabLayout's utils-v4 adapter on support Fragments (the served 2.0.0
// is built on androidx): one page per FragmentPagerItem, and the live Fragment of each page.
package com.ogaclejapan.smarttablayout.utils.v4;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public class FragmentPagerItemAdapter extends FragmentPagerAdapter {
    private final PagerItemPages pages;

    public FragmentPagerItemAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm);
        this.pages = new PagerItemPages(pages);
    }

    @Override
    public int getCount() {
        return pages.getCount();
    }

    @Override
    public Fragment getItem(int position) {
        return pages.getItem(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return pages.instantiated(position, super.instantiateItem(container, position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pages.destroyed(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.getPageTitle(position);
    }

    /** The Fragment shown at position, or null when that page is not instantiated. */
    public Fragment getPage(int position) {
        return pages.getPage(position);
    }
}
