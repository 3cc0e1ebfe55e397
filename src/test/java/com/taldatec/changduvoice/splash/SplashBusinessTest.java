/*
 * Runs SplashBusiness five times against the local server. The fields host, mainLoads, splash and
 * countdown are shared between launch and the test. The first launch shows nothing, loads main,
 * and caches the splash record and its image. The next three launches each show the image with a
 * countdown. A skip, a tap on the image and the countdown running out each load main, and the tap
 * also opens the linked DetailActivity. The fifth launch finds the day's limit reached and only
 * loads main. Each launch has to add exactly one to mainLoads.
 */
package com.taldatec.changduvoice.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrovia.commonlib.CommonLib;
import com.taldatec.changduvoice.TestViews;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.detail.DetailActivity;
import com.taldatec.localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/** The launch splash, fetched on one start and shown (limited per day) on later ones. */
@RunWith(RobolectricTestRunner.class)
public class SplashBusinessTest {

    private Activity host;
    /**
     * Incremented by the splash interface callback that launch installs; the test counts launches
     * that reached main through it.
     */
    private int mainLoads;
    private ImageView splash;
    private Button countdown;

    private SplashBusiness launch() {
        // Fresh views start hidden on every launch, so visibility left by an earlier launch cannot
        // pass a later check.
        splash = new ImageView(host);
        splash.setId(R.id.splash_image_id);
        splash.setVisibility(View.GONE);
        countdown = new Button(host);
        countdown.setId(R.id.btn_countdown);
        countdown.setVisibility(View.GONE);
        // The extra ImageView and FrameLayout are passed in but never inspected.
        SplashBusiness business = new SplashBusiness(host, splash, new ImageView(host), new FrameLayout(host), countdown);
        business.setSplashInterface(() -> mainLoads++);
        business.startSplash();
        return business;
    }

    @Test
    public void splashIsFetchedThenShownWithCountdownUpToItsDailyLimit() throws Exception {
        LocalServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The show record is seeded with a day other than the current one under the key
        // SplashBusiness reads, so counting for the day starts empty.
        ShowTimes yesterday = new ShowTimes();
        yesterday.setDay("000101");
        CommonLib.callBack.insertDb(SplashBusiness.SPLASH_SHOW_TIMES, yesterday);

        // first start of the day: no splash, no ad, so main loads; the splash is fetched for later
        SplashBusiness first = launch();
        // Main loads before the fetch finishes, so both the load and the cached record are
        // awaited.
        TestViews.waitFor(() -> mainLoads == 1 && first.findFromDb(SplashBusiness.SPLASH_AD_CACHE_FILE, SplashBean.class) != null);
        assertEquals(View.GONE, splash.getVisibility());
        SplashBean bean = (SplashBean) first.findFromDb(SplashBusiness.SPLASH_AD_CACHE_FILE, SplashBean.class);
        long now = System.currentTimeMillis();
        // Begin and end times are in seconds; multiplying by 1000L gives long milliseconds to
        // compare with the clock, which must lie inside the window.
        assertTrue(bean.getBeginTime() * 1000L <= now && now < bean.getEndTime() * 1000L);
        File image = new File(first.getSplashFilePath(bean.getImg()));
        // The image is downloaded separately from the record, so its file is awaited as well.
        TestViews.waitFor(image::exists);

        // next start: the image with a countdown; skip goes to main at once
        launch();
        TestViews.waitFor(() -> splash.getVisibility() == View.VISIBLE && countdown.getVisibility() == View.VISIBLE);
        // The countdown label starts from 3.
        assertEquals(host.getString(R.string.countdown_3, "3"), countdown.getText().toString());
        countdown.performClick();
        // Idling runs what the click posted, so main has loaded once more by the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, mainLoads);

        // tapping the image opens its link and main
        launch();
        TestViews.waitFor(() -> splash.getVisibility() == View.VISIBLE);
        splash.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = shadowOf(host).getNextStartedActivity();
        assertNotNull(link);
        assertEquals(DetailActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(3, mainLoads);

        // left alone, the countdown ends in main
        launch();
        TestViews.waitFor(() -> splash.getVisibility() == View.VISIBLE);
        // Advancing the clock 5 seconds lets the countdown run out with no click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(4, mainLoads);

        // the day's limit (ShowTimes) is reached: no more splash
        launch();
        // Launches two to four each showed the splash; on this fifth one only main loads.
        TestViews.waitFor(() -> mainLoads == 5);
        assertEquals(View.GONE, splash.getVisibility());
    }
}
