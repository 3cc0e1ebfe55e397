/*
 * Parses book files through a RandomFileReader into metadata plus page or chapter structures, then
 * drives page and in-page object navigation over the result. getInstance keeps one shared instance
 * per file path; its constructor reads the header type and hands the section scan to read1, read2
 * or read3, each of which walks '#'-prefixed sections. Type 1 fills an NdbType1File and inflates
 * its chapter text into a temp file, type 2 records section positions and reads ComicLayers, and
 * type 3 builds a PageIndex list that is regrouped by attribute. Navigation keeps a window of
 * previous, current and next PageLayer objects around actualPageIndex, and object navigation walks
 * the PointRect areas of the current page. The static record helpers re-scan a file with their own
 * reader to convert reading positions between the Android and iOS record forms.
 */
package com.tormelin.changdulib.parser.ndb;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tormelin.changdulib.parser.ndb.bean.BaseLayer;
import com.tormelin.changdulib.parser.ndb.bean.Book;
import com.tormelin.changdulib.parser.ndb.bean.Catalogue;
import com.tormelin.changdulib.parser.ndb.bean.Chapter;
import com.tormelin.changdulib.parser.ndb.bean.ChapterCollection;
import com.tormelin.changdulib.parser.ndb.bean.ComicLayer;
import com.tormelin.changdulib.parser.ndb.bean.Magazine;
import com.tormelin.changdulib.parser.ndb.bean.NdbType1File;
import com.tormelin.changdulib.parser.ndb.bean.PageIndex;
import com.tormelin.changdulib.parser.ndb.bean.PageLayer;
import com.tormelin.changdulib.parser.ndb.bean.PointRect;
import com.tormelin.changdulib.parser.ndb.bean.ThumbsLayer;
import com.tormelin.changdulib.readfile.BitConverter;
import com.tormelin.changdulib.readfile.RandomFileReader;
import com.tormelin.changdulib.util.storage.StorageTarget;
import com.tormelin.changdulib.util.storage.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;

/**
 * All parsing and navigation state lives in instance fields declared after the methods. The static
 * conversion helpers near the end open their own readers and never touch the shared instance.
 */
public class NDBUtil {

    public static final boolean SHOW_AD = false;

    /**
     * Tracks the page the caller sees. jumpTo sets it even when the window does not move, and
     * resetCurPageLayer() falls back to it for out-of-range requests. It is public, so outside
     * writes change what resetCurPageLayer() reloads.
     */
    public int curPageIndex = 0;

    /**
     * The shared instance. getInstance replaces it when the path changes or isAvailable fails, and
     * resetInstance only drops the reference.
     */
    private static NDBUtil ndb;

    /**
     * Set by getInstance before the constructor runs, because parsing, isAvailable and the temp
     * and cover helpers build names from the part between the last '/' and the last '.'. For
     * example, "/sdcard/books/abc.ndb" gives "abc", which becomes "/temp/abc.txt" and
     * "/covers/abc.jpg".
     */
    public static String ndbFileName;

    /**
     * The whole file is parsed here. AsyncReader is initialized only when read() succeeds; on
     * failure reader stays null, so isAvailable returns false and the next getInstance call
     * rebuilds the instance.
     */
    private NDBUtil(final String filePath) {
        this.filePath = filePath;
        if (read())
            AsyncReader.initialize(filePath);
    }

    public NdbType1File getNdbType1File() {
        return ndbType1File;
    }

    /**
     * A null path returns the current instance untouched. A matching path with an available
     * instance is reused as-is. Otherwise the old instance is destroyed, which closes its reader
     * and temp file and shuts down AsyncReader, and a fresh instance parses the file again.
     */
    public static NDBUtil getInstance(String filePath) {
        if (filePath == null) {
            return ndb;
        }

        ndbFileName = filePath;

        if (ndb == null) {
            ndb = new NDBUtil(filePath);
        } else {
            if (!(ndb.isAvailable() && filePath.equals(ndb.filePath))) {
                ndb.destroy();
                ndb = null;
                ndb = new NDBUtil(filePath);
            }
        }
        return ndb;
    }

    /**
     * Unlike the replacement path in getInstance, this does not call destroy, so the dropped
     * instance's reader and temp file are not closed here.
     */
    public static void resetInstance() {
        ndb = null;
    }

    public static NDBUtil get() {
        return ndb;
    }

    public String getFilePath() {
        return filePath;
    }

    public RandomFileReader getReader() {
        return reader;
    }

    /**
     * Index of currentPageLayer inside the three-slot window. It starts at Integer.MIN_VALUE so
     * that a first jump to an ordinary page index matches none of the shortcut cases and loads all
     * slots fresh.
     */
    private int actualPageIndex = Integer.MIN_VALUE;

    /**
     * Returns a window slot when index is actualPageIndex or one step from it. For example, with
     * actualPageIndex 5, index 6 yields nextPageLayer. Any other in-range index gets a new
     * PageLayer built from pageIndexs with its sequence set but nothing read yet; out-of-range
     * indexes give null. Reading the layer is left to jumpTo.
     */
    public PageLayer getPageLayer(int index) {
        if (index == actualPageIndex && currentPageLayer != null) {
            return currentPageLayer;
        }

        if (index == actualPageIndex + 1 && nextPageLayer != null) {
            return nextPageLayer;
        }

        if (index == actualPageIndex - 1 && previousPageLayer != null) {
            return previousPageLayer;
        }

        PageLayer pageLayer = null;
        if (index >= 0 && index < pageIndexs.size()) {
            PageIndex pageIndex = pageIndexs.get(index);
            pageLayer = new PageLayer(pageIndex);
            pageLayer.setSequence(index);
        }
        return pageLayer;
    }

    public void resetCurPageLayer() {
        resetCurPageLayer(curPageIndex);
    }

    /**
     * An index outside pageIndexs falls back to curPageIndex. pageAreas is assigned only here,
     * from the current layer, so the object-navigation methods need this called at least once
     * after a page is loaded. If there is no current layer, pageAreas keeps its old list.
     */
    public void resetCurPageLayer(int index) {
        jumpTo(index < 0 || index >= pageIndexs.size() ? curPageIndex : index);

        if (currentPageLayer != null) {
            pageAreas = currentPageLayer.getPageAreas();
        }
    }

