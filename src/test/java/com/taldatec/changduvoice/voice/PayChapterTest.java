/*
 * Plays chapters through VoiceBusiness against the local server, with setUp giving every test a
 * new guest. A free chapter plays at once. A paid one opens PayTipDialog with the price and the
 * balance, and confirming it plays the chapter and turns on auto-pay. The next chapter then skips
 * the dialog, but with too few coins it opens recharge. The purchase also shows in the pay
 * records. A cancelled dialog buys nothing, a whole-book album plays an audition, and a gold
 * member sees no buy bar or audition mark. drain runs after each test so requests still in flight
 * are answered before the next one starts.
 */
package com.taldatec.changduvoice.voice;

import static com.taldatec.changduvoice.TestViews.waitFor;
import static com.taldatec.changduvoice.TestViews.findText;
import static com.taldatec.changduvoice.TestViews.started;
import static com.taldatec.changduvoice.TestViews.tap;
import static com.taldatec.changduvoice.TestViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.utils.SystemVal;
import com.solrovia.commonlib.voice.VoiceData;
import com.solrovia.commonlib.voice.VoiceManager;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.account.AccountBusiness;
import com.taldatec.changduvoice.album.AlbumDetailActivity;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.detail.DetailActivity;
import com.taldatec.changduvoice.detail.PayTipDialog;
import com.taldatec.changduvoice.mine.PayRecordsActivity;
import com.taldatec.changduvoice.recharge.RechargeActivity;
import com.taldatec.localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

/** Playing a chapter through VoiceBusiness: free, paid (dialog, auto-pay, too few coins), audition; the purchase records; what a gold member sees. */
@RunWith(RobolectricTestRunner.class)
public class PayChapterTest {

    /**
     * Set in setUp before freshGuest, so every test has it.
     */
    private Application app;

    /** A new device: the server makes a new guest, with no coins. */
    public static void freshGuest() throws Exception {
        LocalServer.start();
        // A random cuid makes the server treat the login as a new device, so it creates a new
        // guest.
        String cuid = "test-" + UUID.randomUUID();
        SystemVal.cuid = cuid;
        AccountBusiness.login();
        // Waiting for an account other than the previous call's account keeps stale user data from
        // an earlier guest from passing the wait.
        waitFor(() -> DbBusiness.getInstance().getUserData() != null
                && !DbBusiness.getInstance().getUserData().getAccount().equals(lastGuest));
        lastGuest = DbBusiness.getInstance().getUserData().getAccount();
    }

    /**
     * Static, so it keeps the last guest's account across calls from any test that imports
     * freshGuest.
     */
    private static String lastGuest = "";

