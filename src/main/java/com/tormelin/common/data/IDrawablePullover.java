/*
 * Declares the image-loading contract used by UI code: asynchronous pulls that return a
 * Future<Drawable> and report through OnPullDrawableListener, synchronous pulls that return a
 * Bitmap, calls that bind a result straight to an ImageView or a View background, and calls that
 * manage the memory, disk and holder caches. Only signatures are given here, so sizes, resource
 * ids and callback threads are settled by each implementation.
 */
package com.tormelin.common.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.tormelin.common.bitmaps.BitmapProcessor;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.concurrent.Future;

public interface IDrawablePullover {

	// 与 UI 层交互部分
	public interface OnPullDrawableListener {
		/**
		 * state is a plain int and tag a String; the interface gives neither a meaning, so
		 * implementations and listeners must agree on them.
		 */
		public void onPulled(int state, Bitmap drawable, String tag);
	}

	/**
	 * Adds onFail to the base callback, so a listener of this type can be told of a failure apart
	 * from onPulled.
	 */
	public interface onDrawablePullListener extends OnPullDrawableListener {
		public void onFail();
	}

	// ui
	File getFile(String url);

	/**
	 * UI 层Api
	 * 
	 * @param url
	 * @param listener
	 */
	public void loadImage(String url,
			final ImageLoadingListener listener);

	/**
	 * 拉取图片，异步方式
	 * 
	 * @param url
	 * @param width
	 *            期望的图片宽度
	 * @param height
	 *            期望的图片高度
	 * @param listener
	 *            拉取后回调接口，可为null
	 * @return 拉取任务
	 */
	public Future<Drawable> pullDrawable(final Context context, String url, int width, int height,
										 final int waitRedId, final int defState, final OnPullDrawableListener listener);

	/**
	 * Same as the overload above without the defState argument.
	 */
	public Future<Drawable> pullDrawable(Context context, String url, int width, int height,
										 int waitRedId, OnPullDrawableListener listener);

	/**
	 * 同步拉取图片接口
	 * 
	 * @param context
	 * @param imageUrl
	 */
	public Bitmap pullDrawableSync(Context context, String imageUrl);

	public Bitmap pullDrawableSync(Context context, String imageUrl, int widthHint, int heightHint);
	
	/**
	 * The abstract modifier adds nothing here, since every interface method without a body is
	 * already abstract.
	 */
	public abstract Future<Drawable> pullDrawable(Context context, String url, int width, BitmapProcessor processor,
			BitmapProcessor errorProcessor,
			OnPullDrawableListener listener);
	
	/**
	 * 只传入对应的url(图片有sdcard sd卡，网络url，assets url)，图片拉到后更新在imageview上
	 * 
	 * @param url
	 * @param imageView
	 */
	public void pullForImageView(String url, ImageView imageView);

	/**
	 * 只传入对应的url(图片有sdcard sd卡，网络url，assets url)，图片拉到后更新在imageview上
	 * 
	 * @param action 图片请求的唯一标识,自己保证唯一
	 * @param defaultImageRes
	 *            默认图片
	 * @param ivw
	 *            要显示的控件
	 */
	public void pullForImageView(String action, int defaultImageRes, ImageView ivw);

	// 指定大小
	public void pullForImageView(String url, int width, int height, int defaultRid, int errorRid, ImageView ivw);

	public void pullForViewBg(String action, int width, int height, int defaultImageRes, int errorImageRes, View iv);

	public void finish();

	/**
	 * 释放对应的cache
	 */
	void releaseResource();

	public void handleMessage(Message msg);

	/**
	 * Values are SoftReferences, which the garbage collector may clear under memory pressure, so a
	 * lookup can find an entry whose get() returns null.
	 */
	void setImageCache(SparseArray<SoftReference<Drawable>> imageCache);

	public void deleteCacheFile(String url);

	public void pauseOnscroll(AbsListView listView, AbsListView.OnScrollListener listener);

	/**
	 * 清除Cache缓存对应的ImageView
	 */
	public void releaseHolderCache();

	/**
	 * 清除SD卡上的所有Cache缓存
	 */
	public void clearCache(Context context);
	
	/**
	 * 清除内存缓存
	 */
	public void clearMemoryCache();
	
	public void destroy();
}
