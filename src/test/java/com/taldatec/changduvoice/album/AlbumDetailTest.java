/*
 * Builds AlbumDetailActivity from an intent carrying a BOOK_ID and checks where taps on its rows
 * lead and how its subscribe button reacts to an event for another album. openAt is the shared
 * start: it waits until a chapter row's text exists anywhere in the window, shown or not, before
 * the test touches the screen.
 */
package com.taldatec.changduvoice.album;

import static com.taldatec.changduvoice.TestViews.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solrovia.commonlib.eventbus.SubscriptionssEvent;
import com.taldatec.changduvoice.TestViews;
import com.taldatec.changduvoice.detail.DetailActivity;
import com.taldatec.changduvoice.detail.PayTipDialog;
import com.taldatec.changduvoice.detail.bean.VoiceConfirmationBean;
import com.taldatec.changduvoice.voice.PayChapterTest;
import com.taldatec.localserver.LocalServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The album screen shows the album and its chapter list; a chapter opens the player at that chapter. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailTest {

    /** The album's screen, once its chapter list holds the chapter named. */
    private static Activity openAt(String bookId, String chapter) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class);
        intent.putExtra("BOOK_ID", bookId);
        final Activity album = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        // findText also matches rows not currently shown, so this waits only for the list's data,
        // not for its layout on screen.
        TestViews.waitFor(() -> findText(album.getWindow().getDecorView(), chapter) != null);
        return album;
    }

    @Test
    public void chapterListOpensTheChosenChapter() throws Exception {
        LocalServer.start();
        Activity album = openAt("103", "第3集 隋唐演义");
        assertEquals("隋唐演义", ((TextView) album.findViewById(com.taldatec.changduvoice.R.id.tv_name)).getText().toString());
        View chapter = findText(album.getWindow().getDecorView(), "第3集 隋唐演义");
        assertNotNull(chapter);
        ((View) chapter.getParent()).performClick();
        // This is read right after the click without waiting, so the start request must already be
        // recorded on the album activity.
        Intent next = shadowOf(album).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("103", next.getStringExtra("BOOK_ID"));
        // BOOK_INDEX carries the chapter number of the row tapped, as a string: 3 for 第3集.
        assertEquals("3", next.getStringExtra("BOOK_INDEX"));
    }

    /** Another album's subscribe or unsubscribe leaves this album's subscribe button as it was. */
    @Test
    public void otherAlbumsSubscriptionLeavesThisOne() throws Exception {
        LocalServer.start();
        Activity album = openAt("103", "第3集 隋唐演义");
        TextView button = album.findViewById(com.taldatec.changduvoice.R.id.tv_subscribe);
        String before = button.getText().toString();
        // The test does not fix which state the button shows; it reads the state from the text,
        // and the event carries the opposite state for album 102, so the assert fails if the text
        // changes.
        boolean subscribed = before.equals(album.getString(com.taldatec.changduvoice.R.string.subscribed));
        EventBus.getDefault().post(new SubscriptionssEvent(!subscribed, "102"));
        assertEquals(before, button.getText().toString());
    }

    /** A row of the recommendation tab is tapped as a whole (the row layout is what the adapter listens on). */
    @Test
    public void recommendationOpensThatAlbum() throws Exception {
        LocalServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class);
        intent.putExtra("BOOK_ID", "103");
        final Activity album = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        // text, unlike findText, matches only shown views, so the tap below has a visible row to
        // reach.
        TestViews.waitFor(() -> TestViews.text(album.getWindow().getDecorView(), "雾港谜案") != null);
        TestViews.tap(album.getWindow().getDecorView(), "雾港谜案");
        // started checks the application's started activities first, then the album's.
        Intent next = TestViews.started(album);
        assertNotNull(next);
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("BOOK_ID"));
    }

    /** A paid chapter's play button, with neither auto pay nor membership, asks through the pay dialog. */
    @Test
    public void paidChapterAsksToPay() throws Exception {
        PayChapterTest.freshGuest();
        final Activity album = openAt("102", "第3集 雾港谜案");
        // Two levels up from the title text is the row; its rl_voice is the view clicked.
        View row = (View) findText(album.getWindow().getDecorView(), "第3集 雾港谜案").getParent().getParent();
        row.findViewById(com.taldatec.changduvoice.R.id.rl_voice).performClick();
        Intent[] tip = new Intent[1];
        // Unlike the chapter tap above, this is polled until an activity start is recorded on the
        // application or the album.
        TestViews.waitFor(() -> (tip[0] = TestViews.started(album)) != null);
        assertEquals(PayTipDialog.class.getName(), tip[0].getComponent().getClassName());
        assertEquals("3", ((VoiceConfirmationBean) tip[0].getSerializableExtra("PAY_TIP_DATA")).getVoice_index());
    }
}
