/*
 * Province picker that reports the user's choice to the rest of the app over the EventBus.
 * onCreate builds the views, then requests provinces through XmlyBusiness.getProvinces. The
 * callback copies each Province into a ProvinceBean in provinceBeanList, which the CitysAdapter
 * shares. onClick handles views with id tv_city by reading a grid position from the view's tag: it
 * marks that bean checked, posts a SelectProvinceEvent with its name and code, and closes the
 * screen. Tapping the current-location label only closes it.
 */
package com.taldatec.changduvoice.ximalaya.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.eventbus.SelectProvinceEvent;
import com.solrovia.commonlib.widget.LoadingView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.ximalaya.XmlyBusiness;
import com.taldatec.changduvoice.ximalaya.XmlyIDataCallBack;
import com.taldatec.changduvoice.ximalaya.adapter.CitysAdapter;
import com.taldatec.changduvoice.ximalaya.bean.ProvinceBean;
import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;
import com.ximalaya.ting.android.opensdk.model.live.provinces.Province;
import com.ximalaya.ting.android.opensdk.model.live.provinces.ProvinceList;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/*****
 * 城市列表
 *
 */
public class CitysActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvLocal;
    private GridView gridView;
    private LoadingView mLoadingView;
    private CitysAdapter citysAdapter;
    /**
     * The same list instance is handed to the adapter, so it must be changed in place (clear, add)
     * and followed by notifyDataSetChanged, never reassigned.
     */
    private List<ProvinceBean> provinceBeanList = new ArrayList<ProvinceBean>();
    /**
     * Name passed in under the provinceName extra; shown on tv_local and given to the adapter, and
     * cleared once a grid entry is picked.
     */
    private String mProvinceName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citys);
        initView();
        initListener();
        getCitysList();

    }


    private void initView() {
        CommonTitleBar.setTitle(this,R.string.select_city,true,false);
        tvLocal = (TextView) findViewById(R.id.tv_local);
        mProvinceName = getIntent().getStringExtra("provinceName");
        // With no name passed, tv_local keeps the text from the layout.
        if(!TextUtils.isEmpty(mProvinceName)){
            tvLocal.setText(mProvinceName);
        }
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        gridView = (GridView) findViewById(R.id.grid_view);
        citysAdapter = new CitysAdapter(this, this, provinceBeanList, mProvinceName);
        gridView.setAdapter(citysAdapter);
    }


    private void initListener() {
        tvLocal.setOnClickListener(this);
    }

    private void getCitysList() {
        // 加载中
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        XmlyBusiness.getInstance().getProvinces(new XmlyIDataCallBack() {
            @Override
            public void onSuccess( @Nullable XimalayaResponse ximalayaResponse) {
                // A null response is handled like an empty list and shows the no-data state.
                if (ximalayaResponse == null || ximalayaResponse instanceof  ProvinceList) {
                    // Casting null is allowed, so object may be null here and falls to the no-data
                    // state. A response of any other type skips this whole block and leaves the
                    // loading state showing.
                    ProvinceList object = (ProvinceList) ximalayaResponse;
                    if(object != null && object.getProvinceList() != null && object.getProvinceList().size() > 0){
                        // 显示内容
                        mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                        // Clearing and notifying before the refill means a repeated load replaces
                        // the grid contents rather than appending to them.
                        provinceBeanList.clear();
                        citysAdapter.notifyDataSetChanged();
                        for (int i = 0; i < object.getProvinceList().size(); i++) {
                            Province province = object.getProvinceList().get(i);
                            ProvinceBean provinceBean = new ProvinceBean();
                            provinceBean.setProvinceId(province.getProvinceId());
                            provinceBean.setProvinceCode(province.getProvinceCode());
                            provinceBean.setProvinceName(province.getProvinceName());
                            provinceBean.setCreatedAt(province.getCreatedAt());
                            provinceBeanList.add(provinceBean);
                        }
                        citysAdapter.notifyDataSetChanged();
                    }else {
                        // 无数据
                        mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // 请求出错
                mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
            }
        });


    }


    /**
     * Only Integer tags are handled; any other tag does nothing. The position must be a valid
     * index into provinceBeanList. For example, tag 2 checks the third bean, unchecks all others,
     * posts that bean's name and code, then finishes.
     */
    private void notifyGridData(Object obj) {
        if (obj instanceof Integer) {
            int position = (int) obj;
            for (int i = 0; i < provinceBeanList.size(); i++) {
                ProvinceBean provinceBean = provinceBeanList.get(i);
                if (i == position) {
                    provinceBean.isChecked = true;
                } else {
                    provinceBean.isChecked = false;
                }
            }
            citysAdapter.notifyDataSetChanged();
            // get throws if position is outside the list, so the tag must come from a row built
            // from the current list.
            ProvinceBean provinceBean = provinceBeanList.get(position);
            if (provinceBean != null) {
                SelectProvinceEvent selectProvinceEvent = new SelectProvinceEvent();
                selectProvinceEvent.setProvinceName(provinceBean.getProvinceName());
                selectProvinceEvent.setProvinceCode(provinceBean.getProvinceCode());
                EventBus.getDefault().post(selectProvinceEvent);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_local:
                // Closing here posts no SelectProvinceEvent, so whatever province the caller
                // already had stays in effect.
                finish();
                break;
            case R.id.tv_city:
                mProvinceName = "";
                notifyGridData(v.getTag());
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
