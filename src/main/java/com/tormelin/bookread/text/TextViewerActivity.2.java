package com.tormelin.bookread.text;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravonia.lib.R;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.changdulib.readfile.LineReader;
import com.tormelin.changdulib.readfile.TXTReader;
import com.tormelin.common.StateBarDimensionMeadurer;
import com.tormelin.common.TextTopMenu;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.exception.LogManager;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;
import com.tormelin.zone.loder.ChapterMenuUserHelper;

import java.io.File;
import java.io.IOException;

public class TextViewerActivity extends ViewerActivity {

	private LineReader mLineReader = null;
	// 文本操作对象
	private TextDraw td = null;

	private SeekBar seekbar = null;
	private EditText jumpPercent = null;
	private TextView tv_percent = null;
	private EditText keyword_text = null;

	private TextTopMenu textTopMenu;
	
	private File jumpFile = null;
	
	private boolean searching = false;
	private String keywords = null;
	private TXTReader searcher = null;
	private int searchNum = 0;
	private boolean searchEnd = false;
    private boolean searchOffsetChanged = false;
	private long searchStartPosition = 0L;
	private int searchIndex = 0;
	
	// 跳转到指定百分比的处理函数
	private DialogInterface.OnClickListener onJumpDialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			if (isWaiting())
				return;
			if(td!=null&&td.getStateList()!=null){
				BookExcursionStateList list = td.getStateList();
				// The position before the jump is recorded only when the list is empty or
				// hasNextState is true.
				if(list.isEmpty() || list.hasNextState()){
					BookExcursionState state = new BookExcursionState();
					setBookExcursionStateOffset(state);
					list.addState(state);
					setJumpStateVisiable();
				}
			}
			float percent;
			String str = jumpPercent.getText().toString();
			try {
				// Unparsable text, including an empty field, closes the bar and keyboard and
				// returns before the dialog is dismissed.
				percent = Float.valueOf(str);
			} catch (Exception e) {
				e.printStackTrace();
				hideSeekBar();
				invalidate();
				Utils.hiddenKeyboard(jumpPercent);
				return;
			}

