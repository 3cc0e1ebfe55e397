/*
 * Base for the layer records of a book file: each record starts with a '$' marker, an int length,
 * an int key and a one-byte type. The static factories read this header, build the matching
 * subclass and then let it read, skip or later load its payload. Subclasses implement read and
 * skip, and loadData2 lets a layer fetch deferred data later without changing the reader's
 * position. Layers may hold children, which destroy, free and loadChildrenData walk recursively.
 * Image payloads go through getBitmap, which decodes the key-transformed bytes, scales them to a
 * size limit and keeps a JPEG copy on disk named by file offset and requested size.
 */
package com.tormelin.changdulib.parser.ndb.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.tormelin.changdulib.constant.LibConstants;
import com.tormelin.changdulib.parser.ndb.CommonUtils;
import com.tormelin.changdulib.parser.ndb.InvalidFormatException;
import com.tormelin.changdulib.readfile.BitConverter;
import com.tormelin.changdulib.readfile.RandomFileReader;
import com.tormelin.changdulib.util.BitmapPool;
import com.tormelin.changdulib.util.storage.StorageTarget;
import com.tormelin.changdulib.util.storage.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@SuppressWarnings("unchecked")
public abstract class BaseLayer{
    public static final int LAYER_TYPE_TEXT = 1;
	public static final int LAYER_TYPE_IMAGE = 2;
	public static final int LAYER_TYPE_SOUND = 3;
	public static final int LAYER_TYPE_LINKER = 4;
	public static final int LAYER_TYPE_THUMBS = 5;
	public static final int LAYER_TYPE_COMPOSE = 6;
	public static final int LAYER_TYPE_FORM = 7;
	public static final byte BOLD_MASK = 0x02;
	public static final byte ITALIC_MASK = 0x04;
	public static final byte OPNE_DIRECTC_MASK = 0x04;
	public static final byte UNDER_LINE_MASK = 0x08;
	public static final byte CIRCLE_MASK = 0x02;
	public static final byte HIDE_MASK = 0x01;
	public static final byte HTML_MARK = 0x40;

	/**
	 * Offset of the record's '$' marker; it stays -1 until a factory method fills it in.
	 */
	protected int startPosition = -1;
	protected int length;
	protected int key;

	/**
	 * Offset where a subclass's payload starts, recorded during read so loadData can seek back to
	 * it later; -1 until set.
	 */
	protected int dataPosition = -1;
	protected short width;
	protected short height;

	/**
	 * Reader set by newInstance; loadData2 falls back to it when it is called with null.
	 */
	protected RandomFileReader reader;
	protected List<BaseLayer> children;
	/**
	 * Order number assigned from outside through setSequence; here it is only shown in toString.
	 */
	private int sequence;
	
	/**
	 * Reads the record body that follows the header; key is the value from the header, and cache
	 * is passed through so a subclass can defer loading its payload.
	 */
	public abstract boolean read(RandomFileReader reader, int key, boolean cache) throws Exception;
	/**
	 * Moves the reader past the record body without keeping its content.
	 */
	public abstract void skip(RandomFileReader reader)  throws IOException;
	
	/**
	 * The default load only loads children; subclasses with their own payload override it.
	 */
	protected boolean loadData(RandomFileReader reader) throws IOException {
		return loadChildrenData(reader);
	}
	
	/**
	 * Saves the file pointer and restores it in finally, so callers keep their reading position
	 * even when loading fails or throws.
	 */
	public final boolean loadData2(RandomFileReader reader) throws IOException {
		if (reader == null)
			reader = this.reader;
		long postion = reader.getFilePointer();
		SystemClock.currentThreadTimeMillis();
		try{
			return loadData(reader);
		}finally{
			reader.seek(postion);
		}
	}
	
	/**
	 * Walks depth-first: each child loads its own data and then its children, and the first false
	 * stops the walk and is returned. Layers without children, or with a null list, report
	 * success.
	 */
	protected boolean loadChildrenData(RandomFileReader reader) throws IOException {
		if (mayHasChildren() && children != null) {
			for (BaseLayer layer : children) 
				if (!layer.loadData(reader) || !layer.loadChildrenData(reader)) 
					return false;
		}
		return true;
	}

	/**
	 * Rejects negative lengths and lengths past the end of the file before allocating. It then
	 * passes the bytes through CommonUtils.encypt with the key and converts the result with
	 * BitConverter.getString.
	 */
	protected String readStr(RandomFileReader reader, int bytesLen, int key) throws IOException {
		if (bytesLen < 0 || bytesLen > reader.length() - reader.getFilePointer())
			throw new IOException("invalid string length: " + bytesLen);
		byte[] data = new byte[bytesLen];
		reader.read(data);
		byte[] bina = CommonUtils.encypt(data, key);
		return BitConverter.getString(bina);
	}
	
