/*
 * Row of tabs built in two steps. First, items are queued with addTab or addTabAtFirst. Then
 * populateTabStrip turns each queued item, in list order, into a child view. The views are kept in
 * mTabViews in the same order, so check(index) can click one by position. Every click, whether by
 * touch or by check, goes through one listener. That listener moves the selected state to the
 * clicked view, then passes the view and its item to the OnTabClickListener.
 */
package com.solrovia.commonlib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.commonlib.R;

import java.util.LinkedList;

public class TabsView extends LinearLayout {
    private Context mContext;
    /**
     * Items in display order; only populateTabStrip reads them.
     */
    private LinkedList<TabItem> mTabItems;
    /**
     * Views in the order they were added as children, so an index here matches the tab's child
     * position.
     */
    private LinkedList<View> mTabViews;
    /**
     * The one view marked selected; it is null until the first click.
     */
    private View mLastSelectView = null;
    private OnTabClickListener mOnTabClickListener;


    public TabsView(Context context) {
        super(context);
        init();
    }

    public TabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public TabsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public enum TabType {
        HOME, VOICE, MINE
    }

    public static class TabItem {
        /**
         * Drawable resource id and label for the default tab layout. They are unused when the item
         * is a CustomTabItem.
         */
        public int imgRes;
        public String text;
        public TabType tabType;

        public TabItem(TabType tabType) {
            this.tabType = tabType;
        }

        public TabItem(int imgRes, String text, TabType tabType) {
            this.imgRes = imgRes;
            this.text = text;
            this.tabType = tabType;
        }
    }

    public static class CustomTabItem extends TabItem {
        /**
         * This view is used as the tab as it is. It must not have a parent yet, because addView
         * rejects a view that already has one.
         */
        public View view;

        public CustomTabItem(View view, TabType tabType) {
            super(tabType);
            this.view = view;
        }

    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        mOnTabClickListener = onTabClickListener;
    }

    public interface OnTabClickListener {
        void onClick(View v, TabItem item);
    }

    private void init() {
        mTabItems = new LinkedList<>();
        mTabViews = new LinkedList<>();
        mContext = getContext();
    }

    /**
     * 这个方法在调用{@link TabsView#populateTabStrip()}之后，调用无效
     */
    public TabsView addTab(TabItem item) {
        mTabItems.add(item);
        return this;
    }

    public TabsView addTabAtFirst(TabItem item) {
        // Like addTab, this only takes effect before populateTabStrip, and it makes the item the
        // first child.
        mTabItems.addFirst(item);
        return this;
    }

    public void populateTabStrip() {
        for (int i = 0; i < mTabItems.size(); i++) {
            TabItem item = mTabItems.get(i);
            addTabView(item);
        }
    }

    private void addTabView(final TabItem item) {
        View tabView;
        if (item instanceof CustomTabItem) {
            tabView = ((CustomTabItem) item).view;
        } else {
            tabView = View.inflate(mContext, R.layout.main_tab_item_layout, null);
            ImageView tabIcon = (ImageView) tabView.findViewById(R.id.tab_icon);
            TextView tabText = (TextView) tabView.findViewById(R.id.tab_text);
            tabIcon.setImageResource(item.imgRes);
            tabText.setText(item.text);
        }
        // Width 0 with weight 1 gives every tab an equal share of the width in a horizontal row,
        // whatever its content.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.width = 0;
        layoutParams.weight = 1;
        addView(tabView, layoutParams);
        // The listener keeps the item, so the callback reports which TabItem was tapped, custom
        // views included.
        tabView.setOnClickListener(new InternalTabClickListener(item));
        mTabViews.add(tabView);
    }


    private class InternalTabClickListener implements OnClickListener {
        TabItem item;

        public InternalTabClickListener(TabItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Clearing the previous selection first keeps exactly one tab selected. Clicking the
            // same tab again just reselects it and still notifies the listener.
            if (mLastSelectView != null) {
                mLastSelectView.setSelected(false);
            }
            v.setSelected(true);
            mLastSelectView = v;
            if (mOnTabClickListener != null) {
                mOnTabClickListener.onClick(v, item);
            }
        }
    }

    public void check(int index) {
        // An index past the last tab is ignored. performClick runs the normal click path, so the
        // listener is notified just as for a tap.
        if (index < mTabViews.size()) {
            mTabViews.get(index).performClick();
        }
    }
}
