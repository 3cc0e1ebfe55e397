/*
 * Tests an album's detail screen (BOOK_ID 101) against the local server. The login and loading
 * come first. The screen size is set tall so more rows are laid out and shown at once. Before each
 * test the activity is rebuilt and the test waits for the comments to load. find and row locate a
 * shown text and its list row. The tests cover posting, liking and replying, a double-tap liking
 * only once, and the reply thread screen. They also cover subscribe events caught through
 * EventBus, and the share sheet's message when the chosen app is missing.
 */
package com.taldatec.changduvoice.detail;

import static com.taldatec.changduvoice.TestViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovia.commonlib.eventbus.SubscriptionssEvent;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.account.AccountBusiness;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.localserver.LocalServer;
import com.taldatec.net.utils.SidUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** On an album's detail screen: comments, likes, replies, the thread, subscribing, sharing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class CommentTest {

    private DetailActivity detail;
    private RecyclerView list;
    /**
     * Filled by onSub only while this instance is registered on the default EventBus.
     */
    private final List<SubscriptionssEvent> subs = new ArrayList<>();

    /** the first shown TextView whose text contains part */
    static TextView find(View v, String part) {
        // isShown also needs every ancestor visible, so text in hidden views is skipped. The
        // search is depth-first in child order.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(part)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), part);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** the list row holding v */
    private static View row(View v, View list) {
        // Climbs until the parent is list, so v must lie inside list.
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Subscribe
    public void onSub(SubscriptionssEvent e) {
        subs.add(e);
    }

    @Before
    public void open() throws Exception {
        LocalServer.start();
        // The detail is opened only after the login has stored the user data and a non-empty
        // session id.
        AccountBusiness.login();
        waitFor(() -> DbBusiness.getInstance().getUserData() != null && !SidUtils.getSid().isEmpty());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("BOOK_ID", "101");
        detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        list = detail.findViewById(R.id.recycler_view);
        // An existing comment appearing means the comment list has loaded.
        waitFor(() -> find(list, "声音很好听") != null);
    }

    private void send(String text) {
        ((EditText) detail.findViewById(R.id.edit_comment)).setText(text);
        // The send button posts whatever text the input field holds.
        detail.findViewById(R.id.bt_send).performClick();
    }

    @Test
    public void commentLikeAndReply() throws Exception {
        // Write comment must reveal the input bar, and a successful send hides it again.
        detail.findViewById(R.id.tv_write_comment).performClick();
        assertTrue(detail.findViewById(R.id.ll_buttom).isShown());
        send("好故事");
        waitFor(() -> find(list, "好故事") != null);
        assertTrue(!detail.findViewById(R.id.ll_buttom).isShown());

        final View mine = row(find(list, "好故事"), list);
        mine.findViewById(R.id.ll_prise).performClick();
        // A new comment starts at zero likes, so one tap shows "1".
        waitFor(() -> "1".equals(((TextView) mine.findViewById(R.id.tv_prise)).getText().toString()));
        assertEquals("1", ((TextView) mine.findViewById(R.id.tv_prise)).getText().toString());

        // a reply to a reply names the one answered
        find(list, "结尾很温暖").performClick();
        // Clicking a reply first makes the next send a reply to it.
        send("我也是");
        waitFor(() -> find(list, "我也是") != null);
        String reply = find(list, "我也是").getText().toString();
        assertTrue(reply.contains("回复读者乙："));
        // Equal first and last index means the answered reader's name appears only once in the
        // reply.
        assertEquals(reply.indexOf("读者乙"), reply.lastIndexOf("读者乙"));
        // replies come newest first, so after a reload the new one is still among the five shown
        open();
        waitFor(() -> find(list, "我也是") != null);
    }

    /** the like count of the row showing part */
    private String likes(String part) {
        return ((TextView) row(find(list, part), list).findViewById(R.id.tv_prise)).getText().toString();
    }

    @Test
    public void aQuickDoubleTapLikesOnce() throws Exception {
        View like = row(find(list, "声音很好听"), list).findViewById(R.id.ll_prise);
        // The expected count is the current count plus one. For example "5" becomes "6".
        String once = String.valueOf(Integer.parseInt(likes("声音很好听")) + 1);
        like.performClick();
        like.performClick();
        waitFor(() -> once.equals(likes("声音很好听")));
        // Twenty-five rounds of a 20 ms real sleep plus 30 ms of looper time give a second like
        // request time to land. The count must still be the single increase.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
        assertEquals(once, likes("声音很好听"));
    }

    @Test
    public void threadOpensFromLookMoreAndTakesReplies() throws Exception {
        // The look-more link starts CommentDetailActivity, the full thread.
        find(list, "查看更多回复").performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), next.getComponent().getClassName());
        CommentDetailActivity thread = Robolectric.buildActivity(CommentDetailActivity.class, next).setup().get();
        final RecyclerView replies = thread.findViewById(R.id.recycler_view);
        waitFor(() -> find(replies, "结尾很温暖") != null);
        // The thread header shows the total comment count.
        assertNotNull(find(replies, "评论（6）"));

        find(replies, "结尾很温暖").performClick();
        ((EditText) thread.findViewById(R.id.edit_comment)).setText("确实");
        thread.findViewById(R.id.bt_send).performClick();
        waitFor(() -> find(replies, "确实") != null);
        assertNotNull(find(replies, "确实"));
    }

    @Test
    public void subscribeThenUnsubscribe() throws Exception {
        // Unregistering in finally stops this instance from receiving events after the test, even
        // when a wait fails.
        EventBus.getDefault().register(this);
        try {
            detail.findViewById(R.id.iv_collection).performClick();
            waitFor(() -> subs.size() == 1);
            detail.findViewById(R.id.iv_collection).performClick();
            waitFor(() -> subs.size() == 2);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // The first click subscribes and the second unsubscribes, both for book 101.
        assertTrue(subs.get(0).isSubscribe());
        assertTrue(!subs.get(1).isSubscribe());
        assertEquals("101", subs.get(1).getBookId());
    }

    /**
     * Opens the share sheet and waits for it to show. It then clicks the grid cell holding the
     * platform's label and idles the looper so the resulting toast is posted.
     */
    private void shareTo(String platform) throws Exception {
        detail.findViewById(R.id.iv_share).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        waitFor(() -> find(sheet.getWindow().getDecorView(), platform) != null);
        row(find(sheet.getWindow().getDecorView(), platform), sheet.findViewById(R.id.share_grid)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareReportsAMissingApp() throws Exception {
        shareTo("微信好友");
        // No matching app is installed in the test environment, so the share posts a toast naming
        // the missing app.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }
}
