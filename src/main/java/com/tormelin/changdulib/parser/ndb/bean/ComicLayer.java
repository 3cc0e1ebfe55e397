/*
 * Image layer that holds its decoded picture only weakly. read records where the encoded image
 * starts and, with cache set, skips over it. The picture is decoded on demand, and decoded again
 * once the garbage collector drops it.
 */
package com.tormelin.changdulib.parser.ndb.bean;

import android.graphics.drawable.Drawable;

import com.tormelin.changdulib.parser.ndb.NDBUtil;
import com.tormelin.changdulib.readfile.RandomFileReader;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class ComicLayer extends BaseLayer {
	
	private WeakReference<Drawable> picture;
	
	public boolean read(RandomFileReader reader, int key, boolean cache)
			throws IOException {
		// Reads its own header: a '$' byte, an int length and an int key. A missing marker returns
		// false after one byte has been consumed.
		if ((char) (reader.read()) != '$') {
			return false;
		}

		length = reader.readInt();
		this.key = reader.readInt();
		
		dataPosition = (int) reader.getFilePointer();
		
		if (cache) {
			// Four more bytes follow the image data; here they are skipped along with it.
			reader.skipBytes(length + 4);
			return true;
		} else {
			boolean re = loadData(reader);
			reader.skipBytes(4);
			return re;
		}
	}
	
	@Override
	public boolean loadData(RandomFileReader reader) throws IOException {
		if(picture != null && picture.get() != null){
			return true;
		}
		try {
			reader.seek(dataPosition);
			
			// Passing -1, -1 requests no size below the default limits of initBitmapBounds.
			picture = new WeakReference<Drawable>(getDrawable(reader, length, key, -1, -1));
		}catch(Throwable e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public void skip(RandomFileReader reader) throws IOException {
		reader.skipBytes(1);
		length = reader.readInt();
		// The 8 covers the key int before the data and the four trailing bytes.
		reader.skipBytes(length + 8);
	}
	
	@Override
	public void free() {
		super.free();
		picture = null;
	}
	
	public Drawable getDrawable(){
		if(picture == null || picture.get() == null){
			try{
				// loadData2 restores the reader position, so this reload leaves NDBUtil's reader
				// where it was.
				loadData2(NDBUtil.get().getReader());
			}catch(Exception e){e.printStackTrace();}
		}
		
		if(picture == null)return null;
		return picture.get();
	}
}
