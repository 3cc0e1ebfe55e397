/*
 * Drives an e-book's detail screen against the local server. A fresh guest account is created and
 * passed to ChangduLib, and storage stats are faked. The detail activity is then opened through a
 * jump link. The test checks the header layout and text, then subscribing, then opening the reader
 * at the newest and the first chapter. Last, it scrolls the list to show the server's chapters.
 */
package com.taldatec.changduvoice.bookstore;

import static com.taldatec.changduvoice.TestViews.tap;
import static com.taldatec.changduvoice.TestViews.text;
import static com.taldatec.changduvoice.TestViews.waitFor;
import static com.taldatec.changduvoice.voice.PayChapterTest.freshGuest;
import static com.taldatec.changduvoice.TestViews.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.bookstore.activity.BookstoreDetailActivity;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.utils.JumpUtil;
import com.taldatec.net.data.constants.Constants;
import com.tormelin.bookread.text.TextViewerActivity;
import com.taldatec.net.utils.SidUtils;
import com.tormelin.ChangduLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** An e-book's detail shows the server's book, subscribes it and opens the reader. */
@RunWith(RobolectricTestRunner.class)
public class BookstoreDetailTest {

    @Test
    public void detailShowsTheBookSubscribesAndReads() throws Exception {
        // freshGuest comes first because the next line reads the account it stores in DbBusiness.
        freshGuest();
        ChangduLib.setAccount(DbBusiness.getInstance().getUserData().getAccount(), SidUtils.getSid());
        // Registers 100000 for each of the stat values on external storage and the data directory,
        // so code querying these paths gets non-zero figures.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // voicetype=13 with actionid=22005 routes to BookstoreDetailActivity, as the next line
        // asserts. bookid picks book 202.
        Intent open = JumpUtil.getJumpIntent(RuntimeEnvironment.getApplication(), Constants.BASE_URL + "/link?voicetype=13&actionid=22005&bookid=202");
        assertEquals(BookstoreDetailActivity.class.getName(), open.getComponent().getClassName());
        final BookstoreDetailActivity a = Robolectric.buildActivity(BookstoreDetailActivity.class, open).setup().get();
        final View root = a.getWindow().getDecorView();
        waitFor(() -> text(root, "长安旧事") != null);
        // the header is as wide as the list, so the intro shows whole
        View header = (View) a.findViewById(R.id.tv_describe).getParent();
        assertEquals(a.findViewById(R.id.recycler_view).getWidth(), header.getWidth());
        assertNotNull(text(root, "长安城里的市井人物与一段旧事。"));
        assertNotNull(text(root, "作者：白衣"));
        assertNotNull(text(root, "最新：第二章 夜禁"));
        // the related items data.json names: the album of the same times
        assertNotNull(text(root, "隋唐演义"));

        tap(root, "订阅");
        waitFor(() -> text(root, "已订阅") != null);

        // "最新" opens the newest chapter, "立即阅读" the first
        tap(root, "最新：第二章 夜禁");
        Intent[] read = new Intent[1];
        // started(a) is polled until a reader start shows up. The short-circuit keeps the first
        // intent found.
        waitFor(() -> read[0] != null || (read[0] = started(a)) != null);
        assertEquals(TextViewerActivity.class.getName(), read[0].getComponent().getClassName());
        // chapterIndex counts from 0. The newest chapter is the second, so it is 1, while "立即阅读"
        // gives 0.
        assertEquals(1, read[0].getIntExtra("chapterIndex", -1));
        tap(root, "立即阅读");
        // Cleared so the next wait picks up the second reader start rather than the first.
        read[0] = null;
        waitFor(() -> read[0] != null || (read[0] = started(a)) != null);
        assertEquals(0, read[0].getIntExtra("chapterIndex", -1));

        // below the header, the chapters from the server
        ((RecyclerView) a.findViewById(R.id.recycler_view)).scrollToPosition(3);
        // Idling the main looper lets the RecyclerView lay out the rows scrolled into view before
        // the text search.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(text(root, "第一章 西市"));
    }
}
