package com.tormelin.bookread.text;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dravonia.lib.R;
import com.tormelin.AdaptConfig;
import com.tormelin.bookread.epub.EpubParser;
import com.tormelin.bookread.text.textpanel.DisplayInfoHelper;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.changdulib.readfile.LineReader;
import com.tormelin.changdulib.readfile.TXTReader;
import com.tormelin.common.RollingBooster;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.database.DataBaseManager;
import com.tormelin.lib.netreader.NovelChargeInfo;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;
import com.tormelin.webbook.pojo.DbWebChapter;
import com.tormelin.zone.ShowInfoBrowserActivity;

import java.io.File;
import java.util.HashSet;
import java.util.List;

public class TextViewerActivity extends ViewerActivity {
	
	
    
	private LineReader mLineReader = null;
	private LineReader mBakLineReader = null;
	private TextDraw td = null;
	private volatile boolean isScroll = false;
	
	/** 搜索页 */
	private View search_panel = null;
	private Button btn_search_start = null;
	private boolean isInit = true;
	private boolean searching = false;
	private String keywords = null;
	private TXTReader searcher = null;
	private int searchNum = 0;
	private long searchOffset = 0;
	private String searchData = null;
	private int searchIndex = 0;
	private StatePanelView mChapterNameBanner;
	
	
	private int rollSelectIndeox = 0;
	private int popupWindowHeight = -1;
	private LinearLayout.LayoutParams menuItemLayoutParams = null;
	private RollingBooster rollingBooster;
	
	/** 已阅读过的章节Index*/
	private HashSet<Integer> mReadChapterIndex = new HashSet<Integer>();

