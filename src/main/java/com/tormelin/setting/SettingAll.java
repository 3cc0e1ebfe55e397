/*
 * Runs the reader settings screen. It binds rows, seek bars and button groups to the shared
 * SettingContent singleton, keeps a TextDemoPanel preview in step with each change, and opens
 * dialogs or other activities for the remaining options. onCreate builds the views and the
 * preview, and each onResume runs setShowView and resumeViews, which reload stored values and
 * re-click the stored choice in the button groups so that their listeners write the same choices
 * back. The download service is bound on resume and unbound on pause, and its progress callbacks
 * update font rows. Font picks come back through onActivityResult, and a confirm dialog restores
 * the default settings.
 */
package com.tormelin.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.SystemConst;
import com.tormelin.bookread.text.localviewcache.LocalViewCacheUtils;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.ServiceManager;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.database.DataBaseManager;
import com.tormelin.download.DownloadClient;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadService;
import com.tormelin.download.DownloadServiceConnection;
import com.tormelin.label.Label;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.color.TypefaceHelper;
import com.tormelin.setting.power.SavePower;
import com.tormelin.setting.power.ScreenHelper;
import com.tormelin.update.UpdateHelper;
import com.tormelin.util.Conver;
import com.tormelin.util.Utils;
import com.tormelin.util.file.FileUtil;
import com.tormelin.utils.dialog.DialogUtil;
import com.tormelin.utils.dialog.DialogViewUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * 设置页面
 */
public class SettingAll extends BaseActivity {
    /**
     * Preference key for the current tab, written by setTab into the "setting" preferences file.
     */
    private static final String TAG_CURRENTTAB = "currentTab";
    /**
     * Request code used to start TypefaceActivity; onActivityResult matches it to re-check the
     * chosen font.
     */
    public static final int REQUESR_CODE_TYPEFACE = 4001;

    private LinearLayout panel_page_setting;

    /**
     * Loads the localized bold, italic and underline words that setFontTypeLabel joins into the
     * font style summary.
     */
    private void initData() {
        boldShow = getString(R.string.bold_type);
        italyShow = getString(R.string.italic_type);
        underlineShow = getString(R.string.underline);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order here matters: the page settings view and the orientation labels must exist
        // before any dialog or resume() uses them, and the preview must be built before onResume
        // calls resumeViews on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changdu_setting_layout);
        // Inflated once and reused, so the page settings dialog always shows this same view tree;
        // initPageSettingDialog reloads its checkbox states before each display.
        pageSettingDialogView = View.inflate(this, R.layout.changdu_layout_page_setting, null);
        // The static orientation label array is replaced on each onCreate and is indexed by both
        // setShowView and setScreenOrientation.
        screenOrientation = getResources().getStringArray(R.array.orientation_option);
        setting = SettingContent.getInstance();
        initData();
        initView();
        initTextDemoPanel();
        checkShowVer();
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.color_setting;
    }

