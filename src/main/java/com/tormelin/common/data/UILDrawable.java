/*
 * Adapts the Universal Image Loader singleton to the IDrawablePullover interface. The constructor
 * configures and initializes the shared ImageLoader, so it must run before any load call. That
 * configuration uses a memory cache of 5% of the heap wrapped in CustomLruMemory, a 50 MB disk
 * cache, and a downloader that reads plain paths as files. Each load method first records the URL
 * against the requesting Context in imageCacheRef, then builds DisplayImageOptions and hands the
 * request to the loader. Every bitmap stored in the memory cache is also tracked weakly in
 * bitmapCache. clearCache uses both maps to drop and recycle bitmaps that no Context still
 * references.
 */
package com.tormelin.common.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.BitmapHelper;
import com.tormelin.common.bitmaps.BitmapProcessor;
import com.tormelin.os.CdViewCompat;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

public class UILDrawable implements IDrawablePullover {

	private static final String TAG = "UILDrawable";
	/**
	 * Passed to BaseImageDecoder as its logging switch, so decoder logging is off.
	 */
	private static final boolean DEBUG = false;

    /**
     * Holds the process-wide ImageLoader singleton, which the constructor initializes with this
     * class's configuration.
     */
    ImageLoader imageLoader;

    private final DisplayImageOptions defaultOptions;

    private CustomLruMemory customLruMemory;

    /**
     * Maps each requested URL to the Contexts that asked for it. The Contexts stay strongly
     * referenced until clearCache is called with that Context. Guarded by synchronizing on the map
     * itself.
     */
    public HashMap<String, Set<Context>> imageCacheRef = new HashMap<String, Set<Context>>(10);
    /**
     * 用于保存所有的bitmap（大图），这样清除缓存的时候可以清除
     */
    public HashMap<String, WeakReference<Bitmap>> bitmapCache = new HashMap<String, WeakReference<Bitmap>>();

    /**
     * Caches placeholder-only options per drawable resource id, so repeated calls with the same id
     * reuse one options object.
     */
    private SparseArray<DisplayImageOptions> optionsArray = new SparseArray<DisplayImageOptions>();

    ImageSize NONE_SIZE = new ImageSize(0, 0);

