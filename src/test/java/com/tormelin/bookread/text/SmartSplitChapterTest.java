/*
 * Checks that a plain TXT's contents screen finds its chapter headings and stores them. The test
 * writes three headings, each followed by twenty body lines, opens the reader and clicks 目录 in the
 * menu grid. It takes the started ChapterIdentify intent and binds it by hand to a
 * SmartSplitChapter service built from the same extras. It then waits for the headings to be
 * listed and reads the book's chapter rows back from the database.
 */
package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.taldatec.changduvoice.TestViews;
import com.tormelin.bookread.text.readfile.ChapterIdentify;
import com.tormelin.database.DataBaseManager;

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
import java.util.ArrayList;
import java.util.List;

/** The reader's 目录 of a plain TXT has the split service find its chapter headings, stores them as its index and lists them. */
@RunWith(RobolectricTestRunner.class)
public class SmartSplitChapterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void contentsOfATxtListItsIdentifiedChapters() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        StringBuilder text = new StringBuilder();
        // Each heading starts a block of 20 identical lines, so the three chapters have equal,
        // nonzero lengths.
        for (String h : new String[]{"第一章 山门", "第二章 试剑", "第三章 下山"}) {
            text.append(h).append("\r\n");
            for (int i = 0; i < 20; i++) text.append("少年背着旧剑走到山门前，守门的老人看了他一眼。\r\n");
        }
        File f = tmp.newFile("book.txt");
        FileOutputStream out = new FileOutputStream(f);
        // The text is encoded as GBK with CRLF line endings, and the first heading sits at byte 0
        // of the file.
        out.write(text.toString().getBytes("GBK"));
        out.close();

        TextViewerActivity viewer = Robolectric.buildActivity(TextViewerActivity.class,
                new Intent().putExtra("absolutePath", f.getAbsolutePath()).putExtra("from", "filebrowser")).setup().get();
        TestViews.pageText(viewer);
        View screen = viewer.getWindow().getDecorView();
        viewer.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        // the menu's grid item 目录
        View item = TestViews.text(screen, "目录");
        while (!(item.getParent() instanceof AdapterView)) item = (View) item.getParent();
        AdapterView<?> grid = (AdapterView<?>) item.getParent();
        grid.performItemClick(item, grid.getPositionForView(item), 0);
        Intent contents = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ChapterIdentify.class.getName(), contents.getComponent().getClassName());

        // the split service answers ChapterIdentify's bind: Robolectric starts no service itself
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), SmartSplitChapter.class).putExtras(contents.getExtras());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(SmartSplitChapter.class, bind).create().get().onBind(bind));
        ChapterIdentify identify = Robolectric.buildActivity(ChapterIdentify.class, contents).setup().get();
        View list = identify.getWindow().getDecorView();
        // Waits for the last heading to be listed, then checks that the first one is listed too.
        TestViews.waitFor(() -> TestViews.findText(list, "第三章 下山") != null);
        assertNotNull(TestViews.findText(list, "第一章 山门"));

        List<Long> offsets = new ArrayList<>();
        Cursor c = DataBaseManager.getBookChapterDB().selectChapter(f.getAbsolutePath());
        while (c.moveToNext()) {
            // Collects each stored chapter's MarkExcursion value in cursor order.
            offsets.add(c.getLong(c.getColumnIndex("MarkExcursion")));
        }
        c.close();
        assertEquals(3, offsets.size());
        // There are exactly three rows, one per heading; the first value is 0 because the file
        // opens with 第一章 山门, and the values strictly increase in order.
        assertEquals(0L, (long) offsets.get(0));
        assertTrue(offsets.get(1) > offsets.get(0) && offsets.get(2) > offsets.get(1));
    }
}
