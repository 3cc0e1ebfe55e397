/*
 * Static bitmap helpers for a reading app. The main path is drawBitmap: it loads an image a book
 * page refers to through getBitmap, which reads a network URL, a file on disk, or an entry pulled
 * out of an EPUB, CHM or archive container, and falls back to a placeholder image from the
 * settings. drawBitmap then scales the image with getBalance, snaps its height to whole text lines
 * and registers it with the page's draw helper. The other methods convert between Bitmap, Drawable
 * and byte arrays, round corners, build theme thumbnails, compress, resize, crop, tile and save
 * bitmaps. All state is static and shared by every caller: setDrawHeight must run before
 * drawBitmap, v_spacing and densityDpi are read once at class load, one archive handler is cached
 * per container path, and roundPaint is changed by every createRoundBitmap call.
 */
package com.tormelin.common;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.webkit.URLUtil;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.epub.EpubParser;
import com.tormelin.bookread.text.textpanel.DisplayInfoHelper;
import com.tormelin.bookread.text.textpanel.PageBitmap;
import com.tormelin.bookread.text.textpanel.PageDrawHelper;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.browser.compressfile.CompressFile;
import com.tormelin.browser.compressfile.CompressFileFactory;
import com.tormelin.changdulib.parser.chm.CHMParser;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.setting.SettingContent;
import com.tormelin.setting.SettingScheme;
import com.tormelin.util.Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Every member is static, so drawHeight, the cached archive handler and roundPaint are the same
 * for all callers in the process.
 */
public class BitmapHelper {

    /**
     * JPEG output drops any alpha channel, and it is the only format the size-bounded compression
     * loops and bitmapSaveToStorage write.
     */
    private static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    /* 单位KB */
    private static final int SIZE_KB = 500;

    /**
     * Turns the KB budget into bytes: the default 500 KB limit is tested as 500 × 1024 = 512000
     * bytes.
     */
    private static final int UNIT_MEMORY = 1024;
    /**
     * Starting JPEG quality of both compression loops, and the quality the three-argument
     * bitmapSaveToStorage passes on.
     */
    private static final int QUALITY = 90;
    /**
     * RGB_565 stores 2 bytes per pixel and has no alpha, so bitmaps decoded or created with it
     * lose any transparency.
     */
    private static final Bitmap.Config CONFIG = Bitmap.Config.RGB_565;
    /**
     * Because each reduced quality is truncated to int, the loop reaches 0 after 20 reductions (…,
     * 3, 2, 1, 0), and the check options <= 0 then ends it even when the size target is never met.
     */
    private static final float FACTOR = 0.85f;

    /**
     * Assigned only together with compressFilePath in getBitmap, so the handler is reopened only
     * when a different container path arrives.
     */
    private static CompressFile compressFile = null;
    private static String compressFilePath = null;
    /**
     * The settings singleton captured at class load; v_spacing and densityDpi below are copied
     * from it once, so later changes to those settings do not reach this class.
     */
    private static SettingContent settingContent = SettingContent.getInstance();

    /**
     * Vertical gap added to each text line height in drawBitmap, and subtracted twice from the
     * available height in getBalance.
     */
    private static int v_spacing = settingContent.getVSpacing();
    /**
     * Target density that getBitmap gives its decoded drawable; newBitmapDrawable reads the
     * density afresh from the settings instead.
     */
    private static int densityDpi = settingContent.getDensityDpi();
    /**
     * Mask paint shared by every createRoundBitmap call, which clears its transfer mode before
     * drawing the mask and sets SRC_IN again before drawing the image.
     */
    private static Paint roundPaint = new Paint();
    static {
        roundPaint.setAntiAlias(true);
        roundPaint.setColor(0xff424242);
        // SRC_IN keeps source pixels only where the destination already has alpha, which is how a
        // shape drawn first becomes a clipping mask.
        roundPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
    }

    /**
     * Lower limit for placing an image, in the same Y coordinates as startYPos. It stays 0 until
     * setDrawHeight is called; with 0, the overflow tests in drawBitmap reject almost every image
     * that is neither a ball nor its own paragraph.
     */
    private static int drawHeight = 0;

    /**
     * Must be called before drawBitmap for the current page, because every fit test there compares
     * against this value.
     */
    public static void setDrawHeight(int drawHeight) {
        BitmapHelper.drawHeight = drawHeight;
    }

    /**
     * Ball variant: the early overflow test is skipped, and a positive imgBallX draws a small
     * rounded square at that X instead of a centred image.
     */
    public static int drawBitmap(PageBitmap pageBitmap, PageDrawHelper.ImgDrawInfo imgdrawInfo, Paint paint, float startYPos, boolean isImageOwnParagraph, int imgBallX) {
        Bitmap bitmap = BitmapHelper.getBitmap(imgdrawInfo.getImgSrc(), imgdrawInfo.getFilePath(), imgdrawInfo.getAssistantPath());
        return drawBitmap(pageBitmap, imgdrawInfo, paint, bitmap, startYPos, isImageOwnParagraph, imgBallX, true);
    }

    /**
     * Plain variant: imgBallX is 0, so the image is centred and the early overflow test applies.
     */
    public static int drawBitmap(PageBitmap pageBitmap, PageDrawHelper.ImgDrawInfo imgdrawInfo, Paint paint, float startYPos, boolean isImageOwnParagraph) {
        Bitmap bitmap = BitmapHelper.getBitmap(imgdrawInfo.getImgSrc(), imgdrawInfo.getFilePath(), imgdrawInfo.getAssistantPath());
        return drawBitmap(pageBitmap, imgdrawInfo, paint, bitmap, startYPos, isImageOwnParagraph, 0, false);
    }

