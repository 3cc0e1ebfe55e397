/*
 * Supplies a ViewPager with pages that lay out unfinished-book entries in a grid of mRow rows by
 * mColumn columns. setData stores the list and its size. getCount turns that size into a page
 * count, and instantiateItem builds each page through createTopImgLayout. That method fills every
 * grid slot with a book view or an invisible placeholder and forwards clicks to the listener set
 * by setOnItemClickListener. The constructor starts a private worker thread that runs queued
 * Runnables one at a time; recycle stops that thread and frees the bitmaps held in the
 * soft-reference cover cache.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dravonia.lib.R;
import com.tormelin.bookread.text.bean.UnfinishData;
import com.tormelin.bookshelf.BookCoverManager;
import com.tormelin.bookshelf.BookShelfUtil;
import com.tormelin.bookshelf.CoverDrawable;
import com.tormelin.changdulib.parser.ndb.Clutter;
import com.tormelin.common.Shape;
import com.tormelin.database.DataBaseManager;
import com.tormelin.favorite.data.HistoryData;
import com.tormelin.util.Utils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class UnfinishAdapter extends PagerAdapter {

    /**
     * Cached size of mDataList, kept in step by setData; it is 0 when the list is null.
     */
    private int mRecordCount;
    /**
     * Columns per page; getCount and createTopImgLayout multiply this by mRow, so both must be
     * positive before the pager asks for pages.
     */
    private int mColumn;
    private Context mContext;
    private int mCoverWidth;// 图片的宽度
    private int mCoverHeight;// 图片的高度
    private UnfinishThread mThreadPool;
    private AdapterView.OnItemClickListener mItemClickListener;
    private ArrayList<UnfinishData> mDataList;
    private Bitmap mDefaultBitmap;
    /**
     * Cover drawables held through SoftReference so the system can reclaim them under memory
     * pressure; recycle walks this map to free the bitmaps that are still reachable.
     */
    private HashMap<String, SoftReference<Drawable>> unfinishCoverMap;
    private String author;
    private int mRow;
    private Handler mUnfinishHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }

    };

    /**
     * Reads the cover size in pixels from dimension resources, truncated to int, and starts the
     * worker thread at once, so each adapter instance owns a running thread until recycle is
     * called.
     */
    public UnfinishAdapter(Context context) {
        this.mContext = context;
        mCoverWidth = (int) mContext.getResources().getDimension(R.dimen.recommend_default_width);
        mCoverHeight = (int) mContext.getResources().getDimension(R.dimen.recommend_default_height);
        this.unfinishCoverMap = new HashMap<String, SoftReference<Drawable>>();
        mThreadPool = new UnfinishThread();
        mThreadPool.start();
        Shape.getShape();
    }

    public void setData(ArrayList<UnfinishData> datas) {
        mDataList = datas;
        // A null list is treated as empty, which makes getCount return 0 pages.
        mRecordCount = (mDataList != null) ? mDataList.size() : 0;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setBookAuthor(String author) {
        this.author = author;
    }

    @Override
    public int getCount() {
        // Ceiling division of records by slots per page: with 2 rows of 4 (8 slots) and 17
        // records, (17 + 7) / 8 = 3 pages, the last one holding a single book.
        final int col = mRow * mColumn;
        return (mRecordCount + col - 1) / col;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // all pages are destroyed and rebuilt from the current list.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the same view added in instantiateItem, so removing it from the
        // container is all the cleanup a page needs.
        if (object != null && object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // When createTopImgLayout returns null (no data, or a page index past the end), nothing is
        // added and null is returned as the page object.
        View view = createTopImgLayout(position, mDataList);
        if (view != null) {
            container.addView(view);
        } else
            view = null;
        return view;
    }

    /**
     * Stops the worker, then recycles the bitmap of each cached cover that is still reachable and
     * is a CoverDrawable; entries whose soft reference was cleared are skipped.
     */
    public void recycle() {
        if (mThreadPool != null) {
            mThreadPool.stopRunning();
        }
        if (unfinishCoverMap != null) {
            for (String url : unfinishCoverMap.keySet()) {
                SoftReference<Drawable> drawable = unfinishCoverMap.get(url);
                Drawable drawableCover = drawable.get();
                if (drawableCover != null && drawableCover instanceof CoverDrawable) {
                    BitmapDrawable bD = (BitmapDrawable) ((CoverDrawable) drawableCover)
                            .getDrawable();
                    Bitmap bp = bD.getBitmap();
                    if (bp != null && !bp.isRecycled())
                        bp.recycle();
                }
            }
        }
    }

    /**
     * Builds one page as a vertical LinearLayout of mRow horizontal rows. The first record on page
     * p is p * mRow * mColumn; for example, page 2 with 2x4 slots starts at index 16. Returns null
     * when the data is empty or the page would start past the last record.
     */
    private View createTopImgLayout(final int pageIndexZoomIn,
            final ArrayList<UnfinishData> datas) {
        if ((datas == null) || datas.isEmpty())
            return null;

        final int recordCount = datas.size();
        final int shelfIndexZoomIn = pageIndexZoomIn * mRow * mColumn;
        if (shelfIndexZoomIn >= recordCount)
            return null;

        final LinearLayout layoutVer = new LinearLayout(mContext);
        layoutVer.setOrientation(LinearLayout.VERTICAL);
        layoutVer.setGravity(Gravity.CENTER);
        {
            final int padding_top = Utils.dipDimensionInteger(8);
            final int padding_bottom = Utils.dipDimensionInteger(5);
            layoutVer.setPadding(0, padding_top, 0, padding_bottom);
        }

        int i, j, k;

        LinearLayout layoutHor;
        LinearLayout.LayoutParams layoutParamsShelf;
        {
            layoutParamsShelf = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weight 1 spacers between columns share the leftover row width equally, which spreads
            // the book views evenly across the row.
            layoutParamsShelf.weight = 1;
        }

        LinearLayout layoutInner;
        LinearLayout.LayoutParams layoutParamsInner;
        {
            layoutParamsInner = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weight 1 spacers between rows share the leftover vertical space, so the rows are
            // spaced evenly.
            layoutParamsInner.weight = 1;
        }

        for (i = 0; i < mRow; ++i) {
            layoutHor = new LinearLayout(mContext);
            layoutHor.setOrientation(LinearLayout.HORIZONTAL);
            layoutHor.setGravity(Gravity.CENTER_VERTICAL);
            {
                final int padding = Utils.dipDimensionInteger(12.5f);
                layoutHor.setPadding(padding, 0, padding, 0);
            }

            for (j = 0; j < mColumn; ++j) {
                // Row-major index into datas: with 4 columns, slot (row 1, column 2) on a page
                // starting at 8 is 8 + 4 + 2 = 14.
                k = shelfIndexZoomIn + mColumn * i + j;
                View view = null;
                final UnfinishData unfinishData;
                // Slots past the end of the list, or holding a null entry, get no click handler
                // and fall through to the placeholder below.
                if (k > recordCount - 1 || (unfinishData = datas.get(k)) == null)
                    view = null;
                else {
                    view = createBookView(k, unfinishData);
                    final View clickedView = view;
                    final int position = k;
                    // position is the absolute list index, not the slot index, so the listener can
                    // look the entry up in the full list; the parent AdapterView argument is null
                    // and the id is 0.
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (mItemClickListener != null) {
                                mItemClickListener.onItemClick(null, clickedView, position, 0L);
                            }
                        }
                    });
                }

                // Empty slots still get a view, kept INVISIBLE rather than GONE so it keeps its
                // space and a partly filled last row stays aligned with the full rows.
                if (view == null) {
                    view = createBookView(k, null);
                    view.setVisibility(View.INVISIBLE);
                }

                // A spacer goes before every column except the first, so a row of n slots holds n
                // - 1 spacers.
                if (j != 0) {
                    layoutInner = new LinearLayout(mContext);
                    layoutHor.addView(layoutInner, layoutParamsShelf);
                }
                layoutHor.addView(view, LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }

            layoutVer.addView(layoutHor, LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            
            // Row spacers go only between rows, never after the last one.
            if (i != mRow - 1) {
                layoutInner = new LinearLayout(mContext);
                layoutVer.addView(layoutInner, layoutParamsInner);
            }
        }

        return layoutVer;
    }

    /**
     * Returns folderPath when it is non-empty, otherwise name.
     */
    private String getKey(String folderPath, String name) {
        if (TextUtils.isEmpty(folderPath)) {
            return name;
        }
        return folderPath;
    }

    /**
     * Fetches a default cover at the adapter's cover size on first use and reuses it on later
     * calls.
     */
    private Bitmap getDefaultBitmap() {
        if (mDefaultBitmap == null) {
            mDefaultBitmap = BookCoverManager.getBookCoverManager().getBookCover(null, null,
                    mCoverWidth, mCoverHeight);
        }
        return mDefaultBitmap;
    }

    /**
     * Derives a display name from a history record, then strips the extension. An NDB-parsable
     * path uses the parser's path. A record with a chapter name plus either a network URL or a
     * path ending in .txt or gif takes its name from the URL, falling back to the file name. All
     * other records use the part of the path after the last slash.
     */
    private String getUnfinishBookName(HistoryData historyData) {
        String name = "";

        String preName = historyData.getChapterName();
        String path = historyData.getBookName();
        String netBookUrl = historyData.getChapterURL();

        Clutter parseNDB = new Clutter(path);
        if (parseNDB.isNDB() && parseNDB.getPath() != null) {
            name = parseNDB.getPath();
        } else if (preName != null
                && ((netBookUrl != null && !netBookUrl.equals("")) || path.endsWith(".txt") || path
                        .endsWith("gif"))) {
            // lastIndexOf returns -1 when there is no slash, so folder + 1 is 0 and the whole path
            // is kept.
            int folder = path.lastIndexOf("/");
            String fileName = path.substring(folder + 1);
            DataBaseManager.getHistoryDB();
            name = Utils.getBookNameFromUrl(netBookUrl);
            if (name == null) {
                preName = "";
                name = fileName;
            }
            Utils.filterROChapterName(preName);
        } else {
            int folder = path.lastIndexOf("/");
            name = path.substring(folder + 1);
        }
        name = BookShelfUtil.getFileNameWithoutExt(name);
        return name;
    }

    private View createBookView(final int index,
            final UnfinishData data) {
        return null;
    }

    /**
     * Single worker that drains mRunnableQueue in FIFO order (poll takes the head, add appends at
     * the tail) and sleeps on LOCK while the queue is empty; addRunnable wakes it after each
     * enqueue.
     */
    private class UnfinishThread extends Thread {
        /**
         * Zero-length array used only as a monitor for wait and notify.
         */
        private byte[] LOCK = new byte[0];
        private LinkedList<Runnable> mRunnableQueue = new LinkedList<Runnable>();
        private boolean mIsRunning = true;

        @Override
        public void run() {

            // A task that throws is logged and the loop moves on to the next task, so one failure
            // does not end the thread.
            while (mIsRunning) {
                if (mRunnableQueue != null && !mRunnableQueue.isEmpty()) {
                    try {
                        Runnable runnable = mRunnableQueue.poll();
                        if (runnable != null)
                            runnable.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        synchronized (LOCK) {
                            // Rechecking mIsRunning under the lock skips the wait if stopRunning
                            // has already run, so the thread does not block forever after being
                            // stopped.
                            if (mIsRunning)
                                LOCK.wait();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        }

        public void addRunnable(Runnable runnable) {
            mRunnableQueue.add(runnable);
            try {
                synchronized (LOCK) {
                    LOCK.notify();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Clears the flag and wakes a thread waiting on LOCK so it leaves the loop.
         */
        public void stopRunning() {
            synchronized (LOCK) {
                mIsRunning = false;
                LOCK.notify();
            }
        }
    }
}
