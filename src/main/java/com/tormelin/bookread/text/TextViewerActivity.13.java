package com.tormelin.bookread.text;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookplayer.BookPlayerHelper;
import com.tormelin.bookplayer.PlayerUiController;
import com.tormelin.bookread.cdl.CDLUtil;
import com.tormelin.bookread.cdl.CdlFile;
import com.tormelin.bookread.chm.CHMIndex2Activity;
import com.tormelin.bookread.epub.EpubInfoActivity;
import com.tormelin.bookread.ndb.NdbType1Activity;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.umd.UMDContents;
import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.bookshelf.BookShelfUtil;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.common.widget.dialog.ProgressDialog;
import com.tormelin.database.DataBaseManager;
import com.tormelin.download.DownloadData;
import com.tormelin.tips.OnTipsListener;
import com.tormelin.tips.Tips;
import com.tormelin.tips.TipsBuilder;
import com.tormelin.tips.TipsType;
import com.tormelin.util.Utils;
import com.tormelin.utils.dialog.DialogUtil;
import com.tormelin.zone.loder.ChapterMenuUserHelper;
import com.tormelin.zone.ndaction.NdActionExecutor;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.util.ArrayList;

public class TextViewerActivity extends ViewerActivity {

	private TextDraw td = null;
	private View jumpLayout_head = null;
	private View jumpLayout_end = null;
	private boolean isHintShow = false;
	private StatePanelView mChapterNameBanner;
	private PlayerUiController bookPlayUiController = null;
	public boolean isReading = false;
	private String realVoiceUrl = null;
	private String realVoicePath = null;
	private int playTime;
	private String readUrl=null;

	private void hideHeadJump(){
		if(null != jumpLayout_head && jumpLayout_head.getVisibility() == View.VISIBLE){
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.changdu_hide_jump_top_anim);
 
		    // The text and the chapter banner slide from 70 × density pixels down to their resting
		    // place while the head bar hides. One animation instance drives both views.
		    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 70 * settingContent.getDensity(),  0);
		    translateAnimation.setDuration(300);
		    translateAnimation.setFillAfter(true);  
		    
			// The bar is set to GONE and its buttons are disabled before the animation starts, so
			// they cannot be tapped while it slides out.
			jumpLayout_head.setVisibility(View.GONE);
			findViewById(R.id.jumpother_head).setEnabled(false);
			findViewById(R.id.jumpi_head).setEnabled(false);

			jumpLayout_head.startAnimation(anim);
			td.startAnimation(translateAnimation);	
			mChapterNameBanner.startAnimation(translateAnimation);
			
