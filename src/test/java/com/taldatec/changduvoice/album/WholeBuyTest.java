/*
 * Walks one whole-album purchase of album 105 for a fresh guest. The 购买全集 tap starts
 * WholeBuyDialog, which is then built from that intent. The first 确认购买 tap meets an empty account;
 * once LocalServer credits it, the second tap finishes the dialog and hides ll_whole_buy. Chapter
 * 2 is then played from its row.
 */
package com.taldatec.changduvoice.album;

import static com.taldatec.changduvoice.voice.PayChapterTest.freshGuest;
import static com.taldatec.changduvoice.TestViews.findText;
import static com.taldatec.changduvoice.TestViews.started;
import static com.taldatec.changduvoice.TestViews.tap;
import static com.taldatec.changduvoice.TestViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solrovia.commonlib.voice.VoiceData;
import com.solrovia.commonlib.voice.VoiceManager;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.recharge.RechargeActivity;
import com.taldatec.localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The album screen's 购买全集 buys the whole album for its whole price: with too few coins recharge opens and the dialog stays; bought, the bar goes and the chapters play whole. */
@RunWith(RobolectricTestRunner.class)
public class WholeBuyTest {

    @Test
    public void wholeBuyFromTheAlbumScreen() throws Exception {
        freshGuest();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class).putExtra("BOOK_ID", "105");
        Activity album = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        View screen = album.getWindow().getDecorView();
        // Both conditions are needed: the chapter list has loaded, and the whole-buy bar is on
        // screen, since tap reaches only shown views.
        waitFor(() -> findText(screen, "第2集 小熊的森林") != null && album.findViewById(R.id.ll_whole_buy).isShown());
        tap(screen, "购买全集");
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(album)) != null);
        WholeBuyDialog dialog = Robolectric.buildActivity(WholeBuyDialog.class, next[0]).setup().get();
        // The dialog must show the whole price, 30, the same amount credited below.
        assertEquals(dialog.getString(R.string.pay_tip_need_coin_total, "30"), ((TextView) dialog.findViewById(R.id.need_coin)).getText().toString());

        tap(dialog.getWindow().getDecorView(), "确认购买");
        waitFor(() -> (next[0] = started(dialog)) != null);
        assertEquals(RechargeActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(dialog.isFinishing());

        // The credit is exactly the 30 coins the dialog asks for, paid to the account stored by
        // DbBusiness.
        LocalServer.credit(DbBusiness.getInstance().getUserData().getAccount(), 30, false);
        tap(dialog.getWindow().getDecorView(), "确认购买");
        // After the purchase the dialog finishes and the album screen drops its whole-buy bar;
        // both are awaited in one poll.
        waitFor(() -> dialog.isFinishing() && !album.findViewById(R.id.ll_whole_buy).isShown());
        ((View) findText(screen, "第2集 小熊的森林").getParent().getParent()).findViewById(R.id.rl_voice).performClick();
        VoiceData[] playing = new VoiceData[1];
        waitFor(() -> (playing[0] = VoiceManager.getInstance().getCurrentVoiceData()) != null && "2".equals(playing[0].getVoice_index()));
        assertEquals("105", playing[0].getBookId());
        // Once bought, chapter 2 must play as itself, not as an audition.
        assertFalse(playing[0].isAuditionsAction());
        // Neither the album nor the dialog may start another screen when the bought chapter plays.
        assertNull(started(album, dialog));
    }
}
