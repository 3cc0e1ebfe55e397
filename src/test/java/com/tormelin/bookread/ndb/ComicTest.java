/*
 * Builds a comic book file in memory and checks that ComicActivity shows its pages and its
 * directory. comic writes three PNG pages of widths 40, 41 and 42. It adds a title section and a
 * start-page section with one entry per chapter, then writes the file to a temporary folder. The
 * test opens the book at the page given by sectOffset, pages forward and then jumps through the
 * directory, reading the page counter and the shown image's width.
 */
package com.tormelin.bookread.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.taldatec.changduvoice.TestViews;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** A comic book (.ndb of type 2, in the layout NDBUtil reads) shows its pages and its directory. */
@RunWith(RobolectricTestRunner.class)
public class ComicTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void le(ByteArrayOutputStream out, long v, int bytes) {
        // Writes the lowest bytes of v, least significant first. For example, v = 300 with bytes =
        // 2 writes 44 then 1.
        for (int i = 0; i < bytes; i++) out.write((int) (v >> (8 * i)));
    }

    /** A section: '#', type, count, length, key 0, body. */
    private static void section(ByteArrayOutputStream out, int type, byte[] body) {
        out.write('#');
        le(out, type, 2);
        le(out, 0, 2);
        le(out, body.length, 4);
        // The section's two-byte count and four-byte key are both written as 0.
        le(out, 0, 4);
        out.write(body, 0, body.length);
    }

    private File comic(String... chapters) throws Exception {
        ByteArrayOutputStream pages = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // The width of page i is 40 + i, so the drawable's intrinsic width tells which page is
            // on screen.
            Bitmap.createBitmap(40 + i, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            pages.write('$');
            le(pages, png.size(), 4);
            le(pages, 0, 4);
            png.writeTo(pages);
            // Each page is '$', its PNG length in four bytes, four zero bytes, the PNG, then four
            // more zero bytes.
            le(pages, 0, 4);
        }
        // A zero byte and two more zero bytes follow the last page.
        pages.write(0);
        le(pages, 0, 2);
        ByteArrayOutputStream titles = new ByteArrayOutputStream(), starts = new ByteArrayOutputStream();
        for (int i = 0; i < chapters.length; i++) {
            byte[] t = chapters[i].getBytes("UTF-16LE");
            le(titles, t.length, 2);
            le(titles, 0, 2);
            titles.write(t, 0, t.length);
            le(titles, 0, 4);
            // Chapter i is listed as starting at page i * 2, so with two chapters they start at
            // pages 0 and 2.
            le(starts, i * 2, 4);
        }
        ByteArrayOutputStream ndb = new ByteArrayOutputStream();
        // The header is three four-byte little-endian words, followed by the pages, titles and
        // starts sections in that order.
        le(ndb, 0x4B42444E, 4);
        le(ndb, 0, 4);
        le(ndb, 2, 4);
        section(ndb, 0x0A, pages.toByteArray());
        section(ndb, 0x84, titles.toByteArray());
        section(ndb, 0x83, starts.toByteArray());
        File f = tmp.newFile("comic.ndb");
        try (FileOutputStream out = new FileOutputStream(f)) {
            ndb.writeTo(out);
        }
        return f;
    }

    @Test
    public void showsPagesFromTheGivenOneAndItsDirectory() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // sectOffset 1 opens at the second page, which reads 2/3 and is 41 pixels wide.
        Intent intent = new Intent().setData(Uri.fromFile(comic("第一话", "第二话"))).putExtra("sectOffset", 1);
        ComicActivity comic = Robolectric.buildActivity(ComicActivity.class, intent).setup().get();
        View root = comic.getWindow().getDecorView();
        // The image is taken as the first child of the content root's first child.
        ImageView page = (ImageView) ((android.view.ViewGroup) ((android.view.ViewGroup) root.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertNotNull(TestViews.text(root, "2/3"));
        assertEquals(41, page.getDrawable().getIntrinsicWidth());

        TestViews.tap(root, comic.getString(com.dravonia.lib.R.string.next_page));
        assertNotNull(TestViews.text(root, "3/3"));
        // A second next-page tap at 3/3 keeps 3/3, so paging does not go past the last page.
        TestViews.tap(root, comic.getString(com.dravonia.lib.R.string.next_page));
        assertNotNull(TestViews.text(root, "3/3"));

        // the directory: its chapters, and the second opens at its first page
        TestViews.tap(root, comic.getString(com.dravonia.lib.R.string.contents));
        // The directory list sits beside the image, as the second child of the image's parent.
        ListView dir = (ListView) ((android.view.ViewGroup) page.getParent()).getChildAt(1);
        assertTrue(dir.isShown());
        // The shadow list builds its item views, so items can be read and clicked.
        shadowOf(dir).populateItems();
        assertEquals("第二话", dir.getItemAtPosition(1));
        shadowOf(dir).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The second chapter starts at page index 2, so the view shows 3/3 and the 42-pixel page.
        assertNotNull(TestViews.text(root, "3/3"));
        assertEquals(42, page.getDrawable().getIntrinsicWidth());
    }
}
