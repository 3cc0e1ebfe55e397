package com.tormelin.bookread.text;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravonia.lib.R;
import com.tormelin.bookread.text.readfile.ChapterIdentify;
import com.tormelin.bookread.text.textpanel.DisplayInfoHelper;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.changdulib.readfile.LineReader;
import com.tormelin.changdulib.readfile.TXTReader;
import com.tormelin.common.ActivityManager;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.data.OnPullDataListener;
import com.tormelin.database.DataBaseManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.Utils;
import com.tormelin.webbook.pojo.DbWebChapter;
import com.tormelin.zone.novelzone.ROBookChapter;

import java.io.File;
import java.util.HashSet;
import java.util.List;

public class TextViewerActivity extends ViewerActivity {

	/** 主文件读取接口 */
	private LineReader mLineReader = null;

	/** 预加载下一章时保存的原文件读取接口 */
	private LineReader mBakLineReader = null;

	/**
	 * 文本绘制类
	 */
	private TextDraw td = null;

	/** 文本阅读界面布局 */
	private RelativeLayout mTextBrowerLayout = null;

	private int index_draw_begin = 0;
	private long offset = 0;

	/** 搜索按钮 */
	private Button btn_search_start = null;

	/** 跳转提示浮层布局 */
	private View jumpLayout_head = null;
	private View jumpLayout_end = null;

	private boolean isInit = true;
	/** 搜索标识 */
	private boolean searching = false;
	/** 搜索关键字 */
	private String keywords = null;
	/** 搜索总数 */
	private int searchNum = 0;
	/** 搜索结束标识 */
	private boolean searchEnd = false;
	/** 是否自动分章 */
	private boolean isAutoSplitChapter = false;
	private Bundle savedBundle = null;
	/**
	 * One-shot saved state, consumed by the next init_text.
	 */
	private Bundle tempOutStateOnActivityRange = null;
	/** 阅读位置跳转 */
	public int jumpState = 0;
	/** 是否绘制完成 */
	private Boolean displayComplete = false;

	/**
	 * -1 until init_text reads the display size.
	 */
	private int mWindowWidth = -1;
	private int mWindowHeight = -1;

	private StatePanelView mChapterNameBanner;

	private DataPullover mDataPullover;
	private HashSet<Integer> mReadChapterIndex = new HashSet<Integer>();
	private boolean isClickJumper = false;
	private boolean isViewNeedCache = true;
	
	private void displayChapterInfo() {
		String text = "";
		int tmpState = jumpState;

		if (!TextUtils.isEmpty(text)) {
			text += "\n";
		}
		String msg = mBundle.getString("returnMsg");
		if (!TextUtils.isEmpty(msg)) {
			text += msg;
			Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			// Removed after showing, so the message is shown only once.
			mBundle.remove("returnMsg");
		}

		if (td != null) {
			td.setChapterTitle(getChapterTitle());
		}

		DisplayInfoHelper.getInstance().setCurrentChapterName(getChapterTitle());
		DisplayInfoHelper.getInstance().setCurrentBookName(getCurrentBookName());
	}

	private String getChapterTitle() {
		String resultName = mChapterName;
		if (TextUtils.isEmpty(resultName)) {
			resultName = mChapterNameBanner.getChapterName();
		}
		// Strips the file extension, ignoring case, so "Chapter 1.TXT" becomes "Chapter 1". Other
		// extensions are kept.
		if (resultName.lastIndexOf('.') != -1 && (resultName.toLowerCase().endsWith(".txt") || resultName.toLowerCase().endsWith(".zip"))) {
			resultName = resultName.substring(0, resultName.lastIndexOf('.'));
		}
		return Utils.trim(resultName.trim());
	}

