/*
 * Drives the radio screens end to end under Robolectric. Each test opens RadioActivity with a tab
 * position and tab name, lets the main looper run, then searches the fragment tree for the list
 * page by one of its arguments. The province test also passes through CitysActivity and checks
 * that the chosen province replaces the list. The category test taps a station and inspects what
 * the shared VoiceManager is then playing. That manager is released after every test.
 */
package com.taldatec.changduvoice.ximalaya;

import static com.taldatec.changduvoice.TestViews.findText;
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.solrovia.commonlib.voice.VoiceData;
import com.solrovia.commonlib.voice.VoiceManager;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.ximalaya.activity.CitysActivity;
import com.taldatec.changduvoice.ximalaya.activity.RadioActivity;
import com.taldatec.changduvoice.ximalaya.fragment.CategoryListFragment;
import com.taldatec.changduvoice.ximalaya.fragment.TypeListFragment;

import com.taldatec.net.data.constants.Constants;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;

/** The radio screens list the catalogue by province and by category; a tapped radio plays live. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    @After
    public void releasePlayer() {
        // VoiceManager is reached through getInstance in every test, so a player left running
        // would carry over into the next test unless it is released here.
        VoiceManager.getInstance().release();
    }

    private static void idle() {
        // Advances the looper's clock by 500 ms while running its tasks, so delayed posts that
        // fall inside that window also run. In the category test this covers the media player's
        // 100 ms preparation delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Intent radioIntent(int position, String tabName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RadioActivity.class);
        intent.putExtra(RadioActivity.RADIO_TYPE_POSITION, position);
        intent.putExtra(RadioActivity.RADIO_TAB_NAME, tabName);
        return intent;
    }

    /** The fragment of the class whose argument key has the value, anywhere under the activity. */
    private static Fragment find(List<Fragment> fragments, Class<?> cls, String key, String value) {
        for (Fragment f : fragments) {
            if (cls.isInstance(f) && f.getArguments() != null && value.equals(f.getArguments().getString(key))) {
                return f;
            }
            Fragment inner = find(f.getChildFragmentManager().getFragments(), cls, key, value);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @Test
    public void provincePageListsTheChosenProvincesRadios() {
        String tab = RuntimeEnvironment.getApplication().getString(R.string.province_platform);
        FragmentActivity radio = Robolectric.buildActivity(RadioActivity.class, radioIntent(RadioActivity.RADIO_TYPE, tab)).setup().get();
        idle();
        // The province tab is picked out by its radioType argument, which is matched as the string
        // "2".
        Fragment province = find(radio.getSupportFragmentManager().getFragments(), TypeListFragment.class, "radioType", "2");
        assertNotNull(province);
        // no province known yet: Beijing's
        assertNotNull(findText(province.getView(), "北京交通广播"));
        assertEquals(null, findText(province.getView(), "浙江交通之声"));
        assertEquals(null, findText(province.getView(), "中国之声"));

        province.getView().findViewById(R.id.tv_select_city).performClick();
        Intent next = shadowOf(radio).getNextStartedActivity();
        assertEquals(CitysActivity.class.getName(), next.getComponent().getClassName());
        CitysActivity citys = Robolectric.buildActivity(CitysActivity.class, next).setup().get();
        idle();
        View zhejiang = findText(citys.getWindow().getDecorView(), "浙江省");
        assertNotNull(zhejiang);
        zhejiang.performClick();
        // A tap on a province finishes the picker at once. The idle that follows lets the province
        // list reload before its contents are checked.
        assertTrue(citys.isFinishing());
        idle();
        assertNotNull(findText(province.getView(), "浙江交通之声"));
        assertEquals(null, findText(province.getView(), "北京交通广播"));
        assertEquals("浙江省", ((TextView) province.getView().findViewById(R.id.tv_local)).getText().toString());
    }

    @Test
    public void categoryPageListsItsRadiosAndATapPlaysOneLive() {
        FragmentActivity radio = Robolectric.buildActivity(RadioActivity.class, radioIntent(RadioActivity.RADIO_CONTENT, "交通台")).setup().get();
        idle();
        // The traffic category page is found by its categoryId argument, "3".
        Fragment traffic = find(radio.getSupportFragmentManager().getFragments(), CategoryListFragment.class, "categoryId", "3");
        assertNotNull(traffic);
        assertNotNull(findText(traffic.getView(), "北京交通广播"));
        assertEquals(null, findText(traffic.getView(), "中国之声"));
        View row = findText(traffic.getView(), "浙江交通之声");
        assertNotNull(row);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the app an active, connected Wi-Fi network before the tap, so the shadow
        // connectivity service reports one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Every media source is given a duration of 60000 ms and a preparation delay of 100 ms.
        // The 500 ms idle below therefore lets preparation finish before isPlaying is checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 100));
        ((View) row.getParent().getParent()).performClick();
        idle();
        // The tapped station is expected to become the current VoiceData, with book id 1103, play
        // type 1 and an address under the live audio path of BASE_URL.
        VoiceData playing = VoiceManager.getInstance().getCurrentVoiceData();
        assertEquals("1103", playing.getBookId());
        assertEquals(1, playing.getPlayType());
        assertTrue(playing.getVoice_url().startsWith(Constants.BASE_URL + "/audio/live/"));
        assertTrue(VoiceManager.getInstance().isPlaying());
        // The station list is still shown after playback starts.
        assertFalse(findText(traffic.getView(), "北京交通广播") == null);
    }
}
