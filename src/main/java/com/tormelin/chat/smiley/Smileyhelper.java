/*
 * Keeps one shared set of emoticons and turns "[tip]" markers in text into image spans. Built-in
 * entries from SmileyValueArray and downloaded entries listed in an ini file are merged into
 * mSmileyAllList and a tip-keyed map. If the storage folder looks empty, a background thread
 * downloads and unzips an archive, then appends the new entries on the main thread. Rendering
 * methods scan text for "[" ... "]" pairs and look up each tip. Each drawable comes from a named
 * drawable resource, a file image held in a path-keyed soft-reference cache, or a default image.
 * recycle empties both caches.
 */
package com.tormelin.chat.smiley;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.SystemConst;
import com.tormelin.bookshelf.CoverDrawable;
import com.tormelin.browser.compressfile.ZIPCompressFile;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.chat.RegexUtils;
import com.tormelin.common.BitmapHelper;
import com.tormelin.database.DataBaseManager;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.graphics.drawable.SuperBitmapDrawable;
import com.tormelin.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

@SuppressLint("UseSparseArrays")
public class Smileyhelper {
    /**
     * Created lazily by getInstance and dropped by clearInstance, so the next getInstance rebuilds
     * all lists and may start another download.
     */
    private static Smileyhelper instance;
    /**
     * Every known entry, built-in and downloaded; getSmileyIdByTip scans this list, so it decides
     * which tips render as images.
     */
    private List<Smiley> mSmileyAllList = new ArrayList<Smiley>();
    private List<Smiley> mHistoryList = new ArrayList<Smiley>();
    /**
     * Besides the built-in entries this also receives downloaded entries and delete markers,
     * because getDownSmileList appends to it directly; getSmileyList(NORMAL) hands out this same
     * list object.
     */
    private List<Smiley> mNormalList = new ArrayList<Smiley>();
    /**
     * Keyed by tip; when two entries share a tip, the one put last wins, so all delete markers
     * (tip "") collapse into one key.
     */
    private Map<String, Smiley> mSmileyMap;

    public static final int COLUMNS_CAT = 4;
    public static final int COLUMNS_OTHER = 7;
    public static final int SIZE_OTHER = 21;
    /**
     * Category values accepted by getSmileyList; any other value yields null.
     */
    public static final int HISTORY = 0;
    public static final int NORMAL = 1;

    public static final int UNKOWN_ID = 2157;

    public static final String RELATIVE_PATH_SMILEY = "smiley_image/";

    public String downSmileyPath = "";
    /**
     * Side length given to the bounds of every emoticon drawable, computed once in the constructor
     * from Smiley.SIZE_STANDARD via Utils.dp2px.
     */
    private int mSize = 0;
    /**
     * File-image cache for text spans, keyed by file path; soft references let the collector drop
     * images under memory pressure, and a dropped entry is reloaded on the next request.
     */
    private HashMap<String, SoftReference<Drawable>> downDrawableMap;
    /**
     * Separate cache of the same kind used only by setSmiley for ImageViews, so recycle can clear
     * both independently.
     */
    private HashMap<String, SoftReference<Drawable>> imageViewDrawableMap;

    public static Smileyhelper getInstance() {
        if (instance == null)
            instance = new Smileyhelper();
        return instance;
    }

    /**
     * The lists and map are built before the download check, so mSmileyMap already exists when the
     * download's entries are put into it on the UI thread.
     */
    public Smileyhelper() {
        mSize = Utils.dp2px(Smiley.SIZE_STANDARD);
        downSmileyPath = StorageUtils.getAbsolutePathIgnoreExist(RELATIVE_PATH_SMILEY);
        initAllSmileData();
        File file = new File(downSmileyPath);
        // 创建文件夹
        file.mkdirs();
        // 没有下载过表情，下载，解压
        if (!(file.isDirectory() && file.listFiles().length > 5)) {
            downAndUnzipSmile(downSmileyPath);
        }
    }

    public void clearInstance() {
        recycle();
        instance = null;
    }

