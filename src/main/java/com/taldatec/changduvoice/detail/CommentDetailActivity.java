/*
 * Shows one comment and its replies in a paged list, with a bottom input bar for writing replies
 * that can switch between the soft keyboard and an emoji panel. onCreate reads the comment and
 * book ids from the intent, builds the views, wires listeners, then loads page 1; scrolling past
 * the end requests each following page through the shared commentIndex counter. Tapping a row in
 * CommentDetailAdapter stores a reply prefix and target id in the adapter and calls
 * commentVisible. The send button prepends that prefix and posts the reply; on success the adapter
 * inserts it and commentGone resets the input. The isOpenEmoji, isFromClick and isKeyboardShowing
 * flags coordinate the emoji panel with keyboard show and hide callbacks.
 */
package com.taldatec.changduvoice.detail;

import android.os.Bundle;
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
import com.solrovia.commonlib.utils.SystemUtil;
import com.solrovia.commonlib.utils.TextWatcherAdapter;
import com.solrovia.commonlib.utils.Utility;
import com.solrovia.commonlib.utils.emoji.EmojiEditText;
import com.solrovia.commonlib.utils.emoji.EmojiFragment;
import com.solrovia.commonlib.utils.emoji.EmojiGridFragment;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.detail.bean.CommentDetailResult;
import com.taldatec.changduvoice.detail.bean.ReplyCommentResult;
import com.taldatec.changduvoice.detail.request.CommentDetailRequest;
import com.taldatec.changduvoice.detail.request.ReplyCommentRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.util.ArrayList;

