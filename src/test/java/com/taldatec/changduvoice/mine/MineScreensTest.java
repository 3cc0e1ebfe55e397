/*
 * Robolectric tests of the mine tab, profile editing, listening history and subscriptions, all run
 * against the local server. setUp clears the static MineFragment instance and calls onDestroy on
 * the SubscriptHelper and HistoryHelper singletons before each test. guest() logs in an automatic
 * account, and send() and subscriptions() wrap app requests and block until they are answered.
 * withText() and row() find a TextView by its exact text inside the activity's recycler_view.
 * Tests first change server state with requests, then open a screen and check what it lists or
 * starts.
 */
package com.taldatec.changduvoice.mine;

import static com.taldatec.changduvoice.TestViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taldatec.changduvoice.MainActivity;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.account.AccountBusiness;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.detail.DetailActivity;
import com.taldatec.changduvoice.downloadmanager.OffLineHistoryRequest;
import com.taldatec.changduvoice.mine.bean.SubscribesResult;
import com.taldatec.changduvoice.mine.request.OperationSubRequest;
import com.taldatec.changduvoice.mine.request.SubscripsRequest;
import com.solrovia.commonlib.eventbus.SubscriptionssEvent;
import com.taldatec.localserver.LocalServer;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.requestor.DefaultGetRequestor;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The mine tab, editing the profile, listening history, subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class MineScreensTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // the tab and its strips are app-wide single instances: drop those an earlier test's activity kept
        Field f = MineFragment.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        SubscriptHelper.getInstance().onDestroy();
        HistoryHelper.getInstance().onDestroy();
    }

    private static UserData guest() throws Exception {
        AccountBusiness.login();
        waitFor(() -> DbBusiness.getInstance().getUserData() != null && DbBusiness.getInstance().getUserData().getIsAutoAccount());
        return DbBusiness.getInstance().getUserData();
    }

    /** sends a request of the app and waits until it is answered */
    @SuppressWarnings("unchecked")
    private static void send(DefaultGetRequestor request) throws Exception {
        // The listener is typed for the subscribe response but is used for any request passed in.
        // Both callbacks set done, so only completion is observed and refusals pass silently.
        final boolean[] done = new boolean[1];
        request.request(new DefaultHttpListener<ResponseObjects.OperaionSubResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.OperaionSubResponseObject o) {
                done[0] = true;
            }

            @Override
            public void onError(ResponseThrowable e) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    private static List<SubscribesResult.Subscribes> subscriptions() throws Exception {
        final List<SubscribesResult.Subscribes> list = new ArrayList<>();
        final boolean[] done = new boolean[1];
        new SubscripsRequest(1).request(new DefaultHttpListener<ResponseObjects.SubscripsResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.SubscripsResponseObject o) {
                // Takes the subscriptions of the first result element of page 1. On error the list
                // is returned empty.
                list.addAll(o.getResponseObject().get(0).getSubscrib());
                done[0] = true;
            }

            @Override
            public void onError(ResponseThrowable e) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return list;
    }

    /**
     * A depth-first search that returns the first TextView whose text equals the given text
     * exactly, or null if none does.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View row(final Activity a, final String text) throws Exception {
        // Polls until the row is bound, since the list fills only after the server answers, then
        // searches once more to return it.
        waitFor(() -> withText(a.findViewById(R.id.recycler_view), text) != null);
        return withText(a.findViewById(R.id.recycler_view), text);
    }

    @Test
    public void mineTabShowsTheUserAndReloadsTheSubscriptionStrip() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        // Runs pending main-thread work so the tab's fragment is attached before getInstance is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View mine = MineFragment.getInstance().getView();
        final TextView name = mine.findViewById(R.id.tv_name);
        waitFor(() -> name.getText().length() > 0);
        UserData user = DbBusiness.getInstance().getUserData();
        assertEquals(user.getNickName(), name.getText().toString());
        // The coin value is shown as the plain decimal string of the stored money.
        assertEquals(String.valueOf(user.getMoney()), ((TextView) mine.findViewById(R.id.tv_read_coin_value)).getText().toString());

        // subscribing elsewhere (as the album screen does) refreshes the strip
        send(new OperationSubRequest(12008, "103", 0));
        EventBus.getDefault().post(new SubscriptionssEvent(true, "103"));
        final RecyclerView strip = mine.findViewById(R.id.subscript_recycler_view);
        waitFor(() -> strip.getVisibility() == View.VISIBLE && strip.getAdapter().getItemCount() > 0);

        mine.findViewById(R.id.ll_more_subscript).performClick();
        assertEquals(SubscriptionsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nicknameSexAndAvatarAreSavedOnTheServer() throws Exception {
        guest();
        UserInforActivity a = Robolectric.buildActivity(UserInforActivity.class).setup().get();
        a.findViewById(R.id.rl_nickname).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_name)).setText("  ");
        d.findViewById(R.id.libui_cancel).performClick();
        assertEquals(a.getString(R.string.user_nickname_null), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.rl_nickname).performClick();
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_name)).setText("小明");
        d.findViewById(R.id.libui_cancel).performClick();
        final TextView nick = a.findViewById(R.id.tv_nickname);
        // A valid name is saved on the server first; the label changes only after that answer.
        waitFor(() -> "小明".equals(nick.getText().toString()));

        a.findViewById(R.id.rl_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.girl).performClick();
        final TextView sex = a.findViewById(R.id.tv_sex);
        waitFor(() -> a.getString(R.string.sex_femal).equals(sex.getText().toString()));

        // avatar: pick a picture, the crop app writes the result, the picture is uploaded
        String head = DbBusiness.getInstance().getUserData().getUserHeadImg();
        a.findViewById(R.id.rl_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.user_header_piclayout).performClick();
        // The pick intent is answered with a 20x20 PNG, and the screen then asks for a crop.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(a.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop output folder may not exist yet, so it is created before the test writes the
        // JPEG the crop app would have written.
        new File(output.getPath()).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop result carries no data, so the screen reads the output file itself. The test
        // waits until the stored head image value changes after the upload.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor(() -> !head.equals(DbBusiness.getInstance().getUserData().getUserHeadImg()));
    }

    @Test
    public void historyListsWhatWasPlayedAndOpensIt() throws Exception {
        guest();
        // Reports album 104 as played to episode 3, which the history list shows as 听到第3集.
        send(new OffLineHistoryRequest("104", "3"));
        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        View name = row(a, "笑谈人生");
        // Two parents above the name text is the row view, which handles the click.
        View item = (View) name.getParent().getParent();
        assertNotNull(withText(item, "听到第3集"));
        item.performClick();
        assertEquals(DetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unsubscribingInTheListRemovesTheAlbum() throws Exception {
        guest();
        send(new OperationSubRequest(12008, "105", 0));
        SubscriptionsActivity a = Robolectric.buildActivity(SubscriptionsActivity.class).setup().get();
        View item = (View) row(a, "小熊的森林").getParent().getParent();
        // The row's cancel button unsubscribes. The row must leave the list, and the server's own
        // list must no longer contain album 105.
        item.findViewById(R.id.iv_cancel).performClick();
        waitFor(() -> withText(a.findViewById(R.id.recycler_view), "小熊的森林") == null);
        for (SubscribesResult.Subscribes s : subscriptions()) {
            assertNotEquals("105", s.getBookId());
        }
    }
}
