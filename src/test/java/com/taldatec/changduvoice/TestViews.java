package com.taldatec.changduvoice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldatec.changduvoice.mine.bean.UserInfoResult;
import com.taldatec.changduvoice.mine.request.UserInfoRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.wxapi.WXPayEntryActivity;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.textpanel.TextDraw;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Waiting for the local server's answers, the screens the app opens and the views a user would tap, for the tests. */
public final class TestViews {
    private TestViews() {
    }

    /** Idles the main looper while background requests run, until done holds (at most ~10 s); done is asked once a round. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; !done.call(); i++) {
            assertTrue(i < 300);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
    }

    /** The next activity the app, or else one of the activities from, was asked to start; null when none was. */
    public static Intent started(Activity... from) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (Activity a : from) {
            if (next == null) next = shadowOf(a).getNextStartedActivity();
        }
        return next;
    }

    /** The first shown TextView under root whose text is text, or null. */
    public static TextView text(View root, String text) {
        if (root == null || !root.isShown()) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first TextView under root whose text is text, shown or not (a page of a pager, a list row), or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the view showing text the way a finger would: the nearest clickable view holding it. */
    public static void tap(View root, String text) {
        View v = text(root, text);
        assertTrue("no visible " + text, v != null);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs the app of that package on the phone (WeChat signed as its SDK checks it). */
    public static void install(String app) throws Exception {
        PackageInfo p = new PackageInfo();
        p.packageName = app;
        if (app.equals("com.tencent.mm")) RunApp.signAsWeChat(p);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /** WeChat answers the pay request that from sent as paid, at the test's own call, and the app's WXPayEntryActivity takes the answer. */
    public static void weChatPaid(Activity from) throws Exception {
        Intent[] request = new Intent[1];
        waitFor(() -> (request[0] = started(from)) != null);
        RunApp.wechatPay(request[0], true);
        Robolectric.buildActivity(WXPayEntryActivity.class, started()).setup();
    }

    /** The text the reader opened with intent shows on its page (its first long paragraph, as a bookmark takes it). */
    public static String readerText(Intent intent) throws Exception {
        return pageText(Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get());
    }

    /** The text the reader's page shows once the reader has laid out its book. */
    public static String pageText(TextViewerActivity viewer) throws Exception {
        ViewGroup page = viewer.findViewById(com.dravonia.lib.R.id.textbrowseview);
        String[] text = new String[1];
        waitFor(() -> {
            // the screen draws a frame: the reader lays out its pages
            View decor = viewer.getWindow().getDecorView();
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            for (int i = 0; i < page.getChildCount(); i++) {
                if (page.getChildAt(i) instanceof TextDraw) text[0] = ((TextDraw) page.getChildAt(i)).pickSummary();
            }
            return text[0] != null;
        });
        return text[0].trim();
    }

    /** What the server tells the app of the user (12006): coins, membership. */
    public static UserInfoResult userInfo() throws Exception {
        UserInfoResult[] info = new UserInfoResult[1];
        new UserInfoRequest().request(new DefaultHttpListener<ResponseObjects.UserInfoResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.UserInfoResponseObject o) {
                info[0] = o.getResponseObject().get(0);
            }

            @Override
            public void onError(ResponseThrowable e) {
            }
        });
        waitFor(() -> info[0] != null);
        return info[0];
    }
}
