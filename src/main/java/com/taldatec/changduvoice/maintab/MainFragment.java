/*
 * Builds the home tab's pager from the tab list TabBusiness has stored. It draws the pager once in
 * init, then redraws it whenever TabResultEvent reports a new list. showTabs and onJumpBookstore
 * both call JumpUtil.getJumpFragment on each tab URL and drop tabs with no page, so a tab's pager
 * index is its position among the kept tabs. showTabs also sets the static isExistBookstore flag
 * for other code to read. The EventBus registration made in init is removed in onDestroy.
 */
package com.taldatec.changduvoice.maintab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.solrovia.commonlib.base.BaseMainFragment;
import com.solrovia.commonlib.eventbus.JumpBookstoreEvent;
import com.solrovia.commonlib.eventbus.TabResultEvent;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.bookstore.BookstoreFragment;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.utils.JumpUtil;
import com.taldatec.changduvoice.web.WebViewFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The home tab of MainActivity: the search and message entries above a pager of the top tabs that
 * TabBusiness fetches; each tab's URL picks its page (JumpUtil.getJumpFragment).
 */
public class MainFragment extends BaseMainFragment {

    /** Whether a top tab shows the bookstore, so JumpUtil can switch to it instead of opening it. */
    public static boolean isExistBookstore;
    /**
     * Static, so getInstance hands out one fragment for the whole process. It is created lazily on
     * the first call.
     */
    private static BaseMainFragment mInstance;
    private SmartTabLayout mTabLayout;
    private ViewPager mViewPager;

    public static BaseMainFragment getInstance() {
        if (mInstance == null) {
            mInstance = new MainFragment();
        }
        return mInstance;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_main_tab;
    }

    @Override
    public void init(View view) {
        mTabLayout = (SmartTabLayout) view.findViewById(R.id.main_tab);
        mViewPager = (ViewPager) view.findViewById(R.id.main_viewpager);
        // Draws the tabs stored from the last fetch before subscribing, so the pager has pages
        // even if no new list arrives. Later lists replace them through onTabResult.
        showTabs(TabBusiness.getTabs());
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // the title bar lies in this fragment's view, which the activity finds only once it is attached
        CommonTitleBar.setMainTitle(getActivity());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabResult(TabResultEvent event) {
        showTabs(TabBusiness.getTabs());
    }

    /** Shows the bookstore tab. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJumpBookstore(JumpBookstoreEvent event) {
        List<TabResult> tabs = TabBusiness.getTabs();
        // Counts only tabs that got a page, as showTabs does. For tabs [A with no page, B,
        // bookstore], the bookstore gets index 1, not 2.
        int index = 0;
        for (TabResult tab : tabs) {
            Class<? extends Fragment> page = JumpUtil.getJumpFragment(tab.getUrl());
            if (page == BookstoreFragment.class) {
                mViewPager.setCurrentItem(index);
                return;
            }
            if (page != null) {
                index++;
            }
        }
    }

    private void showTabs(List<TabResult> tabs) {
        FragmentPagerItems pages = new FragmentPagerItems(getActivity());
        // Reset before the loop so the flag reflects only the current list. The |= keeps it true
        // once any tab maps to BookstoreFragment.
        isExistBookstore = false;
        for (TabResult tab : tabs) {
            Class<? extends Fragment> page = JumpUtil.getJumpFragment(tab.getUrl());
            isExistBookstore |= page == BookstoreFragment.class;
            if (page != null) {
                Bundle args = new Bundle();
                // Every page, whatever its class, receives the tab URL under WebViewFragment.URL.
                args.putString(WebViewFragment.URL, tab.getUrl());
                pages.add(FragmentPagerItem.of(tab.getName(), page, args));
            }
        }
        // An empty list leaves the previous adapter and tabs on screen instead of showing an empty
        // pager.
        if (pages.isEmpty()) {
            return;
        }
        // A new adapter replaces all pages. The child fragment manager keeps them inside this
        // fragment.
        mViewPager.setAdapter(new FragmentPagerItemAdapter(getChildFragmentManager(), pages));
        mTabLayout.setViewPager(mViewPager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
