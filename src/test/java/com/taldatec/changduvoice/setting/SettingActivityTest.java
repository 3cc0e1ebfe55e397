/*
 * Covers SettingActivity and the screens it opens. Clearing the cache deletes a file written into
 * the cache directory and resets the size label. The mobile-data switch is stored at once and read
 * back by a new activity. The policy entries open the in-app browser with their URLs. A stored
 * switch that is restored on opening logs no "10076" event. Feedback refuses empty text, and a
 * sent message is listed, cleared from the box and listed again when the screen is reopened. On
 * mobile data, play opens NoWifiControlDialog once at a time; cancel leaves the setting off, while
 * the allow item stores it so later plays ask no more.
 */
package com.taldatec.changduvoice.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackActivity;
import com.solrovia.commonlib.voice.VoiceManager;
import com.taldatec.changduvoice.TestViews;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.voice.VoiceBusiness;
import com.taldatec.changduvoice.web.SimpleBrowserActivity;
import com.taldatec.localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Settings, feedback, the mobile-data question before streaming. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void switchCacheAndPolicyPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A 4096-byte file gives the cache a non-zero size, so the label must differ from its
        // empty-cache text.
        File cached = new File(app.getCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity a = c.get();
        TextView size = a.findViewById(R.id.tv_cache_size);
        assertFalse(a.getString(R.string.setting_cache_size).equals(size.getText().toString()));

        a.findViewById(R.id.rl_clear).performClick();
        // Clearing deletes the file itself, and the label returns to the empty-cache string.
        assertFalse(cached.exists());
        assertEquals(a.getString(R.string.setting_cache_size), size.getText().toString());

        ((Switch) a.findViewById(R.id.switchs)).setChecked(true);
        // The switch writes the setting as soon as it changes, with no separate save step.
        assertTrue(SettingsPresenter.getNoWifiControl(app));
        // The first screen is torn down before the second is built, so the second can only read
        // the stored value.
        c.pause().stop().destroy();
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.switchs)).isChecked());

        again.findViewById(R.id.rl_privacy).performClick();
        Intent page = shadowOf(again).getNextStartedActivity();
        assertEquals(SimpleBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(again.getString(R.string.url_service_policy), page.getStringExtra(SimpleBrowserActivity.WEBVIEW_URL));
        again.findViewById(R.id.rl_user_protocol).performClick();
        assertEquals(again.getString(R.string.url_user_protocol),
                shadowOf(again).getNextStartedActivity().getStringExtra(SimpleBrowserActivity.WEBVIEW_URL));
    }

    @Test
    public void openingWithTheSwitchStoredOnLogsNoTurnOn() {
        // Stored before the activity exists, so the switch is set during creation and not by the
        // user.
        SettingsPresenter.setNoWifiControl(RuntimeEnvironment.getApplication(), true);
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((Switch) a.findViewById(R.id.switchs)).isChecked());
        // No log line under the tag MobclickAgent has the message "10076".
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().noneMatch(l -> "10076".equals(l.msg)));
    }

    @Test
    public void feedbackIsSentAndListed() throws Exception {
        // The feedback screen sends and loads its messages through the local server.
        LocalServer.start();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_feedback).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        EditText text = feedback.findViewById(android.R.id.edit);
        ViewGroup sent = feedback.findViewById(android.R.id.list);
        // Sending with an empty box only shows a toast; the toast appears asynchronously, so it is
        // awaited.
        feedback.findViewById(android.R.id.button1).performClick();
        TestViews.waitFor(() -> "请填写反馈内容".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        text.setText("希望加上倍速播放");
        feedback.findViewById(android.R.id.button1).performClick();
        // The list grows only after the server accepts the message.
        TestViews.waitFor(() -> sent.getChildCount() == 1);
        assertTrue(((TextView) sent.getChildAt(0)).getText().toString().endsWith("希望加上倍速播放"));
        // The input box is cleared once the message is sent.
        assertEquals("", text.getText().toString());
        // opened again, the screen lists what was sent
        Activity again = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        TestViews.waitFor(() -> ((ViewGroup) again.findViewById(android.R.id.list)).getChildCount() == 1);
    }

    @Test
    public void onMobileDataStreamingWaitsForTheUsersAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Makes the active network a connected mobile one, which is what leads play to ask first.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // VoiceBusiness.init runs before the first play so that play is expected to open the
        // question screen instead of streaming.
        VoiceBusiness.init();

        VoiceManager.getInstance().play();
        // Robolectric removes each intent from its queue as it is read, so a later null means
        // nothing new was started.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(NoWifiControlDialog.class.getName(), ask.getComponent().getClassName());
        ActivityController<NoWifiControlDialog> c = Robolectric.buildActivity(NoWifiControlDialog.class, ask).setup();
        // asked once at a time
        VoiceManager.getInstance().play();
        // A second play while the question is open starts no second screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        c.get().findViewById(R.id.cancel).performClick();
        assertTrue(c.get().isFinishing());
        // Cancel closes the question without turning the stored setting on.
        assertFalse(SettingsPresenter.getNoWifiControl(app));
        // The first question screen is destroyed before the next play, which then asks again.
        c.pause().stop().destroy();

        VoiceManager.getInstance().play();
        c = Robolectric.buildActivity(NoWifiControlDialog.class, shadowOf(app).getNextStartedActivity()).setup();
        c.get().findViewById(R.id.dialog_no_wifi_item).performClick();
        // The allow item stores the setting as on.
        assertTrue(SettingsPresenter.getNoWifiControl(app));
        c.pause().stop().destroy();
        VoiceManager.getInstance().play();
        // With the setting stored on, play goes ahead without asking.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
