/*
 * Shows the detail page for one audio book: a header with its playback and details, a paged
 * comment list, and a bottom bar for writing comments or replies with a switchable emoji panel.
 * onCreate reads the intent extras first because the adapter and header are built from them; it
 * then loads the detail and the first comment page. The detail comes from the local cache first
 * and is then refreshed from the network, and the refreshed copy is written back to the cache. The
 * comment adapter holds which comment is being replied to, and the send button reads it to choose
 * between posting a new comment and posting a reply. The subscribe button changes its icon before
 * its request returns and puts it back if the request fails.
 */
package com.taldatec.changduvoice.detail;

import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.constants.ActivityControl;
import com.solrovia.commonlib.db.CommonDbBusiness;
import com.solrovia.commonlib.db.voice.VoiceDownloadRecord;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.SubscriptionssEvent;
import com.solrovia.commonlib.utils.StringUtil;
import com.solrovia.commonlib.utils.SystemUtil;
import com.solrovia.commonlib.utils.TextWatcherAdapter;
import com.solrovia.commonlib.utils.Utility;
import com.solrovia.commonlib.utils.emoji.EmojiEditText;
import com.solrovia.commonlib.utils.emoji.EmojiFragment;
import com.solrovia.commonlib.utils.emoji.EmojiGridFragment;
import com.solrovia.commonlib.voice.VoiceDownloadUtil;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.detail.bean.AddCommentResult;
import com.taldatec.changduvoice.detail.bean.CommentBean;
import com.taldatec.changduvoice.detail.bean.CommentResult;
import com.taldatec.changduvoice.detail.bean.DetailBean;
import com.taldatec.changduvoice.detail.bean.ReplyCommentResult;
import com.taldatec.changduvoice.detail.request.AddCommentRequest;
import com.taldatec.changduvoice.detail.request.CommentRequest;
import com.taldatec.changduvoice.detail.request.DetailRequest;
import com.taldatec.changduvoice.detail.request.ReplyCommentRequest;
import com.taldatec.changduvoice.mine.request.OperationSubRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DetailActivity extends BaseActivity implements EmojiFragment.OnEmojiconBackspaceClickedListener, EmojiGridFragment.OnEmojiconClickedListener, Utility.OnSoftKeyboardChangeListener, View.OnClickListener, View.OnTouchListener {
    private ImageView ivBack, ivCollection, ivShare, ivSwich;
    private TextView tvTitle;
    private LinearLayout llButtom, llEmojis;
    private EmojiEditText editComment;
    private Button btSend;

    private LoadingView mLoadingView;
    private XRecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private DetailAdapter commentAdapter;

    private DetailHeader detailHeader;

    private EmojiFragment emojiFragment;

    /**
     * Set from the FORM_NOTIFY extra; activityback uses it to decide whether the app's launch
     * screen must be started before this page closes.
     */
    private boolean isFromNotify = false;
    /**
     * True while the emoji panel is open; only setShowIcon changes it, and the switch button uses
     * it to toggle between the panel and the keyboard.
     */
    private boolean isOpenEmoji = false;
    /**
     * Set when the switch button hides the keyboard, so that onSoftKeyBoardChange opens the emoji
     * panel once the keyboard reports it is hidden.
     */
    private boolean isFromClick = false;
    private boolean isKeyboardShowing = false;
    /**
     * Lets only one subscribe request run at a time: operationSub clears it on entry and both
     * request callbacks set it back.
     */
    private boolean isClick = true;
    /**
     * Mirrors the subscribe state of the current detail; setDetail sets it from the bean and a
     * successful subscribe request flips it.
     */
    private boolean isCollection = false;

    private String mBookId;
    private DetailBean mDetailBean;
    private String mBookIndex;
    private boolean mAutoPlay;
    /**
     * Total comment count shown in the header; set from page 1 of the comment list and raised by
     * one for each comment added locally.
     */
    private int mCommentCount;
    /**
     * Suggested comment text. While it is non-empty, the send button stays enabled on an empty
     * field whose hint equals it, and pressing send puts it into the field. Any non-empty text in
     * the field clears it.
     */
    private String mDefaultComment;
    private int placeId;

    /****
     * 评论分页
     **/
    private int commentIndex = 1;
    /**
     * Source code from the FROM extra; setDetail reads the local download record only when it is 1
     * or 3.
     */
    private int mFrom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // Must run before initView, because the adapter and header constructors take the book id,
        // auto-play flag, place id and source read here.
        handleIntent(getIntent());

        initView();
        initListener();
        // Both requests start together, and neither waits for the other.
        requestVoiceDetail();
        getCommentList();
    }

    private void handleIntent(Intent intent) {
        try {
            if (intent != null) {
                // A FORM_NOTIFY launch is recorded as a push-click event tagged with the detail
                // page name. Any exception while reading the extras is ignored, and the fields
                // keep their earlier values.
                if (intent.getBooleanExtra("FORM_NOTIFY", false)) {
                    Map<String, String> tag = new HashMap<>();
                    tag.put("fromTag", getResources().getString(R.string.detail));
                    UmengEvent.onEvent(this, ActionEvent.PUSH_CLICK, tag);
                }
                mAutoPlay = intent.getBooleanExtra("AUTO_PLAY", false);
                mBookId = intent.getStringExtra("BOOK_ID");
                mBookIndex = intent.getStringExtra("BOOK_INDEX");
                isFromNotify = intent.getBooleanExtra("FORM_NOTIFY", false);
                placeId = intent.getIntExtra("PLACEID", 0);
                mFrom = intent.getIntExtra("FROM", 0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent rather than the one that
        // first started the activity.
        setIntent(intent);
        handleIntent(intent);
        // The header and adapter were built for the old book, so they are reset with the new id
        // before the detail and the first comment page are requested again.
        if (detailHeader != null) {
            detailHeader.reset(mBookId, mAutoPlay, placeId, mFrom);
        }
        if (commentAdapter != null) {
            commentAdapter.reset(mBookId);
        }
        requestVoiceDetail();
        getCommentList();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivCollection = (ImageView) findViewById(R.id.iv_collection);
        ivShare = (ImageView) findViewById(R.id.iv_share);

        llButtom = (LinearLayout) findViewById(R.id.ll_buttom);
        ivSwich = (ImageView) findViewById(R.id.iv_swich);
        llEmojis = (LinearLayout) findViewById(R.id.ll_emojis);
        editComment = (EmojiEditText) findViewById(R.id.edit_comment);
        btSend = (Button) findViewById(R.id.bt_send);

        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        // Only loading more at the bottom is used; pull-to-refresh is turned off.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.removeAllViews();

        commentAdapter = new DetailAdapter(this, mBookId);
        linearLayoutManager = new CustomLinearLayoutManager(this);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(commentAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The header is added as a list header view, so it scrolls together with the comments
        // above them.
        detailHeader = new DetailHeader(this, mBookId, mAutoPlay, placeId, mFrom);
        detailHeader.setmLoadingView(mLoadingView);
        if (detailHeader.getHeadView() != null) {
            recyclerView.addHeaderView(detailHeader.getHeadView());
        }

        emojiFragment = EmojiFragment.newInstance();
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved, and any such commit is not kept.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_emojicons, emojiFragment).commitAllowingStateLoss();
    }

    private void initListener() {
        recyclerView.setLoadingMoreProgressStyle(3);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Loading more fetches the next page; the first page is loaded only by
                // getCommentList.
                requestMoreComment();
            }
        });

        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                // Retry repeats both initial requests, the same pair onCreate starts.
                requestVoiceDetail();
                getCommentList();
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the list hides the keyboard, and a drag on the list closes the
                // comment bar if it is showing. Returning false lets the list still handle the
                // event and scroll.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (SystemUtil.isActive(editComment)) {
                        SystemUtil.hideKeyboard(editComment);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (llButtom.getVisibility() == View.VISIBLE) {
                        commentGone();
                    }
                }
                return false;
            }
        });

        editComment.setOnTouchListener(this);
        editComment.setOnClickListener(this);
        ivSwich.setOnClickListener(this);
        btSend.setOnClickListener(this);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityback();
            }
        });

        // Keyboard show and hide events arrive in onSoftKeyBoardChange.
        Utility.observeSoftKeyboard(this, this);
        editComment.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The send button stays enabled on an empty field when the hint is the suggested
                // comment, because send will fill that text in. Example: the hint is "Great book!"
                // and mDefaultComment is "Great book!", so send stays active. Typing any text
                // clears the suggestion.
                if (TextUtils.isEmpty(s)) {
                    if (!TextUtils.equals(editComment.getHint(), mDefaultComment)) {
                        btSend.setClickable(false);
                        btSend.setBackgroundResource(R.drawable.shape_corner_send_empty);
                    } else {
                        btSend.setClickable(true);
                        btSend.setBackgroundResource(R.drawable.selector_send);
                    }
                } else {
                    mDefaultComment = "";
                    btSend.setClickable(true);
                    btSend.setBackgroundResource(R.drawable.selector_send);
                }
            }
        });
        ivCollection.setOnClickListener(this);
        ivShare.setOnClickListener(this);
    }

    private void requestVoiceDetail() {
        // Nothing is loaded when there is no book id. Otherwise a cached detail is drawn at once,
        // and the loading state is shown only when no detail has been shown yet.
        if (!TextUtils.isEmpty(mBookId)) {
            DetailBean detailBean = DbBusiness.getInstance().getDetailObject(mBookId);
            if (detailBean != null) {
                setDetail(detailBean);
            }
            if (mDetailBean == null) {
                mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
            }
            final DetailRequest request = new DetailRequest(mBookId, mBookIndex, placeId);
            request.request(new DefaultHttpListener<ResponseObjects.DetailResponseObject>() {
                @Override
                public void onResponse(ResponseObjects.DetailResponseObject response) {
                    // A non-empty response replaces the cached copy and redraws the page. An empty
                    // response sets the empty state, even if a cached detail is on screen.
                    if (!ResponseObjectUtil.isEmpty(response)) {
                        mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                        DetailBean detailBean = response.getResponseObject().get(0);
                        DbBusiness.getInstance().insertDetailObject(mBookId, detailBean);
                        setDetail(detailBean);
                    } else {
                        mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
                    }
                }

                @Override
                public void onError(ResponseThrowable responseThrowable) {
                    // A network error is shown only when nothing has been shown yet; a cached
                    // detail stays on screen without an error.
                    if (mDetailBean == null) {
                        mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
                    }
                }
            });
        }
    }

    private void getCommentList() {
        // Always starts from page 1, so the adapter's list is replaced, not appended to.
        commentIndex = 1;
        CommentRequest request = new CommentRequest(mBookId, commentIndex);
        request.request(new DefaultHttpListener<ResponseObjects.CommentResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.CommentResponseObject response) {
                if (!ResponseObjectUtil.isEmpty(response)) {
                    ArrayList<CommentResult> result = response.getResponseObject();
                    CommentResult commentResult = result.get(0);
                    if (commentResult != null && commentResult.getCommentList() != null) {
                        mCommentCount = commentResult.getCommentCount();
                        // The header count comes from the total the server reports, not from the
                        // size of this page.
                        detailHeader.setComment(mCommentCount);
                        int pageCount = commentResult.getPageCount();
                        recyclerView.loadMoreComplete();
                        commentAdapter.setCommentBeanList(commentResult.getCommentList());
                        // A single-page result means page 1 is also the last page, so load-more is
                        // turned off at once.
                        if (pageCount == 1) {
                            recyclerView.setNoMore(true, commentIndex == 1);
                        }
                    } else {
                        recyclerView.loadMoreComplete();
                    }
                }
            }

            @Override
            public void onError(ResponseThrowable responseThrowable) {
                recyclerView.loadMoreComplete();
            }
        });
    }

    private void requestMoreComment() {
        // The page number goes up before the request is sent. onError takes it back down, so the
        // next load-more asks for the same page again. Example: page 2 fails, the index goes back
        // to 1, and the next scroll asks for page 2 again.
        commentIndex++;
        final CommentRequest request = new CommentRequest(mBookId, commentIndex);
        request.request(new DefaultHttpListener<ResponseObjects.CommentResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.CommentResponseObject response) {
                if (!ResponseObjectUtil.isEmpty(response)) {
                    ArrayList<CommentResult> result = response.getResponseObject();
                    CommentResult commentResult = result.get(0);
                    if (commentResult.getCommentList() != null && commentResult.getCommentList().size() != 0) {
                        int pageCount = commentResult.getPageCount();
                        recyclerView.loadMoreComplete();
                        commentAdapter.addCommentBeanList(commentResult.getCommentList());
                        // Reaching the reported page count ends paging. Example: pageCount 3 stops
                        // after the third page arrives.
                        if (pageCount == commentIndex) {
                            recyclerView.setNoMore(true, commentIndex == 1);
                        }
                    } else {
                        // An empty page or an empty response also ends paging.
                        recyclerView.setNoMore(true);
                    }
                } else {
                    recyclerView.setNoMore(true);
                }
            }

            @Override
            public void onError(ResponseThrowable responseThrowable) {
                commentIndex--;
                recyclerView.loadMoreComplete();
            }
        });
    }

    /*****
     * 添加评论
     ***/
    private void addComment(String comment) {
        // The loading view covers the page while the comment is posted and is cleared in both
        // callbacks.
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        AddCommentRequest request = new AddCommentRequest(mBookId, comment);
        request.request(new DefaultHttpListener<ResponseObjects.AddCommentResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.AddCommentResponseObject response) {
                mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                if (!ResponseObjectUtil.isEmpty(response)) {
                    AddCommentResult result = response.getResponseObject().get(0);
                    if (result != null && result.getComment() != null) {
                        // The count is raised locally rather than by fetching page 1 again.
                        mCommentCount++;
                        detailHeader.setComment(mCommentCount);
                        CommentBean commentBean = result.getComment();
                        if (commentBean != null) {
                            // The new comment is added with expand state 1, and the bar is then
                            // closed, which clears the reply target and the text.
                            commentBean.setExpandState(1);
                            commentAdapter.addCommentBean(commentBean);
                            commentGone();
                        }
                    }
                }
            }

            @Override
            public void onError(ResponseThrowable responseThrowable) {
                mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                showServerErrorMessage(DetailActivity.this, responseThrowable);
            }
        });
    }

    /*****
     * 回复评论
     ***/
    private void replyComment(long commentId, long replyId, String reply) {
        // Sends the comment id, the reply id and the text; the reply returned is added to the
        // adapter's data.
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        ReplyCommentRequest request = new ReplyCommentRequest(commentId, replyId, reply);
        request.request(new DefaultHttpListener<ResponseObjects.ReplyCommentResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.ReplyCommentResponseObject response) {
                mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                if (!ResponseObjectUtil.isEmpty(response)) {
                    ReplyCommentResult result = response.getResponseObject().get(0);
                    if (result != null) {
                        // A non-null result is needed before its reply is added; the bar is closed
                        // afterwards.
                        commentAdapter.addReplyBean(result.getReply());
                        commentGone();
                    }
                }
            }

            @Override
            public void onError(ResponseThrowable responseThrowable) {
                mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                showServerErrorMessage(DetailActivity.this, responseThrowable);
            }
        });
    }

    /**
     * Opens the comment bar. For isMine, default_comment becomes the hint and the field is
     * emptied. Otherwise the reply target is cleared, the standard hint is set, and
     * default_comment is put into the field as text.
     */
    public void commentVisible(String default_comment, boolean isMine, String comment) {
        // Set before the setText calls, because each setText runs the text watcher. In the else
        // branch, non-empty default_comment text makes the watcher clear this value at once.
        mDefaultComment = comment;
        if (isMine) {
            editComment.setHint(default_comment);
            editComment.setText("");
        } else {
            // -1 in both ids means no comment is being replied to, so send posts a new comment.
            commentAdapter.setClickCommentId(-1);
            commentAdapter.setReplyId(-1);
            editComment.setHint(getResources().getString(R.string.comment));
            editComment.setText(default_comment);
        }
        editComment.requestFocus();
        llButtom.setVisibility(View.VISIBLE);
        // Opening the bar shows the keyboard and always closes the emoji panel.
        SystemUtil.showKeyboard(editComment);
        setShowIcon(false);
    }

    /**
     * Resets the bar to its closed state: standard hint, no reply target, empty text, keyboard and
     * emoji panel hidden, and no focus. The add and reply callbacks call it after a post succeeds.
     */
    public void commentGone() {
        editComment.setHint(getResources().getString(R.string.comment));
        commentAdapter.setClickCommentId(-1);
        commentAdapter.setReplyId(-1);
        editComment.setText("");
        SystemUtil.hideKeyboard(editComment);
        llButtom.setVisibility(View.GONE);
        editComment.clearFocus();
        setShowIcon(false);
    }

    /**
     * Shows or hides the emoji panel and keeps the switch icon and isOpenEmoji in step. Opening
     * the panel also hides the keyboard, so the two are never requested at once.
     */
    public void setShowIcon(boolean isOpen) {
        EmojiFragment.showOrHide(this, emojiFragment, isOpen);
        if (isOpen) {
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

    @Override
    public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
        // The panel opens only after a switch-button click hid the keyboard (isFromClick) and the
        // keyboard now reports hidden with the panel still closed. The flag is cleared so later
        // keyboard changes do not reopen it.
        isKeyboardShowing = visible;
        if (isFromClick) {
            if (!isOpenEmoji && !isKeyboardShowing) {
                isFromClick = false;
                setShowIcon(true);
            }
        }
    }

    /*****
     * 订阅或退订
     **/
    private void operationSub() {
        // A second tap while a request is running is ignored.
        if (!isClick) {
            return;
        }
        isClick = false;
        // The event and action code depend on the current state: 12008 is sent when not subscribed
        // and 12016 when subscribed.
        int updId = ActionEvent.PLAY_PAGE_SUB;
        int action = 12008;
        if (isCollection) {
            updId = ActionEvent.PLAY_PAGE_CANCEL_SUB;
            action = 12016;
        }
        // The icon changes to the new state before the request; onError puts it back to match
        // isCollection. Example: subscribed, the icon becomes not-collected, the request fails,
        // and the icon becomes collected again.
        if (isCollection) {
            ivCollection.setImageResource(R.drawable.icon_nocollection);
        } else {
            ivCollection.setImageResource(R.drawable.icon_collection);
        }
        UmengEvent.onEvent(this, updId);
        OperationSubRequest request = new OperationSubRequest(action, mBookId, placeId);
        request.request(new DefaultHttpListener<ResponseObjects.OperaionSubResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.OperaionSubResponseObject response) {
                isClick = true;
                // isCollection flips only on success, and the new state is also written to the
                // bean and the cache.
                if (isCollection) {
                    ivCollection.setImageResource(R.drawable.icon_nocollection);
                    isCollection = false;
                    if (mDetailBean != null) {
                        mDetailBean.setSubscribe(false);
                    }
                } else {
                    ivCollection.setImageResource(R.drawable.icon_collection);
                    isCollection = true;
                    if (mDetailBean != null) {
                        mDetailBean.setSubscribe(true);
                    }
                }
                // Other screens are notified of the new subscribe state for this book id through
                // the event bus.
                EventBus.getDefault().post(new SubscriptionssEvent(isCollection, mBookId));
                if (mDetailBean != null) {
                    DbBusiness.getInstance().insertDetailObject(mBookId, mDetailBean);
                }
            }

            @Override
            public void onError(ResponseThrowable responseThrowable) {
                if (isCollection) {
                    ivCollection.setImageResource(R.drawable.icon_collection);
                } else {
                    ivCollection.setImageResource(R.drawable.icon_nocollection);
                }
                showServerErrorMessage(DetailActivity.this, responseThrowable);
                isClick = true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_send:
                // A pending suggested comment is put into the field before the text is read, so an
                // empty field with that hint still sends it.
                if (!TextUtils.isEmpty(mDefaultComment)) {
                    UmengEvent.onEvent(DetailActivity.this, ActionEvent.DEFAULT_COMMENT_SEND);
                    editComment.setText(mDefaultComment);
                    mDefaultComment = "";
                }
                String comment = editComment.getText().toString();
                if (TextUtils.isEmpty(comment)) {
                    Toast.makeText(this, getResources().getString(R.string.comment_empty), Toast.LENGTH_LONG).show();
                } else {
                    long clickCommentId = commentAdapter.getClickCommentId();
                    long replyId = commentAdapter.getReplyId();
                    // A reply target set in the adapter makes this a reply, and the adapter's
                    // reply prefix goes before the typed text. Example: prefix "Reply to A:" plus
                    // "hi" is sent as "Reply to A:hi".
                    if (clickCommentId != -1) {
                        String replyContent = commentAdapter.getReplyContent();
                        UmengEvent.onEvent(DetailActivity.this, ActionEvent.REPLY_COMMENT_SEND);
                        replyComment(clickCommentId, replyId, replyContent + comment);
                    } else {
                        UmengEvent.onEvent(DetailActivity.this, ActionEvent.WANT_COMMENT_SEND);
                        addComment(comment);
                    }
                }
                break;
            case R.id.iv_swich:
                // With the panel open, the switch goes back to the keyboard. With the keyboard
                // showing, it only hides the keyboard and lets onSoftKeyBoardChange open the
                // panel. With neither showing, it opens the panel at once.
                if (isOpenEmoji) {
                    UmengEvent.onEvent(DetailActivity.this, ActionEvent.COMMEND_EMOJI_KEYBOARD);
                    editComment.requestFocus();
                    SystemUtil.showKeyboard(editComment);
                    setShowIcon(false);
                } else {
                    UmengEvent.onEvent(DetailActivity.this, ActionEvent.COMMEND_EMOJI);
                    if (isKeyboardShowing) {
                        SystemUtil.hideKeyboard(editComment);
                        isFromClick = true;
                    } else {
                        setShowIcon(true);
                    }
                }
                break;
            case R.id.edit_comment:
                // Tapping the field closes the emoji panel so that typing uses the keyboard.
                setShowIcon(false);
                break;
            case R.id.iv_collection:
                operationSub();
                break;
            case R.id.iv_share:
                if (detailHeader != null) {
                    UmengEvent.onEvent(DetailActivity.this, ActionEvent.SHARE);
                    detailHeader.getShareData();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Forwards the result to the share library so it can finish a share flow; its
            // exceptions are printed and not passed on.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (detailHeader != null) {
            // The header's dialog is dismissed before the header's own resume handling runs.
            detailHeader.dialogDismiss();
            detailHeader.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Header and adapter resources are released only when the activity is finishing, and this
        // is done in onPause, which runs before onDestroy.
        if (isFinishing()) {
            if (detailHeader != null) {
                detailHeader.onDestroy();
            }
            if (commentAdapter != null) {
                commentAdapter.destroy();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        activityback();
    }

    private void activityback() {
        // When the page was opened from a notification and ActivityControl.isEnterApplication is
        // false, the app's launch activity is started in a new task before this page closes. In
        // every other case the page just closes.
        if (isFromNotify && !ActivityControl.isEnterApplication) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(Utility.getPackageName(this));
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            finish();
        } else {
            finish();
        }
    }

    /**
     * Merges local overrides into the bean before showing it. A chapter index from the intent
     * replaces the bean's own unless it is empty or "0". For source 1 or 3, the chapter name comes
     * from the local download record when one exists.
     */
    private void setDetail(DetailBean detailBean) {
        if (detailBean != null) {
            if (!TextUtils.isEmpty(mBookIndex) && !TextUtils.equals(mBookIndex, "0")) {
                detailBean.setChapterIndex(mBookIndex);
            }

            if (mFrom == 1 || mFrom == 3) {
                String id = VoiceDownloadUtil.getDownloadKey(mBookId, mBookIndex);
                VoiceDownloadRecord record = CommonDbBusiness.getInstance().getVoiceDownloadRecord(id);
                if (record != null) {
                    detailBean.setChapterName(record.getVoice_name());
                }
            }
            // Stored before the views are updated; the subscribe and error handling check whether
            // this field is null.
            mDetailBean = detailBean;

            detailHeader.setChapterPageIndex(detailBean.getPageIndex());
            tvTitle.setText(StringUtil.nullToString(mDetailBean.getBookName()));
            if (mDetailBean.isSubscribe()) {
                ivCollection.setImageResource(R.drawable.icon_collection);
                isCollection = true;
            } else {
                ivCollection.setImageResource(R.drawable.icon_nocollection);
                isCollection = false;
            }
            detailHeader.setDetailData(detailBean);
            // Called on each setDetail, which means both for the cached detail and for the network
            // detail.
            detailHeader.play();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Down and move call setScrollFinish(false), and up calls it with true. Returning false
        // lets the edit field still handle the touch itself.
        switch (event.getAction()) {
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
    public void onEmojiconBackspaceClicked(View emojicon) {
        // Emoji panel callbacks edit the comment field directly, deleting before the cursor or
        // inserting the chosen emoji.
        EmojiFragment.backspace(editComment);
    }

    @Override
    public void onEmojiconClicked(String emoji) {
        EmojiFragment.input(editComment, emoji);
    }
}