    /**
     * Order matters: downloaded entries must be in mNormalList before it is copied into
     * mSmileyAllList, and the map is built from that merged list.
     */
    private void initAllSmileData() {
        for (int i = 0, len = SmileyValueArray.NORMAL_NAME.length; i < len; i++) {
            Smiley smiley = new Smiley();
            smiley.name = SmileyValueArray.NORMAL_NAME[i];
            smiley.tip = SmileyValueArray.NORMAL_TIP[i];
            mNormalList.add(smiley);
        }

        // Return value is ignored here because the call already appends every parsed entry and
        // delete marker to mNormalList.
        getDownSmileList();
        mSmileyAllList.addAll(mNormalList);
        initSmileyMap();
        // Runs after initSmileyMap, so any built-in entry named "smiley_del" stays keyed in the
        // map under its original tip although its tip field becomes "".
        replaceDelSmiley();
    }

    private void downAndUnzipSmile(final String downpath) {

        // A ".nomedia" file in a folder keeps the Android media scanner from listing its images in
        // galleries; failure to create it is only logged.
        File nomedia = new File(downSmileyPath + ".nomedia");
        if (!nomedia.isFile()) {
            try {
                nomedia.createNewFile();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        Thread downSmileThread = new Thread() {

            @Override
            public void run() {
                super.run();

                String filePath = downpath + "smiley_image.zip";
                ZIPCompressFile ZIPCompressFile;

                // 下载
                int error = DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get)
                        .download(SystemConst.SMILEY_DOWNLOAD_URL, filePath, true, -1).getResult();
                // Any nonzero result counts as failure; the thread ends before unzipping, and
                // nothing retries until the helper is constructed again.
                if (error != 0)// 没有下载下来
                    return;

                // 解压
                ZIPCompressFile = new ZIPCompressFile(filePath);
                try {
                    // If unzipping throws, nothing is posted and the zip stays on disk; the
                    // exception is logged and the archive is still closed in finally.
                    ZIPCompressFile.unzipAll("smiley_image");
                    // The lists and map are read on the UI thread, so they are filled there.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // 下载列表
                            List<Smiley> downSmileyList = getDownSmileList();
                            // Entries are appended to the existing lists rather than rebuilt, and
                            // getDownSmileList also appends them to mNormalList as a side effect.
                            mSmileyAllList.addAll(downSmileyList);
                            for (Smiley smiley : downSmileyList) {
                                mSmileyMap.put(smiley.tip, smiley);
                            }
                            replaceDelSmiley();
                        }
                    });
                    // The zip can be deleted right after posting because the posted task reads the
                    // ini and image files, not the archive.
                    File downZip = new File(filePath);
                    if (downZip.isFile()) {
                        downZip.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        ZIPCompressFile.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        downSmileThread.start();
    }

    /**
     * Replaces the whole list with what the history database returns; nothing is merged with the
     * previous contents.
     */
    private void initHistorySmiley() {
        mHistoryList = DataBaseManager.getHistoryDB().getSmileyList();
    }

    /**
     * replaceDelSmiley 将删除表情的 tip 置空
     */
    private void replaceDelSmiley() {
        if (null != mSmileyAllList)
            for (Smiley smiley : mSmileyAllList) {
                if (smiley.name.equals("smiley_del"))
                    smiley.tip = "";
            }
    }

    /**
     * imageId is used as a drawable resource name; only when no such resource exists (id 0) does
     * pathString matter. An empty path clears the background, and a file image that BitmapHelper
     * reports invalid leaves the view untouched.
     */
    public void setSmiley(Context context, ImageView imageView, String imageId, String pathString) {
        int rId = getSmileyRid(context, imageId);
        if (rId == 0) {
            if (TextUtils.isEmpty(pathString))
                imageView.setBackgroundDrawable(null);
            else {
                Drawable drawable = getImageViewDrawableFromFile(pathString);
                if (!BitmapHelper.isBitmapInvalid(drawable)) {
                    imageView.setImageDrawable(drawable);
                }
            }
        } else
            imageView.setImageResource(rId);
    }

    /**
     * Returns a square mSize-by-mSize drawable for an image file, reusing the cached one while
     * BitmapHelper does not report it invalid. A missing or zero-length file gives null and leaves
     * any stale cache entry in place.
     */
    private Drawable getDrawableFromFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Drawable result = null;
        // check memory cache
        if (null == downDrawableMap) {
            downDrawableMap = new HashMap<String, SoftReference<Drawable>>();
        }
        SoftReference<Drawable> ref = downDrawableMap.get(path);
        if (ref != null && !BitmapHelper.isBitmapInvalid(downDrawableMap.get(path).get())) {
            return downDrawableMap.get(path).get();
        }
        File file = new File(path);
        if (file.exists() && file.length() > 0) {
            result = new SuperBitmapDrawable(path, 0, 0 ,0);
            result.setBounds(0, 0, mSize, mSize);
            // The entry for this path is replaced, so a reloaded image supersedes one the
            // collector cleared.
            downDrawableMap.put(path, new SoftReference<Drawable>(result));
        }

        return result;
    }

    /**
     * Same lookup-then-load logic as getDrawableFromFile, but stored in imageViewDrawableMap so
     * ImageView images and span images never share drawable objects.
     */
    private Drawable getImageViewDrawableFromFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Drawable result = null;
        // check memory cache
        if (null == imageViewDrawableMap) {
            imageViewDrawableMap = new HashMap<String, SoftReference<Drawable>>();
        }
        SoftReference<Drawable> ref = imageViewDrawableMap.get(path);
        if (ref != null && !BitmapHelper.isBitmapInvalid(imageViewDrawableMap.get(path).get())) {
            return imageViewDrawableMap.get(path).get();
        }
        File file = new File(path);
        if (file.exists() && file.length() > 0) {
            result = new SuperBitmapDrawable(path, 0, 0, 0);
            result.setBounds(0, 0, mSize, mSize);
            imageViewDrawableMap.put(path, new SoftReference<Drawable>(result));
        }

        return result;
    }

