/*
 * Robolectric tests that drive the detail screen of album 103, chapter 1, through its catalogue,
 * sleep-timer and speed dialogs. Before each test the local server is started, every shadow media
 * file is given a 2000 ms duration, Wi-Fi is reported and DetailActivity is built. Each test then
 * waits until the chapter 1 title is shown. After each test the clock type is reset and the shared
 * VoiceManager is released, so no timer or player state carries into the next test. The catalogue
 * test depends on its order of steps: start chapter 3, set the timer, then run the looper past the
 * chapter's 2 s end.
 */
package com.taldatec.changduvoice.detail;

import static com.taldatec.changduvoice.TestViews.waitFor;
import static com.taldatec.changduvoice.TestViews.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.voice.ClockManager;
import com.solrovia.commonlib.voice.ClockType;
import com.solrovia.commonlib.voice.VoiceData;
import com.solrovia.commonlib.voice.VoiceManager;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.voice.VoiceBusiness;
import com.taldatec.localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** The catalogue popup, the sleep timer at chapter end, the playback speed, from the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class DetailDialogsTest {
    /**
     * A fresh DetailActivity for each test, built in openDetail.
     */
    private Activity detail;

    @Before
    public void openDetail() throws Exception {
        LocalServer.start();
        // MediaInfo(2000, 50) gives a 2000 ms duration and a 50 ms preparation delay, so the 3500
        // ms idle later in the test runs well past a chapter's end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 50));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow ConnectivityManager reports a connected Wi-Fi network, so streaming starts
        // without the mobile-data question.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        VoiceBusiness.init();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("BOOK_ID", "103");
        intent.putExtra("BOOK_INDEX", "1");
        detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Waits until the chapter 1 title is found in the view tree, so no test starts before the
        // screen shows the requested chapter.
        waitFor(() -> findText(detail.getWindow().getDecorView(), "第1集 隋唐演义") != null);
    }

    @After
    public void releasePlayer() {
        // ClockManager is a single app-wide instance, so the CURRENT timer set in one test would
        // otherwise still be set in the next.
        ClockManager.getInstance().resetClockType();
        // Stops the shared player, so a test's playing() check cannot see a chapter left playing
        // by an earlier test.
        VoiceManager.getInstance().release();
    }

    /**
     * True only when there is a current voice, its index matches and the player is running; a
     * paused or stopped chapter 3 gives false, which lets the catalogue test tell "3 stopped"
     * apart from "4 playing".
     */
    private static boolean playing(String index) {
        VoiceData data = VoiceManager.getInstance().getCurrentVoiceData();
        return data != null && index.equals(data.getVoice_index()) && VoiceManager.getInstance().isPlaying();
    }

    @Test
    public void catalogueRowPlaysItsChapterAndTheTimerStopsAtItsEnd() throws Exception {
        detail.findViewById(R.id.iv_catalog).performClick();
        // The click shows the catalogue synchronously, so the latest shown dialog is the catalogue
        // itself.
        final Dialog catalogue = ShadowDialog.getLatestDialog();
        assertTrue(catalogue instanceof CataLogDiaLog);
        // The catalogue rows may not be filled in yet when the dialog opens, so the test waits for
        // the chapter 3 row before clicking its parent.
        waitFor(() -> findText(catalogue.getWindow().getDecorView(), "第3集 隋唐演义") != null);
        ((View) findText(catalogue.getWindow().getDecorView(), "第3集 隋唐演义").getParent()).performClick();
        // Waits for the row click to switch the player to chapter 3 and start it.
        waitFor(() -> playing("3"));
        assertTrue(playing("3"));

        detail.findViewById(R.id.iv_clock).performClick();
        Dialog clock = ShadowDialog.getLatestDialog();
        assertTrue(clock instanceof ClockDiaLog);
        // Runs the work posted to the main looper before the test looks for the option text in the
        // clock dialog.
        shadowOf(Looper.getMainLooper()).idle();
        View current = findText(clock.getWindow().getDecorView(), "播完当前声音");
        assertNotNull(current);
        ((View) current.getParent()).performClick();
        // The choice takes effect at once, with no looper run between the click and the check.
        assertEquals(ClockType.CURRENT, ClockManager.getInstance().getClockType());

        // chapter 3 ends: the timer ends with it and chapter 4 does not start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // A one-element array lets the lambda change the counter. The wait ends either when
        // chapter 4 plays or when ++rounds first exceeds 150, on the 151st poll, so a correct stop
        // still ends the wait.
        int[] rounds = {0};
        waitFor(() -> playing("4") || ++rounds[0] > 150);
        // After the timed end the player is stopped, the current voice is still chapter 3 and the
        // timer has closed.
        assertFalse(VoiceManager.getInstance().isPlaying());
        assertEquals("3", VoiceManager.getInstance().getCurrentVoiceData().getVoice_index());
        assertEquals(ClockType.CLOSE, ClockManager.getInstance().getClockType());
    }

    @Test
    public void speedChoiceIsKeptForTheNextStart() {
        detail.findViewById(R.id.iv_speed).performClick();
        Dialog speed = ShadowDialog.getLatestDialog();
        assertTrue(speed instanceof SpeedDiaLog);
        // The choice is read back from preferences with a default of 1f, so a choice that was
        // never stored fails against 1.5.
        speed.findViewById(R.id.ll_1_dot_5x).performClick();
        assertEquals(1.5f, PreferenceUtil.getFloat(detail, "playSpeed", 1f), 0f);
        // After the choice, the marker tv_times3 is visible and tv_times1 is hidden.
        assertEquals(View.VISIBLE, speed.findViewById(R.id.tv_times3).getVisibility());
        assertEquals(View.INVISIBLE, speed.findViewById(R.id.tv_times1).getVisibility());
    }
}