public class CommentDetailActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener
        , EmojiFragment.OnEmojiconBackspaceClickedListener, EmojiGridFragment.OnEmojiconClickedListener
        , Utility.OnSoftKeyboardChangeListener {

    private XRecyclerView recyclerView;
    private CommentDetailAdapter commentDetailAdapter;
    private LinearLayoutManager linearLayoutManager;

    private String mBookId;
    /**
     * Read from the intent with -1 as the fallback and sent unchanged to the detail and reply
     * requests.
     */
    private long mCommentId;
    /**
     * Page number of the last requested page, starting at 1; reset by a full reload, incremented
     * before each load-more and decremented when that load fails.
     */
    private int commentIndex = 1;

    private LoadingView mLoadingView;

    private LinearLayout llButtom;
    private ImageView ivSwich;
    private LinearLayout llEmojis;
    private Button btSend;
    private EmojiEditText editComment;
    private EmojiFragment emojiFragment;
    /**
     * True while the emoji panel is shown; kept in step only by setShowIcon.
     */
    private boolean isOpenEmoji = false;
    /**
     * Set when the switch button had to close the keyboard first, so the keyboard-closed callback
     * knows to open the emoji panel.
     */
    private boolean isFromClick = false;
    /**
     * Last keyboard state reported by onSoftKeyBoardChange.
     */
    private boolean isKeyboardShowing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        mCommentId = getIntent().getLongExtra("COMMENT_ID", -1);
        mBookId = getIntent().getStringExtra("BOOK_ID");
        // initView must run first because initListener and the initial load use the views it looks
        // up.
        initView();
        initListener();
        getCommentDetailList();
    }

    private void initView() {
        CommonTitleBar.setTitle(this, R.string.comment_detail, true, false);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);

        llButtom = (LinearLayout) findViewById(R.id.ll_buttom);
        ivSwich = (ImageView) findViewById(R.id.iv_swich);
        llEmojis = (LinearLayout) findViewById(R.id.ll_emojis);
        editComment = (EmojiEditText) findViewById(R.id.edit_comment);
        btSend = (Button) findViewById(R.id.bt_send);

        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        // Only load-more is used; the list is reloaded as a whole only through the loading view's
        // retry.
        recyclerView.setPullRefreshEnabled(false);
        commentDetailAdapter = new CommentDetailAdapter(this);
        linearLayoutManager = new CustomLinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(commentDetailAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        emojiFragment = EmojiFragment.newInstance();
        // commitAllowingStateLoss lets the emoji fragment be attached even if state was already
        // saved, at the cost of losing that transaction on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_emojicons,
                emojiFragment).commitAllowingStateLoss();
    }

    private void initListener() {
        recyclerView.setLoadingMoreProgressStyle(3);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                requestMoreCommentDetail();
            }
        });
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                getCommentDetailList();
            }
        });

        // Dragging the list while the input bar is visible clears the input and closes the
        // keyboard and emoji panel; returning false lets the list still scroll.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (llButtom.getVisibility() == View.VISIBLE) {
                            commentGone();
                        }
                        break;
                }
                return false;
            }
        });

        // The activity's own onTouch and onClick handle the edit box, the switch button and the
        // send button.
        editComment.setOnTouchListener(this);
        editComment.setOnClickListener(this);
        ivSwich.setOnClickListener(this);
        btSend.setOnClickListener(this);

        // Registers this activity to receive onSoftKeyBoardChange when the keyboard opens or
        // closes.
        Utility.observeSoftKeyboard(this, this);

        editComment.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The send button is disabled and shown with the empty style whenever the box is
                // empty, and enabled with the normal selector otherwise.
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

    /**
     * 获取评论详情列表
     */
    private void getCommentDetailList() {
        // A full reload always restarts paging at page 1, including when started from retry.
        commentIndex = 1;
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        CommentDetailRequest commentDetailRequest = new CommentDetailRequest(mBookId, mCommentId, commentIndex);
        commentDetailRequest.request(new DefaultHttpListener<ResponseObjects.CommentDetailResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.CommentDetailResponseObject responseObject) {
                if (!ResponseObjectUtil.isEmpty(responseObject)) {
                    ArrayList<CommentDetailResult> commentDetailResultList = responseObject.getResponseObject();
                    // Only the first element of the result list is used; it carries the comment,
                    // its first page of replies and the page count.
                    CommentDetailResult commentDetailResult = commentDetailResultList.get(0);
                    if (commentDetailResult != null) {
                        commentDetailAdapter.setCommentDetailResult(commentDetailResult);
                        recyclerView.loadMoreComplete();
                        int pageCount = commentDetailResult.getPageCount();
                        // With a single page there is nothing to load on pull-up, so load-more is
                        // switched off right after the first page.
                        if (pageCount == 1) {
                            recyclerView.setNoMore(true, pageCount == 1);//页数总数为1时禁止上拉
                        }
                    } else {
                        recyclerView.loadMoreComplete();
                    }
                    mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                } else {
                    // An empty response shows the empty state instead of the list.
                    mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
                }
            }

            @Override
            public void onError(ResponseThrowable throwable) {
                mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
                recyclerView.loadMoreComplete();
            }
        });
    }

    /**
     * 获取更多评论详情列表
     */
    private void requestMoreCommentDetail() {
        // The page number is advanced before the request so the request asks for the next page.
        commentIndex = commentIndex + 1;
        CommentDetailRequest commentDetailRequest = new CommentDetailRequest(mBookId, mCommentId, commentIndex);
        commentDetailRequest.request(new DefaultHttpListener<ResponseObjects.CommentDetailResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.CommentDetailResponseObject responseObject) {
                if (!ResponseObjectUtil.isEmpty(responseObject)) {
                    CommentDetailResult commentDetailResult = responseObject.getResponseObject().get(0);
                    if (commentDetailResult != null &&
                            commentDetailResult.getReplyList() != null &&
                            commentDetailResult.getReplyList().size() != 0) {
                        commentDetailAdapter.addCommentDetailResult(commentDetailResult);
                        recyclerView.loadMoreComplete();
                        // Stops paging once the loaded page equals the total, e.g. with 3 pages
                        // the stop happens after page 3 arrives.
                        if (commentDetailResult.getPageCount() == commentIndex) {
                            recyclerView.setNoMore(true);
                        }
                    } else {
                        // A page without replies, or an empty response, is treated as the end of
                        // the list.
                        recyclerView.setNoMore(true);
                    }
                } else {
                    recyclerView.setNoMore(true);
                }
            }

            @Override
            public void onError(ResponseThrowable throwable) {
                // the failed page is requested again on the next load
                commentIndex = commentIndex - 1;
                recyclerView.loadMoreComplete();
            }
        });
    }

    /**
     * @param content 回复内容
     * @param replyId 回复id
     */
    private void replyComment(String content, long replyId) {
        // replyId comes from the adapter: the id of the reply being answered, 0 when the main
        // comment was tapped, or -1 after a reply was posted.
        ReplyCommentRequest replyCommentRequest = new ReplyCommentRequest(mCommentId, replyId, content);
        replyCommentRequest.request(new DefaultHttpListener<ResponseObjects.ReplyCommentResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.ReplyCommentResponseObject responseObject) {
                if (!ResponseObjectUtil.isEmpty(responseObject)) {
                    ReplyCommentResult replyCommentResult = responseObject.getResponseObject().get(0);
                    if (replyCommentResult != null) {
                        // On success the new reply goes to the top of the list and the input is
                        // reset; an empty response leaves the text in the box.
                        commentDetailAdapter.addReplyBean(replyCommentResult.getReply());
                        commentGone();
                    }
                }
            }

            @Override
            public void onError(ResponseThrowable throwable) {
                showServerErrorMessage(CommentDetailActivity.this, throwable);
            }
        });
    }

    /**
     * 评论框和键盘弹出
     */
    public void commentVisible(String hint) {
        // Focus is requested before showing the keyboard so the keyboard attaches to this box.
        editComment.requestFocus();
        editComment.setHint(hint);
        // Clearing the text also disables the send button through the text watcher.
        editComment.setText("");
        llButtom.setVisibility(View.VISIBLE);
        SystemUtil.showKeyboard(editComment);
        setShowIcon(false);
    }

    /**
     * 评论框和键盘弹出收缩起来
     */
    public void commentGone() {
        // Restores the default hint and drops the adapter's stored reply prefix, so a later send
        // without tapping a row adds no prefix.
        editComment.setHint(getResources().getString(R.string.write_your_reply));
        commentDetailAdapter.setReplyContent("");
        editComment.setText("");
        SystemUtil.hideKeyboard(editComment);
        editComment.clearFocus();
        setShowIcon(false);
    }

    /**
     * 切换输入框表情和软键盘的展示
     */
    public void setShowIcon(boolean showEmoji) {
        // The fragment visibility and the panel, icon and isOpenEmoji flag are always changed
        // together so they stay in step.
        EmojiFragment.showOrHide(this, emojiFragment, showEmoji);
        if (showEmoji) {
            // The keyboard is closed whenever the emoji panel opens, so the two never share the
            // space.
            SystemUtil.hideKeyboard(editComment);
            llEmojis.setVisibility(View.VISIBLE);
            ivSwich.setImageResource(R.drawable.keybord_icon);
            isOpenEmoji = true;
        } else {
            llEmojis.setVisibility(View.GONE);
            ivSwich.setImageResource(R.drawable.emoji_icon);
            isOpenEmoji = false;
        }
    }

    /**
     * 软键盘状态的监听
     */
    @Override
    public void onSoftKeyBoardChange(int keyboardHeight, boolean isShow) {
        isKeyboardShowing = isShow;
        // Second half of the switch sequence: when the keyboard has actually closed after a switch
        // tap, the emoji panel is opened, e.g. tap switch with keyboard up, hide keyboard,
        // isFromClick true, callback with isShow false, panel shown.
        if (isFromClick && !isOpenEmoji && !isKeyboardShowing) {
            isFromClick = false;
            setShowIcon(true);//软键盘关闭后再显示表情
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_swich://switch button
                if (!isOpenEmoji) {
                    // Opening the panel is deferred to the keyboard callback so the panel is not
                    // laid out while the keyboard still takes space.
                    if (isKeyboardShowing) {//显示表情时弹出软键盘，要先关闭软键盘
                        SystemUtil.hideKeyboard(editComment);
                        isFromClick = true;
                    } else {
                        setShowIcon(true);
                    }
                } else {
                    // With the emoji panel open, the switch button goes back to the keyboard and
                    // hides the panel.
                    editComment.requestFocus();
                    SystemUtil.showKeyboard(editComment);
                    setShowIcon(false);
                }
                break;
            case R.id.edit_comment:
                // Tapping the box always returns from the emoji panel to text input.
                setShowIcon(false);
                break;
            case R.id.bt_send://发送评论内容
                String content = editComment.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(CommentDetailActivity.this,
                            getResources().getString(R.string.comment_empty), Toast.LENGTH_LONG).show();
                    break;
                }
                // The stored prefix, e.g. the formatted reply-to text for the tapped sender, is
                // prepended to the typed text before sending.
                replyComment(commentDetailAdapter.getReplyContent() + content
                        , commentDetailAdapter.getReplyId());
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Passes false while the finger is down or moving on the edit box and true on release; the
        // touch is not consumed.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setScrollFinish(false);
                break;
            case MotionEvent.ACTION_UP:
                setScrollFinish(true);
                break;
        }
        return false;
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Emoji panel keys edit the text box directly, so the text watcher updates the send button
        // as for typed text.
        EmojiFragment.backspace(editComment);
    }

    @Override
    public void onEmojiconClicked(String emojiStr) {
        EmojiFragment.input(editComment, emojiStr);
    }
}