	/**
	 * Destroys the children first and then drops the list, so the base free call below has no
	 * children left to walk; only subclass overrides release anything there.
	 */
	public void destroy(){
		if (children != null)
			for (BaseLayer layer : children) 
				layer.destroy();
		children = null;
		free();
	}
	
	/**
	 * Releases the children's resources but keeps the tree, unlike destroy.
	 */
	public void free(){
		if(children != null){
			for (BaseLayer layer : children) 
				layer.free();
		}
	}
	
	/**
	 * Maps the header's type byte to a new empty layer; any other value throws
	 * InvalidFormatException.
	 */
	private static BaseLayer getInstanceByType(int ltype) {
		switch (ltype) {
		case BaseLayer.LAYER_TYPE_TEXT: return new TextLayer();
		case BaseLayer.LAYER_TYPE_IMAGE: return new ImageLayer();
		case BaseLayer.LAYER_TYPE_SOUND: return new SoundLayer();
		case BaseLayer.LAYER_TYPE_LINKER: return new LinkerLayer(); 
		case BaseLayer.LAYER_TYPE_THUMBS: return new ThumbsLayer();
		case BaseLayer.LAYER_TYPE_COMPOSE: return new ComposeLayer(); 
		case BaseLayer.LAYER_TYPE_FORM: return new FormLayer(); 
		default:  
			throw new InvalidFormatException("layer type: " + ltype);
		}
	}
	
	public static BaseLayer newInstance(RandomFileReader reader, boolean cache) throws Exception {
		return newInstance(reader, cache, null, false);
	}

	/**
	 * For a ThumbsLayer record with an existing thumbs instance, the record is skipped and that
	 * instance is returned instead of a new one. noCacheThumbs only turns caching off for
	 * ThumbsLayer records.
	 */
	public static BaseLayer newInstance(RandomFileReader reader,
			boolean cache, ThumbsLayer thumbs, boolean noCacheThumbs)throws Exception {
		int startPosition = (int) reader.getFilePointer();
		char ch = (char) (reader.read());
		if (ch != '$')
			throw new InvalidFormatException();
		
		int length = reader.readInt();
		int key = reader.readInt();
		int ltype = reader.readByte();
		BaseLayer layer = getInstanceByType(ltype);
		layer.startPosition = startPosition;
		layer.length = length;
		layer.key = key;
		if(layer instanceof ThumbsLayer && thumbs != null){
			layer.skip(reader);
			return thumbs;
		}else if(layer instanceof ThumbsLayer && noCacheThumbs){
			cache = false;
		}
		// Stored before read so the layer can reload its data later through loadData2(null).
		layer.reader = reader;
		layer.read(reader, key, cache);
		return layer;
	}
	
	/**
	 * Scans at most depth consecutive records from the reader position and returns the first whose
	 * class is type or a subclass of it; records that do not match are skipped and destroyed.
	 * Example: with depth 3, if the first two records are other types, the third is read and
	 * returned if it matches, otherwise the result is null.
	 */
	public static <T extends BaseLayer> T findInstance(RandomFileReader reader, Class<T> type, boolean cache, int depth) throws Exception {
		if(depth <= 0)
			return null;
		int startPosition = (int) reader.getFilePointer();
		char ch = (char) (reader.read());
		if (ch != '$')
			throw new InvalidFormatException();
		int length = reader.readInt();
		int key = reader.readInt();
		int ltype = reader.readByte();
		BaseLayer layer = getInstanceByType(ltype);
		layer.startPosition = startPosition;
		layer.length = length;
		layer.key = key;
		
		if(type.isAssignableFrom(layer.getClass())){
			layer.read(reader, key, cache);
			return (T)layer;
		}
		layer.skip(reader);
		layer.destroy();
		return findInstance(reader, type, cache, --depth);
	}
	
