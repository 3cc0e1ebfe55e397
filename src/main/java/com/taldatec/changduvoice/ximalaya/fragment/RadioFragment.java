/*
 * Shows a radio home list with a ranking of stations and a recently listened section, both held in
 * one RadioFragmentAdapter. Loading is chained: the ranking request runs first, and once it
 * returns a station list the recently listened request follows, using the ids XmlyBusiness gives
 * for the last RECENTLY_NUM stations. A play-state listener registered with VoiceManager under
 * this class's name refreshes the recent section when playback starts and redraws the list on
 * pause, error or completion. onDestroyView releases that listener.
 */
package com.taldatec.changduvoice.ximalaya.fragment;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.solrovia.commonlib.base.BaseFragment;
import com.solrovia.commonlib.voice.VoiceManager;
import com.solrovia.commonlib.voice.VoicePlayer;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.ximalaya.XmlyBusiness;
import com.taldatec.changduvoice.ximalaya.XmlyIDataCallBack;
import com.taldatec.changduvoice.ximalaya.adapter.RadioFragmentAdapter;
import com.taldatec.changduvoice.ximalaya.adapter.RadiosAdapter;
import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListById;

public class RadioFragment extends BaseFragment implements XRecyclerView.LoadingListener  {

    private Context mContext;
    private XRecyclerView recyclerView;
    private LoadingView mLoadingView;
    private CustomLinearLayoutManager linearLayoutManager;
    private RadioFragmentAdapter radioFragmentAdapter;
    /**
     * Sent as a string to the ranking request as the number of stations to fetch.
     */
    private static final String RADIO_RANK_NUM = "20";//排行榜数量
    /**
     * Count of recent station ids requested from XmlyBusiness.getRadioIdsRecently.
     */
    public static final int RECENTLY_NUM = 3;//最近听的数量

    /**
     * Both paging callbacks stay empty because pull refresh is disabled and init marks the list as
     * having no more.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        //不需要加载更多
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.radio_fragment_main_layout;
    }

    @Override
    public void init(View view) {
        mContext = getContext();
        recyclerView = (XRecyclerView) view.findViewById(R.id.fragment_recycler_view);
        mLoadingView = (LoadingView) view.findViewById(R.id.loading_view);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreProgressStyle(3);
        linearLayoutManager = new CustomLinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        radioFragmentAdapter = new RadioFragmentAdapter(mContext);
        recyclerView.setAdapter(radioFragmentAdapter);
        // Marks the list as complete at once, so load-more never fires.
        recyclerView.setNoMore(true,true);
        setVioceListener();
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                startLoadData();
            }
        });
        startLoadData();

    }

    private void startLoadData() {
        getRankListData();
    }


    /**
     * 获取排行榜数据，成功后再获取最近收听数据
     */
    private void getRankListData() {
        XmlyBusiness.getInstance().getRankRadios(RADIO_RANK_NUM, new XmlyIDataCallBack() {
            @Override
            public void onSuccess(@Nullable XimalayaResponse ximalayaResponse) {
                if (ximalayaResponse instanceof RadioList) {
                    // The finish state is set first; an empty or missing ranking then switches to
                    // the empty state.
                    mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                    RadioList radioList = (RadioList) ximalayaResponse;
                    if (radioList != null && radioList.getRadios() != null && !radioList.getRadios().isEmpty()) {
                        radioFragmentAdapter.setmRadioRankList(radioList.getRadios());
                    } else {
                        mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
                    }
                    // This runs for any RadioList response, even an empty ranking, so the recent
                    // section can still fill.
                    getRecentlyListData();
                }
            }

            @Override
            public void onError(int code, String message) {
                // A ranking failure stops the chain: the recent list is not requested, and retry
                // restarts from the ranking.
                mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
            }
        });
    }

    /**
     * 获取最近收听数据
     */
    private void getRecentlyListData() {
        // The ids are read again on every call, including each call made by the onPlaying
        // listener.
        String bookIds = XmlyBusiness.getInstance().getRadioIdsRecently(RECENTLY_NUM);
        XmlyBusiness.getInstance().getRecentlyList(bookIds, new XmlyIDataCallBack() {
            @Override
            public void onSuccess(@Nullable XimalayaResponse ximalayaResponse) {
                if (ximalayaResponse instanceof RadioListById) {
                    RadioListById radioList = (RadioListById) ximalayaResponse;
                    // An empty or failed result leaves the recent section as it was.
                    if (radioList != null && radioList.getRadios() != null && !radioList.getRadios().isEmpty()) {
                        radioFragmentAdapter.setmRadioRecentlyList(radioList.getRadios());
                    }
                }
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }


    @Override
    public void onDestroyView() {
        //释放资源
        VoiceManager.getInstance().releaseView(RadiosAdapter.class.getName());
        VoiceManager.getInstance().releaseView(RadioFragment.class.getName());
        super.onDestroyView();
    }


    /**
     * 设置音频监听器
     */
    private void setVioceListener() {
        // Registered under this class's name so that onDestroyView can release it by the same key.
        VoiceManager.getInstance().addOnPlayStateChangeListener(RadioFragment.class.getName(), RadioFragment.class.getName(), new VoicePlayer.OnPlayStateChangeListener() {
            @Override
            public void onPlaying() {
                // Starting playback requests the recent list again, while the other states only
                // redraw the existing rows.
                getRecentlyListData();
            }

            @Override
            public void onPause() {
                radioFragmentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError() {
                radioFragmentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete() {
                radioFragmentAdapter.notifyDataSetChanged();
            }
        });
    }

}
