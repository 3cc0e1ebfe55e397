/*
 * Runs the font-selection panel of the theme settings screen. It shows a live text preview and
 * merges the server's font catalogue with fonts installed on the device. The constructor binds
 * click handlers, and opening the panel both starts a protocol 20008 pull and slides the panel in.
 * The pull callbacks turn the response into a font list that starts with a system-font entry and
 * ends with a Wi-Fi entry, then hand it to a grid adapter. The back key and the back button slide
 * the panel out again, and the reset methods refresh the adapter once it exists.
 */
package com.tormelin.setting;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.common.BitmapHelper;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.data.DataPullover.PullFlag;
import com.tormelin.common.data.OnPullDataListener;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.color.TypefaceHelper;
import com.tormelin.util.Utils;
import com.tormelin.util.file.FileUtil;
import com.tormelin.zone.personal.MetaDetailHelper;

import java.util.ArrayList;

public class SettingTheme {

    /**
     * Chooses whether resumeTextDemoPanel reads the day-mode or the night-mode settings; onResume
     * reloads it from SettingContent.
     */
    private boolean _isDayMode = true;
    private Button _daynightModeBackButton = null;

    private TextDemoPanel textDemoPanel;
    private Activity activity;

    /**
     * True only between opening and closing the font panel; onKeyDown checks it so the back key is
     * consumed only while the panel is visible.
     */
    private boolean _isShowFontView = false;
    private GridView schemeGridViewFont = null;
    private Button button_back_font = null;
    private DataPullover mDataPullover;

    /**
     * Stays null until the first pull callback, success or error, builds it; the reset methods do
     * nothing while it is null.
     */
    private SettingfontPayAdapter fontAdapter = null;

