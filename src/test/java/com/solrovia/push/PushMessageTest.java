/*
 * Checks that messages held by the local push service arrive as notifications once the app
 * registers. It reads the notification's tap intent, then starts EntranceActivity with that intent
 * and reads the intent it forwards to MainActivity. Finally it starts MainActivity with the
 * forwarded intent and waits until the mine tab is selected. Tab singletons are reset through
 * MainStartTest.freshTabs before MainActivity starts, so an earlier test's tabs are not reused.
 */
package com.solrovia.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.solrovia.commonlib.business.NotifyBusiness;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.taldatec.changduvoice.EntranceActivity;
import com.taldatec.changduvoice.MainActivity;
import com.taldatec.changduvoice.MainStartTest;
import com.taldatec.changduvoice.TestViews;
import com.taldatec.changduvoice.R;
import com.taldatec.localserver.LocalServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The messages the push service holds for the phone arrive as the app starts and become notifications; tapping one opens the screen its link names. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * Runs once for the whole class, before the app starts and registers.
     */
    @BeforeClass
    public static void startServer() {
        // the push service is up before the app registers with it
        LocalServer.start();
    }

    /**
     * Scans every posted notification by content title. String.valueOf turns a null title into
     * "null", so the comparison never throws. Returns null when no notification matches.
     */
    private static Notification shown(NotificationManager nm, String title) {
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(String.valueOf(shadowOf(n).getContentTitle()))) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void notificationOpensTheMineTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls until both expected notifications are posted.
        TestViews.waitFor(() -> shown(nm, "签到提醒") != null && shown(nm, "新章节上线") != null);
        Notification shown = shown(nm, "签到提醒");
        assertEquals("今天还没有签到，别让连续签到中断。", shadowOf(shown).getContentText().toString());
        // The intent wrapped in the notification's PendingIntent, which is what a tap would start.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(EntranceActivity.class.getName(), tap.getComponent().getClassName());
        // The FORM_NOTIFY extra marks a start that came from a notification.
        assertTrue(tap.getBooleanExtra(NotifyBusiness.FORM_NOTIFY, false));

        // the tap goes through the launcher to the main screen, which opens the mine tab
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class, tap).setup().get();
        // Advances 1.5 s of main-looper time so the entrance screen's posted work runs before its
        // next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(entrance).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The -1 default separates a missing extra from a real index. The value 1 is the tab the
        // later wait expects selected.
        assertEquals(1, next.getIntExtra(MainActivity.ENTRANCE_INDEX, -1));

        MainStartTest.freshTabs();
        // Set to false so that MainActivity does not bring up the first-run choice during this
        // test.
        PreferenceUtil.putBoolean(app, "IS_SHOW_CUSTOMIZE_VIEW", false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        TestViews.waitFor(() -> controller.get().findViewById(R.id.tab_mine).isSelected());
        View launcher = controller.get().findViewById(R.id.launcher_loading);
        // The launcher image is either removed or gone.
        assertTrue(launcher == null || launcher.getVisibility() == View.GONE);
        controller.pause().stop().destroy();
    }
}
