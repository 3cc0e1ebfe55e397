/*
 * Shows a paged list of message-center comments and lets the user reply to one of them from a
 * bottom input bar that switches between the soft keyboard and an emoji panel. init sets up the
 * views and listeners and then loads page 1 through getCommentList. requestMoreComment appends
 * later pages, and both share mPageIndex. commentVisible is public, and the adapter is given this
 * fragment. It stores the chosen comment, and the send button then prefixes a formatted reply line
 * and posts it through replyComment. Unread counts are kept under the "unReadComment" preference,
 * broadcast on the EventBus, and reset to zero shortly after the page becomes visible.
 */
package com.taldatec.changduvoice.message;

import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.base.BaseFragment;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.ChatDataChangeEvent;
import com.solrovia.commonlib.eventbus.MessageCommentEvent;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.utils.SystemUtil;
import com.solrovia.commonlib.utils.TextWatcherAdapter;
import com.solrovia.commonlib.utils.Utility;
import com.solrovia.commonlib.utils.emoji.EmojiEditText;
import com.solrovia.commonlib.utils.emoji.EmojiFragment;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.detail.bean.ReplyCommentResult;
import com.taldatec.changduvoice.detail.request.ReplyCommentRequest;
import com.taldatec.changduvoice.message.adapter.MessageCommentAdapter;
import com.taldatec.changduvoice.message.bean.MessageCommentBean;
import com.taldatec.changduvoice.message.bean.MessageCommentResult;
import com.taldatec.changduvoice.message.request.MessageCommentRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MessageCommentFragment extends BaseFragment implements Utility.OnSoftKeyboardChangeListener, View.OnClickListener {

    private BaseActivity mBaseActivity;
    private LinearLayoutManager linearLayoutManager;

    private MessageCommentAdapter messageCommentAdapter;

    /**
     * The comment being replied to. Only commentVisible sets it, and only with a non-null bean.
     * The send button requires it before replyComment runs, since replyComment reads its comment
     * id and reply id.
     */
    private MessageCommentBean mMessageCommentBean;

    private LinearLayout llEmojis, llButtom;
    private LoadingView mLoadingView;
    private EmojiEditText editComment;
    private ImageView ivSwich;
    private Button btSend;
    private XRecyclerView recyclerView;
    /**
     * The page last requested. getCommentList resets it to 1, and requestMoreComment increments it
     * before requesting and steps it back on error.
     */
    private int mPageIndex = 1;
    /**
     * isOpenEmoji mirrors whether the emoji panel is shown and is only changed in setShowIcon.
     * isFromClick records that the switch button hid the keyboard, so the panel should open once
     * the keyboard reports it has closed.
     */
    private boolean isOpenEmoji = false, isFromClick = false;
    /**
     * Last keyboard visibility reported to onSoftKeyBoardChange.
     */
    private boolean isKeyboastShowing = false;

    @Override
    public void init(View view) {
        // Order matters: initView uses mBaseActivity from initData, and initListener needs the
        // views from initView before getCommentList changes the loading view.
        initData();
        initView();
        initListener();
        getCommentList();
    }

    private void initData() {
        mBaseActivity = (BaseActivity) getActivity();
    }

    private void initView() {
        mLoadingView = (LoadingView) mContentView.findViewById(R.id.loading_view);
        llButtom = (LinearLayout) mContentView.findViewById(R.id.ll_buttom);
        ivSwich = (ImageView) mContentView.findViewById(R.id.iv_swich);
        llEmojis = (LinearLayout) mContentView.findViewById(R.id.ll_emojis);
        editComment = (EmojiEditText) mContentView.findViewById(R.id.edit_comment);
        btSend = (Button) mContentView.findViewById(R.id.bt_send);
        recyclerView = (XRecyclerView) mContentView.findViewById(R.id.recycler_view);
        // Only load-more paging is used. The first page comes from getCommentList, so
        // pull-to-refresh stays off and onRefresh is empty.
        recyclerView.setPullRefreshEnabled(false);

        messageCommentAdapter = new MessageCommentAdapter(mBaseActivity, MessageCommentFragment.this);
        linearLayoutManager = new CustomLinearLayoutManager(mBaseActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(messageCommentAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Puts the emoji picker into the fl_emojicons container. commitAllowingStateLoss keeps the
        // commit from throwing if the activity state has already been saved.
        mBaseActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_emojicons, EmojiFragment.newInstance())
                .commitAllowingStateLoss();
    }

    private void initListener() {
        recyclerView.setLoadingMoreProgressStyle(3);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                requestMoreComment();
            }
        });

        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                getCommentList();
            }
        });

        // Returning false leaves the touch to the list, so scrolling still works. A press only
        // hides an active keyboard, while a drag closes the whole reply bar through commentGone.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //当软键盘处于显示状态时候，点击之后隐藏软键盘
                    if (SystemUtil.isActive(editComment)) {
                        SystemUtil.hideKeyboard(editComment);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // 上下滚动时收起评论输入栏
                    if (llButtom.getVisibility() == View.VISIBLE) {
                        commentGone();
                    }
                }
                return false;
            }
        });

        editComment.setOnClickListener(this);
        ivSwich.setOnClickListener(this);
        btSend.setOnClickListener(this);

        // Keyboard visibility changes arrive in onSoftKeyBoardChange, which drives the
        // keyboard/emoji switching.
        Utility.observeSoftKeyboard(mBaseActivity, this);

        editComment.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // While the text is empty, send is unclickable and uses the empty style, so an
                // empty reply is blocked here as well as in onClick.
                if (TextUtils.isEmpty(s)) {
                    btSend.setClickable(false);
                    btSend.setBackgroundResource(R.drawable.shape_corner_send_empty);
                } else {
                    btSend.setClickable(true);
                    btSend.setBackgroundResource(R.drawable.selector_send);
                }
            }
        });
    }

    private void getCommentList() {
        // A fresh load restarts at page 1. The retry button also comes here.
        mPageIndex = 1;
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        new MessageCommentRequest(mPageIndex).request(new DefaultHttpListener<ResponseObjects.MessageCommentResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.MessageCommentResponseObject result) {
                mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                // An empty response leaves alResult null, and then messageCommentResult is null
                // too, which ends in the empty-comment state below.
                ArrayList<MessageCommentResult> alResult = ResponseObjectUtil.isEmpty(result) ? null : result.getResponseObject();
                MessageCommentResult messageCommentResult = alResult == null ? null : alResult.get(0);

                if (messageCommentResult != null && messageCommentResult.getItems() != null && messageCommentResult.getItems().size() != 0) {
                    // Adds this page's unread count to the stored total, e.g. stored 2 plus
                    // getUnReadNum 3 saves and posts 5.
                    int commentCount = PreferenceUtil.getInteger(mBaseActivity, "unReadComment", 0) + messageCommentResult.getUnReadNum();
                    PreferenceUtil.putInteger(mBaseActivity, "unReadComment", commentCount);
                    EventBus.getDefault().post(new MessageCommentEvent(commentCount));
                    messageCommentAdapter.addComment(messageCommentResult.getItems());
                } else {
                    mLoadingView.setState(LoadingView.STATE_CODE_EMPTY_FOR_COMMENT);
                }

                recyclerView.loadMoreComplete();
                if (messageCommentResult != null) {
                    // If the server's page count equals the current page, there is nothing more to
                    // load. For example, a single page gives count 1 at index 1, which also passes
                    // true as the second argument.
                    if (messageCommentResult.getPageCount() == mPageIndex) {
                        recyclerView.setNoMore(true, mPageIndex == 1);
                    }
                } else {
                    mLoadingView.setState(LoadingView.STATE_CODE_EMPTY_FOR_COMMENT);
                }
            }

            @Override
            public void onError(ResponseThrowable responseThrowable) {
                recyclerView.loadMoreComplete();
                // The network-error state's retry listener calls getCommentList again.
                mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
            }
        });
    }

    private void requestMoreComment() {
        // Increments before the request, so it asks for the next page; after page 1 has loaded,
        // this requests page 2.
        mPageIndex++;
        new MessageCommentRequest(mPageIndex).request(new DefaultHttpListener<ResponseObjects.MessageCommentResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.MessageCommentResponseObject result) {
                if (!ResponseObjectUtil.isEmpty(result)) {
                    ArrayList<MessageCommentResult> alResult = result.getResponseObject();
                    MessageCommentResult messageCommentResult = alResult.get(0);

                    // An empty page ends paging without appending anything.
                    if (messageCommentResult.getItems() == null || messageCommentResult.getItems().size() == 0) {
                        recyclerView.setNoMore(true);
                    } else {
                        int pageSize = messageCommentResult.getPageCount();
                        recyclerView.loadMoreComplete();
                        messageCommentAdapter.addMoreComment(messageCommentResult.getItems());

                        // pageSize holds getPageCount(). Reaching it, e.g. count 3 at index 3,
                        // stops further load-more calls.
                        if (pageSize == mPageIndex) {
                            recyclerView.setNoMore(true, mPageIndex == 1);
                        }
                    }
                } else {
                    recyclerView.setNoMore(true);
                }
            }

            @Override
            public void onError(ResponseThrowable responseThrowable) {
                // Steps the index back so the next load-more asks for the same page again rather
                // than skipping it.
                mPageIndex--;
                recyclerView.loadMoreComplete();
            }
        });
    }

    private void replyComment(String content) {
        // The loading view covers the list while the reply is sent, and both callbacks return it
        // to the finished state.
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        new ReplyCommentRequest(mMessageCommentBean.getCommentId(), mMessageCommentBean.getReplyId(), content).request(new DefaultHttpListener<ResponseObjects.ReplyCommentResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.ReplyCommentResponseObject replyCommentResultResult) {
                mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                // The success event is logged for any response, before its content is checked.
                UmengEvent.onEvent(mBaseActivity, ActionEvent.MESSAGE_CENTER_COMMENT_RECOMMENT_SUCCESS);
                if (!ResponseObjectUtil.isEmpty(replyCommentResultResult)) {
                    ArrayList<ReplyCommentResult> alResult = replyCommentResultResult.getResponseObject();
                    ReplyCommentResult replyCommentResult = alResult.get(0);
                    // The bar closes only when the server returns a non-empty message, which is
                    // also shown as a toast; otherwise the typed text stays in place.
                    if (replyCommentResult != null && !TextUtils.isEmpty(replyCommentResult.getMessage())) {
                        Toast.makeText(mBaseActivity, replyCommentResult.getMessage(), Toast.LENGTH_SHORT).show();
                        commentGone();
                    }
                }
            }

            @Override
            public void onError(ResponseThrowable responseThrowable) {
                mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                showServerErrorMessage(mBaseActivity, responseThrowable);
            }
        });
    }

    public void commentVisible(MessageCommentBean messageCommentBean) {
        // A null bean is ignored, leaving the earlier target and the bar as they were.
        if (messageCommentBean != null) {
            UmengEvent.onEvent(mBaseActivity, ActionEvent.MESSAGE_CENTER_COMMENT_RECOMMENT);
            mMessageCommentBean = messageCommentBean;
            // The hint is the reply_comment_hint string followed directly by the commenter's name.
            String mContent = mBaseActivity.getResources().getString(R.string.reply_comment_hint) + mMessageCommentBean.getName();

            editComment.setHint(mContent);
            // Clears leftover text and opens the keyboard with the emoji panel closed, so each
            // reply started here begins in keyboard mode.
            editComment.setText("");
            editComment.requestFocus();
            llButtom.setVisibility(View.VISIBLE);
            SystemUtil.showKeyboard(editComment);
            setShowIcon(false);
        }
    }

    public void commentGone() {
        // Restores the generic comment hint, empties the text, hides the keyboard and the bar, and
        // closes the emoji panel. mMessageCommentBean stays set, and the send check no longer
        // rejects a null target.
        editComment.setHint(getResources().getString(R.string.comment));
        editComment.setText("");
        SystemUtil.hideKeyboard(editComment);
        llButtom.setVisibility(View.GONE);
        editComment.clearFocus();
        setShowIcon(false);
    }

    // setShowEmoji true 显示emoji
    public void setShowIcon(boolean setShowEmoji) {
        // Keeps panel visibility, the switch icon and isOpenEmoji in step. The icon shows the mode
        // that a tap on the switch will change to.
        if (setShowEmoji) {
            SystemUtil.hideKeyboard(editComment); // 弹出emoji前先隐藏键盘
            llEmojis.setVisibility(View.VISIBLE);
            ivSwich.setImageResource(R.drawable.keybord_icon);
            isOpenEmoji = true;
        } else {
            llEmojis.setVisibility(View.GONE);
            ivSwich.setImageResource(R.drawable.emoji_icon);
            isOpenEmoji = false;
        }
    }

    @Override
    public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
        // Stored on every callback so onClick can tell whether the keyboard must be hidden before
        // the panel opens.
        isKeyboastShowing = visible;
        // 点击切换后键盘已收起，显示emoji
        if (isFromClick && !isOpenEmoji && !isKeyboastShowing) {
            // Cleared so that later keyboard hides not caused by the switch button do not open the
            // panel.
            isFromClick = false;
            setShowIcon(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_comment:  // 收起emoji
                setShowIcon(false);
                break;
            case R.id.iv_swich: // emoji与软键盘切换
                if (!isOpenEmoji) { // 显示emoji
                    if (isKeyboastShowing) { // 显示键盘状态 收起键盘
                        SystemUtil.hideKeyboard(editComment);
                        // The panel is not shown yet. onSoftKeyBoardChange opens it once the
                        // keyboard reports hidden, so it appears after the keyboard has gone.
                        isFromClick = true;
                    } else { // 显示emoji
                        setShowIcon(true);
                    }
                } else { // emoji显示状态，显示键盘
                    // Focus is requested before showing the keyboard so that input goes into the
                    // comment box.
                    editComment.requestFocus();
                    SystemUtil.showKeyboard(editComment);
                    setShowIcon(false);
                }
                break;
            case R.id.bt_send:
                String content = editComment.getText().toString();
                // Needs both a target chosen by commentVisible and some text; otherwise a toast is
                // shown and nothing is sent.
                if (mMessageCommentBean == null || TextUtils.isEmpty(content)) {
                    Toast.makeText(mBaseActivity, getResources().getString(R.string.comment_empty), 1).show();
                    return;
                } else {
                    // The reply_content format string, filled with the target's name, is put
                    // before the typed text, and the combined string is what replyComment sends.
                    String mRepliedName = String.format(mBaseActivity.getResources().getString(R.string.reply_content), mMessageCommentBean.getName());
                    content = mRepliedName + content;
                    replyComment(content);
                }
                break;
        }
    }

    /**
     * Called when the user touches the backspace.
     */
    public void onEmojiconBackspaceClicked(View v) {
        // Forwards to the EmojiFragment helper with the comment box as its target.
        EmojiFragment.backspace(editComment);
    }

    /**
     * Called when the user touches a emoji.
     */
    public void onEmojiconClicked(String emoji) {
        // Inserts the picked emoji into the comment box through the EmojiFragment helper.
        EmojiFragment.input(editComment, emoji);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_message_center_comment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, a task runs 1.5 seconds later. It resets the stored
        // unread total to 0 and posts a zero MessageCommentEvent along with a ChatDataChangeEvent.
        if (isVisibleToUser) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PreferenceUtil.putInteger(mBaseActivity, "unReadComment", 0);
                    EventBus.getDefault().post(new ChatDataChangeEvent(1));
                    EventBus.getDefault().post(new MessageCommentEvent(0));
                }
            }, 1500);
        }
    }
}
