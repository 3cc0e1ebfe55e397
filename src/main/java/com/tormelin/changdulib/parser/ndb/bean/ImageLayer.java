/*
 * Reads an image layer record: position and size, rotation, effect, mark flags, transparency,
 * background colour, jump id, a length-prefixed URL, then the byte size of the image data. The
 * offset of that data is stored so that loadData can seek back to it and decode it, either at once
 * or later. Declared sizes above MAX_WIDTH by MAX_HEIGHT are replaced with the result of
 * CommonUtils.getScaleSize. A successful loadData replaces imageWidth and imageHeight with the
 * bitmap's own size, and free drops the decoded picture so that it can be loaded again.
 */
package com.tormelin.changdulib.parser.ndb.bean;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tormelin.changdulib.parser.ndb.CommonUtils;
import com.tormelin.changdulib.parser.ndb.NDBUtil;
import com.tormelin.changdulib.readfile.RandomFileReader;

import java.io.IOException;

public class ImageLayer extends BaseViewLayer {
	
	// 特效类型 1
	protected byte m_SpecialEffect;
	
	// 属性 1
	protected byte mark;
	
	// 动画类型 2
	protected short m_RotationAngle;
	
	// 透明度 4
	protected int m_Transparency;
	
	// 背景色 4
	public int m_BgColor;
	
	// 跳转ID 2 v4:URL长 URL
	protected short m_Jump = -1;
	
	protected String m_Url;

	/** 图像数据大小 */
	private int size;
	/** 实际图片宽、高（加压后、缩放后） */
	private short imageWidth;
	private short imageHeight;
	
    /**
     * Bits of mark. Each mask lies in the low byte, so the sign of the byte does not affect the
     * tests in isHide, isBackground and isKeepSize.
     */
    private static final int MARK_HIDE = 0x01; // 0: 显示， 1：默认隐藏
	/**
	 * The masks fall in the low byte, so the byte's sign does not affect the tests in isHide,
	 * isBackground and isKeepSize.
	 */
	private static final int MARK_BACKGROUD = 0x02;
	private static final int MARK_KEEP_SIZE = 0x04;
		
    /** 图片最大宽度、高度 */  
    public static int MAX_WIDTH = 640;
    /** 图片最大高度 */  
    public static int MAX_HEIGHT = 960;
	
	/**
	 * Decoded image cache, null until loadData succeeds and again after free.
	 */
	private Drawable picture;
	
	public ImageLayer() {
        super();		
	}
	
	@Override
	public boolean read(RandomFileReader reader, int version, boolean reserve) throws IOException {
		x = reader.readShort();
		y = reader.readShort();

		height = reader.readShort();
		width = reader.readShort();

		m_RotationAngle = reader.readShort();
		m_SpecialEffect = reader.readByte();
		mark = reader.readByte();
		m_Transparency = reader.readInt();
		m_BgColor = reader.readInt();
		m_Jump = reader.readShort();

		int length = reader.readShort();
		// 跳转图层或图片url
		m_Url = readStr(reader, length, version);

		size = reader.readInt();
		// Recorded before the image bytes are skipped or read, so loadData and getScaledDrawable
		// can seek back here later.
		dataPosition = (int)reader.getFilePointer();
		
		// Scaling happens only when a side exceeds its limit; x and y are kept and only width and
		// height change.
		if (width > MAX_WIDTH || height > MAX_HEIGHT) {
			int[] scaledSize = CommonUtils.getScaleSize(width, height, MAX_WIDTH, MAX_HEIGHT);
			width = (short)scaledSize[0];
			height = (short)scaledSize[1];
		}
		imageWidth = width;
		imageHeight = height;
		
		// In reserve mode the image bytes are skipped so the reader ends at the next record.
		if (reserve) {
			reader.skipBytes(size);
		} else {
			return loadData(reader);
		}
		return true;
	}
	
	@Override
	public boolean loadData(RandomFileReader reader) throws IOException {
		// A picture that is already decoded is kept, so repeated calls do no I/O.
		if (picture != null) {
			return true;
		}
		
		try {
			reader.seek(dataPosition);
			picture = getDrawable(reader, size, key, -1, -1);

			// The cast requires a BitmapDrawable; any Throwable, including a failed cast, is
			// caught and the method returns false.
			imageWidth = (short)((BitmapDrawable) picture).getBitmap().getWidth();
			imageHeight = (short)((BitmapDrawable) picture).getBitmap().getHeight();
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void skip(RandomFileReader reader) throws IOException {
		// The 22 bytes are four position shorts (8), rotation (2), effect and mark (2),
		// transparency (4), background colour (4) and jump id (2).
		reader.skipBytes(22);
		int length = reader.readShort();
		reader.skipBytes(length);
		size = reader.readInt();
		reader.skipBytes(size);
	}
	
	public short getImageWidth() {
		return imageWidth;
	}
	
	public short getImageHeight() {
		return imageHeight;
	}
	
	public Drawable getDrawable() {
		if (picture == null) {
			try {
				loadData2(reader == null ? NDBUtil.get().getReader() : reader);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return picture;
	}
	
	public Drawable getScaledDrawable(int reqWidth, int reqHeight) {
		try {
			// Uses this layer's own reader when it has one, otherwise the shared reader from
			// NDBUtil.
			RandomFileReader reader = this.reader == null ? NDBUtil.get().getReader() : this.reader;
			reader.seek(dataPosition);
			return getDrawable(this.reader == null ? NDBUtil.get().getReader() : this.reader, size, key, reqWidth, reqHeight, false);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void free() {
		super.free();
		picture = null;
	}
	
	@Override
	public void destroy() {
		super.destroy();
		
		m_Url = null;
	}
	
	public String toString() {
		return super.toString() + "imageWidth=" + imageWidth + ", imageHeight=" + imageHeight;
	}
	
	/**
	 * 是否默认隐藏
	 * @return
	 */
	public boolean isHide() {
		return (mark & MARK_HIDE) > 0;
	}
	
	/**
	 * 是否为背景
	 * @return
	 */
	public boolean isBackground() {
		return (mark & MARK_BACKGROUD) > 0;
	}
	
	/**
	 * 保持原始大小
	 * @return
	 */
	public boolean isKeepSize() {
		return (mark & MARK_KEEP_SIZE) > 0;
	}
	
}