    /**
     * getSmileyRid 根据表情名称取R表
     *
     * @param smileyName
     * @return
     */
    public int getSmileyRid(Context context, String smileyName) {

        ApplicationInfo appInfo = context.getApplicationInfo();
        // getIdentifier returns 0 when no drawable has this name; every caller treats 0 as "fall
        // back to the file image".
        return context.getResources().getIdentifier(smileyName, "drawable", appInfo.packageName);

    }

    /**
     * getSmileyResidById 根据表情的 tip 获取本地表情的资源ID
     *
     * @param filnalstring
     * @return
     */
    public int getSmileyResidById(String filnalstring) {
        // Goes tip, then entry, then entry name, then drawable id; gives 0 when the tip is unknown
        // or no drawable carries that name.
        int ret = 0;
        Smiley smiley = getSmileyIdByTip(filnalstring);
        if (null != smiley) {
            String pkgString = ApplicationInit.baseContext.getPackageName();
            ret = ApplicationInit.baseContext.getResources().getIdentifier(smiley.name, "drawable", pkgString);
        }
        return ret;
    }

    public SpannableString getHtml(String source) {
        SpannableString spannableString = new SpannableString(source);
        // Passes true, so with the current logic no URL span is added and the returned string
        // carries no spans.
        return getHtml(spannableString, source, true);
    }

