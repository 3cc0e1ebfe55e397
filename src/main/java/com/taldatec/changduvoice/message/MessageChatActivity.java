/*
 * Shows a one-to-one chat with a friend whose uid, nickname and avatar URL arrive as intent
 * extras, lists the history through ChatsAdapter and sends new text through ChatSendRequestor. A
 * successful send builds a ChatRecord from the typed text, stores it with DbBusiness and appends
 * it to the adapter. The emoji panel and the soft keyboard take turns on screen, coordinated by
 * the flags isOpenEmoji, isKeyboardShowing and isFromClick, which the click handler, the keyboard
 * observer and setShowIcon all read or write. The activity is subscribed to EventBus from onCreate
 * to onDestroy, and a ChatDataChangeEvent of type 1 reloads the list.
 */
package com.taldatec.changduvoice.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.ChatDataChangeEvent;
import com.solrovia.commonlib.utils.SystemUtil;
import com.solrovia.commonlib.utils.TextWatcherAdapter;
import com.solrovia.commonlib.utils.Utility;
import com.solrovia.commonlib.utils.emoji.EmojiEditText;
import com.solrovia.commonlib.utils.emoji.EmojiFragment;
import com.solrovia.commonlib.utils.emoji.EmojiGridFragment;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.db.ChatRecord;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.message.adapter.ChatsAdapter;
import com.taldatec.changduvoice.message.bean.SendResponse;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageChatActivity extends BaseActivity implements EmojiFragment.OnEmojiconBackspaceClickedListener, EmojiGridFragment.OnEmojiconClickedListener, Utility.OnSoftKeyboardChangeListener, View.OnClickListener, View.OnTouchListener
{
	/**
	 * These three keys are shared by startMessageChatActivity, which writes the extras, and
	 * onCreate, which reads them back, so both must use the same constants.
	 */
	private static final String FRIEND_NICK="FRIEND_NICK";
	private static final String FRIEND_UID="FRIEND_UID";
	private static final String FRIEND_HEAD_URL="FRIEND_HEAD_URL";
	/**
	 * Stays -1 when the launching intent carried no FRIEND_UID extra.
	 */
	private long mFriendUid;
	private String mFriendNick;
	private String mFriendHeadUrl;
	RecyclerView mRecyclerView;
	ChatsAdapter mAdapter;
	private EmojiFragment emojiFragment;
	private EmojiEditText editComment;
	private LoadingView mLoadingView;
	private Button btSend;
	private ImageView ivSwich;
	private LinearLayout llEmojis;

	/**
	 * Only compared in initEditBoard: a friend with this uid gets a dedicated input hint.
	 */
	private final long XIAO_AN_UID=37535164;

	/**
	 * True while the emoji panel is visible; only setShowIcon changes it.
	 */
	private boolean isOpenEmoji = false;

	/**
	 * Set when the switch button hides the keyboard to open the emoji panel; onSoftKeyBoardChange
	 * opens the panel once the keyboard reports hidden, then clears it.
	 */
	private boolean isFromClick = false;
	/**
	 * Last keyboard visibility reported to onSoftKeyBoardChange.
	 */
	private boolean isKeyboardShowing=false;


	public static void startMessageChatActivity(Context context, long friendUid, String friendNick, String friendHeadUrl)
	{
		Intent intent=new Intent(context, MessageChatActivity.class);
		intent.putExtra(FRIEND_NICK, friendNick);
		intent.putExtra(FRIEND_UID, friendUid);
		intent.putExtra(FRIEND_HEAD_URL, friendHeadUrl);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_chat);
		Intent intent=getIntent();
		mFriendUid=intent.getLongExtra(FRIEND_UID, -1);
		mFriendNick=intent.getStringExtra(FRIEND_NICK);
		mFriendHeadUrl=intent.getStringExtra(FRIEND_HEAD_URL);

		CommonTitleBar.setTitle(this, mFriendNick, true, false);
		// The title bar's search icon is reused as the feedback entry; the null check covers
		// layouts without that view.
		final ImageView searchView=(ImageView)findViewById(R.id.common_search);
		if(searchView!=null)
		{
			searchView.setImageResource(R.drawable.feedback);
			searchView.setVisibility(View.VISIBLE);
			searchView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					UmengEvent.onEvent(MessageChatActivity.this, ActionEvent.MESSAGE_CENTER_LETTER_FEEDBACK);
					FeedbackAPI.setBackIcon(R.drawable.icon_back);
					FeedbackAPI.setTranslucent(false);
					FeedbackAPI.openFeedbackActivity();
				}
			});
		}
		mRecyclerView=(RecyclerView)findViewById(R.id.recycler_view);
		CustomLinearLayoutManager manager=new CustomLinearLayoutManager(this);
		mRecyclerView.setLayoutManager(manager);
		mAdapter=new ChatsAdapter(this, mFriendUid);
		mRecyclerView.setAdapter(mAdapter);
		mLoadingView=(LoadingView)findViewById(R.id.loading_view);
		initEditBoard();

		// Paired with the unregister in onDestroy; without it the bus would keep this activity
		// reachable after it closes.
		EventBus.getDefault().register(this);
		// Requests a scroll to the end so the newest messages are visible on open.
		mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount());
	}

	@Override
	public void onDestroy()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initEditBoard()
	{
		editComment = (EmojiEditText)findViewById(R.id.edit_comment);
		if(mFriendUid==XIAO_AN_UID){
			editComment.setHint(R.string.xiao_an_hint);
		}
		emojiFragment = EmojiFragment.newInstance();
		btSend = (Button)findViewById(R.id.bt_send);
		ivSwich = (ImageView)findViewById(R.id.iv_swich);
		llEmojis = (LinearLayout)findViewById(R.id.ll_emojis);
		// commitAllowingStateLoss does not throw if the activity state was already saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_emojicons, emojiFragment).commitAllowingStateLoss();

		// Touching the list hides the keyboard, and returning false lets the list still scroll
		// normally.
		mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if( motionEvent.getAction() == MotionEvent.ACTION_DOWN ) {
					if(SystemUtil.isActive(editComment)) {
						SystemUtil.hideKeyboard(editComment);
					}
				}
				return false;
			}
		});
		editComment.setOnTouchListener(this);
		editComment.setOnClickListener(this);
		ivSwich.setOnClickListener(this);
		btSend.setOnClickListener(this);

		// Makes this activity the keyboard listener, which drives onSoftKeyBoardChange.
		Utility.observeSoftKeyboard(this, this);
		editComment.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable editSend) {
				super.afterTextChanged(editSend);
				if (TextUtils.isEmpty(editSend)) {
					btSend.setClickable(true);
					btSend.setBackgroundResource(R.drawable.selector_send);
				}else {
					btSend.setClickable(true);
					btSend.setBackgroundResource(R.drawable.selector_send);
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Reports touches on the input field through setScrollFinish; returning false keeps the
		// field's own focus and click handling.
		switch(event.getAction())
		{

			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// 设置列表滑动状态为未完成
				setScrollFinish( false );
				break;
			// 手指抬起
			case MotionEvent.ACTION_UP:
				// 设置列表滑动状态为完成
				setScrollFinish( true );
				break;
		}
		return false;
	}

	@Override
	public void onClick(View v){
		switch (v.getId()){
			// Panel closed and keyboard up: hide the keyboard and let the keyboard callback open
			// the panel. Panel closed and keyboard down: open it now. Panel open: focus the field,
			// show the keyboard and close the panel.
			case R.id.iv_swich:
				if(!isOpenEmoji){
					UmengEvent.onEvent(this, ActionEvent.MESSAGE_CENTER_LETTER_EMOJI);
					if(isKeyboardShowing){
						SystemUtil.hideKeyboard(editComment);
						isFromClick = true;
					}else {
						setShowIcon(true);
					}
				}else {
					editComment.requestFocus();
					SystemUtil.showKeyboard(editComment);
					setShowIcon(false);
				}
				break;
			case R.id.edit_comment:
				UmengEvent.onEvent(this, ActionEvent.MESSAGE_CENTER_LETTER_EDITEXT);
				setShowIcon(false);
				break;
			case R.id.bt_send:
				String content = editComment.getText().toString();
				// TextUtils.isEmpty checks only for null or zero length, so text made only of
				// spaces is still sent.
				if (TextUtils.isEmpty(content)) {
					return;
				}
				send(content);
                break;
			default:
				break;
		}
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiFragment.backspace(editComment);
	}

	@Override
	public void onEmojiconClicked(String emojiCode) {
		EmojiFragment.input(editComment, emojiCode);
	}

	@Override
	public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
		isKeyboardShowing=visible;
		if(isFromClick && !isOpenEmoji && !isKeyboardShowing){
			isFromClick = false;
			setShowIcon(true);
		}else{
			if(isKeyboardShowing && isOpenEmoji){
				setShowIcon(false);
			}
		}
	}

	/**
	 * Keeps the emoji fragment, its container, the switch icon and isOpenEmoji in step; showing
	 * the panel also hides the keyboard.
	 */
	public void setShowIcon(boolean isShowEmoji) {
		EmojiFragment.showOrHide(MessageChatActivity.this, emojiFragment, isShowEmoji);
		if (isShowEmoji){
			SystemUtil.hideKeyboard(editComment);
			llEmojis.setVisibility(View.VISIBLE);
			ivSwich.setImageResource(R.drawable.keybord_icon);
			isOpenEmoji = true;
		}else{
			llEmojis.setVisibility(View.GONE);
			ivSwich.setImageResource(R.drawable.emoji_icon);
			isOpenEmoji = false;
		}
	}

	private void send(final String content)
	{
		// The loading state doubles as an in-flight lock, so a second tap during a pending send is
		// dropped.
		if(mLoadingView.isLoading())
		{
			return;
		}
		UmengEvent.onEvent(this, ActionEvent.MESSAGE_CENTER_LETTER_SEND);
		mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
		new ChatSendRequestor(mFriendUid, content).request(new DefaultHttpListener<ResponseObjects.ChatSendResponseObject>()
		{
			@Override
			public void onResponse(ResponseObjects.ChatSendResponseObject chatSendResponseObject)
			{
				// Loading is cleared before the empty check, so the lock is released even when the
				// response has no content.
				mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
				if(!ResponseObjectUtil.isEmpty(chatSendResponseObject))
				{
					// Only the first element of the response is used, and only for its timestamp
					// fields.
					SendResponse response=chatSendResponseObject.getResponseObject().get(0);
					// The input is cleared only after a successful send; on an empty response or
					// an error the text stays for a retry.
					editComment.setText("");
                    // The stored record is built from the local text and the friend data from the
                    // intent rather than from the server reply.
                    ChatRecord record = new ChatRecord();
					record.setRead(true);
					record.setMessageType(0);
					record.setMineMsg(true);
					UserData userData = DbBusiness.getInstance().getUserData();
					// When no user data is stored, myUid stays unset on the record.
					if(userData != null){
						record.setMyUid(userData.getUserId());
					}
					record.setContent(content);
					record.setFriendUid(mFriendUid);
					record.setFriendNick(mFriendNick);
					record.setFriendHeadUrl(mFriendHeadUrl);
					// The two server timestamp fields are combined by ChatBusiness.toMillis into
					// one millisecond value.
					record.setTs(ChatBusiness.toMillis(response.getTs(),response.getTs2()));
					// Persisted first, then appended to the adapter so the screen shows the same
					// record that was saved.
					DbBusiness.getInstance().insertChatRecord(record);
					mAdapter.addSingleChat(record);
					mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount());
				}
			}

			@Override
			public void onError(ResponseThrowable responseThrowable)
			{
				// Releases the loading lock and reports the error through the base class.
				mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
				showServerErrorMessage(MessageChatActivity.this, responseThrowable);
			}
		});

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onChatDataChange(ChatDataChangeEvent event)
	{
		// Only type 1 reloads the conversation; every other event type is ignored here.
		if(event.getType()==1)
		{
			mAdapter.refresh();
			mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount());
		}
	}
}