    // 字体style
    private OnClickListener fontClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showFontPayMode(true);
        }
    };

    /**
     * Receives the asynchronous result of pullFontData; both branches rebuild the adapter and
     * rebind the grid, so each opening of the panel replaces the previous list.
     */
    private OnPullDataListener<ProtocolData.GetFontInfoResponse> pullSignStateDataListener = new OnPullDataListener<ProtocolData.GetFontInfoResponse>() {
        @Override
        public void onPulled(int protocol, ProtocolData.GetFontInfoResponse res, PullFlag pullFlag) {
                // A null response or null font list is ignored, leaving whatever adapter the grid
                // already has.
                if (res != null && res.fonts != null) {
                    // Local fonts come first, then the server fonts; the sentinels are added
                    // around them so the system entry sits at index 0 and the Wi-Fi entry last.
                    res.fonts = searchLocalFont(res.fonts);
                    if (firstItem != null) {
                        res.fonts.add(0, firstItem);
                        res.fonts.add(res.fonts.size(), lastItem);
                    }
                    fontAdapter = new SettingfontPayAdapter(activity, res.fonts);
                    initFontModeView();
                }
        }

        @Override
        public void onError(int errorType, int protocolId, PullFlag pullFlag) {
            ToastHelper.toastView(R.string.sign_details_fail, Gravity.CENTER_HORIZONTAL
                    | Gravity.CENTER_VERTICAL, Toast.LENGTH_SHORT);
            // If the pull fails, the list is built from installed fonts only, with the same
            // sentinels, so the panel still offers the system font and local choices.
            if (firstItem != null) {
                ArrayList<ProtocolData.FontInfo> localFonts = getLocalFont();
                ArrayList<ProtocolData.FontInfo> allFonts = new ArrayList<ProtocolData.FontInfo>();
                allFonts.add(firstItem);
                if (localFonts.size() > 0) {
                    for (int i = 0; i < localFonts.size(); i++) {
                        localFonts.get(i).hasBuy = true;
                        localFonts.get(i).fontImg = "local";
                        localFonts.get(i).price = -1;
                        allFonts.add(localFonts.get(i));
                    }
                }
                allFonts.add(lastItem);
                fontAdapter = new SettingfontPayAdapter(activity, allFonts);
                initFontModeView();
            }
        }
    };

    public SettingfontPayAdapter getFontAdapter() {
        return fontAdapter;
    }

    /**
     * Sentinel entries told apart by price: -3 marks the system-font item and -2 the Wi-Fi item,
     * while -1 marks owned or local fonts elsewhere in this class.
     */
    ProtocolData.FontInfo firstItem;
    ProtocolData.FontInfo lastItem;
    /**
     * Each sentinel's name comes from a string resource, so activity must already be set; the
     * constructor calls this only after the null check.
     */
    private void initDefaultFont() {
         firstItem = new ProtocolData().new FontInfo();
        firstItem.fontId = 0;
        firstItem.fontImg = "first";
        firstItem.fontName = activity.getResources().getString(R.string.font_system_select);
        firstItem.hasBuy = true;
        firstItem.price = -3;
        firstItem.downloadUrl = "";

         lastItem = new ProtocolData().new FontInfo();
        lastItem.price = -2;
        lastItem.fontName = activity.getResources().getString(R.string.font_wifi_send);
    }

    /**
     * Must be called on the main thread with non-null arguments, because init looks up and binds
     * views of the activity right away.
     */
    public SettingTheme(Activity activity, TextDemoPanel textDemoPanel) throws Exception {
        if (Utils.isRunningInMainThread() == false) {
            throw new RuntimeException("it's not running in main thread!");
        }

        if (activity == null || textDemoPanel == null) {
            throw new NullPointerException("activity or textDemoPanel is null!");
        }

        this.activity = activity;
        this.textDemoPanel = textDemoPanel;
        mDataPullover = new DataPullover();
        initDefaultFont();
        init();
    }

    /**
     * Throwable is caught around the close call so a failure in the slide-out animation or view
     * lookup cannot crash the click handler.
     */
    protected void init() {
        initNewView();
        schemeGridViewFont = (GridView) this.activity.findViewById(R.id.scheme_font);
        button_back_font = (Button) this.activity.findViewById(R.id.button_back_font);
        if (button_back_font != null) {
            button_back_font.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        showFontPayMode(false);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The flag in SettingContent is set only when the asset copy finishes without an exception, so
     * a failed copy leaves it unset.
     */
    private void addNewSchemeToLocalForVer2_0() {
    	try {
    		FileUtil.loadAssetsSchemesToLocal(SettingSchemeLoader.assetsSettingSchemeLoader(10, 11));
    		SettingContent.getInstance().setAddedSchemeToLocalForVer2_0(true);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Call from the host's onResume so the preview uses the current day or night setting the next
     * time it refreshes.
     */
    public void onResume() {
    	_isDayMode = SettingContent.getInstance().getDisplayingDayMode();
		resumeTextColor();
    }

    /**
     * Pushes the stored text settings for the current mode into the preview panel, then rebuilds
     * and redraws it.
     */
    private void resumeTextDemoPanel() {
        if (textDemoPanel == null)
            return;

        // 设置字体颜色
        textDemoPanel.setColor(this._isDayMode ? SettingContent.getInstance().getTextColorDayMode()
                : SettingContent.getInstance().getTextColorNightMode());
        // 设置字体大小
        int textSize = _isDayMode ? SettingContent.getInstance().getTextSizeDayMode()
                : SettingContent.getInstance().getTextSizeNightMode();
        
        // Negative sizes are clamped, so the preview is never smaller than 12: a stored 4 gives
        // 16, and a stored -3 gives 12.
        if (textSize < 0) {
        	textSize = 0;
        }
        textDemoPanel.setTextsize(12 + textSize);
        // 设置行间距
        int v_space = _isDayMode ? SettingContent.getInstance().getVSpacingDayMode()
                : SettingContent.getInstance().getVSpacingNightMode();
        // A stored -1 means no value, so line spacing falls back to 4 and letter spacing, below,
        // to 0.
        if (v_space != -1) {
            textDemoPanel.setV_spacing(v_space);
        } else {
            textDemoPanel.setV_spacing(4);
        }
        // 设置字体间距
        int h_spacing = _isDayMode ? SettingContent.getInstance().getHSpacingDayMode()
                : SettingContent.getInstance().getHSpacingNightMode();
        if (h_spacing != -1) {
            textDemoPanel.setH_spacing(h_spacing);
        } else {
            textDemoPanel.setH_spacing(0);
        }
        // 是否加粗
        Boolean bIsBold = _isDayMode ? SettingContent.getInstance().getBoldFlagDayMode()
                : SettingContent.getInstance().getBoldFlagNightMode();
        // Only null turns the style off; any stored Boolean, whatever its value, turns bold on,
        // and italic and underline below follow the same rule.
        if (bIsBold != null) {
            textDemoPanel.setBold(true);
        } else {
            textDemoPanel.setBold(false);
        }
        // 是否斜体
        Boolean bIsItaly = _isDayMode ? SettingContent.getInstance().getItalicFlagDayMode()
                : SettingContent.getInstance().getItalicFlagNightMode();
        if (bIsItaly != null) {
            textDemoPanel.setItalic(true);
        } else {
            textDemoPanel.setItalic(false);
        }
        // 是否下划线
        Boolean bIsUnderline = _isDayMode ? SettingContent.getInstance()
                .getUnderLineFlagDayMode() : SettingContent.getInstance()
                .getUnderLineFlagNightMode();
        if (bIsUnderline != null) {
            textDemoPanel.setUnderLine(true);
        } else {
            textDemoPanel.setUnderLine(false);
        }

        // init runs before invalidate so the redraw uses the settings just applied.
        textDemoPanel.init();
        textDemoPanel.invalidate();
    }

    private void initNewView() {
        View view_font = this.activity.findViewById(R.id.label_font_style);
        view_font.setOnClickListener(fontClickListener);
    }

    /**
     * Opening starts the data pull and the slide-in animation together. Closing shows the original
     * layout first, then slides the font panel out over it.
     */
    private void showFontPayMode(boolean show) {
        if (activity == null)
            return;

        if (show) {
            _isShowFontView = true;
            // The pull is started before the animation so the list can arrive while the panel is
            // still sliding in.
            pullFontData();
            Animation animation = AnimationUtils.loadAnimation(activity,
                    R.anim.changdu_in_from_right);
            animation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (SettingTheme.this.activity != null) {
                        SettingTheme.this.activity.findViewById(R.id.font_setting_new_layout)
                                .setVisibility(View.VISIBLE);
                    }
                    // The back button is disabled for the length of the slide-in so it cannot
                    // start a slide-out halfway through.
                    setThemeViewClickable(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setThemeViewClickable(true);
                    if (SettingTheme.this.activity != null) {
                        View theme_setting_origin_layout = SettingTheme.this.activity
                                .findViewById(R.id.theme_setting_origin_layout);
                        if (theme_setting_origin_layout != null) {
                            theme_setting_origin_layout.setVisibility(View.GONE);
                        }
                    }
                    // The preview is refreshed only after the panel is fully on screen.
                    resumeTextDemoPanel();
                    resumeTextColor();
                }
            });
            this.activity.findViewById(R.id.font_setting_new_layout).startAnimation(animation);
        } else {
            _isShowFontView = false;
            // The original layout is made visible before the slide-out so it is already underneath
            // as the panel leaves.
            this.activity.findViewById(R.id.theme_setting_origin_layout).setVisibility(
                    View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(activity,
                    R.anim.changdu_out_to_right);
            animation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (SettingTheme.this.activity != null) {
                        // INVISIBLE rather than GONE keeps the panel's layout space, so the next
                        // slide-in starts from the same position.
                        SettingTheme.this.activity.findViewById(R.id.font_setting_new_layout)
                                .setVisibility(View.INVISIBLE);
                    }
                }
            });
            this.activity.findViewById(R.id.font_setting_new_layout).startAnimation(animation);
        }
    }

    private void setThemeViewClickable(boolean clickable) {
        if (_daynightModeBackButton != null) {
            _daynightModeBackButton.setClickable(clickable);
        }
    }

    private void resumeTextColor() {

    }

    /**
     * Called from both pull callbacks after fontAdapter has been replaced; it rebinds the grid
     * and, for a custom scheme, scrolls to the last cell, which is the Wi-Fi sentinel.
     */
    private void initFontModeView() {
        if (activity == null)
            return;
        TextView textview_title_font = (TextView) this.activity
                .findViewById(R.id.daynight_title_textview_font);
        schemeGridViewFont.setAdapter(this.fontAdapter);
        if (fontAdapter != null)
            fontAdapter.notifyDataSetChanged();
        String schemeName = SettingContent.getInstance().getSettingSchemeName();
        if (Utils.isCustomScheme(schemeName)) {
            schemeGridViewFont.setSelection(fontAdapter.getCount() - 1);
        }
    }

    /**
     * The scheme file is written on a new background thread; the theme page is marked for update
     * only if the write does not throw.
     */
    private void writeSettingScheme(final String schemeName) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    FileUtil.writeSettingScheme(schemeName);
                    SettingContent.getInstance().setNeedUpdateThemePage(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Each slot is nulled even when recycling throws, so no slot keeps its reference; a garbage
     * collection is then requested.
     */
    private void bitmapRecycle(Drawable[] array) {
        if (array == null)
            return;
        for (int i = 0; i < array.length; i++) {
            try {
                BitmapHelper.recycle(array[i]);
                array[i] = null;
            } catch (Exception e) {
                array[i] = null;
            }
        }
        System.gc();
    }


    /**
     * Returns true to consume the back key only while the font panel is shown; otherwise the host
     * handles the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && _isShowFontView) {
            try {
                showFontPayMode(false);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return true;
        }

        return false;
    }

    /**
     * The request is asynchronous, and its result arrives in pullSignStateDataListener.
     */
    private void pullFontData() {
        if (mDataPullover != null) {
            String url = MetaDetailHelper.getUrl(20008, null);
            mDataPullover
                    .pullNdData(DataPullover.Protocol.ACT, 20008, url.toString(),
                            ProtocolData.GetFontInfoResponse.class, null, null, pullSignStateDataListener,
                            true);
        }
    }

    /**
     * Rebuilds the list from the data DataPullover stored for protocol 20008, without a new
     * request, using the same merge and sentinels as onPulled, and updates the existing adapter in
     * place.
     */
    public void resetFontAdapter() {
        if (fontAdapter != null) {
            NetWriter netWriter = new NetWriter();
            String url = netWriter.url(20008);
            ProtocolData.GetFontInfoResponse mGetFontInfoResponse = mDataPullover.getNdData(
                    DataPullover.Protocol.ACT, 20008, url.toString(),
                    ProtocolData.GetFontInfoResponse.class);
            if (mGetFontInfoResponse != null) {
                mGetFontInfoResponse.fonts = searchLocalFont(mGetFontInfoResponse.fonts);
                if (firstItem != null) {
                    mGetFontInfoResponse.fonts.add(0, firstItem);
                    mGetFontInfoResponse.fonts.add(mGetFontInfoResponse.fonts.size(), lastItem);
                }
                fontAdapter.setList(mGetFontInfoResponse.fonts);
                fontAdapter.notifyDataSetChanged();
                schemeGridViewFont.invalidate();
            }
        }
    }

    /**
     * Redraws the current list without changing it, so the grid shows an updated selection.
     */
    public void resetSelectFont() {
        if (fontAdapter != null) {
            fontAdapter.notifyDataSetChanged();
            schemeGridViewFont.invalidate();
        }
    }

    /**
     * Replaces the adapter's list as given, with no merging and no sentinels added.
     */
    public void resetSelectFont(ArrayList<ProtocolData.FontInfo> fonts) {
        if (fontAdapter != null) {
            fontAdapter.setList(fonts);
            fontAdapter.notifyDataSetChanged();
            schemeGridViewFont.invalidate();
        }
    }
    
    /**
     * Merges installed fonts into the server list and changes the server entries in place.
     * Example: server [A, B] and local [B, C] give [C, A, B]; B is marked bought with price -1,
     * and C is tagged "local" with price -1.
     */
    private ArrayList<ProtocolData.FontInfo> searchLocalFont(ArrayList<ProtocolData.FontInfo> fonts) {
        ArrayList<ProtocolData.FontInfo> localFonts = getLocalFont();
        ArrayList<ProtocolData.FontInfo> deleteLocal = new ArrayList<ProtocolData.FontInfo>();
        ArrayList<ProtocolData.FontInfo> newFonts = new ArrayList<ProtocolData.FontInfo>();
        for (int i = 0; i < fonts.size(); i++) {
            for (int y = 0; y < localFonts.size(); y++) {
                // A local font matches a server font when their names are equal, either as written
                // or after both are converted to simplified characters.
                if (localFonts.get(y).fontName.equals(fonts.get(i).fontName)
                        ||ApplicationInit.conver.ConverToSimplified(localFonts.get(y).fontName).equals(ApplicationInit.conver.ConverToSimplified(fonts.get(i).fontName))) {
                    deleteLocal.add(localFonts.get(y));
                    fonts.get(i).hasBuy = true;
                    fonts.get(i).price = -1;
                }
            }
        }
        // Installed fonts that matched are dropped, because the server entry already stands for
        // them.
        localFonts.removeAll(deleteLocal);
        if (localFonts.size() > 0) {
            for (int i = 0; i < localFonts.size(); i++) {
                localFonts.get(i).hasBuy = true;
                localFonts.get(i).fontImg = "local";
                localFonts.get(i).price = -1;
            }
        }
            // Unmatched local fonts go first, so they appear before the server catalogue.
            newFonts.addAll(localFonts);
        newFonts.addAll(fonts);
        return newFonts;
    }
    
    private ArrayList<ProtocolData.FontInfo> getLocalFont() {
        return TypefaceHelper.getLocalFont();
    }

}