			// The listener is attached after start. It still fires at the end and resets the hint
			// flag and td's head/end state.
			translateAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					isHintShow = false;
					td.clearAnimation();
					td.setHEshow(false);
				}
			});
		}
	}


	private void showEndJump(){
		isHintShow = false;
		showEndRecommend(-1);
	}
	/**
	 * Requires jumpLayout_end, td and mChapterNameBanner to be set.
	 */
	private void hideEndJump(){
		if(jumpLayout_end.getVisibility() == View.VISIBLE){
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.changdu_hide_jump_bottom_anim);
			Animation textAnim = AnimationUtils.loadAnimation(this, R.anim.changdu_hide_jump_bottom_text_anim);
			// This keeps the text at its end position until onAnimationEnd clears the animation.
			textAnim.setFillAfter(true); 
			jumpLayout_end.setVisibility(View.GONE);
			findViewById(R.id.jumpother_end).setEnabled(false);
			findViewById(R.id.jumpi_end).setEnabled(false);
			 
			jumpLayout_end.startAnimation(anim);
			td.startAnimation(textAnim);
			mChapterNameBanner.startAnimation(textAnim);
			textAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					isHintShow = false;
					td.clearAnimation();
					td.setHEshow(false);
				}
			});
		}
		
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {	
		case 456://屏幕方向
			// The list index is (setting + 1) % 3 and the choice is mapped back with (which + 2) %
			// 3, the inverse. For example, setting 2 shows index 0, and choosing index 0 stores (0
			// + 2) % 3 = 2.
			int so=(settingContent.getRead_screen_set() + 1) % 3;
			dialog = new AlertDialog.Builder(TextViewerActivity.this)
					.setTitle(R.string.screen_orientation)
					.setSingleChoiceItems(R.array.orientation_option, so,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									setScreen((which+2) % 3); // 竖屏，横屏，跟随系统
								}
							})
					.setNegativeButton(R.string.changdu_cancel,new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
						
					}).create();break;
		// Ids 457 and 458 share one dialog, and the confirm button branches on the id captured
		// here.
		case 457://听书Dialog
		case 458://听书Dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.title_listen_dialog);
			
			ScrollView scrollView = new ScrollView(this);
			TextView messageView = new TextView(this);
			messageView.setTextColor(getResources().getColor(R.color.common_black));
			messageView.setTextSize(20);
			messageView.setPadding(10, 10, 10, 10);
			messageView.setText(getString(R.string.hint_other_audio_palying));
			messageView.setScrollContainer(true);
			scrollView.addView(messageView);
			
			builder.setView(scrollView);
			builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (id) {
					case 457://听书Dialog
						// The controller is created lazily and kept for later plays.
						if (bookPlayUiController == null) {
							bookPlayUiController = new PlayerUiController(TextViewerActivity.this,
									td, playListener, realVoiceUrl, realVoicePath, playTime);
							bookPlayUiController.reSetBookPlayer(false);
						}

						// In page-turning mode 0, when the view is not at the head, the view is
						// first moved by the first line's offset.
						if(settingContent.getPageturningMode() == 0 && !td.isHead()) {
							td.skipPels((int)td.getFirstLineOffset());
						}
						// If the player is not ready, the controller is dropped so the next
						// attempt rebuilds it. The return skips dialog.dismiss().
						if(!bookPlayUiController.playReady(false, false)){
							bookPlayUiController.quitReadMode();
							bookPlayUiController = null;
							return;
						}
						
						// While listening, the screen is forced to setting 0.
						TextViewerActivity.this.setScreen(0);
						hideListenSetting();// 隐藏听书菜单
						break;
						case 458://听书Dialog
							if (bookPlayUiController != null) {
								bookPlayUiController.resumePlay();
							}
							
							hideListenSetting();// 隐藏听书菜单	
							break;
					}
					
					dialog.dismiss();
				}
			});
			
			builder.setNegativeButton(R.string.changdu_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			
			dialog = builder.create();
			break;
		case 460:
			DialogUtil dialogUtil = new DialogUtil(this ,R.string.hite_humoral, R.string.hint_exit_textviewer, R.string.changdu_cancel, R.string.common_btn_confirm);
			dialogUtil.setClicklistener(new DialogUtil.ClickListenerInterface(){
				@Override
				public void doButton1() {
					dialogUtil.cancel();
				}

				@Override
				public void doButton2() {
					// All chapter downloads are cancelled before exiting.
					ChapterMenuUserHelper.cancelAllChapterDownload(true, false);
					exitTextViewer();
				}
			});
			dialog = dialogUtil;
			break;
		case 462:
			// No dialog is built for 462, so null is returned.
			exitTextViewerOrigin();
			break;
		default:
			// Any other id gets a non-cancelable, indeterminate loading dialog.
			ProgressDialog dialogProgress = new ProgressDialog(this);
			dialog = dialogProgress;
			dialogProgress.setMessage(getResources().getString(R.string.common_message_isLoading));
			dialogProgress.setIndeterminate(true);
			dialogProgress.setCancelable(false);
		}
		return dialog;
	}
	

	/**
	 * 根据bookid或者名字从书架获取存储路径
	 * 
	 * @param bookId
	 * @param localName
	 * @return
	 */
	protected String getNdlPathByBookIdOrName(String bookId, String localName) {
		// Returns null when the shelf list is null or nothing matches. Each item is tested by book
		// id first and then by name, so an earlier item matching by name wins over a later one
		// matching by id. Names match as substrings of the path.
		String path = null;
		ArrayList<BookShelfItemHelper.BookShelfItem> mDatas = DataBaseManager.getBookShelfItemDB()
				.getBookShelfItems();
		if (mDatas == null) {
			return null;
		}
		for (BookShelfItemHelper.BookShelfItem data : mDatas) {
			if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(data.bookId)
					&& bookId.equalsIgnoreCase(data.bookId)) {
				path = data.absolutePath;
				break;
			}
			if (!TextUtils.isEmpty(path))
				break;
			// ":" 换成 漫画名带有："号
			if (!TextUtils.isEmpty(localName)
					&& !TextUtils.isEmpty(data.absolutePath)) {
				// The replacement is idempotent, so repeating it on every item is harmless.
				localName = localName.replace(":", "：");
				if (data.absolutePath.contains(localName)) {
					path = data.absolutePath;
					break;
				}
			}
		}
		return path;
	}

	private void deleteBookShelfNdlBook(String absolutePath) {
		BookShelfItemHelper.deleteBookShelfItem(absolutePath, true);
		BookShelfUtil.deleteCoverFile(absolutePath);
		DataBaseManager.getBookShelfCoversDBHelper().deleteFile(absolutePath);
		
		// The extension checks ignore case. Plain files are cleaned up by path, while .ndl files
		// are cleaned up through the book id read from the file.
		if(!absolutePath.toLowerCase().endsWith(".ndl")){
			try {
				DataBaseManager.getBookMarkDB().deleteBookMark(absolutePath);
				DataBaseManager.getHistoryDB().deleteHistory(absolutePath);
				DataBaseManager.getEZineDB().deleteBookByFilePath(absolutePath);
				DataBaseManager.getHistoryDB().deleteBookNote(absolutePath);
				} catch (Exception e) {
					e.printStackTrace();
			}
		}
		
		
		//删除在线书历史记录
		if(absolutePath.toLowerCase().endsWith(".ndl")){
			
			CdlFile cdlFile = CDLUtil.parseNDL(absolutePath);
			if(null != cdlFile){
				String bookId = cdlFile.getBookId();
				int type = -1;
				String whe = cdlFile.getReadUrl();
				// The history type comes from the read URL, checked in this order: readonline or
				// listenonline gives 0, readcomic gives 1, restype=8 or listenbook gives 2, and
				// anything else gives -1.
				if(whe.contains("ndaction:readonline") || whe.contains("ndaction:listenonline")){
					type = 0;
				}else if(whe.contains("ndaction:readcomic")){
					type = 1;
				}else if(whe.contains("restype=8") || whe.contains("ndaction:listenbook")){
					type = 2;
				}
				
				// Each group of deletions has its own try block, so a failure in one still lets
				// the others run.
				try {
					DataBaseManager.getHistoryDB().deleteOnlineHistory(
							type, bookId);
					DataBaseManager.getHistoryDB().deleteBookNote(null, cdlFile.getBookId(), cdlFile.getReadUrl() ,0, null);
					
				} catch (Exception e) {
					e.printStackTrace();
					}
				
				try{
				DataBaseManager.getBookMarkDB().deleteBookMark(null,cdlFile.getBookId());
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		
		File file = new File(absolutePath);
	 
		// The shortcut and the file are removed only when the path is a regular file.
		if(file.isFile()) {
			BookShelfUtil.deleteShortCut(this ,file);
			file.delete();
		}
	}
	
	private void jumpToContent(){
		jumpToContent(0);
	}
	private void jumpToContent(int contentState){
		if(isType(".txt")){
			
			// When opened from the file browser or a chapter activity, finishing this activity
			// returns to that caller.
			if(from != null && from.equals("filebrowser")){
				finish();
				return;
			}else if(from != null && from.endsWith("chapteractivity")){
				finish();
				return;
			}else {
				// The path must contain '/'. Otherwise lastIndexOf returns -1 and substring
				// throws.
				String path2 = path.substring(0, path.lastIndexOf('/'));
				
				Intent intent = new Intent(TextViewerActivity.this, FileBrowser.class);
				Bundle bundle = new Bundle();
				bundle.putString("Path", path2);
				intent.putExtras(bundle);
				String markbooid = getBookId(getIntent().getStringExtra("key_primeval_url"));
				intent.putExtra("filepath", path);
				intent.putExtra("markBookId", markbooid);
				intent.putExtra("chapterIndex", chapterIndex);
				intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
				intent.putExtra("chapterName", mChapterName);
				// Mode 0 reports readLocation and index, and every other mode reports the _h
				// values. The bundles for .ndb and .umd instead use the _h values only for mode 1.
				intent.putExtra("read_location", settingContent.getPageturningMode() == 0?td.getReadLocation():td.getShowLocation_h());
				intent.putExtra("percent", mChapterNameBanner.getPercent());
				intent.putExtra("_index", settingContent.getPageturningMode() == 0?td.getIndex():td.getIndex_h());
				startActivity(intent);
				finish();
			}
			
		}else if (isType(".zip")) {
			// A .zip book has no contents screen, so this activity just closes.
			finish();
		} else if (isType(".ndb")) {
			Bundle bundle = new Bundle();
			if (settingContent.getPageturningMode() == 1) {
				bundle.putLong("totalOffset", td.getShowLocation_h());
				bundle.putInt("offset", td.getIndex_h());
			} else {
				bundle.putLong("totalOffset", td.getReadLocation());
				bundle.putInt("offset", td.getIndex());
			}
			Intent intent = new Intent(this, NdbType1Activity.class);
			intent.putExtra("ndbtype1filepath", path);
			intent.putExtras(bundle);
			String markbooid = getBookId(getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("filepath", path);
			intent.putExtra("markBookId", markbooid);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("chapterName", mChapterName);
			intent.putExtra("read_location", settingContent.getPageturningMode() == 0?td.getReadLocation():td.getShowLocation_h());
			intent.putExtra("percent", mChapterNameBanner.getPercent());
			intent.putExtra("_index", settingContent.getPageturningMode() == 0?td.getIndex():td.getIndex_h());
			// For .ndb and .umd this activity stays open beneath the contents screen.
			startActivity(intent);

		} else if (isType(".umd")) {
			Bundle bundle = new Bundle();
			if (settingContent.getPageturningMode() == 1) {
				bundle.putLong("totalOffset", td.getShowLocation_h());
				bundle.putInt("offset", td.getIndex_h());
			} else {
				bundle.putLong("totalOffset", td.getReadLocation());
				bundle.putInt("offset", td.getIndex());
			}
			Intent intent = new Intent(this, UMDContents.class);
			intent.putExtra("absolutePath", path);
			intent.putExtras(bundle);
			String markbooid = getBookId(getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("filepath", path);
			intent.putExtra("markBookId", markbooid);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("chapterName", mChapterName);
			intent.putExtra("read_location", settingContent.getPageturningMode() == 0?td.getReadLocation():td.getShowLocation_h());
			intent.putExtra("percent", mChapterNameBanner.getPercent());
			intent.putExtra("_index", settingContent.getPageturningMode() == 0?td.getIndex():td.getIndex_h());
			startActivity(intent);

		} else if (isType(".chm")) {
			Intent i = new Intent(getBaseContext(), CHMIndex2Activity.class);
			i.putExtra("absolutePath", path);
			// The value sent as "chapterIndex" is chapterIndex, because the later putExtra with
			// the same key replaces this one.
			i.putExtra("chapterIndex", currentChapterIndex);
			i.putExtra("key_end_content_list", contentState);
			String markbooid = getBookId(getIntent().getStringExtra("key_primeval_url"));
			i.putExtra("filepath", path);
			i.putExtra("markBookId", markbooid);
			i.putExtra("chapterIndex", chapterIndex);
			i.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			i.putExtra("chapterName", mChapterName);
			i.putExtra("read_location", settingContent.getPageturningMode() == 0?td.getReadLocation():td.getShowLocation_h());
			i.putExtra("percent", mChapterNameBanner.getPercent());
			i.putExtra("_index", settingContent.getPageturningMode() == 0?td.getIndex():td.getIndex_h());
			// Results come back under request code 10000 here and 10010 for epub.
			startActivityForResult(i, 10000);
		} else if(isType(".epub")){
			Intent i = new Intent(this, EpubInfoActivity.class);
			i.putExtra("absolutePath", path);
			i.putExtra("chapterIndex", currentChapterIndex);
			i.putExtra("code_request_info_content", 1);
			i.putExtra("key_end_content_list", contentState);
			String markbooid = getBookId(getIntent().getStringExtra("key_primeval_url"));
			i.putExtra("filepath", path);
			i.putExtra("markBookId", markbooid);
			i.putExtra("chapterIndex", chapterIndex);
			i.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			i.putExtra("chapterName", mChapterName);
			i.putExtra("read_location", settingContent.getPageturningMode() == 0?td.getReadLocation():td.getShowLocation_h());
			i.putExtra("percent", mChapterNameBanner.getPercent());
			i.putExtra("_index", settingContent.getPageturningMode() == 0?td.getIndex():td.getIndex_h());
			startActivityForResult(i, 10010);
		}
	}

	private void setBookExcursionStateOffset(BookExcursionState taskParams) {
		// This does nothing when td is null. Otherwise the offset, index and actual offset are all
		// written.
		if(td == null) {
			return;
		}
		
		int mode = settingContent.getPageturningMode();
		switch (mode) {
		case 0:
			taskParams.setOffset(td.getReadLocation());
			taskParams.setIndex(td.getIndex());
			break;
			
		case 1:
			taskParams.setOffset(td.getShowLocation_h());
			taskParams.setIndex(td.getIndex_h());
			break;

		// Any mode other than 0 or 1 falls back to the mode 0 positions.
		default:
			taskParams.setOffset(td.getReadLocation());
			taskParams.setIndex(td.getIndex());
			break;
		}
		
		taskParams.setActualOffset(td.getActualOffset());
	}
	
	private int getPlayState() {
		if (bookPlayUiController != null) {
			return bookPlayUiController.getPlayState();
		}
		// Returns 3 when no player controller exists.
		return 3;
	}
	
    /**
     * A ViewTag marks a click that was replayed after the power tip was confirmed, so the tip is
     * not shown a second time.
     */
    private class ViewTag {
    	public boolean hasClicked;
    	private ViewTag(boolean has) {
    		hasClicked = has;
    	}
    }
    
    /**
     * Returns true when the click is a replay or when the tip has just been shown. Returns false
     * only when no tip is due.
     */
    private boolean showPowerTips(final int id) {
    	boolean pseudo = false;
    	
    	View v = findViewById(id);
    	if (v != null) {
    		Object obj = v.getTag();
    		if (obj != null 
    				&& (obj instanceof ViewTag)) {
    			pseudo = ((ViewTag)obj).hasClicked;
    		} else {
    			pseudo = false;
    		}
    		// The tag is cleared on every call, so a replay flag is used only once.
    		v.setTag(null);
    	}
    	
    	if (!pseudo) {
    		TipsBuilder builder = new TipsBuilder(TextViewerActivity.this);
    		builder.setTipsType(TipsType.POWER);
    		Tips tip = builder.create();
    		if (tip.getTipAgain()) {
    			pseudo = true;
		    	tip.show(new OnTipsListener() {
	    			
	    			@Override
	    			public void onConfirm() {
	    				View v = findViewById(id);
	    				if (v != null) {
	    					// The tag is set before performClick so that the re-entered call sees
	    					// it.
	    					v.setTag(new ViewTag(true));
	    					v.performClick();
	    				}
	    			}
	    			
	    			@Override
	    			public void onCancel() {}
	    			
	    			@Override
	    			public void onKey(int keyCode, KeyEvent event) {
	    			}
	    		});
    		}
    	}
    	
    	return pseudo;
    }

	public void speechNegative() {
		// The simulate type is set to 1 before either branch runs.
		BookPlayerHelper.setBookPlaySimulateType(1);

		SpeechUtility mTts = SpeechUtility.getUtility();
		if (mTts.checkServiceInstalled()) {
			if (bookPlayUiController == null) {
				bookPlayUiController = new PlayerUiController(TextViewerActivity.this, td,
						playListener, realVoiceUrl, realVoicePath,
						playTime);
				// init() runs only for a newly created controller. An existing one is only reset.
				bookPlayUiController.init();

				bookPlayUiController.reSetBookPlayer(false);
			} else {
				bookPlayUiController.reSetBookPlayer(false);
			}
			autoPlayBook(true);

			if (isReading) {
				showListenSetting(false);
			}
		} else {
			String localApkPath = BookPlayerHelper.getIflytekApkPath();

			File file = new File(localApkPath);
			// A non-empty local APK is installed directly. Otherwise the component is downloaded
			// from its URL as download type 15.
			if (file.exists() && file.isFile() && file.length() > 0) {
				Utils.installApp(ApplicationInit.baseContext, localApkPath);
			} else {
				String downloadApkPath = mTts.getComponentUrl();
				String downloadDiscription = ApplicationInit.baseContext
						.getString(R.string.iflytek2);

				DownloadData downloadData = new DownloadData();
				downloadData.setDownloadUrl(downloadApkPath);
				downloadData.setName(downloadDiscription);
				downloadData.setType(15);
				NdActionExecutor.executeDownloadNdAction(
						this, true, downloadData);
			}

		}
	}
}
