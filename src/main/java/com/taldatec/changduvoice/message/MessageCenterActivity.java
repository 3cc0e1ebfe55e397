package com.taldatec.changduvoice.message;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.solrovia.commonlib.base.BaseActivity;
import com.taldatec.changduvoice.R;

/**
 * Message center: tabs for the replies to my comments, the system notices and the chats.
 */
public class MessageCenterActivity extends BaseActivity {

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
        FragmentPagerItems pages = FragmentPagerItems.with(this)
                .add(R.string.message_center_comment, MessageCommentFragment.class)
                .add(R.string.message_center_notice, MessageNoticeFragment.class)
                .add(R.string.message_center_chat, MessageChatListFragment.class)
                .create();
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerItemAdapter(getSupportFragmentManager(), pages));
        SmartTabLayout tabLayout = (SmartTabLayout) findViewById(R.id.message_tab);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // new chat messages (e.g. the answer to one just sent) reach the chat list through ChatDataChangeEvent
        ChatBusiness.pullChatData();
    }
}
