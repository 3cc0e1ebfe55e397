/*
 * Robolectric tests for the bookstore's readonline link and for bookmarks of online books, run
 * against LocalServer. A link built by link() goes through JumpUtil.jumpByParseUrl, next() polls
 * until the host activity records a started intent, and the test then reads the downloaded chapter
 * file and opens TextViewerActivity on that same intent. From the reader, a tap and the menu's
 * download button must lead to TROChapterActivity. idle() and next() mix real sleeps with looper
 * drains because the download answers on other threads; both are package-level static so other
 * tests in this package can use them.
 */
package com.tormelin.zone.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.taldatec.changduvoice.utils.JumpUtil;
import com.taldatec.localserver.LocalServer;
import com.taldatec.net.data.constants.Constants;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.favorite.data.BookMarkData;
import com.tormelin.changdulib.readfile.TXTReader;
import com.tormelin.zone.novelzone.TROChapterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

/** The bookstore's read link downloads the chapter and opens it in the text reader, whose download leads to the chapter list. */
@RunWith(RobolectricTestRunner.class)
public class ReadOnlineTest {

    /**
     * Runs before each test, so every test finds the local server up and storage with free space.
     */
    @Before
    public void start() {
        LocalServer.start();
        // a device with free space: the reader refuses to download onto a full one
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
    }

    /**
     * Each round sleeps 20 ms in real time so background threads can deliver, then drains the main
     * looper; idle(50), for example, waits about one second.
     */
    static void idle(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Polls for at most 150 rounds, about 3 seconds, and returns null if nothing was started,
     * which callers then reject with assertNotNull.
     */
    static Intent next(Activity a) throws Exception {
        Intent next = null;
        for (int i = 0; i < 150 && next == null; i++) {
            idle(1);
            next = shadowOf(a).getNextStartedActivity();
        }
        return next;
    }

    /**
     * For example, link("201", 1) gives "ndaction:readonline(" + BASE_URL +
     * "/reader/book?from=app&bookid=201&bookname=b201&siteid=1,1)".
     */
    static String link(String book, int chapter) {
        return "ndaction:readonline(" + Constants.BASE_URL + "/reader/book?from=app&bookid=" + book + "&bookname=b" + book
                + "&siteid=1," + chapter + ")";
    }

    @Test
    public void readLinkOpensTheChapter() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JumpUtil.jumpByParseUrl(host, link("201", 1));
        Intent read = next(host);
        assertNotNull(read);
        assertEquals(TextViewerActivity.class.getName(), read.getComponent().getClassName());
        String path = read.getStringExtra("absolutePath");
        // The downloaded file is read directly with TXTReader from offset 0, separately from the
        // reader screen.
        TXTReader txt = new TXTReader(path, 0);
        txt.openfile();
        // the chapter's text alone: its name is the page's heading
        assertEquals("试剑台上落满了松针。少年拔剑，剑光很慢，却没有一片松针被惊起。", txt.m_readline().trim());
        txt.closefile();

        // The reader is built from the exact intent the link produced, so it opens the downloaded
        // path.
        TextViewerActivity viewer = Robolectric.buildActivity(TextViewerActivity.class, read).setup().get();
        idle(50);
        assertFalse(viewer.isFinishing());
        ViewGroup page = viewer.findViewById(com.dravonia.lib.R.id.textbrowseview);
        TextDraw td = null;
        // Scans the page's children and keeps the last TextDraw it finds; the assert below fails
        // if there is none.
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof TextDraw) td = (TextDraw) page.getChildAt(i);
        }
        assertNotNull(td);
        assertEquals("第二章 试剑", td.getChapterTitle());

        // the menu's download opens the chapter list with its batch menu
        View decor = viewer.getWindow().getDecorView();
        // Drawing the whole window gives TextDraw a real width and height, which the tap below
        // uses for its centre point.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A press and a release at the centre of the page, both with down time 0 and event
            // time 50, so the page handles them as one tap.
            td.dispatchTouchEvent(MotionEvent.obtain(0, 50, action, td.getWidth() / 2f, td.getHeight() / 2f, 0));
        }
        idle(5);
        viewer.findViewById(com.dravonia.lib.R.id.txt_download).performClick();
        Intent list = next(viewer);
        assertNotNull(list);
        assertEquals(TROChapterActivity.class.getName(), list.getComponent().getClassName());
        // The chapter list is expected to open with its batch menu shown, which the activity is
        // told through the "show_Content_Menu" extra.
        assertTrue(list.getBooleanExtra("show_Content_Menu", false));
    }

    /** a bookmark in a downloaded chapter of an online book opens that chapter in the reader as an online book */
    @Test
    public void bookmarkOfAnOnlineBookOpensItsChapterAsOnline() throws Exception {
        // The path is resolved without the file having to exist; the file and its parent directory
        // are created below.
        String chapter = StorageUtils.getAbsolutePathIgnoreExist("/download/JianQi/1.txt");
        new File(chapter).getParentFile().mkdirs();
        // The chapter file and an "info" file beside it both get the same UTF-8 text.
        for (String name : new String[]{chapter, new File(chapter).getParent() + "/info"}) {
            try (FileOutputStream out = new FileOutputStream(name)) {
                out.write("试剑台上落满了松针。".getBytes("UTF-8"));
            }
        }
        BookMarkData mark = new BookMarkData();
        // The bookmark names the chapter file's path as its book, and carries a readonline link
        // for chapter 2 as its chapter address.
        mark.setBookName(chapter);
        mark.setBookID("201");
        mark.setChapterURL(link("201", 2));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // dispatch returns true when the executor handles the bookmark; the reader's intent is
        // then picked up by next().
        assertTrue(NdActionExecutor.createNdActionExecutor(host).dispatch(mark));
        Intent read = next(host);
        assertNotNull(read);
        assertEquals(TextViewerActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(chapter, read.getStringExtra("absolutePath"));
        assertEquals("online", read.getStringExtra("from"));
    }
}