			// Values outside 0 to 100 make no jump but still dismiss the dialog.
			if (percent <= 100 && percent >= 0) {
				// Seek bar progress is in tenths of a percent, so 37.5 becomes 375; a value equal
				// to the current progress skips the jump and only closes the bar.
				int progress = Math.round(percent * 10);
				if (progress != seekbar.getProgress()) {
					if (str != null && str.length() > 0) {
						seekbar.setProgress(progress);
						handler.sendEmptyMessage(4);
						if (td != null)
							td.setWaiting(true);
						float percentfloat = percent / 100;
						long movePos = 0;
						try {
							// The byte offset is size times fraction, e.g. 25% of 200000 is 50000;
							// an IOException leaves it 0, the start of the file.
							movePos = (long) (mLineReader.getSize() * percentfloat);
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (td != null) {
							td.setOffset(movePos, 0, false, true);
						}
						hideSeekBar();
						invalidate();
						// Waiting is cleared here only at exactly 100; for any other value it
						// stays set after setOffset.
						if (percent == 100) {
							if (td != null)
								td.setWaiting(false);
						}
					}
				} else {
					hideSeekBar();
					invalidate();
				}
			}
			if(td!=null&&td.getStateList()!=null){
				// The delayed 3326 message appends the position after the jump; it is posted only
				// when td and its state list exist, because stateHandler uses them without checks.
				stateHandler.sendEmptyMessageDelayed(3326, 300);
			}
			Utils.hiddenKeyboard(jumpPercent);
			arg0.dismiss();
		}
	};
	
	Handler exithHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			exitTextViewer();
		};
	};
	View.OnClickListener toolTopClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
	// 处理下载的监听器
	private View.OnClickListener onLoadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!TextUtils.isEmpty(getNdactionURL())) {
				// The last chapter is index total minus 1, so no download is offered there.
				if (chapterIndex >= downloadUtil.getTotalChapterNum() - 1)
					Toast.makeText(getApplicationContext(),
							getString(R.string.last_chapter),
							Toast.LENGTH_SHORT).show();
				else {
					addHistory();
					showDownLoadChapter(getNdactionURL(), getResources()
							.getString(R.string.text_button_pay));
				}
			}
		}
	};
	private View.OnClickListener onCatalogClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if(textTopMenu.isMenuShow()) {
				textTopMenu.hideMenu(TextViewerActivity.this);
			}else {
				textTopMenu.showMenu(TextViewerActivity.this);
				int statusBarHeight = 0;
				// The status bar height is measured only with screen control on; otherwise 0 is
				// used.
				if(SettingContent.getInstance().isScreenControl()) {
					statusBarHeight = StateBarDimensionMeadurer.measureStatusBarDimension(TextViewerActivity.this);
				}
				textTopMenu.setTextHeight(statusBarHeight);
			}
		}
	};
	private View.OnClickListener onBookmarkOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(isBookMarkLocation()){
				if(deleteLineBookMark()){
					ToastHelper.toastView(R.string.textBrowser_label_deleteSuccess, Gravity.CENTER, 0);
					hideBookMarkIcon();
				}
			}else{
				String head_string = "";

				// Page-turning mode 0 uses the plain getters; any other mode takes offset and
				// index from the _h variants.
				switch(settingContent.getPageturningMode()) {
				case 0:
					head_string = td.getHeadString();
					break;
				case 1:
					head_string = td.getHeadString_h_bookmark();
					break;
				default:
					head_string = td.getHeadString();
					break;
				}
				
				actualOffset = (int)td.getActualOffset();
				// Newlines become spaces so the bookmark title stays on one line.
				head_string = head_string.trim().replace('\n', ' ');
				long offset = 0;
				if(settingContent.getPageturningMode() == 0)
					offset = td.getReadLocation();
				else
					offset = td.getShowLocation_h();
				
				float percent = td.getShowPercent();

				int index = 0;
				if(settingContent.getPageturningMode() == 0)
					index = td.getIndex();
				else
					index = td.getIndex_h();
				if(addBookMark(head_string, offset, percent, index)){
					showBookMarkIcon();
				}
			}
		}
	};
	
	int mMaxPixel=3;
	int mDrawScreenMinTime = 30;
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Progress over 1000 gives a fraction, e.g. 375 becomes 0.375.
			stopTracking((float) seekBar.getProgress() / 1000);
			if(td!=null&&td.getStateList()!=null){
				stateHandler.sendEmptyMessageDelayed(3326, 300);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
				if(td!=null&&td.getStateList()!=null){
					BookExcursionStateList list = td.getStateList();
					if(list.isEmpty() || list.hasNextState()){
						BookExcursionState state = new BookExcursionState();
						setBookExcursionStateOffset(state);
						list.addState(state);
						setJumpStateVisiable();
					}
				}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			float percent = (float) seekBar.getProgress() / 10;
			// Appending "0%" to the float text makes 375 show as "37.50%" and 370 as "37.00%".
			tv_percent.setText(percent + "0%");
		}
	};
	private Handler stateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 3326){
				BookExcursionState state = new BookExcursionState();
				setBookExcursionStateOffset(state);
				td.getStateList().addStateLast(state);
				setJumpStateVisiable();
			}
		};
	};
	
	private TextWatcher percentWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			String s = arg0.toString();
			if (s == null || s.length() == 0)
				return;
			
			float percent = 0;
			try{
				percent = Float.valueOf(arg0.toString());
			}catch(Exception e){
				e.printStackTrace();
				return;
			}
			if(percent > 100 || arg0.length() > 5){
				// Removing the last character re-enters this watcher, so "1050" is cut to "105"
				// and then to "10" until the value is at most 100 and at most 5 characters long.
				arg0.delete(arg0.length() - 1, arg0.length());
			}
			//如果是Spanable，需要重新设置焦点
            if(jumpPercent.getText() instanceof Spannable){
            	Spannable sp = (Spannable)jumpPercent.getText();
            	Selection.setSelection(sp, jumpPercent.getText().toString().length());
            }
		}

	};
	//关键字的检索
	private View.OnClickListener searchButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {

			// Taps are ignored while td is loading.
			if (td.isLoading())
				return;
				//如果已经搜索结束了，点击重新搜索,清除掉所有标志位
				if (searchEnd) {
					keywords = null;
					td.cancelKeywords();
					td.redraw();
					td.invalidate();
					searchNum = 0;
				}

			Utils.hiddenKeyboard(keyword_text);
				String key = keyword_text.getText().toString();
				if(!checkKeyword(key)) return;
                // A new search starts when the offset changed, no keyword is stored, or the text
                // differs; otherwise the existing searcher continues from where it stopped.
                if(searchOffsetChanged || keywords == null || !keywords.equals(key)){
                    searchOffsetChanged = false;
                    searchEnd = false;
                    // A search that has found matches is cancelled before restarting.
                    if(searchNum != 0){
                        cancelSearch();
                        searchNum = 0;
                    }
					keywords = key.trim();
					searchStartPosition = td.getCurrentParagraphOffset();
					// searchIndex is taken from td only while it is still 0.
					if(searchIndex==0)
					    searchIndex = td.getIndex();
					// The searcher is created once and then only repositioned to the current
					// paragraph.
					if(searcher == null){
						searcher = new TXTReader(realPath,searchStartPosition);
						try {
							searcher.openfile();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					}else {
						try {
							searcher.setOffset(searchStartPosition, true);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (!keywords.equals("")) {
						searching = true;
						startSearch();
					}
				}
                else{
                	searching = true;
					startSearch();
				}
				clearKeyworkTextRequest();
		}
		
		// ASCII characters other than letters and digits are rejected; non-ASCII characters are allowed
		private boolean checkKeyword(String k){
			// Keywords must be 1 to 10 characters, e.g. "abc中" passes and "a-b" fails.
			if(k==null||k.length()==0)
				return false;
			if(k.length()>10){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.keywordLone), Toast.LENGTH_SHORT).show();
				return false;
			}
			int len = k.length();
			for(int i=0;i<len;i++){
				char ch = k.charAt(i);
				if(!(ch>='0'&&ch<='9')&&!(ch>='a'&&ch<='z')&&!(ch>='A'&&ch<='Z')&&(ch<128)){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.keywordError), Toast.LENGTH_SHORT).show();
					return false;
				}
			}   
			return true;
		}
	};

	// 跳转到上一本书或下一本书
	private View.OnClickListener otherBookClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(isFromZoneChapter()){
	        	finish();
	        	return;
	        } 
			// Zone chapters, ".chm" and ".epub" books and the "ro" extra all close without
			// logging.
			if(isType(".chm")){
	         	finish();
	         	return;
	        }else if(isType(".epub")){
	           	finish();
	           	return;
	        }else{
				if (getIntent().getBooleanExtra("ro", false)) {
					finish();
					return;
				} else {
					// jumpFile is compared by reference with prevFile to choose the log entry.
					if (jumpFile == prevFile) {
						LogManager.writeLog(39, 0);
					} else {
						LogManager.writeLog(41, 0);
					}
				}
	        }
			finish();
		}
	};
	// 跳转页面的提前章节的监听器

	private View.OnClickListener jumpClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			hideEndJump();
			hideHeadJump();
			// Only jumpi_end goes forward; every other view goes to the previous chapter.
			if(v.getId()==R.id.jumpi_end){
				jumpToNext(false, false, 0, true, false);
			}else{
				jumpToPrev(true, true, true, false);
			}
		}
	};
	
	private View.OnClickListener onClickBackListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// While a chapter is loading, dialog 460 is shown instead of exiting.
			if (ChapterMenuUserHelper.isChapterLoading()) {
				showDialog(460);
			} else {
				exitTextViewer();
			}
		}
	};
}
