/*
 * Tests FileBrowser as a screen that passes control on to other activities. For a ZIP of two
 * books, the intent from ZIPCompressFile.openZip makes it start CompressFileActivity on the
 * archive, whose list shows both entries. For a text book's contents jump, it starts
 * ChapterIdentify. It then starts the reader either at the chapter picked there or, on cancel,
 * back at the place the reader came from.
 */
package com.tormelin.browser.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.readfile.ChapterIdentify;
import com.tormelin.browser.compressfile.CompressFileActivity;
import com.tormelin.browser.compressfile.ZIPCompressFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The reader's file browser, as the reader and the archive opener start it. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anArchiveOfSeveralBooksGoesToItsList() throws Exception {
        File zip = tmp.newFile("books.zip");
        // try-with-resources closes the stream, which finishes the archive before anything reads
        // it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"a.txt", "b.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write("第一章 开始\r\n正文。\r\n".getBytes("GBK"));
                out.closeEntry();
            }
        }
        // A bare activity serves as the context that openZip needs.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent browse = ZIPCompressFile.openZip(host, zip.getAbsolutePath(), new Bundle(), 0);
        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, browse).setup().get();
        Intent list = shadowOf(browser).getNextStartedActivity();
        assertEquals(CompressFileActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(zip.getAbsolutePath(), list.getStringExtra("compressfilepath"));
        CompressFileActivity books = Robolectric.buildActivity(CompressFileActivity.class, list).setup().get();
        // Two rows, one for each entry written above.
        assertEquals(2, ((ListView) books.findViewById(com.dravonia.lib.R.id.listView)).getCount());
    }

    @Test
    public void aTextBooksContentsJumpReturnsToTheReader() throws Exception {
        File book = tmp.newFile("book.txt");
        // as TextViewerActivity.jumpToContent starts it
        Intent jump = new Intent().putExtra("Path", tmp.getRoot().getAbsolutePath()).putExtra("filepath", book.getAbsolutePath())
                .putExtra("chapterName", "第二章").putExtra("read_location", 300L).putExtra("_index", 4);
        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, jump).setup().get();
        Intent contents = shadowOf(browser).getNextStartedActivity();
        assertEquals(ChapterIdentify.class.getName(), contents.getComponent().getClassName());
        assertEquals(book.getAbsolutePath(), contents.getStringExtra("absolutePath"));

        // a chapter picked there opens the reader at it
        Intent chapter = new Intent(browser, TextViewerActivity.class).putExtra("absolutePath", book.getAbsolutePath()).putExtra("location", 120L);
        // Delivers ChapterIdentify's JUMPRESULT with a reader intent at location 120; the reader
        // that the browser then starts keeps that location.
        shadowOf(browser).receiveResult(contents, ChapterIdentify.JUMPRESULT, chapter);
        Intent read = shadowOf(browser).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(120L, read.getLongExtra("location", 0));

        // back from the contents: the reader where it was
        browser = Robolectric.buildActivity(FileBrowser.class, jump).setup().get();
        shadowOf(browser).receiveResult(shadowOf(browser).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        read = shadowOf(browser).getNextStartedActivity();
        assertEquals(book.getAbsolutePath(), read.getStringExtra("absolutePath"));
        assertEquals(300L, read.getLongExtra("location", 0));
        assertEquals(4, read.getIntExtra("sectOffset", 0));
    }
}
