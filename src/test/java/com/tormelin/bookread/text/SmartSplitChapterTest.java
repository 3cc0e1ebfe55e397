package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.tormelin.database.DataBaseManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** I7: the split service finds the chapter headings of a plain TXT and stores them as its index. */
@RunWith(RobolectricTestRunner.class)
public class SmartSplitChapterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void identifiesChaptersOfATxt() throws Exception {
        StringBuilder text = new StringBuilder();
        for (String h : new String[]{"第一章 山门", "第二章 试剑", "第三章 下山"}) {
            text.append(h).append("\r\n");
            for (int i = 0; i < 20; i++) text.append("少年背着旧剑走到山门前，守门的老人看了他一眼。\r\n");
        }
        File f = tmp.newFile("book.txt");
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.toString().getBytes("GBK"));
        out.close();

        // as ChapterIdentify binds it
        Intent intent = new Intent().putExtra("absolutePath", f.getAbsolutePath()).putExtra("chapterName", "book.txt");
        SmartSplitChapter service = Robolectric.buildService(SmartSplitChapter.class, intent).create().get();
        SmartSplitChapterService split = SmartSplitChapterService.Stub.asInterface(service.onBind(intent));
        final int[] finished = {-1};
        split.setClient(new SmartSplitChapterClient.Stub() {
            public void setProgress(int progress) {
            }

            public void showFinishMessage(int requestCode) {
                finished[0] = requestCode;
            }
        });
        split.startIdentify();
        for (int i = 0; i < 250 && finished[0] < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, finished[0]);

        List<String> names = new ArrayList<>();
        List<Long> offsets = new ArrayList<>();
        Cursor c = DataBaseManager.getBookChapterDB().selectChapter(f.getAbsolutePath());
        int place = c.getColumnIndex("MarkPlace"), excursion = c.getColumnIndex("MarkExcursion");
        while (c.moveToNext()) {
            names.add(c.getString(place).trim());
            offsets.add(c.getLong(excursion));
        }
        c.close();
        assertEquals(3, names.size());
        assertEquals("第二章 试剑", names.get(1));
        assertEquals(0L, (long) offsets.get(0));
        assertTrue(offsets.get(1) > offsets.get(0) && offsets.get(2) > offsets.get(1));
    }
}