	@Override
	protected Position getPosition() {
		// Null until both the TextDraw and the banner exist.
		if (td == null || mChapterNameBanner == null){
			return null;
		}
		// Page-turning mode 0 and mode 1 ask the TextDraw for their own location and index. Any
		// other mode uses the offset and index_draw_begin fields.
		switch (settingContent.getPageturningMode()) {
		case 0:
			return new Position(td.getHeadString(), td.getReadLocation(),mChapterNameBanner.getPercent(), td.getIndex());
		case 1:
			return new Position(td.getHeadString_h(), td.getShowLocation_h(),mChapterNameBanner.getPercent(), td.getIndex_h());
		default:
			return new Position(td.getHeadString(), offset,mChapterNameBanner.getPercent(), index_draw_begin);
		}
	}

	@Override
	protected void handlerMessage(int msgID, Object msgName, Bundle data_handler) {

		switch (msgID) {
		case 4:
			if(msgName ==  null || !isEnable){
				break;
			}
		    
			// A local file at realPath needs no waiting indicator.
			if (!TextUtils.isEmpty(realPath) && new File(realPath).exists()) {
				break;
			}
			// msgName is expected to be an Integer. Type 1 asks for the online chapter-turn wait,
			// and other types show it until the first text is drawn.
			Integer type = (Integer) msgName;
			if (isNeedShowOnlineChapterTurnWait(type) || 
					type != 1 && (td == null || !displayComplete)) {
				showWaiting(false, 0);
			}
			break;
        case 100016:
			try {
				preInitText();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 100001:
			invalidate();
			break;
		// 搜索结果更新
		case 100002:
			long currentOffset = data_handler.getLong("location");
			int currentId = data_handler.getInt("index");
			// A stopped search sets keywords to null, so a result arriving afterwards is dropped.
			if (keywords == null) {
				searching = false;
				return;
			}

			td.setKeywords(keywords);
			td.setOffset(currentOffset, currentId, true, false);
			invalidate();
			td.setWaiting(false);
			searching = false;
			btn_search_start.setEnabled(true);
			break;
		// 搜索结束
		case 100003:
			hideWaiting();
			if (td != null) {
				td.setWaiting(false);
			}
			searching = false;
			btn_search_start.setEnabled(true);
			searchEnd = true;
			if (searchNum != 0) {
				Toast.makeText(getApplicationContext(), R.string.textBrowser_hint_searchEnd, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), R.string.noFound, Toast.LENGTH_LONG).show();
			}
			break;
		// 停止搜索
		case 100004:
			if (searching) {
				hideWaiting();
				if (td != null) {
					td.setWaiting(false);
				}
				btn_search_start.setEnabled(true);
				// cancelSearch is called only if at least one match was found.
				if (searchNum > 0) {
					cancelSearch();
				}
				keywords = null;
			}
			break;
		case 100005:
			try {
				init_text();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * True only for type 1 while a chapter switch is in progress, or when the page is already
	 * drawn but still waiting with no switch under way.
	 */
	private boolean isNeedShowOnlineChapterTurnWait(Integer msgName) {
		return msgName != null && msgName == 1
				&& td != null && (td.getChapterSwiterState() == TextDraw.CHAPTER_SWITCH_STATE_SWICHING_NEXT
										|| td.getChapterSwiterState() == TextDraw.CHAPTER_SWITCH_STATE_SWICHING_PREV 
										|| displayComplete && td.isWaiting() && td.getChapterSwiterState() == TextDraw.CHAPTER_SWITCH_STATE_NONE);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return super.onTrackballEvent(event);
	}

	private void startSmartSplitChapterService(boolean isForeground, int state) {

		String pasePath;
		// HTML is split from the TextDraw's parsed file, and other types from the raw path. Any
		// mode other than 0 reports the _h location and index.
		if (isType(R.array.fileEndingHTML)) {
			pasePath = td.getPasePath();
		} else {
			pasePath = path;
		}
		Intent intent = new Intent(TextViewerActivity.this, ChapterIdentify.class);
		Bundle bundle = new Bundle();
		bundle.putString("absolutePath", pasePath);
		if (mChapterName!=null) {
			bundle.putString("chapterName", mChapterName);
		}
		bundle.putInt("code", TXTReader.regCode(pasePath));
		
		intent.putExtras(bundle);		
		intent.putExtra("filepath", path);
		String bookId = getBookId(getIntent().getStringExtra("key_primeval_url"));
		intent.putExtra("markBookId", bookId);
		intent.putExtra("chapterIndex", chapterIndex);
		intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
		intent.putExtra("chapterName", mChapterName);
		intent.putExtra("read_location", settingContent.getPageturningMode() == 0 ?td.getReadLocation() : td.getShowLocation_h());
		intent.putExtra("percent",  mChapterNameBanner.getPercent());
		intent.putExtra("_index", settingContent.getPageturningMode() == 0 ? td.getIndex() : td.getIndex_h());
		// Request code 989 identifies this result in onActivityResult.
		startActivityForResult(intent, 989);
	}
	
	/**
	 * Returns early unless there is something new to open: either no current path or a live reader
	 * with a non-empty view, and also no preload request for realPath2. The paths are copied into
	 * finals because the background task reads them later, after the fields may have changed.
	 */
	@Override
	protected void initialize(boolean isPreLoad) {
		if ((TextUtils.isEmpty(realPath) || mLineReader != null && !td.getEmptyView())
				&& (TextUtils.isEmpty(realPath2) || !isPreLoad)) {
			return;
		}

		final String bakRealPath = realPath;
		final String bakRealPath2 = realPath2;
		AsyncTask<Void, Void, Boolean> linerTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				if (isPreLoad) {
					// Keeps only the first reader set aside, so repeated preloads still keep the
					// reader from before the first preload. newChapter closes it once the switch
					// is made.
					if (mBakLineReader == null) {
						mBakLineReader = mLineReader;
					}
					mLineReader = new TXTReader(bakRealPath2, 0L);
					// The reader is opened off the UI thread. The text setup is then handed back
					// through the handler: 100016 runs preInitText and 100005 runs init_text.
					if (handler != null)
						handler.sendEmptyMessage(100016);
				} else {
					mLineReader = new TXTReader(bakRealPath, 0L);
					if (handler != null)
						handler.sendEmptyMessage(100005);
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The result is always true here, so message 1 is sent once for each held
				// messageLock, and the lock is cleared first.
				if (result && messageLock) {
					messageLock = false;
					if (handler != null)
						handler.sendEmptyMessage(1);
				}
			}
		};
		linerTask.execute();
	}
	
	private boolean isEnableSaveState(Bundle bundle) {
		if (bundle == null) {
			return false;
		}
		String statePath = bundle.getString("statePath");
		int stateChapterIndex = bundle.getInt("stateChapterIndex", -100);
		String stateChapterName = bundle.getString("stateChapterName");
		// Saved state applies only if its path and chapter name are blank or match, and its
		// chapter index equals chapterIndex exactly. A missing index reads as -100, which fails
		// that check unless chapterIndex is also -100.
		return (TextUtils.isEmpty(statePath) || statePath.equals(getIntent().getStringExtra("absolutePath"))) && 
				(TextUtils.isEmpty(stateChapterName) || stateChapterName.equals(mChapterName)) &&
				(stateChapterIndex == chapterIndex);
	}

	protected boolean init_text() throws Exception {
		long offset;
		int minOffset;
		// The start position comes from the first source present: the one-shot range state
		// (cleared after use so it applies once), then savedBundle, then the launch bundle's
		// "location"/"sectOffset".
		if (tempOutStateOnActivityRange != null && isEnableSaveState(tempOutStateOnActivityRange)) {
			if (tempOutStateOnActivityRange.getBoolean("mNoJumpAdjust",false)) {
				jumpState = 0;
			}
			offset = tempOutStateOnActivityRange.getLong("offset");
			minOffset = tempOutStateOnActivityRange.getInt("index");
			actualOffset = tempOutStateOnActivityRange.getInt("actualoffset", actualOffset);
			tempOutStateOnActivityRange = null;
		}else if (savedBundle != null) {
			offset = savedBundle.getLong("offset");
			minOffset = savedBundle.getInt("index");
			actualOffset = savedBundle.getInt("actualoffset", actualOffset);	
		} else {
			offset = mBundle.getLong("location");
			minOffset = mBundle.getInt("sectOffset");
		}

		isAutoSplitChapter = settingContent.isAutoSplitChapter();
		// 网络书分章节控制
		if (isType(path, R.array.fileEndingWebText) || ratainSaveData != null && ratainSaveData.isFromRetain()) {
			isAutoSplitChapter = false;
		}
		
		if (isType(".chm") || isType(".epub")) {
			isAutoSplitChapter = false;
		}
		// 网络小说不需要自动分章|文件为原生结构文件才自动分章|设置界面设置为自动分章
		if (isAutoSplitChapter && TextUtils.isEmpty(webBookName) && (isType(".txt") || isType(".htm") || isType(".html"))) {
			isAutoSplitChapter = true;
			// 启用自动分章
			startSmartSplitChapter();
		} else {
			isAutoSplitChapter = false;
		}
		// The old TextDraw is cleared and removed before a new one is added, so the layout never
		// holds two.
		if (td != null) {
			td.clear();
			mTextBrowerLayout.removeView(td);
			td = null;
		}
		try {
			mWindowWidth = getResources().getDisplayMetrics().widthPixels;
			mWindowHeight = getResources().getDisplayMetrics().heightPixels;
			td = new TextDraw(this, path, null, null, chapterIndex, mChapterName, getAssistantPath(), mWindowWidth, mWindowHeight);
			
			td.reset(mLineReader, path, bookID, getIntent().getStringExtra("key_primeval_url"), chapterIndex, mChapterName,
					getAssistantPath(), mWindowWidth, mWindowHeight);
			
			addTextDraw();
			
			isViewNeedCache = true;
			// 上报阅读历史
			ROBookChapter chapter = null;
			if (!TextUtils.isEmpty(bookID) && downloadUtil != null
					&& (chapter = downloadUtil.getBookChapterByIndex(chapterIndex)) != null) {
				NetWriter netWriter = new NetWriter();
				netWriter.append("BookId", bookID);
				netWriter.append("ReadGuid", Utils.getAccount());
				netWriter.append("Chapterid", chapter.getChapterId());
				netWriter.append("ChapterName", chapter.getChapterName());
				netWriter.append("ReadTime", System.currentTimeMillis());
				mDataPullover.pullNdData(DataPullover.Protocol.ACT, 0 , netWriter.url(70016), ProtocolData.BaseResponse.class, null,
						null, new OnPullDataListener<ProtocolData.BaseResponse>(){

							@Override
							public void onPulled(int protocolType, ProtocolData.BaseResponse data, DataPullover.PullFlag flag) {
								// 10000 is taken as success. Any other code, or an error, is only
								// logged and never retried.
								if (data != null && data.resultState != 10000) {
									Log.e("TextViewActivity", "bookID:" + bookID + "update history result:" + data.resultState);
								}
							}

							@Override
							public void onError(int protocolType, int pullType, DataPullover.PullFlag flag) {
								Log.e("TextViewActivity", "bookID:" + bookID + "update history error:" + pullType);								
							}
					
						}, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return false;
		}

		// Jump states override any saved position. -1 opens at offset -1, or at 0 if the jump came
		// from a click. -2 opens at the chapter start.
		if (jumpState == -1) {
			offset = isClickJumper ? 0L : -1L;
			minOffset = 0;
			actualOffset=0;
		} else if (jumpState == -2) {
			offset = 0;
			minOffset = 0;
			actualOffset=0;
		}
		mNoJumpAdjust = true;
		td.openfile(offset,minOffset,actualOffset);
		td.setId(0);
		td.setHistoryHandler(historyHandler);
		td.setDrawFinishHandler(percentHandler);
		td.setToolControlHandler(toolControlHandler);
		td.setinitFinishHandler(initFinishHandler);
		td.setAdjustScrollHandler(adjustScrollHandler);
		td.invalidate();
		findViewById(R.id.jumpi_head).setOnClickListener(jumpClickListener);
		findViewById(R.id.jumpi_end).setOnClickListener(jumpClickListener);
		findViewById(R.id.jumpother_head).setOnClickListener(otherBookClickListener);
		findViewById(R.id.jumpother_end).setOnClickListener(otherBookClickListener);

		jumpLayout_head = findViewById(R.id.hintbar_head);
		jumpLayout_end = findViewById(R.id.hintbar_end);
		if (td != null) {
			td.setWaiting(false);
		}
		isInit = false;
		// The banners are set up before displayChapterInfo, because getChapterTitle falls back to
		// the banner's name.
		initChapterNameBanner();
		initReaderStateBanner();
        displayChapterInfo();
		// In the background only the page bitmaps are prepared. A redraw happens only while the
		// app is on top.
		if (ActivityManager.isTopApplication() && !isListenOnBackground(actualOffset)) {
			invalidate();
		} else if (td != null) {
			td.initPageBitmaps();

		}
		return true;
	}
	
	protected boolean preInitText() throws Exception {
		deleteLocalViewCache();
		
		String nextChapterName = "";
		try {

			if (TextUtils.isEmpty(webBookName)) {
				int tpos = realPath2.lastIndexOf('/');
				nextChapterName = realPath2.substring(tpos + 1).trim();
	
				nextChapterName = Utils.filterROChapterName(nextChapterName);
				// Only the last suffix is cut, and only if the dot is not the first character. "12
				// Title.txt" becomes "12 Title", while ".txt" stays unchanged.
				int pos = nextChapterName.lastIndexOf(".");
				if (pos > 0) {
					nextChapterName = nextChapterName.substring(0, pos);
				}
			} else {
				nextChapterName = chapterName2;
			}

			if (mChapterNameBanner != null) {
				mChapterNameBanner.setChapterName(nextChapterName);
			}
			isViewNeedCache = true;
			// mLineReader here is the reader that initialize just opened on realPath2. The next
			// chapter always opens at offset 0.
			td.setNextChaptLoad(mLineReader, realPath2, getIntent().getStringExtra("key_primeval_url"),chapterIndex2 , nextChapterName);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return false;
		}
		
		int minOffset = 0;
		long offset = 0;
		
		actualOffset = 0;

		mNoJumpAdjust = true;
		td.preLoadOpenfile(offset,minOffset,actualOffset);
		td.setId(0);
		td.setChapterTitle2(nextChapterName);
		td.drawPreLoadNextBit();
		td.setPreLoadFinish(true);
		if (td.support()) {
			newChapterRoll();
		}


		return true;
	}
	
	

	public boolean newChapter(int index) {
		chapterIndex2 = index;
		chapterIndex = index;
		currentChapterIndex = chapterIndex;
		realPath = realPath2;
		path = realPath2;
		String chaptName = "";
		// 章节名
		if (TextUtils.isEmpty(webBookName)) {
			int tpos = path.lastIndexOf('/');
			mChapterName = path.substring(tpos + 1).trim();
			mChapterName = Utils.filterROChapterName(mChapterName);
			// 重置TextDraw的chapterIndex 章节名等对象
			td.setChangeTONextChaptLoad(mLineReader, path, chapterIndex, mChapterName);
			String tName = mChapterName;
			// Cuts at the first dot, so "1.2 Title.txt" shows as "1" on the banner.
			int pos = tName.indexOf('.');
			if (pos > 0) {
				tName = tName.substring(0, pos);
			}
			chaptName = tName;
		} else {
			// 在数据库中查询章节名称
			try {
				// The database is asked only when the current name matches chapterName2, ignoring
				// case. A failed lookup keeps the previous name.
				if ((mChapterName).equalsIgnoreCase(chapterName2)) {
					List<DbWebChapter> dbWebChapter = DataBaseManager.getHistoryDB().getWebBookChaptersByNum(webBookId, webBookSiteId,
							chapterIndex, 1);
					if (dbWebChapter != null && dbWebChapter.size() > 0)
						mChapterName = dbWebChapter.get(0).webChp.getName();
				} else {
					mChapterName = chapterName2;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 重置TextDraw的chapterIndex 章节名等对象
			td.setChangeTONextChaptLoad(mLineReader, path, chapterIndex, mChapterName);
			chaptName = mChapterName;
			DisplayInfoHelper.getInstance().setCurrentChapterName(mChapterName);
		}
		if (mChapterNameBanner != null) {
			mChapterNameBanner.setChapterName(chaptName);
		}

		// The reader set aside during preload is released only after the new chapter has become
		// current.
		if (mBakLineReader != null) {
			mBakLineReader.closefile();
			mBakLineReader = null;
		}

		ROBookChapter chapter = null;
		if (!TextUtils.isEmpty(bookID) && downloadUtil != null
				&& (chapter = downloadUtil.getBookChapterByIndex(chapterIndex)) != null) {
			NetWriter netWriter = new NetWriter();
			netWriter.append("BookId", bookID);
			netWriter.append("ReadGuid", Utils.getAccount());
			netWriter.append("Chapterid", chapter.getChapterId());
			netWriter.append("ChapterName", chapter.getChapterName());
			netWriter.append("ReadTime", System.currentTimeMillis());
			mDataPullover.pullNdData(DataPullover.Protocol.ACT, 0 , netWriter.url(70016), ProtocolData.BaseResponse.class, null, null,
					new OnPullDataListener<ProtocolData.BaseResponse>() {

						@Override
						public void onPulled(int protocolType, ProtocolData.BaseResponse data, DataPullover.PullFlag flag) {
							if (data != null && data.resultState != 10000) {
								Log.e("TextViewActivity", "1-bookID:" + bookID + "update history result:" + data.resultState);
							}
						}

						@Override
						public void onError(int protocolType, int pullType, DataPullover.PullFlag flag) {
							Log.e("TextViewActivity", "1-bookID:" + bookID + "update history error:" + pullType);
						}

					}, true);
		}

		displayChapterInfo();
		td.tmpChgtoNextPage();

		// This is a set, so a chapter read more than once is recorded once.
		mReadChapterIndex.add(chapterIndex);
		invalidate();

		return true;
	}
	
	public void UdNewChapter(int index){
		chapterIndex2 = index;
		chapterIndex = index;
		currentChapterIndex = chapterIndex;
		realPath = realPath2;
		path = realPath2;
		String chaptName = "";
		// 章节名
		if (TextUtils.isEmpty(webBookName)) {
			int tpos = path.lastIndexOf('/');
			mChapterName = path.substring(tpos + 1).trim();
			mChapterName = Utils.filterROChapterName(mChapterName);
			// 重置TextDraw的chapterIndex 章节名等对象
			td.setChangeTONextChaptLoad(null, path, chapterIndex, mChapterName);
			String tName = mChapterName;
			int pos = tName.indexOf('.');
			if (pos > 0) {
				tName = tName.substring(0, pos);
			}
			chaptName = tName;
		} else {
			// 在数据库中查询章节名称
			try {
				if ((mChapterName).equalsIgnoreCase(chapterName2)) {
					List<DbWebChapter> dbWebChapter = DataBaseManager.getHistoryDB().getWebBookChaptersByNum(webBookId, webBookSiteId,
							chapterIndex, 1);
					if (dbWebChapter != null && dbWebChapter.size() > 0)
						mChapterName = dbWebChapter.get(0).webChp.getName();
				} else {
					mChapterName = chapterName2;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 重置TextDraw的chapterIndex 章节名等对象
			td.setChangeTONextChaptLoad(null, path, chapterIndex, mChapterName);
			chaptName = mChapterName;
			DisplayInfoHelper.getInstance().setCurrentChapterName(mChapterName);
		}
		if (mChapterNameBanner != null) {
			mChapterNameBanner.setChapterName(chaptName);
		}

		displayChapterInfo();
		mReadChapterIndex.add(chapterIndex);
	}
}