	/**
	 * Reads only the header and skips the body; the returned layer has its position, length and
	 * key but no content.
	 */
	public static BaseLayer skipInstance(RandomFileReader reader) throws IOException {
		int startPosition = (int) reader.getFilePointer();
		char ch = (char) (reader.read());
		if (ch != '$')
			throw new InvalidFormatException();
		int length = reader.readInt();
		int key = reader.readInt();
		int ltype = reader.readByte();
		BaseLayer layer = getInstanceByType(ltype);
		layer.startPosition = startPosition;
		layer.length = length;
		layer.key = key;
		layer.skip(reader);
		return layer;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public int getLength() {
		return length;
	}

	public int getKey() {
		return key;
	}

	public short getWidth() {
		return width;
	}

	public short getHeight() {
		return height;
	}

	public List<BaseLayer> getChildren() {
		return children;
	}
	
	/**
	 * Subclasses that own children return true; until then loadChildrenData ignores the list.
	 */
	public boolean mayHasChildren() {
		return false;
	}

	public int getSequence() {
		return sequence;
	}
	
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "@" + sequence + "[" + "width="
				+ width + ", height=" + height + "]";
	}
	//获取缓存图片路径
	private static String getBackupAbsolutePath(RandomFileReader bookFileDesc,int width,int height){
		// The cache name combines the book file name without its extension, the record's file
		// offset and the requested width and height, so each image and size gets its own file. For
		// .ndb files the path goes under /temp/Mgz/ in a folder named after the book, resolved by
		// StorageUtils. For .ndp files it sits beside the book file, named book name, offset,
		// width and height. Any other extension gives null.
		long offset = bookFileDesc.getPosition();
		StringBuffer sb = new StringBuffer("");
		if (bookFileDesc.getFilePath().endsWith("ndb")) {
			sb.append("/temp/Mgz/");//note:cache dir.
			sb.append(bookFileDesc.getFilePath()
					.substring(bookFileDesc.getFilePath().lastIndexOf("/"),
							bookFileDesc.getFilePath().lastIndexOf(".")));
			sb.append("/");
			sb.append(offset).append("_").append(width).append("_")
					.append(height);
			sb.append(".jpg");
			return StorageUtils.getAbsolutePathIgnoreExist(sb.toString());
		}else if(bookFileDesc.getFilePath().endsWith("ndp")){
			String temp = bookFileDesc.getFilePath().substring(0,
					bookFileDesc.getFilePath().length() - 4);
			sb.append(temp.substring(temp.lastIndexOf('/'), temp.length())).append("_");
			sb.append(offset).append("_").append(width).append("_")
					.append(height);
			sb.append(".jpg");
			return StorageUtils.getAbsolutePathIgnoreExist(bookFileDesc.getFilePath()
					.substring(
							0,
							bookFileDesc.getFilePath().lastIndexOf("/") + 1)
							+ sb.toString());
		}
		return null;
	}

	/**
	 * Returns a bitmap decoded from the length bytes at the reader position, using a cached JPEG
	 * when one exists. It returns null when the bounds are unreadable, length is out of range or
	 * an error occurs; errors are printed, not thrown.
	 */
	public static Bitmap getBitmap(RandomFileReader reader, int length, int key, int width, int height) throws IOException {
		long offset = reader.getPosition();
		// A width of -1 forces height to -1 as well, so neither one limits the size and the cache
		// name uses -1 for both.
		if(width == -1){
			height = width;
		}
		String targetPath = getBackupAbsolutePath(reader, width, height);
		File file = new File(targetPath);
		Bitmap bitmapRet = null;
    	try {
			if(file.exists()){
				// An empty cache file is deleted, and the image is then decoded again from the
				// book.
				if(file.length() == 0){
					file.delete();
				}else{
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
				    
				    Bitmap myBitmap = BitmapFactory.decodeFile(targetPath, options);
				    if(myBitmap == null){	
				    	// Retries with ARGB_4444 when the RGB_565 decode returns null.
				    	options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				    	myBitmap = BitmapFactory.decodeFile(targetPath, options);
				    }
				    return myBitmap;
				}
			}else{
				if(!file.getParentFile().exists()){
					file.getParentFile().mkdirs();
				}
			}
			
			// Rejects lengths beyond the bytes left after offset; the finally block still moves
			// the reader to offset + length.
			if(length < 0 || length > reader.length() - offset){
				return null;
			}
			
			byte[] bitmap;
			BitmapFactory.Options tOpts;		
			if(length <= 65536){
				bitmap = new byte[length];
				reader.read(bitmap);
				bitmap = CommonUtils.encypt(bitmap, key);
				tOpts = CommonUtils.getBitmapBounds(bitmap);
				
				if(tOpts.outWidth != -1){
					if(tOpts.outHeight != -1){
						initBitmapBounds(tOpts, width, height);
						// bitmapRet is assigned inside the return so the finally block sees it and
						// writes the cache file before the method returns.
						return bitmapRet = CommonUtils.getScaledBitmap(bitmap, tOpts, tOpts.outWidth, tOpts.outHeight);
					}				
				}
			}else{
				byte[] encryptedBytes = new byte[length];
				reader.read(encryptedBytes);
				bitmap = CommonUtils.encypt(encryptedBytes, key);
				tOpts = CommonUtils.getBitmapBounds(bitmap);
				
				if(tOpts.outWidth != -1){
					if(tOpts.outHeight != -1){
						initBitmapBounds(tOpts, width, height);
						return bitmapRet = CommonUtils.getScaledBitmap(bitmap, tOpts, tOpts.outWidth, tOpts.outHeight);
					}
				}
			}				
		} catch (Throwable e) {
			e.printStackTrace();
		}finally{
			// keep a decoded copy on disk for later reads
			if(!file.exists() && bitmapRet != null){
				saveMyBitmap(file, bitmapRet);
			}
			// Leaves the reader just past the image data whichever path ran, including a cache hit
			// where nothing was read.
			reader.setPosition(offset + length);
		}
    	
		return null;
	}
	
