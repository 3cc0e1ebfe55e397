/*
 * Keeps up to five recycled PageBitmap objects behind soft references so pages can be reused. put
 * resets a page with clearBeforeCached and queues it, or closes it when five are already held. get
 * takes the oldest entry and can return null. Every instance method is synchronized, and
 * getInstance uses double-checked locking on a volatile field.
 */
package com.tormelin.bookread.text.textpanel;

import java.lang.ref.SoftReference;
import java.util.LinkedList;

public class PageBitmapCacheSingleton
{
    private LinkedList<SoftReference<PageBitmap>> caches = null;

    private static volatile PageBitmapCacheSingleton instance;

    private PageBitmapCacheSingleton()
    {
        caches = new LinkedList<SoftReference<PageBitmap>>();
    }

    // 获取单例对象
    public static PageBitmapCacheSingleton getInstance()
    {
        if (instance == null) {
            synchronized (PageBitmapCacheSingleton.class) {
                if (instance == null) {
                    instance = new PageBitmapCacheSingleton();
                }
            }
        }
        return instance;
    }

    public synchronized void put(PageBitmap bitmapData)
    {
        if (bitmapData == null) {
            return;
        }

        // The capacity is 5; pages beyond that are closed instead of cached.
        if (bitmapData != null && caches.size() < 5) {
            bitmapData.clearBeforeCached();
            caches.add(new SoftReference<PageBitmap>(bitmapData));
        } else {
            bitmapData.close();
        }
    }

    public synchronized PageBitmap get()
    {
        if (caches.isEmpty()) {
            return null;
        }
        SoftReference<PageBitmap> ref = caches.get(0);
        caches.remove(0);
        // Returns null when the queue is empty or when the collector has already cleared the soft
        // reference; that entry is dropped either way.
        return ref.get();
    }

    /**
     * Closes every page still reachable and drops the singleton, so the next getInstance builds a
     * fresh one.
     */
    public synchronized void clear()
    {
        for (SoftReference<PageBitmap> ref : caches) {
            PageBitmap bitmap = ref.get();
            if (bitmap != null) {
                bitmap.close();
            }
        }
        caches = null;
        instance = null;
    }

    /**
     * Frees each live page's helper bitmaps while leaving the pages queued.
     */
    public synchronized void clearCachedBitmap()
    {
        for (SoftReference<PageBitmap> ref : caches) {
            PageBitmap bitmap = ref.get();
            if (bitmap != null) {
                bitmap.getPageDrawHelper().clearCachedBitmap();
            }
        }
    }
}
