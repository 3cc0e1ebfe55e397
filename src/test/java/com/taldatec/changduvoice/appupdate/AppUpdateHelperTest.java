/*
 * Checks the app update flow against local HTTP servers. The shared LocalServer offers a newer
 * version to an older app and nothing to the latest version code. A second HttpServer built in the
 * test offers a forced update and serves a dummy APK. Static state is shared between tests:
 * Constants.APP_SELF_URL, SystemVal.versionCode, SystemVal.isInstallAtOnce and AppUpateManage's
 * stored info. So setUp clears the stored info and tearDown puts the rest back. Each test starts
 * the check, waits for update info to be stored, then builds AppUpdateActivity from the intent
 * Robolectric recorded.
 */
package com.taldatec.changduvoice.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solrovia.commonlib.utils.SystemVal;
import com.sun.net.httpserver.HttpServer;
import com.taldatec.changduvoice.TestViews;
import com.taldatec.changduvoice.R;
import com.taldatec.localserver.LocalServer;
import com.taldatec.net.data.constants.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The update check; the local server offers its newer version to an older app and none to the latest, a second server here a forced one. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateHelperTest {

    /**
     * Response template for the forced-update server, filled by String.format with two values. %s
     * is the server's own base URL, so FileUrl points back at the same server. %d is the
     * UpdateAtOnce value taken from the field at request time.
     */
    private static final String UPDATE = "{\"Code\":0,\"Result\":{\"Identifier\":\"com.taldatec.changduvoice\",\"Name\":\"x\","
            + "\"VersionCode\":200,\"VersionName\":\"2.0.0\",\"UpdateContent\":\"新功能\",\"Size\":1048576,"
            + "\"FileUrl\":\"%s/app.apk\",\"UpdateAtOnce\":%d,\"UpdateTime\":\"2024-05-01 10:00\"}}";

    /**
     * Captured when the instance is built, before a test changes them, so tearDown can restore the
     * values each test started with.
     */
    private final String selfUrl = Constants.APP_SELF_URL;
    private final int versionCode = SystemVal.versionCode;
    private HttpServer updates;
    /**
     * Read by the server handler on every request, so a test must set it before the update check
     * runs.
     */
    private int updateAtOnce;
    private Activity host;

    @Before
    public void setUp() {
        LocalServer.start();
        // Drops update info left by an earlier test, so waiting for getUpdateInfo() != null only
        // succeeds on this test's own check.
        AppUpateManage.cleanData();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Restores the check URL and version code, so later tests reach LocalServer again with the
        // original version.
        Constants.APP_SELF_URL = selfUrl;
        SystemVal.versionCode = versionCode;
        SystemVal.isInstallAtOnce = false;
        AppUpateManage.cleanData();
        // The field is still null in tests that never called offerUpdate.
        if (updates != null) {
            updates.stop(0);
        }
    }

    private void offerUpdate() throws Exception {
        // Port 0 lets the system pick a free port, and the server binds to loopback only.
        updates = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        updates.createContext("/", ex -> {
            // The base is built from the bound address, so FileUrl in the response names this same
            // server and port.
            String base = "http://" + updates.getAddress().getHostString() + ":" + updates.getAddress().getPort();
            // Paths ending in ".apk" get 4096 zero bytes as the download. Every other path gets
            // the update JSON. For example "/app.apk" gets the bytes and "/checkupdate.ashx" gets
            // JSON.
            byte[] body = ex.getRequestURI().getPath().endsWith(".apk") ? new byte[4096]
                    : String.format(UPDATE, base, updateAtOnce).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        updates.start();
        // Sends the app's update check to this server instead of LocalServer until tearDown
        // restores it.
        Constants.APP_SELF_URL = "http://" + updates.getAddress().getHostString() + ":" + updates.getAddress().getPort() + "/checkupdate.ashx";
    }

    /**
     * Takes and consumes the next start-activity intent recorded on the application, or returns
     * null when none is left.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void noUpdateForTheLatestVersion() throws Exception {
        // data.json's latest version
        SystemVal.versionCode = 10300;
        AppUpdateHelper.startUpdate(host, false);
        // Seeded with a non-null object, so the wait below passes only after the callback has
        // delivered null, meaning no update.
        final AppUpdateInfo[] answer = {new AppUpdateInfo()};
        AppUpdateHelper.requestUpdate(host, (Context c, AppUpdateInfo info) -> answer[0] = info);
        TestViews.waitFor(() -> answer[0] == null);
        // Keeps polling until the counter passes 20, so the lambda first holds on its 21st
        // evaluation. This gives a late dialog start time to show up before the test asserts that
        // nothing was started.
        final int[] more = {0};
        TestViews.waitFor(() -> ++more[0] > 20);
        assertNull(nextStarted());
        assertNull(AppUpateManage.getUpdateInfo());
    }

    @Test
    public void offeredUpdateAsksThreeTimesThenNotifies() throws Exception {
        // Each round, the dialog must appear with the offered version and content and must close
        // when ignore is pressed, up to AppUpateManage's show limit.
        for (int shown = 0; shown < AppUpateManage.MAX_SOFTUPDATEDIALOG_SHOWTIMES; shown++) {
            AppUpdateHelper.startUpdate(host, false);
            TestViews.waitFor(() -> AppUpateManage.getUpdateInfo() != null);
            Intent ask = nextStarted();
            assertEquals(AppUpdateActivity.class.getName(), ask.getComponent().getClassName());
            AppUpdateActivity dialog = Robolectric.buildActivity(AppUpdateActivity.class, ask).setup().get();
            assertTrue(((TextView) dialog.findViewById(R.id.appupdate_version_size)).getText().toString().contains("1.3.0"));
            assertEquals("书城新增排行榜，修复已知问题。", ((TextView) dialog.findViewById(R.id.appupdate_content)).getText().toString());
            dialog.findViewById(R.id.appupdate_btn_self_update_igrone).performClick();
            assertTrue(dialog.isFinishing());
        }
        // Once the limit is reached, the next check starts no dialog and posts a notification
        // instead.
        AppUpdateHelper.startUpdate(host, false);
        assertNull(nextStarted());
        NotificationManager nm = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up with the string resource id R.string.appupdate_notify_id
        // used as its id.
        assertEquals("有声听书 发现新版本 1.3.0", shadowOf(shadowOf(nm).getNotification(R.string.appupdate_notify_id)).getContentText().toString());
    }

    @Test
    public void downloadHandsTheApkToTheInstaller() throws Exception {
        AppUpdateHelper.startUpdate(host, true);
        TestViews.waitFor(() -> AppUpateManage.getUpdateInfo() != null);
        AppUpdateActivity dialog = Robolectric.buildActivity(AppUpdateActivity.class, nextStarted()).setup().get();
        dialog.findViewById(R.id.appupdate_btn_self_update_download).performClick();
        assertTrue(dialog.isFinishing());
        final Intent[] install = {null};
        // Download and hand-off are asynchronous, so this polls. The short-circuit keeps the first
        // intent found, because nextStarted consumes it.
        TestViews.waitFor(() -> install[0] != null || (install[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }

    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        // Set before offerUpdate so the handler fills UpdateAtOnce with 1.
        updateAtOnce = 1;
        offerUpdate();
        AppUpdateHelper.startUpdate(host, true);
        TestViews.waitFor(() -> AppUpateManage.getUpdateInfo() != null);
        Intent ask = nextStarted();
        assertNotNull(ask);
        AppUpdateActivity dialog = Robolectric.buildActivity(AppUpdateActivity.class, ask).setup().get();
        assertTrue(SystemVal.isInstallAtOnce);
        assertEquals(View.GONE, dialog.findViewById(R.id.appupdate_btn_self_update_igrone).getVisibility());
        // onKeyDown returning true means the back press was consumed. The dialog must then not be
        // finishing.
        assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(dialog.isFinishing());
    }
}