	/**
	 * Does nothing for a null file, an existing file or a null bitmap; otherwise it writes the
	 * bitmap as a JPEG at quality 100.
	 */
	public static void saveMyBitmap(File file,Bitmap mBitmap) throws IOException {
		if((file == null)||file.exists()){
			return;
		}
		if(mBitmap == null){
			return ;
		} 
		file.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns the decoded bounds into a target size and stores it back in outWidth and outHeight for
	 * getScaledBitmap. The limits are 240x320 when BitmapPool has a bitmap and 320x480 otherwise;
	 * a requested size above zero can only lower them. Example: a 1000x1500 image with no size
	 * requested and an empty pool gets a target of 320x480 and inSampleSize max(3, 3) = 3, giving
	 * 333x500. That exceeds the limits, so it is divided by max(333/320, 500/480) ≈ 1.042, to
	 * about 319x480.
	 */
	public static void initBitmapBounds(BitmapFactory.Options options, int width, int height) {
		final boolean byteArrayPool = BitmapPool.getPool().hasBitmap();
		float maxWidth = byteArrayPool ? MAX_IMAGE_WIDTH : 320;
		float maxHeight = byteArrayPool ? MAX_IMAGE_HEIGHT : 480;
		float targetWidth = width > 0 ? Math.min(width, maxWidth) : maxWidth;
		float targetHeight = height > 0 ? Math.min(height, maxHeight) : maxHeight;
						
		// Each dimension is divided by its target in integer division and the larger ratio is
		// used; this can still leave a side above its limit, which the rescale below handles.
		if((options.outWidth > targetWidth) || (options.outHeight > targetHeight)){
			options.inSampleSize = Math.max(options.outWidth/(int)(targetWidth), options.outHeight/(int)(targetHeight));
		}
		
		float newWidth = (float) Math.floor(options.outWidth * 1.0f/options.inSampleSize);
		float newHeight = (float) Math.floor(options.outHeight* 1.0f/options.inSampleSize);
		
		// When the pool has a bitmap, the result is always rescaled to touch the limits, even for
		// small images, and the aspect ratio is kept.
		if (newWidth > maxWidth || newHeight > maxHeight || byteArrayPool) {
			float sizeRatio = Math.max(newWidth/maxWidth, newHeight/maxHeight);
			options.outWidth = (int) Math.floor(newWidth / sizeRatio);
			options.outHeight = (int) Math.floor(newHeight / sizeRatio);
		} else {
			options.outWidth = (int) newWidth;
			options.outHeight = (int) newHeight;
		}
		
		options.inJustDecodeBounds = false;
	}

	/**
	 * Wraps getBitmap's result with the resources of the app context; returns null when decoding
	 * gave nothing.
	 */
	public static Drawable getDrawable(RandomFileReader reader, int length, int key, int width, int height) throws IOException {
		Bitmap bitmap;
		bitmap = getBitmap(reader, length, key, width, height);
		
		return bitmap == null ? null : new BitmapDrawable(LibConstants.getCtx().getResources(), bitmap);
	}
	
	/**
	 * With fileOpen set, it also writes the bitmap as a JPEG to /temp/bitmap.jpg in a location
	 * from StorageUtils.buildStoragePath, sized by the book file length. Without enough space it
	 * only returns the drawable.
	 */
	public static Drawable getDrawable(RandomFileReader reader, int length, int key, int width, int height,boolean fileOpen) throws IOException {
		Bitmap bitmap = getBitmap(reader, length, key, width, height);
		String bigPicCache = null;
		File file = null;
		FileOutputStream fileOutputStream = null;
		
		if(fileOpen){
			StorageTarget storageTarget = StorageUtils.buildStoragePath("/temp/bitmap.jpg", reader.length());
			if(storageTarget.enoughToCreate){
				bigPicCache = storageTarget.getEnoughPath();
			}else{
				return bitmap == null ? null : new BitmapDrawable(bitmap);
			}
			file = new File(bigPicCache);
			fileOutputStream = new FileOutputStream(file);
			
			if(bitmap != null){
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			}
			fileOutputStream.close();
		}
		
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}
	
	public static final int BUFFER_SIZE = 65536;
	/**
	 * Size limits used by initBitmapBounds when BitmapPool has a bitmap.
	 */
	public static final int MAX_IMAGE_WIDTH = 240;
	public static final int MAX_IMAGE_HEIGHT = 320;

}
