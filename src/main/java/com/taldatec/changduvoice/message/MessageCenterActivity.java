/*
 * Shows three message lists in a tab pager: comment replies, system notices and chats. Their order
 * sets the tab indices 0, 1 and 2 that showUnRead writes to. On creation it asks once for the
 * unread counts and puts them in the first two tab titles. MessageCommentEvent and
 * MessageNoticeEvent then update those titles while the activity is registered. The registration
 * made in onCreate is removed in onDestroy. Each onResume pulls new chat messages.
 */
package com.taldatec.changduvoice.message;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.eventbus.MessageCommentEvent;
import com.solrovia.commonlib.eventbus.MessageNoticeEvent;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.message.bean.UnReadBean;
import com.taldatec.changduvoice.message.request.UnReadRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Message center: tabs for the replies to my comments, the system notices and the chats.
 */
public class MessageCenterActivity extends BaseActivity {
    /**
     * Kept as a field because showUnRead later looks up tab views by index.
     */
    private SmartTabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The order of these add calls fixes the indices used below: comments 0, notices 1, chats
        // 2.
        FragmentPagerItems pages = FragmentPagerItems.with(this)
                .add(R.string.message_center_comment, MessageCommentFragment.class)
                .add(R.string.message_center_notice, MessageNoticeFragment.class)
                .add(R.string.message_center_chat, MessageChatListFragment.class)
                .create();
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerItemAdapter(getSupportFragmentManager(), pages));
        tabLayout = (SmartTabLayout) findViewById(R.id.message_tab);
        // Splits the bar's width equally among the three tabs.
        tabLayout.setDistributeEvenly(true);
        tabLayout.setViewPager(viewPager);
        // Registered only after the tab layout has its pager, so an event can already find the tab
        // views.
        EventBus.getDefault().register(this);
        // the unread counts when the center opens; the tabs' own lists update them through the events
        new UnReadRequest().request(new DefaultHttpListener<ResponseObjects.UnReadResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.UnReadResponseObject result) {
                if (!ResponseObjectUtil.isEmpty(result)) {
                    // Only the first element carries the counts. The chat tab gets no count from
                    // this answer.
                    UnReadBean unRead = result.getResponseObject().get(0);
                    showUnRead(0, R.string.message_center_comment, unRead.getCommentUnRead());
                    showUnRead(1, R.string.message_center_notice, unRead.getNoticeUnRead());
                }
            }

            @Override
            public void onError(ResponseThrowable e) {
            }
        });
    }

    /** A tab's title with its unread count, e.g. 评论(2); the plain title at 0. */
    private void showUnRead(int tab, int title, int unRead) {
        ((TextView) tabLayout.getTabAt(tab)).setText(unRead > 0 ? getString(R.string.message_center_unread, getString(title), unRead) : getString(title));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageCommentEvent(MessageCommentEvent event) {
        // The comment list reports its own unread count through this event and replaces the count
        // shown at start.
        showUnRead(0, R.string.message_center_comment, event.getUnRead());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageNoticeEvent(MessageNoticeEvent event) {
        showUnRead(1, R.string.message_center_notice, event.getUnRead());
    }

    @Override
    public void onResume() {
        super.onResume();
        // new chat messages (e.g. the answer to one just sent) reach the chat list through ChatDataChangeEvent
        ChatBusiness.pullChatData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the bus does not keep calling a finished
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
