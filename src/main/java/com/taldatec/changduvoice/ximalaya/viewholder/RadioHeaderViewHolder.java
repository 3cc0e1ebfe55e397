/*
 * Builds the header row of the radio list: a four-column grid of radio categories fetched from the
 * Ximalaya SDK, plus tiles that open RadioActivity. The constructor looks up the views and sets up
 * the grid once. Each bindView call starts an asynchronous category request, and a successful
 * reply installs a fresh adapter. Clicks on the location, country and network tiles record an
 * ActionEvent and start RadioActivity with a localized tab name.
 */
package com.taldatec.changduvoice.ximalaya.viewholder;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.ScreenUtil;
import com.solrovia.commonlib.widget.CustomGridLayoutManager;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.ximalaya.XmlyBusiness;
import com.taldatec.changduvoice.ximalaya.XmlyIDataCallBack;
import com.taldatec.changduvoice.ximalaya.activity.RadioActivity;
import com.taldatec.changduvoice.ximalaya.adapter.RadioCategoryAdapter;
import com.solrovia.commonlib.ui.dragview.SpaceItemDecoration;
import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioCategoryList;

import java.util.ArrayList;
import java.util.List;

public class RadioHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Used for the grid's layout manager, the adapter, resource strings and starting the activity,
     * so it must be able to start activities.
     */
    private Context mContext;
    private LinearLayout radioType;
    private LinearLayout radioLocation;
    private LinearLayout radioCountry;
    private LinearLayout radioNet;
    private RecyclerView radioTypeList;
    /**
     * Replaced by a new instance on every successful category response rather than updated in
     * place.
     */
    private RadioCategoryAdapter radioCategoryAdapter;
    private SpaceItemDecoration spacesItemDecoration;

    /**
     * View lookup and grid setup happen here, so bindView can be called repeatedly without adding
     * another item decoration.
     */
    public RadioHeaderViewHolder(View itemView, Context mContext) {
        super(itemView);
        this.mContext = mContext;

        initView();
    }

    private void initView() {
        radioType = itemView.findViewById(R.id.radio_type);
        radioLocation = itemView.findViewById(R.id.radio_location);
        radioCountry = itemView.findViewById(R.id.radio_country);
        radioNet = itemView.findViewById(R.id.radio_net);

        radioTypeList = itemView.findViewById(R.id.radio_type_list);
        // Four columns, so the at most seven categories shown fill one full row and a second row
        // of three.
        CustomGridLayoutManager gridLayoutManager = new CustomGridLayoutManager(mContext, 4);
        radioTypeList.setLayoutManager(gridLayoutManager);
        // The 2 dp gap is converted to pixels for the current screen density before the decoration
        // is built.
        spacesItemDecoration = new SpaceItemDecoration(ScreenUtil.dip2px(2));
        radioTypeList.addItemDecoration(spacesItemDecoration);

        // The holder itself is the listener, and onClick tells the tiles apart by view id.
        radioLocation.setOnClickListener(this);
        radioCountry.setOnClickListener(this);
        radioNet.setOnClickListener(this);
    }

    /**
     * Binding only triggers a network fetch; the grid stays as it was until the callback succeeds.
     */
    public void bindView() {
        getRadioCategory();
    }

    /**
     * Runs asynchronously through XmlyBusiness; the reply arrives in onSuccess or onError, and
     * only a successful reply touches the views.
     */
    public void getRadioCategory() {
        XmlyBusiness.getInstance().getRadioCategory(new XmlyIDataCallBack() {
            @Override
            public void onSuccess(@Nullable XimalayaResponse response) {
                // The instanceof test also rejects a null response, so only a real
                // RadioCategoryList reaches the cast.
                if (response instanceof RadioCategoryList) {
                    RadioCategoryList result = (RadioCategoryList) response;
                    if (result != null && result.getRadioCategories() != null) {
                        List categories = result.getRadioCategories();
                        if (null != categories) {
                            // show at most 7 categories
                            int total = categories.size();
                            // For example, 12 categories give total = 7 and 5 categories give
                            // total = 5.
                            if (total > 7) {
                                total = 7;
                            } else {
                                total = categories.size();
                            }
                            // The first total categories are copied into a new list, so the
                            // adapter never sees entries past the seventh.
                            List list = new ArrayList<>();
                            for (int i = 0; i < total; i++) {
                                list.add(categories.get(i));
                            }
                            // The grid is given a new adapter each time, which redraws it with the
                            // trimmed list.
                            radioCategoryAdapter = new RadioCategoryAdapter(mContext, list);
                            radioTypeList.setAdapter(radioCategoryAdapter);
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    /**
     * Cases match the three tiles that have listeners; any other id falls through and nothing
     * happens.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.radio_location:
                UmengEvent.onEvent(mContext, ActionEvent.BROADCAST_PROVINCES);
                startRadioActivity(mContext.getResources().getString(R.string.province_platform));
                break;
            case R.id.radio_country:
                UmengEvent.onEvent(mContext, ActionEvent.BROADCAST_COUNTRY);
                startRadioActivity(mContext.getResources().getString(R.string.country_platform));
                break;
            case R.id.radio_net:
                UmengEvent.onEvent(mContext, ActionEvent.BROADCAST_NETWORK);
                startRadioActivity(mContext.getResources().getString(R.string.net_platform));
                break;
        }
    }

    /**
     * The activity always gets position 0 together with the chosen tab's localized name under
     * these two extra keys.
     */
    private void startRadioActivity(String tabName) {
        Intent intent = new Intent(mContext, RadioActivity.class);
        intent.putExtra("RADIO_TYPE_POSITION", 0);
        intent.putExtra("RADIO_TAB_NAME", tabName);
        mContext.startActivity(intent);
    }
}