    /** Lets the requests a test left running (account refresh after a purchase) answer within it. */
    @After
    public void drain() throws Exception {
        // 25 rounds of a 20 ms sleep followed by an idle of the main looper give background
        // answers about half a second to post and run their callbacks.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * False when nothing is loaded; otherwise both the album id and the chapter index must match.
     */
    private static boolean playing(String book, String index) {
        VoiceData v = VoiceManager.getInstance().getCurrentVoiceData();
        return v != null && book.equals(v.getBookId()) && index.equals(v.getVoice_index());
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test therefore starts with a new account that holds no coins.
        freshGuest();
    }

    @Test
    public void paidChapterIsBoughtThenAutoPaidUntilTheCoinsRunOut() throws Exception {
        // free chapter: plays, no dialog
        VoiceBusiness.downloadOrPlayVoice(app, "102", "1", false, 0, true);
        waitFor(() -> playing("102", "1"));
        assertNull(started());

        // paid chapter (8 coins, the guest given 10): the pay dialog, then it plays
        LocalServer.credit(DbBusiness.getInstance().getUserData().getAccount(), 10, false);
        VoiceBusiness.downloadOrPlayVoice(app, "102", "3", false, 0, true);
        Intent[] tip = new Intent[1];
        // The intent is captured inside the wait through the array slot, so the same one is used
        // for the checks below.
        waitFor(() -> (tip[0] = started()) != null);
        assertEquals(PayTipDialog.class.getName(), tip[0].getComponent().getClassName());
        // The chapter stays stopped until the dialog is answered.
        assertFalse(playing("102", "3"));
        PayTipDialog dialog = Robolectric.buildActivity(PayTipDialog.class, tip[0]).setup().get();
        assertEquals(dialog.getString(R.string.pay_tip_need_coin, "8"), ((TextView) dialog.findViewById(R.id.need_coin)).getText().toString());
        assertEquals(dialog.getString(R.string.pay_tip_account_money, "10", "0"), ((TextView) dialog.findViewById(R.id.account_money)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        waitFor(() -> playing("102", "3"));
        assertTrue(dialog.isFinishing());
        // Confirming also stores auto-pay for album 102, so the next paid chapter skips the
        // dialog.
        assertTrue(DbBusiness.getInstance().getAutoPay("102").getAutoPay());

        // next chapter: auto-pay skips the dialog, but 2 coins are too few: 10011 opens recharge, nothing unlocked
        VoiceBusiness.downloadOrPlayVoice(app, "102", "4", false, 0, true);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(dialog)) != null);
        assertEquals(RechargeActivity.class.getName(), next[0].getComponent().getClassName());
        // Chapter 3 keeps playing; chapter 4 is not unlocked because 2 coins do not cover its
        // price.
        assertTrue(playing("102", "3"));

        // the purchase shows in the records (album, chapter, coins), and its row opens the album
        PayRecordsActivity records = Robolectric.buildActivity(PayRecordsActivity.class).setup().get();
        View list = records.findViewById(R.id.recycler_view);
        waitFor(() -> text(list, "雾港谜案") != null);
        // The row shows the chapter and the cost through the app's own format strings.
        assertNotNull(text(list, records.getString(R.string.pay_chaptername, "第3集 雾港谜案")));
        assertNotNull(text(list, records.getString(R.string.pay_coin, "8")));
        tap(list, "雾港谜案");
        Intent album = started(records);
        assertEquals(DetailActivity.class.getName(), album.getComponent().getClassName());
        // The record row opens the player screen for album 102.
        assertEquals("102", album.getStringExtra("BOOK_ID"));
    }

    @Test
    public void cancelledDialogBuysNothing() throws Exception {
        // No coins are credited in this test.
        VoiceBusiness.downloadOrPlayVoice(app, "101", "4", false, 0, true);
        Intent[] tip = new Intent[1];
        waitFor(() -> (tip[0] = started()) != null);
        PayTipDialog dialog = Robolectric.buildActivity(PayTipDialog.class, tip[0]).setup().get();
        dialog.findViewById(R.id.cancel).performClick();
        assertTrue(dialog.isFinishing());
        // Cancelling stores no auto-pay record at all for the album.
        assertNull(DbBusiness.getInstance().getAutoPay("101"));
        // still locked on the server: asking again shows the dialog again
        VoiceBusiness.downloadOrPlayVoice(app, "101", "4", false, 0, true);
        waitFor(() -> (tip[0] = started()) != null);
        assertEquals(PayTipDialog.class.getName(), tip[0].getComponent().getClassName());
    }

    @Test
    public void wholeBookAlbumPlaysAnAudition() throws Exception {
        // album 105 is sold whole (bookPayType 2): a locked chapter plays its audition, unpaid
        VoiceBusiness.downloadOrPlayVoice(app, "105", "2", false, 0, true);
        waitFor(() -> playing("105", "2"));
        VoiceData audition = VoiceManager.getInstance().getCurrentVoiceData();
        // The audition flag is set and the URL points to the preview, yet no pay dialog was
        // started.
        assertTrue(audition.isAuditionsAction());
        assertTrue(audition.getVoice_url().contains("preview"));
        assertNull(started());
    }

    /** A gold member (the test's credit, which the app learns from the user info, 12006) sees no buy bar or pay mark, and paid chapters play unasked. */
    @Test
    public void goldMemberSeesNothingToPay() throws Exception {
        // Credits no coins but marks the account gold; the app only learns this once the user info
        // is fetched again.
        LocalServer.credit(DbBusiness.getInstance().getUserData().getAccount(), 0, true);
        AccountBusiness.loginBy12006(app);
        // The refreshed user info is awaited through the stored isGoldMember flag.
        waitFor(() -> PreferenceUtil.getBoolean(app, "isGoldMember", false));
        Activity album = Robolectric.buildActivity(AlbumDetailActivity.class, new Intent(app, AlbumDetailActivity.class).putExtra("BOOK_ID", "105")).setup().get();
        waitFor(() -> findText(album.getWindow().getDecorView(), "第2集 小熊的森林") != null);
        // Checked after the chapter list has loaded, so a hidden buy bar is not just an unfinished
        // page.
        assertFalse(album.findViewById(R.id.ll_whole_buy).isShown());

        // the player's catalogue: a chapter of that album shows the download mark, not the audition mark
        Intent player = new Intent(app, DetailActivity.class).putExtra("BOOK_ID", "105").putExtra("BOOK_INDEX", "1");
        Robolectric.buildActivity(DetailActivity.class, player).setup().get().findViewById(R.id.iv_catalog).performClick();
        View catalogue = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor(() -> findText(catalogue, "第2集 小熊的森林") != null);
        // The title's parent view is the catalogue row that holds both marks.
        View row = (View) findText(catalogue, "第2集 小熊的森林").getParent();
        assertEquals(View.GONE, row.findViewById(R.id.iv_state2).getVisibility());
        ImageView mark = row.findViewById(R.id.iv_state);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // The shadow reports which drawable resource the mark was created from.
        assertEquals(R.drawable.catalog_download, shadowOf(mark.getDrawable()).getCreatedFromResId());

        // Chapter 4 of album 101 opened the pay dialog for a plain guest in
        // cancelledDialogBuysNothing; here it plays in full with no dialog.
        VoiceBusiness.downloadOrPlayVoice(app, "101", "4", false, 0, true);
        waitFor(() -> playing("101", "4"));
        assertFalse(VoiceManager.getInstance().getCurrentVoiceData().isAuditionsAction());
        assertNull(started());
    }
}
