/*
 * Bitmap and Drawable helpers for decoding, scaling, rotating and compositing images, plus small
 * byte, file and stream utilities. Decoding usually takes two steps. getBitmapBounds fills an
 * Options with the image size without building pixels. That same Options is then passed to a
 * getScaledBitmap overload, which decodes the image and shrinks it to the target size when it is
 * larger. The encypt methods forward to Encypt after skipping inputs that need no change.
 */
package com.tormelin.changdulib.parser.ndb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CommonUtils {
    public static BitmapFactory.Options getBitmapBounds(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag the decoder only fills outWidth and outHeight and returns no bitmap, so
        // the returned Options carries the size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        return options;
    }

    public static BitmapFactory.Options getBitmapBounds(InputStream inputStream) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        return options;
    }

    public static Bitmap getScaledBitmap(InputStream inputStream,
                                         BitmapFactory.Options options, int width, int height) {
        if (options == null)
            options = new BitmapFactory.Options();
        // Cleared so the decode builds pixels even when the options come from getBitmapBounds; the
        // decode refills outWidth and outHeight, which scaleBitmap2 then checks.
        options.inJustDecodeBounds = false;

        Bitmap bmp = BitmapFactory.decodeStream(inputStream, null, options);
        return scaleBitmap2(bmp, options, width, height);
    }

    public static Bitmap getScaledBitmap(String fileName,
                                         BitmapFactory.Options options, int width, int height) {
        if (options == null)
            options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;

        Bitmap bmp = BitmapFactory.decodeFile(fileName, options);
        return scaleBitmap2(bmp, options, width, height);
    }

    public static Bitmap getScaledBitmap(byte[] data,
                                         BitmapFactory.Options options, int width, int height) {
        if (options == null)
            options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // Tries the 16-bit RGB_565 format first; if that decode returns null, it decodes again
        // with ARGB_4444. Exceptions are printed and leave bmp null.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bmp == null) {
                options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                bmp = BitmapFactory.decodeByteArray(data, 0, data.length,
                        options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Scales only when the decoded size differs from the target, and scaleBitmap still keeps
        // images that already fit within it.
        if (options.outHeight != height || options.outWidth != width) {
            try {
                bmp = scaleBitmap(bmp, options, width, height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bmp;
    }

    public static Bitmap getRotatedBitmap(Bitmap bitmap, int angle) {
        // Multiples of 360, including 0 and negatives such as -720, return the same bitmap; any
        // other angle returns a new rotated bitmap.
        if (bitmap != null && angle % 360 != 0) {
            Matrix m = new Matrix();
            m.postRotate(angle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);
        }
        return bitmap;
    }

    public static Drawable getRotatedDrawable(Drawable drawable, int angle) {
        // Only a BitmapDrawable is rotated; any other drawable, or null, comes back unchanged.
        if (drawable != null && drawable instanceof BitmapDrawable && angle % 360 != 0) {
            Bitmap bmp = getRotatedBitmap(((BitmapDrawable) drawable).getBitmap(), angle);
            return new BitmapDrawable(bmp);
        } else {
            return drawable;
        }
    }

    public static Drawable getMatrixDrawable(Drawable drawable, Matrix matrix) {
        // Applies the matrix to the whole bitmap; a non-bitmap drawable, or a null drawable or
        // matrix, comes back unchanged.
        if (drawable != null && matrix != null && drawable instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
            Bitmap b = Bitmap.createBitmap(bmp, 0, 0,
                    bmp.getWidth(), bmp.getHeight(), matrix, true);
            return new BitmapDrawable(b);
        } else {
            return drawable;
        }
    }

    private static Bitmap scaleBitmap(Bitmap original, BitmapFactory.Options options,
                                      int maxWidth, int maxHeight) {
        // Shrinks only. An image that fits within maxWidth by maxHeight is returned as is;
        // otherwise it is stretched to exactly that size without keeping its aspect ratio, so
        // 400x200 into 100x100 gives 100x100. A maxWidth of 0 or less turns scaling off.
        if (original == null || maxWidth <= 0) {
            return original;
        }
        if (options.outWidth <= maxWidth && options.outHeight <= maxHeight) {
            return original;
        }
        if (original.getWidth() == maxWidth && original.getHeight() == maxHeight) {
            return original;
        }
        Bitmap bmp = Bitmap.createScaledBitmap(original, maxWidth, maxHeight, true);
        // The original is recycled only when the result differs from it and the API level is
        // outside 14 to 19 inclusive; on those levels both bitmaps stay alive.
        if (!bmp.sameAs(original)
                && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)) {
            original.recycle();
        }
        return bmp;
    }

    /**
     * Same steps as scaleBitmap; used by the stream and file overloads.
     */
    private static Bitmap scaleBitmap2(Bitmap original, BitmapFactory.Options options,
                                       int maxWidth, int maxHeight) {
        if (original == null || maxWidth <= 0) {
            return original;
        }
        if (options.outWidth <= maxWidth && options.outHeight <= maxHeight) {
            return original;
        }
        if (original.getWidth() == maxWidth && original.getHeight() == maxHeight) {
            return original;
        }
        Bitmap bmp = Bitmap.createScaledBitmap(original, maxWidth, maxHeight, true);
        if (!bmp.sameAs(original)
                && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)) {
            original.recycle();
        }
        return bmp;
    }

    public static Drawable getScaledDrawable(Drawable drawable, int maxWidth, int maxHeight) {
        Matrix m = new Matrix();
        // The factors compare the target with the intrinsic size, but the matrix is applied to the
        // bitmap's pixel size, so the output is the bitmap size times these factors.
        float scalex = ((float) maxWidth) / drawable.getIntrinsicWidth();
        float scaley = ((float) maxHeight) / drawable.getIntrinsicHeight();
        m.postScale(scalex,scaley);
        // The whole bitmap is the source region. The drawable must be a BitmapDrawable.
        Bitmap src = ((BitmapDrawable) drawable).getBitmap();
        Bitmap bmp = Bitmap.createBitmap(src,
                0,0,src.getWidth(),src.getHeight(),m,true);
        return new BitmapDrawable(bmp);
    }

    public static String getTag(Class<?> cls) {
        return "[" + cls.getSimpleName() + "]";
    }

    /**
     * get the resize value
     *
     * @param source       the source image
     * @param maxWidth     the max width
     * @param maxHeight    the max height
     * @param isFullWindow is full window mode
     * @return the resize value
     */
    public static Rect getScaleRect(Rect source, int maxWidth, int maxHeight, boolean isFullWindow) {
        int startX = 0, startY = 0;
        int endX = maxWidth, endY = maxHeight;
        float scaleX = maxWidth * 1.0f / source.width();
        float scaleY = maxHeight * 1.0f / source.height();
        // Fits source inside the area, keeping its aspect ratio, and centers it. For example,
        // source 200x100 in 100x100 gives scaleX 0.5 < scaleY 1, so startY = (100 - 100*0.5)/2 =
        // 25 and the result is (0, 25, 100, 75).
        if (!isFullWindow) {
            if (scaleX >= scaleY) {
                startX = (int) ((maxWidth - source.width() * scaleY) / 2);
                endX = maxWidth - startX;
            } else {
                startY = (int) ((maxHeight - source.height() * scaleX) / 2);
                endY = maxHeight - startY;
            }
        } else {
            // Full window mode returns the whole area; the short casts leave values up to 32767
            // unchanged.
            endX = (short) endX;
            endY = (short) endY;
        }

        return new Rect(startX, startY, endX, endY);
    }

    /**
     * get the resize value
     *
     * @param source   the source image bounds
     * @param maxWidth the target bounds
     * @return the resize value
     */
    public static Rect getScaleRect(Rect source, Rect maxWidth) {
        // Computes within the target's width and height, then shifts by its left and top; target
        // (10, 20, 110, 120) moves (0, 25, 100, 75) to (10, 45, 110, 95).
        Rect rect = getScaleRect(source, maxWidth.width(), maxWidth.height(), false);
        rect.offset(maxWidth.left, maxWidth.top);
        return rect;
    }

    public static int[] getScaleSize(int width, int height, int maxWidth, int maxHeight) {
        float scaleX = maxWidth * 1.0f / width;
        float scaleY = maxHeight * 1.0f / height;
        // The smaller factor wins, so the aspect ratio is kept. For example, 400x200 into 100x100
        // gives factors 0.25 and 0.5, so the height becomes 200*0.25 = 50 and the result is {100,
        // 50}.
        if (scaleX >= scaleY) {
            maxWidth = (int) (width * scaleY);
        } else {
            maxHeight = (int) (height * scaleX);
        }
        return new int[]{maxWidth, maxHeight};
    }

    public static byte[] encypt(byte[] buffer, int key) {
        return encypt(buffer, key, buffer == null ? 0 : buffer.length);
    }

    public static byte[] encypt(byte[] buffer, int key, int count) {
        // A zero key, null buffer or zero count returns the buffer itself without calling Encypt.
        if (key == 0 || buffer == null || count == 0)
            return buffer;
        return Encypt.encypt(buffer, key, count);
    }

    /**
     * An interrupt is swallowed, and its flag stays cleared afterwards.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    public static void saveFile(String fileName, byte[] data) throws IOException {
        File file = new File(fileName);
        // createNewFile only makes sure the file exists; FileOutputStream then truncates any old
        // content before writing.
        file.createNewFile();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            if (out != null)
                out.close();
        }
    }

    public static Bitmap snapshot(View target) {
        if (target == null)
            return null;
        boolean isDrawingCacheEnabled = target.isDrawingCacheEnabled();
        target.setDrawingCacheEnabled(true);
        target.buildDrawingCache();
        Bitmap bmp = target.getDrawingCache();
        if (bmp != null && !bmp.isRecycled()) {
            // Copied into a new mutable ARGB_4444 bitmap before the original cache setting is
            // restored, so the result does not share the view's cache; a missing or recycled cache
            // gives null.
            bmp = bmp.copy(Bitmap.Config.ARGB_4444, true);
        } else {
            bmp = null;
        }
        target.setDrawingCacheEnabled(isDrawingCacheEnabled);
        return bmp;
    }

    public static void transfer(InputStream input, OutputStream output) throws IOException {
        // Moves 1024 bytes at a time until end of stream; neither stream is closed here.
        byte[] buffer = new byte[1024];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
    }

    public static Bitmap addBitmap(Drawable below, int x, int y, Bitmap above) {
        Bitmap belowBitmap = ((BitmapDrawable) below).getBitmap();
        int aboveWidth = above.getWidth(), aboveHeight = above.getHeight();

        int[] aboveArgb = new int[aboveWidth * aboveHeight];
        above.getPixels(aboveArgb, 0, aboveWidth, 0, 0, aboveWidth, aboveHeight);

        int absoluteWidth = belowBitmap.getWidth(), absoluteHeight = belowBitmap.getHeight();
        int[] absoluteArgb = new int[absoluteWidth * absoluteHeight];
        belowBitmap.getPixels(absoluteArgb, 0, absoluteWidth, 0, 0, absoluteWidth, absoluteHeight);

        int location = y * absoluteWidth + x;
        // Lowers each pixel's alpha by 0x99, floored at zero, and keeps RGB: alpha 0xFF becomes
        // 0x66, and any alpha at or below 0x99 becomes fully transparent.
        for (int i = 0; i < aboveArgb.length; i++)
            aboveArgb[i] = (Math.max((aboveArgb[i] >>> 24) - 0x99, 0) << 24) | (aboveArgb[i] & 0x00FFFFFF);

        // Copies each row of above over the below pixels from (x, y), replacing rather than
        // blending them. x plus above's width must not exceed below's width or a row runs into the
        // next one, and rows past the bottom throw.
        for (int i = 0, j = 0; i < aboveArgb.length; i += aboveWidth, j++)
            System.arraycopy(aboveArgb, i, absoluteArgb, location + j * absoluteWidth, aboveWidth);

        // Builds a new ARGB_4444 bitmap; below's own bitmap is only read.
        return Bitmap.createBitmap(absoluteArgb, 0, absoluteWidth, absoluteWidth, absoluteHeight, Bitmap.Config.ARGB_4444);
    }
}
