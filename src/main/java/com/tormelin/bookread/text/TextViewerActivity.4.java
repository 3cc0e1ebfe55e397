package com.tormelin.bookread.text;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookplayer.PlayerUiController;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.changdulib.readfile.LineReader;
import com.tormelin.changdulib.readfile.TXTReader;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.common.Shape;
import com.tormelin.common.StateBarDimensionMeadurer;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.database.DataBaseManager;
import com.tormelin.database.HistoryDB;
import com.tormelin.favorite.BookNoteEditListActivity;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.favorite.data.BookNoteData;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;
import com.tormelin.zone.ShowInfoBrowserActivity;

/**
 * 小说阅读界面
 */
public class TextViewerActivity extends ViewerActivity {
	private BrightnessRegulator brightnessRegulator;

	private boolean isSystemLighting; 

	private PopupWindow chapterRewardWindow;
	private PopupWindow noteAddWindow;
	private PopupWindow noteEditWindow;

	private LineReader mLineReader = null;
	private TextDraw td = null;
	/**
	 * Volatile so a change made on another thread is seen when the handler reads it.
	 */
	private volatile boolean isScroll = false;

	private View jumpPanel = null;
	private View tool = null;

	private boolean searchEnd = false;
	private boolean searchOffsetChanged = false;
	private int searchIndex = 0;
	private PlayerUiController bookPlayUiController = null;
	public boolean isReading = false;

	private boolean isViewNeedCache = true;

