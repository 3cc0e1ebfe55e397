/*
 * Tests the reader's bookmark button and an online book's marks and notes tabs. The first test
 * opens TextViewerActivity on a small GBK file, lays the page out, opens the menu and clicks the
 * bookmark button twice, counting the file's bookmark rows through marks after each click. The
 * second test stores a note and a mark for book 201 directly in the database. It then goes from
 * the local server's bookstore detail to the chapter list and checks how each tab names the book.
 */
package com.tormelin.bookread.text;

import static com.taldatec.changduvoice.TestViews.started;
import static com.taldatec.changduvoice.TestViews.tap;
import static com.taldatec.changduvoice.TestViews.text;
import static com.taldatec.changduvoice.TestViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.taldatec.changduvoice.bookstore.activity.BookstoreDetailActivity;
import com.taldatec.changduvoice.utils.JumpUtil;
import com.taldatec.localserver.LocalServer;
import com.taldatec.net.data.constants.Constants;
import com.tormelin.database.DataBaseManager;
import com.tormelin.favorite.data.BookMarkData;
import com.tormelin.favorite.data.BookNoteData;
import com.tormelin.zone.novelzone.ROChapterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

/** The reader menu's bookmark button marks the page, and a second press takes the mark away; an online book's marks and notes lists. */
@RunWith(RobolectricTestRunner.class)
public class BookMarkTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Counts the bookmark rows stored under the file's absolute path, closing the cursor before
     * returning so the helper can be called after each click.
     */
    private int marks(String path) {
        Cursor c = DataBaseManager.getBookMarkDB().selectRowsByFileName(path);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void bookmarkButtonTogglesTheMark() throws Exception {
        // StatFs for external storage reports 100000 blocks total, free and available, so any
        // space query made while the book opens sees room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        File f = tmp.newFile("book.txt");
        FileOutputStream out = new FileOutputStream(f);
        out.write("第一章 开始\r\n晨雾未散，少年背着旧剑走到山门前。\r\n".getBytes("GBK"));
        out.close();
        // Starts the reader as the file browser does, with the book's path under absolutePath and
        // from set to filebrowser.
        Intent read = new Intent().putExtra("absolutePath", f.getAbsolutePath()).putExtra("from", "filebrowser");
        TextViewerActivity viewer = Robolectric.buildActivity(TextViewerActivity.class, read).setup().get();
        // Fifty rounds of a 20 ms sleep and a main-looper idle, about one second, let background
        // loading post its results before the page is drawn.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the screen draws the page once, which lays it out
        View screen = viewer.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        // The menu key brings up the tool panel, which is checked to be visible before its
        // bookmark button is clicked.
        viewer.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.tool).getVisibility());
        View mark = viewer.findViewById(R.id.txt_bookmark);
        mark.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, marks(f.getAbsolutePath()));
        // One click stores exactly one row for the file and leaves the button selected.
        assertTrue(mark.isSelected());

        mark.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second click on the same page removes the row again, so the count drops from 1 to 0.
        assertEquals(0, marks(f.getAbsolutePath()));
    }

    @Test
    public void marksAndNotesTabsOfAnOnlineBookListTheirEntries() throws Exception {
        LocalServer.start();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // a note in a chapter of the online book, kept as the reader's addNote keeps it
        BookNoteData note = new BookNoteData();
        // The book name is a temporary file's path, shared by the note and the mark; the book ID
        // 201, also present in both chapter URLs, ties them to the online book.
        note.setBookName(tmp.newFile("1.txt").getAbsolutePath());
        note.setBookID("201");
        note.setChapterName("第二章 试剑");
        note.setChapterURL("ndaction:readonline(" + Constants.BASE_URL + "/reader/book?bookid=201,1)");
        note.setNoteContent("剑光很慢");
        DataBaseManager.getHistoryDB().insertBookNote(note);
        BookMarkData mark = new BookMarkData();
        mark.setBookName(note.getBookName());
        mark.setBookID("201");
        mark.setChapterName("第二章 试剑");
        // The title is URL-encoded with Uri.encode, and the marks tab is later expected to show it
        // decoded as 剑起青云.
        mark.setChapterURL("ndaction:readonline(" + Constants.BASE_URL + "/reader/book?bookid=201&bookname=" + Uri.encode("剑起青云") + "&siteid=1,1)");
        mark.setSummary("剑鸣");
        DataBaseManager.getBookMarkDB().insertBookMark(mark);

        // the bookstore detail's 目录 (the server's catalogue link names the book), then its notes tab
        Intent open = JumpUtil.getJumpIntent(RuntimeEnvironment.getApplication(), Constants.BASE_URL + "/link?voicetype=13&actionid=22005&bookid=201");
        Activity host = Robolectric.buildActivity(BookstoreDetailActivity.class, open).setup().get();
        // Waiting for the title to appear on the detail page keeps 目录 from being tapped before the
        // page has loaded.
        waitFor(() -> text(host.getWindow().getDecorView(), "剑起青云") != null);
        tap(host.getWindow().getDecorView(), "目录");
        Intent[] list = new Intent[1];
        waitFor(() -> (list[0] = started(host)) != null);
        View chapters = Robolectric.buildActivity(ROChapterActivity.class, list[0]).setup().get().getWindow().getDecorView();
        waitFor(() -> text(chapters, "山门") != null);
        // the mark's row is numbered and named as the book, whole
        tap(chapters, "书签");
        waitFor(() -> text(chapters, "剑鸣") != null);
        // The name view is found through the parent of the summary's text view, so it belongs to
        // the same row; its text is the row number 01 followed by the full title.
        assertEquals("01. 剑起青云", ((TextView) ((View) text(chapters, "剑鸣").getParent()).findViewById(R.id.name)).getText().toString());
        tap(chapters, "笔记");
        waitFor(() -> text(chapters, "剑光很慢") != null);
        // the row names the book as its link does
        View row = (View) text(chapters, "剑光很慢").getParent();
        assertEquals("剑起青云", ((TextView) row.findViewById(R.id.name)).getText().toString());
    }
}
