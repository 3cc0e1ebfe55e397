package com.tormelin.browser.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dravonia.lib.R;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.umd.UMDContents;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** I8: a downloaded book file opens in the viewer its ending names. */
@RunWith(RobolectricTestRunner.class)
public class OpenBookFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity host;

    @Before
    public void setUp() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private File write(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("GBK"));
        out.close();
        return f;
    }

    private Intent open(File f) {
        FileBrowserHelper.createFileBrowserHelper(host).openFile(f);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void txtOpensInTheTextReader() throws Exception {
        File f = write("book.txt", "第一章 开始\r\n这是正文。\r\n");
        Intent read = open(f);
        assertEquals(TextViewerActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(f.getAbsolutePath(), read.getStringExtra("absolutePath"));
        TextViewerActivity viewer = Robolectric.buildActivity(TextViewerActivity.class, read).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(viewer.isFinishing());
        assertNotNull(viewer.findViewById(R.id.textbrowseview));
    }

    @Test
    public void umdGoesToItsContentsAndAMissingFileToAToast() throws Exception {
        Intent umd = open(write("book.umd", "x"));
        assertEquals(UMDContents.class.getName(), umd.getComponent().getClassName());

        assertNull(open(new File(tmp.getRoot(), "gone.txt")));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
    }
}