    /**
     * Each match of RegexUtils.WEB_URL gets a MyUrlSpan over exactly its matched range, but only
     * when onlyclickBookUrls is false; an empty or null source returns the given spannable
     * unchanged.
     */
    public SpannableString getHtml(SpannableString spannableString, String source, boolean onlyclickBookUrls) {
        if (TextUtils.isEmpty(source))
            return spannableString;
        Matcher weburl = RegexUtils.WEB_URL.matcher(source);
        while (weburl.find()) {
            int start = weburl.start();
            int end = weburl.end();
            String spanString = weburl.group();
            if (!onlyclickBookUrls) {
                spannableString.setSpan(new MyUrlSpan(spanString), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * 获取某消息里的所有url列表
     *
     * @param source
     * @return
     */
    public List<String> getUrls(String source) {
        // Matches are kept in order of appearance, duplicates included; an empty list means no URL
        // was found.
        List<String> urlList = new ArrayList<String>();
        Matcher weburl = RegexUtils.WEB_URL.matcher(source);
        while (weburl.find()) {
            String spanString = weburl.group();
            urlList.add(spanString);
        }
        return urlList;
    }

    class MyUrlSpan extends URLSpan {

        public MyUrlSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            widget.getContext();
        }
    }

    /**
     * Rebuilds from mSmileyAllList; clearing instead of replacing keeps the same map object, so
     * callers holding the result of getSmileyMap see the rebuilt contents.
     */
    public void initSmileyMap() {
        if (mSmileyMap == null) {
            mSmileyMap = new HashMap<String, Smiley>();
        } else {
            mSmileyMap.clear();
        }
        if (mSmileyAllList != null && mSmileyAllList.size() > 0) {
            for (Smiley smiley : mSmileyAllList) {
                mSmileyMap.put(smiley.tip, smiley);
            }
        }
    }

    /**
     * @return smileyMap
     */
    public Map<String, Smiley> getSmileyMap() {
        // Returns the live map, not a copy; the download task later adds to it on the main thread.
        return mSmileyMap;
    }

    public void refreshHistorySmiley() {
        initHistorySmiley();
    }

    /**
     * getSmileyList 根据不同表情Cat获取列表
     *
     * @param cat 传递的表情列表CAT
     * @return List<Smiley> 表情列表集合
     */
    public List<Smiley> getSmileyList(int cat) {
        List<Smiley> list = null;
        switch (cat) {
            case HISTORY:
                // History is loaded from the database only while the list is null or empty, so an
                // empty history is requeried on each call; refreshHistorySmiley forces a reload.
                if (null == mHistoryList || mHistoryList.size() == 0) {
                    initHistorySmiley();
                }
                list = mHistoryList;
                break;
            case NORMAL:
                list = mNormalList;
                break;
            default:
                list = null;
                break;
        }
        return list;
    }

    /**
     * getSmileyIdByTip 根据保存的TIP，获取对应的表情对象
     *
     * @param smileyTip
     * @return
     */
    public Smiley getSmileyIdByTip(String smileyTip) {
        // Linear scan returning the first entry whose tip matches; entries with an empty tip, such
        // as delete markers, are skipped so they never match.
        for (Smiley smiley : mSmileyAllList) {
            if (!TextUtils.isEmpty(smiley.tip) && smiley.tip.equals(smileyTip))
                return smiley;
        }
        return null;
    }

    /**
     * 向输入框 插入表情
     */
    public void setSpannableToEditText(Smiley smiley, int id, EditText mEditText) {
        // Inserts "[tip]" at the cursor and covers exactly that text with an image span. With tip
        // "ok" and cursor 3, four characters go in, the span covers 3 to 7 and the cursor moves to
        // 7.
        Editable editable = mEditText.getText();
        int start = mEditText.getSelectionStart();

        String startMark = Smiley.getStartString();
        String endMark = Smiley.getEndString();
        String addString = startMark + smiley.tip + endMark;
        editable.insert(start, addString);

        Context mContext = ApplicationInit.baseContext;

        // id must be a drawable resource id; bounds are set before the span is attached so the
        // span draws at mSize.
        Drawable drawable = mContext.getResources().getDrawable(id);
        SmileyImageSpan imageSpan = new SmileyImageSpan(drawable, editable.subSequence(start, start + addString.length()).toString(), 0);

        drawable.setBounds(0, 0, mSize, mSize);
        editable.setSpan(imageSpan, start, start + addString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditText.setSelection(start + addString.length());
        mEditText.requestFocus();
    }

    /**
     * 向输入框 插入表情
     *
     * @param smiley
     * @param mEditText
     */
    public void setSpannableToEditText(Smiley smiley, EditText mEditText) {
        Editable editable = mEditText.getText();
        int start = mEditText.getSelectionStart();

        String startMark = Smiley.getStartString();
        String endMark = Smiley.getEndString();
        String addString = startMark + smiley.tip + endMark;
        editable.insert(start, addString);

        Drawable drawable;
        // 从本地文件加载表情
        drawable = getDrawableFromFile(smiley.path);

        SmileyImageSpan imageSpan = new SmileyImageSpan(drawable, editable.subSequence(start, start + addString.length()).toString(), 0);
        editable.setSpan(imageSpan, start, start + addString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditText.setSelection(start + addString.length());
        mEditText.requestFocus();
    }

    /**
     * Filters the text, then places an image span on every "[tip]" pair whose tip is known,
     * choosing a drawable by resource name first, then by file, then a default image. Spans use
     * ALIGN_BOTTOM (0).
     */
    public SpannableString getSmileySpannableString(String src) {
        SpannableString sString = null;
        Context mContext = ApplicationInit.baseContext;

        String start = Smiley.getStartString();
        String end = Smiley.getEndString();
        src = filterNoResourceSmiley(mContext, src);
        sString = new SpannableString(src);

        int indexStart = src.indexOf(start, 0);
        if (indexStart == -1)
            return sString;
        // The closing mark is searched after the opening one, so a "]" that comes before the first
        // "[" is ignored.
        int indexEnd = src.indexOf(end, indexStart + 1);
        if (indexEnd == -1)
            return sString;
        Drawable drawable = null;

        while (true) {
            try {
                // lastStartOffset is 0 when the pair holds only one "["; start stays.
                int lastStartOffset = src.substring(indexStart, indexEnd).lastIndexOf(start);
                if (lastStartOffset != 0) {
                    indexStart += lastStartOffset;
                }
                // For src "a[[ok]", indexStart moves from 1 to 2 and the key is "ok", so the
                // innermost "[" opens the marker.
                String key = src.substring(indexStart + start.length(), indexEnd);
                Smiley smiley = getSmileyIdByTip(key);
                if (smiley != null) {
                    drawable = null;

                    if (smiley != null) {
                        int id = getSmileyRid(mContext, smiley.name);
                        // No drawable resource with this name, so the downloaded image file is
                        // tried; if that fails too, the built-in default image stands in.
                        if (id == 0) {
                            drawable = getDrawableFromFile(smiley.path);
                            // 没有找到，使用默认图
                            if (drawable == null) {
                                drawable = mContext.getResources().getDrawable(R.drawable.changdu_smiley_tip_normal_2);
                                drawable.setBounds(0, 0, mSize, mSize);
                            }
                        } else {
                            drawable = mContext.getResources().getDrawable(id);
                            drawable.setBounds(0, 0, mSize, mSize);
                        }
                    }

                    if (null != drawable) {
                        // The span covers the opening mark through the closing mark inclusive, so
                        // "[ok]" at 0 gets a span from 0 to 4.
                        sString.setSpan(new SmileyImageSpan(drawable, src.subSequence(indexStart, indexEnd + end.length()).toString(), 0), indexStart,
                                indexEnd + end.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Searching resumes after the closing mark, so each "]" closes at most one
                    // marker.
                    indexStart = src.indexOf(start, indexEnd + end.length());
                    if (indexStart != -1) {
                        indexEnd = src.indexOf(end, indexStart + 1);
                        if (indexEnd != -1)
                            continue;
                    }
                } else {
                    // Unknown tip: the pair stays plain text and the search moves past its closing
                    // mark.
                    indexStart = src.indexOf(start, indexEnd + end.length());
                    if (indexStart != -1) {
                        indexEnd = src.indexOf(end, indexStart + 1);
                        if (indexEnd != -1)
                            continue;
                    }
                }
            } catch (StringIndexOutOfBoundsException e) {
                // On an index error, every span placed so far is discarded and a plain copy of the
                // filtered text is returned.
                sString = new SpannableString(src);
            }
            break;
        }
        return sString;
    }

    /**
     * getSmileySpannable 在支持表情的地方显示表情
     *
     * @param spanable
     * @return
     */
    public SpannableStringBuilder getSmileySpannable(SpannableStringBuilder spanable) {
        return getSmileySpannable(spanable, 0);
    }

    /**
     * 在支持表情的地方显示表情
     *
     * @param spanable
     * @return
     */
    public SpannableStringBuilder getSmileySpannable(SpannableStringBuilder spanable, int verticalAlignment) {
        // Unlike getSmileySpannableString, spans go onto the passed builder itself, which is also
        // returned.
        if (spanable == null) {
            return null;
        }
        int start;

        Drawable drawable = null;
        Context mContext = ApplicationInit.baseContext;
        String startMark = Smiley.getStartString();
        String endMark = Smiley.getEndString();
        String src = spanable.toString();
        // Indices found in the filtered text are applied to spanable, which holds the unfiltered
        // text. This works because each branch of filterNoResourceSmiley re-emits "[" + key + "]"
        // with the key equal to the tip, so text positions do not shift.
        src = filterNoResourceSmiley(mContext, src);
        start = src.indexOf(startMark, 0);
        if (start == -1)
            return spanable;

        // end
        int end = src.indexOf(endMark, start + 1);
        if (end == -1)
            return spanable;

        while (true) {
            try {
                int lastStartOffset = src.substring(start, end).lastIndexOf(startMark);
                if (lastStartOffset != 0) {
                    start += lastStartOffset;
                }

                String key = src.substring(start + startMark.length(), end);
                Smiley smiley = getSmileyIdByTip(key);
                if (smiley != null) {
                    drawable = null;
                    if (smiley != null) {
                        int id = getSmileyRid(mContext, smiley.name);
                        if (id == 0) {
                            drawable = getDrawableFromFile(smiley.path);
                            // 没有找到，使用默认图
                            if (drawable == null) {
                                drawable = mContext.getResources().getDrawable(R.drawable.changdu_smiley_tip_normal_2);
                                drawable.setBounds(0, 0, mSize, mSize);
                            }
                        } else {
                            drawable = mContext.getResources().getDrawable(id);
                            drawable.setBounds(0, 0, mSize, mSize);
                        }
                    }
                    if (null != drawable) {
                        // verticalAlignment is passed to ImageSpan: 0 is ALIGN_BOTTOM and 1 is
                        // ALIGN_BASELINE.
                        spanable.setSpan(new SmileyImageSpan(drawable, src.subSequence(start, end + endMark.length()).toString(), verticalAlignment), start,
                                end + endMark.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    start = src.indexOf(startMark, end + endMark.length());
                    if (start != -1) {
                        end = src.indexOf(endMark, start + 1);
                        if (end != -1)
                            continue;
                    }
                } else {
                    start = src.indexOf(startMark, end + endMark.length());
                    if (start != -1) {
                        end = src.indexOf(endMark, start + 1);
                        if (end != -1)
                            continue;
                    }
                }
            } catch (StringIndexOutOfBoundsException e) {
                // Spans already set on spanable are kept; the rest of the text stays unconverted.
                e.printStackTrace();
            }
            break;
        }

        return spanable;
    }

    /**
     * 在支持表情的地方显示表情，表情按基线对齐
     *
     * @param spanable
     * @return
     */
    public SpannableStringBuilder getSmileySpannableDynamic(SpannableStringBuilder spanable) {
        return getSmileySpannable(spanable, 1);
    }

    /**
     * Rebuilds src pair by pair: text between pairs is copied, and each "[key]" is written back as
     * "[" + key + "]" (for a found entry the key equals its tip). "a[x]b" gives "a", "[x]", then
     * "b", so the length and positions stay the same as the input.
     */
    public String filterNoResourceSmiley(Context mContext, String src) {

        String startIdentifier = Smiley.getStartString();
        String endIdentifier = Smiley.getEndString();

        StringBuffer sourceStringBuffer = new StringBuffer(src);
        StringBuffer outStringBuffer = new StringBuffer();
        int start = 0;
        int nextStart = 0;
        int end = 0;
        try {
            start = sourceStringBuffer.indexOf(startIdentifier, nextStart);
            end = sourceStringBuffer.indexOf(endIdentifier, nextStart);
            // Stops at the first pair whose "]" lies before its "["; everything from nextStart on
            // is then copied unchanged below.
            while (start != -1 && end != -1 && start < end) {
                String key = sourceStringBuffer.substring(start + startIdentifier.length(), end);
                Smiley smiley = getSmileyIdByTip(key);

                if (nextStart != start)
                    outStringBuffer.append(sourceStringBuffer.substring(nextStart, start));
                if (smiley == null)
                    outStringBuffer.append("[" + key + "]");
                else {
                    int id = getSmileyRid(mContext, smiley.name);
                    if (id > 0) { // 有相关的表情资源，继续添加
                        outStringBuffer.append(startIdentifier + key + endIdentifier);
                    } else {
                        outStringBuffer.append("[" + smiley.tip + "]");
                    }
                }
                // Both searches restart just after the consumed "]", so a stray "]" before the
                // next "[" ends the loop.
                nextStart = end + endIdentifier.length();
                start = sourceStringBuffer.indexOf(startIdentifier, nextStart);
                end = sourceStringBuffer.indexOf(endIdentifier, nextStart);
            }
        } catch (StringIndexOutOfBoundsException e) {
            // 切割的时候可能会抛出index过界,
            return src;
        }
        // Copies the tail after the last handled pair; when nothing matched, nextStart is 0 and
        // the whole input is copied.
        if (nextStart != sourceStringBuffer.length()) {
            outStringBuffer.append(sourceStringBuffer.substring(nextStart, sourceStringBuffer.length()));
        }
        return outStringBuffer.toString();
    }

    /**
     * Parses the ini of downloaded emoticons into entries and returns them, also appending each
     * one to mNormalList. An unreadable file or a parse error ends reading but keeps the entries
     * parsed so far.
     */
    public List<Smiley> getDownSmileList() {
        List<Smiley> downSmileList = new ArrayList<Smiley>();
        BufferedReader reader = null;
        try {
            boolean jump = true;
            // downsmiley1.ini is preferred and its first line is skipped; the fallback
            // downsmiley.ini is read from its first line.
            String pathname = downSmileyPath + "/downsmiley1.ini";
            File file = new File(pathname);
            if (!file.isFile()) {
                pathname = downSmileyPath + "/downsmiley.ini";
                file = new File(pathname);
                jump = false;
            }
            if (file.isFile()) {
                reader = new BufferedReader(new FileReader(file));
                String line = null;
                int i = 0;

                while ((line = reader.readLine()) != null) {
                    if (jump) {
                        jump = false;
                        continue;
                    }
                    if (TextUtils.isEmpty(line)) {
                        continue;
                    }
                    i = i + 1;
                    // Each line is "tip=name": "smile=a.png" gives tip "smile" and name "a.png". A
                    // line without "=" makes substring throw, and the catch below stops the whole
                    // parse.
                    String tipTemp = line.substring(0, line.indexOf("="));
                    String nameTemp = line.substring(line.indexOf("=") + 1);

                    Smiley downSmiley = new Smiley();
                    downSmiley.name = nameTemp;
                    downSmiley.tip = tipTemp;
                    downSmiley.path = downSmileyPath + nameTemp;

                    mNormalList.add(downSmiley);
                    downSmileList.add(downSmiley);
                    // i counts real entries only; after each 20th a delete marker follows, so 45
                    // lines give markers after entries 20 and 40, for 47 items.
                    if (i == 20) {
                        // 每 20 个表情后添加一个删除表情
                        Smiley delSmiley = new Smiley();
                        delSmiley.name = "smiley_del";
                        delSmiley.tip = "";
                        mNormalList.add(delSmiley);
                        downSmileList.add(delSmiley);
                        i = 0;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return downSmileList;
    }

    /**
     * Recycles the inner bitmap of each cached CoverDrawable that is not yet recycled, then
     * empties both caches so later lookups reload from file.
     */
    public void recycle() {
        if (downDrawableMap != null) {

            for (String key : downDrawableMap.keySet()) {
                Drawable drawable = downDrawableMap.get(key).get();
                // Entries the collector has already cleared yield null and are skipped.
                if(drawable != null && drawable instanceof CoverDrawable){
                    Drawable dr = ((CoverDrawable) drawable).getDrawable();
                    Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
                    if(bitmap != null && !bitmap.isRecycled()){
                        bitmap.recycle();
                    }
                }
            }
            downDrawableMap.clear();
        }

        if (imageViewDrawableMap != null) {
            for (String key : imageViewDrawableMap.keySet()) {
                Drawable drawable = imageViewDrawableMap.get(key).get();
                if(drawable != null && drawable instanceof CoverDrawable){
                    Drawable dr = ((CoverDrawable) drawable).getDrawable();
                    Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
                    if(bitmap != null && !bitmap.isRecycled()){
                        bitmap.recycle();
                    }
                }
            }
            imageViewDrawableMap.clear();
        }
    }

}
