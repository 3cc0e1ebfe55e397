package com.tormelin.bookread.text;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookplayer.PlayerUiController;
import com.tormelin.bookread.text.textpanel.JumpState;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.Shape;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.database.BookChapterDB;
import com.tormelin.database.DataBaseManager;
import com.tormelin.lib.netreader.NovelChargeInfo;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.Utils;
import com.tormelin.zone.loder.ChapterMenuHelper;

import java.io.File;

public class TextViewerActivity extends ViewerActivity {
	public boolean isAutoRolling;

	private volatile boolean isScroll = false;

	private boolean isInit = true;

	private boolean isListenScreen = false;

    private void turnOnlinePrePage(boolean isHite, boolean isNeedAnim,final boolean forceLoadPreChapter){
        currentChapterIndex = chapterIndex;
        // The index is moved back before the lookup. Every path that does not end up opening the
        // previous chapter must add one back; only charge case 6 and a local file hit keep it
        // decremented.
        chapterIndex--;
        // At the first chapter the index is restored at once and nothing is loaded.
        if (chapterIndex < 0) {
            chapterIndex++;
            td.enableJump();
            Toast
                    .makeText(getApplicationContext(),
                            getString(R.string.first_chapter),
                            Toast.LENGTH_SHORT).show();
            hideSeekBar();
            return;
        }

        if (td != null) {
            td.setWaiting(true);
        }
        // The history lookup and file checks run off the UI thread. Results reach the UI only
        // through onlineChapterHandler messages or runOnUiThread.
        new Thread() {
            public void run() {
                Cursor cursor = DataBaseManager.getHistoryDB()
                        .selectOneRecord(bookID, chapterIndex);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String filepath = cursor.getString(0);
                    if (StorageUtils.isFileExist(filepath)) {
                        filepath = StorageUtils.getAbsolutePath(filepath);
                        File f = new File(filepath);
                        if (f.length() >= 1) {  // 本地文件长度不小于1才认为是有效文件
                            // Cursor columns used here: 0 is the file path, 10 the site ID, 12 the
                            // site flag and 14 the chapter URL.
                            siteID = cursor.getString(10);
                            siteFlag = cursor.getInt(12);
                            chapterURL = cursor.getString(14);
                            Message msg = new Message();
                            OnlineHanderObject handerObject = new OnlineHanderObject();
                            handerObject.setJumpToPrev();
                            handerObject.setNeedAnim(isNeedAnim);
							handerObject.setPath(filepath);
                            // A pending jump state is used for one chapter switch only and is then
                            // cleared, so its auto-scroll setting does not carry over to later
                            // switches.
                            if(jumpTempState != null){
                                handerObject.setAutoScroll(jumpTempState.getAutoScroll());
                            }
                            jumpTempState = null;
                            msg.obj = handerObject;
                            msg.what = 1;
                            onlineChapterHandler.sendMessage(msg);
                            if(cursor != null){
                                cursor.close();
                            }
                            return;
                        }else{
                            f.delete();
                        }
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }
                if(td != null){
                    // If the chapter switch has not reached its end state, message 4 with argument
                    // 1 is posted to handler after 500 ms.
                    if (td.getChapterSwiterState() != TextDraw.CHAPTER_SWITCH_STATE_END) { 
                        handler.sendMessageDelayed(Message.obtain(handler, 4, Integer.valueOf(1)), 500);
                    }
                }
                // Only this check decides whether refreshChapterInfo gets the handler and a
                // jump-to-previous object; otherwise it gets nulls.
                if (Utils.isCMBookByBookIDSiteID(bookID, siteID)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            turnOnlinePre(true);
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            turnOnlinePre(false);
                        }
                    });
                }
            }

            private void turnOnlinePre(boolean isCheck) {
                NovelChargeInfo info = null;
                if(isCheck){
                    OnlineHanderObject handerObject = new OnlineHanderObject();
                    handerObject.setJumpToPrev();
                    handerObject.setNeedAnim(isNeedAnim);
                    info = refreshChapterInfo(0, true,
                            isHite, false,isNeedOnlineBookLoadNextChapter(), forceLoadPreChapter , onlineChapterHandler, handerObject);
                }else{
                    info =  refreshChapterInfo(0, true,
                            isHite, false,isNeedOnlineBookLoadNextChapter(), forceLoadPreChapter , null, null);
                }
                if (info != null) {
                    Message msg = null;
                    
                    switch (info.getChargeMsg()) {
                    case 1:
					{
						ChapterMenuHelper.OnCheckClickListener checkClickListener = new ChapterMenuHelper.OnCheckClickListener() {

							@Override
							public void onCheckClick(View view,boolean isSelected) 
							{
							    Utils.setPurchaseNoHintTmp(!isSelected);
							}
						}; 

                        final NovelChargeInfo tempNovelChargeInfo = info;
						ChapterMenuHelper.OnConfirmClickListener confirmClickListener = new ChapterMenuHelper.OnConfirmClickListener() {
							@Override
							public void onConfirmClick(View view) {
								if (dialog != null) {
									dialog.dismiss();
								}
								hideWaiting();
								if (td != null) {
									td.enableJump();
								}
								Utils.setPurchaseNoHint(Utils.isPurchaseNoHintTmp());
								turnOnlinePrePage(false, isNeedAnim, tempNovelChargeInfo != null && tempNovelChargeInfo.isForceLoadNextChapter());
							}
						};
						ChapterMenuHelper.OnCancelClickListener cancelClickListener = new ChapterMenuHelper.OnCancelClickListener() {
							@Override
							public void onCancelClick(View view)
							{
								if (dialog != null) 
								{
									dialog.dismiss();
								}
								hideWaiting();
								if (td != null)
								{
									td.setWaiting(false);
									td.enableJump();
								}
								Utils.setPurchaseNoHint(true);
								Utils.setPurchaseNoHintTmp(true);
						    }
						};
						View.OnClickListener buyClickListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) 
							{
								if (dialog != null) {
									dialog.dismiss();
								}
								hideWaiting();
								if (td != null)
								{
									td.setWaiting(false);
									td.enableJump();
								}
								Object object = v.getTag();
								if (null != object && object instanceof com.tormelin.netprotocol.ProtocolData.MulityWMLInfo ) 
								{
									ProtocolData.MulityWMLInfo mulityWML = (ProtocolData.MulityWMLInfo) object;
									doPaySale(mulityWML,tempNovelChargeInfo);
								}
							}
						};
						// The temporary no-hint flag starts as false for each dialog. The checkbox
						// stores the inverse of its selection, confirm copies the temporary flag
						// into the stored one, and cancel sets both to true.
						Utils.setPurchaseNoHintTmp(false);
						
						
						String url = null;
						if(getIntent() != null)
						{
							url = getIntent().getStringExtra("key_primeval_url");						
						}
						url = Utils.deleteParams(url);
						String bookId = TextViewerActivity.this.bookID;
						if(TextUtils.isEmpty(bookId))
						{
							bookId = getBookId(url);
						}
					
						
						int bookType = -1;
						// The book type is read from the URL without regard to case: "resType=5"
						// gives 5, "restype=8" gives 8, and anything else, including a null or
						// empty URL, gives -1.
						if(url != null && !url.equals("")){
							String strHint = url.toLowerCase();
							if(strHint.contains("restype=5")){
								bookType = 5;
							}else if(strHint.contains("restype=8")){
								bookType = 8;
							}
						}					
						// Any dialog already showing is dismissed before the field is replaced, so
						// the old one is not left on screen without a reference.
						if (dialog != null) 
						{
							dialog.dismiss();
						}
						dialog = ChapterMenuHelper.showHintBuyTip(TextViewerActivity.this, info.getHintMessage() , checkClickListener, 
								confirmClickListener,cancelClickListener,buyClickListener,mDataPullover, bookId, bookType, 1, info.isBookIsMulity());
						// However the dialog closes, waiting ends and jumping is enabled again.
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								hideWaiting();
								if (td!=null) {
									td.setWaiting(false);
									td.enableJump();
								}
								
							}
						});
						hideWaiting();
                        if(td != null){
                            td.setWaiting(false);
                        }
                        // The previous chapter was not opened, so the index goes back to the
                        // current chapter. Confirming calls turnOnlinePrePage again, which moves
                        // it back once more.
                        chapterIndex++;
                        
                        return;
                    }
					case 2:
					case 3:
					case 4: {
                        chapterIndex++;
                        msg = onlineChapterHandler.obtainMessage(2, info);
                        onlineChapterHandler.sendMessage(msg);
                        return;
                    }
                    // This is the only charge result that keeps the decremented index. Message 1
                    // opens the chapter file directly when getChapterPayFor() is zero or less;
                    // message 8 carries the charge info otherwise.
                    case 6:
                    {
                        if(info.getChapterPayFor() <= 0){
                            OnlineHanderObject handerObject = new OnlineHanderObject();
                            handerObject.setJumpToPrev();
                            handerObject.setPath(info.getChapterFilePath());
                            handerObject.setNeedAnim(isNeedAnim);
                            msg = onlineChapterHandler.obtainMessage(1,
                                handerObject);
                            onlineChapterHandler.sendMessage(msg);
                        }else {
                            OnlineHanderObject handerObject = new OnlineHanderObject();
                            handerObject.setJumpToPrev();
                            handerObject.setNovelChargeInfo(info);
                            handerObject.setNeedAnim(isNeedAnim);
                            msg = onlineChapterHandler
                                    .obtainMessage(
                                    8
                                            , handerObject);
                            onlineChapterHandler.sendMessage(msg);
                        }
                        return;
                    }
                    case 14:
                    {
                        chapterIndex++;
                        onlineChapterHandler
                                .sendEmptyMessage(6);
                        return;
                    }
                    case 15: {
                        chapterIndex++;
                        msg = onlineChapterHandler.obtainMessage(2, info);
                        onlineChapterHandler.sendMessage(msg);
                        return;
                    }
                    case 16: {
                        chapterIndex++;
                        onlineChapterHandler.sendEmptyMessageDelayed(
                                12,
                                4000L);
                        return;
                    }
                    case 13: {
                        chapterIndex++;
                        OnlineHanderObject onlineHanderObject = new OnlineHanderObject();
                        onlineHanderObject.setJumpToPrev();
                        onlineHanderObject.setJumpFlag("-1");
                        onlineChapterHandler
                                .sendMessage(onlineChapterHandler
                                        .obtainMessage(
                                                4,
                                                onlineHanderObject));
                        return;
                    }
                    default : {
                        
                        chapterIndex++;
                        onlineChapterHandler.sendEmptyMessage(3);
                    }
                    
                    }
                } else {
                    chapterIndex++;
                    onlineChapterHandler.sendEmptyMessage(3);
                }
            }
        }.start();
    }
    
	/**
	 * 是否需要网络书加载下一章内容
	 */
	private final boolean isNeedOnlineBookLoadNextChapter(){
	    // Returns false while the text view is missing.
	    return td != null && !td.isNeedShowAnimation();
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//书播放界面跳转缓存不保存
		if((bookPlayUiController!=null  && bookPlayUiController.getPlayState() == 1)){
			
			return;
		}
		outState.putAll(mBundle);
        outState.putBoolean("key_auto_scroll", isScroll || isAutoRolling );
		outState.putBoolean("isListenScreen", isListenScreen);		
		outState.putInt("key_jump_state", 0);
		outState.putString("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
		// While the text view is missing or not fully drawn, its positions cannot be used. The
		// last saved bundle is used instead, or the intent's "location" and "sectOffset" extras.
		if (td == null || isInit
			|| !td.isInitCompleted() || td.isBitmapEmpty()) {
			if(savedBundle != null){
				offset = savedBundle.getLong("offset");
				index_draw_begin = savedBundle.getInt("index");
			}else{
				offset = getIntent().getExtras().getLong("location");
				index_draw_begin = getIntent().getExtras().getInt("sectOffset");
			}
		}else {
			// Mode 0 takes the read location and index, and mode 1 takes the horizontal show
			// location and index. Any other mode keeps the offset and index from before.
			switch (settingContent.getPageturningMode()) {
			case 0:
				offset = td.getReadLocation();
				index_draw_begin = td.getIndex();
				break;
			case 1:
				offset = td.getShowLocation_h();
				index_draw_begin = td.getIndex_h();
				break;
			default:
				break;
			}
			actualOffset = (int) td.getActualOffset();
		}
		outState.putLong("offset", offset);
		outState.putInt("index", index_draw_begin);
		outState.putInt("actualoffset", actualOffset);
		outState.putString("returnMsg", "");
		outState.putString("absolutePath", path);
		outState.putString("chapterName", mChapterName);
		outState.putString("from", from);
		outState.putInt("chapterIndex", chapterIndex);
		outState.putStringArrayList("fileList", mBundle
				.getStringArrayList("chaptersList"));
		outState.putString("siteID", siteID);
		outState.putString("bookID", bookID);
		outState.putInt("siteFlag", siteFlag);
		outState.putString("web_book_name", webBookName);
		outState.putString("web_book_id", webBookId);
		outState.putString("web_book_siteid", webBookSiteId);
		// 保存横竖屏切换数据
		if (tempOutState == null) {
			tempOutState = new Bundle();
			tempOutState.putAll(outState);
			tempOutState.putString("statePath", getIntent().getStringExtra(
					"absolutePath"));
			tempOutState.putInt("stateChapterIndex", chapterIndex);
			tempOutState.putString("stateChapterName", mChapterName);
			tempOutState.putBoolean("mNoJumpAdjust", mNoJumpAdjust);
		}
		//若真实锁屏，则为不滚动
		if(Utils.isScreenLocked(this)){
			tempOutState.putBoolean("key_auto_scroll",false);
		}else{
			tempOutState.putBoolean("key_auto_scroll", isScroll || isAutoRolling );
		}
		if(Shape.getShape().isLandscape)
		{
			outState.putBundle("bundle", mBundle);
		}
	}
	
	/**
	 * Builds a short chapter list when the split state is 2. With 10 or more rows it takes every
	 * other row starting at the first, which gives rows 0, 2, 4, 6 and 8. With fewer rows it takes
	 * up to the first 5.
	 */
	private String pickChapters() {
		String str;
		int chapterSplitedStatus = bookChapterDB.getChapterSplitState(path,
				mChapterName);
		if (chapterSplitedStatus == 2) {
			Cursor cursor = bookChapterDB.selectChapter(path, mChapterName);
			if (cursor != null && cursor.getCount() > 0) {
				str = "";
				if (cursor.getCount() >= 10) {
					cursor.move(1);
					for (int i = 0; i < 5; i++) {
						str += cursor.getString(1) + "\r\n";
						cursor.moveToNext();
						cursor.moveToNext();
					}
					cursor.close();
					return str;
				} else {
					cursor.move(1);
					for (int i = 0; i < 5; i++) {
						str += cursor.getString(1) + "\r\n";
						if (!cursor.moveToNext()) {
							cursor.close();
							return str;
						}
					}
					cursor.close();
					return str;
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		// Falls back to a file name without its extension, for example "/sdcard/books/abc.txt"
		// gives "abc".
		if (mChapterName == null) {
			str = path.substring(path.lastIndexOf('/') + 1, path
					.lastIndexOf('.'));
		} else if (mChapterName.lastIndexOf('.') <= 0) {
			// no extension to strip
			str = mChapterName;
		} else {
			str = mChapterName.substring(mChapterName.lastIndexOf('/') + 1,
					mChapterName.lastIndexOf('.'));
		}
		return str;
	}

	@Override
	protected void recognizeFile() {
		super.recognizeFile();
	}

	private Boolean isNetworkConnected() {
		ConnectivityManager ConnectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo NetworkInfo = ConnectMgr.getActiveNetworkInfo();

		// No active network counts as not connected.
		if (NetworkInfo != null) {
			return NetworkInfo.isAvailable();
		} else {
			return false;
		}
	}

	/**
	 * Returns column 8 of the history record only when the file named in column 0 exists.
	 * Otherwise it returns null. The path is used as stored, without StorageUtils.getAbsolutePath.
	 */
	private String selectChapter(String bookID, int chapterIndex) {
		String str = null;
		Cursor cursor = DataBaseManager.getHistoryDB().selectOneRecord(bookID,
				chapterIndex);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			String pathtem = cursor.getString(0);
			File f = new File(pathtem);
			if (f.exists()) {
				str = cursor.getString(8);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return str;
	}

	
	@Override
	protected void setCurrentOffset() {
		super.setCurrentOffset();
		// Uses the same mode rules as onSaveInstanceState. In other modes the offset and index
		// stay as they were.
		switch (settingContent.getPageturningMode()) {
		case 0:
			offset = td.getReadLocation();
			index_draw_begin = td.getIndex();
			break;
		case 1:
			offset = td.getShowLocation_h();
			index_draw_begin = td.getIndex_h();
			break;
		}
	}
	
	@Override
	protected void onPrepareDialog(final int id, Dialog dialog) {
		switch (id) {
		case 456:
			// drop the dialog once closed so it is created anew next time
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface di) {
					removeDialog(id);
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface di) {
					removeDialog(id);
				}
			});
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	/**
	 * The note range comes from the shared temporary note bean. Nothing is saved when there is no
	 * position, and any exception is only printed.
	 */
	private void saveNote()
	{
		try
		{
            long noteBeginLocation = ApplicationInit.getTempBookNoteBean().getNoteBeginLocation();
            long noteEndLocation = ApplicationInit.getTempBookNoteBean().getNoteEndLocation();
			Position pos = getPosition();
			if(pos != null)
			{
				addNote(pos.summary, pos.location, pos.percent, pos.offset, noteBeginLocation, noteEndLocation);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Static, so it outlives this activity instance and is shared by every instance.
	 */
	public static Bundle tempOutState; // 将bundle保存为静态变量，以便横竖屏切换时使用
	private DataPullover mDataPullover;
	private TextDraw td = null;
	private int index_draw_begin = 0;
	private long offset = 0;
	private AlertDialog dialog;
	private BookChapterDB bookChapterDB = DataBaseManager.getBookChapterDB();
	private Bundle savedBundle = null;
	private PlayerUiController bookPlayUiController = null;
	private JumpState jumpTempState = null;
}
