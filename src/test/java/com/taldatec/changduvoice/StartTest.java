/*
 * Drives a cold start from the package's launch intent. With storage, camera and phone-state
 * permissions granted on the shadow application, the EntranceActivity built from that intent must
 * ask to start MainActivity and finish itself. MainActivity is then built from that same intent,
 * and the check moves from its home tab to its mine tab.
 */
package com.taldatec.changduvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.taldatec.localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The launcher, once its permissions are granted, opens the main screen with its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheMainScreenOnceAllowed() throws InterruptedException {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the entrance is built, so the screen finds them
        // already allowed when it is set up.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class, launch).setup().get();

        Intent next = null;
        // The loop runs at most 100 rounds, each sleeping 20 ms and advancing the main looper by
        // 100 ms, which gives about 10 s of looper time before the assert below fails.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(entrance).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(entrance.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.findViewById(R.id.tab_home).isSelected());
        main.findViewById(R.id.tab_mine).performClick();
        assertTrue(main.findViewById(R.id.tab_mine).isSelected());
    }
}
