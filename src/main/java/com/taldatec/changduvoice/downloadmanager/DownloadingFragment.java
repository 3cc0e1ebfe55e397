/*
 * Lists voice downloads still in progress, lets the user delete checked ones, and drives one bar
 * that either pauses all downloads or starts them all. Totals come from the database's downloading
 * record list, not from the adapter, while checked items come from the adapter. init registers
 * with EventBus and onDestroyView unregisters. In between, DownLoadOptEvent and
 * AddVoiceDownloadEvent keep the list, host counts and bar in step. Batch start, stop and delete
 * all report through the shared onBatTaskListener, which shows loading until the batch finishes.
 */
package com.taldatec.changduvoice.downloadmanager;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.commonlib.base.BaseFragment;
import com.solrovia.commonlib.db.CommonDbBusiness;
import com.solrovia.commonlib.db.voice.VoiceDownloadRecord;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.AddVoiceDownloadEvent;
import com.solrovia.commonlib.eventbus.DownLoadOptEvent;
import com.solrovia.commonlib.eventbus.DownloadingNumRefresh;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.utils.RunOnUiThreadUtils;
import com.solrovia.commonlib.utils.Utility;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.VoiceApp;
import com.taldatec.changduvoice.album.DownloadTipsDialog;
import com.taldatec.changduvoice.downloadmanager.adapter.DownloadingAdapter;
import com.taldatec.changduvoice.setting.SettingsPresenter;
import com.taldatec.net.core.download.BatTaskListener;
import com.taldatec.net.core.download.DownState;
import com.taldatec.net.core.download.DownloadManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadingFragment extends BaseFragment implements View.OnClickListener {

    DownloadingAdapter mAdapter;
    LoadingView mLoadingView;
    XRecyclerView recyclerView;
    LinearLayout llSuspendAll;
    TextView tvSuspendAll;
    @Override
    protected int getLayoutRes() {
        return R.layout.downloading_layout;
    }


    @Override
    public void init(View content) {
        EventBus.getDefault().register(this);
        mLoadingView = content.findViewById(R.id.loading_view);
        llSuspendAll = content.findViewById(R.id.ll_suspend_all);
        tvSuspendAll = content.findViewById(R.id.tv_suspend_all);
        recyclerView = content.findViewById(R.id.recycler_view);
        recyclerView.setPullRefreshEnabled(false);
        mAdapter = new DownloadingAdapter(getActivity(), this);
        // This is the only place the bar's visibility is set, so it reflects whether rows existed
        // when the view was built.
        llSuspendAll.setVisibility(mAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        initListener();
        // setSwich sets the bar's label, which onClick later reads to pick between starting and
        // pausing.
        setSwich();
    }

    private void initListener() {
        llSuspendAll.setOnClickListener(this);
    }

    public void refresh() {
        if (mAdapter != null) {
            mAdapter.refresh();
        }
    }

    /**
     * Uses the database list size as the total and the adapter's checked list for the selection: 4
     * records with 4 checked sends (true, 4, 4), and 4 with 1 checked sends (false, 1, 4). On an
     * empty list it posts DownloadingNumRefresh(0), sends (false, 0, 0) and shows the empty state,
     * but only when hosted by DownloadManagerActivity. setSwich runs after either branch.
     */
    public void refreshUi() {
        List<VoiceDownloadRecord> parts = CommonDbBusiness.getInstance().getVoiceDownloadingRecordList();
        if (mAdapter != null && parts != null && parts.size() > 0) {
            mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
            List<VoiceDownloadRecord> optionalList = mAdapter.getCheckedDownloadingList();
            if (getActivity() != null && getActivity() instanceof DownloadManagerActivity) {
                ((DownloadManagerActivity) getActivity()).refreshUi(
                        parts.size() == optionalList.size(), optionalList.size(),
                        parts.size());
            }
        } else {
            if (getActivity() instanceof DownloadManagerActivity) {
                EventBus.getDefault().post(new DownloadingNumRefresh(0));
                ((DownloadManagerActivity) getActivity()).refreshUi(
                        false, 0, 0);
                mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
            }
        }
        setSwich();
    }

    /**
     * Counts records whose download info is in DownState.DOWN. Any such record gives the pause-all
     * icon and suspend_all label; none gives the other icon and suspend_download. For example, 3
     * records with 1 in DOWN shows suspend_all. Resources are touched only while the fragment is
     * added, since getResources needs an attached fragment.
     */
    public void setSwich() {
        List<VoiceDownloadRecord> parts = CommonDbBusiness.getInstance().getVoiceDownloadingRecordList();
        if (parts != null && parts.size() > 0) {
            int downloadingCount = 0;
            for (int i = 0; i < parts.size(); i++) {
                VoiceDownloadRecord voiceDownloadRecord = parts.get(i);
                if (voiceDownloadRecord != null && voiceDownloadRecord.getDownloadInfo() != null && voiceDownloadRecord.getDownloadInfo().getState() == DownState.DOWN) {
                    downloadingCount++;
                }
            }
            if (isAdded()) {
                if (downloadingCount > 0) {
                    Drawable drawableLeft = getResources().getDrawable(R.drawable.icon_suspend_all);
                    // setCompoundDrawables draws using the drawable's own bounds, so they are set
                    // to its minimum size first.
                    drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                    tvSuspendAll.setCompoundDrawables(drawableLeft, null, null, null);
                    tvSuspendAll.setText(R.string.suspend_all);
                } else {
                    Drawable drawableLeft = getResources().getDrawable(R.drawable.icon_all_stop);
                    drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                    tvSuspendAll.setCompoundDrawables(drawableLeft, null, null, null);
                    tvSuspendAll.setText(R.string.suspend_download);
                }
            }

        } else {
            // This empty branch runs whether or not the fragment is added, and it uses
            // mLoadingView directly.
            EventBus.getDefault().post(new DownloadingNumRefresh(0));
            mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // When the hint comes before init has built the views, refreshUi is retried once 500
            // ms later on the calling thread's looper.
            if (mLoadingView == null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshUi();
                    }
                }, 500);
                return;
            }
            refreshUi();
        }
    }

    public void deleteconfirm() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (mAdapter != null) {
                final List<VoiceDownloadRecord> checkedVoiceList = mAdapter.getCheckedDownloadingList();
                if (checkedVoiceList != null && checkedVoiceList.size() > 0) {
                    // Uses the same preference key as the downloaded-books tab, so one setting
                    // skips the dialog on both tabs.
                    if (PreferenceUtil.getBoolean(getContext(), "deleteDownLoadTips")) {
                        DownloadManager.getInstance().deleteVoiceDownloadRecordList(checkedVoiceList, onBatTaskListener);
                    } else {
                        DeleteConfirmDialog deleteConfirmDialog = new DeleteConfirmDialog(getContext(), getString(R.string.delete_tips));
                        deleteConfirmDialog.setmOnConfirmListener(new DeleteConfirmDialog.OnConfirmListener() {
                            @Override
                            public void confirm() {
                                DownloadManager.getInstance().deleteVoiceDownloadRecordList(checkedVoiceList, onBatTaskListener);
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
            case R.id.ll_suspend_all:
                // The label doubles as state: suspend_download is shown only when no record is in
                // DOWN, so this branch starts everything and the other pauses everything.
                if (TextUtils.equals(tvSuspendAll.getText(), getString(R.string.suspend_download))) {
                    //开启所有
                    UmengEvent.onEvent(getContext(), ActionEvent.ALL_DOWNLOADING);
                    boolean isWifi = SettingsPresenter.getNoWifiControl(VoiceApp.mCtx);
                    // On a mobile network, when getNoWifiControl returned false, the user confirms
                    // in DownloadTipsDialog before downloads start. The activity check keeps the
                    // dialog off a finishing activity; otherwise downloads start at once.
                    if (Utility.isMobileNet(VoiceApp.mCtx) && !isWifi && getActivity() != null && !getActivity().isFinishing()) {
                        DownloadTipsDialog downloadTipsDialog = new DownloadTipsDialog(getActivity(), new DownloadTipsDialog.OnDownLoadListener() {
                            @Override
                            public void download() {
                                DownloadManager.getInstance().startAllDownload(onBatTaskListener);
                            }
                        });
                        downloadTipsDialog.show();
                    } else {
                        DownloadManager.getInstance().startAllDownload(onBatTaskListener);
                    }
                } else {
                    //关闭所有
                    UmengEvent.onEvent(getContext(), ActionEvent.ALL_PAUSE);
                    DownloadManager.getInstance().stopAllDownload(onBatTaskListener);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every state goes to the adapter, but refreshUi runs only when mPosition is 1. The bar is
     * disabled and dimmed to 0.3 alpha for CANCLE and restored for any other state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownLoadOpt(DownLoadOptEvent event) {

        if (event != null && mAdapter != null) {
            mAdapter.notifyState(event.mState);
            if (event.mPosition == 1) {
                refreshUi();
            }
            if (event.mState == DownLoadOptEvent.CANCLE) {
                llSuspendAll.setClickable(false);
                tvSuspendAll.setAlpha(0.3f);
            } else {
                llSuspendAll.setClickable(true);
                tvSuspendAll.setAlpha(1f);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddVoiceDownloadEvent(AddVoiceDownloadEvent event) {

        // Only reloads rows; the bar label and host counts wait for the next refreshUi.
        if (mAdapter != null) {
            mAdapter.refresh();
        }
    }

    /**
     * Callbacks may arrive off the main thread, so view work is posted to the UI thread with null
     * checks. onFinish reloads the adapter and shows content, but does not rerun refreshUi or
     * setSwich.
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
                        mAdapter.refresh();
                    }
                    if (mLoadingView != null) {
                        mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                    }
                }
            });
        }

        @Override
        public void onError(Throwable e) {

        }
    };

    public DownloadingAdapter getmAdapter() {
        return mAdapter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering comes before deselectAll so no event reaches the adapter during teardown.
        EventBus.getDefault().unregister(this);
        if (mAdapter != null) {
            mAdapter.deselectAll();
        }
    }
}
