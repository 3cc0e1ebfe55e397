/*
 * Robolectric tests for the readuserdo catalogue link, run against LocalServer:
 * JumpUtil.jumpByParseUrl on a host activity must start ROChapterActivity. The first test builds
 * that screen from the started intent, waits for the server's chapters to fill its ListView, taps
 * one row, checks the reader intent and then backs out and tears the screen down. The second test
 * only checks that a link typed through acttype in its address opens the list too.
 */
package com.tormelin.zone.novelzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.dravonia.lib.R;
import com.taldatec.changduvoice.utils.JumpUtil;
import com.taldatec.localserver.LocalServer;
import com.taldatec.net.data.constants.Constants;
import com.tormelin.bookread.text.TextViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

/**
 * The catalogue link lists the e-book's chapters; a free chapter tapped there opens in the
 * reader, a paid one is refused to a reader the server doesn't know (no chapter unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public class ROChapterTest {

    /**
     * Polls up to 150 rounds of 20 ms in real time, about 3 seconds, draining the looper each
     * round, and returns null if no activity was started.
     */
    private static Intent next(Activity a) throws Exception {
        Intent next = null;
        for (int i = 0; i < 150 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(a).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void catalogueListsChaptersAndOpensOne() throws Exception {
        LocalServer.start();
        // Free space on both storage roots, for the download the reader's intent may lead to.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JumpUtil.jumpByParseUrl(host, "ndaction:readuserdo(" + Constants.BASE_URL + "/reader/book?from=app&bookid=201&name=b201&siteid=1,1)");
        Intent list = next(host);
        assertNotNull(list);
        // The controller is kept so the screen can be paused, stopped and destroyed at the end of
        // the test.
        ActivityController<ROChapterActivity> screen = Robolectric.buildActivity(ROChapterActivity.class, list).setup();
        ROChapterActivity chapters = screen.get();
        ListView listView = chapters.findViewById(R.id.listView);
        // The list fills only after the server answers, so this polls up to about 3 seconds,
        // stopping at the first nonzero count.
        for (int i = 0; i < 150 && listView.getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The local server serves three chapters for book 201.
        assertEquals(3, listView.getCount());

        // Taps row 1 with a null view, using the id the list reports for that position; the reader
        // intent then carries chapterIndex 1.
        listView.performItemClick(null, 1, listView.getItemIdAtPosition(1));
        Intent read = next(chapters);
        assertNotNull(read);
        assertEquals(TextViewerActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(1, read.getIntExtra("chapterIndex", -1));

        // back out of the catalogue with no reader opened yet: it closes without a crash
        chapters.onBackPressed();
        assertTrue(chapters.isFinishing());
        // The full teardown and a 400 ms advance of the looper clock run any delayed tasks posted
        // while closing, so a crash in them fails this test.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** a catalogue link whose type is the acttype of its address, not a second field, opens the chapter list too */
    @Test
    public void catalogueLinkTypedByItsAddressOpensTheList() throws Exception {
        LocalServer.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The type is given as acttype=1 in the query, and siteid has no second value after a
        // comma.
        JumpUtil.jumpByParseUrl(host, "ndaction:readuserdo(" + Constants.BASE_URL + "/reader/book?acttype=1&from=app&bookid=201&name=b201&siteid=1)");
        Intent list = next(host);
        assertNotNull(list);
        assertEquals(ROChapterActivity.class.getName(), list.getComponent().getClassName());
    }
}
