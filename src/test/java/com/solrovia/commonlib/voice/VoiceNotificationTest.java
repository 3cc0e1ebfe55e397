/*
 * Tests the playback notification driven by the shared VoiceManager. play() prepares a local
 * chapter whose media Robolectric reports as 60 s long. shown() reads the posted notification from
 * the shadow NotificationManager, and contentView() inflates its remote layout into real views.
 * Clicking those views runs the notification's pending intents. The tests then check playback
 * state, the started activity and whether the notification is still posted.
 */
package com.solrovia.commonlib.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solrovia.commonlib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The playing notification shows the chapter, pauses/resumes and closes playback, and opens the right screen. */
@RunWith(RobolectricTestRunner.class)
public class VoiceNotificationTest {

    /**
     * VoiceManager is a single shared instance; releasing it after each test means the next test
     * starts with no player.
     */
    @After
    public void releasePlayer() {
        VoiceManager.getInstance().release();
    }

    private static Notification shown() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 99. It returns null once that notification is
        // cancelled, which the close check relies on.
        return shadowOf(nm).getNotification(99);
    }

    /** The notification's own view, as the status bar lays it out. */
    private static View contentView() {
        Application app = RuntimeEnvironment.getApplication();
        // Each call inflates a fresh view tree from the notification as currently posted, so after
        // a click the test re-applies it to reach the updated buttons.
        return shown().contentView.apply(app, new FrameLayout(app));
    }

    private static void play(String bookId, int playType) {
        // Every source is reported as 60000 ms long with a 50 ms preparation delay, so nothing
        // ends while the test runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 50));
        VoiceData data = new VoiceData();
        data.setBookId(bookId);
        data.setVoice_index("1");
        data.setBookName("Book " + bookId);
        data.setVoice_name("Chapter 1");
        data.setPlayType(playType);
        data.setLocal(true);
        data.setVoice_url("file:///voices/" + bookId + "_1");
        VoiceManager.getInstance().prepare(data, 0);
        // Runs the main-thread work that prepare posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playPauseAndCloseFromTheNotification() {
        play("103", 0);
        assertTrue(VoiceManager.getInstance().isPlaying());
        // on the channel the app made at start: a phone drops a notification without one
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with a channel id alone is not enough; the channel must also exist in the
        // manager, so both are checked.
        String channel = shown().getChannelId();
        assertNotNull(channel);
        assertNotNull(nm.getNotificationChannel(channel));
        View view = contentView();
        assertEquals("Book 103", ((TextView) view.findViewById(R.id.book_name)).getText().toString());
        assertEquals("Chapter 1", ((TextView) view.findViewById(R.id.voice_name)).getText().toString());

        // The same voice_play button toggles playback: the first click pauses it, and the click on
        // the freshly inflated view resumes it.
        view.findViewById(R.id.voice_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VoiceManager.getInstance().isPlaying());
        contentView().findViewById(R.id.voice_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VoiceManager.getInstance().isPlaying());

        // a tap on the notification opens the book's detail page
        contentView().findViewById(R.id.notification_layout).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.taldatec.changduvoice.detail.DetailActivity", opened.getComponent().getClassName());
        // Play type 0 opens the detail screen for the book id given to play().
        assertEquals("103", opened.getStringExtra("BOOK_ID"));

        contentView().findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VoiceManager.getInstance().isPlaying());
        // Close both stops playback and removes the notification, so shown() finds none.
        assertNull(shown());
    }

    @Test
    public void radioNotificationOpensTheRadioScreen() {
        // Play type 1 takes the other branch: the tap opens the radio screen instead of a book's
        // detail page.
        play("radio", 1);
        contentView().findViewById(R.id.notification_layout).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.taldatec.changduvoice.ximalaya.activity.RadioActivity", opened.getComponent().getClassName());
    }
}