    public UILDrawable(Context context) {
        /**
         * 这样设置大小只是针对内存缓存
         */
        int maxMemory = 5;
        // Sizes the memory cache in bytes as 5/100 of the heap limit. For example, a
        // 268435456-byte heap gives 268435456 * 0.05 = 13421772 bytes, about 12.8 MB.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() * (maxMemory / 100f));
        LruMemoryCache lruMemoryCache = new LruMemoryCache(maxSize);
        // Wrapping the LRU cache lets every put also be recorded in bitmapCache, which clearCache
        // needs in order to find and recycle bitmaps by key.
        customLruMemory = new CustomLruMemory(lruMemoryCache);
        imageLoader = ImageLoader.getInstance();

        String cachePath = null;
        try {
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                // The package name is appended as a subdirectory of the external cache dir, with a
                // trailing separator.
                cachePath = externalCacheDir + File.separator + context.getPackageName() + File.separator;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 当无法获取外部缓存目录的时候，改用备用路径
        if (TextUtils.isEmpty(cachePath)) {
            cachePath = StorageUtils.getAbsolutePathIgnoreExist("/tempimg/");
        }

        // UIL默认配置
        defaultOptions = new DisplayImageOptions.Builder() //
                .cacheInMemory(true) //
                .cacheOnDisk(true) //
                .bitmapConfig(Bitmap.Config.RGB_565) //
                .build();

        DiskCache diskCache = null;
        try {
            // 52428800 bytes is 50 * 1024 * 1024, a 50 MB least-recently-used disk cache. If that
            // cache cannot be opened, the catch falls back to a disk cache with no size limit in
            // the same directory.
            diskCache = new LruDiskCache(new File(cachePath), new HashCodeFileNameGenerator(), 52428800);
        } catch (IOException e) {
            e.printStackTrace();
            diskCache = new UnlimitedDiskCache(new File(cachePath));
        }
        // The downloader uses 2000 ms connect and read timeouts.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(customLruMemory)
                .diskCache(diskCache)
                .imageDownloader(new BaseImageDownloader(context, 2_000, 2_000) {

                    // The loader routes URIs without a recognized scheme here, so a bare path such
                    // as an absolute file path is opened directly as a file.
                    @Override
                    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
                        return new FileInputStream(new File(imageUri));
                    }
                }).imageDecoder(new BaseImageDecoder(DEBUG) {
                    @Override
                    public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
                        return super.decode(decodingInfo);
                    }
                })//
                .defaultDisplayImageOptions(defaultOptions)//
                .build();
        imageLoader.init(config);

    }

    /**
     * A resource id of 0 means no placeholder and returns the shared defaults. Any other id gets
     * options that show that drawable while loading, on failure and for an empty URI, built once
     * and then cached.
     */
    private DisplayImageOptions getDisplayOptions(int showImageResId) {
        if (showImageResId == 0) {
            return defaultOptions;
        }
        DisplayImageOptions displayOptions = optionsArray.get(showImageResId);
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder()
                    .cloneFrom(defaultOptions)
                    .showImageForEmptyUri(showImageResId)
                    .showImageOnFail(showImageResId)
                    .showImageOnLoading(showImageResId)
                    .build();
            optionsArray.put(showImageResId, displayOptions);
        }
        return displayOptions;
    }

    @Override
    public File getFile(String url) {
        // Looks the URL up in the disk cache and returns the file only if it is still on disk,
        // otherwise null.
        File file = imageLoader.getDiscCache().get(url);
        if (file != null && file.exists()) {
            return file;
        }
        return null;
    }

    @Override
    public void loadImage(String uri, ImageLoadingListener imageLoadingListener) {
        imageLoader.loadImage(uri, imageLoadingListener);
    }

    public void display(String uri, ImageView view) {
        addToContextCache(uri, view.getContext());
        imageLoader.displayImage(uri, view);
    }

    @Override
    public Future<Drawable> pullDrawable(final Context context, String url, int showImageResId, int width, int height, final OnPullDrawableListener pullDrawableListener) {
        addToContextCache(url, context);
        ImageSize needSize = new ImageSize(width, height);
        DisplayImageOptions options = getDisplayOptions(showImageResId);
        imageLoader.displayImage(url, new NonViewAware(needSize, ViewScaleType.CROP), options, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (pullDrawableListener != null) {
                    pullDrawableListener.onPulled(0, loadedImage, imageUri);
                }
            }
        });
        return null;
    }

    /**
     * 这里多了裁切圆角
     */
    @Override
    public Future<Drawable> pullDrawable(final Context context, String url, int showImageResId, int width, int height, int roundCorners,
                                         final OnPullDrawableListener pullDrawableListener) {
        // Unlike the overload above, the options are built fresh on every call and never stored in
        // optionsArray.
        addToContextCache(url, context);
        ImageSize needSize = new ImageSize(width, height);
        RoundBitmapProcessor bitmapProcessor = null;
        // With roundCorners of 0 or less the processor stays null, so the image is loaded without
        // scaling or rounding.
        if (roundCorners > 0) {
            bitmapProcessor = new RoundBitmapProcessor(width, height, roundCorners);
        }
        // A preprocessor runs before the bitmap enters the memory cache, so the rounded bitmap is
        // what gets cached under this URL's size key.
        DisplayImageOptions options = new DisplayImageOptions.Builder()//
                .cloneFrom(defaultOptions)//
                .preProcessor(bitmapProcessor)//
                .showImageForEmptyUri(showImageResId)//
                .showImageOnFail(showImageResId)//
                .showImageOnLoading(showImageResId)
                .build();
        imageLoader.displayImage(url, new NonViewAware(needSize, ViewScaleType.CROP), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (pullDrawableListener != null) {
                    pullDrawableListener.onPulled(0, loadedImage, imageUri);
                }
            }
        });
        return null;
    }

    @Override
    public Future<Drawable> pullDrawable(final Context context, String url, int showImageResId, final BitmapProcessor preProcessor, final BitmapProcessor postProcessor,
                                         final OnPullDrawableListener pullDrawableListener) {
        // Adapts the app's own BitmapProcessor type to the library's processor interface. The
        // pre-processor runs before memory caching, and the post-processor runs on each display
        // after retrieval.
        addToContextCache(url, context);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()//
                .cloneFrom(defaultOptions);
        if (preProcessor != null) {
            builder.preProcessor(new com.nostra13.universalimageloader.core.process.BitmapProcessor() {

                @Override
                public Bitmap process(Bitmap bitmap) {
                    return preProcessor.process(bitmap);
                }
            });
        }

        if (postProcessor != null) {
            builder.postProcessor(new com.nostra13.universalimageloader.core.process.BitmapProcessor() {

                @Override
                public Bitmap process(Bitmap bitmap) {
                    return postProcessor.process(bitmap);
                }
            });
        }
        DisplayImageOptions options = builder.showImageForEmptyUri(showImageResId)//
                .showImageOnFail(showImageResId)//
                .showImageOnLoading(showImageResId)//
                .build();
        // Calls loadImage with no target size, so the library picks the decode size, unlike the
        // NonViewAware overloads.
        imageLoader.loadImage(url, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (pullDrawableListener != null) {
                    pullDrawableListener.onPulled(0, loadedImage, imageUri);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failure is reported only when the listener also implements
                // onDrawablePullListener. Plain listeners hear nothing on failure.
                if (pullDrawableListener instanceof onDrawablePullListener) {
                    ((onDrawablePullListener) pullDrawableListener).onFail();
                }
            }
        });
        return null;
    }

    @Override
    public void pullForImageView(String url, ImageView imageview) {
        addToContextCache(url, imageview.getContext());
        imageLoader.displayImage(url, imageview);
    }

    /**
     * roundPx 圆角
     */
    @Override
    public void pullForImageView(String url, int showImageResId, int width, int height, int roundPx, ImageView imageview) {
        addToContextCache(url, imageview.getContext());
        DisplayImageOptions options = null;
        // Rounding applies only when width, height and roundPx are all nonzero. For example, 100,
        // 100, 0 falls through to the shared placeholder options.
        if (width != 0 && height != 0 && roundPx != 0) {
            RoundBitmapProcessor bitmapProcessor = new RoundBitmapProcessor(width, height, roundPx);
            options = new DisplayImageOptions.Builder()//
                    .cloneFrom(defaultOptions).preProcessor(bitmapProcessor).showImageForEmptyUri(showImageResId)//
                    .showImageOnFail(showImageResId)//
                    .showImageOnLoading(showImageResId).build();
        } else {
            options = getDisplayOptions(showImageResId);
        }
        imageLoader.displayImage(url, imageview, options);
    }

    @Override
    public void pullForViewBg(String url, int showImageResId, int width, int height, int roundPx, View view) {
        addToContextCache(url, view.getContext());
        DisplayImageOptions options = null;
        if (width != 0 && height != 0 && roundPx != 0) {
            RoundBitmapProcessor bitmapProcessor = new RoundBitmapProcessor(width, height, roundPx);
            options = new DisplayImageOptions.Builder()//
                    .cloneFrom(defaultOptions)//
                    .preProcessor(bitmapProcessor)//
                    .showImageForEmptyUri(showImageResId)//
                    .showImageOnFail(showImageResId)//
                    .showImageOnLoading(showImageResId).build();
        } else {
            options = getDisplayOptions(showImageResId);
        }
        // BgAware makes the loader set the result as the view's background instead of an image.
        imageLoader.displayImage(url, new BgAware(view), options);
    }

    @Override
    public void pullForImageView(String url, int showImageResId, ImageView imageview) {
        // Recording the URL again in the delegate call is harmless, because the per-URL HashSet
        // keeps each Context once.
        addToContextCache(url, imageview.getContext());
        // Passing zeros forces the cached placeholder-only options branch.
        pullForImageView(url, showImageResId, 0, 0, 0, imageview);
    }

    @Override
    public Bitmap pullDrawableSync(Context context, String url) {
        addToContextCache(url, context);
        // Blocks the calling thread until the image is loaded or fails.
        return imageLoader.loadImageSync(url);
    }

    @Override
    public Bitmap pullDrawableSync(Context context, String url, int width, int height) {
        addToContextCache(url, context);
        // Both dimensions must be positive to request a size. Otherwise the library's default
        // target size is used.
        if (width > 0 && height > 0) {
            return imageLoader.loadImageSync(url, new ImageSize(width, height));
        }
        return imageLoader.loadImageSync(url);
    }

    @Override
    public void destroy() {

    }

    @Override
    public void deleteCacheFile(String key) {

    }

    @Override
    public void setImageCache(SparseArray<SoftReference<Drawable>> imageCache) {

    }

    @Override
    public void releaseResource() {

    }


    @Override
    public void clearMemoryCache() {
        if (imageLoader != null) {
            // Clears the cache through CustomLruMemory.clear, which empties the wrapped LRU cache.
            imageLoader.clearMemoryCache();
        }
    }

    @Override
    public void releaseHolderCache() {

    }

    @Override
    public void clearCache(Context ctx) {
        // Keys are collected first and removed after the loop, because removing from a HashMap
        // while iterating its entrySet would throw ConcurrentModificationException.
        ArrayList<String> needRemoveKey = new ArrayList<String>();
        synchronized (imageCacheRef) {
            Set<Entry<String, Set<Context>>> entrySet = imageCacheRef.entrySet();
            for (Entry<String, Set<Context>> entry : entrySet) {
                String key = entry.getKey();
                Set<Context> set = entry.getValue();
                // A URL qualifies only if this Context was among its requesters and it was the
                // last one. URLs the Context never requested are left alone.
                if (set.remove(ctx) && set.size() == 0) {
                    needRemoveKey.add(key);
                }
            }

            if (needRemoveKey.size() > 0) {
                for (String key : needRemoveKey) {
                    imageCacheRef.remove(key);
                }
            }
        }

        synchronized (bitmapCache) {
            if (needRemoveKey.size() > 0) {
                for (String key : needRemoveKey) {
                    // 把大图清除满足正则"_\d*x\d*"
                    Set<String> keys = bitmapCache.keySet();
                    Set<String> removeKeys = new HashSet<String>();
                    for (String bitmapcacheKey : keys) {
                        if (bitmapcacheKey.startsWith(key)) {
                            String patternStr = "_\\d*x\\d*";
                            String substring = bitmapcacheKey.substring(key.length());
                            // The regex check keeps a URL that is merely a prefix of a longer URL
                            // from clearing that other URL's bitmaps. Such keys are only logged.
                            if (Pattern.matches(patternStr, substring)) {
                                // Removing from the memory cache does not touch bitmapCache, so
                                // the entry is also dropped from bitmapCache below, after
                                // recycling.
                                customLruMemory.remove(bitmapcacheKey);
                                WeakReference<Bitmap> weakReference = bitmapCache.get(bitmapcacheKey);
                                // The weak referent may already be collected or recycled, so
                                // recycle is called only on a live, unrecycled bitmap.
                                if (weakReference != null && weakReference.get() != null && !weakReference.get().isRecycled()) {
                                    weakReference.get().recycle();
                                }
                                removeKeys.add(bitmapcacheKey);
                            } else {
                                Log.w(TAG, "key:" + key + "||| bitmapcacheKey:" + bitmapcacheKey);
                            }
                        }
                    }

                    for (String removeKey : removeKeys) {
                        bitmapCache.remove(removeKey);
                    }
                }
            }

        }
    }

    /**
     * Called from CustomLruMemory.put for every cached bitmap. A null or recycled bitmap is not
     * recorded, and the weak reference does not keep the bitmap alive.
     */
    private void addToBitmapCache(String key, Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            synchronized (bitmapCache) {
                bitmapCache.put(key, new WeakReference<>(bitmap));
            }
        }
    }

    private void addToContextCache(String key, Context context) {
        // A null or empty URL is never tracked, so clearCache can never select it.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (imageCacheRef) {
            Set<Context> set = imageCacheRef.get(key);
            if (set == null) {
                set = new HashSet<Context>();
                imageCacheRef.put(key, set);
            }
            set.add(context);
        }
    }

    /**
     * Downscales a bitmap to fit inside a target box while keeping its aspect ratio, then rounds
     * its corners. A width or height of 0 disables the scaling step.
     */
    private static class RoundBitmapProcessor implements com.nostra13.universalimageloader.core.process.BitmapProcessor {
        int width = 0, height = 0;
        int roundPx = 0;

        public RoundBitmapProcessor(int roundPx) {
            this.roundPx = roundPx;
        }

        public RoundBitmapProcessor(int width, int height, int roundPx) {
            this.width = width;
            this.height = height;
            this.roundPx = roundPx;
        }

        @Override
        public Bitmap process(Bitmap bitmap) {
            // Scaling is skipped if both dimensions already equal the target, or if no target
            // size was given.
            if (width > 0 && height > 0 && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
                // The larger ratio makes both sides fit. For example, 400x300 into 200x200 gives
                // max(2.0, 1.5) = 2, producing 200x150.
                float scale = Math.max(bitmap.getWidth() / (float) width, bitmap.getHeight() / (float) height);
                // A scale of 1 or less means the bitmap already fits, so it is never enlarged.
                if (scale > 1) {
                    Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / scale), (int) (bitmap.getHeight() / scale), true);
                    BitmapHelper.checkRecycleBitmap(bitmap, scaleBitmap);
                    bitmap = scaleBitmap;
                }
            }

            if (roundPx > 0) {
                try {
                    Bitmap roundBitmap = BitmapHelper.createRoundBitmap(bitmap, roundPx);
                    BitmapHelper.checkRecycleBitmap(bitmap, roundBitmap);
                    bitmap = roundBitmap;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    System.gc();
                }
            }
            return bitmap;
        }
    }

    /**
     * Sends loaded bitmaps and placeholder drawables to the view's background rather than to an
     * ImageView image.
     */
    private static class BgAware extends ViewAware {

        public BgAware(View view) {
            super(view);
        }

        @Override
        protected void setImageBitmapInto(Bitmap bitmap, View view) {
            CdViewCompat.setBackground(view, new BitmapDrawable(view.getResources(), bitmap));
        }

        @Override
        protected void setImageDrawableInto(Drawable drawable, View view) {
            // Placeholder drawables from showImageOnLoading and showImageOnFail arrive through
            // this path.
            CdViewCompat.setBackground(view, drawable);
        }

    }

    @Override
    public void finish() {

    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void pauseOnscroll(AbsListView listView, AbsListView.OnScrollListener externalListener) {
        // Replaces the list's scroll listener with one that pauses loading during scroll and fling
        // and forwards scroll events to externalListener.
        listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true, externalListener));
    }

    /**
     * Decorator around the LRU memory cache. It is non-static so that put can reach the enclosing
     * addToBitmapCache. All other calls pass straight through.
     */
    private class CustomLruMemory implements MemoryCache {

        MemoryCache memoryCache;

        public CustomLruMemory(MemoryCache memoryCache) {
            this.memoryCache = memoryCache;
        }

        @Override
        public void clear() {
            memoryCache.clear();
        }

        @Override
        public Bitmap get(String uriKey) {
            return memoryCache.get(uriKey);
        }

        @Override
        public Collection<String> keys() {
            return memoryCache.keys();
        }

        @Override
        public boolean put(String key, Bitmap bitmap) {
            // The bitmap is recorded weakly before delegating, so bitmapCache holds every key that
            // was offered to the memory cache, even if the LRU cache evicts it later.
            addToBitmapCache(key, bitmap);
            return memoryCache.put(key, bitmap);
        }

        @Override
        public Bitmap remove(String key) {
            return memoryCache.remove(key);
        }

    }


}
