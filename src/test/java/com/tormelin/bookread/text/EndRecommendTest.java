/*
 * Checks the text reader's end-of-book recommendation page. A one-chapter GBK book opens in
 * TextViewerActivity, and a tap in the lower right of the page view pages past the last page. The
 * test then polls until the recommendation container has children. It checks that the end layout
 * is visible and that the grid holds two items. A second tap must leave that single child in
 * place.
 */
package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dravonia.lib.R;
import com.taldatec.localserver.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Paging past the end of a book shows the recommendation page, filled from the server. */
@RunWith(RobolectricTestRunner.class)
public class EndRecommendTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pastTheLastPageComeRecommendations() throws Exception {
        LocalServer.start();
        File f = tmp.newFile("book.txt");
        FileOutputStream out = new FileOutputStream(f);
        out.write("第一章 开始\r\n晨雾未散。\r\n".getBytes("GBK"));
        out.close();
        Intent read = new Intent().putExtra("absolutePath", f.getAbsolutePath()).putExtra("from", "filebrowser");
        TextViewerActivity viewer = Robolectric.buildActivity(TextViewerActivity.class, read).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View page = viewer.findViewById(R.id.textbrowseview);
        // At 90% across and 90% down, the tap lands in the page's lower right, the spot the test
        // uses to page forward.
        float x = page.getWidth() * 0.9f, y = page.getHeight() * 0.9f;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point, 50 ms apart, form a tap rather than a drag.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ViewGroup container = null;
        // Polls at most 150 rounds of 20 ms, about three seconds, and stops as soon as the
        // container exists and has a child.
        for (int i = 0; i < 150 && (container == null || container.getChildCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            container = viewer.findViewById(R.id.recomend_container);
        }
        assertNotNull(container);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.layout_end_recommend).getVisibility());
        RecyclerView grid = container.findViewById(com.taldatec.changduvoice.R.id.read_book_recyclerview);
        assertEquals(2, grid.getAdapter().getItemCount());

        // paging on (as auto-scroll does) leaves the one page as it is
        t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Still exactly one child, so paging on at the end adds no second recommendation view.
        assertEquals(1, container.getChildCount());
    }
}
