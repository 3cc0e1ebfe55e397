/*
 * Robolectric tests of the message screens and the assistant chat. Each test runs after login(),
 * which starts the local server, logs in through AccountBusiness, and waits for a stored user and
 * a non-empty sid. Chat records live in DbBusiness, keyed by the friend uid ROBOT.
 * ChatBusiness.pullChatData fills them, and MessageChatActivity reads them when it is built with
 * the FRIEND_UID, FRIEND_NICK and FRIEND_HEAD_URL extras. The message-center tests read tab titles
 * and pager texts once the server has answered, and one of them first logs in as the reader
 * account.
 */
package com.taldatec.changduvoice.message;

import static com.taldatec.changduvoice.TestViews.waitFor;
import static com.taldatec.changduvoice.TestViews.findText;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.account.AccountBusiness;
import com.taldatec.changduvoice.db.ChatRecord;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.mine.request.AccountLoginRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.localserver.LocalServer;
import com.taldatec.net.utils.SidUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The message center (notices, replies to my comments) and the chat with the assistant, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * Friend uid of the assistant conversation. It is passed as FRIEND_UID and is the key for the
     * chat-record and unread-count queries.
     */
    private static final long ROBOT = 37535164;

    @Before
    public void login() throws Exception {
        LocalServer.start();
        AccountBusiness.login();
        // Both the stored user and a non-empty sid are required before any test sends requests.
        waitFor(() -> DbBusiness.getInstance().getUserData() != null && !SidUtils.getSid().isEmpty());
    }

    private static String tab(SmartTabLayout tabs, int i) {
        return ((TextView) tabs.getTabAt(i)).getText().toString();
    }

    /**
     * Answers 0 while the list has no adapter yet, so waitFor predicates can poll it before the
     * adapter is set.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void chatWithTheAssistantGetsABookCard() throws Exception {
        ChatBusiness.pullChatData();
        // Waits past both null and empty, because the record list can be absent before the first
        // pull is stored.
        waitFor(() -> DbBusiness.getInstance().getChatRecordList(ROBOT) != null && !DbBusiness.getInstance().getChatRecordList(ROBOT).isEmpty());
        List<ChatRecord> friends = DbBusiness.getInstance().getFriendChatList();
        assertEquals(1, friends.size());
        assertEquals("小安", friends.get(0).getFriendNick());
        assertEquals(1, DbBusiness.getInstance().getUnReadCount(ROBOT));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageChatActivity.class);
        intent.putExtra("FRIEND_UID", ROBOT).putExtra("FRIEND_NICK", "小安").putExtra("FRIEND_HEAD_URL", "");
        // setup() runs the activity through create, start and resume, so the list is already
        // filled from the stored record when count is read.
        MessageChatActivity chat = Robolectric.buildActivity(MessageChatActivity.class, intent).setup().get();
        final RecyclerView list = chat.findViewById(R.id.recycler_view);
        assertEquals(1, count(list));
        // opening the conversation marks it read
        assertEquals(0, DbBusiness.getInstance().getUnReadCount(ROBOT));

        EditText edit = chat.findViewById(R.id.edit_comment);
        edit.setText("我想听悬疑推理");
        chat.findViewById(R.id.bt_send).performClick();
        // Sending adds the user's row at once: one stored record plus the sent one makes 2, and
        // the input is cleared.
        waitFor(() -> count(list) == 2);
        assertEquals("", edit.getText().toString());
        // Row 1 is the user's sent message, for which the adapter reports view type -1.
        assertTrue(list.getAdapter().getItemViewType(1) == -1);

        // the assistant's answer arrives with the next pull: a book card for the album asked about
        ChatBusiness.pullChatData();
        waitFor(() -> count(list) == 3);
        // The answer row reports view type 2, and its stored record names the album and is not
        // marked as the user's own.
        assertEquals(2, list.getAdapter().getItemViewType(2));
        List<ChatRecord> records = DbBusiness.getInstance().getChatRecordList(ROBOT);
        assertEquals("雾港谜案", records.get(2).getBookName());
        assertFalse(records.get(2).getMineMsg());
        // the conversation list shows its newest message
        assertEquals(records.get(2).getContent(), DbBusiness.getInstance().getFriendChatList().get(0).getContent());
    }

    /** A sent message is reported to the list as a row added at its end, not as a change of a row it never had. */
    @Test
    public void sentMessageIsInsertedIntoTheConversation() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageChatActivity.class);
        intent.putExtra("FRIEND_UID", ROBOT).putExtra("FRIEND_NICK", "小安").putExtra("FRIEND_HEAD_URL", "");
        MessageChatActivity chat = Robolectric.buildActivity(MessageChatActivity.class, intent).setup().get();
        final RecyclerView list = chat.findViewById(R.id.recycler_view);
        final int before = count(list);
        // An array holder lets the anonymous observer write the position. It stays -1 if no insert
        // is reported.
        final int[] inserted = {-1};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
            }
        });
        ((EditText) chat.findViewById(R.id.edit_comment)).setText("我想听悬疑推理");
        chat.findViewById(R.id.bt_send).performClick();
        waitFor(() -> count(list) == before + 1);
        // With before rows already shown, the new row must be announced at index before, which is
        // the end of the list.
        assertEquals(before, inserted[0]);
    }

    @Test
    public void messageCenterListsNoticesAndShowsNoRepliesForANewUser() throws Exception {
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        final View pager = center.findViewById(R.id.viewpager);
        // Waits until both pages have rendered: a notice on one, and the empty-replies text on the
        // other.
        waitFor(() -> findText(pager, "新书上架") != null && findText(pager, "暂无评论") != null);
        assertTrue(findText(pager, "欢迎使用") != null);
        assertTrue(findText(pager, "暂无评论").isShown());
    }

    @Test
    public void replyToAReplyFromTheMessageCenter() throws Exception {
        final boolean[] in = {false};
        // Logs in as reader directly through the request. The test goes on only after onResponse
        // has run, so an error leaves it waiting.
        new AccountLoginRequest("reader", "reader123").request(new DefaultHttpListener<ResponseObjects.AccountLoginResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.AccountLoginResponseObject response) {
                in[0] = true;
            }

            @Override
            public void onError(ResponseThrowable e) {
            }
        });
        waitFor(() -> in[0]);
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        final View pager = center.findViewById(R.id.viewpager);
        // the tabs show the unread replies and notices; the comment tab, in view, counts as read after a moment
        final SmartTabLayout tabs = center.findViewById(R.id.message_tab);
        waitFor(() -> "评论(6)".equals(tab(tabs, 0)) && "通知(2)".equals(tab(tabs, 1)));
        assertEquals("评论(6)", tab(tabs, 0));
        assertEquals("通知(2)", tab(tabs, 1));
        // Advances the main looper by 1.6 s so the delayed read-marking of the visible comment tab
        // runs. Only the comment count is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals("评论", tab(tabs, 0));
        assertEquals("通知(2)", tab(tabs, 1));
        waitFor(() -> findText(pager, "结尾很温暖。") != null);
        // Tapping a reply opens the bottom input bar. Sending hides the bar again after the server
        // confirms with 回复成功.
        findText(pager, "结尾很温暖。").performClick();
        assertTrue(center.findViewById(R.id.ll_buttom).isShown());
        ((EditText) center.findViewById(R.id.edit_comment)).setText("谢谢");
        center.findViewById(R.id.bt_send).performClick();
        waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        assertFalse(center.findViewById(R.id.ll_buttom).isShown());

        // a second visit: the server answers each notice once as new, so the two not yet viewed count 2, not 4
        MessageCenterActivity again = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        // A new activity rebuilds the tabs from a fresh server answer.
        final View againPager = again.findViewById(R.id.viewpager);
        waitFor(() -> findText(againPager, "新书上架") != null);
        assertEquals("通知(2)", tab((SmartTabLayout) again.findViewById(R.id.message_tab), 1));
    }

}
