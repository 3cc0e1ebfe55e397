/*
 * Checks what a tap on MainActivity's voice_cover does in three cases: a voice stored under
 * KEY_VOICE_DATA before start, nothing listened yet, and a voice already held by the VoiceManager
 * singleton. Each test starts the main screen through startMain, which keeps its controller so
 * tearDown can close it. Each tap goes through tapCover, which returns only what the tap itself
 * started. tearDown also empties the shared VoiceManager so a voice from one test cannot reach the
 * next.
 */
package com.taldatec.changduvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.voice.VoiceData;
import com.solrovia.commonlib.voice.VoiceManager;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.detail.DetailActivity;
import com.taldatec.changduvoice.voice.VoiceBusiness;
import com.taldatec.localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

/** The spinning cover of the main screen resumes the last listening. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCoverTest {

    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        MainStartTest.freshTabs();
        // Every data source reports a 60000 ms duration and a 50 ms preparation delay, so any URL
        // handed to the shadow player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 50));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set as the active one before any screen is built.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the first-run gender pick is done: the main view loads
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "IS_SHOW_CUSTOMIZE_VIEW", false);
        VoiceBusiness.init();
    }

    @After
    public void tearDown() {
        // The controller is null when a test failed before startMain, and a screen already
        // destroyed is not driven through its lifecycle again.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        VoiceManager.getInstance().release();
        VoiceManager.getInstance().setmVoiceData(null);
    }

    /** Starts the main screen and waits until its main view is loaded (the launcher image hidden). */
    private MainActivity startMain() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        final View launcher = main.findViewById(R.id.launcher_loading);
        // The wait is bounded by waitFor's limit of 300 rounds.
        TestViews.waitFor(() -> launcher.getVisibility() != View.VISIBLE);
        return main;
    }

    private Intent tapCover(MainActivity main) {
        // what started before the tap (the update offer) is not its answer
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.voice_cover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private static VoiceData voice(String bookId, String index, int playType) {
        VoiceData data = new VoiceData();
        data.setBookId(bookId);
        data.setVoice_index(index);
        data.setBookName("book " + bookId);
        data.setVoice_name("chapter " + index);
        data.setPlayType(playType);
        return data;
    }

    @Test
    public void coverResumesTheStoredBookAndPlaysIt() throws Exception {
        // The voice is stored before startMain so the record exists when the main screen is built.
        DbBusiness.getInstance().insertObject("KEY_VOICE_DATA", voice("103", "2", 0));
        MainActivity main = startMain();
        Intent detail = tapCover(main);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.getStringExtra("BOOK_ID"));
        assertTrue(detail.getBooleanExtra("AUTO_PLAY", false));

        // The detail intent is replayed as the app would start it; with AUTO_PLAY set, the
        // singleton player must begin playing book 103 chapter 2.
        Robolectric.buildActivity(DetailActivity.class, detail).setup();
        TestViews.waitFor(() -> VoiceManager.getInstance().isPlaying());
        assertEquals("103", VoiceManager.getInstance().getCurrentVoiceData().getBookId());
        assertEquals("2", VoiceManager.getInstance().getCurrentVoiceData().getVoice_index());
    }

    @Test
    public void coverFallsBackToDefaultVoiceAndTogglesASingleVoice() throws Exception {
        final MainActivity main = startMain();
        // nothing listened yet: the server's default book opens
        final Field bean = MainActivity.class.getDeclaredField("defaultVoiceBean");
        bean.setAccessible(true);
        TestViews.waitFor(() -> bean.get(main) != null);
        Intent detail = tapCover(main);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("BOOK_ID"));

        // a book chapter in the player: its detail page opens at that chapter, without a new request
        VoiceManager.getInstance().setmVoiceData(voice("102", "4", 0));
        detail = tapCover(main);
        assertEquals("102", detail.getStringExtra("BOOK_ID"));
        assertEquals("4", detail.getStringExtra("BOOK_INDEX"));
        assertEquals(3, detail.getIntExtra("FROM", 0));

        // a single voice (not a book) is paused and resumed in place
        VoiceData single = voice("", "", 2);
        single.setVoice_url("file:///single/voice.mp3");
        // The voice is started through VoiceBusiness, and the wait below lasts until the player
        // reports playing, so the first tap meets a playing voice.
        VoiceBusiness.playVoice(single);
        TestViews.waitFor(() -> VoiceManager.getInstance().isPlaying());
        // The first tap starts no activity, so tapCover returns null, and the player stops; the
        // second tap resumes it.
        assertEquals(null, tapCover(main));
        assertFalse(VoiceManager.getInstance().isPlaying());
        tapCover(main);
        assertTrue(VoiceManager.getInstance().isPlaying());
    }
}
