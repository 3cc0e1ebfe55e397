/*
 * Opens BatchDownloadActivity with the extras the album screen passes, chooses chapters by tapping
 * their row titles and then 立即下载, and lets the mobile-data prompt through with
 * btn_allow_this_time. For free chapters it checks the files on disk and the download records. For
 * paid ones, with no coins, it checks that BatchPayTipDialog is started, that its OK leads to
 * RechargeActivity, and that no record is made for the unpaid chapters. setUp sets the
 * isGoldMember preference to false and calls freshGuest before each test.
 */
package com.taldatec.changduvoice.album;

import static com.taldatec.changduvoice.TestViews.tap;
import static com.taldatec.changduvoice.TestViews.text;
import static com.taldatec.changduvoice.TestViews.waitFor;
import static com.taldatec.changduvoice.voice.PayChapterTest.freshGuest;
import static com.taldatec.changduvoice.TestViews.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solrovia.commonlib.db.CommonDbBusiness;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.voice.VoiceDownloadUtil;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.downloadmanager.DownloadManagerActivity;
import com.taldatec.changduvoice.recharge.RechargeActivity;
import com.taldatec.net.utils.DownloadFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Choosing chapters on the batch-download screen queues the free ones and asks to pay for the rest. */
@RunWith(RobolectricTestRunner.class)
public class BatchDownloadTest {

    /**
     * The screen is kept so the tests can ask which activity it started.
     */
    private BatchDownloadActivity screen;

    @Before
    public void setUp() throws Exception {
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "isGoldMember", false);
        freshGuest();
    }

    /** Opened as AlbumDetailActivity's ll_batch_download does; waits for the chapter rows. */
    private View open(String bookId, int recordCount, String firstRow) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatchDownloadActivity.class);
        intent.putExtra("BOOK_ID", bookId);
        intent.putExtra("PLACEID", 0);
        intent.putExtra("pageSize", 20);
        intent.putExtra("recordCount", recordCount);
        screen = Robolectric.buildActivity(BatchDownloadActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        // The wait is for a given row to be shown, not just loaded, because tap only reaches shown
        // views.
        waitFor(() -> text(root, firstRow) != null);
        return root;
    }

    @Test
    public void chosenFreeChaptersAreDownloaded() throws Exception {
        View root = open("103", 8, "第3集 隋唐演义");
        tap(root, "第2集 隋唐演义");
        tap(root, "第3集 隋唐演义");
        tap(root, "立即下载");
        // on mobile data the download asks first
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_allow_this_time).performClick();
        // Both chosen chapters must end up on disk; chapter 1, which was not chosen, must not, and
        // the screen must start nothing.
        waitFor(() -> VoiceDownloadUtil.isDownloaded("103", "2") && VoiceDownloadUtil.isDownloaded("103", "3"));
        assertFalse(VoiceDownloadUtil.isDownloaded("103", "1"));
        assertNull(started(screen));
        // the row's size until its download starts: the server's, in the app's own form
        assertEquals(DownloadFileUtils.getMemorySizeString(new File(VoiceDownloadUtil.getDownloadPath("103", "2")).length()),
                CommonDbBusiness.getInstance().getVoiceDownloadRecord(VoiceDownloadUtil.getDownloadKey("103", "2")).getVoice_size());

        // 下载中 is the text tapped once the downloads are queued, and the tap opens the download
        // manager.
        tap(root, "下载中");
        assertEquals(DownloadManagerActivity.class.getName(), started(screen).getComponent().getClassName());
    }

    @Test
    public void paidChaptersBeyondTheCoinsStayUnpaid() throws Exception {
        // album 102: chapters 1-2 free, 8 coins each after; the guest has none
        View root = open("102", 12, "第4集 雾港谜案 pay");
        tap(root, "第2集 雾港谜案");
        tap(root, "第3集 雾港谜案 pay");
        tap(root, "第4集 雾港谜案 pay");
        tap(root, "立即下载");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_allow_this_time).performClick();
        Intent[] next = new Intent[1];
        // Row 2 is free while rows 3 and 4 are paid, so the screen both starts the pay dialog and,
        // as the next wait shows, downloads row 2.
        waitFor(() -> (next[0] = started(screen)) != null);
        assertEquals(BatchPayTipDialog.class.getName(), next[0].getComponent().getClassName());
        waitFor(() -> VoiceDownloadUtil.isDownloaded("102", "2"));

        BatchPayTipDialog pay = Robolectric.buildActivity(BatchPayTipDialog.class, next[0]).setup().get();
        // Two paid chapters at 8 coins each give 2 × 8 = 16 coins needed, against an account shown
        // as 0 and 0.
        assertEquals(pay.getString(R.string.pay_tip_need_coin, "16"), ((TextView) pay.findViewById(R.id.need_coin)).getText().toString());
        assertEquals(pay.getString(R.string.pay_tip_account_money, "0", "0"), ((TextView) pay.findViewById(R.id.account_money)).getText().toString());
        pay.findViewById(R.id.ok).performClick();
        // started is asked of the application, then the pay dialog, then the screen, since either
        // activity may have made the start.
        waitFor(() -> (next[0] = started(pay, screen)) != null);
        assertEquals(RechargeActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(pay.isFinishing());
        // nothing of the unpaid chapters is queued
        assertNull(CommonDbBusiness.getInstance().getVoiceDownloadRecord(VoiceDownloadUtil.getDownloadKey("102", "3")));
        assertNull(CommonDbBusiness.getInstance().getVoiceDownloadRecord(VoiceDownloadUtil.getDownloadKey("102", "4")));
        // The auto-pay record for album 102 reads true even though the chapters stay unpaid.
        assertTrue(DbBusiness.getInstance().getAutoPay("102").getAutoPay());
    }
}
