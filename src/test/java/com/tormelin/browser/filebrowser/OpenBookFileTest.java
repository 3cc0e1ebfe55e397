/*
 * Tests FileBrowserHelper.openFile and the download path for each book format. Files are written
 * into a temporary folder, some holding the bytes the local server's BookFiles gives for book 202.
 * The open helper calls openFile from a bare host activity and returns the activity it started,
 * and the show helper builds and shows that activity. TXT, EPUB and CHM open straight in
 * TextViewerActivity, while UMD and NDB pass through a screen that starts the reader and then
 * finishes. A ZIP downloaded from the bookstore goes through the download panel to its entry list,
 * and a missing file starts nothing and shows a toast.
 */
package com.tormelin.browser.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravonia.lib.R;
import com.taldatec.changduvoice.utils.JumpUtil;
import com.taldatec.localserver.BookFiles;
import com.taldatec.localserver.LocalServer;
import com.tormelin.bookread.ndb.MagazineDispatchActivity;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.umd.UMDContents;
import com.tormelin.browser.compressfile.CompressFileActivity;
import com.tormelin.database.DataBaseManager;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadPanel;
import com.tormelin.favorite.data.HistoryData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** A downloaded book file opens, through FileBrowserHelper.openFile, in the viewer its ending names. */
@RunWith(RobolectricTestRunner.class)
public class OpenBookFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The host is created fresh in setUp for each test; open starts activities from it and reads
     * them back from its shadow.
     */
    private Activity host;

    @Before
    public void setUp() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private File write(String name, byte[] data) throws Exception {
        File f = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    /** the bookstore's free e-book as the local server's BookFiles serves it with that ending */
    private File book(String ending) throws Exception {
        // The file is named 长安旧事 with the given ending and holds the bytes BookFiles returns for
        // the same ending under /reader/file/202.
        return write("长安旧事." + ending, BookFiles.file("/reader/file/202." + ending));
    }

    /**
     * Each round sleeps 20 ms and then runs whatever is queued on the main looper, giving
     * background work time to post back.
     */
    private static void idle(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent open(File f) {
        FileBrowserHelper.createFileBrowserHelper(host).openFile(f);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when openFile started nothing, as happens for a missing file.
        return shadowOf(host).getNextStartedActivity();
    }

    /** the activity the intent starts, created and shown */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T show(Intent intent) throws Exception {
        // Looks up the class named by the intent's component, so the caller's assignment fixes T;
        // a mismatched type fails with ClassCastException at that assignment.
        T a = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        idle(5);
        return a;
    }

    @Test
    public void zipBookDownloadedFromTheBookstoreOpensThroughItsEntries() throws Exception {
        LocalServer.start();
        // the download panel binds the download service: Robolectric starts no service itself
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), DownloadManagerService.class);
        // The binder of a service built here is registered for the bind intent's component, so the
        // panel's bindService receives it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(DownloadManagerService.class, bind).create().get().onBind(bind));
        // the bookstore's link of a whole book as a ZIP
        JumpUtil.jumpByParseUrl(host, "ndaction:download(http://127.0.0.1:8765/reader/file/202.zip,zip,长安旧事.zip,202)");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(DownloadPanel.class.getName(), started.getComponent().getClassName());
        DownloadPanel panel = show(started);
        // Polls up to 150 rounds, about three seconds, until any dialog has been shown.
        for (int i = 0; i < 150 && ShadowDialog.getLatestDialog() == null; i++) {
            idle(1);
        }
        // the panel carries the download-complete dialog, and goes with it
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(5);
        // Confirming the dialog finishes the panel, and the panel's next started activity is the
        // archive's entry list.
        assertTrue(panel.isFinishing());

        CompressFileActivity entries = show(shadowOf(panel).getNextStartedActivity());
        ListView list = entries.findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        // The archive holds a single entry, listed by its name, and clicking it passes that name
        // as chapterName.
        assertEquals("长安旧事.txt", list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);
        Intent read = shadowOf(entries).getNextStartedActivity();
        assertEquals("长安旧事.txt", read.getStringExtra("chapterName"));
        TextViewerActivity viewer = show(read);
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void txtOpensInTheTextReader() throws Exception {
        File f = write("book.txt", "第一章 开始\r\n这是正文。\r\n".getBytes("GBK"));
        Intent read = open(f);
        assertEquals(TextViewerActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(f.getAbsolutePath(), read.getStringExtra("absolutePath"));
        TextViewerActivity viewer = show(read);
        assertFalse(viewer.isFinishing());
        assertNotNull(viewer.findViewById(R.id.textbrowseview));
    }

    @Test
    public void epubUmdChmAndNdbOpenInTheirViewers() throws Exception {
        LocalServer.start();
        // a .umd goes through its chapter table, which hands the book to the text reader at its place and closes
        UMDContents umd = show(open(book("umd")));
        assertTrue(umd.isFinishing());
        assertFalse(show(shadowOf(umd).getNextStartedActivity()).isFinishing());
        // EPUB and CHM need no screen in between: openFile starts TextViewerActivity on the file's
        // own path.
        for (File f : new File[]{book("epub"), book("chm")}) {
            TextViewerActivity viewer = show(open(f));
            assertEquals(f.getAbsolutePath(), viewer.getIntent().getStringExtra("absolutePath"));
            assertFalse(viewer.isFinishing());
            // the page shows the chapter's text, not its HTML
            ViewGroup page = viewer.findViewById(R.id.textbrowseview);
            page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
            // pickSummary on the page's first child gives the drawn text, which is also the
            // failure message, so a failing run shows what was drawn.
            String shown = ((TextDraw) page.getChildAt(0)).pickSummary();
            assertFalse(shown, shown.contains("<"));
        }
        // an .ndb goes through the dispatcher, which hands a text book to the text reader and closes
        MagazineDispatchActivity dispatch = show(open(book("ndb")));
        assertTrue(dispatch.isFinishing());
        TextViewerActivity viewer = show(shadowOf(dispatch).getNextStartedActivity());
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void aUmdWhoseNameHasAnApostropheReopensAtItsSavedPlace() throws Exception {
        LocalServer.start();
        // The apostrophe in the name is part of the case, and the history row below must still be
        // found for this path.
        File f = write("Tom's 长安旧事.umd", BookFiles.file("/reader/file/202.umd"));
        // the place the reader keeps on leaving the book
        HistoryData history = new HistoryData();
        history.setBookName(f.getAbsolutePath());
        history.setSummary("");
        // MarkExcursion 120 and SectOffset 4 are the saved place, expected back as the reader's
        // location and sectOffset.
        history.setMarkExcursion(120L);
        history.setSectOffset(4);
        history.setChapterName("第二章");
        DataBaseManager.getHistoryDB().insertHistory(history);
        UMDContents umd = show(open(f));
        Intent read = shadowOf(umd).getNextStartedActivity();
        assertEquals(120L, read.getLongExtra("location", 0));
        assertEquals(4, read.getIntExtra("sectOffset", 0));
    }

    @Test
    public void aMissingFileGivesAToast() throws Exception {
        // A path that does not exist starts no activity and shows the file_not_exist string as a
        // toast.
        assertNull(open(new File(tmp.getRoot(), "gone.txt")));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
    }
}