	/**
	 * Dispatches reader UI commands by msg.what. Negative codes mostly hide what the matching
	 * positive code shows. Every message is dropped while isEnable is false.
	 */
	private Handler toolControlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isEnable)
				return;
			float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
			switch (msg.what) {
			case -12: // hide setting panel
				hideSettingPanel();
				break;
			case 12: // show setting panel
				showSettingPanel();
				break;
			case 3: // show seek bar
				if (jumpPanel.getVisibility() != View.VISIBLE)
					showSeekBar();
				break;
			case -3: // hide seek bar if visible
				if (jumpPanel.getVisibility() == View.VISIBLE)
					hideSeekBar();
				break;
			case -8: // hide seek bar
				hideSeekBar();
				break;

			case 4: // show search panel
				if (isSearchPanelHide())
					showSearchPanel();
				break;
			case -4: // hide search panel
				if (isSearchPanelShow())
					hideSearchPanel();
				break;

			// Each tap closes only the topmost layer, checked in this order: seek bar, search
			// panel, brightness panel. Only when none of these is open does it toggle the first
			// menu.
			case 2: // toggle panels
				if (jumpPanel.getVisibility() == View.VISIBLE) {
					hideSeekBar();
				} else {
					if (isSearchPanelShow()) {
						hideSearchPanel();
					} else {
						if (brightnessRegulator != null && brightnessRegulator.isBrightnessShow()) {
							brightnessRegulator.hideBrightnessPanel();
						} else {
							if (tool.getVisibility() == View.VISIBLE)
								hideFirstMenu();
							else
								showFirstMenu();
						}
					}
				}
				break;
			case -2: // hide brightness panel or first menu
				if (brightnessRegulator != null && brightnessRegulator.isBrightnessShow()) {
					brightnessRegulator.hideBrightnessPanel();
				} else {
					if (tool.getVisibility() == View.VISIBLE)
						hideFirstMenu();
				}
				break;
			// In scroll mode the end panel is shown at once. Otherwise it is shown only when
			// proLoadNext reports it could not go on.
			case 112: // load next chapter
				if (isScroll) {
					endShow();
				} else {
					if (!proLoadNext()) {
						endShow();
					}
				}
				break;
			case 11: // preload next chapter
				proLoadNext();
				break;
			case 111: // change chapter
				// Cleared before UdNewChapter so the chapter switch does not reuse the cached
				// view.
				isViewNeedCache = false;
				UdNewChapter(chapterIndex2);
				break;
			// Jumping stays disabled on td until its panel is hidden, so every hide case
			// re-enables it.
			case -5: // hide head jump panel
				hideHeadJump();
				td.enableJump();
				break;

			case -1: // hide end jump panel
				hideEndJump();
				td.enableJump();
				break;

			case 5: // show head jump panel
				headShow();
				break;

			case 1: // show end jump panel
				endShow();
				break;
			
			case 10:
				endShowNew();
				break;
			
			case 9:
				if (msg.obj != null) {
					boolean isString = msg.obj instanceof String;
				}
				break;
			// Any open note popup is closed first, so only one note popup shows at a time. Closing
			// the edit popup must also clear td's popup flag.
			case 100008: // add note popup
				if (noteAddWindow != null && noteAddWindow.isShowing()) {
					noteAddWindow.dismiss();
				}

				if (noteEditWindow != null && noteEditWindow.isShowing()) {
					noteEditWindow.dismiss();
					td.setPopWndShowing(false);
				}

				final View addView = LayoutInflater.from(TextViewerActivity.this).inflate(R.layout.changdu_add_note,
						null);
				noteAddWindow = new PopupWindow(addView, ViewGroup.LayoutParams.WRAP_CONTENT, getPopupWindowHeight());
				addView.findViewById(R.id.btn_note).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						saveNote();
						td.setNoting(false);
						td.clearTempNote();
						td.setBookNotes(chapterIndex, mChapterName);
						td.redrawCurPage();
						td.invalidate();
						noteAddWindow.dismiss();
						System.gc();
					}
				});
				addView.findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// If there is no temp note, an empty string goes to the clipboard.
							// Windows line breaks are turned into "\n" before copying.
							String text = "";
							BookNoteBean note = ApplicationInit.getTempBookNoteBean();
							if (note != null) {
								text = ((TXTReader) mLineReader).readFragment(note.getNoteBeginLocation(),
										note.getNoteEndLocation());
								if (text != null && !text.equals("")) {
									text = text.replaceAll("\r\n", "\n");
								}
							}
							ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(text);
							Toast.makeText(getApplicationContext(), getString(R.string.hint_copy_success),
									Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
						System.gc();
					}
				});

				addView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String text = "";
						final BookNoteBean note = ApplicationInit.getTempBookNoteBean();
						if (note != null) {
							text = ((TXTReader) mLineReader).readFragment(note.getNoteBeginLocation(),
									note.getNoteEndLocation());
							if (text != null && !text.equals("")) {
								text = text.replaceAll("\r\n", "\n");
							}
						}
						// The selected text is appended to the query unchanged.
						String url_s = "http://baidu.mobi/s?from=1429b&word=" + text;
						final Intent it = new Intent(TextViewerActivity.this, ShowInfoBrowserActivity.class);
						it.putExtra("code_text_search", true);
						it.putExtra("code_visit_url", url_s);
						startActivity(it);
						hideNoteAdWindow();
					}
				});
				// One text line in pixels, rounded. For example, text size 18 at scaledDensity 2
				// gives (18 + 12) * 2 + 0.5 = 60.5, which becomes 60.
				int heightScale = new Float((settingContent.getTextSize() + 12) * scaledDensity + 0.5f).intValue();
				int defPopStartY = (int) td.getNoteStartY(td.getNoteStartY());
				// 逻辑坐标转屏幕坐标
				int popStartY = defPopStartY;

				int popWndHeight = noteAddWindow.getHeight();

				// First try to place the popup above the note's start line, with a 35dp gap.
				int mY = popStartY - popWndHeight - Utils.dipDimensionInteger(35.0F); // 初步判断窗口是否显示在notestartY的上方

				// The status bar counts as zero height when isScreenControl is on.
				int mtopDPI = SettingContent.getInstance().isScreenControl() ? 0 : StateBarDimensionMeadurer
						.measureStatusBarDimension(TextViewerActivity.this);
				// If the popup would end more than 10dp into the status bar, it flips below the
				// note's end. The offset is the end line plus top margin, one text line and 15dp,
				// then 60dp more. The button then takes the up-left background.
				if (mY < (mtopDPI - Utils.dipDimensionInteger(10.0F))) {
					defPopStartY = (int) td.getNoteStartY(td.getNoteEndY()) + Utils
							.dipDimensionInteger(SettingContent.getInstance().getMarginTop());
					defPopStartY += heightScale;
					defPopStartY += Utils.dipDimensionInteger(15.0F);
					mY = defPopStartY + Utils.dipDimensionInteger(60.0F);
					addView.findViewById(R.id.btn_note).setBackgroundResource(
							R.drawable.changdu_note_btn_selector_leftup);
				} else {
					// When not flipped this is 0, so the lower-bound test below only needs limitY
					// + 15dp to be positive.
					defPopStartY = 0;
				}

				// The popup's bottom, less the top margin, would pass the screen bottom. In
				// landscape it is pinned to the bottom of the shape height. It is placed there
				// only if it stays below the flipped start minus 15dp and fits on screen;
				// otherwise it is centred with the down-left background.
				if (mY + popWndHeight - Utils.dipDimensionInteger(SettingContent.getInstance().getMarginTop()) > td
						.getScreenHeight()) {
					int limitY = mY; // 窗口显示在窗口内部
					if (Shape.getShape().isLandscape) {
						limitY = Shape.getShape().height - popWndHeight;
					}
					if ((limitY - (defPopStartY - Utils.dipDimensionInteger(15.0F)) > 0)
							&& ((td.getScreenHeight() - limitY) > popWndHeight)) {
						noteAddWindow.showAtLocation(td.getRootView(), Gravity.TOP, 0, limitY);
					}else{
						noteAddWindow.showAtLocation(td.getRootView(), Gravity.CENTER, 0, 0);
						addView.findViewById(R.id.btn_note).setBackgroundResource(
								R.drawable.changdu_note_btn_selector_leftdown);
					}
				} else {
					noteAddWindow.showAtLocation(td.getRootView(), Gravity.TOP, 0, mY);
				}

				// 点击屏幕其它地方消失
				noteAddWindow.setFocusable(true);
				break;
			case 100007: // hide add note popup
				if (noteAddWindow != null && noteAddWindow.isShowing()) {
					noteAddWindow.dismiss();
				}
				break;
			case 100009: // edit note popup
				if (noteAddWindow != null && noteAddWindow.isShowing()) {
					noteAddWindow.dismiss();
				}
				if (noteEditWindow != null && noteEditWindow.isShowing()) {
					noteEditWindow.dismiss();
					td.setPopWndShowing(false);
				}

				final View editView = LayoutInflater.from(TextViewerActivity.this).inflate(R.layout.changdu_edit_note,
						null);
				noteEditWindow = new PopupWindow(editView, ViewGroup.LayoutParams.WRAP_CONTENT, getPopupWindowHeight());
				editView.findViewById(R.id.btn_color).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						noteEditWindow.dismiss();
						// Preselects the note's current color index, or index 0 when no note is
						// being edited.
						int sel = td.getCurNoteBean() != null ? td.getCurNoteBean()
								.getColor() : 0;
						new AlertDialog.Builder(TextViewerActivity.this)
								.setTitle(R.string.note_color)
								.setSingleChoiceItems(com.dravonia.lib.R.array.list_note_color_label, sel,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The chosen index becomes both this note's color
												// and the default for new notes. The temp note is
												// then cleared and the page redrawn from the
												// reloaded notes.
												BookNoteBean note = td.getCurNoteBean();
												if (note != null) {
													note.setColor(which);
													updateBookNoteColor(note);
												}
												settingContent.setDefaultNoteColor(which);
												td.setNoteEditing(false);
												ApplicationInit.setTempBookNoteBean(null);
												td.setBookNotes(chapterIndex, mChapterName);
												td.redrawCurPage();
												td.invalidate();
												dialog.dismiss();
												td.setPopWndShowing(false);
												System.gc();
											}

										}).setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										// Cancelling ends editing and clears the temp note, but
										// leaves the color unchanged.
										td.setNoteEditing(false);
										ApplicationInit.setTempBookNoteBean(null);
										dialog.dismiss();
										td.setPopWndShowing(false);
										System.gc();
									}
								}).setNegativeButton(R.string.changdu_cancel, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										td.setNoteEditing(false);
										ApplicationInit.setTempBookNoteBean(null);
										dialog.dismiss();
										td.setPopWndShowing(false);
										System.gc();
									}
								}).create().show();
					}
				});
				editView.findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							String text = "";
							BookNoteBean note = td.getCurNoteBean();
							if (note != null) {
								text = ((TXTReader) mLineReader).readFragment(note.getNoteBeginLocation(),note.getNoteEndLocation());
								if (text != null && !text.equals("")) {
									text = text.replaceAll("\r\n", "\n");
								}
							}
							ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(text);
							Toast.makeText(getApplicationContext(), getString(R.string.hint_copy_success),
									Toast.LENGTH_LONG).show();
							System.gc();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				editView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HistoryDB dbObj = DataBaseManager.getHistoryDB();
						// A failed delete is only logged. Editing still ends, the notes reload and
						// the popup closes.
						try {
							dbObj.deleteNoteById(td.getCurNoteBean().getId());
						} catch (Exception e) {
							e.printStackTrace();
						}

						td.setNoteEditing(false);
						td.setBookNotes(chapterIndex, mChapterName);
						td.redrawCurPage();
						td.invalidate();

						noteEditWindow.dismiss();
						td.setPopWndShowing(false);
						System.gc();
					}
				});
				int heightScale2 = new Float((settingContent.getTextSize() + 12) * scaledDensity + 0.5f).intValue();
				// -1 is passed when the message carries no Float touch position.
				float touchY = -1.0F;

				if (msg.obj != null && msg.obj instanceof Float) {

					touchY = ((Float) msg.obj).floatValue();
				}
				int defPopStartY2 = (int) td.getPopWndStartY(td.getCurNoteBean(), touchY);
				// 逻辑坐标转屏幕坐标
				int popWndHeight2 = noteEditWindow.getHeight();
				int mY2 = defPopStartY2 - popWndHeight2 - Utils.dipDimensionInteger(35.0F); // 初步判断窗口是否显示在notestartY的上方
				// Stays 0 unless the popup flips below the note, as in the add-note case.
				int nY = 0;
				int mtopDPI2 = SettingContent.getInstance().isScreenControl() ? 0 : StateBarDimensionMeadurer
						.measureStatusBarDimension(TextViewerActivity.this);
				if (mY2 < (mtopDPI2 - Utils.dipDimensionInteger(10.0F))) {
					int touchEndY2 = (int) td.getPopWndEndY(td.getCurNoteBean());
					nY = (int) (touchEndY2 + Utils.dipDimensionInteger(SettingContent.getInstance().getMarginTop()));
					mY2 = nY + Utils.dipDimensionInteger(60.0F);
					editView.findViewById(R.id.btn_color).setBackgroundResource(
							R.drawable.changdu_note_btn_selector_leftup);
				}
				if (mY2 + popWndHeight2 - Utils.dipDimensionInteger(SettingContent.getInstance().getMarginTop()) > td
						.getScreenHeight()) {
					int limitY2 = mY2; // 窗口显示在窗口内部
					if (Shape.getShape().isLandscape) {
						limitY2 = Shape.getShape().height - popWndHeight2;
					}

					if (limitY2 - (nY - Utils.dipDimensionInteger(15.0F)) > 0
							&& td.getScreenHeight() - limitY2 > popWndHeight2) {
						
						noteEditWindow.showAtLocation(td.getRootView(), Gravity.TOP, 0, limitY2);
					} else {
						editView.findViewById(R.id.btn_color).setBackgroundResource(
								R.drawable.changdu_note_btn_selector_leftdown);
						noteEditWindow.showAtLocation(td.getRootView(), Gravity.CENTER, 0, 0);
					}
				} else {
					noteEditWindow.showAtLocation(td.getRootView(), Gravity.TOP, 0, mY2);
				}

				// 点击屏幕其它地方消失
				noteEditWindow.setFocusable(true);
				// Every path that dismisses the edit popup resets this flag to false.
				td.setPopWndShowing(true);
				break;
			case 100006: // hide edit note popup
				if (noteEditWindow != null && noteEditWindow.isShowing()) {
					noteEditWindow.dismiss();
					td.setPopWndShowing(false);
				}
				break;

			case 100010: // show notes by ids
				// msg.obj is a comma-separated id list. More than one id opens the note list
				// activity with request code 101.
				String strIds = (String) msg.obj;
				String[] ids = strIds.split(",");
				if (ids.length > 1) { // 显示笔记列表
					final Intent intent = new Intent(TextViewerActivity.this, BookNoteEditListActivity.class);
					final Bundle bundle = new Bundle();
					bundle.putString("booknoteids", strIds);
					intent.putExtras(bundle);
					startActivityForResult(intent, 101);
				} else {
					BookNoteData bookNote = new BookNoteData();
					Cursor cursor = null;
					try {
						cursor = DataBaseManager.getHistoryDB().selectBookNotesByIds(strIds);
						if (cursor != null && cursor.getCount() > 0) {
							// The column positions are fixed by the query in selectBookNotesByIds.
							// Only the first row is read.
							cursor.moveToFirst();
							bookNote.setId(cursor.getInt(0));
							bookNote.setBookName(cursor.getString(1));
							bookNote.setPercentum(cursor.getInt(8));
							bookNote.setTime(cursor.getLong(6));
							bookNote.setMarkExcursion(cursor.getLong(3));
							bookNote.setSummary(cursor.getString(2));
							bookNote.setSectOffset(cursor.getInt(4));
							bookNote.setChapterName(cursor.getString(9));
							bookNote.setChapterIndex(cursor.getInt(10));
							bookNote.setLastReadTime(cursor.getString(14));
							bookNote.setNoteBeginLocation(cursor.getLong(17));
							bookNote.setNoteEndLocation(cursor.getLong(18));
							bookNote.setColor(cursor.getInt(19));
							bookNote.setNoteContent(cursor.getString(20));
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The cursor is closed even when reading a column throws.
						if (cursor != null)
							cursor.close();
					}
					if (noteAddWindow != null && noteAddWindow.isShowing()) {
						noteAddWindow.dismiss();
					}
					if (noteEditWindow != null && noteEditWindow.isShowing()) {
						noteEditWindow.dismiss();
						td.setPopWndShowing(false);
					}
				}
				break;

			case 100011: // hide brightness panel
				if (brightnessRegulator != null) {
					// Passing the raw touch point lets the regulator judge the tap against the
					// panel. With no event it hides the panel outright.
					if (msg.obj != null && msg.obj instanceof MotionEvent) {
						MotionEvent event = (MotionEvent) msg.obj;
						brightnessRegulator.hideBrightnessPanel(new PointF(event.getRawX(), event.getRawY()));
					} else {
						brightnessRegulator.hideBrightnessPanel();
					}
				}
				break;
			case 100012:
				clearKeyworkTextRequest();
				break;

			case 100014: // reset search state
				searchEnd = false;
				searchIndex = 0;
				// A reset also marks the offset changed, so the next search starts over from index
				// 0.
				searchOffsetChanged = true;
				break;

			case 100015: // stop following system brightness
				settingContent.setFollowSystemBright(false);
				if (brightnessRegulator != null)
					brightnessRegulator.setAutoBrightnessOutside(false);

				// The light button is updated only when the follow-system flag was actually on.
				if (isSystemLighting) {
					isSystemLighting = !isSystemLighting;
					updateLightBtnBg(isSystemLighting);
				}
				break;

			case 6: // start listening
				if (isReading) {
					showListenSetting(true);
				}
				break;
			case -6: // hide listen setting
				// The listen settings are hidden first, then the listen notification is sent.
				if (bookPlayUiController != null) {
					bookPlayUiController.hideListenSetting(false);
					sendListenNotification();
				}
				break;
			case 100017: // chapter reward popup
				// Rewards need a real book id; an empty id or "0" shows nothing. Any open reward
				// popup is dismissed before the new one replaces it.
				if (!TextUtils.isEmpty(bookID) && !"0".equals(bookID)) {

					if (chapterRewardWindow != null && chapterRewardWindow.isShowing()) {
						chapterRewardWindow.dismiss();
					}

					chapterRewardWindow = new ChapterRewardPopupWindow(TextViewerActivity.this, bookID);

					chapterRewardWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				}
		         break;
			default:
				break;
			}
		}
	};


}
