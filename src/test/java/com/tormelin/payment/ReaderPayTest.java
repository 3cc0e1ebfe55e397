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

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.util.UUID;

import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.recharge.RechargeActivity;
import com.taldatec.changduvoice.utils.JumpUtil;
import com.taldatec.localserver.LocalServer;
import com.taldatec.net.data.constants.Constants;
import com.taldatec.net.utils.SidUtils;
import com.tormelin.ChangduLib;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.data.OnPullDataListener;
import com.tormelin.netprotocol.ProtocolData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** A paid e-book chapter asks before it is bought in the reader; bought it opens, with too few coins it does not. */
@RunWith(RobolectricTestRunner.class)
public class ReaderPayTest {

    private Activity host;
    private final Intent[] read = new Intent[1];
    /** the reader keeps chapters under the book's name: a new name per test, so none is there yet */
    private final String bookName = "pay" + UUID.randomUUID().toString().substring(0, 8);

    @Before
    public void setUp() throws Exception {
        freshGuest();
        // as MainActivity does once logged in: the reader library shares the session
        ChangduLib.setAccount(DbBusiness.getInstance().getUserData().getAccount(), SidUtils.getSid());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void removeChapters() {
        File dir = new File(new File(read[0] == null ? "/nonexistent" : read[0].getStringExtra("absolutePath")).getParent());
        if (dir.getName().equals(bookName)) {
            for (File f : dir.listFiles()) f.delete();
            dir.delete();
        }
    }

    /** Opens the paid chapter, waits for the buy dialog and taps "buy". */
    private void buy() throws Exception {
        JumpUtil.jumpByParseUrl(host, "ndaction:readonline(" + Constants.BASE_URL + "/reader/book?from=app&bookid=201&bookname=" + bookName + "&siteid=1,2)");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(findText(dialog.getWindow().getDecorView(), "本章需要3书币"));
        findText(dialog.getWindow().getDecorView(), "购买").performClick();
    }

    @Test
    public void boughtChapterOpens() throws Exception {
        LocalServer.credit(DbBusiness.getInstance().getUserData().getAccount(), 5, false);
        buy();
        waitFor(() -> (read[0] = started(host)) != null);
        assertEquals(TextViewerActivity.class.getName(), read[0].getComponent().getClassName());
        assertEquals("村口的老槐树还在，树下却没有人。他站在树下，看着自家的院门。院门关着，门上的春联褪了色，只剩下一个模糊的福字。", readerText(read[0]));
        assertEquals("2", userInfo().getCoin());
    }

    @Test
    public void tooFewCoinsDoesNotOpen() throws Exception {
        // the guest has 2 coins, the chapter costs 3
        LocalServer.credit(DbBusiness.getInstance().getUserData().getAccount(), 2, false);
        buy();
        // the server answers 10011: the app's recharge screen opens instead of the chapter
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(host)) != null);
        assertEquals(RechargeActivity.class.getName(), next[0].getComponent().getClassName());
        assertNull(started(host));
    }

    @Test
    public void aRequestTheServerDoesNotAnswerEndsInAnError() throws Exception {
        // the reader's pulls (the sale choices, the reading time) wait for onPulled or onError: the server is down
        int[] error = {0};
        LocalServer.stop();
        try {
            new DataPullover(Looper.getMainLooper()).pullNdData(DataPullover.Protocol.ACT, 7001, Constants.BASE_URL + "/reader",
                    ProtocolData.BaseResponse.class, null, null, new OnPullDataListener<ProtocolData.BaseResponse>() {
                        @Override
                        public void onPulled(int actionType, ProtocolData.BaseResponse data, DataPullover.PullFlag flag) {
                        }

                        @Override
                        public void onError(int actionType, int errorCode, DataPullover.PullFlag flag) {
                            error[0] = errorCode;
                        }
                    }, true);
            waitFor(() -> error[0] != 0);
        } finally {
            LocalServer.start();
        }
    }
}
