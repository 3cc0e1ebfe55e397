/*
 * A BitmapDrawable whose extra constructor loads an image file, downscales it to a requested size
 * and optionally rounds its corners, recycling intermediate bitmaps so that only the final one is
 * kept. The other constructors pass straight to BitmapDrawable. draw skips bitmaps that
 * BitmapHelper reports as invalid, and it swallows any drawing exception.
 */
package com.tormelin.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.tormelin.common.BitmapHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 优化内存的Bitmap Drawable
 * 
 * 
 */
public class SuperBitmapDrawable extends BitmapDrawable {

	public SuperBitmapDrawable() {
		super();
	}

	public SuperBitmapDrawable(Bitmap bitmap) {
		super(bitmap);
	}

	public SuperBitmapDrawable(InputStream is) {
		super(is);
	}

	public SuperBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public SuperBitmapDrawable(Resources res, InputStream is) {
		super(res, is);
	}

	public SuperBitmapDrawable(Resources res, String filepath) {
		super(res, filepath);
	}

	public SuperBitmapDrawable(Resources res) {
		super(res);
	}
	
	/**
	 * 获取图片并同时进行缩放和圆角处理
	 * @param filepath 原图
	 * @param w 宽
	 * @param h 高
	 * @param r 圆角，为0是不需要
	 */
	public SuperBitmapDrawable(String filepath, int w, int h, int r) {
		super(getBitmap(filepath, w, h, r));
	}
	
	/**
	 * Returns null if the file can't be opened or read. The stream is closed in the finally block
	 * whichever path is taken.
	 */
	private static Bitmap getBitmap(String filepath, int w, int h, int r) {
		InputStream is = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 用16解读图片，这样就只用原来内存的一半了，也就可以带来很好的效果
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		// These flags let the system purge the pixel memory and decode again from the shared input
		// when needed.
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		try {
			is = new FileInputStream(new File(filepath));
			Bitmap b = BitmapFactory.decodeStream(is, null, opts);
			
			try {
				Bitmap scaled;
				// Scales only when both sizes are positive and differ from the decoded size. For
				// example, a 200x100 decode with w=100 and h=50 is scaled, while w=100 with h=0
				// keeps the original. If decodeStream returned null, getHeight throws here, the
				// inner catch swallows it, and null is returned.
				if (w > 0 && h > 0 && (b.getHeight() != h || b.getWidth() != w)) {
					scaled = Bitmap.createScaledBitmap(b, w, h, true);
					BitmapHelper.checkRecycleBitmap(b, scaled);
				} else {
					scaled = b;
				}
				
				// r is passed to createRoundBitmap unchanged; zero or a negative value skips
				// rounding.
				if (r > 0) {
					b = BitmapHelper.createRoundBitmap(scaled, r);
					// Only the rounded copy is returned, so scaled is recycled. With no scaling, scaled is
					// the decoded bitmap itself.
					scaled.recycle();
				} else {
					b = scaled;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return b;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	@Override
	public void draw(Canvas canvas) {
		try {
			if (BitmapHelper.isBitmapInvalid(getBitmap()))
				return;
			super.draw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
