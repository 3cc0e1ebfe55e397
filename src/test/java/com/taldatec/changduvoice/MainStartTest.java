/*
 * Drives MainActivity under Robolectric against the local server, from a first start through to a
 * second start in the same process. setUp starts the server and clears the app-wide tab
 * singletons. Each test polls with waitFor for asynchronous work such as login and tab loading,
 * and idles the main looper after clicks. The first test walks the gender choice, privacy dialog,
 * mine tab and exit dialog in order, then rebuilds the activity. The second test checks the
 * privacy dialog's policy link and that agreeing keeps the dialog from being built again.
 */
package com.taldatec.changduvoice;

import static com.taldatec.changduvoice.TestViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrovia.commonlib.constants.ActivityControl;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.webview.X5WebView;
import com.taldatec.changduvoice.account.CustomizeFragment;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.maintab.MainFragment;
import com.taldatec.changduvoice.mine.HistoryHelper;
import com.taldatec.changduvoice.mine.MineFragment;
import com.taldatec.changduvoice.mine.SubscriptHelper;
import com.taldatec.changduvoice.web.SimpleBrowserActivity;
import com.taldatec.localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The main screen: the start of MainActivity as a first-time user sees it. */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    /**
     * Kept in a field so tearDown can destroy whatever activity a test leaves running.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        freshTabs();
    }

    /**
     * Public and static so that PushMessageTest can reset the same state. The reflection throws
     * when a class has no static mInstance field.
     */
    public static void freshTabs() throws Exception {
        // the tabs are app-wide single instances: drop those an earlier test's activity kept
        for (Class<?> c : new Class<?>[]{MainFragment.class, MineFragment.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            // Nulls the static field, so the next getInstance-style access creates a new tab.
            f.set(null, null);
        }
        // The helpers are app-wide single instances too, so they are torn down as well.
        SubscriptHelper.getInstance().onDestroy();
        HistoryHelper.getInstance().onDestroy();
    }

    @After
    public void tearDown() {
        // The isDestroyed check keeps an activity the test already tore down from being destroyed
        // twice.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private Fragment customize(MainActivity main) {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.customize_fragment);
        // Returns null unless the fragment is attached, so null means the choice is closed.
        return f != null && f.isAdded() ? f : null;
    }

    @Test
    public void firstStartPicksGenderThenShowsMainAndMine() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        final View launcher = main.findViewById(R.id.launcher_loading);
        // the splash finds no ad, so the first-run choice comes up over the launcher image
        waitFor(() -> customize(main) instanceof CustomizeFragment);
        assertEquals(View.VISIBLE, launcher.getVisibility());
        View page = customize(main).getView();
        // Start with nothing chosen is ignored, and the choice stays attached.
        page.findViewById(R.id.ll_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("nothing chosen: the choice stays", customize(main));

        page.findViewById(R.id.ll_girl).performClick();
        page.findViewById(R.id.ll_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(customize(main));
        assertTrue(launcher.getVisibility() != View.VISIBLE || launcher.getParent() == null);
        // The read defaults to true, so only a stored false passes.
        assertFalse(PreferenceUtil.getBoolean(main, "IS_SHOW_CUSTOMIZE_VIEW", true));

        // guest login, then the choice is uploaded and cleared
        waitFor(() -> PreferenceUtil.getInteger(main, "CUSTOMIZE_SEX_INFO", -1) == -1 && DbBusiness.getInstance().getUserData() != null);
        // the home tab shows the server's top tabs
        waitFor(() -> main.findViewById(R.id.main_tab) != null && ((ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(0)).getChildCount() == 5);

        // privacy: disagreeing stores nothing
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // The first button disagrees. The agreement flag defaults to false, so a missing key and a
        // stored false both pass.
        privacy.findViewById(R.id.button1).performClick();
        assertFalse(privacy.isShowing());
        assertFalse(main.getSharedPreferences(PrivacyAlertDialog.SETTING, 0).getBoolean(PrivacyAlertDialog.HAS_AGREE_PRIVACY_ON_DIALOG, false));

        main.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View mine = MineFragment.getInstance().getView();
        final TextView coins = mine.findViewById(R.id.tv_read_coin_value);
        assertTrue(coins.isShown());
        assertEquals(DbBusiness.getInstance().getUserData().getNickName(), ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());
        // The coin text is polled until it matches the user record's money.
        waitFor(() -> coins.getText().toString().equals(String.valueOf(DbBusiness.getInstance().getUserData().getMoney())));

        // back asks; "hide" leaves the screen
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog && exit.isShowing());
        exit.findViewById(R.id.cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // The second back press must show the same dialog object again, because the click on hide
        // goes through the reference taken earlier.
        exit.findViewById(R.id.hide).performClick();
        assertTrue(main.isFinishing());
        assertFalse(ActivityControl.isEnterApplication);

        // coming back later (the process kept): the main screen is whole again
        controller.pause().stop().destroy();
        // No freshTabs call here, so the singletons made by the first activity are still set when
        // the screen is rebuilt.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity again = controller.get();
        waitFor(() -> again.findViewById(R.id.main_tab) != null && ((ViewGroup) ((ViewGroup) again.findViewById(R.id.main_tab)).getChildAt(0)).getChildCount() == 5);
        again.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MineFragment.getInstance().getView().findViewById(R.id.tv_read_coin_value).isShown());
    }

    @Test
    public void privacyPolicyOpensAndAgreeingIsKept() {
        android.app.Activity main = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        PrivacyAlertDialog.popup(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.content);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // The content text holds exactly one clickable span: the policy link.
        assertEquals(1, links.length);
        links[0].onClick(content);
        android.content.Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleBrowserActivity.class.getName(), page.getComponent().getClassName());
        // The policy URL reaches the browser as the WEBVIEW_URL extra.
        assertEquals(main.getString(R.string.url_service_policy), page.getStringExtra(SimpleBrowserActivity.WEBVIEW_URL));
        SimpleBrowserActivity browser = Robolectric.buildActivity(SimpleBrowserActivity.class, page).setup().get();
        assertEquals(main.getString(R.string.url_service_policy), ((X5WebView) browser.findViewById(R.id.webview)).getUrl());

        // The second button agrees and closes the dialog.
        dialog.findViewById(R.id.button2).performClick();
        assertFalse(dialog.isShowing());
        PrivacyAlertDialog.popup(main);
        // After agreeing, popup builds no new dialog, so the latest shown dialog is still the
        // first one.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }
}
