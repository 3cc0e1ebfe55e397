/*
 * Two-tab radio browser: a type tab backed by TypeFragment and a content tab backed by
 * ContentFragment. Both get the same bundle, which carries the tab name from the intent. The
 * intent also picks the starting tab and says whether the screen was opened from a notification.
 * In that case back navigation launches the app's entry activity if the app has not yet been
 * entered. The activity toggles swipe-to-finish from RadioSwipebackEvent positions, and when
 * finishing it pauses image loading and restores the shared play cover.
 */
package com.taldatec.changduvoice.ximalaya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.constants.ActivityControl;
import com.solrovia.commonlib.eventbus.RadioSwipebackEvent;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.Utility;
import com.solrovia.commonlib.widget.CustomViewPager;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.common.CommonPlayCover;
import com.taldatec.changduvoice.ximalaya.fragment.ContentFragment;
import com.taldatec.changduvoice.ximalaya.fragment.TypeFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/****
 * 电台列表页面
 */
public class RadioActivity extends BaseActivity implements View.OnClickListener {
    public static final String RADIO_TYPE_POSITION = "RADIO_TYPE_POSITION";
    public static final String RADIO_TAB_NAME = "RADIO_TAB_NAME";
    /**
     * Page indexes match the order pages are added in initConfig (0 type, 1 content) and are the
     * values expected under RADIO_TYPE_POSITION.
     */
    public static final int RADIO_TYPE = 0;
    public static final int RADIO_CONTENT = 1;
    private ViewGroup tab;
    private View tabView;
    private CustomViewPager viewPager;
    private ImageView common_back;
    private SmartTabLayout viewPagerTab;
    private Context mContext;
    private FragmentPagerItems pages;
    private FragmentPagerItemAdapter adapter;
    /**
     * Read from the FORM_NOTIFY extra; decides in activityback whether leaving should start the
     * app.
     */
    private boolean isFromNotify = false;
    private CommonPlayCover commonPlayCover;
    private int radio_type_position = 0;
    private String radio_tab_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);
        mContext = this;
        getIntentData();
        initView();
    }


    private void getIntentData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            isFromNotify = intent.getBooleanExtra("FORM_NOTIFY", false);
            // Defaults to 0, the type tab, when the extra is absent.
            radio_type_position = intent.getIntExtra(RADIO_TYPE_POSITION, 0);
            radio_tab_name = intent.getStringExtra(RADIO_TAB_NAME);
        }
    }


    private void initView() {
        // Registration is what lets doSwipeback receive RadioSwipebackEvent on the main thread.
        EventBus.getDefault().register(this);
        common_back = (ImageView) findViewById(R.id.common_back);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        tab = (ViewGroup) findViewById(R.id.tab);
        tabView = LayoutInflater.from(mContext).inflate(R.layout.xmly_tab, tab, false);
        viewPagerTab = (SmartTabLayout) tabView.findViewById(R.id.viewpagertab);
        tab.addView(tabView);
        initConfig();
        initListener();

        // This listener replaces the one initListener set just above. The back button therefore
        // runs activityback, including the notification handling, rather than the plain finish in
        // onClick.
        findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityback();
            }
        });

        // The play cover is tied to this activity's class name and is restored in onPause when the
        // activity finishes.
        commonPlayCover = new CommonPlayCover(this, RadioActivity.class.getName());
        commonPlayCover.addPlayCover();
    }

    private void initListener() {
        common_back.setOnClickListener(this);
    }

    private void initConfig() {
        viewPager.setSmoothScroll(false);
        viewPager.setScanScroll(false);
        pages = new FragmentPagerItems(mContext);
        Bundle bundle = new Bundle();
        // Both fragments receive this same bundle, so each sees the tab name from the intent.
        bundle.putString("tabName",radio_tab_name);
        pages.add(FragmentPagerItem.of(mContext.getResources().getString(R.string.lmly_type), TypeFragment.class,bundle));
        pages.add(FragmentPagerItem.of(mContext.getResources().getString(R.string.lmly_content), ContentFragment.class,bundle));
        adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(adapter);
        viewPagerTab.setViewPager(viewPager);
        // Set after the adapter and tab layout are bound so the chosen page exists. An index from
        // the intent follows the RADIO_TYPE and RADIO_CONTENT order.
        viewPager.setCurrentItem(radio_type_position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back:
                this.finish();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleanup runs only when the pause is part of finishing, not on ordinary backgrounding.
        if (isFinishing()) {
            GlideImageLoader.getInstance().pauseRequests(this);
            if(commonPlayCover!=null){
                commonPlayCover.onRecovery();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doSwipeback(RadioSwipebackEvent radioSwipebackEvent) {
        if (radioSwipebackEvent != null) {
            // Position 0, the type tab, passes true to setScrollFinish; any other position passes
            // false.
            setScrollFinish(radioSwipebackEvent.position == 0 ? true : false);
        }
    }

    @Override
    public void onBackPressed() {
        activityback();
    }


    private void activityback() {
        // 从通知进入且尚未进入过应用时，返回时启动应用主界面
        if (isFromNotify && !ActivityControl.isEnterApplication) {
            Intent openDesIntent = getPackageManager().getLaunchIntentForPackage(Utility.getPackageName(this));
            if (openDesIntent != null) {
                openDesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(openDesIntent);
            }
            finish();
        } else {
            finish();
        }
    }
}
