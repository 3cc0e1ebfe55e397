/*
 * Switches the reading screen's menu views between day and night skins: the top bar, search panel,
 * bottom menu items and dividers, listening panel, jump panel and one side text view. The
 * constructor looks up the fixed view references from the activity, so it must run after the
 * activity's layout is set. skinChanged and skinJumpPanel compare SettingContent's day/night mode
 * with their own last-seen value and restyle only on a change. Resources are resolved by name
 * through DayNight, using the boolean from getDayMode.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.common.DayNight;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.setting.SettingContent;

public class TextViewerMenuUsher
{
    private Activity           activity;
    /**
     * Separate trackers let the main menu, the jump panel and the recommend view each restyle the
     * first time they are checked; all three start at -1.
     */
    private int                mLastDayModeState = -1;
    private int                mLastJumpDayModeState = -1;
    private int                mLastRecommendDayModeState = -1;
   
    public TextViewerMenuUsher(Activity activity)
    {
        this.activity = activity;
        initData();
        initView();
    }

    /**
     * 做夜间皮肤变换
     * 
     * @param force
     *            是否强制改变
     * @return 改变了返回true，否则返回false
     */
    public boolean skinChanged(boolean force)
    {
        // The mode is recorded before styling, and force applies the skin even when the recorded
        // mode already matches.
        boolean needChange = false;
        if (mLastDayModeState != SettingContent.getInstance().getDayNightMode())
        {
            mLastDayModeState = SettingContent.getInstance().getDayNightMode();
            needChange = true;
        }
        if (needChange || force)
        {
           // The same getDayMode value is passed unchanged to all five helpers.
           boolean isDayNeight= SettingContent.getInstance().getDayMode();
           skinMenuTopChanged(isDayNeight);
           skinMenuSearchChanged(isDayNeight);
           skinMenuBottomChanged(isDayNeight);
           skinPlayViewChanged(isDayNeight);
           skinSlidViewChanged(isDayNeight);
           return true;
        }

        return false;
    }
    
    public void skinEndRecommend(){
        if (activity != null)
        {
            if (mLastRecommendDayModeState != SettingContent.getInstance().getDayNightMode())
            {
                mLastRecommendDayModeState = SettingContent.getInstance().getDayNightMode();
                SettingContent.getInstance().getDayMode();
            }
            
        }
        
    }
    
    
    public void skinJumpPanel()
    {
        if (activity != null)
        {
            // Without a force flag, this panel restyles only when the mode differs from the one it
            // last applied; its views are looked up on each call rather than in the constructor.
            boolean needChange = false;
            if (mLastJumpDayModeState != SettingContent.getInstance().getDayNightMode())
            {
                mLastJumpDayModeState = SettingContent.getInstance().getDayNightMode();
                needChange = true;
            }
            
            if (needChange)
            {
                boolean isDayNeight= SettingContent.getInstance().getDayMode();
                SeekBar seek = (SeekBar) activity.findViewById(R.id.seek);
                DayNight.skinTextSeekBar(seek,isDayNeight);
                
                TextView percentText = (TextView) activity.findViewById(R.id.tv_percent);
                percentText.setBackgroundResource(DayNight.getResource("drawable", "tv_percent_bg", isDayNeight));
                percentText.setTextColor(DayNight.getColor("tv_percent_text",isDayNeight));
                activity.findViewById(R.id.jump_panel).setBackgroundResource(DayNight.getResource("drawable", "text_buttom_bg", isDayNeight));
            }
        }
        
    }
    
    /**
     * An OutOfMemoryError while loading the drawable is caught, and a garbage collection is
     * requested, so that a skin switch does not crash the reader.
     */
    private void skinSlidViewChanged(boolean isDayNeight)
    {
        try
        {
            ib_webbook_toorg.setBackgroundResource(DayNight.getResource("drawable", "slid_img_bg_web", isDayNeight));
        }
        catch (OutOfMemoryError e)
        {
            System.gc();
            e.printStackTrace();
        }
    }
    
    public void skinPlayViewChanged(boolean isNight)
    {
            // Returns when the listening layout is absent; once it exists, the other listening
            // views are used without null checks.
            if(activity.findViewById(R.id.LinearLayoutListener)==null)return;
            activity.findViewById(R.id.LinearLayoutListener).setBackgroundResource(DayNight.getResource("drawable", "text_buttom_bg", isNight));
            SeekBar control1 = (SeekBar) activity.findViewById(R.id.listen_progress_seekBar);
            DayNight.skinTextSeekBar(control1, isNight);
            SeekBar control2 = (SeekBar) activity.findViewById(R.id.listen_volume_seekBar);
         
            DayNight.skinTextSeekBar(control2, isNight);
            activity.findViewById(R.id.img_stop_watch).setBackgroundResource(DayNight.getResource("drawable", "btn_stop_watch", isNight));
            activity.findViewById(R.id.ll_time_list).setBackgroundResource(DayNight.getResource("drawable", "bottom_time_bg", isNight));

            // Horizontal dividers are found by the names line_1 to line_10. Names that resolve to
            // id 0, and ids with no view in this layout, are skipped.
            int resHorizontalDriver = DayNight.getResource("drawable", "menu_bottom_repeat_driver_horizontal", isNight);
              for (int i = 1; i <= 10; i++)
                {
                    int id = ApplicationInit.baseContext.getResources().getIdentifier("line_" + i, "id",
                            ApplicationInit.baseContext.getPackageName());
                    if (id == 0)
                    {
                        continue;
                    }
                    View view =  activity.findViewById(id);
                    if (view != null)
                    {
                        view.setBackgroundResource(resHorizontalDriver);
                    }
                }
        
    }

    /**
     * Padding is set again after the background change, because a background drawable that has its
     * own padding replaces the view's padding.
     */
    private void skinMenuTopChanged(boolean isNight)
    {
        panelTopBar.setBackgroundResource(
                DayNight.getResource("drawable", "menu_top_bg", R.drawable.changdu_topbar_bg, isNight));
        panelTopBar.setPadding(0, SmartBarUtils.getNavigationBarPaddingTop(panelTopBar.getContext()), 0, 0);

        btnBack.setImageResource(DayNight.getResource("drawable", "menu_top_back_selector",
                R.drawable.changdu_btn_topbar_back_selector, isNight));
        btnMenuTopBookmark.setBackgroundResource(
                DayNight.getResource("drawable", "menu_top_bookmark_selector", isNight));

        btnMenuTopContent.setBackgroundResource(
                DayNight.getResource("drawable", "menu_top_content_selector", isNight));
        btnMenuTopLabel.setTextColor(ApplicationInit.baseContext.getResources().getColorStateList(
                DayNight.getResource("color", "menu_top_title", isNight)));
        txt_download.setBackgroundResource(DayNight.getResource("drawable", "menu_top_download_selector", isNight));
    }

    private void skinMenuSearchChanged(boolean isNight)
    {
        panelSearch.setBackgroundResource(
                DayNight.getResource("drawable", "menu_top_bg", R.drawable.changdu_topbar_bg, isNight));
        searchEditText.setBackgroundResource(DayNight.getResource("drawable", "edit_bg", isNight));
        searchEditText.setTextColor(DayNight.getColor("search_text", isNight));
        btnSearch.setBackgroundResource(DayNight.getResource("drawable", "btn_search_selector",
                R.drawable.changdu_btn_topbar_edge_selector, isNight));
        btnSearch.setTextColor(DayNight.getColor("search_btn_text", isNight));
    }

    /**
     * Items text_menu_item_1 to text_menu_item_5 share one mode-dependent selector but keep a
     * fixed colour list. Dividers menu_divider_vertical_1 to menu_divider_vertical_8 follow; names
     * that resolve to 0 are skipped, but any view found by id is used without a null check.
     */
    private void skinMenuBottomChanged(boolean isNight)
    {
        int resBgSelector = DayNight.getResource("drawable", "menu_bottom_btn_bg_selector", isNight);
        for (int i = 1; i <= 5; i++)
        {
            int tvId = ApplicationInit.baseContext.getResources().getIdentifier(
                    "text_menu_item_" + i, "id", ApplicationInit.baseContext.getPackageName());
            if (tvId == 0)
            {
                continue;
            }
            TextView tv = (TextView) activity.findViewById(tvId);
            tv.setBackgroundResource(resBgSelector);
            tv.setTextColor(ApplicationInit.baseContext.getResources().getColorStateList(
                    R.color.changdu_list_text_selector));
        }

        int resVerticalDriver = DayNight.getResource("drawable", "menu_bottom_repeat_driver_vertical", isNight);
        for (int i = 1; i <= 8; i++)
        {
            int tvId = ApplicationInit.baseContext.getResources().getIdentifier(
                    "menu_divider_vertical_" + i, "id", ApplicationInit.baseContext.getPackageName());
            if (tvId == 0)
            {
                continue;
            }
            View divider = activity.findViewById(tvId);
            divider.setBackgroundResource(resVerticalDriver);
        }
    }

    /**
     * Filled once by initView from the constructor and reused by every skin pass.
     */
    private View               panelTopBar;
    private ImageView          btnBack;
    private ImageView          btnMenuTopBookmark;
    private ImageView          btnMenuTopContent;
    private TextView          btnMenuTopLabel;

    private View               panelSearch;
    private EditText           searchEditText;
    private Button             btnSearch;
    private TextView          ib_webbook_toorg;
    private Button              txt_download; 
    private View menuDividerHorizontal;

    private void initData()
    {
    }

    private void initView()
    {
        initMenuTop();
        initMenuSearch();
        initSlidView();
    }

    private void initSlidView()
    {
        ib_webbook_toorg=(TextView) activity.findViewById(R.id.ib_webbook_toorg);
    }

    /**
     * The top bar's height and top padding come from SmartBarUtils. Any Throwable while sizing,
     * for example a missing top bar, is swallowed, so the lookups below still run.
     */
    private void initMenuTop()
    {
        
        panelTopBar = activity.findViewById(R.id.topBar);
        activity.findViewById(R.id.bookmark_ayout);
        try{
            ViewGroup.LayoutParams params = panelTopBar.getLayoutParams();
            params.height = SmartBarUtils.getNavigationBarHeight(panelTopBar.getContext());
            panelTopBar.setLayoutParams(params);
            panelTopBar.setPadding(0, SmartBarUtils.getNavigationBarPaddingTop(panelTopBar.getContext()), 0, 0);
        }catch(Throwable throwable){
            
        }
        btnBack = (ImageView) activity.findViewById(R.id.top_back);
        btnMenuTopBookmark = (ImageView) activity.findViewById(R.id.txt_bookmark);
        btnMenuTopContent = (ImageView) activity.findViewById(R.id.txt_content);
        btnMenuTopLabel = (TextView) activity.findViewById(R.id.name_label);
        txt_download = (Button) activity.findViewById(R.id.txt_download);
    }

    /**
     * Search views, whose text and background colours skinMenuSearchChanged switches.
     */
    private void initMenuSearch()
    {
        panelSearch = activity.findViewById(R.id.search_panel);
        searchEditText = (EditText) activity.findViewById(R.id.keyword_text);
        btnSearch = (Button) activity.findViewById(R.id.search_start_button);
    }
   
}
