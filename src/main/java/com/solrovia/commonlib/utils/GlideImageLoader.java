/*
 * Wraps Glide behind one shared instance so screens can load URLs into image views, custom targets
 * and notification views. Each method other than getInstance first passes the context through
 * with(). with() gives null for a null context, a finishing activity or a context Glide rejects,
 * and the method then returns without loading. Methods that draw into an ImageView also return
 * when the view is null. The class holds no state besides the singleton, so the instance only
 * gives callers a common entry point.
 */
package com.solrovia.commonlib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.NotificationTarget;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Image loading through Glide. A load for an activity that is already finishing is skipped.
 */
public class GlideImageLoader {

    private static GlideImageLoader mInstance;

    /**
     * Created lazily on the first call; synchronized so two threads can't each build one.
     */
    public static synchronized GlideImageLoader getInstance() {
        if (mInstance == null) {
            mInstance = new GlideImageLoader();
        }
        return mInstance;
    }

    private RequestManager with(Context context) {
        if (context == null) {
            return null;
        }
        // A finishing activity gets no new loads, since its views are about to go away.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        try {
            return Glide.with(context);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * placeholderRes (0 for none) is shown while loading and when the load fails.
     */
    public void loadImage(Context context, ImageView imageView, String url, int placeholderRes) {
        RequestManager manager = with(context);
        if (manager == null || imageView == null) {
            return;
        }
        // dontAnimate drops the fade-in, so the image replaces the placeholder at once.
        manager.load(url).placeholder(placeholderRes).error(placeholderRes).dontAnimate().into(imageView);
    }

    /**
     * isGif plays the image as an animated GIF, its source kept in the disk cache.
     */
    public void loadImage(Context context, ImageView imageView, String url, boolean isGif) {
        RequestManager manager = with(context);
        if (manager == null || imageView == null) {
            return;
        }
        if (isGif) {
            // SOURCE caches the downloaded bytes rather than a decoded result, so the animated GIF
            // can be decoded again from disk with all its frames.
            manager.load(url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        } else {
            manager.load(url).dontAnimate().into(imageView);
        }
    }

    public void loadImage(Context context, ImageView imageView, String url, int placeholderRes,
                          RequestListener<String, Bitmap> listener) {
        RequestManager manager = with(context);
        if (manager == null || imageView == null) {
            return;
        }
        // asBitmap makes the request decode a Bitmap, which is what allows a RequestListener typed
        // on String and Bitmap to be attached.
        manager.load(url).asBitmap().placeholder(placeholderRes).error(placeholderRes).listener(listener).into(imageView);
    }

    public void loadImage(Context context, ImageView imageView, String url, int placeholderRes,
                          BitmapTransformation transformation) {
        RequestManager manager = with(context);
        if (manager == null || imageView == null) {
            return;
        }
        // The transformation runs on the decoded bitmap, for example to crop or round it, before
        // it reaches the view.
        manager.load(url).asBitmap().placeholder(placeholderRes).error(placeholderRes).transform(transformation)
                .into(imageView);
    }

    /**
     * Loads the bitmap into target, e.g. for views that are not ImageViews.
     */
    public void loadImage(Context context, String url, SimpleTarget<Bitmap> target) {
        RequestManager manager = with(context);
        if (manager == null) {
            return;
        }
        // No view check here: the target receives the bitmap and decides what to do with it.
        manager.load(url).asBitmap().into(target);
    }

    /**
     * Fetches the full bitmap, bypassing the memory cache, e.g. for saving or composing it.
     */
    public void downloadImage(Context context, String url, SimpleTarget<Bitmap> target) {
        RequestManager manager = with(context);
        if (manager == null) {
            return;
        }
        // Only the memory cache is skipped; the disk cache still applies with its default
        // strategy.
        manager.load(url).asBitmap().skipMemoryCache(true).into(target);
    }

    /**
     * Plays a GIF maxLoopCount times, then it stays on its last frame.
     */
    public void loadGifMaxCount(Context context, ImageView imageView, String url, int placeholderRes, int maxLoopCount) {
        RequestManager manager = with(context);
        if (manager == null || imageView == null) {
            return;
        }
        // GlideDrawableImageViewTarget handles the loop count. Without asGif the request stays on
        // drawables, which that target takes.
        manager.load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(placeholderRes)
                .error(placeholderRes).into(new GlideDrawableImageViewTarget(imageView, maxLoopCount));
    }

    public void loadNotificationImage(Context context, String url, NotificationTarget target) {
        RequestManager manager = with(context);
        if (manager == null) {
            return;
        }
        // NotificationTarget puts the bitmap into its RemoteViews and updates the notification.
        manager.load(url).asBitmap().into(target);
    }

    public void pauseRequests(Context context) {
        RequestManager manager = with(context);
        if (manager != null) {
            // Pauses loads the manager has not finished; nothing happens when with() gives null.
            manager.pauseRequests();
        }
    }
}
