/*
 * Checks two ways a web address is shown, both through Robolectric. A parsed link starts the
 * in-app browser activity: the session id saved beforehand is added to the address, and that
 * activity loads the address and closes on its back control. A web tab hosts a WebViewFragment
 * whose argument address is loaded unchanged.
 */
package com.taldatec.changduvoice.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.solrovia.commonlib.webview.WebViewActivity;
import com.solrovia.commonlib.webview.X5WebView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.utils.JumpUtil;
import com.taldatec.net.utils.SidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A web link opens the in-app browser with the session appended; a web home tab loads its page. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private static final String PAGE = "http://api.listen-app.example/act/summer.html?voicetype=1";

    @Test
    public void webLinkOpensTheBrowserWithTheSession() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The sid is saved before the jump, because the jump reads it while building the address.
        // Without this step the sid=s123 check cannot pass.
        SidUtils.saveSid("s123");
        JumpUtil.jumpByParseUrl(host, PAGE);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        String url = open.getStringExtra(WebViewActivity.WEBVIEW_URL);
        // The page's own query is kept, and the session joins it as one more parameter. The whole
        // address is passed as the failure message so a mismatch shows what was built.
        assertTrue(url, url.startsWith("http://api.listen-app.example/act/summer.html?") && url.contains("sid=s123"));
        // a link of no known kind opens in the browser too
        JumpUtil.jumpByParseUrl(host, "http://api.listen-app.example/act/other.html");
        assertEquals(WebViewActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // The activity is built from the very intent the jump started. This ties the address
        // placed in the extra to the address the web view ends up loading.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        assertEquals(url, ((X5WebView) page.findViewById(R.id.webview)).getUrl());
        page.findViewById(R.id.common_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void webHomeTabLoadsItsPage() throws Exception {
        assertEquals(WebViewFragment.class, JumpUtil.getJumpFragment(PAGE));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The tab is created by reflection from the class that getJumpFragment returned, and it
        // gets its address only through the URL argument.
        WebViewFragment tab = WebViewFragment.class.newInstance();
        Bundle args = new Bundle();
        args.putString(WebViewFragment.URL, PAGE);
        tab.setArguments(args);
        // commitNow attaches the fragment at once, and the idle below runs anything its view
        // posted. The tab's address is expected to be PAGE exactly, with no sid added.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE, ((X5WebView) tab.getView().findViewById(R.id.webview)).getUrl());
    }
}
