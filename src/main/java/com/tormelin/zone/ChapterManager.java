/*
 * Decides whether a chapter is paid automatically and how many chapters to fetch ahead.
 */
package com.tormelin.zone;

import com.tormelin.util.Utils;

public class ChapterManager {
	public static final int CHAPTER_AUTO_PAY_MAX = 1;
	public static final int CHAPTER_PRE_DOWNLOAD_COUNT = 5;
	
	public static boolean isChapterAutoPay(int chapterIndex) {
	    // With a max of 1, only index 0 or below qualifies, and only while
	    // Utils.isPurchaseNoHint() is false.
	    return chapterIndex < CHAPTER_AUTO_PAY_MAX && !Utils.isPurchaseNoHint();
	}
   public static boolean isChapterCmAutoPay(int chapterIndex) {
        return chapterIndex < CHAPTER_AUTO_PAY_MAX && !Utils.isCMPurchaseNoHint();
    }
   
   public static int getChapterPreDownloadCount(boolean runLight) {
       // Light mode halves the count by a shift: 5 >> 1 = 2.
       if (runLight)
           return CHAPTER_PRE_DOWNLOAD_COUNT >> 1;
       else
           return CHAPTER_PRE_DOWNLOAD_COUNT;
   }
}
