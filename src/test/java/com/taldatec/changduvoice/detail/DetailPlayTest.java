/*
 * Robolectric tests of playback started from the detail screen with AUTO_PLAY against the local
 * server. playOnWifi sets the shadow media duration, reports Wi-Fi, opens album 103 at chapter 1
 * and waits until that chapter plays. The completion test uses a 2000 ms chapter. After the looper
 * runs 3500 ms, chapter 2 must be playing and chapter 1's progress must be stored as complete
 * under the key "103:1". The network test uses a 60000 ms chapter, which is still playing when the
 * active network becomes mobile. It sends the connectivity broadcast itself and expects a pause
 * plus a started NoWifiControlDialog. After each test the shared player is released.
 */
package com.taldatec.changduvoice.detail;

import static com.taldatec.changduvoice.TestViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.solrovia.commonlib.voice.VoiceData;
import com.solrovia.commonlib.voice.VoiceManager;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.VoiceProgress;
import com.taldatec.changduvoice.setting.NoWifiControlDialog;
import com.taldatec.changduvoice.voice.VoiceBusiness;
import com.taldatec.localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** The detail screen plays the chapter asked for, saves its end and goes on to the next chapter. */
@RunWith(RobolectricTestRunner.class)
public class DetailPlayTest {

    /**
     * Releases the single VoiceManager so the next test's playing() checks see no chapter left
     * from this one.
     */
    @After
    public void releasePlayer() {
        VoiceManager.getInstance().release();
    }

    /**
     * Requires a matching index and a running player, so the chapter that just ended counts as not
     * playing.
     */
    private static boolean playing(String index) {
        VoiceData data = VoiceManager.getInstance().getCurrentVoiceData();
        return data != null && index.equals(data.getVoice_index()) && VoiceManager.getInstance().isPlaying();
    }

    /**
     * Replaces only the network that the shadow reports; callers that need the app to react send
     * CONNECTIVITY_ACTION themselves, as mobileDataWhileStreamingPausesAndAsks does.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Streams chapter 1 of album 103 on Wi-Fi from the detail screen. */
    private static void playOnWifi(int millis) throws Exception {
        LocalServer.start();
        // The duration decides the test: 2000 ms ends inside a 3500 ms idle, while 60000 ms stays
        // mid-chapter.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 50));
        VoiceBusiness.init();
        // on Wi-Fi: streaming plays without the mobile-data warning
        network(ConnectivityManager.TYPE_WIFI);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("BOOK_ID", "103");
        intent.putExtra("BOOK_INDEX", "1");
        // AUTO_PLAY makes the screen start chapter 1 itself, with no tap on the play button.
        intent.putExtra("AUTO_PLAY", true);
        Robolectric.buildActivity(DetailActivity.class, intent).setup();
        // Returns only once chapter 1 is the current voice and is playing.
        waitFor(() -> playing("1"));
    }

    @Test
    public void playsTheChapterThenTheNextOneOnCompletion() throws Exception {
        playOnWifi(2000);
        VoiceData data = VoiceManager.getInstance().getCurrentVoiceData();
        assertTrue(playing("1"));
        assertEquals("103", data.getBookId());
        // The stream URL is built from book and index, so 103 and 1 give a path ending in
        // /audio/103/1.wav.
        assertTrue(data.getVoice_url().endsWith("/audio/103/1.wav"));

        // the 2 s chapter ends: its progress is saved as complete and chapter 2 follows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        waitFor(() -> playing("2"));
        assertTrue(playing("2"));
        // Progress is stored per chapter under "book:index", here book 103, chapter 1.
        VoiceProgress progress = DbBusiness.getInstance().getVoiceProgress("103:1");
        assertNotNull(progress);
        assertTrue(progress.getComplete());
    }

    /** A switch to mobile data while streaming pauses and asks whether to go on. */
    @Test
    public void mobileDataWhileStreamingPausesAndAsks() throws Exception {
        playOnWifi(60000);
        assertTrue(playing("1"));
        network(ConnectivityManager.TYPE_MOBILE);
        // The app reacts only when this broadcast arrives, not when the shadow network changes.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the broadcast on the main looper before the pause is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VoiceManager.getInstance().isPlaying());
        // The question is asked by starting NoWifiControlDialog as an activity, so it shows up as
        // a started intent, not as a shown dialog.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NoWifiControlDialog.class.getName(), ask.getComponent().getClassName());
    }
}
