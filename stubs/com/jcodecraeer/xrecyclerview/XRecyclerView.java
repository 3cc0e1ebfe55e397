// A small replacement for the XRecyclerView library: a support RecyclerView with header views, a
// pull-down refresh header, a load-more footer and the listener of both.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the caller's adapter: a refresh header when pull refresh is on, the added header views,
 * the caller's items, then one footer when load-more is on. The caller's positions are shifted by
 * getHeadersCount. While the header is attached, dragging down grows it by half the finger
 * distance; letting go at 60 dp or more calls onRefresh until refreshComplete. When scrolling
 * stops with the last caller item shown, onLoadMore is called until loadMoreComplete or setNoMore.
 */
public class XRecyclerView extends RecyclerView {
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE + 2;
    private static final float DRAG_RATE = 2f;

    private final List<View> mHeaderViews = new ArrayList<>();
    private final LinearLayout mRefreshHeader;
    private final LinearLayout mFootContainer;
    private final LinearLayout mDefaultFoot;
    private final ProgressBar mFootProgress;
    private final TextView mFootText;
    private View mFootView;
    private final int mRefreshHeight;
    private WrapAdapter mWrapAdapter;
    private LoadingListener mLoadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean isLoadingData;
    private boolean isNoMore;
    private boolean hideNoMore;
    private boolean isRefreshing;
    private int mRefreshProgressStyle;
    private int mLoadingMoreProgressStyle;
    private float mLastY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mRefreshHeader = new LinearLayout(context);
        mRefreshHeader.setGravity(Gravity.CENTER);
        // Only a spinner, where the library's refresh header shows an arrow and status text.
        mRefreshHeader.addView(new ProgressBar(context));
        mRefreshHeader.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        mDefaultFoot = new LinearLayout(context);
        mDefaultFoot.setGravity(Gravity.CENTER);
        int pad = mRefreshHeight / 6;
        mDefaultFoot.setPadding(0, pad, 0, pad);
        mFootProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFootText = new TextView(context);
        mDefaultFoot.addView(mFootProgress);
        mDefaultFoot.addView(mFootText);
        mFootView = mDefaultFoot;
        mFootContainer = new LinearLayout(context);
        mFootContainer.setOrientation(LinearLayout.VERTICAL);
        mFootContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFootContainer.addView(mFootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateFooter();
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    /** Puts the given view in place of the load-more footer. */
    public void setFootView(View view) {
        mFootContainer.removeAllViews();
        mFootView = view;
        mFootContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateFooter();
    }

    public void setPullRefreshEnabled(boolean enabled) {
        if (pullRefreshEnabled != enabled) {
            pullRefreshEnabled = enabled;
            if (mWrapAdapter != null) {
                mWrapAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        if (loadingMoreEnabled != enabled) {
            loadingMoreEnabled = enabled;
            if (!enabled) {
                isLoadingData = false;
            }
            if (mWrapAdapter != null) {
                mWrapAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only stored, and setLoadingMoreProgressStyle too: the platform ProgressBars stay, where the
     * library restyles its indicators.
     */
    public void setRefreshProgressStyle(int style) {
        mRefreshProgressStyle = style;
    }

    public void setLoadingMoreProgressStyle(int style) {
        mLoadingMoreProgressStyle = style;
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        updateFooter();
    }

    public void refreshComplete() {
        isRefreshing = false;
        setRefreshHeight(0);
        setNoMore(false);
    }

    public void setNoMore(boolean noMore) {
        setNoMore(noMore, false);
    }

    /** With hideFooter the end of the list is shown without the "no more" footer. */
    public void setNoMore(boolean noMore, boolean hideFooter) {
        isLoadingData = false;
        isNoMore = noMore;
        hideNoMore = noMore && hideFooter;
        updateFooter();
    }

    /** Clears the refresh, load-more and no-more states. */
    public void reset() {
        setNoMore(false);
        loadMoreComplete();
        refreshComplete();
    }

    /** Scrolls so that item {@code position} of the adapter is at the top of the list. */
    public void scrollToPositionPage(int position) {
        int target = position + getHeadersCount();
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(target, 0);
        } else {
            scrollToPosition(target);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    private int getHeadersCount() {
        return (pullRefreshEnabled ? 1 : 0) + mHeaderViews.size();
    }

    private void updateFooter() {
        boolean show = isLoadingData || (isNoMore && !hideNoMore);
        mFootView.setVisibility(show ? View.VISIBLE : View.GONE);
        mFootProgress.setVisibility(isLoadingData ? View.VISIBLE : View.GONE);
        mFootText.setText(isLoadingData ? "正在加载..." : "没有更多了");
    }

    private void setRefreshHeight(int height) {
        ViewGroup.LayoutParams lp = mRefreshHeader.getLayoutParams();
        lp.height = Math.max(0, height);
        mRefreshHeader.setLayoutParams(lp);
    }

    private boolean isOnTop() {
        return pullRefreshEnabled && mRefreshHeader.getParent() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (isOnTop() && !isRefreshing && mLoadingListener != null) {
                    int height = mRefreshHeader.getLayoutParams().height;
                    if (height > 0 || dy > 0) {
                        setRefreshHeight(height + (int) (dy / DRAG_RATE));
                        if (mRefreshHeader.getLayoutParams().height > 0) {
                            return false;
                        }
                    }
                }
                break;
            default:
                mLastY = -1;
                if (isOnTop() && !isRefreshing) {
                    if (mRefreshHeader.getLayoutParams().height >= mRefreshHeight && mLoadingListener != null) {
                        isRefreshing = true;
                        setRefreshHeight(mRefreshHeight);
                        mLoadingListener.onRefresh();
                    } else {
                        setRefreshHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        LayoutManager lm = getLayoutManager();
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || isLoadingData || !loadingMoreEnabled
                || isNoMore || isRefreshing || !(lm instanceof LinearLayoutManager)) {
            return;
        }
        // the footer shows nothing until loading starts, so the last item of the caller's adapter counts
        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        if (lm.getChildCount() > 0 && mWrapAdapter != null
                && last >= getHeadersCount() + mWrapAdapter.mAdapter.getItemCount() - 1) {
            isLoadingData = true;
            updateFooter();
            mLoadingListener.onLoadMore();
        }
    }

    private static class FixedHolder extends ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
        }
    }

    /** Headers, then the caller's items, then the footer. */
    private class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter mAdapter;

        WrapAdapter(Adapter adapter) {
            mAdapter = adapter;
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + getHeadersCount(), count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start + getHeadersCount(), count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + getHeadersCount(), count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + getHeadersCount(), count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return getHeadersCount() + mAdapter.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            int headers = getHeadersCount();
            if (position < headers) {
                if (pullRefreshEnabled) {
                    return position == 0 ? TYPE_REFRESH_HEADER : TYPE_HEADER_BASE + position - 1;
                }
                return TYPE_HEADER_BASE + position;
            }
            int inner = position - headers;
            if (inner >= mAdapter.getItemCount()) {
                return TYPE_FOOTER;
            }
            return mAdapter.getItemViewType(inner);
        }

        @Override
        public long getItemId(int position) {
            int inner = position - getHeadersCount();
            return inner >= 0 && inner < mAdapter.getItemCount() ? mAdapter.getItemId(inner) : NO_ID;
        }

        private boolean isFixedType(int viewType) {
            return viewType == TYPE_REFRESH_HEADER || viewType == TYPE_FOOTER
                    || (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + mHeaderViews.size());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new FixedHolder(detach(mRefreshHeader));
            } else if (viewType == TYPE_FOOTER) {
                return new FixedHolder(detach(mFootContainer));
            } else if (isFixedType(viewType)) {
                return new FixedHolder(detach(mHeaderViews.get(viewType - TYPE_HEADER_BASE)));
            }
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        private View detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!(holder instanceof FixedHolder)) {
                mAdapter.onBindViewHolder(holder, position - getHeadersCount());
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!(holder instanceof FixedHolder)) {
                mAdapter.onBindViewHolder(holder, position - getHeadersCount(), payloads);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (!(holder instanceof FixedHolder)) {
                mAdapter.onViewAttachedToWindow(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!(holder instanceof FixedHolder)) {
                mAdapter.onViewDetachedFromWindow(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof FixedHolder)) {
                mAdapter.onViewRecycled(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            mAdapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            mAdapter.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