    /**
     * Returns how much vertical space the image takes: 0 when there is no bitmap, or drawHeight
     * itself when the image is rejected before scaling. Only the paths that reach the end scale
     * the bitmap, record its position and register imgdrawInfo with the page's draw helper; the
     * return at the second overflow test registers nothing.
     */
    private static int drawBitmap(PageBitmap pageBitmap, PageDrawHelper.ImgDrawInfo imgdrawInfo, Paint paint, Bitmap bitmap, float startYPos, boolean isImageOwnParagraph, int imgBallX, boolean ball) {
        if (bitmap == null) {
            return 0;
        }

        // The rotate tolerance is taken off the usable width before any scaling or centring.
        int rotateTolerance = PageBitmap.getRotateTolerance();
        int pageHeight = pageBitmap.getHeight();
        int statusBarHeight = TextDraw.STATEBAR_HEIGHT;
        int pageWidth = pageBitmap.getWidth() - rotateTolerance;

        // In page-turning mode 1, the left and right insets of the book box are removed from the
        // width as well.
        if (SettingContent.getInstance().getPageturningMode() == 1) {
            Rect bookBoxRect = PageTurnHelper.getBookBoxRect();
            pageWidth = pageWidth - (bookBoxRect.left + bookBoxRect.right);
        }

        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();
        // Worked case: drawHeight 1000, startYPos 900 and a 150-pixel-high bitmap give 150 > 99.5,
        // so the method returns 1000 without drawing, unless the image sits on the first line or
        // forms its own paragraph.
        if (!ball && (bitmapHeight > drawHeight - startYPos - 0.5) && !isFirst(startYPos, paint) && !isImageOwnParagraph) {//超出界限并不是第一行
            return drawHeight;
        }

        int defaultFontSize = (int) paint.getTextSize();//使用默认行高
        // The remaining height below startYPos and the page width go in as the available box; the
        // factor is capped at 1, so images are shrunk but never enlarged.
        float balanceScale = getBalance((int) (drawHeight - startYPos), pageWidth, bitmapHeight, bitmapWidth, (int) paint.getTextSize());
        float imgDrawHeight = bitmapHeight * balanceScale;//缩放后的实际高度
        int imgDrawHeight_int = (int) imgDrawHeight;
        float imgDrawWidth = bitmapWidth * balanceScale;
        int imgDrawWidth_int = (int) imgDrawWidth;
        // Worked case: startYPos 200 with 30-pixel text gives an image top of 170.
        float imgY = startYPos - defaultFontSize;//图片依赖于文字，所以y坐标是依赖于文字的
        // Whole text lines covered by the scaled height. For example, text size 30, v_spacing 10
        // and a height of 175 give 175 / 40 = 4 lines, so lineSpanHeight is 3 × 40 = 120.
        int imgLine = imgDrawHeight_int / (defaultFontSize + v_spacing);
        // 按行高对齐图片占用的高度
        float lineSpanHeight = (defaultFontSize + v_spacing) * (imgLine - 1);
        // When the image top lies within the first line (imgY below one text size), imgY is added
        // before the test. If the span fits, the reported height is snapped down to whole lines,
        // 175 to 120 in the example; images shorter than two lines report 0. The rectangle below
        // still uses the unsnapped float height, so only the returned space changes, not the drawn
        // size.
        if ((imgY < defaultFontSize + 0.1 ? lineSpanHeight + imgY : lineSpanHeight) < drawHeight) {
            imgDrawHeight_int = ((defaultFontSize + v_spacing) * Math.max(0, imgLine - 1));
        }

        // Here the method gives back the snapped height without registering the image; an image
        // that forms its own paragraph goes on to be drawn.
        if (imgDrawHeight_int + imgY > drawHeight && !isImageOwnParagraph) {
            return imgDrawHeight_int;
        }
        // Centres the scaled width inside pageWidth; it can go negative only if the scaled width
        // exceeds pageWidth.
        float imgXPos = (pageWidth - imgDrawWidth_int) / 2.0f;
        RectF rect = null;
        // Ball mode uses a square with sides of 1.5 text sizes, its top one text size above imgY,
        // and reports two text sizes of height. With 30-pixel text that is a 45 × 45 square that
        // reports 60.
        if (imgBallX > 0) {
            rect = new RectF(imgBallX, imgY - defaultFontSize, imgBallX + defaultFontSize * 3 / 2, imgY - defaultFontSize + defaultFontSize * 3 / 2);
            imgDrawHeight_int = defaultFontSize * 2;
        } else {
            rect = new RectF(imgXPos, imgY, imgXPos + imgDrawWidth, imgY + imgDrawHeight);
        }
        imgdrawInfo.setPosition(rect.left, rect.top);
        // The bitmap is scaled to the integer size of the chosen rectangle with filtering; the
        // fractional part of the float size is dropped.
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, (int) rect.width(), (int) rect.height(), true);
        if (imgBallX > 0) {
            // Ball images are passed through Utils.createScaleRoundBitmap at their own scaled
            // size.
            newBitmap = Utils.createScaleRoundBitmap(newBitmap, newBitmap.getWidth(), newBitmap.getHeight());
        }
        // Recycles the bitmap from getBitmap when the scaled result is not the same image, so that
        // original must not be used after this point.
        checkRecycleBitmap(bitmap, newBitmap);
        imgdrawInfo.setBitmap(newBitmap);
        // Registration is what makes the page draw the image later; the recorded position is the
        // top-left corner of the rectangle.
        pageBitmap.getPageDrawHelper().addImgInfo(imgdrawInfo);
        return imgDrawHeight_int;
    }

    /**
     * True when startYPos is still within the first text line below the top info area and the top
     * padding; the 0.01 tolerance absorbs float rounding.
     */
    private final static boolean isFirst(float startYPos, Paint paint) {
        return startYPos < DisplayInfoHelper.getInstance().getTopInfoHeight() + paint.getTextSize() + TextDraw.PADDING_TOP + 0.01f;
    }

    /**
     * Height in pixels of the bitmap that getBitmap decodes; setting the target density changes
     * only the drawable's intrinsic size, not this value.
     */
    public static int getBitmapHeight(String src, String filePath, String assistantPath, int bitmapBallX, int bitmapBallY, int defaultFontSize) {
        return getBitmap(src, filePath, assistantPath).getHeight();
    }

    /**
     * Gives 0 when getBitmap produces no bitmap at all.
     */
    public static int getBitmapHeight(String src, String filePath, String assistantPath) {
        Bitmap bitmap = getBitmap(src, filePath, assistantPath);
        if (bitmap == null) {
            return 0;
        }
        return bitmap.getHeight();
    }

    /**
     * Resolves src in this order: a network URL is downloaded; any other src is joined to the base
     * directory, pulled from its container if the file is missing, and opened. When a file is
     * still missing, or any step throws, the settings' placeholder stream is used instead. An
     * empty src leaves the stream null, so decoding yields nothing and the placeholder decode at
     * the end is used.
     */
    public static Bitmap getBitmap(String src, String filePath, String assistantPath) {
        InputStream is = null;
        try {
            if (!TextUtils.isEmpty(src)) {
                // Network sources are read through the GET download helper.
                if (URLUtil.isNetworkUrl(src)) {// http
                    is = DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get).getInputStream(src, -1);
                } else {// 非http
                    String uri = null;
                    // For zip or rar containers the base is the shared temp extraction directory;
                    // otherwise it is the directory of filePath (see getBaseUrl).
                    String baseUrl = getBaseUrl(filePath, assistantPath);
                    // A src that does not start with the base is taken as relative. For containers
                    // other than EPUB and CHM, it is first prefixed with filePath's subdirectory
                    // below the base, and that container-relative name is kept in uri for
                    // extraction.
                    if (!src.startsWith(baseUrl)) {// 相对路径
                        // 不从根路径开始从相对路径开始
                        if (!TextUtils.isEmpty(assistantPath) && !assistantPath.endsWith(".epub") && !assistantPath.endsWith(".chm")) {
                            src = getUriDri(src, filePath, assistantPath);
                            uri = src;
                        }

                        // Joins with exactly one separator whether or not the base already ends
                        // with one.
                        if (baseUrl.endsWith(File.separator)) {
                            src = baseUrl + src;
                        } else {
                            src = baseUrl + File.separator + src;
                        }
                    }
                    File file = new File(src);
                    // Extraction is attempted only when the file is missing and a container path
                    // is known; without one, a missing file leads straight to the placeholder.
                    if (!file.exists() && !TextUtils.isEmpty(assistantPath)) {
                        if (assistantPath.endsWith(".epub")) {
                            // For entries inside the EPUB's image folder, the code only polls for
                            // the file: at most 300 rounds of 100 ms, about 30 seconds, blocking
                            // the calling thread.
                            if (EpubParser.getEpubParser(assistantPath).isEpubImageFolderFile(src)) {
                                try {
                                    int time = 0;
                                    while (!file.exists() && time < 300) {
                                        Thread.sleep(100);
                                        time++;
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Other EPUB entries are exported on demand; the File is rebuilt
                                // after success, and its existence is checked again at the end
                                // either way.
                                boolean success = EpubParser.getEpubParser(assistantPath).exportFile(src);
                                if (success) {
                                    file = new File(src);
                                }
                            }
                        } else if (assistantPath.endsWith(".chm")) {
                            try {
                                // CHM containers extract all images whose extensions appear in the
                                // app's image-ending array; the target file is then checked again
                                // below.
                                CHMParser.getCHMParser(assistantPath).extraAllImage(ApplicationInit.baseContext.getResources().getStringArray(R.array.fileEndingImage));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The instance is kept in a static field and reused while the
                            // archive path stays the same.
                            if (compressFile == null || !assistantPath.equals(compressFilePath)) {
                                compressFile = CompressFileFactory.getCompressFileInstance(assistantPath);
                                compressFilePath = assistantPath;
                            }
                            // uri holds the container-relative name only when src was relative;
                            // for a src that already starts with the base it is still null when
                            // passed here.
                            compressFile.deCompressFile(uri, false);
                        }
                    }
                    // Existence is checked again after any extraction; a file that is still
                    // missing gets the placeholder stream.
                    if (file.exists()) {
                        is = new FileInputStream(file);
                    } else {// 资源包
                        is = SettingContent.getInstance().getDefaultNoBitmapInputStream();
                    }
                }
            }
        } catch (Exception e) {
            is = SettingContent.getInstance().getDefaultNoBitmapInputStream();
            // Any failure in the steps above also falls back to the placeholder stream.
            e.printStackTrace();
        }
        // The stream is closed in the finally block whether decoding succeeds or throws.
        BitmapDrawable b = null;
        try {
            b = new BitmapDrawable(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A decode that failed or produced no bitmap is replaced by decoding a fresh placeholder
        // stream.
        if (b == null || b.getBitmap() == null) {
            try {
                b = new BitmapDrawable(settingContent.getDefaultNoBitmapInputStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The target density affects only how the drawable reports its size; the returned bitmap
        // keeps its decoded pixels.
        b.setTargetDensity(densityDpi);
        return b.getBitmap();
    }

    /**
     * Height budget: drawHeight minus 5 and two line gaps. Width budget: drawWidth minus 5 and the
     * left and right paddings. Worked case: drawHeight 600, v_spacing 10, drawWidth 720 and
     * paddings of 20 each give 575 / srcHeight and 675 / srcWidth. A 1350 × 400 source gives
     * min(1.4375, 0.5), so 0.5.
     */
    public static float getBalance(int drawHeight, int drawWidth, int srcHeight, int srcWidth, int defaultFontSize) {
        float scaleW = 1;
        float scaleH = (drawHeight - 5f - v_spacing * 2) / srcHeight;
        int leftSpan = (drawWidth - 5) - TextDraw.PADDING_LEFT - TextDraw.PADDING_RIGHT;//图片宽一定要大于屏幕横向间距
        scaleW = (float)leftSpan / srcWidth;
        float factor = Math.min(scaleH, scaleW);

        return Math.min(1, factor);
    }

    /**
     * Prefixes src with the part of filePath's directory that lies below the base. With base
     * "/x/temp/" (length 8) and filePath "/x/temp/ch1/page.html", the last separator is at 11, so
     * the prefix is substring(8, 12) = "ch1/" and "img.png" becomes "ch1/img.png".
     */
    public static String getUriDri(String src, String filePath, String assistantPath) {
        String baseUrl = getBaseUrl(filePath, assistantPath);
        int length = baseUrl.length();
        // When filePath has no separator, lastIndexOf gives -1 and the increment below makes it 0,
        // so src is returned unchanged.
        int lastSeparator = filePath.lastIndexOf(File.separator);
        // Without a trailing separator the base is one character shorter than the prefix to skip,
        // so the length is bumped to step over the separator.
        if (!baseUrl.endsWith(File.separator)) {
            length ++;
        }
        // If filePath's directory is the base itself or lies above it, there is no subdirectory to
        // add and src comes back as given.
        if ( ++lastSeparator > length) {
            return filePath.substring(length, lastSeparator) + src;
        }
        return src;
    }

    /**
     * An empty filePath is returned as given. Zip and rar containers map to the temp directory,
     * and other non-EPUB, non-CHM containers keep filePath whole. With no container, or with EPUB
     * or CHM, the text after the last separator is cut off, leaving no trailing separator.
     */
    public static String getBaseUrl(String filePath, String assistantPath) {
        if (!TextUtils.isEmpty(filePath)) {
            if (!TextUtils.isEmpty(assistantPath) && (!assistantPath.endsWith(".epub") && !assistantPath.endsWith(".chm"))) {
                if (assistantPath.endsWith(".zip")) {
                    filePath =  StorageUtils.getAbsolutePathIgnoreExist("temp/");
                } else if(assistantPath.endsWith(".rar")) {
                    filePath = StorageUtils.getAbsolutePathIgnoreExist("temp/");
                }
            } else {
                int lastSeparator = filePath.lastIndexOf(File.separator);
                if (lastSeparator >= 0) {
                    filePath = filePath.substring(0, lastSeparator);
                }
            }
        }
        return filePath;
    }

    /**
     * Returns the intrinsic width and height of the drawable resource, or a 0 × 0 Shape for id 0
     * or when loading throws.
     */
    public static Shape getBitmapShape(int bitmapId) {
        Shape shape = new Shape(0, 0);
        if (bitmapId != 0L) {
            Drawable drawable = null;
            try {
                drawable = ApplicationInit.baseContext.getResources().getDrawable(bitmapId);
                if (drawable != null) {
                    shape = new Shape(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return shape;
    }
    /**
     * 获取dimension里的尺寸
     *
     * @param width 宽
     * @param height 高
     * @param unit TypedValue中的单位，如TypedValue.COMPLEX_UNIT_DIP
     * @return
     */
    public static Shape getDimensionShape(int width, int height, int unit) {
        // Converts both values to pixels with the display metrics and truncates them, so 10 dip at
        // density 2.0 gives 20 and 10 dip at 1.33 gives 13.
        DisplayMetrics dm = ApplicationInit.baseContext.getResources().getDisplayMetrics();
        float w = TypedValue.applyDimension(unit, width, dm);
        float h = TypedValue.applyDimension(unit, height, dm);
        return new Shape((int) w, (int) h);
    }
    /**
     * Only the bounds are decoded, so no pixel memory is used; a missing file gives 0 × 0, and a
     * file the decoder cannot read reports -1 for both sizes.
     */
    public static Shape getBitmapShape(String bitmap) {
        Shape shape = new Shape(0, 0);
        if (!TextUtils.isEmpty(bitmap)) {
            File file = new File(bitmap);
            if (file.exists()) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(bitmap, opt);

                shape = new Shape(opt.outWidth, opt.outHeight);
            }
        }
        return shape;
    }

    /**
     * Decoded bounds are multiplied by the settings density and rounded half up, so a 47-pixel
     * width at density 1.5 gives 70.5 + 0.5 = 71; id 0 gives null.
     */
    public static Rect getBitmapDensityRect(int bitmapId) {
        Rect shape = null;
        if (bitmapId != 0L) {
            shape = new Rect();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(ApplicationInit.baseContext.getResources(), bitmapId, opt);
            shape.right = (int) (opt.outWidth * settingContent.getDensity() + 0.5f);
            shape.bottom = (int) (opt.outHeight * settingContent.getDensity() + 0.5f);
        }
        return shape;
    }

    public static Drawable bitmap2Drawable(Bitmap bitmap) {
        // A null bitmap gives a null drawable instead of an empty one.
        return bitmap == null ? null : new BitmapDrawable(bitmap);
    }

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        // Only BitmapDrawable carries a bitmap; every other Drawable type gives null.
        return drawable == null || !(drawable instanceof BitmapDrawable) ? null : ((BitmapDrawable) drawable).getBitmap();
    }

    public static Drawable bytes2Drawable(byte[] bytes) {
        // Null or empty input gives null.
        return bytes == null || bytes.length <= 0 ? null : new BitmapDrawable(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }


    /**
     * Decodes through a BitmapDrawable wrapper and returns its bitmap; null or empty input gives
     * null.
     */
    public static Bitmap bytes2Bitmap(byte[] bytes) {
        return bytes == null || bytes.length <= 0 ? null : new BitmapDrawable(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)).getBitmap();
    }

    /**
     * PNG is lossless, so the 100 quality has no effect; null input or a failed compress returns
     * null.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                baos.flush();
                return baos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Drawables that are not BitmapDrawable give null, because drawable2Bitmap finds no bitmap in
     * them.
     */
    public static byte[] drawable2Bytes(Drawable drawable) {

        Bitmap bmp = drawable2Bitmap(drawable);
        if (bmp != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                baos.flush();
                return baos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Tries state1, then state2 if state1 selected nothing, and finally the empty state. The
     * StateListDrawable is left set to the last state tried, which changes what it shows wherever
     * else it is used.
     */
    public static Drawable getStateDrawable(StateListDrawable stateList, int[] state1, int[] state2) {
        Drawable drawable = null;
        if (stateList == null) {
            return drawable;
        }
        if (state1 != null && state2 != null) {
            stateList.setState(state1);
            drawable = stateList.getCurrent();
            if (drawable == null) {
                stateList.setState(state2);
                drawable = stateList.getCurrent();
            }
        } else if (state1 != null && state2 == null) {
            stateList.setState(state1);
            drawable = stateList.getCurrent();
        } else if (state1 == null && state2 != null) {
            stateList.setState(state2);
            drawable = stateList.getCurrent();
        }

        if (drawable == null) {
            stateList.setState(new int[0]);
            drawable = stateList.getCurrent();
        }

        return drawable;
    }

    /**
     * Null when the selected drawable is not a BitmapDrawable.
     */
    public static Bitmap getStateBitmap(StateListDrawable stateList, int[] state1, int[] state2) {
        Drawable drawable = getStateDrawable(stateList, state1, state2);
        return drawable2Bitmap(drawable);
    }

    /**
     * Only BitmapDrawable input can be rounded; for any other drawable, the null bitmap passes
     * through and the result is null.
     */
    public static Drawable roundedCorner(Drawable drawable, Rect rect, int pixels, Bitmap.Config config) {
        Drawable newDrawable = null;
        Bitmap bitmap = drawable2Bitmap(drawable);
        bitmap = roundedCorner(bitmap, rect, pixels, config);
        newDrawable = bitmap2Drawable(bitmap);
        return newDrawable;
    }

    /**
     * The result has the size of rect (the whole bitmap when rect is null); the corner radius is
     * given in pixels.
     */
    public static Bitmap roundedCorner(Bitmap bitmap, Rect rect, int pixels, Bitmap.Config config) {
        Bitmap resultBitmap = null;
        if (bitmap == null || bitmap.isRecycled()) {
            return resultBitmap;
        }
        Rect bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (rect == null) {
            rect = bitmapRect;
        }
        resultBitmap = Bitmap.createBitmap(rect.right - rect.left, rect.bottom - rect.top, config);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        RectF rectf = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setColor(0xff424242);
        // The rounded mask must be drawn before SRC_IN is set; drawn in the other order, the
        // bitmap would be copied without the rounded corners.
        canvas.drawRoundRect(rectf, pixels, pixels, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, bitmapRect, rect, paint);
        return resultBitmap;
    }

    /**
     * Recurses into layer drawables and detaches callbacks only; no bitmap is recycled here.
     */
    public static void release(Drawable drawable) {
        if (drawable != null) {
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                int count = layerDrawable.getNumberOfLayers();
                for (int i = 0; i < count; i++) {
                    release(layerDrawable.getDrawable(i));
                }
            } else {
                drawable.setCallback(null);
            }
        }
    }

    /**
     * Loads the resource drawable and recycles its bitmap; an OutOfMemoryError during loading is
     * caught and followed by a garbage-collection request.
     */
    public static void recycle(int resId) {
        if (resId > 0) {
            try {
                Drawable drawable = ApplicationInit.baseContext.getResources().getDrawable(resId);
                recycle(drawable);
            } catch (OutOfMemoryError error) {
                System.gc();
                error.printStackTrace();
            }
        }
    }

    /**
     * Recurses into layers; only BitmapDrawable bitmaps are recycled, and all other drawables,
     * including StateListDrawable, just have their callback cleared.
     */
    public static void recycle(Drawable drawable) {
        if (drawable != null) {
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                int count = layerDrawable.getNumberOfLayers();
                for (int i = 0; i < count; i++) {
                    recycle(layerDrawable.getDrawable(i));
                }
            } else {
                if (drawable instanceof StateListDrawable) {
                    drawable.setCallback(null);
                } else if (drawable instanceof BitmapDrawable) {
                    drawable.setCallback(null);
                    Bitmap bmp = drawable2Bitmap(drawable);
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                } else {
                    drawable.setCallback(null);
                }
            }
        }
    }

    public static void recycle(Bitmap bmp) {
        // Null and already-recycled bitmaps are skipped, so calling this twice does no harm.
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    /**
     * Reads the density from the settings on each call, unlike getBitmap, which uses the value
     * captured at class load.
     */
    public static BitmapDrawable newBitmapDrawable(Bitmap bmp) {
        if (bmp == null || bmp.isRecycled()) {
            return null;
        }
        BitmapDrawable b = new BitmapDrawable(bmp);
        b.setTargetDensity(SettingContent.getInstance().getDensityDpi());
        return b;
    }

    public static BitmapDrawable newBitmapDrawable(String pathName) {
        if (TextUtils.isEmpty(pathName)) {
            return null;
        }
        // The path is decoded by the BitmapDrawable constructor; only an empty path gives null.
        BitmapDrawable b = new BitmapDrawable(pathName);
        b.setTargetDensity(SettingContent.getInstance().getDensityDpi());
        return b;
    }

    public static boolean isBitmapRecycled(Bitmap bmp) {
        // False for null: this checks only for a recycled bitmap, while isBitmapInvalid also
        // counts null.
        return bmp != null && bmp.isRecycled();
    }

    public static boolean isBitmapRecycled(Drawable drawable) {
        // Drawables that are not BitmapDrawable give false, since their bitmap is null.
        return isBitmapRecycled(drawable2Bitmap(drawable));
    }

    public static boolean isBitmapInvalid(Bitmap bmp) {
        // True for null as well as for recycled bitmaps.
        return bmp == null || bmp.isRecycled();
    }

    public static boolean isBitmapInvalid(Drawable drawable) {
        // Drawables that are not BitmapDrawable count as invalid, because no bitmap can be taken
        // from them.
        return isBitmapInvalid(drawable2Bitmap(drawable));
    }


    /**
     * With background type 1, the scheme's image path is loaded through loadDrawable, from assets
     * or a custom file; otherwise the thumbnail is filled with the background colour.
     */
    public static Drawable createBackgroundThumb(SettingScheme schemeSetting) {
        Drawable drawable = null;
        if (schemeSetting != null) {
            int textColor = schemeSetting.getTextColor();
            int backgroundColor = schemeSetting.getBackgroundColor();
            if (schemeSetting.getBackgroundType() == 1) {
                drawable = loadDrawable(schemeSetting.getBackgroundImagePath());
            }
            drawable = createBackgroundThumb(textColor, backgroundColor, drawable);
        }
        return drawable;
    }

    /**
     * Same steps as createBackgroundThumb(SettingScheme).
     */
    public static Drawable createBackgroundThumbWithImagePath(SettingScheme schemeSetting) {
        Drawable drawable = null;
        if (schemeSetting != null) {
            int textColor = schemeSetting.getTextColor();
            int backgroundColor = schemeSetting.getBackgroundColor();
            if (schemeSetting.getBackgroundType() == 1) {
                drawable = loadDrawable(schemeSetting.getBackgroundImagePath());
            }
            drawable = createBackgroundThumb(textColor, backgroundColor, drawable);
        }
        return drawable;
    }

    /**
     * Draws a 65 dp square with a plus sign and a label. At density 2 the width is 130 and the
     * centre line is at 45.5; a 72-pixel bar gives top 9.5, bottom 81.5, left 29 and right 101.
     * The 28-pixel text sits with its bottom at 91 + 28 = 119.
     */
    public static Drawable createBackgroundThumb(int textColor, int backgroundColor, Drawable mwbackgroundDrawable) {
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, ApplicationInit.baseContext.getResources().getDisplayMetrics());
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_4444);
        bitmap.eraseColor(Color.TRANSPARENT);

        Canvas c = new Canvas(bitmap);
        // The drawable covers the whole square when present and not recycled; otherwise the plain
        // colour fills it.
        if (mwbackgroundDrawable != null && !isBitmapRecycled(mwbackgroundDrawable)) {
            mwbackgroundDrawable.setBounds(0, 0, width, width);
            mwbackgroundDrawable.draw(c);
        } else {
            c.drawColor(backgroundColor);
        }

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(textColor);

        int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, ApplicationInit.baseContext.getResources().getDisplayMetrics());
        int bitmapHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, ApplicationInit.baseContext.getResources().getDisplayMetrics());
        p.setStrokeWidth(strokeWidth);

        float vLineY = 0;
        vLineY = width*0.35f;

        float top = (float) (vLineY - bitmapHeight / 2.0);
        float bottom = (float) (vLineY + bitmapHeight / 2.0);
        float left = (float) (width / 2.0 - bitmapHeight / 2.0);
        float right = (float) (width / 2.0 + bitmapHeight / 2.0);

        // 绘制加号
        c.drawLine(width / 2.0f, top, width / 2.0f, bottom, p);
        c.drawLine(left, vLineY, right, vLineY, p);

        // 绘制汉字
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, ApplicationInit.baseContext.getResources().getDisplayMetrics());
        p.setTextSize(textSize);

        String text = ApplicationInit.baseContext.getString(R.string.edit_long_click);
        float textWidth = p.measureText(text);
        float textHeight = textSize;

        float textLeft = (float) (width / 2.0 - textWidth / 2.0);
        float textBottom = width*0.7f + textHeight;
        c.drawText(text, textLeft, textBottom, p);

        return bitmap2Drawable(bitmap);
    }

    /**
     * Defaults are a 65 dp width, 14 sp text and a 2 dp margin; the sizes are converted to pixels
     * by the overload that draws.
     */
    public static Drawable createBackgroundThumb(String text, int textColor, int backgroundColor, Drawable mwbackgroundDrawable) {
        int defaultThumbWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, ApplicationInit.baseContext.getResources().getDisplayMetrics());
        float textSize = 14;
        float margin = 2;
        return createBackgroundThumb(defaultThumbWidth, text, textColor, textSize, margin, backgroundColor, mwbackgroundDrawable);
    }

    public static Drawable createBackgroundThumb(int width, String text, int textColor, float textSize, float margin, int backgroundColor, Drawable mwbackgroundDrawable) {
        return bitmap2Drawable(createBitmapThumb(width, text, textColor, textSize, margin, backgroundColor, mwbackgroundDrawable));
    }

    public static Bitmap createBitmapThumb(String text, int textColor, int backgroundColor, Drawable mwbackgroundDrawable) {
        int defaultThumbWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, ApplicationInit.baseContext.getResources().getDisplayMetrics());
        float textSize = 14;
        float margin = 2;
        return createBitmapThumb(defaultThumbWidth, text, textColor, textSize, margin, backgroundColor, mwbackgroundDrawable);
    }

    /**
     * Text size and margin are converted here from sp and dp, so callers pass unconverted values.
     * The term width / 10 * 7 uses integer division: widths of 130 and 135 both give 91.
     */
    public static Bitmap createBitmapThumb(int width, String text, int textColor, float textSize, float margin, int backgroundColor, Drawable mwbackgroundDrawable) {
        margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, ApplicationInit.baseContext.getResources().getDisplayMetrics());
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, ApplicationInit.baseContext.getResources().getDisplayMetrics());

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(textColor);
        p.setTextSize(textSize);
        float textWidth = p.measureText(text);
        float textHeight = textSize;
        float textDrawX = width / 2.0f - textWidth / 2;
        // At width 130 with 28-pixel text and a 4-pixel margin this gives 91 + 28 + 4 = 123; the
        // text is drawn half a text height higher, at 109.
        float textDrawY = width / 10 * 7 + textHeight + margin;

        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_4444);
        bitmap.eraseColor(Color.TRANSPARENT);

        Canvas c = new Canvas(bitmap);

        //填充背景
        c.drawColor(backgroundColor);

        // The optional drawable goes in a box spanning the middle half of the width, from a fifth
        // of the width down to the text line, each edge moved up by half a text height.
        if (mwbackgroundDrawable != null && !isBitmapRecycled(mwbackgroundDrawable)) {
            int left = width / 4;
            int top = (int) (width / 5 - textHeight / 2);
            int right = left * 3;
            int bottom = (int) (width / 10 * 7 - textHeight / 2);
            Rect rect = new Rect(left, top, right, bottom);
            mwbackgroundDrawable.setBounds(rect);
            mwbackgroundDrawable.draw(c);
        }
        c.drawText(text, textDrawX, textDrawY - textHeight / 2, p);
        return bitmap;
    }

    /**
     * Paths containing /smiley_image/Custom/ are read from the file system and all others from
     * assets. inSampleSize 4 decodes a quarter of each dimension, a sixteenth of the pixels. An
     * empty path, an exception or a null decode gives the default cover drawable.
     */
    public static Drawable loadDrawable(String imgPath) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(imgPath)) {
            InputStream in = null;
            try {
                Rect outPadding = new Rect();
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 4;
                if (imgPath.contains("/smiley_image/Custom/")) {
                    in = new FileInputStream(new File(imgPath));
                } else {
                    in = ApplicationInit.baseContext.getAssets().open(imgPath);
                }
                Bitmap bmp = BitmapFactory.decodeStream(in, outPadding, opts);
                drawable = bitmap2Drawable(bmp);
            } catch (Exception e) {
                drawable = ApplicationInit.baseContext.getResources().getDrawable(R.drawable.changdu_default_cover);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        drawable = drawable == null ? ApplicationInit.baseContext.getResources().getDrawable(R.drawable.changdu_default_cover) : drawable;
        return drawable;
    }

    public static boolean save(Bitmap bitmap, String filePath, Bitmap.CompressFormat format) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return save(bitmap, new File(filePath), format);
    }

    /**
     * Creates missing parent folders and the file, writes PNG when format is null, and returns the
     * compress result; a null file, a null or recycled bitmap, or any exception gives false.
     */
    public static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        boolean ret = false;
        if (file == null || (bitmap == null || bitmap.isRecycled())) {
            return ret;
        }
        BufferedOutputStream bos = null;
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            bos = new BufferedOutputStream(new FileOutputStream(file));
            ret = bitmap.compress(format == null ? Bitmap.CompressFormat.PNG : format, 100, bos);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    public static int getBitmapSize(Bitmap bitmap) {
        // Pixel memory in bytes; for example a 100 × 100 ARGB_8888 bitmap has 400 bytes per row,
        // so 40000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * The corner radius is half the shorter destination side, so a 100 × 100 target gives a circle
     * and 200 × 100 gives a pill. The same rectangle is used as source and destination, so source
     * pixels beyond the destination size are cut off, not scaled.
     */
    public static Bitmap createCircleBitmap(Bitmap bitmap, int destWidth, int destHeight) {
		  /*   src bitmap  和 desc bitmpa 的长宽
	       *   要绘制的是：  src bitmap 的合适范围      to   desc bitmap 的合适范围
	       *
	       */

        Bitmap output = null;
        try {
            if (isBitmapInvalid(bitmap)) {
                return output;
            }
            output = Bitmap.createBitmap(destWidth, destHeight,
                    Bitmap.Config.ARGB_8888);

            final int color = 0xff424242;
            final Paint paint = new Paint();

            paint.setAntiAlias(true);
            paint.setColor(color);

            Rect rect = new Rect(0, 0, destWidth, destHeight);
            RectF rectf = new RectF(rect);
            float roundPx = 0;
            if (destHeight > destWidth) {
                roundPx = destWidth / 2;
            } else {
                roundPx = destHeight / 2;
            }

            Canvas canvas = new Canvas(output);
            canvas.drawARGB(0, 0, 0, 0);

            canvas.drawRoundRect(rectf, roundPx, roundPx, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            canvas.save();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    public static Bitmap createRoundAvatarBitmap(Bitmap bitmap) {
        // The corner radius is 9 dp; createAvatarBitmap passes 0, which gives square corners.
        int topLeftX = Utils.dipDimensionInteger(9f);
        return createRoundBitmap(bitmap, topLeftX);
    }

    public static Bitmap createAvatarBitmap(Bitmap bitmap) {
        return createRoundBitmap(bitmap, 0);
    }

    /**
     * The output has the source size and ARGB_8888, so the cut corners stay transparent; a radius
     * of 0 only copies the image.
     */
    public static Bitmap createRoundBitmap(Bitmap bitmap, int topLeftX) {
        Bitmap output = null;
        try {
            if (isBitmapInvalid(bitmap)) {
                return output;
            }
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);

            final Paint paint = roundPaint;
            // roundPaint keeps SRC_IN from the previous call, so it is cleared here to let the
            // mask draw onto the empty canvas.
            paint.setXfermode(null);

            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectf = new RectF(rect);
            float round = topLeftX;

            Canvas canvas = new Canvas(output);
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawRoundRect(rectf, round, round, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * bitmap缩放到指定尺寸(可能会造成图像变形)
     *
     * @param path
     * @param destHeight
     * @param destWidth
     * @return Bitmap
     */
    public static Bitmap bitmapCompressWithSize(String path, int destHeight, int destWidth) {
        return bitmapCompressWithSize(path, SIZE_KB, destHeight, destWidth);
    }

    /**
     * bitmap按指定高度和宽度缩放图片(可能会造成图像变形)
     *
     * @param path       图片路径
     * @param size       图片大小(未使用)
     * @param destHeight 高
     * @param destWidth  宽
     * @return Bitmap
     */
    public static Bitmap bitmapCompressWithSize(String path, int size, int destHeight, int destWidth) {
        // Decoding happens in two passes: the first reads only the bounds and returns no bitmap,
        // the second decodes with a sample size taken from those bounds.
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();

            opt.inPreferredConfig = CONFIG;
            opt.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(path, opt);
            opt.inJustDecodeBounds = false;

            int max = Math.max(destHeight, destWidth);
            float destMax = (float) max;
            float realMax = (float) Math.max(opt.outHeight, opt.outWidth);
            // The sample size is the floor of the larger source side over the larger target side:
            // 4000 over 1000 gives 4 and 1500 over 1000 gives 1. A source smaller than the target
            // gives 0, which the decoder treats as 1, and the decoder may round other values down
            // to a power of two.
            opt.inSampleSize = (int) Math.floor(realMax / destMax);

            bitmap = BitmapFactory.decodeFile(path, opt);
            // The downsampled bitmap is then stretched to the exact target size, and
            // bitmapZoomToSize recycles the intermediate bitmap.
            bitmap = bitmapZoomToSize(bitmap, destHeight, destWidth);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 将{@link Bitmap}按指定尺寸居中裁剪，并压缩到低于指定大小。
     *
     * @param sourceBitmap 要压缩的原始{@link Bitmap}
     * @param size         要压缩到的大小
     * @param destHeight   要求目标图片的高
     * @param destWidth    要求目标图片的宽
     * @return 目标Bitmap
     * @throws IOException IO异常.
     */
    public static Bitmap bitmapCompressWithSize(Bitmap sourceBitmap, int size, int destHeight, int destWidth) throws IOException {
        if (sourceBitmap == null) {
            return sourceBitmap;
        }
        // The crop returns the same bitmap when it already has the target size; otherwise it
        // recycles the given bitmap, so the caller's reference must not be used afterwards.
        sourceBitmap = bitmapClipCenterToSize(sourceBitmap, destHeight, destWidth);

        int options = QUALITY;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = CONFIG;
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int baosLength = -1;
        // Quality drops by FACTOR each round until the JPEG fits in size KB or quality reaches 0:
        // 90, 76, 64, 54, 45 and so on. The buffer is reset between rounds so only the last attempt is measured.
        while (sourceBitmap.compress(COMPRESS_FORMAT, options, baos)) {
            baosLength = baos.toByteArray().length;
            if (baosLength <= size * UNIT_MEMORY || options <= 0) {
                break;
            }
            baos.reset();
            options = (int) (options * FACTOR);
        }

        // If the very first compress fails, the cropped bitmap comes back without any JPEG round
        // trip.
        if (baosLength < 0) {
            return sourceBitmap;
        }

        byte[] imageByteArray = baos.toByteArray();
        // The result is decoded from the bytes of the last attempt, so it carries that attempt's
        // JPEG artefacts and the RGB_565 config.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, baosLength, opt);
        baos.flush();
        baos.close();
        return bitmap;
    }

    /**
     * bitmap压缩
     *
     * @param sourceBitmap
     * @return Bitmap
     */
    public static Bitmap bitmapCompress(Bitmap sourceBitmap) {
        try {
            // On an IOException the original bitmap comes back unchanged.
            return bitmapCompress(sourceBitmap, SIZE_KB);
        } catch (IOException e) {
            e.printStackTrace();
            return sourceBitmap;
        }
    }

    /**
     * bitmap压缩。
     *
     * @param sourceBitmap 要压缩的原始{@link Bitmap}
     * @param size         要压缩到的大小
     * @return 目标Bitmap
     * @throws IOException IO异常.
     */
    public static Bitmap bitmapCompress(Bitmap sourceBitmap, int size) throws IOException {
        // Unlike the cropping variant, a first compress that fails throws a RuntimeException, and
        // the source is recycled after a successful compress, so callers must keep only the
        // returned bitmap.
        int options = QUALITY;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = CONFIG;
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int baosLength = -1;

        while (sourceBitmap.compress(COMPRESS_FORMAT, options, baos)) {
            baosLength = baos.toByteArray().length;
            if (baosLength <= size * UNIT_MEMORY || options <= 0) {
                break;
            }
            baos.reset();
            options = (int) (options * FACTOR);
        }

        if (baosLength < 0) {
            throw new RuntimeException("Can't compress the bitmap , check the CompressFormat ");
        }

        byte[] imageByteArray = baos.toByteArray();

        sourceBitmap.recycle();
        return BitmapFactory.decodeByteArray(imageByteArray, 0, baosLength, opt);
    }

    /**
     * bitmap缩放到指定尺寸(可能会造成图像变形)
     *
     * @param path
     * @param destHeight
     * @param destWidth
     * @return Bitmap
     */
    public static Bitmap bitmapZoomToSize(String path, int destHeight, int destWidth) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();

            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(path, opt);
            opt.inJustDecodeBounds = false;

            // Same sample-size rule as the other path loaders, for example 3000 over 1000 gives 3
            // before the decoder rounds.
            int max = Math.max(destHeight, destWidth);
            float destMax = (float) max;
            float realMax = (float) Math.max(opt.outHeight, opt.outWidth);
            opt.inSampleSize = (int) Math.floor(realMax / destMax);

            bitmap = BitmapFactory.decodeFile(path, opt);
            bitmap = bitmapZoomToSize(bitmap, destHeight, destWidth);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 将{@link Bitmap}缩放到指定尺寸(可能会造成图像变形)。
     *
     * @param sourceBitmap 要缩放的原始{@link Bitmap}
     * @param destHeight   要求目标图片的高
     * @param destWidth    要求目标图片的宽
     * @return 目标Bitmap
     */
    public static Bitmap bitmapZoomToSize(Bitmap sourceBitmap, int destHeight, int destWidth) {
        // The whole source, with a null source rectangle, is stretched to the target, so the
        // aspect ratio is not kept: 200 × 100 into 100 × 100 halves the width only.
        int originalHeight = sourceBitmap.getHeight();
        int originalWidth = sourceBitmap.getWidth();
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // An exact size match returns the source itself, which is then not recycled; every other
        // path recycles it.
        if (originalHeight == destHeight && originalWidth == destWidth) {
            return sourceBitmap;
        }

        Bitmap bitmap = Bitmap.createBitmap(destWidth, destHeight, CONFIG);
        Canvas canvas = new Canvas(bitmap);

        Rect srcRect = null;
        Rect dsrRect = new Rect(0, 0, destWidth, destHeight);
        canvas.drawBitmap(sourceBitmap, srcRect, dsrRect, paint);
        sourceBitmap.recycle();
        // Only asks for garbage collection after the large source is released.
        System.gc();
        return bitmap;
    }

    /**
     * 将图片按指定尺寸(高和宽)缩放后居中裁剪。
     *
     * @param bitmapPath 图片路径
     * @param destHeight 要求目标图片的高
     * @param destWidth  要求目标图片的宽
     * @return 目标Bitmap
     */
    public static Bitmap bitmapClipCenterToSize(String bitmapPath, int destHeight, int destWidth) {
        // Decodes with the same sample-size rule as the path loaders, then crops through the
        // Bitmap overload, which recycles the decoded bitmap.
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();

            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(bitmapPath, opt);
            opt.inJustDecodeBounds = false;

            int max = Math.max(destHeight, destWidth);
            float destMax = (float) max;
            float realMax = (float) Math.max(opt.outHeight, opt.outWidth);
            opt.inSampleSize = (int) Math.floor(realMax / destMax);

            bitmap = BitmapFactory.decodeFile(bitmapPath, opt);
            bitmap = bitmapClipCenterToSize(bitmap, destHeight, destWidth);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 将{@link Bitmap}按指定尺寸(高和宽)缩放后居中裁剪。
     *
     * @param sourceBitmap 原始{@link Bitmap}
     * @param destHeight   要求目标图片的高
     * @param destWidth    要求目标图片的宽
     * @return 目标Bitmap
     */
    public static Bitmap bitmapClipCenterToSize(Bitmap sourceBitmap, int destHeight, int destWidth) {
        int originalHeight = sourceBitmap.getHeight();
        int originalWidth = sourceBitmap.getWidth();
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        if (originalHeight == destHeight && originalWidth == destWidth) {
            return sourceBitmap;
        }

        Matrix general = new Matrix();

        // yScale holds the width ratio and xScale the height ratio; both branches below use the
        // larger ratio, so the image covers the target and the overflow is cut off evenly on both
        // sides.
        float yScale = (float) destWidth / (float) originalWidth;
        float xScale = (float) destHeight / (float) originalHeight;
        float scaleFactor = 1.0f;
        // Worked case: 400 × 200 into 100 × 100 gives ratios 0.25 and 0.5, so the factor is 0.5.
        // The image is scaled to 200 × 100 and shifted to x = -50, keeping the middle 100 columns.
        if (destHeight > originalHeight && destWidth > originalWidth) {
            scaleFactor = Math.max(yScale, xScale);
        } else if (destHeight < originalHeight && destWidth < originalWidth) {
            scaleFactor = Math.max(yScale, xScale);
        } else {
            // When one side matches and the other grows, both ratios are at least 1 and no scaling
            // happens. For 100 × 200 into 100 × 300 the image stays unscaled at y = 50, leaving
            // 50-pixel bands above and below that are not drawn.
            if (xScale >= 1.0f && yScale >= 1.0f) {
                scaleFactor = 1.0f;
            } else {
                scaleFactor = Math.max(yScale, xScale);
            }

        }

        general.postScale(scaleFactor, scaleFactor);

        Bitmap bitmap = Bitmap.createBitmap(destWidth, destHeight, CONFIG);
        Canvas canvas = new Canvas(bitmap);

        float scaledWidth = scaleFactor * (float) originalWidth;
        float scaledHeight = scaleFactor * (float) originalHeight;

        // Negative offsets shift the scaled image left or up, so the part that overflows is
        // cropped equally on both sides.
        float x = ((float) destWidth - scaledWidth) / 2F;
        float y = ((float) destHeight - scaledHeight) / 2F;
        general.postTranslate(x, y);

        canvas.drawBitmap(sourceBitmap, general, paint);
        sourceBitmap.recycle();

        System.gc();
        return bitmap;
    }

    public static boolean bitmapSaveToStorage(Bitmap bitmap, int options, String savePath, boolean isOverlay) {
        FileOutputStream fos = null;
        boolean ret = false;
        File destFile = new File(savePath);

        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        // An existing file is deleted when isOverlay is set; otherwise the method reports success
        // without writing anything.
        if (destFile.exists()) {
            if (isOverlay) {
                destFile.delete();
            } else {
                return true;
            }
        }

        try {
            fos = new FileOutputStream(destFile);
            // Writes JPEG at the given quality, so any alpha in the bitmap is lost in the file.
            ret = bitmap.compress(COMPRESS_FORMAT, options, fos);
        } catch (java.io.FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fos = null;
            }
        }

        // An existing file kept without overlay gives true; otherwise the result of compress is
        // returned.
        return ret;
    }

    public static boolean bitmapSaveToStorage(Bitmap bitmap, String savePath, boolean isOverlay) {
        // Uses the default quality of 90.
        return bitmapSaveToStorage(bitmap, QUALITY, savePath, isOverlay);
    }

    /**
     * Create a bitmap of the given size filled with the source bitmap, either tiled or scaled.<br>
     *
     * @param sourceBitmap
     * @param destWidth
     * @param destHeight
     * @param p
     * @param isZoom       if zoom the origin Bitmap to the dest Bitmap ,please set to true.
     * @return
     */
    public static Bitmap bitmapFillToSize(Bitmap sourceBitmap, int destWidth, int destHeight, Paint p, boolean isZoom) {

        // The result is RGB_565, so any transparency in the source is lost.
        Bitmap bitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);

        int bitmapWidth = sourceBitmap.getWidth();
        int bitmapHeight = sourceBitmap.getHeight();

        // Stretches when isZoom is set or the source is larger in both dimensions; otherwise tiles
        // from the top-left. Tiles are counted by rounding up: 100 × 80 into 250 × 200 gives 3
        // columns and 3 rows, and the canvas clips the last ones.
        if (isZoom || (bitmapHeight > destHeight && bitmapWidth > destWidth)) {
            canvas.drawBitmap(sourceBitmap, null, new RectF(0, 0, destWidth, destHeight), p);
        } else {
            int ci = destWidth % bitmapWidth == 0 ? destWidth / bitmapWidth : destWidth / bitmapWidth + 1;
            int hi = destHeight % bitmapHeight == 0 ? destHeight / bitmapHeight : destHeight / bitmapHeight + 1;

            for (int i = 0; i < hi; i++) {
                for (int j = 0; j < ci; j++) {
                    canvas.drawBitmap(sourceBitmap, j * bitmapWidth, i * bitmapHeight, p);
                }
            }
        }
        // The source is recycled on both paths, so callers must switch to the returned bitmap.
        sourceBitmap.recycle();
        return bitmap;
    }

    @SuppressLint("NewApi")
    public static void checkRecycleBitmap(Bitmap first, Bitmap second) {
        boolean needRecycle = false;
        if (isBitmapInvalid(first)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 12) {
            needRecycle = !second.sameAs(first);
        } else {
            if (second != first || first.getWidth() != second.getWidth() || first.getHeight() != second.getHeight() || second.getConfig().compareTo(first.getConfig()) != 0) {
                needRecycle = true;
            }
        }
        if (needRecycle) {
            if (!first.isRecycled()) {
                first.recycle();
            }
        }
    }

}
