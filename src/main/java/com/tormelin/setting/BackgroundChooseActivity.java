/*
 * Lets the reader pick a reading background and text color, previews each choice on a
 * TextDemoPanel, and writes the result into the setting content when the screen pauses. onCreate
 * first loads the stored setting schemes and their thumbnails (loadData). It then builds the two
 * grid item lists (initCollections), lays out the list for the current mode in a TableLayout
 * (setMode, buildTable) and applies the current scheme (useScheme). Grid clicks and results from
 * the color and image pickers update the preview and record the pending choice in operas (keyed by
 * TYPE.ACTION) and in colors (chapter colors). first and second track the selected background and
 * font cells. onPause applies the pending choice unless a picker was just launched, and it always
 * saves first and second for the current day or night mode.
 */
package com.tormelin.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.changdulib.util.storage.StorageTarget;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.BitmapHelper;
import com.tormelin.setting.color.ColorPickerActivity;
import com.tormelin.util.Utils;
import com.tormelin.util.file.FileUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class BackgroundChooseActivity extends BaseActivity {

    /**
     * 背景的文件夹的位置
     */
    public final static String ROOT_PATH = "/smiley_image/Custom/";
    /**
     * A background image path that contains this segment is read from the app assets instead of
     * the file system, in useScheme.
     */
    public final static String SCHEME_PATH = "TextBackImage/";

    /**
     * 自定义图片背景时保存的back_page_color值
     */
    private static final int DEFAULT_CUSTOM = 0xCC7A7A7A;

    /**
     * 每行显示多少个颜色按钮
     */
    private int COLS = 5;

    /**
     * In lp the cell margins are twice this value on the left and right (24) and this value on the
     * top and bottom (12), in pixels.
     */
    private final int MARGIN = 12;
    
    /**
     * MODE_BG and MODE_FONT are the values 1 and 0 that the radio group passes to updateMode and
     * that onActivityResult expects as the color picker's resultCode.
     */
    private final int MODE_BG = 1;
    
    private final int MODE_FONT = 0;
    
    /**
     * Chooses the list that buildTable shows. It is saved and restored across recreation.
     */
    private int mode = MODE_BG;


    /**
     * Built once in initCollections and padded with null-type items, so each list's size is a
     * multiple of COLS and buildTable never indexes past its end.
     */
    private List<IItem> backgroundColors, fontColors;
    /**
     * first holds getIndex() of the selected background-mode cell and second holds that of the
     * selected font-mode cell. -1 means no cell, for example after a custom color or image is
     * chosen. Indices start at 1, so the initial first of 0 matches no cell.
     */
    int first = 0, second = -1, tempIndex = 0;

    /**
     * isDayMode is appended to form the preference keys. For example, "second" + true gives
     * "secondtrue", so day and night keep separate selections.
     */
    String SPfirst = "fitst", SPsecond = "second";

    /**
     * Holds the pending choices, keyed by TYPE.ACTION. PICK_PIC and BG share the key 4096, so a
     * picked image replaces the BG entry and the reverse.
     */
    private HashMap<Integer, Opera> operas = null;
    /**
     * Holds chapter colors under keys 1 and 16. onPause passes them to setChapterTextColor and
     * setChapterBgColor.
     */
    SparseIntArray colors = null;
    int chapterTextColorKey = 1, chapterBgColorKey = 16;

    /**
     * The name of the SharedPreferences file that holds first and second.
     */
    private String Preference = "backgroundChoose";
    /**
     * The path of the image currently used as the background. It is null while the background is a
     * plain color, and it is sent to both pickers.
     */
    private String filePath;

    private TextDemoPanel textDraw;

    private TableLayout table;

    /**
     * The image picker button. setMode hides it in font mode.
     */
    private View pickerPic, pickerColor;

    private RadioGroup rg;

    /**
     * The scheme in use when the screen opens, loaded by name in onCreate. Its title is the
     * back_page_color key in useScheme and the scheme name that onPause writes.
     */
    private SettingScheme scheme;

    /**
     * 颜色按钮的布局参数
     */
    TableRow.LayoutParams lp;

    /**
     * Drops the references to the selected cells without clearing their selected state.
     */
    public void cancelForResult() {
        this.selectedFontView = null;
        this.selectedBgView = null;
    }

    /**
     * Each ACTION is used both as a request code and as an operas key. In hex, BG is 0x1000, FONT
     * is 0x10000, PICK_COLOR is 0x11000 (BG | FONT) and BG_FONT is 0x11111. PICK_PIC equals BG.
     */
    public enum TYPE {
        BG(4096),
        FONT(65536),
        PICK_COLOR(69632),
        PICK_PIC(4096),
        SCHEME(1),
        BG_FONT(69905);
        int ACTION;

        TYPE(int action) {
            ACTION = action;
        }
    }

    /**
     * One grid cell. A null getType() marks a padding cell, which is drawn invisible and ignored
     * on click. getIndex() is the 1-based position that is compared with first and second.
     */
    public interface IItem {
        int getResource();

        View getView();

        void setView(View view);

        TYPE getType();

        Drawable getDrawable();

        int getTextColor();

        int getBgColor();

        String getText();

        Class<?> getAction();

        int getIndex();

    }

    /**
     * resource holds the color value for color items and the position in schemes for SchemeItem.
     * getTextColor and getBgColor both return it unless a subclass overrides them.
     */
    public abstract class AbsItem implements IItem {
        View view;
        int resource;
        TYPE type;
        int index;

        public AbsItem(int resource, TYPE type, int index) {
            super();
            this.resource = resource;
            this.type = type;
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public int getResource() {
            return resource;
        }

        @Override
        public void setView(View view) {
            this.view = view;
        }

        @Override
        public View getView() {
            return view;
        }

        public TYPE getType() {
            return type;
        }

        @Override
        public int getTextColor() {
            return resource;
        }

        @Override
        public int getBgColor() {
            return resource;
        }

        public Drawable getDrawable() {
            return null;
        }

        @Override
        public String getText() {
            return null;
        }
    }

    /**
     * Adds a label and a target class. A non-null getAction() makes onClick set isBack for the
     * unmatched-type case.
     */
    public abstract class AbsImageItem extends AbsItem {
        String text;
        Class<?> action;

        public AbsImageItem(int resource, String text, Class<?> action,
                TYPE type, int index) {
            super(resource, type, index);
            this.text = text;
            this.action = action;
        }

        public String getText() {
            return text;
        }

        public Class<?> getAction() {
            return action;
        }

    }
    
    /**
     * Builds a new thumbnail on each getDrawable call from the drawable resource, the label and
     * the two colors.
     */
    public class ImageItem extends AbsImageItem {
        int textColor;
        int bgColor;

        public ImageItem(int resource, String text, int textColor, int bgColor,Class<?> action,
                TYPE type, int index) {
            super(resource, text, action,type, index);
            this.textColor = textColor;
            this.bgColor = bgColor;
        }

        @Override
        public Drawable getDrawable() {
            return BitmapHelper.createBackgroundThumb(text, textColor, bgColor, 
                    getResources().getDrawable(getResource()));
        }
    }

    /**
     * resource is a position into schemes and drawModes, which loadData fills in step.
     */
    public class SchemeItem extends AbsImageItem {

        public SchemeItem(int resource, String text, Class<?> action,
                TYPE type, int index) {
            super(resource, text, action, type, index);
        }

        @Override
        public Drawable getDrawable() {
            // For image schemes the thumbnail may be null, because loadDrawable returns null when
            // the scheme has no image path.
            SettingScheme scheme = schemes[resource];
            if (scheme.getBackgroundType() == SettingScheme.BACKGROUND_TYPE_IMAGE) {
                return drawModes[resource];
            } else {
                return new ColorDrawable(scheme.getBackgroundColor());
            }
        }

    }

    public abstract class AbsColorItem extends AbsItem {

        public AbsColorItem(int resource, TYPE type, int index) {
            super(resource, type, index);
        }

        @Override
        public Class<?> getAction() {
            return null;
        }

    }

    public class FontColorItem extends AbsColorItem {

        public FontColorItem(int resource, TYPE type, int index) {
            super(resource, type, index);
        }

    }

    public class BgColorItem extends AbsColorItem {

        public BgColorItem(int resource, TYPE type, int index) {
            super(resource, type, index);
        }

        @Override
        public int getBgColor() {
            return resource;
        }

    }
    
    /**
     * resource holds the background color and fontColor holds the text color shown with it. The
     * label is drawn in fontColor on the cell.
     */
    public class BgFontColorItem extends AbsColorItem {
        String text;
        int fontColor;
        
        public BgFontColorItem(int resource,String text,int fontColor,TYPE type, int index) {
            super(resource, type, index);
            this.text = text;
            this.fontColor = fontColor;
        }
        
        /**
         * 背景色
         * 
         * @return
         */
        public int getBgColor() {
            return resource;
        }
        
        public String getText() {
            return text;
        }
        
        /**
         * 字体颜色
         * @return
         */
        public int getTextColor() {
            return fontColor;
        }
    }

    /**
     * A pending choice holds either an image uri or a color. A color Opera leaves uri null, and
     * onPause uses that to tell color backgrounds from image backgrounds.
     */
    public class Opera {
        /**
         * 图片uri, 即图片文件在sd卡的地址
         */
        Uri uri = null;
        /**
         * color 当没有图片的时候，表示字体或背景的颜色。
         */
        int color = 0xffffff;

        /**
         * 字体或背景的颜色
         */
        Opera(int color) {
            this.color = color;
        }

        /**
         * 背景图
         */
        Opera(Uri uri) {
            this.uri = uri;
        }
    }

    /**
     * Read from settingContent in onCreate. It picks which mode's scheme loadData leaves out, the
     * preference keys for first and second, and the default back_page_color in useScheme.
     */
    private boolean isDayMode = true;
    /**
     * The number of locally stored schemes. The differing-schemes branch of loadData raises it to
     * at least 1 so that dataNum - 1 never becomes a negative array size.
     */
    private int dataNum = 0;

    /**
     * Fills schemes and drawModes, the parallel scheme list and thumbnail list shown in the grid.
     * Local schemes, thumbnails and settingSchemes are each loaded only while their field is still
     * null, so later calls reuse them.
     */
    private void loadData() {
        if (_localSettingSchemes == null) {
            _localSettingSchemes = loadLocalSettingThemes();
        }
        boolean loadded = false;
        dataNum = 0;
        if (_localSettingSchemes != null) {
            dataNum += _localSettingSchemes.length;
        }

        // Thumbnails that are already present mean an earlier call loaded them, and loadded then
        // skips the decode loop.
        if (drawables != null) {
            loadded = true;
        } else {
            if (dataNum > 0) {
                drawables = new Drawable[dataNum];
                drawModes = new Drawable[dataNum - 1];
                drawModes = new Drawable[dataNum - 1];
            }
        }

        if (_localSettingSchemes != null) {
            for (int cursor = 0; cursor < dataNum; cursor++) {
                try {
                    if (!loadded) {
                        // Only image-type schemes get a thumbnail, and the others keep a null
                        // slot. The catch inside the loop keeps one bad scheme from stopping the
                        // rest.
                        if (_localSettingSchemes[cursor + 0].getBackgroundType() == SettingScheme.BACKGROUND_TYPE_IMAGE) {
                            drawables[cursor] = loadDrawable(cursor + 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (settingSchemes == null) {
            settingSchemes = new SettingScheme[dataNum];
            if (_localSettingSchemes != null) {
                for (int cursor = 0; cursor < dataNum; cursor++) {
                    settingSchemes[cursor] = _localSettingSchemes[cursor + 0];
                }
            }
        }

        // When day and night use different schemes, the scheme of the other mode is left out, so
        // schemes and drawModes get dataNum - 1 slots. They are filled in order with matching
        // positions.
        if (!SettingContent.getInstance().getDayModeSchemeName()
                .equals(SettingContent.getInstance().getNightModeSchemeName())) {

            if (dataNum < 1) {
                dataNum = 1;
            }
            // For example, with 6 schemes where the other mode's title matches position 2,
            // positions 0, 1, 3, 4 and 5 are kept. If no title matches, the count < dataNum - 1
            // cap drops the last scheme. When the other mode's scheme is custom, position 5 is
            // skipped instead of a title match.
            int index = 0, count = 0;
            if (isDayMode) {
                schemes = null;
                drawModes = null;
                schemes = new SettingScheme[dataNum - 1];
                drawModes = new Drawable[dataNum - 1];
                boolean otherSchemeIsCustom = Utils.isCustomScheme(SettingContent.getInstance()
                        .getNightModeSchemeName());
                for (; index < dataNum; index++) {
                    if (index < settingSchemes.length && count < dataNum - 1) {
                        try {
                            if ((!otherSchemeIsCustom && !settingSchemes[index].getTitle()
                                    .equals(SettingContent.getInstance()
                                            .getNightModeSchemeName()))
                                    || (otherSchemeIsCustom && index != 5)) {
                                schemes[count] = settingSchemes[index];
                                drawModes[count] = drawables[index];
                                count++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                schemes = null;
                drawModes = null;
                schemes = new SettingScheme[dataNum - 1];
                drawModes = new Drawable[dataNum - 1];
                boolean otherSchemeIsCustom = Utils.isCustomScheme(SettingContent.getInstance()
                        .getDayModeSchemeName());
                for (; index < dataNum; index++) {
                    if (index < settingSchemes.length && count < dataNum - 1) {
                        try {
                            if ((!otherSchemeIsCustom && !settingSchemes[index].getTitle()
                                    .equals(SettingContent.getInstance()
                                            .getDayModeSchemeName()))
                                    || (otherSchemeIsCustom && index != 5)) {
                                schemes[count] = settingSchemes[index];
                                drawModes[count] = drawables[index];
                                count++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } else {
            // With both modes on the same scheme, every stored scheme is copied. When there is
            // none, schemes is left as it was.
            if ((dataNum >= 1)) {
                // drawModes becomes the same array as drawables, not a copy. Only schemes is a
                // fresh copy of settingSchemes.
                drawModes = drawables;
                schemes = new SettingScheme[dataNum];
                System.arraycopy(settingSchemes, 0, schemes, 0, dataNum);
            }
        }
    }

    private File[] files = null;

    /**
     * Reads the scheme files from the extended storage directory if it exists, or from internal
     * storage otherwise. Custom schemes are skipped. The result is null only when no path is
     * available and is empty when the directory cannot be listed.
     */
    private SettingScheme[] loadLocalSettingThemes() {
        StorageTarget storage = StorageUtils.buildStoragePath("/SettingScheme/", 0L);
        String path = null;
        if (storage.isExtendTargetExist()) {// 扩展存储存在，在扩展存储中读取设置列表
            path = storage.getExtendTargetPath();
        } else {// 扩展存储不存在， 在internal存储中读取设置列表
            path = storage.getMemoryTargetPath();
        }
        if (path == null)
            return null;

        File file = new File(path);
        files = file.listFiles(new FilenameFilter() {
            public boolean accept(File file, String fileName) {
                return !Utils.isCustomScheme(fileName);// 过滤自定义模式
            }
        });
        int count = 0;
        if (files != null)
            count = files.length;

        SettingScheme[] localSettingSchemes = new SettingScheme[count];
        for (int i = 0; i < count; i++) {
            localSettingSchemes[i] = SettingSchemeLoader.loadSettingScheme(files[i]);
        }
        return localSettingSchemes;
    }

    private SettingScheme[] settingSchemes, schemes;

    private Drawable[] drawables;

    private Drawable[] drawModes;

    private SettingScheme selectedScheme;

    private SettingScheme[] _localSettingSchemes = null;

    /**
     * Loads the small thumbnail stored next to the scheme image. For example, "/x/paper.jpg"
     * becomes "/x/papers1.jpg".
     */
    private Drawable loadDrawable(int i) {
        String thumb = _localSettingSchemes[i].getBackgroundImagePath();// 图片路径
        if (!TextUtils.isEmpty(thumb)) {
            thumb = thumb.replaceAll(".jpg", "") + "s1.jpg";
            return BitmapHelper.loadDrawable(thumb);
        }

        return null;
    }

    /**
     * Shows the scheme in the preview and records its background, text color and chapter colors as
     * the pending choice. A null scheme, or an image scheme with an empty path, returns before
     * anything is recorded.
     */
    private void useScheme(SettingScheme scheme) {
        if (scheme == null)
            return;
        if (scheme.getBackgroundType() == SettingScheme.BACKGROUND_TYPE_IMAGE) {
            filePath = scheme.getBackgroundImagePath();
            if (TextUtils.isEmpty(filePath))
                return;
            Bitmap _bitmap = null;
            // Asset images are scaled to the screen width and height, while file images are used
            // as decoded.
            if (!filePath.contains(BackgroundChooseActivity.SCHEME_PATH)) {
                _bitmap = BitmapFactory.decodeFile(filePath);
            } else {
                InputStream imageStream = null;
                try {
                    imageStream = getAssets().open(scheme.getBackgroundImagePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Bitmap assetBitmap = BitmapFactory.decodeStream(imageStream);
                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                _bitmap = BitmapHelper.bitmapFillToSize(assetBitmap, width, height, null, false);
            }

            textDraw.setBitmap(_bitmap);
            operas.put(TYPE.BG.ACTION, new Opera(Uri.parse(filePath)));
        } else {
            textDraw.clear();
            textDraw.setBackgroundColor(scheme.getBackgroundColor());
            operas.put(TYPE.BG.ACTION, new Opera(scheme.getBackgroundColor()));
            filePath = null;
        }
        colors.put(chapterBgColorKey, scheme.getChapterBgColor());
        colors.put(chapterTextColorKey, scheme.getChapterTextColor());

        // 背景改变的时候保存背景颜色
        try {
            // The value stored under the chosen scheme's title, with a default that depends on day
            // or night mode, is copied under the title of this.scheme, the scheme that was open
            // when the screen started.
            SharedPreferences themeSettingShare = mContext.getSharedPreferences("back_page_color", 0);
            SharedPreferences.Editor editor = themeSettingShare.edit();
            int backPageColor;
            if (isDayMode) {
                backPageColor = themeSettingShare.getInt(scheme.getTitle(), 0xA0FBFBE3);
            } else {
                backPageColor = themeSettingShare.getInt(scheme.getTitle(), 0xB5222222);
            }
            editor.putInt(this.scheme.getTitle(), backPageColor);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        operas.put(TYPE.FONT.ACTION, new Opera(scheme.getTextColor()));
        textDraw.setColor(scheme.getTextColor());
        textDraw.invalidate();

    }

    /**
     * Builds both grids. The background list holds the schemes first, then three fixed background
     * and font pairs, then padding. Each item's index is the list size + 1 at the moment it is
     * added, so cells are numbered from 1 in grid order.
     */
    private void initCollections() {
        backgroundColors = new ArrayList<IItem>();
        fontColors = new ArrayList<IItem>();

        try {
            int i = 0;
            // If schemes is null or an entry fails, the exception is caught and the list continues
            // with the fixed entries.
            for (; i < schemes.length; i++) {
                backgroundColors.add(new SchemeItem(i, schemes[i].getTitle(),
                        null, TYPE.SCHEME, backgroundColors.size() + 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        backgroundColors.add(new BgFontColorItem(0xFF7C7364, "暗卡其色", 0xFF26211A,
                TYPE.BG_FONT, backgroundColors.size() + 1));
        backgroundColors.add(new BgFontColorItem(0xFF3A3226, "槟榔子染", 0xFF8C7861,
                TYPE.BG_FONT, backgroundColors.size() + 1));
        backgroundColors.add(new BgFontColorItem(0xFF6B7D65, "豆沙绿", 0xFF151F12,
                TYPE.BG_FONT, backgroundColors.size() + 1));
        
        // Pads the list with null-type cells up to the next multiple of COLS. For example, 4
        // schemes + 3 pairs = 7 items; with COLS 4 one cell is added (8), and with COLS 5 three
        // are added (10).
        for (int i = 0; i < COLS; i++) {
            int index = backgroundColors.size();
            if (index % COLS == 0) {
                break;
            }
            backgroundColors.add(new BgColorItem(0, null, index + 1));
        }

        // There are fifteen font colors. With COLS 5 no padding follows, and with COLS 4 one
        // invisible cell is added.
        fontColors.add(new FontColorItem(0xffffffff, TYPE.FONT,
                fontColors.size() + 1));
        fontColors.add(new FontColorItem(0xffc0c0c0, TYPE.FONT,
                fontColors.size() + 1));
        fontColors.add(new FontColorItem(0xff8c8c8c, TYPE.FONT,
                fontColors.size() + 1));
        fontColors.add(new FontColorItem(0xff666666, TYPE.FONT,
                fontColors.size() + 1));
        fontColors.add(new FontColorItem(0xff333333, TYPE.FONT,
                fontColors.size() + 1));
        fontColors.add(new FontColorItem(0xff000000, TYPE.FONT,
                fontColors.size() + 1));
        fontColors.add(new FontColorItem(0xffe2dbd2, TYPE.FONT,
                fontColors.size() + 1));
        fontColors.add(new FontColorItem(0xffd0dfd1, TYPE.FONT,
                fontColors.size() + 1));
        fontColors.add(new FontColorItem(0xffb8d2cf, TYPE.FONT,
                fontColors.size() + 1));
        fontColors.add(new FontColorItem(0xff212936, TYPE.FONT,
                fontColors.size() + 1));
        fontColors.add(new FontColorItem(0xff454039, TYPE.FONT,
                fontColors.size() + 1));
        fontColors.add(new FontColorItem(0xff3d4e4e, TYPE.FONT,
                fontColors.size() + 1));
        fontColors.add(new FontColorItem(0xff271010, TYPE.FONT,
                fontColors.size() + 1));
        fontColors.add(new FontColorItem(0xff44393a, TYPE.FONT,
                fontColors.size() + 1));
        fontColors.add(new FontColorItem(0xffb5ba9a, TYPE.FONT,
                fontColors.size() + 1));

        for (int i = 0; i < COLS; i++) {
            int index = fontColors.size();
            if (index % COLS == 0) {
                break;
            }
            fontColors.add(new FontColorItem(0, null, index + 1));
        }
    }

    /**
     * The width threshold in pixels for showing 5 columns instead of 4.
     */
    private final int screenSeparate = 720;
    /**
     * 实际屏幕宽度
     */
    int height, width;

    /**
     * The order of calls matters here. Width must be known before COLS, COLS before the padding in
     * initCollections, loadData before initCollections (it needs schemes), and initView before
     * useScheme (it initializes the panel).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changdu_layout_background_choose);
        operas = new LinkedHashMap<Integer, Opera>(TYPE.values().length, 1);
        colors = new SparseIntArray();

        textDraw = (TextDemoPanel) findViewById(R.id.text_draw);// 内容
        table = (TableLayout) findViewById(R.id.tablelayout);
        rg = (RadioGroup) findViewById(R.id.rg);// 标题
        pickerPic = findViewById(R.id.picker_pic);
        pickerColor = findViewById(R.id.picker_color);

        pickerPic.setOnClickListener(onButton);
        pickerColor.setOnClickListener(onButton);
        textDraw.setOnClickListener(onButton);

        /**
         * 当前的主题
         */
        scheme = SettingSchemeLoader.loadSettingScheme(Utils.getSchemeName());
        SharedPreferences preferences = getSharedPreferences(Preference,
               MODE_PRIVATE);
        isDayMode = settingContent.getDayMode();
        // Restores the selections saved by onPause for the current day or night mode. The current
        // values serve as defaults.
        first = preferences.getInt(SPfirst + isDayMode, first);
        second = preferences.getInt(SPsecond + isDayMode, second);
        /**
         * 屏幕宽度和高度
         */
        if (savedInstanceState == null) {
            // Read only on first creation; after recreation, width and height come back from
            // savedInstanceState. The larger side is taken as height whatever the orientation.
            int tempWidth = getIntent().getIntExtra("width", 0);
            int tempHeight = getIntent().getIntExtra("height", 0);
            height = Math.max(tempWidth, tempHeight);
            width = Math.min(tempWidth, tempHeight);
        } else {
            height = savedInstanceState.getInt("background_height");
            width = savedInstanceState.getInt("background_width");
        }
        // Wide screens (at least 720) get 5 columns, and narrower screens get 4.
        COLS = width >= screenSeparate ? 5 : 4;
        loadData();

        initCollections();

        // When the current scheme cannot be loaded, the first shown scheme is used. If schemes is
        // empty or null the exception is caught, selectedScheme stays null, and useScheme returns
        // at once.
        if (scheme != null)
            selectedScheme = scheme;
        else {
            tempIndex = 0;
            try {
                selectedScheme = schemes[tempIndex];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        initView();
        useScheme(selectedScheme);
    }

    View selectedBgView = null, selectedFontView = null, tempView = null;

    @Override
    public boolean isNeedExecuteFlingExit() {
        return false;
    }

    /**
     * Prepares the preview panel with the demo text, connects the radio group to updateMode, sets
     * the shared cell layout, and builds the grid for the current mode.
     */
    void initView() {
        textDraw = (TextDemoPanel) findViewById(R.id.text_draw);
        textDraw.init();
        textDraw.setDrawMode(1);

        textDraw.setParagraphData(
                getResources().getString(R.string.demo_paragraph_1),
                getResources().getString(R.string.demo_paragraph_2));

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.bg) {
                    updateMode(1);
                } else if (checkedId == R.id.font) {
                    updateMode(0);
                }
            }
        });

        // Zero width with weight 1 makes the cells of a row share its width equally.
        lp = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        lp.setMargins(MARGIN * 2, MARGIN, MARGIN * 2, MARGIN);

        setMode(mode);
    }

    /**
     * Skips rebuilding the table when the requested mode is already shown.
     */
    private void updateMode(int mode) {
        if(this.mode != mode) {
            setMode(mode);
        }
    }

    /**
     * Set while a picker activity is being opened, so the onPause that follows does not apply a
     * half-finished choice. onResume and onActivityResult reset it.
     */
    boolean isBack = false;

    /**
     * Applies the pending choice to settingContent and marks the theme page for update. The first
     * and second selections are saved whether or not the choice is applied.
     */
    @Override
    protected void onPause() {
        if (operas.size()>0 && !isBack) {
            // PICK_PIC.ACTION equals BG.ACTION, so opBgUri and opPicUri are the same entry. A null
            // uri means a color background, and a set uri means an image.
            Opera opBgUri = operas.get(TYPE.BG.ACTION);
            Opera opFont = operas.get(TYPE.FONT.ACTION);
            Opera opPicUri = operas.get(TYPE.PICK_PIC.ACTION);
            if (opBgUri != null && opPicUri.uri == null) {
                settingContent.setBackgroundColor(opBgUri.color);
                settingContent.setChapterTextColor(colors.get(chapterTextColorKey));
            } else if (opPicUri != null && opPicUri.uri != null)
            {
                settingContent.setBackgroundImagePath(opBgUri.uri.getPath());
                settingContent.setChapterTextColor(colors.get(chapterTextColorKey));
                settingContent.setChapterBgColor(colors.get(chapterBgColorKey));
            }

            if (opFont != null) {
                settingContent.setTextColor(opFont.color, 0xFFFFFFFF);
                settingContent.setTitleLineColor(opFont.color);
                // An image under external storage gets a black chapter background, and otherwise
                // the recorded chapter color is used.
                if (filePath!=null && filePath.contains(Environment.getExternalStorageDirectory().getPath()))
                    settingContent.setChapterBgColor(0xFF000000);
                else
                    settingContent.setChapterBgColor(colors.get(chapterBgColorKey));
            }

            // The background type and the scheme name are written under the title of the scheme
            // that was open at start.
            if (scheme != null) {
                String title = scheme.getTitle();
                if (opBgUri != null && opBgUri.uri == null) {
                    settingContent.setBackgroundType(SettingScheme.BACKGROUND_TYPE_COLOR);
                } else if (opPicUri != null && opPicUri.uri != null)
                {
                    settingContent.setBackgroundType(SettingScheme.BACKGROUND_TYPE_IMAGE);
                }
                settingContent.setSettingSchemeName(title);
                try {
					FileUtil.writeSettingScheme(title);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            settingContent.setNeedUpdateThemePage(true);
            settingContent.setPickerColorchanged(2);
        }
        super.onPause();

        SharedPreferences.Editor editor = getSharedPreferences(Preference,
                MODE_PRIVATE).edit();
        editor.putInt(SPfirst + isDayMode, first);
        editor.putInt(SPsecond + isDayMode, second);
        editor.commit();
    }

    /**
     * Mode 1 shows the background list with the image picker button, and any other value shows the
     * font list without it.
     */
    private void setMode(int position) {
        mode = position;
        if (position == 1) {
            pickerPic.setVisibility(View.VISIBLE);
            buildTable(backgroundColors);
        } else {
            pickerPic.setVisibility(View.GONE);
            buildTable(fontColors);
        }
    }

    /**
     * Rebuilds the grid from scratch, so the old selected-view references are cleared first. rows
     * = ceil(size / COLS); for example, 10 items with COLS 5 give 2 rows. An exception stops the
     * remaining rows.
     */
    private void buildTable(List<IItem> items) {
        selectedFontView = null;
        selectedBgView = null;
        table.removeAllViews();
        int rows = (int) Math.ceil(items.size() / (double) COLS);
        int itemIndex = 0;
        for (int row = 0; row < rows; row++) {
            try {
                TableRow tableRow = new TableRow(this);
                tableRow.setOrientation(LinearLayout.HORIZONTAL);
                for (int col = 0; col < COLS; col++) {
                    View view = View.inflate(this,
                            R.layout.changdu_layout_background_choose_item, null);
                    initItem(view, items, itemIndex++);
                    tableRow.addView(view, lp);
                }
                table.addView(tableRow);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Binds one cell to its item. Padding cells get neither a tag nor a click listener. A cell is
     * marked selected when its index equals first in background mode or second in font mode.
     */
    private void initItem(View view, List<IItem> items, int index) {
        IItem item = items.get(index);
        if (item.getType() == null) {
            view.setVisibility(View.INVISIBLE);
            return;
        }

        View colorView = view.findViewById(R.id.color);
        TextView textView = (TextView) view.findViewById(R.id.text);
        if (item.getType() == TYPE.BG)
            colorView.setBackgroundColor(item.getResource());
        else if (item.getType() == TYPE.SCHEME) {
            textView.setText(item.getText());
            textView.setTextColor(schemes[item.getResource()].getTextColor());
            colorView.setBackgroundDrawable(item.getDrawable());
        } else if (item.getType() == TYPE.BG_FONT) {
            textView.setText(item.getText());
            textView.setTextColor(item.getTextColor());
            colorView.setBackgroundColor(item.getBgColor());
            
        } else if (item.getType() == TYPE.FONT)
            colorView.setBackgroundColor(item.getTextColor());
        else
            colorView.setBackgroundDrawable(item.getDrawable());
        view.setTag(item);
        view.setOnClickListener(onClick);
        
        int i = item.getIndex();

        if (mode == MODE_BG) {
            if (i == first) {
                selectedBgView = view;
                selectedBgView.setSelected(true);
            }
        } else {
            if (i == second) {
                selectedFontView = view;
                selectedFontView.setSelected(true);
            }

        }
    }

    /**
     * Previews the clicked cell and records it as the pending choice, moving the selected mark to
     * the clicked cell.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            IItem item = (IItem) view.getTag();
            if (item.getType() == null) {
                return;
            }

            if (item.getType() == TYPE.BG) { // 内容背景色
                textDraw.clear();
                textDraw.setBackgroundColor(item.getResource());
                filePath = null;
                if (selectedBgView != null) {
                    selectedBgView.setSelected(false);
                }
                first = item.getIndex();
                selectedBgView = view;
                selectedBgView.setSelected(true);
                // Stored under chapterTextColorKey, which onPause hands to setChapterTextColor.
                colors.put(chapterTextColorKey, item.getResource());
                operas.put(TYPE.BG.ACTION, new Opera(item.getResource()));
            } else if (item.getType() == TYPE.BG_FONT) { // 内容背景色和字体颜色
                
                if (selectedBgView != null) {
                    selectedBgView.setSelected(false);
                }
                first = item.getIndex();
                selectedBgView = view;
                selectedBgView.setSelected(true);

                filePath = null;
                if (selectedFontView != null) {
                    selectedFontView.setSelected(false);
                }

                second = -1;

                textDraw.clear();
                textDraw.setBackgroundColor(item.getBgColor());
                textDraw.setColor(item.getTextColor());
                textDraw.invalidate();
                
                // As in the other branches, the background color goes under chapterTextColorKey
                // and the text color under chapterBgColorKey.
                colors.put(chapterTextColorKey, item.getBgColor());
                colors.put(chapterBgColorKey, item.getTextColor());
                operas.put(TYPE.FONT.ACTION, new Opera(item.getTextColor()));
                operas.put(TYPE.BG.ACTION, new Opera(item.getBgColor()));
            } else if (item.getType() == TYPE.FONT) { // 字体颜色

                textDraw.setColor(item.getResource());
                textDraw.invalidate();
                if (selectedFontView != null) {
                    selectedFontView.setSelected(false);
                }
                second = item.getIndex();
                selectedFontView = view;
                selectedFontView.setSelected(true);
                colors.put(chapterBgColorKey, item.getResource());
                operas.put(TYPE.FONT.ACTION, new Opera(item.getResource()));
            } else if (item.getType() == TYPE.SCHEME) {
                // useScheme records the background and font pending choices for this scheme.
                // second is reset because the scheme brings its own text color.
                selectedScheme = schemes[item.getResource()];
                second = -1;
                if (selectedBgView != null) {
                    selectedBgView.setSelected(false);
                }
                first = item.getIndex();
                selectedBgView = view;
                selectedBgView.setSelected(true);
                useScheme(selectedScheme);
            } else {
                if (item.getAction() != null) {
                    isBack = true;
                }
            }

        }

    };

    /**
     * Both pickers receive the mode, the current text and background colors, filePath and the
     * screen size. isBack is set so that the onPause caused by leaving this screen applies
     * nothing.
     */
    private View.OnClickListener onButton = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.picker_color) {
                isBack = true;
                Intent colorIntent = new Intent(BackgroundChooseActivity.this,
                        ColorPickerActivity.class);
                colorIntent.putExtra("mode_setting", mode);
                colorIntent.putExtra("font", textDraw.getColor());
                colorIntent.putExtra("bg", textDraw.getBackgroundColor());
                colorIntent.putExtra("bitmap", filePath);
                colorIntent.putExtra("width", width);// 宽度
                colorIntent.putExtra("height", height);
                startActivityForResult(colorIntent, TYPE.PICK_COLOR.ACTION);
            } else if (id == R.id.picker_pic) {
                isBack = true;
                Intent picIntent = new Intent(BackgroundChooseActivity.this,
                        ImagePickerActivity.class);
                picIntent.putExtra("mode_setting", mode);
                picIntent.putExtra("font", textDraw.getColor());
                picIntent.putExtra("bg", textDraw.getBackgroundColor());
                picIntent.putExtra("bitmap", filePath);// 图片
                picIntent.putExtra("width", width);// 宽度
                picIntent.putExtra("height", height);

                startActivityForResult(picIntent, TYPE.PICK_PIC.ACTION);
            } else if (id == R.id.text_draw) {
                // Tapping the preview closes the screen, and the resulting onPause applies the
                // choice.
                finish();
            }

        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        isBack = false;
    }

    /**
     * isBack is cleared first so that a later onPause applies what the picker returned. A null
     * intent changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isBack = false;
        if (data == null) {
            return;
        }
        // A color result is used only when the picker reports "change" as true.
        if (requestCode == TYPE.PICK_COLOR.ACTION
                && data.getBooleanExtra("change", false)) {

            int fontColor = data.getIntExtra("font", textDraw.getColor());
            int bgColor = data.getIntExtra("bg", textDraw.getBackgroundColor());

            // resultCode 1 is treated as a background change and 0 as a text change, the same
            // values as MODE_BG and MODE_FONT.
            if (resultCode == 1) {
                textDraw.clear();
                textDraw.setBackgroundColor(bgColor);
                filePath = null;
                // 4096 & 69632 = 4096, so this writes the BG entry. Likewise, 65536 & 69632 =
                // 65536 writes the FONT entry in the next branch.
                operas.put(TYPE.BG.ACTION & requestCode, new Opera(bgColor));
                colors.put(chapterTextColorKey, bgColor);
                if (selectedBgView != null) {
                    selectedBgView.setSelected(false);
                }
                // A custom color matches no grid cell, so no background cell stays selected.
                first = -1;
            } else if (resultCode == 0) {
                textDraw.setColor(fontColor);
                colors.put(chapterBgColorKey, fontColor);
                operas.put(TYPE.FONT.ACTION & requestCode, new Opera(fontColor));
                textDraw.invalidate();
                if (selectedFontView != null) {
                    selectedFontView.setSelected(false);
                }

                second = -1;
            }

        } else if (requestCode == TYPE.PICK_PIC.ACTION) {

            String path = data.getStringExtra("path");
            if (path == null)
                return;
            if (selectedBgView != null) {
                selectedBgView.setSelected(false);
            }
            first = -1;
            // A picked image sets fixed chapter colors, white under the text key and black under
            // the background key, and stores DEFAULT_CUSTOM as the back_page_color of the open
            // scheme.
            colors.put(chapterTextColorKey, 0xffffffff);
            colors.put(chapterBgColorKey, 0xff000000);
            if (scheme != null) {
                SharedPreferences preferences = mContext.getSharedPreferences(
                        "back_page_color", 0);
                String title = scheme.getTitle();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(title, DEFAULT_CUSTOM);
                editor.commit();
            }

            Bitmap background = null;
            try {
                // The image is cropped to the screen size. A failure or null result returns before
                // anything is saved or recorded.
                background = BitmapHelper.bitmapClipCenterToSize(path,
                        height, width);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (background == null)
                return;

            File file = new File(path);
            // The saved file is named from the source's size and modification time. For example, a
            // 20480-byte file with lastModified 1000 gives "20480.jpg1000" under ROOT_PATH.
            filePath = StorageUtils.getAbsolutePathIgnoreExist(BackgroundChooseActivity.ROOT_PATH)
                    + (file.length() + ".jpg" + file.lastModified());
            BitmapHelper.bitmapSaveToStorage(background, 100, filePath, true);
            textDraw.setBitmap(background);
            textDraw.invalidate();
            // The key is 4096, the same as BG, so this image replaces any pending background
            // color.
            operas.put(TYPE.PICK_PIC.ACTION, new Opera(Uri.parse(filePath)));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the mode and screen size under the same keys that onSaveInstanceState writes.
        this.mode = savedInstanceState.getInt("background_mode");
        this.height = savedInstanceState.getInt("background_height");
        this.width = savedInstanceState.getInt("background_width");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("background_mode", this.mode);
        outState.putInt("background_height", this.height);
        outState.putInt("background_width", this.width);
        super.onSaveInstanceState(outState);
    }
}