    /**
     * Returns true if the name ends with any of the given endings, either as written or in upper
     * case. Only those two forms match: ".jpg" matches "a.jpg" and "a.JPG" but not "a.Jpg". An
     * empty endings array gives false.
     */
    private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
        for (String aEnd : fileEndings) {
            if (checkItsEnd.endsWith(aEnd) || checkItsEnd.endsWith(aEnd.toUpperCase()))
                return true;
        }
        return false;
    }

    /**
     * Looks up every view once and attaches listeners. The sound row and its divider are hidden.
     * Each button group array is filled in a fixed order, and that index is what the group
     * listeners pass to the setters.
     */
    private void initView() {            //初始化VIEW

        findViewById(R.id.label_sound_setting).setVisibility(View.GONE);
        // All of these rows share one listener, which dispatches on the clicked view id.
        findViewById(R.id.label_font_style).setOnClickListener(fontOnClickListener);
        findViewById(R.id.label_font_spacing).setOnClickListener(fontOnClickListener);
        findViewById(R.id.label_line_spacing).setOnClickListener(fontOnClickListener);
        findViewById(R.id.label_font_type).setOnClickListener(fontOnClickListener);
        findViewById(R.id.layout_clear_cache).setOnClickListener(fontOnClickListener);
        findViewById(R.id.back_default_setting).setOnClickListener(fontOnClickListener);
        findViewById(R.id.view_sound_setting_div).setVisibility(View.GONE);

        sound_type_value = (TextView) findViewById(R.id.sound_type_value);
        fontStyleView = (TextView) findViewById(R.id.font_style_value);
        fontSpacingView = (TextView) findViewById(R.id.font_spacing_value);
        lineSpacingView = (TextView) findViewById(R.id.line_spacing_value);
        fontTypeView = (TextView) findViewById(R.id.font_type_value);
        container = (FrameLayout) findViewById(R.id.container);
        // Both seek bars write to SettingContent as their progress changes, so setting a bar's
        // progress in code can also update the stored value.
        line_spacing_seekbar = (SeekBar) findViewById(R.id.line_spacing_seekbar);
        line_spacing_seekbar.setOnSeekBarChangeListener(lineSpacingSeekBar);
        font_spacing_seekbar = (SeekBar) findViewById(R.id.font_spacing_seekbar);
        font_spacing_seekbar.setOnSeekBarChangeListener(fontSpacingSeekBar);

        read_setting_layout = (LinearLayout) findViewById(R.id.read_setting_layout);
        read_setting_layout.setOnClickListener(fontOnClickListener);

        typeset_setting_layout = (LinearLayout) findViewById(R.id.typeset_setting_layout);
        typeset_setting_layout.setOnClickListener(fontOnClickListener);
        panel_page_setting = (LinearLayout) findViewById(R.id.panel_page_setting);
        panel_page_setting.setOnClickListener(fontOnClickListener);

        textOrientationTitleView = (TextView) findViewById(R.id.text_orientation);
        eyeStrainTitleView = (TextView) findViewById(R.id.text_eye_strain);
        keepScreenOnTitleView = (TextView) findViewById(R.id.text_keep_screen_on);

        // Download animation and sound each have a panel and a checkbox view. Both are wired to
        // the same listener, and that listener moves the selection state onto the checkbox view.
        downloadAnimationChx = findViewById(R.id.checkbox_download_animation);
        downloadAnimationChx.setOnClickListener(checkedChangeListener);
        findViewById(R.id.panel_download_animation)
                .setOnClickListener(checkedChangeListener);
        downloadSoundChx = findViewById(R.id.checkbox_download_sound);
        downloadSoundChx.setOnClickListener(checkedChangeListener);
        findViewById(R.id.panel_download_sound).setOnClickListener(checkedChangeListener);

        // Array index i of each group is the option index, so screen_orientations[i] maps to
        // orientation option i, eye_strains[i] to eye strain option i, and so on.
        screen_orientations[0] = (TextView) findViewById(R.id.screen_orientation_1);
        screen_orientations[1] = (TextView) findViewById(R.id.screen_orientation_2);
        screen_orientations[2] = (TextView) findViewById(R.id.screen_orientation_3);
        screen_orientations[0].setOnClickListener(screenOrientationListener);
        screen_orientations[1].setOnClickListener(screenOrientationListener);
        screen_orientations[2].setOnClickListener(screenOrientationListener);

        eye_strains[0] = (TextView) findViewById(R.id.eye_strain_1);
        eye_strains[1] = (TextView) findViewById(R.id.eye_strain_2);
        eye_strains[2] = (TextView) findViewById(R.id.eye_strain_3);
        eye_strains[3] = (TextView) findViewById(R.id.eye_strain_4);
        eye_strains[4] = (TextView) findViewById(R.id.eye_strain_5);
        eye_strains[0].setOnClickListener(eyeStrainListener);
        eye_strains[1].setOnClickListener(eyeStrainListener);
        eye_strains[2].setOnClickListener(eyeStrainListener);
        eye_strains[3].setOnClickListener(eyeStrainListener);
        eye_strains[4].setOnClickListener(eyeStrainListener);

        screen_ons[0] = (TextView) findViewById(R.id.screen_on_1);
        screen_ons[1] = (TextView) findViewById(R.id.screen_on_2);
        screen_ons[2] = (TextView) findViewById(R.id.screen_on_3);
        screen_ons[3] = (TextView) findViewById(R.id.screen_on_4);
        screen_ons[0].setOnClickListener(screenOnListener);
        screen_ons[1].setOnClickListener(screenOnListener);
        screen_ons[2].setOnClickListener(screenOnListener);
        screen_ons[3].setOnClickListener(screenOnListener);


        // The order of turn_pages must match setTurnAnim's cases (simulation, slide, up-down,
        // none), because resumeViews clicks turn_pages at the stored animation mode.
        turn_pages[0] = (TextView) findViewById(R.id.turn_page_sim_tv);
        turn_pages[1] = (TextView) findViewById(R.id.turn_page_sli_tv);
        turn_pages[2] = (TextView) findViewById(R.id.turn_page_ud_tv);
        turn_pages[3] = (TextView) findViewById(R.id.turn_page_no_tv);
        turn_pages[0].setOnClickListener(turnAnimOnListener);
        turn_pages[1].setOnClickListener(turnAnimOnListener);
        turn_pages[2].setOnClickListener(turnAnimOnListener);
        turn_pages[3].setOnClickListener(turnAnimOnListener);
    }

    /**
     * 初始化主题字体
     */
    private void initFontPay() {
        try {
            // Construction failures are caught and printed, which leaves theme null; every user of
            // theme in this class either checks for null or assumes a theme has been set.
            theme = new SettingTheme(this, textDemoPanel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTheme() {
        try {
            theme = new SettingTheme(this, textDemoPanel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化文字预览面板
     */
    private void initTextDemoPanel() {
        // Reapplies padding, initialises the panel and loads the current scheme before redrawing.
        // setFontName calls this again so the preview picks up a changed font.
        textDemoPanel = (TextDemoPanel) findViewById(R.id.textDemoPanel);
        textDemoPanel.setPadding(5, 20, 5, 0);
        textDemoPanel.init();
        textDemoPanel.loadToScheme();
        textDemoPanel.invalidate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, the theme and then the label get the first chance to consume the key. If either
        // returns true, the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean consumed = false;
            if (theme != null && (consumed = theme.onKeyDown(keyCode, event)))
                return consumed;
            if (label_theme != null && (consumed = label_theme.onKeyDown(keyCode, event)))
                return consumed;

            // A temporary day or night display mode is reverted to the saved mode, and the
            // background is reloaded before the activity closes.
            if (SettingContent.getInstance().getDisplayingDayMode() != SettingContent.getInstance().getDayMode()) {
                SettingContent.getInstance().setDisplayingDayMode(SettingContent.getInstance().getDayMode());
                SettingContent.getInstance().getBackground(this);
            }

            finish();
        }

        // Keys other than back return false without calling super. After back, the activity
        // finishes but the method still returns false.
        return false;
    }

    /**
     * Shared converter used by saveSetting to turn scheme names into traditional characters.
     */
    private static Conver conver = new Conver();

    /**
     * 在返回时进行颜色赋值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 1, the result code is used as an index into the colour table, so only codes
        // 0 to 11 are applied. For example, code 3 gives Color.rgb(22, 143, 219). Any code other
        // than 4 clears the optimal flag.
        if (requestCode == 1 && resultCode >= 0 && resultCode < color.length) {
            textDemoPanel.setColor(color[resultCode]);
            SettingContent.getInstance().setTextColor(color[resultCode], resultCode);
            if (resultCode != 4)
                SettingContent.getInstance().setOptimal(false);
        } else if (requestCode == REQUESR_CODE_TYPEFACE) {
            // After TypefaceActivity returns OK, the stored font name is shown only if it is still
            // among the local fonts. Otherwise the default name is written through setFontName and
            // shown instead.
            if (resultCode == RESULT_OK) {
                if (searchLocalFont(SettingContent.getInstance().getTextStyleName())) {
                    fontStyleView.setText(SettingContent.getInstance().getTextStyleName());
                } else {
                    setFontName(getString(R.string.string_defaule), true);
                    fontStyleView.setText(SettingContent.getInstance().getTextStyleName());
                }
            }
        } else if (requestCode == 1110) {
            // Request code 1110 only rebuilds the theme's font list.
            resetAdapter();
        }
        // Runs for every request code, so the preview always redraws after a returned result.
        textDemoPanel.invalidate();
    }

    @Override
    public boolean isNeedExecuteFlingExit() {
        return false;
    }

    /**
     * 读取设置继续操作函数
     */
    @Override
    protected void onResume() {
        super.onResume();
        // In low battery mode, the saved wifi choice is reapplied each time the screen resumes.
        if (SettingContent.getInstance().getMode() == SavePower.BATTERYLOW)
            SavePower.getInstance().setWifi(this, SavePower.getInstance().isWifi());

        TypefaceHelper.checkTypefaceSetting();

        if (theme != null) {
            theme.onResume();
        }

        if (label_theme != null)
            label_theme.onResume();

        // A new service connection is created on every resume, and onPause unbinds it.
        setLoadService();


        // Must come after the theme and label resume, because it refreshes all visible values from
        // SettingContent.
        resume();
    }

    /**
     * Accepts files whose names end with an entry of the fileEndingImage array and whose size is
     * at most 200 * 1024 = 204800 bytes. The endings array is read from resources again for each
     * file checked.
     */
    public class ImageFileFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            String filePath = file.getName();
            String[] bookFileEndings = getResources().getStringArray(R.array.fileEndingImage);
            if (checkEndsWithInStringArray(filePath, bookFileEndings) && file.length() <= 200 * 1024)
                return true;
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (label_theme != null)
            label_theme.onPause();

        // Unbinds only if the bind in setLoadService succeeded. The final argument is true only
        // when the database reports no active download.
        if (isBindService) {
            ServiceManager.getInstance().unbindService(getApplicationContext(), DownloadManagerService.class, _downloadConnection,
                    !DataBaseManager.getEZineDB().hasDownloading());
        }
    }

    @Override
    public void onDestroy() {
        // The preview is cleared and released before super.onDestroy, so any later use of
        // textDemoPanel in this instance would see null.
        textDemoPanel.clear();
        textDemoPanel = null;
        System.gc();
        super.onDestroy();
        if (label_theme != null)
            label_theme.onDestroy();
    }

    @Override
    protected void onPrepareDialog(final int dialogId, Dialog dialog) {
        // For each single-choice dialog, both dismiss and cancel call removeDialog. The next
        // showDialog then builds the dialog again through onCreateDialog, so its checked item
        // reflects the current setting and not the last one shown.
        switch (dialogId) {
            case SOUND_TYPE:
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        removeDialog(dialogId);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        removeDialog(dialogId);
                    }
                });
                break;
            case FONT_SIZE:
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        removeDialog(dialogId);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        removeDialog(dialogId);
                    }
                });
                break;
            case FONT_SPACING:
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        removeDialog(dialogId);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        removeDialog(dialogId);
                    }
                });
                break;
            case LINE_SPACING:
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        removeDialog(dialogId);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        removeDialog(dialogId);
                    }
                });
                break;

            case EYESTRAIN:
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        removeDialog(dialogId);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        removeDialog(dialogId);
                    }
                });
                break;
            // The page settings dialog is not removed. Instead its shared view gets fresh
            // listeners and checkbox states from SettingContent each time it is shown, which drops
            // any toggles that were not confirmed.
            case PAGE_SETTING:
                initPageSettingDialog();
                break;
            case SCREEN_ORIENTATION:
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        removeDialog(dialogId);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        removeDialog(dialogId);
                    }
                });
                break;
            case KEEP_SCREEN_ON:
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        removeDialog(dialogId);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        removeDialog(dialogId);
                    }
                });
                break;
            default:
                super.onPrepareDialog(dialogId, dialog);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        // An id with no case here, such as SOUND_TYPE, returns null.
        Dialog dialog = null;
        switch (dialogId) {
            case FONT_SIZE: // 字号设置
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.font_size)
                        .setSingleChoiceItems(R.array.font_size, SettingContent
                                        .getInstance().getTextSize(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int index) {
                                        // The stored size is the list index, and the shown and
                                        // previewed size adds 12. For example, index 4 displays
                                        // 16. Choosing index 8 is the only choice that keeps the
                                        // optimal flag.
                                        setting.setTextSize(index, true);
                                        fontSizeView.setText((setting
                                                .getTextSize() + 12) + "");
                                        textDemoPanel.setTextsize(index + 12);
                                        if (index != 8)
                                            setting.setOptimal(false);
                                        textDemoPanel.invalidate();
                                        dialogInterface.dismiss();
                                    }
                                }).setNegativeButton(R.string.changdu_cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                break;
            case FONT_SPACING: // 字体间距设置
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.font_spacing)
                        .setSingleChoiceItems(R.array.h_spacing, SettingContent
                                .getInstance().getHSpacing(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int index) {
                                        // Horizontal spacing is stored as the list index itself.
                                        // Only index 1 keeps the optimal flag.
                                        textDemoPanel.setH_spacing(index);
                                        textDemoPanel.invalidate();
                                        setting.setHSpace(index);
                                        fontSpacingView.setText(setting
                                                .getHSpacing() + "");
                                        if (index != 1)
                                            setting.setOptimal(false);
                                        dialogInterface.dismiss();
                                    }
                                }).setNegativeButton(R.string.changdu_cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                break;
            case LINE_SPACING: // 行间距设置
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.line_spacing)
                        .setSingleChoiceItems(R.array.v_spacing, SettingContent
                                        .getInstance().getVSpacing() - 1,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int index) {
                                        setting.setVSpace(index + 1);
                                        lineSpacingView.setText(setting
                                                .getVSpacing() + "");
                                        textDemoPanel.setV_spacing(index + 1);
                                        textDemoPanel.invalidate();
                                        if (index != 20)
                                            setting.setOptimal(false);
                                        dialogInterface.dismiss();
                                    }
                                }).setNegativeButton(R.string.changdu_cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                break;


            case EYESTRAIN:
                int eyeStrainResourceId = R.array.options_cumulate_time;
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.setting_eye_strain)
                        .setSingleChoiceItems(eyeStrainResourceId, setting.getEyestrainType(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int index) {
                                        dialogInterface.dismiss();

                                        // Dismisses first, then stores the choice and updates the
                                        // eye strain title.
                                        setEyeStrain(index);
                                    }

                                }).setNegativeButton(R.string.changdu_cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).create();

                break;
            case PAGE_SETTING:
                dialog = createPageSettingDialog();
                break;
            case SCREEN_ORIENTATION:
                // Stored orientation values and list positions are rotated by one. The checked
                // item is (set + 1) % 3, and a pick is stored as (index + 2) % 3. For example,
                // stored 0 checks item 1, and picking item 1 stores (1 + 2) % 3 = 0. Unlike
                // setScreenOrientation, this path does not clear the view caches.
                int orientation = SettingContent.getInstance().getRead_screen_set();
                int defaultOrientation = (orientation + 1) % 3;
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.screen_orientation)
                        .setSingleChoiceItems(R.array.orientation_option,
                                defaultOrientation,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int index) {
                                        if (textOrientationTitleView != null)
                                            textOrientationTitleView
                                                    .setText(screenOrientation[index]);
                                        dialogInterface.dismiss();

                                        int screenSet = (index + 2) % 3;
                                        keepProperties = true;
                                        SettingContent.getInstance().setReadSettingChange(true);
                                        SettingContent.getInstance().setRead_screen_set(screenSet);
                                    }

                                }).setNegativeButton(R.string.changdu_cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).create();
                break;
            case KEEP_SCREEN_ON:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.label_keep_screen_on);
                // ScreenHelper holds the keep-screen-on index both for the checked item and for
                // the stored choice.
                builder.setSingleChoiceItems(R.array.options_keep_screen_on,
                        ScreenHelper.getSelectedIndex(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int index) {
                                dialogInterface.dismiss();
                                ScreenHelper.setSelectedIndex(index);
                                if (keepScreenOnTitleView != null) {
                                    keepScreenOnTitleView.setText(getResources().getStringArray(R.array.options_keep_screen_on)[index]);
                                }
                            }
                        });
                builder.setNegativeButton(R.string.changdu_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create();
                break;

        }

        return dialog;
    }

    /**
     * Fields of this class are declared in several places among the methods. They hold views found
     * in initView and state shared by the listeners and callbacks below.
     */
    private FrameLayout container;

    private String boldShow;
    private String italyShow;
    private String underlineShow;
    private SeekBar line_spacing_seekbar;
    private SeekBar font_spacing_seekbar;
    /**
     * Set in onCreate. It points to the same singleton that many methods reach through
     * SettingContent.getInstance().
     */
    private SettingContent setting;

    private LinearLayout read_setting_layout;
    private LinearLayout typeset_setting_layout;

    private TextView fontTypeView;

    /**
     * Style flags last read by resumeViews, which passes them to setFontTypeLabel.
     */
    private boolean isBold;
    private boolean isItaly;
    private boolean isUnderline;

    /**
     * Delegates to the theme, so theme must be non-null when this is called.
     */
    public void resetAdapter() {
        theme.resetFontAdapter();
    }

    public void resetSelectFont(ArrayList<ProtocolData.FontInfo> lastUpdata) {
        theme.resetSelectFont(lastUpdata);
    }

    /**
     * Shows the name, rebuilds the preview, and writes the same name under both the day mode and
     * night mode keys of the "font" preferences. commit writes synchronously. The save flag is
     * passed on as the read-setting-changed marker.
     */
    public void setFontName(String path, boolean save) {
        TextView fontName = (TextView) findViewById(R.id.font_style_value);
        fontName.setText(path);
        initTextDemoPanel();
        SharedPreferences sp = getSharedPreferences("font", MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString("fontStyleDayMode", path);
        e.putString("fontStyleNightMode", path);
        e.commit();
        SettingContent.getInstance().setReadSettingChange(save);
    }

    private boolean isChangduApp() {
        return true;
    }

    public void checkShowVer() {
    }

    /**
     * The connection is replaced in setLoadService on each resume. isBindService records whether
     * that bind succeeded, and onPause uses it to decide whether to unbind.
     */
    private DownloadServiceConnection _downloadConnection;
    /**
     * Set when the service connects. The download client is registered on it so progress callbacks
     * reach this screen.
     */
    private DownloadService _downloadService = null;
    private boolean isBindService;
    private Label label_theme;
    private SettingTheme theme;
    private TextView sound_type_value;
    private TextView fontSpacingView;
    private TextView lineSpacingView;

    //颜色
    private final static int[] color = {Color.rgb(0, 0, 0), // 黑
            Color.rgb(17, 37, 186), // 深蓝
            Color.rgb(20, 71, 100), // 灰蓝
            Color.rgb(22, 143, 219), // 蓝
            Color.rgb(51, 0, 0),// 深红
            Color.rgb(82, 116, 32), // 绿
            Color.rgb(112, 186, 6), // 亮绿
            Color.rgb(127, 26, 242),// 紫色
            Color.rgb(153, 153, 153), // 灰色
            Color.rgb(205, 1, 1), // 红
            Color.rgb(209, 26, 203), // 粉色
            Color.rgb(255, 255, 255)}; // 白色

    /**
     * Returns the first index whose colour equals the argument. An unknown colour returns 0, the
     * index of black, so it cannot be told apart from a real match at 0.
     */
    public static int getColorIndex(int c) {
        for (int i = 0; i < color.length; i++) {
            if (c == color[i])
                return i;
        }
        return 0;
    }

    private TextView fontSizeView;
    /**
     * Separator between the style words in the font style label.
     */
    private static final String SPACING = " ";
    private TextView fontStyleView;

    private AlertDialog confirmDialog = null;

    /**
     * The font list last seen at 100 percent download progress. invalidate uses it to update the
     * -5 marks once the font file has been checked.
     */
    private ArrayList<ProtocolData.FontInfo> mLocalUpdateData;

    private TextDemoPanel textDemoPanel;

    /**
     * Joins the selected style words in a fixed order (bold, italic, underline), with a single
     * space between them. For example, bold and underline give boldShow + " " + underlineShow.
     * When no flag is set, the label becomes empty.
     */
    private void setFontTypeLabel(boolean isBold, boolean isItaly,
                                  boolean isUnderline) {

        if (isBold && isItaly && isUnderline) {
            fontTypeView.setText(boldShow + SPACING + italyShow + SPACING
                    + underlineShow);
        } else if (isBold && isItaly && !isUnderline) {
            fontTypeView.setText(boldShow + SPACING + italyShow);
        } else if (isBold && !isItaly && isUnderline) {
            fontTypeView.setText(boldShow + SPACING + underlineShow);
        } else if (!isBold && isItaly && isUnderline) {
            fontTypeView.setText(italyShow + SPACING + underlineShow);
        } else if (isBold && !isItaly && !isUnderline) {
            fontTypeView.setText(boldShow);
        } else if (!isBold && !isItaly && isUnderline) {
            fontTypeView.setText(underlineShow);
        } else if (!isBold && isItaly && !isUnderline) {
            fontTypeView.setText(italyShow);
        } else if (!isBold && !isItaly && !isUnderline) {
            fontTypeView.setText("");
        }
    }

    /**
     * Fixed-size button groups. Each click listener below selects the clicked entry, clears the
     * others, and passes that entry's index to the matching setter.
     */
    public TextView[] turn_pages = new TextView[4];

    public TextView[] screen_orientations = new TextView[3];
    public TextView[] eye_strains = new TextView[5];
    public TextView[] screen_ons = new TextView[4];

    /**
     * Stores the tab index under the currentTab key. commit writes before this method returns.
     */
    private void setTab(int flag) {
        SharedPreferences sharePrefer = getSharedPreferences("setting", MODE_PRIVATE);

        SharedPreferences.Editor e = sharePrefer.edit();
        e.putInt(TAG_CURRENTTAB, flag);
        e.commit();
    }

    private SeekBar.OnSeekBarChangeListener lineSpacingSeekBar = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Progress 0 is raised to 1 before it is shown and stored, so the stored line spacing
            // is at least 1.
            if (progress == 0)
                ++progress;
            lineSpacingView.setText(progress + "");
            setting.setVSpace(progress);
            textDemoPanel.setV_spacing(seekBar.getProgress());
            textDemoPanel.invalidate();
        }
    };

    private SeekBar.OnSeekBarChangeListener fontSpacingSeekBar = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Horizontal spacing takes the raw progress, so 0 is stored as it is.
            fontSpacingView.setText(progress + "");
            setting.setHSpace(progress);

            textDemoPanel.setH_spacing(seekBar.getProgress());
            textDemoPanel.invalidate();
        }
    };

    private View pageSettingDialogView;

    /**
     * Called from onPrepareDialog each time the dialog is shown. Panels and checkboxes share one
     * listener that only flips view selection. The states are then loaded from SettingContent, so
     * the dialog opens with the saved values.
     */
    private void initPageSettingDialog() {

        pageSettingDialogView
                .findViewById(R.id.panel_always_turn_next).setOnClickListener(pageItemOnClickListener);
        pageSettingDialogView
                .findViewById(R.id.panel_save_one_line).setOnClickListener(pageItemOnClickListener);
        pageSettingDialogView
                .findViewById(R.id.checkBox_save_one_line).setOnClickListener(pageItemOnClickListener);
        pageSettingDialogView
                .findViewById(R.id.check_always_turn_next).setOnClickListener(pageItemOnClickListener);

        pageSettingDialogView.findViewById(R.id.panel_turn_by_soundkey).setOnClickListener(pageItemOnClickListener);
        pageSettingDialogView.findViewById(R.id.checkBox_turn_by_soundkey).setOnClickListener(
                pageItemOnClickListener);
        pageSettingDialogView
                .findViewById(R.id.checkBox_save_one_line).setSelected(setting.isKeepOneLine());
        pageSettingDialogView
                .findViewById(R.id.check_always_turn_next).setSelected(setting.isAlwaysTurnNext());

        pageSettingDialogView
                .findViewById(R.id.checkBox_turn_by_soundkey).setSelected(setting.isTurnBySoundKey());
    }

    private Dialog createPageSettingDialog() {
        // The dialog shows itself here, before onCreateDialog returns it. Button 1 cancels without
        // saving, and button 2 copies the checkbox selection states into SettingContent and marks
        // the read settings as changed.
        final DialogViewUtil dialog = new DialogViewUtil(this,
                R.string.page_setting, pageSettingDialogView,
                R.string.changdu_cancel, R.string.common_btn_confirm);
        dialog.show();

        dialog.setClicklistener(new DialogViewUtil.ClickListenerInterface() {

            @Override
            public void doButton1(int p) {
                dialog.cancel();
            }

            @Override
            public void doButton2(int p) {
                setting.setKeepOneLine(pageSettingDialogView
                        .findViewById(R.id.checkBox_save_one_line).isSelected());

                setting.setPageTurnAlwaysTurnNext(pageSettingDialogView
                        .findViewById(R.id.check_always_turn_next).isSelected());
                setting.setTurnBySoundKey(pageSettingDialogView
                        .findViewById(R.id.checkBox_turn_by_soundkey).isSelected());
                setting.setReadSettingChange(true);

                setting.setTurnBySoundKey(pageSettingDialogView
                        .findViewById(R.id.checkBox_turn_by_soundkey).isSelected());
                dialog.dismiss();
            }
        });

        return dialog;
    }

    private DownloadClient client = new DownloadClient() {

        @Override
        public void waitItemView(int type, String key) throws RemoteException {
        }

        @Override
        public void startItemView(int type, String key) throws RemoteException {
        }

        @Override
        public void setProcessView(int type, String name, int percent) throws RemoteException {
            // Only type 12 progress events are handled. The event name is matched against the
            // string resource for "font", an underscore, and each font name in the adapter's list.
            if (type == 12) {
                if (theme != null && theme.getFontAdapter() != null) {

                    int count = theme.getFontAdapter().getList().size();
                    SettingfontPayAdapter mAdapter = theme.getFontAdapter();
                    for (int position = 0; position < count; position++) {
                        String downloadName = getString(R.string.font) + "_" + mAdapter.getList().get(position).fontName;
                        if (downloadName.equals(name)) {
                            // Each row view is found by using the adapter's item id as a view id.
                            // If no row is on screen, that event is skipped.
                            View view = findViewById((int) mAdapter.getItemId(position));
                            if (view != null) {
                                ((ProgressBar) view.findViewById(R.id.download_bar)).setVisibility(View.VISIBLE);
                                ((ProgressBar) view.findViewById(R.id.download_bar)).setProgress(percent);
                                ((ImageView) view.findViewById(R.id.font_need_load)).setVisibility(View.GONE);
                                // At 100 percent or more, the font is marked with price -5 and the
                                // list is kept. invalidate later turns every -5 into -1 once the
                                // downloaded file has been checked.
                                if (percent >= 100) {
                                    ((ImageView) view.findViewById(R.id.font_need_load)).setVisibility(View.GONE);
                                    mAdapter.getList().get(position).price = -5;
                                    mLocalUpdateData = mAdapter.getList();
                                }
                                theme.resetSelectFont();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void setDownloadSize(int type, String name, long end, long start) throws RemoteException {
        }

        @Override
        public void setDownloadRateView(int type, String name, long rate) throws RemoteException {
        }

        @Override
        public void deleteItemView(int type, String key) throws RemoteException {
        }

        @Override
        public void pauseItemView(int type, String key) throws RemoteException {
        }

        @Override
        public void notifyDataView() throws RemoteException {
        }

        @Override
        public void onItemError(int type, String key) throws RemoteException {
            // Errors are routed to the pause callback, which is empty here.
            pauseItemView(type, key);
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };

    private void setLoadService() {
        // When the service connects, the client is registered so setProcessView receives progress.
        // A RemoteException is printed, and in that case progress does not reach this screen.
        _downloadConnection = new DownloadServiceConnection() {
            @Override
            public void onConnectedListener() {
                super.onConnectedListener();
                try {
                    _downloadService = getService();
                    _downloadService.setClient(client);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
        isBindService = ServiceManager.getInstance().bindService(getApplicationContext(), DownloadManagerService.class,
                null, _downloadConnection, 1, true);
    }

    /**
     * Checks a finished download on a background thread. It succeeds only if the file exists, ends
     * in .ttf or .TTF, and its name is among the local fonts. A null argument, or a failed check,
     * shows the download-failed message.
     */
    public void invalidate(final DownloadData downloadData) {
        final String savePath = getString(R.string.font) + File.separator;
        new Thread() {
            @Override
            public void run() {
                try {
                    boolean results = false;
                    if (downloadData != null && new File(downloadData.getPath()).exists() && (downloadData.getPath().endsWith(".ttf") || downloadData.getPath().endsWith(".TTF"))) {
                        results = searchLocalFont(downloadData.getName());
                    }

                    String info = ApplicationInit.baseContext.getString(R.string.changdu_download_fail);
                    if (results) {
                        // When traditional characters are enabled, the font name in the message is
                        // converted first.
                        info = ApplicationInit.baseContext.getString(R.string.hite_download_typeface, SystemConst.ISTRADITIONAL ? ApplicationInit.conver.convertToTraditional(downloadData.getName()) : downloadData.getName());
                        // List changes run on the UI thread. Entries marked -5 become -1, and the
                        // font list is refreshed. Nothing happens if no theme exists or no
                        // download has reached 100 percent.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (theme == null || mLocalUpdateData == null)
                                    return;
                                for (int i = 0; i < mLocalUpdateData.size(); i++) {
                                    if (mLocalUpdateData.get(i).price == -5)
                                        mLocalUpdateData.get(i).price = -1;
                                }
                                theme.resetSelectFont(mLocalUpdateData);

                            }
                        });
                    }
                    ToastHelper.shortToastText(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * A linear search for an exact font name among TypefaceHelper's local fonts. An empty list
     * gives false. A null name would throw once the list is non-empty, because equals is called on
     * it.
     */
    private boolean searchLocalFont(String name) {
        ArrayList<ProtocolData.FontInfo> localFonts = getLocalFont();
        if (localFonts.size() > 0) {
            for (int i = 0; i < localFonts.size(); i++) {
                if (name.equals(localFonts.get(i).fontName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private ArrayList<ProtocolData.FontInfo> getLocalFont() {
        return TypefaceHelper.getLocalFont();
    }

    /**
     * Simulates a tap on the font style row, which opens TypefaceActivity for a result.
     */
    public void clickFont() {
        findViewById(R.id.label_font_style).performClick();
    }

    private View.OnClickListener fontOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id. The spacing rows do nothing on click because their values
            // come from the seek bars.
            if (v.getId() == R.id.label_sound_setting) {
                showDialog(SOUND_TYPE);
            } else if (v.getId() == R.id.label_font_style) {
                Intent intent = new Intent(SettingAll.this,
                        TypefaceActivity.class);
                startActivityForResult(intent, REQUESR_CODE_TYPEFACE);
            } else if (v.getId() == R.id.label_font_spacing) {
                // 间距由拖动条调整
            } else if (v.getId() == R.id.label_line_spacing) {
                // 间距由拖动条调整
            } else if (v.getId() == R.id.label_font_type) {
                Intent intent = new Intent(SettingAll.this, SettingFontType.class);
                startActivity(intent);
            } else if (v.getId() == R.id.typeset_setting_layout) {
                Intent intent = new Intent(SettingAll.this, SettingTypeSet.class);
                startActivity(intent);
            } else if (v.getId() == R.id.read_setting_layout) {
                Intent intent = new Intent(SettingAll.this, SettingReadUIActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.panel_page_setting) {
                showDialog(PAGE_SETTING);
            } else if (v.getId() == R.id.panel_screen_orientation) {
                showDialog(SCREEN_ORIENTATION);
            } else if (v.getId() == R.id.panel_eye_strain) {
                showDialog(EYESTRAIN);
            } else if (v.getId() == R.id.panel_keep_screen_on) {
                showDialog(KEEP_SCREEN_ON);
            } else if (v.getId() == R.id.layout_clear_cache) {
                // Clicks are turned off while the cache size is computed from the intent's path
                // extras, and turned back on afterwards. resume() also turns them back on.
                v.setClickable(false);
                ClearCacheActivity.initCacheInfo(getIntent().getStringExtra("absolutePath"), getIntent().getStringExtra("real_path"));
                // When there is no cache, only a toast is shown. Otherwise ClearCacheActivity gets
                // the same two path extras.
                if (ClearCacheActivity.cacheSize == 0)
                    ToastHelper.shortToastText(R.string.tv_cache_empty);
                else {
                    Intent intent = new Intent(SettingAll.this, ClearCacheActivity.class);
                    intent.putExtra("absolutePath", getIntent().getStringExtra("absolutePath"));
                    intent.putExtra("real_path", getIntent().getStringExtra("real_path"));
                    startActivity(intent);
                }
                v.setClickable(true);
            }else if(v.getId() == R.id.back_default_setting){
                showConfirmDialog();
            }
        }
    };

    /**
     * Saves the current scheme first, then reverts any temporary display mode to the saved day
     * mode and reloads the background.
     */
    private void goBack() {
        saveSetting();
        SettingContent.getInstance().setDisplayingDayMode(SettingContent.getInstance().getDayMode());
        SettingContent.getInstance().getBackground(this);
    }

    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goBack();
            finish();
        }
    };

    /**
     * If the SettingScheme folder is missing or empty, the bundled schemes are copied to it first.
     * The scheme named for the mode now on display is then written out, converted to traditional
     * characters when that option is on. Any exception is printed and the save is skipped.
     */
    private void saveSetting() {
        try {
            File path = new File(
                    StorageUtils
                            .getAbsolutePathIgnoreExist("SettingScheme/"));
            if (!path.exists()) {
                loadSchemeToLocal();
            } else {
                File[] schemeFile = path.listFiles();
                if (schemeFile == null || schemeFile.length == 0)
                    loadSchemeToLocal();
            }
            String schemeName = null;
            if (SettingContent.getInstance().getDisplayingDayMode()) {
                schemeName = SettingContent.getInstance().getDayModeSchemeName();
            } else {
                schemeName = SettingContent.getInstance().getNightModeSchemeName();
            }
            FileUtil.createSettingScheme(SystemConst.ISTRADITIONAL ? conver.convertToTraditional(schemeName) : schemeName, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loaded flag is set only after the copy returns without throwing.
     */
    private void loadSchemeToLocal() {
        try {
            FileUtil.loadAssetsSchemesToLocal(SettingSchemeLoader.loadSettingScheme());
            SettingContent.getInstance().SetLoadedSchemeToLocal(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only flips the selection state of the checkbox views. A click on a panel or on its checkbox
     * toggles the same checkbox. Nothing is stored until the dialog is confirmed.
     */
    private View.OnClickListener pageItemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.checkBox_save_one_line
                    || v.getId() == R.id.panel_save_one_line) {
                final boolean isKeepOneLine = pageSettingDialogView
                        .findViewById(R.id.checkBox_save_one_line).isSelected();
                pageSettingDialogView.findViewById(R.id.checkBox_save_one_line)
                        .setSelected(!isKeepOneLine);
            } else if (v.getId() == R.id.check_always_turn_next
                    || v.getId() == R.id.panel_always_turn_next) {
                final boolean alwaysTurnNext = pageSettingDialogView.findViewById(R.id.check_always_turn_next).isSelected();
                pageSettingDialogView.findViewById(R.id.check_always_turn_next).setSelected(!alwaysTurnNext);
            } else if (v.getId() == R.id.checkBox_turn_by_soundkey
                    || v.getId() == R.id.panel_turn_by_soundkey) {
                final boolean turnBySoundKey = pageSettingDialogView
                        .findViewById(R.id.checkBox_turn_by_soundkey).isSelected();
                pageSettingDialogView.findViewById(R.id.checkBox_turn_by_soundkey)
                        .setSelected(!turnBySoundKey);
            }

        }
    };

    private View downloadAnimationChx;
    private View downloadSoundChx;
    private TextView textOrientationTitleView;
    private TextView eyeStrainTitleView;
    private TextView keepScreenOnTitleView;
    /**
     * These two title views are only written when non-null; no code in this class assigns them.
     */
    private TextView spaceSettingTitleView;
    private TextView textShelfSortTitleView;

    /**
     * Each click toggles from the stored value, not the view's state. A panel click moves the
     * selection change onto its checkbox view, while a checkbox click updates itself.
     */
    private View.OnClickListener checkedChangeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean isChecked = false;
            View chx = v;
            if (v.getId() == R.id.panel_download_animation) {
                chx = downloadAnimationChx;
                isChecked = !setting.isDownloadAnimation();
                setting.setDownloadAnimation(isChecked);
            } else if (v.getId() == R.id.checkbox_download_animation) {
                isChecked = !setting.isDownloadAnimation();
                setting.setDownloadAnimation(isChecked);
            } else if (v.getId() == R.id.panel_download_sound) {
                chx = downloadSoundChx;
                isChecked = !setting.isDownloadSound();
                setting.setDownloadSound(isChecked);
            } else if (v.getId() == R.id.checkbox_download_sound) {
                isChecked = !setting.isDownloadSound();
                setting.setDownloadSound(isChecked);
            }
            chx.setSelected(isChecked);
        }
    };


    /**
     * Dialog ids for showDialog, each one distinct. onCreateDialog and onPrepareDialog switch on
     * them.
     */
    private static final int SOUND_TYPE = 5;
    private static final int FONT_SIZE = 1;
    private static final int FONT_SPACING = 3;
    private static final int LINE_SPACING = 4;
    private static final int EYESTRAIN = 6;
    private static final int PAGE_SETTING = 9;
    private static final int SCREEN_ORIENTATION = 8;
    private static String[] screenOrientation;
    private static final int KEEP_SCREEN_ON = 10;

    /**
     * Refreshes every shown value and makes the clear cache row clickable again.
     */
    private void resume() {
        setShowView();
        findViewById(R.id.layout_clear_cache).setClickable(true);
    }

    /**
     * Selecting orientation button i calls setScreenOrientation(i). Because setShowView clicks a
     * button in code, this listener also runs on each resume.
     */
    private TextView.OnClickListener screenOrientationListener = new TextView.OnClickListener() {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < screen_orientations.length; i++) {
                if (v == screen_orientations[i]) {
                    screen_orientations[i].setSelected(true);
                    setScreenOrientation(i);
                } else {
                    screen_orientations[i].setSelected(false);
                }
            }
        }
    };
    /**
     * Calls setEyeStrain on the clicked index before marking it selected. The other buttons are
     * deselected.
     */
    private TextView.OnClickListener eyeStrainListener = new TextView.OnClickListener() {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < eye_strains.length; i++) {
                if (v == eye_strains[i]) {
                    setEyeStrain(i);
                    eye_strains[i].setSelected(true);
                } else {
                    eye_strains[i].setSelected(false);
                }
            }
        }
    };
    private TextView.OnClickListener screenOnListener = new TextView.OnClickListener() {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < screen_ons.length; i++) {
                if (v == screen_ons[i]) {
                    setScreenOn(i);
                    screen_ons[i].setSelected(true);
                } else {
                    screen_ons[i].setSelected(false);
                }
            }
        }
    };

    /**
     * Calls setTurnAnim on the clicked index, so a click from resumeViews also marks the read
     * settings as changed.
     */
    private TextView.OnClickListener turnAnimOnListener = new TextView.OnClickListener() {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < turn_pages.length; i++) {
                if (v == turn_pages[i]) {
                    setTurnAnim(i);
                    v.setSelected(true);
                } else {
                    turn_pages[i].setSelected(false);
                }
            }
        }
    };

    private void setShowView() {
        // The title is first set from the stored value. The clicked button is (stored + 1) % 3,
        // and the listener then sets the title again from that button's index. For example, stored
        // 2 clicks button 0. The click also runs setScreenOrientation, which clears the view
        // caches on a background thread.
        if (textOrientationTitleView != null) {
            textOrientationTitleView.setText(
                    screenOrientation[setting.getRead_screen_set()]);
            screen_orientations[(SettingContent.getInstance().getRead_screen_set() + 1) % 3].performClick();
        }
        int sort = setting.getSort();
        setSortTextViewConent(sort);
        if (eyeStrainTitleView != null) {
            int textId = R.array.options_cumulate_time;
            int eyeStrainType = setting.getEyestrainType();
            // An eye strain value past the end of the options array falls back to 0 before it is
            // used as an index into the options and the buttons.
            if (eyeStrainType >= getResources().getStringArray(textId).length) {
                eyeStrainType = 0;
            }
            eyeStrainTitleView.setText(getResources().getStringArray(textId)[eyeStrainType]);
            eye_strains[eyeStrainType].performClick();
        }
        if (keepScreenOnTitleView != null) {
            // The index from ScreenHelper is used as an array index without a range check, so it
            // must be 0 to 3.
            keepScreenOnTitleView.setText(getResources().getStringArray(R.array.options_keep_screen_on)[ScreenHelper.getSelectedIndex()]);
            screen_ons[ScreenHelper.getSelectedIndex()].performClick();
        }
        if (spaceSettingTitleView != null)
            spaceSettingTitleView.setText(getResources().getStringArray(R.array.options_space_setting)[setting.getSettingSpaceType()]);

        if (lineSpacingView != null) {
            lineSpacingView.setText(setting.getVSpacing() + "");
            // setProgress may fire the seek bar listener, which writes the value back to
            // SettingContent.
            line_spacing_seekbar.setProgress(setting.getVSpacing());
        }
        if (fontSpacingView != null) {
            fontSpacingView.setText(setting.getHSpacing() + "");
            font_spacing_seekbar.setProgress(setting.getHSpacing());
        }

        setting.getRollTime();

        downloadAnimationChx.setSelected(setting.isDownloadAnimation());
        downloadSoundChx.setSelected(setting.isDownloadSound());
        resumeViews();
    }

    /**
     * Shows a sort name with everything from the first full-width '（' removed. For example, "A（B）"
     * becomes "A". Negative or out-of-range values, and a null view, leave the title unchanged.
     */
    private void setSortTextViewConent(int sort) {


        if (null != textShelfSortTitleView) {
            if (sort >= 0) {
                String[] sorts = getResources().getStringArray(R.array.list_sort);
                if (null != sorts && sort < sorts.length) {
                    String newName = sorts[sort];
                    int endSignIndex = newName.indexOf('（');
                    if (-1 != endSignIndex) {
                        newName = newName.substring(0, endSignIndex);

                    }
                    textShelfSortTitleView.setText(newName);
                }
            }


        }
    }


    private void resumeViews() {
        // Pushes every stored style value into the preview before redrawing it.
        textDemoPanel.setColor(setting.getTextColor());

        int textSize = SettingContent.getInstance().getTextSize();
        // A negative text size is shown as index 0, which is 12 on the preview.
        if (textSize < 0)
            textSize = 0;
        textDemoPanel.setTextsize(textSize + 12);
        int vSpace = SettingContent.getInstance().getVSpacing();
        // -1 means the spacing is unset. The preview then uses 4 for vertical and 0 for horizontal
        // spacing, and the stored values stay as they are.
        if (vSpace != -1)
            textDemoPanel.setV_spacing(vSpace);
        else
            textDemoPanel.setV_spacing(4);
        int hSpace = SettingContent.getInstance().getHSpacing();
        if (hSpace != -1)
            textDemoPanel.setH_spacing(hSpace);
        else
            textDemoPanel.setH_spacing(0);
        // A non-null flag means the style is on. The preview is switched on or off to match.
        if (SettingContent.getInstance().getBoldFlag() != null) {
            isBold = true;
        } else
            isBold = false;
        textDemoPanel.setBold(isBold);
        if (SettingContent.getInstance().getItalicFlag() != null) {
            isItaly = true;
        } else
            isItaly = false;
        textDemoPanel.setItalic(isItaly);
        if (SettingContent.getInstance().getUnderLineFlag() != null) {
            isUnderline = true;
        } else
            isUnderline = false;
        textDemoPanel.setUnderLine(isUnderline);
        textDemoPanel.init();
        textDemoPanel.invalidate();


        sound_type_value.setText(R.string.iflytek);

        // If the stored font is no longer installed, the default name is stored and the read
        // settings are marked as changed.
        if (searchLocalFont(SettingContent.getInstance().getTextStyleName())) {
            fontStyleView.setText(SettingContent.getInstance().getTextStyleName());
        } else {
            setFontName(getString(R.string.string_defaule), true);
            fontStyleView.setText(SettingContent.getInstance().getTextStyleName());
        }
        fontSpacingView.setText(SettingContent.getInstance().getHSpacing() + "");
        lineSpacingView.setText(SettingContent.getInstance().getVSpacing() + "");
        line_spacing_seekbar.setProgress(SettingContent.getInstance().getVSpacing());
        font_spacing_seekbar.setProgress(SettingContent.getInstance().getHSpacing());
        setFontTypeLabel(isBold, isItaly, isUnderline);

        // The stored animation mode is used directly as the turn_pages index, so it must be 0 to
        // 3. The click runs setTurnAnim with that same value, which also marks the read settings
        // as changed.
        turn_pages[SettingContent.getInstance().getPageturningAnimationMode()].performClick();
    }

    private void showConfirmDialog() {
        // Button 1 only closes the dialog. Button 2 hands the reset to showWaiting and refreshes
        // the views afterwards on the UI thread.
        final DialogUtil dialog = new DialogUtil(this, 0,
                R.string.back_default_setting_label, R.string.changdu_cancel,
                R.string.common_btn_confirm);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        dialog.setClicklistener(new DialogUtil.ClickListenerInterface() {

            @Override
            public void doButton1() {
                dialog.dismiss();
            }

            @Override
            public void doButton2() {
                showWaiting(new Runnable() {

                    @Override
                    public void run() {
                        // Restores SettingContent, the keep-screen-on choice, the update check and
                        // the chapter reward display, and flags the theme page for an update.
                        SettingContent.getInstance().setDefaultSetting();
                        SettingContent.getInstance().setNeedUpdateThemePage(true);
                        ScreenHelper.setDefaultSelectedIndex();
                        UpdateHelper.restoreCheckUpdate();
                        Utils.setDefaultChapterRewardShow();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                resume();
                                sound_type_value.setText(R.string.iflytek);
                            }
                        });

                    }
                });
            }
        });
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Stores the keep-screen-on index and shows its label. The index must be within
     * options_keep_screen_on.
     */
    private void setScreenOn(int selectedIndex) {
        ScreenHelper.setSelectedIndex(selectedIndex);
        if (keepScreenOnTitleView != null) {
            keepScreenOnTitleView.setText(getResources().getStringArray(R.array.options_keep_screen_on)[selectedIndex]);
        }
    }

    /**
     * The index matches the stored animation mode. Simulation, slide and none use turning mode 1,
     * and up-down uses mode 0. Only none turns the animation flag off. An index outside 0 to 3
     * changes nothing but still marks the settings as changed.
     */
    private void setTurnAnim(int pageType) {
        switch (pageType) {
            //simulation
            case 0:
                SettingContent.getInstance().setPageturningMode(1);
                SettingContent.getInstance().setPageTurningAnimationMode(0);
                SettingContent.getInstance().setPageTurningAnimation(true);
                break;
            //slide
            case 1:
                SettingContent.getInstance().setPageturningMode(1);
                SettingContent.getInstance().setPageTurningAnimationMode(1);
                SettingContent.getInstance().setPageTurningAnimation(true);
                break;
            //up-down
            case 2:
                SettingContent.getInstance().setPageturningMode(0);
                SettingContent.getInstance().setPageTurningAnimationMode(2);
                SettingContent.getInstance().setPageTurningAnimation(true);
                break;
            // none
            case 3:
                SettingContent.getInstance().setPageturningMode(1);
                SettingContent.getInstance().setPageTurningAnimationMode(3);
                SettingContent.getInstance().setPageTurningAnimation(false);
                break;
        }
        SettingContent.getInstance().setReadSettingChange(true);
    }

    /**
     * Stores the index and shows its label. The index must be within options_cumulate_time.
     */
    private void setEyeStrain(int selectedIndex) {
        SettingContent.getInstance().setEyestrainType(selectedIndex);
        if (eyeStrainTitleView != null) {
            int textId = R.array.options_cumulate_time;
            eyeStrainTitleView.setText(getResources().getStringArray(textId)[selectedIndex]);
        }
    }

    private void setScreenOrientation(int selectedIndex) {
        if (textOrientationTitleView != null)
            textOrientationTitleView.setText(screenOrientation[selectedIndex]);

        // Converts the button index to the stored value. For example, button 0 stores 2 and button
        // 1 stores 0. The page view caches are then deleted on a background thread.
        int screenSet = (selectedIndex + 2) % 3;
        keepProperties = true;
        SettingContent.getInstance().setReadSettingChange(true);
        SettingContent.getInstance().setRead_screen_set(screenSet);
        new Thread(new Runnable() {

            @Override
            public void run() {
                LocalViewCacheUtils.deleteAllCache();
                ApplicationInit.clearLocalViewCacheMap();
            }
        }).start();
    }

}
