/*
 * Runs the shared VoiceManager's player against Robolectric's shadow media player and records the
 * state events it reports. prepare() registers a listener that appends each event name in order,
 * hands the player a chapter of book 103, and advances the main looper 500 ms. Each test first
 * registers media info or an exception for its URL through ShadowMediaPlayer, which matches
 * sources by their DataSource string. Wi-Fi is set up before each test, and the player is released
 * after each one.
 */
package com.solrovia.commonlib.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.taldatec.localserver.LocalServer;

import com.taldatec.net.data.constants.Constants;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The app's own player plays a short served audio file and reports its end through the player replacement. */
@RunWith(RobolectricTestRunner.class)
public class VoicePlayerTest {
    /**
     * Built on Constants.BASE_URL, so the local server can serve it. The same string, turned into
     * a DataSource, is the key the shadow player's media info is registered under.
     */
    private static final String URL = Constants.BASE_URL + "/audio/103/1.wav";

    @Before
    public void onWifi() {
        // Every test starts with an active, connected Wi-Fi network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void releasePlayer() {
        VoiceManager.getInstance().release();
    }

    /** Prepares chapter index of book 103 from url on the app's player and gives the events it reports, 500 ms on. */
    private static List<String> prepare(String index, String url) {
        final List<String> events = new ArrayList<>();
        // Events are appended in arrival order, so the last element is the most recent report.
        VoiceManager.getInstance().addOnPlayStateChangeListener("test", "test", new VoicePlayer.OnPlayStateChangeListener() {
            public void onComplete() { events.add("complete"); }
            public void onPause() { events.add("pause"); }
            public void onPlaying() { events.add("playing"); }
            public void onError() { events.add("error"); }
        });
        VoiceData data = new VoiceData();
        data.setBookId("103");
        data.setVoice_index(index);
        data.setVoice_url(url);
        VoiceManager.getInstance().prepare(data, 0);
        // Advances the main looper clock 500 ms and runs the tasks that fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return events;
    }

    @Test
    public void playsAShortFileAndReportsItsEnd() {
        LocalServer.start();
        // The source is reported as 2000 ms long with a 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(2000, 100));
        VoiceManager manager = VoiceManager.getInstance();
        List<String> events = prepare("1", URL);
        assertTrue(manager.isPlaying());
        assertTrue(events.contains("playing"));
        assertFalse(events.contains("complete"));

        // the 2 s file ends; the end is reported one second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(manager.isPlaying());
        // "complete" being last means nothing is reported after the end.
        assertEquals("complete", events.get(events.size() - 1));
        assertFalse(events.contains("error"));
    }

    @Test
    public void releaseStopsThePlayingPlayer() {
        LocalServer.start();
        // At 10000 ms the file is still playing when release is called, so the stop comes from
        // release and not from the end of the media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 100));
        VoiceManager manager = VoiceManager.getInstance();
        prepare("1", URL);
        assertTrue(manager.isPlaying());
        manager.release();
        assertFalse(manager.isPlaying());
    }

    @Test
    public void aSourceThatCannotPlayReportsAnError() {
        String bad = Constants.BASE_URL + "/audio/103/9.wav";
        // The shadow player throws this IOException when the source is set, so playback never
        // starts and no server is needed.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new java.io.IOException("unreachable"));
        List<String> events = prepare("9", bad);
        assertTrue(events.contains("error"));
        assertFalse(events.contains("playing"));
        assertFalse(VoiceManager.getInstance().isPlaying());
    }
}