    /**
     * Slides the previous/current/next window instead of rebuilding it. A step of +1 shifts the
     * slots left and frees the old previous layer, and -1 mirrors that. A step of ±2 keeps one
     * layer as the new neighbour: moving from 5 to 7 turns the old next (page 6) into previous and
     * frees pages 4 and 5. Any other distance frees all three slots. Afterwards the current layer
     * is created and read if needed, and empty neighbour slots are refilled.
     */
    private void jumpTo(int index) {
        if (actualPageIndex != index) {
            if (index == actualPageIndex + 1) {
                free(previousPageLayer);
                previousPageLayer = currentPageLayer;
                currentPageLayer = nextPageLayer;
                nextPageLayer = null;
            } else {
                if (index == actualPageIndex - 1) {
                    free(nextPageLayer);
                    nextPageLayer = currentPageLayer;
                    currentPageLayer = previousPageLayer;
                    previousPageLayer = null;
                } else {
                    if (index == actualPageIndex + 2) {
                        free(previousPageLayer, currentPageLayer);
                        previousPageLayer = nextPageLayer;
                        nextPageLayer = null;
                        currentPageLayer = null;
                    } else {
                        if (index == actualPageIndex - 2) {
                            free(currentPageLayer, nextPageLayer);
                            nextPageLayer = previousPageLayer;
                            previousPageLayer = null;
                            currentPageLayer = null;
                        } else {
                            free(previousPageLayer, currentPageLayer, nextPageLayer);
                            previousPageLayer = null;
                            currentPageLayer = null;
                            nextPageLayer = null;
                        }
                    }
                }
            }
            // Runs free2 on both neighbour slots after every real move, including a layer that was
            // just demoted from current, while the current layer is left intact.
            free2(previousPageLayer, nextPageLayer);
            System.gc();
            // Every slot that could match has been reassigned or nulled at this point, so
            // getPageLayer builds a fresh layer whenever the current slot is empty.
            if (currentPageLayer == null) {
                currentPageLayer = getPageLayer(index);
            }

            // A layer that moved in from a neighbour slot and already has children is not read
            // again. A read failure is only printed, and the unread layer stays current.
            if (currentPageLayer != null && currentPageLayer.getChildren() == null) {
                try {
                    currentPageLayer.read(reader, 0, true);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // actualPageIndex is updated before the neighbour refill, so getPageLayer compares
            // against the new index. At page 0, index - 1 is out of range and previousPageLayer
            // stays null.
            actualPageIndex = index;
            curPageIndex = index;
            if (previousPageLayer == null) {
                previousPageLayer = getPageLayer(index - 1);
            }
            if (nextPageLayer == null) {
                nextPageLayer = getPageLayer(index + 1);
            }
        }
        // These also run when index equals actualPageIndex, so jumping to the current page rewinds
        // object navigation to the first area.
        curPageIndex = index;
        curObjectIndex = 0;
    }

    /**
     * Destroys each non-null layer passed in; null slots from the window are skipped.
     */
    private void free(BaseLayer... layers) {
        for (BaseLayer layer : layers) {
            if (layer != null) {
                layer.destroy();
            }
        }
    }

    private void free2(PageLayer... layers) {
        for (PageLayer layer : layers) {
            if (layer != null) {
                layer.free2();
            }
        }
    }

    /**
     * Called from getInstance before an instance is replaced. It destroys the current layer,
     * clears the page lists, closes the reader and the type 1 temp file (ignoring close errors)
     * and shuts down AsyncReader.
     */
    private void destroy() {
        if (currentPageLayer != null) {
            currentPageLayer.destroy();
        }
        pageIndexs = null;
        commonPageIndexs = null;
        closeReader(reader);
        reader = null;
        if (ndbType1TempFile != null) {
            try {
                ndbType1TempFile.close();
            } catch (IOException e) {
            }
            ndbType1TempFile = null;
        }
        AsyncReader.shutdown();
    }

    /**
     * Needs a current page layer; callers such as getPointRect rely on catching the failure when
     * there is none.
     */
    public ThumbsLayer getThumbLayer() {
        return currentPageLayer.getThumbsLayer();
    }

    /**
     * A neighbour that does not exist at the edge of the book counts as ready, so page 0 depends
     * only on the next layer.
     */
    public boolean isReady() {
        return isPreviousReady() && isNextReady();
    }

    private boolean isPreviousReady() {
        // When hasPrePage is true, jumpTo has filled previousPageLayer through getPageLayer(index
        // - 1), which is in range, so the slot is non-null here.
        return !hasPrePage() || previousPageLayer.isReady();
    }

    private boolean isNextReady() {
        return !hasNextPage() || nextPageLayer.isReady();
    }

    /**
     * 获取封面图片（先读取封面段，否则使用PageLayer来读取数据）
     *
     * @return Drawable 图片封面
     */
    public Drawable getCoverDrawable(int width, int height) {
        // The reader position is saved and restored in finally, so a caller in the middle of a
        // read keeps its place. A saved position of 0 is not restored. Any exception is printed
        // and yields null.
        long currentPosition = reader.getPosition();
        try {
            Section section = getSection(SECTION_ID_COVER);

            if (section != null) {
                reader.seek(section.position);
                // A null drawable from the cover section is not final: control falls through to
                // the first page's layer.
                Drawable dra = BaseLayer.getDrawable(reader, section.length, 0, width, height);
                if (dra != null) {
                    return dra;
                }
            }
            return getPageLayer(0).getCoverDrawable(reader, width, height);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (currentPosition > 0) {
                try {
                    reader.seek(currentPosition);
                } catch (IOException e1) {
                  
                }
            }
        }
        return null;
    }

    /**
     * An out-of-range index is clamped to the last area: with 5 rects, both 9 and -1 become 4. An
     * empty list or a missing current page throws inside the try and returns null.
     */
    public PointRect getPointRect(int index) {
        try {
            List<PointRect> rects;
            rects = getThumbLayer().getPointRects();
            if (index < 0 || index > rects.size() - 1) {
                index = rects.size() - 1;
            }
            return (rects.get(index));
        } catch (Exception e) {
        	return null;
        }
    }
    
    /**
     * Jump type 1 resolves a child object of the current page, type 2 moves to another page, and
     * any other type returns null without moving. The page target is clamped into the page list,
     * so jumpIndex 50 in a 40-page book goes to page 39, and a negative value goes to page 0.
     */
    public BaseLayer jumpTo(PointRect pointRect){
    	BaseLayer layer = null;
    	if (pointRect == null) {
            return null;
        }
        switch (pointRect.jumpType) {
            // jump to a child object of the current page
            case 1:
                layer = getChildLayer(pointRect);
                break;

            // jump to another page
            case 2:
            	int pageIndexSequence = pointRect.jumpIndex;
                if (pageIndexSequence < 0) {
                    pageIndexSequence = 0;
                }

                if (pageIndexSequence > pageIndexs.size() - 1) {
                	pageIndexSequence = pageIndexs.size() - 1;
                }
                
                // Leaving a directory-attribute page records where it was, so getCatalogPageIndex
                // can return to that page rather than the first directory page.
                if(isCatalogPage()){
                	this.catalogIndex = curPageIndex;
                }
                
        		jumpTo(pageIndexSequence);
                layer = currentPageLayer;
                break;
                
            default:
                break;
        }
        return layer;
    }
    
    /**
     * The rect's jumpIndex is clamped to the last child, so index 9 with 4 children picks child 3.
     * Negative indexes, empty children or empty pageAreas give null, and so does a ThumbsLayer
     * child. Only a successful match moves curObjectIndex to the rect's position in pageAreas.
     */
    private BaseLayer getChildLayer(PointRect rect){
    	BaseLayer layer = null;
    	if (rect == null) {
            return null;
        }
    	short index = rect.jumpIndex;
        List<BaseLayer> children = currentPageLayer.getChildren();
        if (children.size() > 0 && pageAreas.size() > 0 && index >= 0) {
            BaseLayer baseLayer = children.get(Math.min(index, children.size() - 1));
            if (!(baseLayer instanceof ThumbsLayer)) {
            	layer = baseLayer;
            }
        }
        
    	
    	if(layer != null){
            setObjectIndex(rect);
    	}
    	return layer;
    }
    
    /**
     * Resolves an area of the current page by position, using the clamping of getPointRect(int).
     */
    public BaseLayer getChildLayer(int index){
    	return getChildLayer(getPointRect(index));
    }

    /**
     * Compares by identity, so only the PointRect instance taken from pageAreas matches. If
     * nothing matches, curObjectIndex keeps its previous value.
     */
    private void setObjectIndex(PointRect pointRect) {
        int size = pageAreas.size();
        for (int index = 0; index < size; index++) {
            if (pageAreas.get(index) == pointRect) {
                curObjectIndex = index;
                break;
            }
        }
    }

    /**
     * Goes through jumpTo(PointRect), so an area whose jump type is 2 changes the page instead of
     * returning a child.
     */
    public BaseLayer getCurPageObject() {
        return jumpTo(pageAreas.get(curObjectIndex));
    }

    public boolean hasNextPage() {
        // Page counts come from pageIndexs, which only read3 builds, so page navigation applies to
        // type 3 books.
        return curPageIndex < pageIndexs.size() - 1;
    }

    public boolean hasPrePage() {
        return curPageIndex > 0;
    }

    public boolean nextPage() {
        if (hasNextPage()) {
            jumpTo(curPageIndex + 1);
            return true;
        }
        return false;
    }

    public boolean previousPage() {
        if (hasPrePage()) {
            jumpTo(curPageIndex - 1);
            return true;
        }
        return false;

    }

    public boolean hasNextObject() {
        // An empty pageAreas gives size - 1 = -1, so this returns false.
        return curObjectIndex < pageAreas.size() - 1;
    }

    public boolean hasNextPageObject() {
        // Checks readiness first, and only then whether the neighbour exists and has a visible
        // child.
        return isNextReady() && nextPageLayer != null && nextPageLayer.hasVisualChild();
    }

    public boolean hasPreviousPageObject() {
        return isPreviousReady() && previousPageLayer != null && previousPageLayer.hasVisualChild();
    }

    public boolean nextObject() {
        if (hasNextObject()) {
            curObjectIndex++;
            return true;
        }
        return false;
    }

    public boolean hasPreObject() {
        return curObjectIndex > 0;
    }

    public boolean previousObject() {
        if (hasPreObject()) {
            curObjectIndex--;
            return true;
        }
        return false;
    }

    public PointRect getPointRect() {
        return pageAreas.get(curObjectIndex);
    }

    /**
     * The first int must equal the tag constant, the second int is skipped and the third is
     * returned as the type. A mismatch or an IOException yields -1. The reader is left just past
     * these 12 bytes, which is where read1, read2 and read3 begin their section scans.
     */
    public static int getNDBType(RandomFileReader reader){
    	final int NDB2 = 0x4B42444E;

        try {
			reader.seek(0);
			int tag = reader.readInt();
			if (tag != NDB2) {
				return -1;
			}
			reader.readInt();
			return reader.readInt();
		} catch (IOException e) {
			return -1;
		}
    }
    
    public int getNDBType() {
        return ndbType;
    }
    
    /**
     * The type is kept in ndbType for getBook and isAvailable. An unknown type throws
     * InvalidFormatException, which read() catches.
     */
    private void read(RandomFileReader reader) throws IOException {
    	ndbType = getNDBType(reader);
        switch (ndbType) {
            case 1:
                this.read1(reader);
                break;

            case 2:
                this.read2(reader);
                break;
            case 3:
                this.read3(reader);
                break;

            default:
                throw new InvalidFormatException("invalid book type: " + ndbType);
        }
    }
    
    /**
     * Any Throwable during opening or parsing closes the reader and nulls it, so a failed parse
     * leaves the instance unavailable. Exceptions caught inside read1 and read3 do not reach here,
     * so those paths can still return true with partial data.
     */
    private boolean read(){
    	try{
    		reader = RandomFileReader.newInstance(filePath);    		
            if(reader != null){
            	read(reader);
            	return true;
            }
    	}catch (Throwable e) {
    		if (reader != null){
    			try {
    				reader.close();
    				reader = null;
    			} catch (IOException ex) {

    			}
    		}
    	}
    	return false;
    }

    /**
     * A type 1 book also needs its inflated text file "/temp/<name>.txt" to exist in either the
     * extended or the internal storage target. The check goes through the static instance and
     * ndbFileName rather than this object's fields.
     */
    public boolean isAvailable() {
        if (reader == null) {
            return false;
        }

        //判断临时文件是否存在
        if (ndb.getNDBType() == 1) {
            StorageTarget storageTarget = StorageUtils.buildStoragePath("/temp/" + ndbFileName.substring(ndbFileName.lastIndexOf("/") + 1, ndbFileName.lastIndexOf(".")) + ".txt", 0);
            if (!storageTarget.isExtendTargetExist() && !storageTarget.isMemoryTargetExist()) {
                return false;
            }
        }

        return true;
    }

    /**
     * A book without a feature-code section is open to every device. Otherwise the stored value
     * must equal getSerialNumber exactly.
     */
    public boolean hasAuthorized(Context context) {
        if (TextUtils.isEmpty(featureCode)) {
            return true;
        }

        String serialNumber = getSerialNumber(context);
        if (featureCode.equals(serialNumber)) {
            return true;
        }
        return false;
    }

    /**
     * Tries each identifier in turn until one is non-empty: subscriber id, device id, the Wi-Fi
     * MAC with ':', '-' and '.' removed (so 00:11:22:33:44:55 becomes 001122334455), then
     * ANDROID_ID, and finally generateFakeSn. A null context goes straight to generateFakeSn.
     */
    public static String getSerialNumber(Context context) {
        String serialNumber = null;

        if (context == null) {
            return generateFakeSn();
        }

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        serialNumber = manager.getSubscriberId();

        if (TextUtils.isEmpty(serialNumber)) {
            serialNumber = manager.getDeviceId();
        }

        if (TextUtils.isEmpty(serialNumber)) {
            WifiManager wifiMng = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiMng.getConnectionInfo();
            serialNumber = info.getMacAddress();
            if (!TextUtils.isEmpty(serialNumber)) {
                serialNumber = serialNumber.replaceAll(":", "");
                serialNumber = serialNumber.replaceAll("-", "");
                serialNumber = serialNumber.replaceAll("\\.", "");
            } else {
                serialNumber = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }

        if (TextUtils.isEmpty(serialNumber)) {
            serialNumber = generateFakeSn();
        }

        return serialNumber;
    }

    /**
     * Orders pages by attribute: prefix (1), directory (3), common (0), suffix (2).
     */
    private void sortPageIndexes() {
        // Only attributes 0 to 3 are kept; any other value drops the page from pageIndexs. counts
        // is indexed by attribute value, and commonPageIndexs receives the positions that common
        // pages take in the regrouped list.
        List<PageIndex> prefix = new ArrayList<PageIndex>();
        List<PageIndex> suffix = new ArrayList<PageIndex>();
        List<PageIndex> common = new ArrayList<PageIndex>();
        List<PageIndex> directory = new ArrayList<PageIndex>();

        commonPageIndexs = new ArrayList<Integer>();
        for (PageIndex pageIndex : pageIndexs) {
            switch (pageIndex.mAttrib) {
                case 0:
                    common.add(pageIndex);
                    break;

                case 1:
                    prefix.add(pageIndex);
                    break;

                case 2:
                    suffix.add(pageIndex);
                    break;

                case 3:
                    directory.add(pageIndex);
                    break;
            }
        }

        pageIndexs.clear();
        counts[1] = prefix.size();
        pageIndexs.addAll(prefix);
        counts[3] = directory.size();
        pageIndexs.addAll(directory);
        int size = common.size();
        counts[0] = size;
        // size is re-read here as the position after the prefix and directory pages. With 2
        // prefix, 1 directory, 3 common and 1 suffix pages, commonPageIndexs becomes [3, 4, 5],
        // and counts holds 3, 2, 1, 1 for attributes 0, 1, 2, 3.
        size = pageIndexs.size();
        for (int i = 0; i < common.size(); i++) {
            commonPageIndexs.add(size + i);
        }
        pageIndexs.addAll(common);
        counts[2] = suffix.size();
        pageIndexs.addAll(suffix);
    }

    /**
     * Records all sections first, then seeks to the data section and reads ComicLayers one after
     * another until a read reports false. It expects a data section to exist. If the short that
     * follows the last layer equals 0x12 (the feature-code section id), one more section is read.
     * The reader is then returned to where the section scan stopped.
     */
    private void read2(RandomFileReader reader) throws IOException {
        magazine = new Magazine();
		while (!reader.eof() && readContent2(reader)) {}
		
        Section section = sections.get(SECTION_DATA);
        
        long pointer = reader.getFilePointer();
        reader.seek(section.position);
        comicLayers = new ArrayList<ComicLayer>();
        
        while(true){
        	ComicLayer layer = new ComicLayer();
        	if(layer.read(reader, 0, true)){
        		comicLayers.add(layer);
        		
        		layer.getLength();
        	} else {
        		break;
        	}
        }
        
        // This short is read straight after the failed layer read, so its value depends on where
        // ComicLayer.read left the reader.
        short type = reader.readShort();
        if(type == 0x12){
        	short count = reader.readShort();
        	int length = reader.readInt();
        	
        	readSection(type, count, length, reader);
        }
        reader.seek(pointer);
    }
    
    public ComicLayer getComicLayer(int index){
    	ComicLayer comicLayer = null;
    	// Returns null for a negative or too-large index, and for any index when no comic layers
    	// have been read.
    	if(index >= 0 && comicLayers != null && index < comicLayers.size()){
    		comicLayer = comicLayers.get(index);
    	}
    	return comicLayer;
    }
    
    public int getComicPageCount(){
    	return comicLayers == null ? 0 : comicLayers.size();
    }
    
    /**
     * The section must hold whole ints: a length of 12 gives three entries. A missing section, a
     * length not divisible by 4, a length past the end of the file or an IOException gives null.
     * The reader is left at the end of the section rather than restored.
     */
    public int[] getChapterIndexes(){
    	if(sections == null){
    		return null;
    	}
    	Section section = sections.get(SECTION_CHAPTER_INDEX);
    	if(section == null || section.length % 4 !=0){
    		return null;
    	}
    	
    	try {
    		reader.seek(section.position);
    		if (!isValidLength(reader, section.length)) {
    			return null;
    		}
    		int[] result = new int[section.length / 4];
    		for (int index = 0; index < result.length; index++) {
				result[index] = reader.readInt();
			}
			return result;
		} catch (IOException e) {
			
		}
		return null;
    }
    
    /**
     * Each record is a short title length, 2 skipped bytes, the title bytes passed through
     * Encypt.encypt with the section key, then an int n and n skipped bytes. The counter advances
     * by 8 + title + n, so a 10-byte title with n = 4 consumes 22. A zero or negative title length
     * adds a null entry. An IOException returns null.
     */
    public List<String> getChapterTitles(){
    	if(sections == null){
    		return null;
    	}
    	Section section = sections.get(SECTION_CHAPTER);
    	if(section == null){
    		return null;
    	}
    	
    	try {
    		reader.seek(section.position);
    		List<String> result = new ArrayList<String>();
    		int len = 0;
    		int title_len = 0;
    		for (int index = 0; index < section.length;) {
				title_len = reader.readShort();
				reader.skipBytes(2);
				if (title_len > 0) {
					byte[] encryptedBytes = new byte[title_len];
					reader.read(encryptedBytes, 0, title_len);
					result.add(BitConverter.getString(Encypt.encypt(encryptedBytes, section.key)));
				} else {
					result.add(null);
				}
				len = reader.readInt();
				reader.skipBytes(len);
				index += 8 + title_len + len;
			}
			return result;
		} catch (IOException e) {
			
		}
		return null;
    }

    /**
     * Starts pageIndexs and the magazine before scanning, because readSection and readContent3
     * write into them. Exceptions are printed rather than thrown, so read() treats a partly
     * scanned file as loaded.
     */
    private void read3(RandomFileReader reader) throws IOException {
        try {
            pageIndexs = new ArrayList<PageIndex>();
            magazine = new Magazine();
            while (!reader.eof() && readContent3(reader)) {
            }
            sortPageIndexes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the scan, copies the cover bytes to "/covers/<name>.jpg" in chunks of at most 5000
     * bytes: a 12000-byte cover is copied as 5000, 5000 and 2000. The copy stops early if the
     * reader returns a negative count. It needs a cover section. Any exception is printed and
     * leaves the cover path unset.
     */
    private void read1(RandomFileReader reader) throws IOException {
        try {
            ndbType1File = new NdbType1File();
            while (!(reader.eof()) && readType1Content(reader)) {
            }

            reader.seek(ndbType1File.getCover().getPos());
            String coverPath = StorageUtils.getAbsolutePathIgnoreExist("/covers/" + ndbFileName.substring(ndbFileName.lastIndexOf("/") + 1, ndbFileName.lastIndexOf(".")) + ".jpg");
            
            File coverFile = new File(coverPath);
            FileOutputStream fos = new FileOutputStream(coverFile);
            byte[] bytes = new byte[5000];
            int count = 0;

            int len = ndbType1File.getCover().getLength();
            try {
                while (len > 0) {
                    count = reader.read(bytes, 0, len > 5000 ? 5000 : len);
                    if (count < 0)
                        break;
                    len -= count;
                    fos.write(bytes, 0, count);
                }
            } finally {
                fos.close();
            }
            ndbType1File.setCoverPath(coverPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every section starts with '#', then a short type, a short count and an int length; any other
     * first byte ends the scan. A chapter section with count 0 holds the chapter list. A chapter
     * section with another count holds a text block that is passed through Encypt.encypt and
     * inflated into the temp file. The list must come before the text blocks, because it is what
     * sets ndbTempFileAlreadyExit.
     */
    private boolean readType1Content(RandomFileReader reader) throws IOException {
        final int CONTENT_START_FLAG = '#';

        char ch = (char) reader.read();

        if (ch != CONTENT_START_FLAG) {
            return false;
        } else {
            short type = reader.readShort();
            short count = reader.readShort();
            int length = reader.readInt();
            if (type != SECTION_CHAPTER) {
                readType1Section(type, count, length, reader);
            } else {
                int key = reader.readInt();
                if (count == 0) {
                    ChapterCollection chapterCollection = new ChapterCollection();
                    short chapter_len = 0;
                    short chapter_offset2 = 0;
                    int chapter_offset = 0;
                    // For each entry, the name is passed through the section key and the second
                    // short is kept as the chapter's offset. The counter adds 8, the name length
                    // and the value of the trailing int.
                    for (int i = 0; i < length - 1;) {
                        chapter_len = reader.readShort();
                        chapter_offset2 = reader.readShort();
                        byte[] encryptedBytes = new byte[chapter_len];
                        reader.read(encryptedBytes);
                        String chapterName = BitConverter.getString(Encypt.encypt(encryptedBytes, key));
                        chapterCollection.add(new Chapter(chapterName, chapter_offset2));
                        chapter_offset = reader.readInt();
                        i += 8 + chapter_len + chapter_offset;
                    }
                    ndbType1File.setChapters(chapterCollection);

                    // If the temp text already exists in either storage target, its path is
                    // reused. Setting the flag makes every later text block be skipped rather than
                    // inflated again.
                    StorageTarget storageTarget = StorageUtils.buildStoragePath("/temp/" + ndbFileName.substring(ndbFileName.lastIndexOf("/") + 1, ndbFileName.lastIndexOf(".")) + ".txt", 0);
                    String absolutePath = storageTarget.isExtendTargetExist() ? storageTarget.getExtendTargetPath() : storageTarget.getMemoryTargetPath();
                    if (storageTarget.isExtendTargetExist() || storageTarget.isMemoryTargetExist()) {
                        ndbTempFileAlreadyExit = true;
                        ndbType1File.setAbsolutePath(absolutePath);
                    }
                } else {
                	if(ndbTempFileAlreadyExit == false){
	                    // A length past the end of the file is rejected before the buffer is
	                    // allocated.
	                    if (!isValidLength(reader, length)) {
	                        throw new InvalidFormatException("invalid section length: " + length);
	                    }
	                    byte[] encryptedBytes = new byte[length];
	                    reader.read(encryptedBytes);
	                    decompressZipDataToFile(Encypt.encypt(encryptedBytes, key));
                	} else{
                		reader.skipBytes(length);
                	}
                }
            }

            return true;
        }
    }

    /**
     * 解压缩数据为指定的格式
     */
    private void decompressZipDataToFile(byte[] source) {
        if (ndbTempFileAlreadyExit) {
            return;
        }
        Inflater inf = new Inflater();
        inf.setInput(source);
        byte[] result = new byte[source.length * 4];

        try {
            int resultLength = 0;
            while (!inf.finished()) {
                // Growth is checked before each inflate call, so the remaining space passed to
                // inflate is never zero.
                if (resultLength == result.length) {
                    result = Arrays.copyOf(result, result.length * 2 + 1);
                }
                int n = inf.inflate(result, resultLength, result.length - resultLength);
                if (n == 0 && (inf.needsInput() || inf.needsDictionary())) {
                    break;
                }
                resultLength += n;
            }
            for (int i = 0; i < resultLength - 1; i++) {
                if (result[i] == ')' && result[i + 1] == ' ') {
                    result[i] = '\n';
                    result[i + 1] = 0x00;
                }
            }

            // The file is created on the first block only. It goes where the storage target
            // reports room for this block's length, otherwise to the default path. Missing parent
            // folders are created. writeChar puts two bytes at the start, high byte first, before
            // any text.
            if (ndbType1TempFile == null) {
                String tempFilepath = "/temp/" + ndbFileName.substring(ndbFileName.lastIndexOf("/") + 1, ndbFileName.lastIndexOf(".")) + ".txt";
                StorageTarget storageTarget = StorageUtils.buildStoragePath(tempFilepath, resultLength);
                if (storageTarget.isEnoughToCreate()) {
                    tempFilepath = storageTarget.getEnoughPath();
                } else {
                    tempFilepath = StorageUtils.getAbsolutePathIgnoreExist(tempFilepath);
                }
                ndbType1File.setAbsolutePath(tempFilepath);

                File tempFile = new File(tempFilepath);
                if (!tempFile.getParentFile().exists()) {
                    tempFile.getParentFile().mkdirs();
                }
                ndbType1TempFile = new RandomAccessFile(tempFile, "rw");
                ndbType1TempFile.writeChar(0xFFFE);
            }

            // Each block is written at the current end of the file, so blocks keep the order in
            // which the section scan meets them.
            ndbType1TempFile.seek(ndbType1TempFile.length());
            ndbType1TempFile.write(result, 0, resultLength);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Releases the inflater's native resources even when inflation or the file write failed,
        // since those exceptions are caught above.
        inf.end();
    }

    /**
     * Every section starts with its int key. For the cover, only the position after the key and
     * the length are recorded. Text fields are passed through the key and converted to strings.
     * For the ID section, the raw bytes are also hex-encoded into guidBytes. Any other type is
     * skipped by length.
     */
    private void readType1Section(short type, short count, int length, RandomFileReader reader) throws IOException {
        int key = reader.readInt();
        byte[] data;
        switch (type) {
            case SECTION_COVER:
                ndbType1File.setCover((int) reader.getPosition(), length);
                reader.skipBytes(length);
                break;

            case SECTION_AUTHOR:
            case SECTION_TITLE:
            case SECTION_YEAR:
            case SECTION_MONTH:
            case SECTION_DAY:
            case SECTION_PUBLISHER:
            case SECTION_ID:
            case SECTION_INTRODUCE:
            case SECTION_FEATURE_CODE:
                if (!isValidLength(reader, length)) {
                    throw new InvalidFormatException("invalid section length: " + length);
                }
                data = new byte[length];
                reader.read(data);
                if (type == SECTION_ID) {
                    guidBytes = getGuidByteStr(data);
                }
                String value = BitConverter.getString(Encypt.encypt(data, key));
                switch (type) {
                    case SECTION_TITLE:
                        ndbType1File.setTitle(value);
                        break;
                    case SECTION_AUTHOR:
                        ndbType1File.setAuthor(value);
                        break;
                    case SECTION_PUBLISHER:
                        ndbType1File.setPublisher(value);
                        break;
                    case SECTION_YEAR:
                        // Dates are parsed as shorts and stored as strings, so "2012" stays "2012"
                        // but "abc" or "40000" becomes "-1".
                        ndbType1File.setYear(getShort(value, -1) + "");
                        break;
                    case SECTION_MONTH:
                        ndbType1File.setMonth(getShort(value, -1) + "");
                        break;
                    case SECTION_DAY:
                        ndbType1File.setDay(getShort(value, -1) + "");
                        break;
                    case SECTION_GENDER:
                        ndbType1File.setGender(value);
                        break;
                    case SECTION_INTRODUCE:
                        ndbType1File.setIntroduce(value);
                        break;
                    case SECTION_ID:
                        ndbType1File.setId(value);
                        break;
                    case SECTION_FEATURE_CODE:
                        featureCode = value;
                        break;
                }
                break;

            case SECTION_CHAP_OFF:
                if (!isValidLength(reader, length)) {
                    throw new InvalidFormatException("invalid section length: " + length);
                }
            	// Every offset after the first gets 2 added: stored ints [0, 100, 250] become [0,
            	// 102, 252]. A trailing remainder of fewer than 4 bytes is not read.
            	int[] chapOff = new int[length / 4];
            	int firstChapterOffset = 0;
                for (int i = 0; i < chapOff.length; i++) {
                	firstChapterOffset = i > 0 ? 2 : 0;
                    chapOff[i] = reader.readInt() + firstChapterOffset;
                }
                ndbType1File.setChapOff(chapOff);
                break;

            default:
                reader.skipBytes(length);
                break;
        }
    }

    private boolean readContent2(RandomFileReader reader) throws IOException {
        final int CONTENT_START_FLAG = '#';

        char ch = (char) reader.read();

        if (ch != CONTENT_START_FLAG) {
            return false;
        } else {
            // Java evaluates arguments left to right, so type, count and length are read in file
            // order.
            readSection(reader.readShort(), reader.readShort(), reader.readInt(), reader);
            return true;
        }
    }

    /**
     * For a chapter section with count 0, the key is discarded and the table is read as 6-byte
     * entries: a short attribute and an int. An 18-byte table gives entries at 0, 6 and 12.
     * Attribute 0xFFFF marks the int as a file offset of another section block, which is scanned
     * recursively before the position is restored. Those pages join the same list at that point.
     * Attribute 0xFF is stored as 0, a common page.
     */
    private boolean readContent3(RandomFileReader reader) throws IOException {
        final int CONTENT_START_FLAG = '#';

        char ch = (char) reader.read();

        if (ch != CONTENT_START_FLAG) {
            return false;
        } else {
            short type = reader.readShort();
            short count = reader.readShort();
            int length = reader.readInt();
            if (type != SECTION_CHAPTER) {
                readSection(type, count, length, reader);
            } else {
                reader.readInt();
                if (count == 0) {
                    int offset = 0;
                    short attrib = 0;
                    for (int i = 0; i < length - 1; i += 6) {
                        attrib = reader.readShort();
                        // The literal is cast to short because readShort is signed and returns -1
                        // for these bytes.
                        if (attrib == (short) 0xFFFF) {
                            offset = reader.readInt();
                            long curPos = reader.getFilePointer();
                            reader.seek(offset);
                            readContent3(reader);
                            reader.seek(curPos);
                        } else {
                            if (attrib == 0xFF) {
                                attrib = 0;
                            }
                            PageIndex pageIndex = new PageIndex();
                            pageIndex.mAttrib = attrib;
                            pageIndex.pagePosition = reader.readInt();
                            pageIndexs.add(pageIndex);
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * The magazine title is preferred, then the type 1 title, then the file name, so
     * "/books/a.ndb" gives "a.ndb".
     */
    public String getTitle() {
        String title = magazine != null ? magazine.getTitle() : (ndbType1File != null ? ndbType1File.getTitle() : null);
        if (title != null) {
            return title;
        }
        File file = new File(filePath);
        return file.getName();
    }

    public Magazine getMagazine() {
        return magazine;
    }

    /**
     * For type 1, the title fills both the name and the ezine order. The other types take their
     * fields from the magazine, and the page total and page description are added only when
     * pageIndexs exists. The size is the file length in bytes as a string. Any exception returns
     * null.
     */
    public Book getBook(String language) {
        try {
            Book book = new Book();
            if(ndbType == 1){
            	book.setName(ndbType1File.getTitle());
                book.setEzineOrder(ndbType1File.getTitle());
            	book.setFilePath(filePath);
            	book.setDesc(ndbType1File.getIntroduce());
                book.setSize(String.valueOf(reader.length()));
            }else{
                book.setName(magazine.getTitle());
                book.setEzineOrder(magazine.getSubTitle());
                book.setFilePath(filePath);
                book.setDate(magazine.getDate(language));
                book.setRootTag(magazine.getTag());
                if (pageIndexs != null) {
                    book.setTotalPage(pageIndexs.size());
                    book.setPageDesc(getStatus(0));
                }
                book.setDesc(magazine.getIntroduction());
                book.setSize(String.valueOf(reader.length()));
            }
            return book;
        } catch (Exception e) {
            return null;
        }
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }


    /**
     * Uses the current layer's own PageIndex, so the text matches the page that jumpTo loaded.
     */
    public String getStatus() {
        if (currentPageLayer != null) {
            return getStatus(currentPageLayer.getPageIndex(), curPageIndex);
        }
        return "";
    }

    public String getStatus(int curPageIndex) {
        if (curPageIndex >= 0 && curPageIndex < pageIndexs.size()) {
            return getStatus(pageIndexs.get(curPageIndex), curPageIndex);
        }
        return "";
    }

    /**
     * Adds the page's position inside its attribute group when that group has more than one page.
     * With counts[0] = 3 and common pages starting at list index 3, page 4 is second in its group
     * and gives "2/3", or "desc[2/3]" when a description exists. A one-page group returns the
     * description unchanged.
     */
    public String getStatus(PageIndex pageIndex, int curPageIndex) {
        String description = pageIndex.getDescription();
        if (counts[pageIndex.mAttrib] > 1) {
            int pageIndexInAttrib = getPageAttribIndex(pageIndex.mAttrib, curPageIndex) + 1;
            if (TextUtils.isEmpty(description)) {
                description = (pageIndexInAttrib + "/" + counts[pageIndex.mAttrib]);
            } else {
                description = description + "[" + pageIndexInAttrib + "/" + counts[pageIndex.mAttrib] + "]";
            }
        }
        return description;
    }

    /**
     * Subtracts group sizes in the order that sortPageIndexes lays them out: prefix, directory,
     * common, suffix. With 2 prefix and 1 directory page, list index 4 of a common page gives 4 -
     * 2 - 1 = 1. Any other attribute returns -1.
     */
    private int getPageAttribIndex(int attrib, int curPageIndex) {
        if (attrib == 1) {
            return curPageIndex;
        }

        curPageIndex -= counts[1];
        if (attrib == 3) {
            return curPageIndex;
        }

        curPageIndex -= counts[3];
        if (attrib == 0) {
            return curPageIndex;
        }

        curPageIndex -= counts[0];
        if (attrib == 2) {
            return curPageIndex;
        }

        return -1;
    }

    /**
     * position is the file offset just after the section's key, which is where the payload starts.
     */
    private static class Section {
        long position;
        int length;
        int key;

        Section(long position, int length, int key) {
            this.position = position;
            this.length = length;
            this.key = key;
        }
    }

    /**
     * The key int comes first. Binary sections store their payload position, length and key and
     * are then skipped, with a repeated type overwriting the earlier entry. Text sections are
     * read, passed through the key and stored on the magazine, which read2 and read3 create before
     * scanning. Any other type is skipped by length.
     */
    private void readSection(short type, short count, int length, RandomFileReader reader) throws IOException {
        int key = reader.readInt();
        byte[] data;
        switch (type) {
            case SECTION_DATA:
            case SECTION_ID_COVER:
            case SECTION_CHAPTER_INDEX:
            case SECTION_CHAPTER:
            case SECTION_ID_CATALOG:
                Section section = new Section(reader.getPosition(), length, key);
            	reader.skipBytes(length);
                if (sections == null) {
                    sections = new HashMap<Integer, Section>();
                }
                sections.put((int) type, section);
            	break;

            case SECTION_AUTHOR:
            case SECTION_SUBTITLE:
            case SECTION_TITLE:
            case SECTION_YEAR:
            case SECTION_MONTH:
            case SECTION_DAY:
            case SECTION_COMPANY:
            case SECTION_TAG:
            case SECTION_FEATURE_CODE:
            case SECTION_INTRODUCTION:
            case SECTION_ITEM_MASK:
                if (!isValidLength(reader, length)) {
                    throw new InvalidFormatException("invalid section length: " + length);
                }
                data = new byte[length];
                reader.read(data);
                // The raw bytes are hex-encoded before they are passed through the key, so
                // guidBytes reflects the stored form.
                if(type == SECTION_ITEM_MASK){
                	guidBytes = getGuidByteStr(data);
                }
                String value = BitConverter.getString(Encypt.encypt(data, key));
                switch (type) {
                    case SECTION_TITLE:
                        magazine.setTitle(value);
                        break;
                    case SECTION_AUTHOR:
                        magazine.setAuthor(value);
                        break;
                    case SECTION_COMPANY:
                        magazine.setCompany(value);
                        break;
                    case SECTION_SUBTITLE:
                        magazine.setSubTitle(value);
                        break;
                    case SECTION_YEAR:
                        magazine.setYear(getShort(value, -1));
                        break;
                    case SECTION_MONTH:
                        magazine.setMonth(getShort(value, -1));
                        break;
                    case SECTION_DAY:
                        magazine.setDay(getShort(value, -1));
                        break;
                    case SECTION_TAG:
                        magazine.setTag(value);
                        break;
                    case SECTION_INTRODUCTION:
                        magazine.setIntroduction(value);
                        break;
                    case SECTION_FEATURE_CODE:
                    	featureCode = value;
                    	break;
                }
                break;

            default:
                reader.skipBytes(length);
                break;
        }
    }

    /**
     * Allows lengths from zero up to the bytes remaining after the current position: with a
     * 1000-byte file at position 900, that is 0 to 100.
     */
    private static boolean isValidLength(RandomFileReader reader, long length) throws IOException {
        return length >= 0 && length <= reader.length() - reader.getPosition();
    }

    /**
     * Non-numeric text and values outside the short range both fall back: "abc" and "40000" each
     * give the default cast to short.
     */
    private static short getShort(String value, int defaultValue) {
        try {
            return Short.parseShort(value);
        } catch (NumberFormatException e) {
            return (short) defaultValue;
        }
    }

    public int getPageCount() {
        // Counts common pages only; getTotalPageCount includes prefix, directory and suffix pages.
        return commonPageIndexs.size();
    }

    public int getTotalPageCount() {
        return pageIndexs.size();
    }

    public int getPageIndexByPosition(int position) {
        // Maps a common-page position to its index in the regrouped list: with [3, 4, 5], position
        // 1 gives 4.
        return commonPageIndexs.get(position);
    }

    public PageLayer getPageLayer() {
        return currentPageLayer;
    }

    private NdbType1File ndbType1File;
    /**
     * The three-slot window managed by jumpTo. Only currentPageLayer is read fully; the neighbours
     * come from getPageLayer and go through free2.
     */
    private PageLayer previousPageLayer;
    private PageLayer currentPageLayer;
    private PageLayer nextPageLayer;
    private Magazine magazine;
    /**
     * Page order after sortPageIndexes; built only for type 3 files.
     */
    private List<PageIndex> pageIndexs;
    private List<Integer> commonPageIndexs;

    private RandomFileReader reader;
    private int ndbType;
    /**
     * Position in pageAreas of the object being shown; reset to 0 by every jumpTo.
     */
    private int curObjectIndex;
    private List<PointRect> pageAreas;

    /**
     * Page counts indexed by attribute value: 0 common, 1 prefix, 2 suffix, 3 directory.
     */
    private int[] counts = new int[4];
    /**
     * Type 1 and the other types use different names for some of the same section codes: 0x9, 0xF,
     * 0x10, 0x11, 0x82 and 0x83 each have two names. Switches that list both names as case labels
     * would not compile.
     */
    private final static int SECTION_TITLE = 0x2;
    private final static int SECTION_AUTHOR = 0x3;
    private final static int SECTION_YEAR = 0x4;
    private final static int SECTION_MONTH = 0x5;
    private final static int SECTION_DAY = 0x6;
    private final static int SECTION_PUBLISHER = 0x9;
    private final static int SECTION_COMPANY = 0x9;
    private final static int SECTION_SUBTITLE = 0xE;
    private final static int SECTION_TAG = 0xF;
    private final static int SECTION_GENDER = 0xF;
    private final static int SECTION_INTRODUCTION = 0x10;
    private final static int SECTION_INTRODUCE = 0x10;
    private final static int SECTION_ID = 0x11;
    private final static int SECTION_FEATURE_CODE = 0x12;
    private final static int SECTION_COVER = 0x82;
    private final static int SECTION_CHAP_OFF = 0x83;
    private final static int SECTION_CHAPTER = 0x84;
    private final static int SECTION_CHAPTER_INDEX = 0x83;
    
    private final static int SECTION_ITEM_MASK = 0x11;
    private final static int SECTION_ID_COVER = 0x82;
    private final static int SECTION_DATA = 0x0A;
    private final static int SECTION_ID_CATALOG = 0x85;
    
    /**
     * Values of the third header int returned by getNDBType.
     */
    private static final int NDBTYPE_1 = 0x01;
    private static final int NDBTYPE_2 = 0x02;
    private static final int NDBTYPE_3 = 0x03;

    private Map<Integer, Section> sections;
    private List<ComicLayer> comicLayers;

    private String bookId;


    /**
     * Set when the chapter list finds an existing temp text file. Once set, text blocks are
     * skipped and decompressZipDataToFile returns at once.
     */
    private boolean ndbTempFileAlreadyExit = false;
    /**
     * Stays open across text blocks so each block appends to the same file; destroy closes it.
     */
    private RandomAccessFile ndbType1TempFile;
    private String filePath;

    /**
     * The decoded feature-code section. Null or empty means hasAuthorized passes without a device
     * check.
     */
    private String featureCode;
    private String guidBytes;
    
    /**
     * -1 until a type 2 jump leaves a directory page.
     */
    private int catalogIndex = -1;
    
    
    /**
     * Prefers the remembered catalog page. Otherwise the first directory page follows the prefix
     * pages, so its index is counts[1]: with 2 prefix pages it is 2. It returns -1 when the book
     * has no directory pages.
     */
    public int getCatalogPageIndex(){
    	if(catalogIndex >= 0){
    		return catalogIndex;
    	} else {
	    	if(counts[3] > 0){
	    		return counts[1];
	    	}
    	}
    	return -1;
    }

    public int getObjectIndex() {
        return curObjectIndex;
    }

    private Context context;

    public void setContext(Context context){
    	this.context = context;
    }
    
    private Section getSection(int sectionId){
    	// Type 1 parsing never records sections, so for those files this always returns null.
    	return sections == null ? null : sections.get(sectionId);
    }
    
    public boolean isCoverPage(){
    	return currentPageLayer != null && (currentPageLayer.isCoverPage() || currentPageLayer.isBackCoverPage());
    }
    
    public boolean isCommonPage(){
    	return currentPageLayer != null && currentPageLayer.isCommonPage();
    }
    
    public boolean isCatalogPage(){
    	return currentPageLayer != null && currentPageLayer.isAttrib((short) 3);
    }
    
    /**
     * Only cover, back-cover and common pages qualify; directory, prefix-only and suffix pages do
     * not.
     */
    public boolean isSupportWholeMode(){
    	return isCoverPage() || isCommonPage();
    }
    
    private Catalogue catalogue;
    
    /**
     * A successful read is cached for later calls. A failure is printed and returns null, so the
     * next call tries again. The reader position is not restored.
     */
    public Catalogue getCatalogue(){
    	if(this.catalogue != null){
    		return this.catalogue;
    	}
    	
    	try {
			Section section = getSection(SECTION_ID_CATALOG);
			if(section == null){
				return null;
			}
			Catalogue catalogue = new Catalogue(section.position, section.length);
			catalogue.read(reader, 0, false);
			this.catalogue = catalogue;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return this.catalogue;
    }
    
    public Drawable[] getAllThumbs() {
		// Pages next to the current one reuse the window's layers, while the others are built
		// fresh for each call. Drawables use a fixed 85×100 size.
		Drawable[] result = new Drawable[getTotalPageCount()];
		Drawable dr = null;
		for (int i = 0; i < getTotalPageCount(); i++) {
			try {
				dr = getPageLayer(i).getCoverDrawable(getReader(), 85, 100);
			} catch (Exception e) {
				e.printStackTrace();
			}
			result[i] = dr;
		}
		return result;
	}
    
    public Drawable[] getAllThumbs(int width, int height) {
    	// A zero or negative size in either dimension falls back to the fixed 85×100 thumbnails.
    	if(width <= 0 || height <= 0){
			return getAllThumbs();
    	}
		Drawable[] result = new Drawable[getTotalPageCount()];
		Drawable dr = null;
		for (int i = 0; i < getTotalPageCount(); i++) {
			try {
				dr = getPageLayer(i).getCoverDrawable(getReader(), width, height);
			} catch (Exception e) {
				e.printStackTrace();
			}
			result[i] = dr;
		}
		return result;
	}
    
    /**
     * The type is read with a short-lived reader and each helper reopens the file. Type 3 records
     * keep the same chapter index and percent. An unopenable file or an unknown type gives null.
     */
    public static AndroidNdbUmdRecord record_IOS2Android(IosNdbUmdRecord iosRecord){
    	RandomFileReader reader = RandomFileReader.newInstance(iosRecord.getFilePath());
    	if(reader != null){
    		int type = getNDBType(reader);
    		closeReader(reader);
	    	switch (type) {
	        case NDBTYPE_1:
	        	return offset_IOS2Android(iosRecord);
	        case NDBTYPE_2:
	        	return index_IOS2Android(iosRecord);
	        case NDBTYPE_3:
	        	return new AndroidNdbUmdRecord(iosRecord.getFilePath(), iosRecord.getChapterIndex(), iosRecord.getPercent());
	        default:
	        	return null;
	        }
    	}
    	return null;
    }
    
    /**
     * Turns a chapter plus an offset inside it into an absolute file offset, with percent taken
     * from the file length. For example, chapOff[2] = 5002, an in-chapter offset of 998 and a
     * 60000-byte file give 6000 and 10%. A chapter index beyond the offset table gives null.
     */
    private static AndroidNdbUmdRecord offset_IOS2Android(IosNdbUmdRecord iosRecord){
    	if(iosRecord == null){
    		return null;
    	}
    	AndroidNdbUmdRecord result = null;
    	
		RandomFileReader reader = null;
		try {
			reader = RandomFileReader.newInstance(iosRecord.getFilePath());
			if(reader != null && getNDBType(reader) == NDBTYPE_1){
				NdbType1File ndbType1File = new NdbType1File();
				while (!reader.eof() && readType1Content(reader, ndbType1File)) {}
				
				if(ndbType1File.getChapOff() != null && ndbType1File.getChapOff().length > iosRecord.getChapterIndex()){
					long offset = ndbType1File.getChapOff()[iosRecord.getChapterIndex()] + iosRecord.getOffset();
					float fraction = offset / (float)reader.length(); 
					result = new AndroidNdbUmdRecord(iosRecord.getFilePath(), offset, (int)(fraction * 100));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeReader(reader);
		}
    	return result;
    }
    
    /**
     * Scans sections like the instance version but collects only chapter offsets. Chapter sections
     * are skipped by length after their key, so no temp file is written.
     */
    private static boolean readType1Content(RandomFileReader reader, NdbType1File ndbType1File) throws IOException {
        final int CONTENT_START_FLAG = '#';

        char ch = (char) reader.read();

        if (ch != CONTENT_START_FLAG) {
            return false;
        } else {
            short type = reader.readShort();
            short count = reader.readShort();
            int length = reader.readInt();
            if (type != SECTION_CHAPTER) {
            	readType1Section(type, count, length, reader, ndbType1File);
            } else {
                reader.readInt();
                reader.skipBytes(length);
            }
            return true;
        }
    }
    
    /**
     * Discards the key and parses only the chapter-offset section, adding 2 to every entry after
     * the first as the instance version does.
     */
    private static void readType1Section(short type, short count, int length, RandomFileReader reader, NdbType1File ndbType1File) throws IOException {
        reader.readInt();
        switch (type) {
            case SECTION_CHAP_OFF:
                if (!isValidLength(reader, length)) {
                    throw new InvalidFormatException("invalid section length: " + length);
                }
            	int[] chapOff = new int[length / 4];
            	int firstChapterOffset = 0;
                for (int i = 0; i < chapOff.length; i++) {
                	firstChapterOffset = i > 0 ? 2 : 0;
                    chapOff[i] = reader.readInt() + firstChapterOffset;
                }
                ndbType1File.setChapOff(chapOff);
                break;

            default:
                reader.skipBytes(length);
                break;
        }
    }
    
    /**
     * The iOS offset selects an entry of the chapter index table, and the iOS chapter counts from
     * 1 inside that group. With indexes [0, 10, 25], offset 1 and chapter 3, the Android chapter
     * index is 10 + 3 - 1 = 12. The percent is carried over unchanged.
     */
    private static AndroidNdbUmdRecord index_IOS2Android(IosNdbUmdRecord iosRecord){
    	if(iosRecord == null){
    		return null;
    	}
    	AndroidNdbUmdRecord result = null;

    	RandomFileReader reader = null;
    	try {
			reader = RandomFileReader.newInstance(iosRecord.getFilePath());
			if(reader != null && getNDBType(reader) == NDBTYPE_2){
				int[] indexes = null;
				Map<Integer, Section> sections = new HashMap<Integer, Section>();
		        while (!reader.eof() && readContent2(reader, sections)) {}
		        indexes = getChapterIndexes(reader, sections);
		        if(indexes != null && indexes.length >iosRecord.getOffset()){
		        	int chapter_index = indexes[(int)iosRecord.getOffset()] + iosRecord.getChapterIndex() - 1;
		        	result = new AndroidNdbUmdRecord(iosRecord.getFilePath(), chapter_index, iosRecord.getPercent());
		        }
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeReader(reader);
		}
    	return result;
    }
    
    private static boolean readContent2(RandomFileReader reader, Map<Integer, Section> sections) throws IOException {
        final int CONTENT_START_FLAG = '#';

        char ch = (char) reader.read();

        if (ch != CONTENT_START_FLAG) {
            return false;
        } else {
        	readSection(reader.readShort(), reader.readShort(), reader.readInt(), reader, sections);
            return true;
        }
    }
    
    private static void readSection(short type, short count, int length, RandomFileReader reader, Map<Integer, Section> sections) throws IOException {
        int key = reader.readInt();
        switch (type) {
            case SECTION_DATA:
            case SECTION_ID_COVER:
            case SECTION_CHAPTER_INDEX:
            case SECTION_CHAPTER:
            case SECTION_ID_CATALOG:
                Section section = new Section(reader.getPosition(), length, key);
                reader.skipBytes(length);
                sections.put((int) type, section);
                break;

            default:
                reader.skipBytes(length);
                break;
        }
    }
    
    /**
     * Follows the same rules as the instance getChapterIndexes but reads from a caller-supplied
     * reader and section map, and returns null for an empty map.
     */
    private static int[] getChapterIndexes(RandomFileReader reader, Map<Integer, Section> sections){
    	if(sections == null || sections.size() <= 0){
    		return null;
    	}
    	Section section = sections.get(SECTION_CHAPTER_INDEX);
    	if(section == null || section.length % 4 !=0){
    		return null;
    	}
    	
    	try {
    		reader.seek(section.position);
    		if (!isValidLength(reader, section.length)) {
    			return null;
    		}
    		int[] result = new int[section.length / 4];
    		for (int index = 0; index < result.length; index++) {
				result[index] = reader.readInt();
			}
			return result;
		} catch (IOException e) {
			
		}
		return null;
    }
    
    /**
     * Finds the last table entry that does not exceed chapterIndex and stores its position in the
     * offset slot. With indexes [0, 10, 25] and chapterIndex 12, the group is 1 and the in-group
     * chapter is 12 - 10 + 1 = 3, which index_IOS2Android maps back to 12.
     */
    private static IosNdbUmdRecord index_Android2IOS(String filePath, int chapterIndex, int percent){
    	IosNdbUmdRecord result = null;

    	RandomFileReader reader = null;
    	try {
			reader = RandomFileReader.newInstance(filePath);
			if(reader != null && getNDBType(reader) == NDBTYPE_2){
				int[] indexes = null;
				Map<Integer, Section> sections = new HashMap<Integer, Section>();
		        while (!reader.eof() && readContent2(reader, sections)) {}
		        indexes = getChapterIndexes(reader, sections);
		        if(indexes != null && indexes.length > 0){
		        	int comicIndex = 0;
		        	for(int index = 0, len = indexes.length; index < len; index++){
		        		if(chapterIndex < indexes[index]){
		        			return new IosNdbUmdRecord(filePath, chapterIndex - indexes[comicIndex] + 1, comicIndex, percent);
		        		}
		        		comicIndex = index;
		        	}
		        	return new IosNdbUmdRecord(filePath, chapterIndex - indexes[comicIndex] + 1, comicIndex, percent);
		        }
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeReader(reader);
		}
    	return result;
    	
    }
    
    /**
     * The offset means different things by type: an absolute byte offset for type 1, a chapter
     * index for type 2, and a value passed through unchanged for type 3, where the chapter is set
     * to -1.
     */
    public static IosNdbUmdRecord record_Android2IOS(String filePath, long offset, int percent){
    	RandomFileReader reader = RandomFileReader.newInstance(filePath);
    	if(reader != null){
    		int type = getNDBType(reader);
    		closeReader(reader);
	    	switch (type) {
	        case NDBTYPE_1:
	        	return offset_Android2IOS(filePath, offset);
	        case NDBTYPE_2:
	        	return index_Android2IOS(filePath, (int)offset, percent);
	        case NDBTYPE_3:
	        	return new IosNdbUmdRecord(filePath, -1, offset, percent);
	        default:
	        	return null;
	        }
    	}
    	return null;
    }
    
    /**
     * Finds the chapter that holds the offset and the fraction of that chapter already read. With
     * chapOff [0, 102, 252] and a 400-byte file, offset 80 gives chapter 0, in-chapter offset 80
     * and 78%. Offset 300 reaches the last chapter and gives 48 and 32%, since that chapter runs
     * to the end of the file. An offset equal to a chapter start maps to that chapter at 0.
     */
    private static IosNdbUmdRecord offset_Android2IOS(String filePath, long offset){
    	IosNdbUmdRecord result = null;
		RandomFileReader reader = null;
		try {
			reader = RandomFileReader.newInstance(filePath);
			if(reader != null && getNDBType(reader) == NDBTYPE_1){
				NdbType1File ndbType1File = new NdbType1File();
				while (!reader.eof() && readType1Content(reader, ndbType1File)) {}
				
				if(ndbType1File.getChapOff() != null && ndbType1File.getChapOff().length > 0){
					int len = ndbType1File.getChapOff().length;
					int chapterIndex = 0;
					for (int index = 0; index < len; index++) {
						chapterIndex = index;
						if(index + 1 < len){
							if(offset <= ndbType1File.getChapOff()[index]){
								if(offset != ndbType1File.getChapOff()[index]){
									chapterIndex = index - 1;
								}
								long offsetInChapter = offset - ndbType1File.getChapOff()[chapterIndex];
								float fraction = offsetInChapter / (float)(ndbType1File.getChapOff()[chapterIndex + 1] - ndbType1File.getChapOff()[chapterIndex]);
								result = new IosNdbUmdRecord(filePath, chapterIndex, offsetInChapter, (int)(fraction * 100));
								break;
							}
						} else {
							long offsetInChapter = offset - ndbType1File.getChapOff()[index];
							float fraction = offsetInChapter / (float)(reader.length() - ndbType1File.getChapOff()[index]);
							result = new IosNdbUmdRecord(filePath, index, offsetInChapter, (int)(fraction * 100));
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeReader(reader);
		}
    	return result;
    	
    }
    
    /**
     * Accepts null and ignores close errors, so it can run unconditionally in finally blocks.
     */
    private static void closeReader(RandomFileReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
    }
    
    /**
     * Returns the stored value from "/download/backup/fakesn" when that file can be read, so the
     * identifier stays the same across calls. Otherwise it uses the current time in milliseconds
     * and writes it to the storage path that has 20 MB free. If that path is outside the internal
     * lib path, a second copy goes there too. Write failures are printed, and the new value is
     * still returned.
     */
    public static String generateFakeSn(){
    	String fakeSn = null;
    	String fakeSnFilePath = StorageUtils.getAbsolutePath("/download/backup/fakesn");
    	
    	if(!TextUtils.isEmpty(fakeSnFilePath)){
    		try {
    			InputStream in = new FileInputStream(fakeSnFilePath);
				byte[] bytes = new byte[256];
				int len = in.read(bytes);
				fakeSn = new String(bytes, 0, len);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	
    	if(TextUtils.isEmpty(fakeSn)){
    		fakeSn = String.valueOf(System.currentTimeMillis());
    		
    		
    		List<String> filePaths = new ArrayList<String>();
    	    StorageTarget storageTarget = StorageUtils.buildStoragePath("/download/backup/fakesn", 20 * 1024 * 1024);
    	    if(storageTarget.isEnoughToCreate()){
    	    	filePaths.add(storageTarget.getEnoughPath());
    	    }
    	    if(!TextUtils.isEmpty(storageTarget.getEnoughPath()) && !storageTarget.getEnoughPath().startsWith(StorageUtils.getMemoryLibPath())){
    	    	filePaths.add(StorageUtils.getMemoryLibPath() + "/download/backup/fakesn");
    	    }
    	    for(int index = 0, len = filePaths.size(); index < len; index++){
    	    	File file = new File(filePaths.get(index));
    			try {
    				if(!file.exists()){
    					file.getParentFile().mkdirs();
    				}
        	    	FileOutputStream out = new FileOutputStream(file);
    	    		out.write(fakeSn.getBytes());
    	    		out.flush();
    	    		out.close();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    	    }
    	}
    	return fakeSn;
    }
    
    /**
     * Formats each byte with "%x", without zero padding. So 0x0A becomes "a", a negative byte such
     * as 0xF0 becomes "f0", and {0x01, 0x23} and {0x12, 0x03} both give "123". Null or empty input
     * returns null.
     */
    private String getGuidByteStr(byte[] bytes){
    	String result = null;
    	if(bytes == null || (bytes.length <= 0)){
    		return result;
    	}
    	int len = bytes.length;
    	StringBuffer buffer = new StringBuffer();
    	for (int i = 0; i < len; i++) {
    		buffer.append(String.format("%x", bytes[i]));
		}
    	return buffer.toString();
    }
    
    public String getGuidBytes(){
    	return guidBytes;
    }
    
}
