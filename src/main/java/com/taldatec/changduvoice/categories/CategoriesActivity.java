/*
 * Shows a grid of categories loaded from the server. When one is tapped, it highlights that
 * category, logs an analytics event and opens the category's app URL. The activity owns
 * categoriesList and hands that same list object to CategoriesAdapter, so items appended here
 * appear in the grid after notifyDataSetChanged. The activity is also the click listener the
 * adapter attaches to every name cell, and it reads the tapped cell's position from the cell's
 * tag.
 */
package com.taldatec.changduvoice.categories;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.widget.LoadingView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.categories.bean.CategoriesResult;
import com.taldatec.changduvoice.categories.request.CategoriesRequest;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.utils.JumpUtil;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoriesActivity extends BaseActivity implements View.OnClickListener {

    private GridView gridView;
    private CategoriesAdapter categoriesAdapter;
    /**
     * The adapter holds this same list by reference. It has to be changed in place, as addAll
     * does, because reassigning it would leave the grid showing the old list.
     */
    private List<CategoriesResult.Categories> categoriesList = new ArrayList<>();
    private LoadingView mLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        initView();
        initListener();
        // Runs last because the response callback uses mLoadingView and categoriesAdapter, which
        // initView sets up.
        getCategoriesList();
    }

    private void initView() {
        CommonTitleBar.setTitle(this, R.string.all_categories, true, false);
        gridView = (GridView) findViewById(R.id.grid_view);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        // The activity is passed both as the context and as the click listener, so taps on cells
        // come back through onClick below.
        categoriesAdapter = new CategoriesAdapter(this, this, categoriesList);
        gridView.setAdapter(categoriesAdapter);
    }

    private void initListener() {
    }

    private void getCategoriesList() {
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        new CategoriesRequest().request(new DefaultHttpListener<ResponseObjects.CategoriesResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.CategoriesResponseObject object) {
                // Only the first element of the response list is read. A non-empty response whose
                // cates is null or empty still ends in the empty state, through the second check
                // below.
                if (!ResponseObjectUtil.isEmpty(object)) {
                    mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                    CategoriesResult result = object.getResponseObject().get(0);
                    if (result != null && result.getCates() != null) {
                        categoriesList.addAll(result.getCates());
                        categoriesAdapter.notifyDataSetChanged();
                    }
                    // This runs after FINISH has been set above, so an empty category list
                    // overrides it with EMPTY. For example, cates of size 0 adds nothing to the
                    // list and shows the empty view.
                    if (result == null || result.getCates() == null || result.getCates().size()==0) {
                        mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
                    }
                } else {
                    mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
                }
            }

            @Override
            public void onError(ResponseThrowable throwable) {
                // A failed request shows the network error state and leaves categoriesList
                // unchanged.
                mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
            }
        });
    }

    private void notifyGridData(Object tag) {
        // The tag is the position the adapter stored in getView, held as a boxed Integer that this
        // cast unboxes. Afterwards exactly one entry is checked: for tag 2 in a four-item list,
        // items 0, 1 and 3 are cleared and item 2 is set, and the grid then redraws with the
        // selected style.
        int index = (int) tag;
        for (int i = 0; i < categoriesList.size(); i++) {
            if (i == index) {
                categoriesList.get(i).isChecked = true;
            } else {
                categoriesList.get(i).isChecked = false;
            }
        }
        categoriesAdapter.notifyDataSetChanged();
        CategoriesResult.Categories categories = categoriesList.get(index);
        if (categories != null) {
            // The tapped category's name is sent under "categoriesName" with the event before
            // jumping to its app URL.
            Map<String, String> map = new HashMap<>();
            map.put("categoriesName", categories.getName());
            UmengEvent.onEvent(this, ActionEvent.LISTENING_BANNER_MORE_CLICK_CATEGORIES, map);
            JumpUtil.jumpByParseUrl(this, categories.getAppUrl());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only taps on the name cell are handled. Other view ids fall through without doing
            // anything.
            case R.id.tv_name:
                Object tag = v.getTag();
                // A cell without a position tag is ignored, so the int cast in notifyGridData
                // never sees null.
                if (tag != null) {
                    notifyGridData(tag);
                }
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
