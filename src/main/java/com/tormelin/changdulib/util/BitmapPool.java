/*
 * Keeps one shared pool of up to five RGB_565 bitmaps that are lent out and given back rather than
 * allocated for each use. lend(w,h) reuses the first entry not on loan, resizing it when needed,
 * or fills the first empty slot, and returns null when all five are on loan or allocation keeps
 * failing. giveback, reset and reclaim clear the loan flag, and setUsed tags an entry so a later
 * reclaim returns it. The release methods recycle bitmaps only when the pool is full and nothing
 * is on loan.
 */
package com.tormelin.changdulib.util;

import android.graphics.Bitmap;

public final class BitmapPool{
    private static final int BITMAPPOOL_MAX_SIZE = 5;

    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;
    
    /**
     * Pairs one bitmap with a loan flag and a state tag; the tag is set by setUsed and setJunk and
     * cleared to STATE_UNKNOWN by every giveBack.
     */
    private class StatedBitmap{

	private boolean lended = false;

	private Bitmap bitmap;

	public StatedBitmap(int w, int h) {
	    bitmap = Bitmap.createBitmap(w, h, BITMAP_CONFIG);
	}

	public final boolean isLended() {
	    return lended;
	}

	public final void lend() {
	    lended = true;
	}

	/**
	 * A size mismatch recycles the old bitmap and allocates a new one; on failure garbage
	 * collection is requested three times and allocation retried once. If that still fails, null
	 * is returned with the entry not on loan and its bitmap null, so a later call tries allocating
	 * again.
	 */
	public final Bitmap lend(int w, int h) {
	    if (bitmap != null && (bitmap.getWidth() != w || bitmap.getHeight() != h)) {
		try {
		    bitmap.recycle();
		} catch (Throwable ex) {
                    ex.printStackTrace();
                }
                finally{
                    bitmap = null;
                }
                try {
                    bitmap = Bitmap.createBitmap(w, h, BITMAP_CONFIG);
		} catch (Throwable ex) {
		    System.gc();
		    System.gc();
		    System.gc();
                    try {
                        bitmap = Bitmap.createBitmap(w, h, BITMAP_CONFIG);
                    } catch (Throwable exx) {
                        bitmap = null;
                        return bitmap;
		    }
		}
	    } else {
		if (bitmap == null) {
		    try {
			bitmap = Bitmap.createBitmap(w, h, BITMAP_CONFIG);
		    } catch (Throwable ex) {
			System.gc();
			System.gc();
			System.gc();
                        try {
                            bitmap = Bitmap.createBitmap(w, h, BITMAP_CONFIG);
                        } catch (Throwable exx) {
                            bitmap = null;
                            return bitmap;
			}
		    }
		}
	    }
	    // Each lent bitmap is cleared with color 0 so no earlier content shows through.
	    bitmap.eraseColor(0);
	    lended = true;
	    return bitmap;
	}

	public final void giveBack() {
	    lended = false;
            state = STATE_UNKNOWN;
	}

	/**
	 * Matches through Bitmap.equals on the held bitmap; an entry whose bitmap is null never
	 * matches.
	 */
	public final boolean equals(Bitmap bitmap1) {
	    return bitmap != null && bitmap.equals(bitmap1);
	}
        
        public static final int STATE_USED = 1;
        
        public static final int STATE_JUNK = -1;
        
        public static final int STATE_UNKNOWN = 0;

        private int state;
        
        public final int getState() {
            return state;
        }

        public final void setState(int state) {
            this.state = state;
        }
        
        public final void resetState() {
            this.state = STATE_UNKNOWN;
        }
    }

    private static BitmapPool pool = new BitmapPool();

    public static final BitmapPool getPool() {
	return pool;
    }
    
    private BitmapPool() {
	bitmaps = new StatedBitmap[BITMAPPOOL_MAX_SIZE];
    }
    
    private StatedBitmap[] bitmaps;

    /**
     * Incremented by lend(w,h) and giveback only; lend(Bitmap), reset and reclaim leave it
     * unchanged.
     */
    private volatile long operationCount = 0;

    public long getOperationCount() {
	return operationCount;
    }
    
    /**
     * Finds the entry by reference comparison, unlike giveback, and marks it lent again without
     * changing the operation count.
     */
    public final void lend(Bitmap bitmap){
        for (int i = 0; i < BITMAPPOOL_MAX_SIZE; i++) {
            if (bitmaps[i] == null) continue;
            if (bitmaps[i].bitmap == bitmap){
                if(!bitmaps[i].isLended()) bitmaps[i].lend();                    
            }
        }
    }
    
    /**
     * Free existing entries are preferred over empty slots, so the pool only grows when every
     * existing entry is on loan; a new entry is already w by h, so its lend call skips the resize.
     */
    public final Bitmap lend(int w, int h) {
        operationCount++;
        boolean find = false;
        StatedBitmap stateBitmap = null;
        
	/* find a bitmap that is not lent. */
	for (int i = 0; i < BITMAPPOOL_MAX_SIZE && !find; i++) {
	    if (bitmaps[i] == null) continue;
	    if (!bitmaps[i].isLended()) {
                stateBitmap = bitmaps[i];
                find = true;
                break;
	    }
	}

	/* if enable empty spot for new bitmap. */
	for (int i = 0; i < BITMAPPOOL_MAX_SIZE && !find; i++) {
	    if (bitmaps[i] == null){
                bitmaps[i] = new StatedBitmap(w, h);
                if (bitmaps[i] == null) return null;
                stateBitmap = bitmaps[i];
                find = true;
                break;
	    }
            
	}
	return stateBitmap == null ? null : stateBitmap.lend(w, h);
    }
    
