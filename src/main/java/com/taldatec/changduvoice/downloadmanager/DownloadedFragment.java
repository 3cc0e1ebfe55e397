/*
 * Shows the user's downloaded books in a list and lets them delete the checked ones. It also keeps
 * the host DownloadManagerActivity's selection display in step with the list. init registers with
 * EventBus and builds the list, and onDestroyView unregisters. In between, DownLoadOptEvent and
 * DownloadSucess events reload or recount the list. Deletion goes through DownloadManager, with
 * the shared onBatTaskListener switching the loading view to loading and then back to content or
 * empty when the batch ends.
 */
package com.taldatec.changduvoice.downloadmanager;

import android.view.View;
import android.widget.Toast;

import com.solrovia.commonlib.base.BaseFragment;
import com.solrovia.commonlib.db.voice.BookDownloadRecord;
import com.solrovia.commonlib.eventbus.DownLoadOptEvent;
import com.solrovia.commonlib.eventbus.DownloadSucess;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.utils.RunOnUiThreadUtils;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.downloadmanager.adapter.DownloadedAdapter;
import com.taldatec.net.core.download.BatTaskListener;
import com.taldatec.net.core.download.DownloadManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadedFragment extends BaseFragment implements View.OnClickListener {
    XRecyclerView recyclerView;
    LoadingView mLoadingView;
    DownloadedAdapter mAdapter;

    @Override
    protected int getLayoutRes() {
        return R.layout.downloaded_layout;
    }

    @Override
    public void init(View content) {
        // greenrobot EventBus throws if the same subscriber registers twice, so this must stay
        // paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        mLoadingView = content.findViewById(R.id.loading_view);
        recyclerView = content.findViewById(R.id.recycler_view);
        recyclerView.setPullRefreshEnabled(false);
        mAdapter = new DownloadedAdapter(getActivity(), this);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        // Runs last because refreshUi dereferences mLoadingView and mAdapter, which are only set
        // above.
        refreshUi();
    }

    /**
     * Reports (all checked, checked count, total) to the host: 5 rows with 2 checked sends (false,
     * 2, 5), and 5 of 5 sends (true, 5, 5). A missing or empty adapter sends (false, 0, 0) and
     * shows the empty state. mLoadingView is used without a null check, so this must follow init.
     */
    public void refreshUi() {
        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
            List<BookDownloadRecord> optionalList = mAdapter.getCheckedBookList();
            if (getActivity() != null && getActivity() instanceof DownloadManagerActivity) {
                ((DownloadManagerActivity) getActivity()).refreshUi(
                        mAdapter.getItemCount() == optionalList.size(), optionalList.size(),
                        mAdapter.getItemCount());
            }
        } else {
            if (getActivity() != null && getActivity() instanceof DownloadManagerActivity) {
                ((DownloadManagerActivity) getActivity()).refreshUi(
                        false, 0, 0);
            }
            mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The first visible hint can arrive before init has found the views; it is dropped
            // because init calls refreshUi itself.
            if (isFirst && mLoadingView == null) {
                isFirst = false;
                return;
            }
            refreshUi();
        }
    }

    /**
     * Cleared by the first early visible hint so only that one is skipped.
     */
    boolean isFirst = true;

    /**
     * Does nothing if the activity is finishing or the list was never built. With nothing checked
     * it only shows a toast. With the "deleteDownLoadTips" preference true it deletes at once;
     * otherwise the dialog asks first. The checked list is captured now, so later selection
     * changes do not affect a pending dialog.
     */
    public void deleteconfirm() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (mAdapter != null) {
                final List<BookDownloadRecord> checkedBookList = mAdapter.getCheckedBookList();
                if (checkedBookList != null && checkedBookList.size() > 0) {
                    if (PreferenceUtil.getBoolean(getContext(), "deleteDownLoadTips")) {
                        DownloadManager.getInstance().deleteDownloadedBookList(checkedBookList, onBatTaskListener);
                    } else {
                        DeleteConfirmDialog deleteConfirmDialog = new DeleteConfirmDialog(getContext(), getString(R.string.delete_book_tips));
                        deleteConfirmDialog.setmOnConfirmListener(new DeleteConfirmDialog.OnConfirmListener() {
                            @Override
                            public void confirm() {
                                DownloadManager.getInstance().deleteDownloadedBookList(checkedBookList, onBatTaskListener);
                                deleteConfirmDialog.dismiss();
                            }
                        });
                        deleteConfirmDialog.show();
                    }
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.please_delete), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }


    /**
     * Delivered on the main thread, so views can be touched directly; the adapter gets every
     * state, but counts are re-sent to the host only when mPosition is 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownLoadOpt(DownLoadOptEvent event) {
        if (event != null && mAdapter != null) {
            mAdapter.notifyState(event.mState);
            if (event.mPosition == 0) {
                refreshUi();
            }
        }
    }

    /**
     * Callbacks may come from a worker thread, so each one posts its view work to the UI thread.
     * The view fields are null-checked because the batch can end after the view is gone.
     */
    BatTaskListener onBatTaskListener = new BatTaskListener() {
        @Override
        public void onStart() {
            RunOnUiThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLoadingView != null) {
                        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
                    }
                }
            });

        }

        @Override
        public void onFinish() {
            RunOnUiThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null) {
                        // The adapter reloads before refreshUi so the reported counts exclude the
                        // deleted books.
                        mAdapter.refresh();
                    }
                    if (mLoadingView != null) {
                        // refreshUi picks the content or empty state and reports the counts.
                        refreshUi();
                    }
                }
            });

        }

        @Override
        public void onError(Throwable e) {

        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadSucess(DownloadSucess sucess) {
        // Reloads the rows only; the host's counts are not re-sent here.
        mAdapter.refresh();
    }

    public DownloadedAdapter getmAdapter() {
        return mAdapter;
    }

    /**
     * Reloads rows without touching the loading state or the host's counts.
     */
    public void refresh() {
        if (mAdapter != null) {
            mAdapter.refresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering comes before deselectAll so no event reaches the adapter while it is being
        // cancelled.
        EventBus.getDefault().unregister(this);
        if (mAdapter != null) {
            mAdapter.deselectAll();
        }
    }
}
