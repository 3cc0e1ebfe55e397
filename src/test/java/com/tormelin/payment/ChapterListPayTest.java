package com.tormelin.payment;

import static com.taldatec.changduvoice.TestViews.started;
import static com.taldatec.changduvoice.TestViews.findText;
import static com.taldatec.changduvoice.TestViews.readerText;
import static com.taldatec.changduvoice.TestViews.userInfo;
import static com.taldatec.changduvoice.voice.PayChapterTest.freshGuest;
import static com.taldatec.changduvoice.TestViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.dravonia.lib.R;
import com.taldatec.changduvoice.mine.request.AccountLoginRequest;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.recharge.RechargeActivity;
import com.taldatec.changduvoice.utils.JumpUtil;
import com.taldatec.localserver.LocalServer;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.data.constants.Constants;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.SidUtils;
import com.tormelin.ChangduLib;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.zone.novelzone.ROChapterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** A paid chapter tapped in the chapter list is bought only once the user confirms the price. */
@RunWith(RobolectricTestRunner.class)
public class ChapterListPayTest {

    @Before
    public void setUp() throws Exception {
        freshGuest();
        share();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
    }

    /** the chapters bought here, kept under new book names: removed after each test */
    private final List<File> books = new ArrayList<>();

    @After
    public void removeChapters() {
        for (File dir : books) {
            for (File f : dir.listFiles()) f.delete();
            dir.delete();
        }
    }

    /** logs in a named user over the fresh guest of setUp */
    private static void login(String name, String password) throws Exception {
        boolean[] in = {false};
        new AccountLoginRequest(name, password).request(new DefaultHttpListener<ResponseObjects.AccountLoginResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.AccountLoginResponseObject r) {
                in[0] = true;
            }

            @Override
            public void onError(ResponseThrowable e) {
            }
        });
        waitFor(() -> in[0]);
        share();
    }

    /** as MainActivity does once logged in: the reader library shares the session */
    private static void share() {
        ChangduLib.setAccount(DbBusiness.getInstance().getUserData().getAccount(), SidUtils.getSid());
    }

    /** Opens the book's chapter list (under a new name, so no chapter file is there yet) and taps the paid third chapter. */
    private ROChapterActivity tapPaidChapter() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String name = "list" + UUID.randomUUID().toString().substring(0, 8);
        JumpUtil.jumpByParseUrl(host, "ndaction:readuserdo(" + Constants.BASE_URL + "/reader/book?from=app&bookid=201&name=" + name + "&siteid=1,1)");
        Intent[] list = new Intent[1];
        waitFor(() -> (list[0] = shadowOf(host).getNextStartedActivity()) != null);
        ROChapterActivity chapters = Robolectric.buildActivity(ROChapterActivity.class, list[0]).setup().get();
        ListView listView = chapters.findViewById(R.id.listView);
        waitFor(() -> listView.getCount() == 3);
        ShadowDialog.reset();
        listView.performItemClick(null, 2, listView.getItemIdAtPosition(2));
        return chapters;
    }

    private static Dialog dialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** the next activity the chapter list (or the app, for the recharge screen) starts */
    private static Intent next(Activity a) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(a)) != null);
        return next[0];
    }

    /** Confirms the shown buy dialog, which states the chapter's price; its auto-buy box is left as it is. */
    private static void buy() throws Exception {
        Dialog d = dialog();
        assertNotNull(d);
        View content = d.getWindow().getDecorView();
        assertNotNull(findText(content, "本章需要3书币"));
        findText(content, "购买").performClick();
    }

    /** the reader opens on the third chapter's text, and the buyer has coins left as given */
    private void assertOpensThirdChapter(Activity chapters, String coinsLeft) throws Exception {
        Intent read = next(chapters);
        assertNotNull(read);
        books.add(new File(read.getStringExtra("absolutePath")).getParentFile());
        assertEquals(TextViewerActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("村口的老槐树还在，树下却没有人。他站在树下，看着自家的院门。院门关着，门上的春联褪了色，只剩下一个模糊的福字。", readerText(read));
        assertEquals(coinsLeft, userInfo().getCoin());
    }

    @Test
    public void withoutCoinsLeadsToRechargeAndOpensNothing() throws Exception {
        login("poor", "poor123");
        ROChapterActivity chapters = tapPaidChapter();
        buy();
        Intent recharge = next(chapters);
        assertNotNull(recharge);
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        Intent[] more = new Intent[1];
        int[] rounds = {0};
        waitFor(() -> (more[0] = started(chapters)) != null || ++rounds[0] > 150);
        assertNull(more[0]);
    }

    @Test
    public void asksThePriceOpensTheBoughtChapterThenAutoBuyBuysWithoutAsking() throws Exception {
        // the price is asked, and once bought (5 coins less 3) the chapter opens
        LocalServer.credit(DbBusiness.getInstance().getUserData().getAccount(), 5, false);
        LocalServer.credit("reader", 3, false);
        ROChapterActivity first = tapPaidChapter();
        buy();
        assertOpensThirdChapter(first, "2");
        // then another reader on this phone, who has not bought the chapter: the ticked box holds
        login("reader", "reader123");
        ROChapterActivity chapters = tapPaidChapter();
        assertOpensThirdChapter(chapters, "0");
        assertNull(ShadowDialog.getLatestDialog());
    }
}