    public final boolean hasBitmap() {
        for (int i = 0; i < BITMAPPOOL_MAX_SIZE; i++) {
            if (bitmaps[i] != null && bitmaps[i].bitmap != null && !bitmaps[i].bitmap.isRecycled())
            return true;
        }
        return false;
    }
    
    /**
     * Height of the first live bitmap not on loan, or 0 when there is none.
     */
    public final int getEnableBitmapHeight() {
        for (int i = 0; i < BITMAPPOOL_MAX_SIZE; i++) {
            if (bitmaps[i] != null && !bitmaps[i].isLended() && bitmaps[i].bitmap != null && !bitmaps[i].bitmap.isRecycled())
            return bitmaps[i].bitmap.getHeight();
        }
        return 0;
    }
    
    /**
     * The first loop returns without releasing anything unless all five slots hold a live bitmap
     * and none is on loan; only then are all of them recycled, the slots emptied and garbage
     * collection requested.
     */
    public final void releaseAllBitmap() {
        for (int i = 0; i < BITMAPPOOL_MAX_SIZE; i++) {
            if (bitmaps[i] == null || bitmaps[i].bitmap == null || bitmaps[i].bitmap.isRecycled())
                return;
            else if(bitmaps[i].isLended())
                return;
        }
        for (int i = 0; i < BITMAPPOOL_MAX_SIZE; i++) {
            if (bitmaps[i] != null && bitmaps[i].bitmap != null && !bitmaps[i].bitmap.isRecycled() && !bitmaps[i].isLended()) {
                bitmaps[i].bitmap.recycle();
                bitmaps[i] = null;
            }
        }
        System.gc();
    }
    
    /**
     * Has the same full and idle precondition as releaseAllBitmap, then recycles the first count
     * slots; e.g. count 2 empties slots 0 and 1 and keeps three, count 5 or more releases all, and
     * 0 or less does nothing.
     */
    public final void releaseBitmap(int count) {
        if (count <= 0) return;
        else if (count >= BITMAPPOOL_MAX_SIZE) {
            releaseAllBitmap();
            return;
        }
        for (int i = 0; i < BITMAPPOOL_MAX_SIZE; i++) {
            if (bitmaps[i] == null || bitmaps[i].bitmap == null || bitmaps[i].bitmap.isRecycled())
                return;
            else if(bitmaps[i].isLended())
                return;
        }
        for (int i = 0; i < count; i++) {
            if (bitmaps[i] != null && bitmaps[i].bitmap != null && !bitmaps[i].bitmap.isRecycled() && !bitmaps[i].isLended()) {
                bitmaps[i].bitmap.recycle();
                bitmaps[i] = null;
            }
        }
        System.gc();
    }

    /**
     * Only the first matching entry is freed, and its state tag is reset as well.
     */
    public final void giveback(Bitmap bitmap) {
        operationCount++;
	/* find the bitmap in pool and mark it as unused. */
	for (StatedBitmap statedBitmap : bitmaps) {
	    if (statedBitmap == null)continue;
	    if (statedBitmap.equals(bitmap)){
		statedBitmap.giveBack();
		break;
	    }
	}
    }

    /**
     * Frees every entry whoever still holds its bitmap, and resets all state tags.
     */
    public final void reset() {
	for (StatedBitmap statedBitmap : bitmaps){
            if (statedBitmap != null) statedBitmap.giveBack();
        }
    }
    
    /**
     * give back bitmaps marked as used.
     */
    public final void reclaim() {
        // Only entries tagged STATE_USED are freed; entries tagged STATE_JUNK or untagged keep
        // their loan flag.
        for (StatedBitmap statedBitmap : bitmaps) {
            if(statedBitmap == null) continue;
            if(statedBitmap.getState()==StatedBitmap.STATE_USED) statedBitmap.giveBack();
        }
    }
    
    /**
     * mark it to be used
     * @param bitmap
     * @return
     */
    public final boolean setUsed(Bitmap bitmap){
        if(bitmap != null){
            for (StatedBitmap statedBitmap : bitmaps) {
                if(statedBitmap == null) continue;
                if(statedBitmap.equals(bitmap)){
                    statedBitmap.setState(StatedBitmap.STATE_USED);
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * mark it to be releaseed
     * @param bitmap
     * @return
     */
    public final boolean setJunk(Bitmap bitmap){
        // Uses the same lookup as setUsed and returns false for null or a bitmap not in the pool;
        // reclaim does not act on this tag.
        if(bitmap != null){
            for (StatedBitmap statedBitmap : bitmaps) {
                if(statedBitmap == null) continue;
                if(statedBitmap.equals(bitmap)){
                    statedBitmap.setState(StatedBitmap.STATE_JUNK);
                    return true;
                }
            }
        }
        return false;
    }
}