	@Override
	protected boolean jumpNext(boolean isFinish, int isAuto) {
		if(isListenOnBackground(isAuto)) {
			if(!TextUtils.isEmpty(webBookName)) {
				if(chapterIndex > 0) {
					// Takes three chapter rows starting one before chapterIndex. Anything other
					// than exactly three rows is treated as the end of the book.
					List<DbWebChapter> nextChapter = DataBaseManager.getHistoryDB().getWebBookChaptersByNum(webBookId, webBookSiteId, chapterIndex - 1, 3);
					if(nextChapter == null || nextChapter.size() != 3) {
						onBookEnd();
						return false;
					}
					// When chapterIndex is 1 the second row is used, otherwise the third.
					if(chapterIndex == 1)
						nextFile = new File(nextChapter.get(1).filePath);
					else {
						nextFile = new File(nextChapter.get(2).filePath);
					}
					
					// The chapter must already be on disk. nextFile is reset to null so nothing
					// later opens a missing file.
					if(!nextFile.isFile()) {
						nextFile = null;
						Toast.makeText(this, R.string.webbook_load_chapter_pre_tip, Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			}
			else {
				if(nextFile == null && nextChapter == null) {
					onBookEnd();
					return false;
				}
			}
			
			if(nextFile != null) {//清除下一章在书架上的标记
				BookShelfItemHelper.clearBookShelfItemFlag(nextFile.getAbsolutePath());
			}
			// The offset is captured before addHistory so the history entry records where reading
			// stopped.
			actualOffset = (int) td.getActualOffset();
			addHistory();
			if (isType(".zip")) {
				if(nextChapter == null)
					return false;
				if (isType(nextChapter, R.array.fileEndingText)) {
					openText(path, nextChapter, isFinish, 0, isAuto);
				} else if (isType(nextChapter, R.array.fileEndingHTML)) {// 別的文件类型
					openHTML(path, nextChapter, isFinish, 0, isAuto);
				}
			} else if (isType(".epub")) {
				if(epubParser == null)
					epubParser = EpubParser.getEpubParser(path);
				
				openEpub(epubParser.getEpubNextChapter(chapterIndex), isFinish, -2, isAuto);
			} else if (isType(".chm")) {
				openChm(nextChapterIndex, isFinish, -2, isAuto);
			} else {
				if(nextFile != null) {
					if (isType(nextFile.getAbsolutePath(), R.array.fileEndingText)) {
						openText(nextFile.getAbsolutePath(), null, isFinish, 0, isAuto);
					} else if (isType(nextFile.getAbsolutePath(), R.array.fileEndingHTML)) {//别的文件类型
						openHTML(nextFile.getAbsolutePath(), null, isFinish, 0, isAuto);
					}
				}
				else{
				    Toast.makeText(this, R.string.textBrowser_label_isEnd, Toast.LENGTH_SHORT).show();
				    onBookEnd();
					return false;
				}
			}
			// Returns true once a branch has run, even if the next entry matched neither the text
			// nor the HTML endings and nothing was opened.
			return true;
		}
		else {
			return super.jumpNext(isFinish, isAuto);
		}
	}
	

	@Override
	protected void openText(String absolutePath, String chapterName, boolean isFinish, int state, int isAuto) {
			if(isListenOnBackground(isAuto)) {
				Intent intent = new Intent(this, TextViewerActivity.class);
				if(!TextUtils.isEmpty(webBookName)) {
					DbWebChapter wbChapter = DataBaseManager.getHistoryDB().getWebBookChapterInfoByPath(absolutePath);
					// An empty chapterName falls back to the stored web chapter name, when a row
					// exists for this path.
					Bundle bundle = getBundle(absolutePath, (wbChapter != null && TextUtils.isEmpty(chapterName)) ? wbChapter.webChp.getName() : chapterName);
					// Post-increment: the bundle carries the current index and the field then
					// advances by one.
					bundle.putInt("web_chapter_index", chapterIndex++);
					intent.putExtras(bundle);
				}else {
					intent.putExtras(getBundle(absolutePath, chapterName));
				}
		        
		        intent.putExtra("key_auto_scroll", isFinish);
				intent.putExtra("key_auto_playbook", isAuto);
				intent.putExtra("key_jump_state", state);
		        onNewStart(null, intent);
			}
			else {
				super.openText(absolutePath, chapterName, isFinish, state, isAuto);
				// Outside background listening, the parent opens the text and this activity
				// closes.
				finish();
			}
	}
	
	@Override
	protected void openChm(int chapterIndex, boolean isFinish, int state, int isAuto) {
		if(isListenOnBackground(isAuto)) {
			Intent intent = new Intent(this, TextViewerActivity.class);
			Bundle bundle = new Bundle();
	        bundle.putString("from", "filebrowser");
	        bundle.putString("absolutePath", path);
	        // The next chapter always starts at section offset 0.
	        bundle.putInt("sectOffset", 0);
	        bundle.putInt("chapterIndex", chapterIndex);
	        bundle.putBoolean("key_auto_scroll", isFinish);
	        bundle.putInt("key_auto_playbook", isAuto);
	        bundle.putInt("key_jump_state", state);
	        intent.putExtras(bundle);
	        onNewStart(null, intent);
		}
		else {
			super.openChm(chapterIndex, isFinish, state, isAuto);
		}
	}
	
	@Override
	protected void openEpub(int chapterIndex, boolean isFinish, int state, int isAuto) {
		if(isListenOnBackground(isAuto)) {
			Intent intent = new Intent(this, TextViewerActivity.class);
			Bundle bundle = new Bundle();
	        bundle.putString("from", from);
	        bundle.putString("absolutePath", path);
	        bundle.putInt("sectOffset", 0);
	        bundle.putInt("chapterIndex", chapterIndex);
	        bundle.putBoolean("key_auto_scroll", isFinish);
	        bundle.putInt("key_auto_playbook", isAuto);
	        bundle.putInt("key_jump_state", state);
	        intent.putExtras(bundle);
	        onNewStart(null, intent);
		}
		else {
			super.openEpub(chapterIndex, isFinish, state, isAuto);
		}
	}
	
	@Override
	protected void openHTML(String absolutePath, String chapterName, boolean isFinish, int state, int isAuto) {
			if(isListenOnBackground(isAuto)) {
		        Intent intent = new Intent(this, TextViewerActivity.class);
		        intent.putExtras(getBundle(absolutePath, chapterName));
		        intent.putExtra("key_auto_scroll", isFinish);
		    	intent.putExtra("key_auto_playbook", isAuto);
		    	intent.putExtra("key_jump_state", state);
		        onNewStart(null, intent);
			}
			else {
				super.openHTML(absolutePath, chapterName, isFinish, state, isAuto);
			}
	}
	
	@Override
	protected void openCompressFile(boolean isFinish, int state, int isAuto) {
		// Without an archive path this returns before hideWaiting, so any waiting indicator stays
		// up.
		if(compressFileAbsolutePath == null) {
			return;
		}
		if(!isListenOnBackground(isAuto)) {
			super.openCompressFile(isFinish, state, isAuto);
			return;
		}
		if (tempFilePath != null) {
			mChapterName = tempFilePath;
			if (isType(tempFilePath,
					R.array.fileEndingText)) {
				Intent intent = new Intent(this, TextViewerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "RARBrowser");
				bundle.putBoolean("key_auto_scroll", isFinish);
				bundle.putInt("key_auto_playbook", isAuto);
				bundle.putInt("key_jump_state", state);
				bundle.putString("absolutePath", compressFileAbsolutePath);
				bundle.putString("chapterName", mChapterName);
				if (mChapterName != null) {
					// Restores the saved position for this archive entry. Column 2 is read as the
					// location and column 3 as the section offset. The cursor is closed on both
					// paths.
					Cursor cursor = DataBaseManager.getHistoryDB()
							.selectOneHistory(compressFileAbsolutePath,
									mChapterName);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						bundle.putLong("location", cursor.getLong(2));
						bundle.putInt("sectOffset", cursor.getInt(3));
						cursor.close();

					} else {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
				bundle.putStringArrayList("filePathList", compressFilePathList);
				bundle.putInt("filePosition", currentPosition);
				bundle.putString("compressFileAbsolutePath", compressFileAbsolutePath);
				bundle.putStringArrayList("fileList", flist);
				bundle.putInt("chapterIndex", chapterIndex);
				bundle.putStringArrayList("compressEntryIdList", compressEntryIdList);
				intent.putExtras(bundle);
				onNewStart(null, intent);
			} else if (isType(tempFilePath,
					R.array.fileEndingHTML)) {
				Intent intent = new Intent(this, TextViewerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "RARBrowser");
				bundle.putBoolean("key_auto_scroll", isFinish);
				bundle.putInt("key_auto_playbook", isAuto);
				bundle.putInt("key_jump_state", state);
				bundle.putString("absolutePath", compressFileAbsolutePath);
				bundle.putString("chapterName", mChapterName);
				// HTML entries get a fresh history row with zero position. A failed insert is only
				// logged and the entry still opens.
				if (!(mChapterName == null)) {
					try {
						DataBaseManager.getHistoryDB().insertHistory(
								compressFileAbsolutePath, "", 0l, 0, 0l, 0, 0,
								mChapterName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				bundle.putStringArrayList("filePathList", compressFilePathList);
				bundle.putInt("filePosition", currentPosition);
				bundle.putString("compressFileAbsolutePath", compressFileAbsolutePath);
				bundle.putStringArrayList("fileList", flist);
				bundle.putInt("chapterIndex", chapterIndex);
				bundle.putStringArrayList("compressEntryIdList", compressEntryIdList);
				intent.putExtras(bundle);
				onNewStart(null, intent);
			} else if (isType(tempFilePath,
					R.array.fileEndingImage)) {
			}
		}
		// Also runs for image entries and unknown types, which open nothing.
		hideWaiting();
	}
	
	
	private void showScrollDialog() {
		String[] items = null;
		// In mode 0 the selected item index is the roll style itself (0 pels, 1 line, 2 page).
		// Other modes offer only page scrolling.
		if (settingContent.getPageturningMode() == 0) {
			rollSelectIndeox = settingContent.getRollStyle();
			items = new String[] {
					getResources().getString(
							R.string.otherSetting_label_scrollByPels),
					getResources().getString(
							R.string.otherSetting_label_scrollByLine),
					getResources().getString(
							R.string.otherSetting_label_scrollByPage) };
		} else {// 翻页滚屏
			rollSelectIndeox = 0;
			items = new String[] { getResources().getString(
					R.string.otherSetting_label_scrollByPage) };
		}
		new AlertDialog.Builder(TextViewerActivity.this)
				.setTitle(R.string.otherSetting_label_scrollStyle)
				.setSingleChoiceItems(items, rollSelectIndeox,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								rollSelectIndeox = which;

							}
						})
				.setPositiveButton(R.string.common_btn_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (settingContent.getPageturningMode() == 0) {
									settingContent
											.setRollStyle(rollSelectIndeox);
								} else {
									// Non-zero page-turning modes always store roll style 3.
									settingContent.setRollStyle(3);
								}
								dialog.dismiss();
								showScrollToast(true);
								isScroll = true;
								startScroll();

								if (rollingBooster != null)
									rollingBooster.startRolling(false);
							}
						})
				.setNegativeButton(R.string.changdu_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								isScroll = false;
							}
						}).create().show();
	}
	
	
	private void showLRScrollDialog() {
		String[] items = new String[] {
				getResources().getString(R.string.lr_scrollByLine),
				getResources().getString(R.string.lr_scrollByPage),};
		
		// This dialog has only two items. An index left over from the three-item dialog (e.g. 2)
		// is reset to 0.
		if(rollSelectIndeox > 1 || rollSelectIndeox < 0) {
			rollSelectIndeox = 0;
		}
		new AlertDialog.Builder(TextViewerActivity.this)
				.setTitle(R.string.otherSetting_label_scrollStyle)
				.setSingleChoiceItems(items, rollSelectIndeox,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								rollSelectIndeox = which;

							}
						})
				.setPositiveButton(R.string.common_btn_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								if (rollSelectIndeox == 0) {
									SettingContent.getInstance().isLine = true;
									showScrollToast(true);
								} else {
									SettingContent.getInstance().isLine = false;
									showScrollToast(true);
								}
								isScroll = true;
								if (rollingBooster != null)
									rollingBooster.startRolling(false);
								startScroll();
							}
						})
				.setNegativeButton(R.string.changdu_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Cancel clears isLine as well as stopping the scroll.
								SettingContent.getInstance().isLine = false;
								isScroll = false;
							}
						}).create().show();
	}
	
	
	public void showScrollToast(boolean isStart) {
		int roll = settingContent.getRollStyle();
		// Page-turning mode 1 is shown as style 2 regardless of the stored roll style. Styles
		// outside 0..3 show no toast.
		if (settingContent.getPageturningMode() == 1) {
			roll = 2;
		}
		switch (roll) {
		case 0:
			Toast.makeText(getApplicationContext(),
					isStart ? R.string.start_scroll : R.string.end_scroll, 
							Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(getApplicationContext(),
					isStart ? R.string.start_scroll : R.string.end_scroll, 
							Toast.LENGTH_SHORT).show();
			break;
		case 2:
		case 3:
			Toast.makeText(getApplicationContext(),
					isStart ? R.string.start_scroll : R.string.end_scroll, 
							Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * 书籍订阅
	 */
	private void go2SubcribeActivity() {
		hideWaiting();
		if (td != null) {
			td.setWaiting(false);
		}
		if (mCMHandleObj != null) {
			NovelChargeInfo novelChargeInfo = mCMHandleObj.getNovelChargeInfo();
			String contentId = novelChargeInfo.getBookId();
			// Drops the last three characters of longer ids, e.g. "123456789" becomes "123456".
			// Ids of three characters or fewer are passed unchanged.
			if (!TextUtils.isEmpty(contentId) && contentId.length() > 3) {
				contentId = contentId.substring(0, contentId.length() - 3);
			}
			Intent it = new Intent(this, ShowInfoBrowserActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("content_Id", contentId);
			bundle.putSerializable("hander_object", mCMHandleObj);
			bundle.putBoolean("is_cm_order", true);
			bundle.putString("flag", "subscribe_chapter");
			bundle.putString("chapter_down_path", novelChargeInfo.getChapterURL());
			bundle.putString("chapter_Id", novelChargeInfo.getChapterId());
			it.putExtras(bundle);
			// The result comes back with request code 232.
			startActivityForResult(it, 232);
		} else {
			ToastHelper.shortToastText(R.string.changdu_download_fail);
		}
	}
	
	private void startSearch(){
		if(AdaptConfig.getInstance().isChinaMobileMM() && search_panel != null) {
			search_panel.setVisibility(View.GONE);
		}
		
		if(btn_search_start != null) {
			btn_search_start.setEnabled(false);
		}
		handler.sendEmptyMessage(4);
		if(td != null) {
			td.setWaiting(true);
		}
		// Each call finds at most one hit and then the thread ends. searchIndex is left just past
		// the keyword so the next call resumes after it.
		new Thread(){
			public void run() {
				while(searching){
					try {
						//内容为空或者已经搜索到末尾 读取下一段
						if(searchIndex < 0 || searchData == null || searchIndex >= searchData.length()){							
							// The location is read before the line, so a hit is reported as the
							// line's start offset plus an index within it.
							searchOffset = searcher.getLocation();
							searchData = searcher.m_readline();
							searchIndex = 0;
							if(searchData == null)
							{
								// No more lines: message 100003 ends the search without a hit.
								handler.sendEmptyMessage(100003);
								return;
							}
						}
						//查找关键字
						searchIndex = searchData.indexOf(keywords,searchIndex);
						if(searchIndex >= 0){
							searchNum++;
							Bundle bundle=new Bundle();
							bundle.putLong("location",  searchOffset);
							bundle.putInt("index",  searchIndex);
							Message message=handler.obtainMessage();
							message.what=100002;
							message.setData(bundle);
							message.sendToTarget();
							searchIndex += keywords.length();
							return;
						}
					} catch (Exception e) {
						// Any failure stops the loop and falls through to message 100004.
						searching=false;
						e.printStackTrace();
					}
				}
					// Also reached when searching is already false on entry. The loop body never
					// runs and 100004 is sent at once.
					if(!searching){
						searchData = null;
						handler.sendEmptyMessage(100004);
					}
			};
		}.start();
	}
	
	private LinearLayout.LayoutParams getBookItemLayoutParam() {
		// One instance is cached and returned for every call, so all callers share the same params
		// object.
		if (menuItemLayoutParams == null) {
			menuItemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			menuItemLayoutParams.weight = 1.0f;
		}
		return menuItemLayoutParams;
	}
	
	private int getPopupWindowHeight() {
		// -1 means not yet measured. Only the bounds are decoded, no bitmap is kept.
		if (popupWindowHeight == -1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.changdu_note_btn_leftup, options);
			float density = getResources().getDisplayMetrics().density;
			// Scaled by display density and truncated, e.g. 25 px at density 1.5 gives 37.
			popupWindowHeight = new Float(options.outHeight * density).intValue();
		}

		return popupWindowHeight;
	}
	
	private void newChapterRoll(){
	       if(isNeedShowJump()) {
	       	showJump(1);
	     		td.enableJump();
	       }
	       else if(!td.isLoading() && !isInit){
			chapterIndex = chapterIndex2;
			currentChapterIndex = chapterIndex;
			realPath = realPath2; //切换文件路径
			path = realPath2;
			String simpleChapterName = null;
			if(TextUtils.isEmpty(webBookName)) {
				// The local chapter name is the file name after the last '/'.
				mChapterName = Utils.filterROChapterName(path.substring(path.lastIndexOf('/')+1).trim());
				td.setChangeTONextChaptLoad(mLineReader, path, chapterIndex, mChapterName);
				
				simpleChapterName = mChapterName;
				// The short name is cut at the first dot, e.g. "012.txt" becomes "012". A leading
				// dot (index 0) is kept.
				int dotIndex = simpleChapterName.indexOf('.');
				if(dotIndex > 0)
					simpleChapterName = simpleChapterName.substring(0, dotIndex);
			}
			else {
				try {
					// When the preloaded name equals the current one, the name is looked up by
					// index in the web chapter table. On failure mChapterName keeps its old value.
					if(mChapterName.equalsIgnoreCase(chapterName2)) {
						Log.e("newChapter", mChapterName + "-" + chapterIndex);
						List<DbWebChapter> list = DataBaseManager.getHistoryDB().getWebBookChaptersByNum(webBookId, webBookSiteId, chapterIndex, 1);
						if(list != null && list.size() > 0) {
							mChapterName = list.get(0).webChp.getName();
							Log.e("newChapter", mChapterName);
						}
					}
					else {
						mChapterName = chapterName2;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				simpleChapterName = mChapterName;
				td.setChangeTONextChaptLoad(mLineReader, path, chapterIndex, mChapterName);
				DisplayInfoHelper.getInstance().setCurrentChapterName(mChapterName);
			}
			if(mChapterNameBanner != null) {
				mChapterNameBanner.setChapterName(simpleChapterName);
			}
			
			displayChapterInfo();
			
			// Records the chapter as read. The set ignores repeats.
			mReadChapterIndex.add(chapterIndex);
			if(rollingBooster != null)
				rollingBooster.startRolling(true);
			td.startRolling();
			// The backup reader is closed only after the switch, once the new reader is in place.
			if(mBakLineReader != null){
				mBakLineReader.closefile();
				mBakLineReader = null;
			}
		}else{
			// While loading or initialising, only re-enables jumping so the gesture can be
			// retried.
			td.enableJump();
		}
	}
	
	
	public void endShow(){
	    if(isNeedShowJump()) {
			showJump(1);
			td.enableJump();
		}else if(!td.isLoading() && !isInit) {
			jumpToNext(isScroll, true, 0, true, false);
	   }else{
		   td.enableJump();
	   }
	}
	

	public void headShow(){
        if(isNeedShowJump()) {
      	 showJump(5);
      	 td.enableJump();
        }else if(td != null && !td.isLoading() && !isInit) {
              jumpToPrev(true, true, false, false);
		} else {
			if(td != null) {
				td.enableJump();
			}
		}
	}
	
	
	public void endShowNew(){
        if(isNeedShowJump()) {
       	    showJump(1);
       	    td.enableJump();
        }else if(!td.isLoading() && !isInit) {
				jumpToPreNext(isScroll, true, 0, true, false);
		} else {
			td.enableJump();
		}
		
	}

	private void invalidate(){
		// The flag is set before invalidate so the next draw sees it.
		td.setPercentInvalidate();
		td.invalidate();
	}
}
