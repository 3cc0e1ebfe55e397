/*
 * Shows one-time full-screen guide overlays as PopupWindows on top of an Activity, and records in
 * the SharedPreferences file SETTING_WIZARDS which guides have already been shown. A showWizard
 * call first asks isWizardFinished, which loads each guide's int flag lazily into a static cache.
 * If the guide is unfinished, the main thread builds its view, wires tap, Back and Menu to
 * hideWizard, shows the popup, stores a WizardEntity in a static map and persists the finished
 * flag. Dismissing the popup removes that map entry and releases the guide's bitmaps. A second
 * showWizard variant anchors viewpager_lr and back_right guides to a given view and does not use
 * the map. removeWizardFlag clears the two search-filter flags so those guides can appear again.
 */
package com.tormelin.common.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.common.BitmapHelper;
import com.tormelin.common.Shape;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.StateBarDimensionMeadurer;
import com.tormelin.common.ToastHelper;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.HistoryUtil;
import com.tormelin.util.Utils;

import java.util.HashMap;

/**
 * Holds only static state, so the cached flags and the map of shown guides are shared by every
 * Activity in the process.
 */
public class WizardHelper {
	public static final String TAG_WIZARD_EDIT_NICKNAME = "edit_nickname_wizard";
	public static final String TAG_WIZARD_TEXT_VIEWER_UD = "text_viewer_wizard_ud_wizard";
	public static final String TAG_WIZARD_TEXT_VIEWER_LR_NEW = "text_viewer_wizard_lr_wizard_new";
	public static final String TAG_WIZARD_CHAPTER_DOWNLOAD = "chapter_download_wizard";
	public static final String TAG_WIZARD_CHAPTER_UPDATE = "chapter_update";
	public static final String TAG_WIZARD_SHELF = "shelf_wizard";
	public static final String TAG_WIZARD_MENU = "menu_wizard";
	public static final String TAG_WIZARD_MY_COMMENT = "my_comment";
	public static final String TAG_WIZARD_REWARD_COMMENT = "reward_comment";
	public static final String TAG_WIZARD_BOOK_SHELF_FILE = "book_shelf_file";
	public static final String TAG_WIZARD_BOOK_SHELF_FODER = "book_shelf_foder";
	public static final String TAG_WIZARD_SEARCH_FILTER_ENTRANCE = "search_filter_entrance";
	public static final String TAG_WIZARD_SEARCH_FILTER_RESULT = "search_filter_result";
	public static final String TAG_WIZARD_VIEWPAGER_LR = "viewpager_lr";
	public static final String TAG_WIZARD_BACK_RIGHT = "back_right";
	/**
	 * Name of the private SharedPreferences file that holds every TAG_WIZARD_* flag read and
	 * written here.
	 */
	public static final String SETTING_WIZARDS = "setting_wizards";
	/**
	 * Per-guide caches of the persisted flag. -1 (FLAG_WIZARD_UNKNOWN) means not yet read, so the
	 * first isWizardFinished call loads the flag from preferences and later calls use the cached
	 * value.
	 */
	private static int flagWizardShelf = -1;
	private static int flagWizardMenu = -1;
	/**
	 * text_viewer has two caches because page-turning mode 1 and every other mode are tracked
	 * under different preference keys.
	 */
	private static int flagWizardBookViewerLR = -1;
	private static int flagWizardBookViewerUD = -1;
	private static int flagWizardChapterDownload = -1;
	private static int flagWizardChapterUpdate = -1;
	private static int flagWizardMyComment = -1;
	private static int flagWizardRewardComment = -1;
	private static int flagWizardBookShelfFile = -1;
	private static int flagWizardBookShelfFoder = -1;
	private static int flagWizardSearchFilterEntrance = -1;
	private static int flagWizardSearchFilterResult = -1;
	private static int flagWizardViewpagerLR = -1;
	private static int flagWizardBackRight = -1;
	@SuppressWarnings("unused")
	private static int flagWizardLast = -1;
	/**
	 * NONE is the default when no key is stored and FINISH marks a guide as already shown. UNKNOWN
	 * is only the in-memory "not loaded" marker and is never written to preferences.
	 */
	public final static int FLAG_WIZARD_NONE = 0;
	public final static int FLAG_WIZARD_FINISH = 1;
	public final static int FLAG_WIZARD_UNKNOWN = -1;
	/**
	 * menu_reader has no preference key and no case in isWizardFinished or finishWizardFlag, so it
	 * is never treated as finished.
	 */
	public enum Wizard { shelf, menu, text_viewer, my_comment, reward_comment, 
		book_shelf_file, book_shelf_foder, 
		search_filter_entrance, search_filter_result, 
		viewpager_lr, back_right, menu_reader}
	/**
	 * Called by hideWizard for guides shown through the map-based showWizard; the view-anchored
	 * showWizard variant never calls it.
	 */
	public static interface OnWizardListener {
		public void onWizardHided(Wizard wizard);
	}
	/**
	 * Dim overlay colour in ARGB: alpha 0xa5 is 165 of 255, about 65% opaque black.
	 */
	public final static int BG_COLOR = 0xa5000000;
	/**
	 * About 80% opaque white, used for the 4-pixel separator lines of the up-down reader guide.
	 */
	private static final int BG_LINE_COLOR = 0xccffffff;
	/**
	 * About 75% opaque black, darker than BG_COLOR, used behind the middle band of the up-down
	 * reader guide.
	 */
	private static final int BG_MENU_COLOR = 0xbf000000;
	/**
	 * Guides currently on screen. An entry is added only after its popup is showing and is removed
	 * in the popup's dismiss listener, so each entry keeps its Activity referenced until then.
	 */
	private static HashMap<Wizard, WizardEntity> mWizardViewMap = new HashMap<Wizard, WizardEntity>(Wizard.values().length);

	public static void showWizard(final Activity activity, final Wizard wizard, final int delayMillis) {
		showWizard(activity, wizard, null, delayMillis);
	}
	
	/**
	 * The finished check runs on the caller's thread. The Handler is created inside runOnUiThread,
	 * so it is bound to the main looper, and executeWizardRunnable runs there after delayMillis.
	 * For example, a delayMillis of 500 shows the guide half a second after the UI thread picks up
	 * the runnable.
	 */
	public static void showWizard(final Activity activity, final Wizard wizard, final OnWizardListener listener, final int delayMillis) {
		if(activity == null || isWizardFinished(wizard))
			return;
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						executeWizardRunnable(activity, wizard, listener);
					}
				}.sendEmptyMessageDelayed(0, delayMillis);
			}
		});
	}
	
	public static void showWizard(final Activity activity, final Wizard wizard) {
		showWizard(activity, wizard, null);
	}
	
	/**
	 * Same as the delayed variant but builds the guide as soon as the UI thread runs the runnable;
	 * when called on the main thread, runOnUiThread runs it at once.
	 */
	public static void showWizard(final Activity activity, final Wizard wizard, final OnWizardListener listener) {
		if(activity == null || isWizardFinished(wizard))
			return;
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				executeWizardRunnable(activity, wizard, listener);
			}
		});
	}
	
	/**
	 * Does nothing off the main thread or when the guide has no usable map entry. The entry is not
	 * removed here: dismiss triggers the listener set in createPopupWindow, which removes it and
	 * frees the bitmaps.
	 */
	public static void hideWizard(final Wizard wizard) {
		if(wizard == null || !Utils.isRunningInMainThread())
			return;
		
		final WizardEntity entity = mWizardViewMap.get(wizard);
		if(entity == null || entity.isEmpty())
			return;

		entity.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(entity == null || entity.isEmpty())
					return;
				
				// Any exception from dismiss is swallowed, and the listener is still notified
				// afterwards.
				try {
					entity.popupWindow.dismiss();
				} catch(Exception e) {}
				
				if(entity.hasListener()) {
					entity.listener.onWizardHided(wizard);
				}
			}
		});
	}
	
	/**
	 * True only while an entry exists, that is, between a successful show through
	 * executeWizardRunnable and the popup's dismissal. Guides from the view-anchored showWizard
	 * never count.
	 */
	public static boolean isWizardShowed(final Wizard wizard) {
		return (wizard != null && !mWizardViewMap.isEmpty() && mWizardViewMap.containsKey(wizard));
	}
	
	/**
	 * Creates views and popups, so it runs on the main thread. Only text_viewer and menu_reader
	 * yield a view here; every other case leaves view null, and the method returns without showing
	 * anything or touching the flag.
	 */
	private static void executeWizardRunnable(final Activity activity, final Wizard wizard, final OnWizardListener listener) {
		if(activity == null || wizard == null)
			return;
		
		View view = null;
		switch(wizard) {
		case shelf:
			if(isWizardShowed(Wizard.shelf))
				break;
		case menu:
			isWizardShowed(Wizard.shelf);
			break;
		case text_viewer:
			view = createWizardBookViewerView(activity);
			break;
		case menu_reader:
			view = createWizardTextView(activity, wizard);
			break;
		}
		
		if(view == null)
			return;
		
		PopupWindow popupWindow = null;
		// Tap, Back and Menu handlers are attached before showing; they reach the popup later
		// through the map entry added below.
		setWizardView(wizard, view);
		// createPopupWindow returns null if the activity window has no token yet. Nothing is then
		// stored and the flag is left unset, so the guide can be shown later.
		popupWindow = createPopupWindow(activity, view, wizard);
		if(popupWindow == null)
			return;
		mWizardViewMap.put(wizard, new WizardEntity(activity, wizard, popupWindow, listener));
		// Marking the guide finished right after showing means it counts as seen even if the user
		// never taps it, so later isWizardFinished calls block it.
		finishWizardFlag(wizard);
	}
	
	/**
	 * Mode 1 gets a single image stretched over the screen; any other mode gets three stacked
	 * bands separated by lines. Returns null when the mode-1 image cannot be loaded for lack of
	 * memory, so executeWizardRunnable shows nothing and leaves the flag unset.
	 */
	private static View createWizardBookViewerView(Activity activity) {
		if(activity == null)
			return null;
		
		LinearLayout root = new LinearLayout(activity);
		root.setGravity(Gravity.CENTER);
		
		boolean isLR = SettingContent.getInstance().getPageturningMode() == 1;
		if(isLR) {
			LayoutParams params = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			ImageView img = new ImageView(activity);
			img.setScaleType(ScaleType.FIT_XY);
			try {
				img.setImageResource(R.drawable.changdu_wizard_lr_text);
			} catch(OutOfMemoryError oom) {
				System.gc();
				return null;
			}
			root.addView(img, params);
		} else {
			root.setOrientation(LinearLayout.VERTICAL);
			
			LayoutParams params = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// All three bands share these FILL_PARENT params with weight 1, so they split the
			// height equally, apart from the two separator lines.
			params.weight = 1f;
			// The separator height is 4 raw pixels, not density-scaled.
			LayoutParams lineParams = new LayoutParams(
					LayoutParams.FILL_PARENT, 4);
			
			ImageView pre = new ImageView(activity);
			pre.setBackgroundColor(BG_COLOR);
			pre.setScaleType(ScaleType.CENTER);
			pre.setImageResource(R.drawable.changdu_wizard_ud_pre);
			root.addView(pre, params);
			
			ImageView line0 = new ImageView(activity);
			line0.setBackgroundColor(BG_COLOR);
			// One ColorDrawable instance is set on both separator views.
			ColorDrawable lineColorDrawable = new ColorDrawable(
					BG_LINE_COLOR);
			line0.setImageDrawable(lineColorDrawable);
			root.addView(line0, lineParams);
			
			ImageView menu = new ImageView(activity);
			menu.setBackgroundColor(BG_MENU_COLOR);
			menu.setScaleType(ScaleType.CENTER);
			menu.setImageResource(R.drawable.changdu_wizard_ud_menu);
			root.addView(menu, params);
			
			ImageView line1 = new ImageView(activity);
			line1.setBackgroundColor(BG_COLOR);
			line1.setImageDrawable(lineColorDrawable);
			root.addView(line1, lineParams);
			
			ImageView next = new ImageView(activity);
			next.setBackgroundColor(BG_COLOR);
			next.setScaleType(ScaleType.CENTER);
			next.setImageResource(R.drawable.changdu_wizard_ud_next);
			root.addView(next, params);
		}
	    
	    return root;
	}
	
	/**
	 * Returns a dimmed frame with a note image at the bottom right when HistoryUtil.hasHistory()
	 * is true, and null otherwise.
	 */
	private static View createWizardShelfView(Activity activity, Wizard wizard) {
		if(activity == null)
			return null;
		
    	View root = null;
	    if (HistoryUtil.hasHistory()) {
	    	FrameLayout flRoot = new FrameLayout(activity);
	    	flRoot.setBackgroundColor(BG_COLOR);
		    StateBarDimensionMeadurer.getSolidStatusBarHeight(activity);
		    
		    ToastHelper.longToastText("改写");
		    
		    ImageView lastNote = new ImageView(activity);
		    lastNote.setImageResource(R.drawable.changdu_wizard_last);
		    
		    FrameLayout.LayoutParams notelp = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.RIGHT);
			// Example: with a Shape width of 1080 the first term is 180, and
			// dipDimensionInteger(28) is subtracted from it to give the right margin.
			notelp.rightMargin = Shape.getShape().width/6 - Utils.dipDimensionInteger(28);
			flRoot.addView(lastNote, notelp);
		    
		    root = flRoot;
	    }
        
        return root;
	}
	
	/**
	 * Always returns the dimmed frame; only menu_reader also gets an image, anchored
	 * bottom-centre. An OutOfMemoryError while loading that image makes the method return null, so
	 * no guide is shown.
	 */
	private static View createWizardTextView(Activity activity, Wizard wizard) {
		if(activity == null)
			return null;

        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(BG_COLOR);
        
        if(wizard == Wizard.menu_reader) {
			ImageView image = new ImageView(activity);
			try {
				image.setImageResource(R.drawable.changdu_wizard_menu_reader);
			} catch(OutOfMemoryError oom) {
				System.gc();
				return null;
			}
	        FrameLayout.LayoutParams params =
	                new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 
	                		Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
	        root.addView(image, params);
        }
        
        return root;
	}
	
	/**
	 * Returns a dimmed full-size frame with the guide image centred; it is used by the
	 * view-anchored showWizard.
	 */
	private static View createWizardViewpagerLR(Activity activity) {
		if(activity == null)
			return null;
		
		FrameLayout root = new FrameLayout(activity);
		root.setBackgroundColor(BG_COLOR);
		
		ImageView image = new ImageView(activity);
		image.setImageResource(R.drawable.changdu_wizard_viewpager_lr);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 
        		Gravity.CENTER);
        root.addView(image, params);
		
		return root;
	}
	
	/**
	 * Same layout as createWizardViewpagerLR, with the back-right image.
	 */
	private static View createWizardBackRight(Activity activity) {
		if(activity == null)
			return null;
		
		FrameLayout root = new FrameLayout(activity);
		root.setBackgroundColor(BG_COLOR);
		
		ImageView image = new ImageView(activity);
		image.setImageResource(R.drawable.changdu_wizard_back_right);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 
        		Gravity.CENTER);
        root.addView(image, params);
		
		return root;
	}
	
	@SuppressLint("NewApi")
	private static PopupWindow createPopupWindow(final Activity activity, final View root, 
			final Wizard wizard) {
		// Showing a popup against a decor view that is not yet attached to a window would fail, so
		// such calls return null.
		if(root == null || activity == null ||
				activity.getWindow().getDecorView().getWindowToken() == null)
			return null;
		
		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics includes the system bar areas; if it throws, the plain metrics are used
		// instead.
		try {
			activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		} catch(Exception e) {
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		
		PopupWindow popupWindow = null;
		// The height is the display height minus the navigation bar: for example, 1920 pixels and
		// a 126-pixel bar give a 1794-pixel popup. Focusable true lets the popup's view receive
		// Back and Menu keys.
		popupWindow = new PopupWindow(
				root, ViewGroup.LayoutParams.FILL_PARENT, 
				dm.heightPixels - SmartBarUtils.getSystemNavigationBarHeight(activity), true);
		// Colour 0 is fully transparent, so only the guide view's own dim background shows.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// Centred on the decor view and shifted up by the navigation bar height, matching the
		// height reduction above.
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0 - SmartBarUtils.getSystemNavigationBarHeight(activity));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if(wizard == null || !Utils.isRunningInMainThread())
					return;
				
				// Removing the entry here is what makes isWizardShowed false again and lets a
				// later show of the same guide start from an empty slot.
				WizardEntity entity = mWizardViewMap.remove(wizard);
				if(entity == null || entity.isEmpty())
					return;
				
				// Releases the cached bitmaps of this guide's drawables, chosen by the
				// page-turning mode at dismissal time; errors are ignored. Guides other than shelf
				// and text_viewer release nothing.
				try {
					switch(wizard) {
					case shelf:
						BitmapHelper.recycle(R.drawable.changdu_wizard_last);
						break;
					case text_viewer:
						if(SettingContent.getInstance().getPageturningMode() == 1) {
							BitmapHelper.recycle(R.drawable.changdu_wizard_lr_text);
						} else {
							BitmapHelper.recycle(R.drawable.changdu_wizard_ud_pre);
							BitmapHelper.recycle(R.drawable.changdu_wizard_ud_menu);
							BitmapHelper.recycle(R.drawable.changdu_wizard_ud_next);
						}
						break;
					}
				} catch(Exception e) {}
				
				System.gc();
			}
		});

		return popupWindow;
	}
	
	private static void setWizardView(final Wizard wizard, final View root) {
		if(root == null || wizard == null)
			return;
		
		// The root must be focusable to receive key events inside the focusable popup; a tap
		// anywhere, Back or Menu hides the guide.
		root.setFocusable(true);
		root.setFocusableInTouchMode(true);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideWizard(wizard);
			}
		});
		
		root.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returns true for both the down and the up event of Back and Menu, so neither
				// reaches the activity.
				if (keyCode == KeyEvent.KEYCODE_BACK 
						|| keyCode == KeyEvent.KEYCODE_MENU) {
					hideWizard(wizard);
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * Returns true only when the cached or stored flag equals FLAG_WIZARD_FINISH; null and
	 * menu_reader give false. Each cache is loaded on first use, so a value written to preferences
	 * elsewhere is not seen until the cache is reset to -1.
	 */
	public static boolean isWizardFinished(Wizard wizard) {
		boolean isFinished = false;
		if(wizard != null) {
			switch(wizard) {
			case shelf:
				if(flagWizardShelf == -1)
					flagWizardShelf = getWizardFlag(Wizard.shelf);
				isFinished = flagWizardShelf == FLAG_WIZARD_FINISH;
				break;
			case menu:
				if(flagWizardMenu == -1)
					flagWizardMenu = getWizardFlag(Wizard.menu);
				isFinished = flagWizardMenu == FLAG_WIZARD_FINISH;
				break;
			case text_viewer:
				// Page-turning mode 1 has its own cache and key, so finishing the guide in one
				// mode leaves it unfinished in the other.
				if(SettingContent.getInstance().getPageturningMode() == 1) {
					if(flagWizardBookViewerLR == -1)
						flagWizardBookViewerLR = getWizardFlag(Wizard.text_viewer);
					isFinished = flagWizardBookViewerLR == FLAG_WIZARD_FINISH;
				} else {
					if(flagWizardBookViewerUD == -1)
						flagWizardBookViewerUD = getWizardFlag(Wizard.text_viewer);
					isFinished = flagWizardBookViewerUD == FLAG_WIZARD_FINISH;
				}
				break;
			case my_comment:
				if(flagWizardMyComment == -1)
					flagWizardMyComment = getWizardFlag(Wizard.my_comment);
				isFinished = flagWizardMyComment == FLAG_WIZARD_FINISH;
				break;
			case reward_comment:
				if(flagWizardRewardComment == -1)
					flagWizardRewardComment = getWizardFlag(Wizard.reward_comment);
				isFinished = flagWizardRewardComment == FLAG_WIZARD_FINISH;
				break;
			case book_shelf_file:
				if(flagWizardBookShelfFile == -1)
					flagWizardBookShelfFile = getWizardFlag(Wizard.book_shelf_file);
				isFinished = flagWizardBookShelfFile == FLAG_WIZARD_FINISH;
				break;
			case book_shelf_foder:
				if(flagWizardBookShelfFoder == -1)
					flagWizardBookShelfFoder = getWizardFlag(Wizard.book_shelf_foder);
				isFinished = flagWizardBookShelfFoder == FLAG_WIZARD_FINISH;
				break;
			case search_filter_entrance:
				if(flagWizardSearchFilterEntrance == -1)
					flagWizardSearchFilterEntrance = getWizardFlag(Wizard.search_filter_entrance);
				isFinished = flagWizardSearchFilterEntrance == FLAG_WIZARD_FINISH;
				break;
			case search_filter_result:
				if(flagWizardSearchFilterResult == -1)
					flagWizardSearchFilterResult = getWizardFlag(Wizard.search_filter_result);
				isFinished = flagWizardSearchFilterResult == FLAG_WIZARD_FINISH;
				break;
			case viewpager_lr:
				if(flagWizardViewpagerLR == -1)
					flagWizardViewpagerLR = getWizardFlag(Wizard.viewpager_lr);
				isFinished = flagWizardViewpagerLR == FLAG_WIZARD_FINISH;
				break;
			case back_right:
				if(flagWizardBackRight == -1)
					flagWizardBackRight = getWizardFlag(Wizard.back_right);
				isFinished = flagWizardBackRight == FLAG_WIZARD_FINISH;
				break;
			}
		}
		return isFinished;
	}
	
	/*
	 * 清除导航标记
	 */
	public static void removeWizardFlag(Wizard wizard) {
		if (wizard == null) {
			return;
		}
		SharedPreferences settings = ApplicationInit.baseContext
				.getSharedPreferences(SETTING_WIZARDS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Only the two search-filter guides are handled: the key is removed and the cache is reset
		// to FLAG_WIZARD_UNKNOWN, so the next isWizardFinished reads the missing key as
		// FLAG_WIZARD_NONE and the guide can show again. Any other guide just commits an empty
		// edit.
		switch (wizard) {
		case search_filter_entrance:
			flagWizardSearchFilterEntrance = FLAG_WIZARD_UNKNOWN;
			editor.remove(TAG_WIZARD_SEARCH_FILTER_ENTRANCE);
			break;
		case search_filter_result:
			flagWizardSearchFilterResult = FLAG_WIZARD_UNKNOWN;
			editor.remove(TAG_WIZARD_SEARCH_FILTER_RESULT);
			break;
		}

		editor.commit();
	}
	
	private static int getWizardFlag(Wizard wizard) {
		// Returns FLAG_WIZARD_NONE when the guide is null, has no key (menu_reader) or has never
		// been stored.
		int flag = FLAG_WIZARD_NONE;
		if(wizard != null) {
			SharedPreferences settings = 
					ApplicationInit.baseContext.getSharedPreferences(SETTING_WIZARDS, Activity.MODE_PRIVATE);
			switch(wizard) {
			case shelf:
				flag = settings.getInt(TAG_WIZARD_SHELF, FLAG_WIZARD_NONE);
				break;
			case menu:
				flag = settings.getInt(TAG_WIZARD_MENU, FLAG_WIZARD_NONE);
				break;
			case text_viewer:
				if(SettingContent.getInstance().getPageturningMode() == 1) {
					flag = settings.getInt(TAG_WIZARD_TEXT_VIEWER_LR_NEW, FLAG_WIZARD_NONE);
				} else {
					flag = settings.getInt(TAG_WIZARD_TEXT_VIEWER_UD, FLAG_WIZARD_NONE);
				}
				break;
			case my_comment:
				flag = settings.getInt(TAG_WIZARD_MY_COMMENT, FLAG_WIZARD_NONE);
				break;
			case reward_comment:
				flag = settings.getInt(TAG_WIZARD_REWARD_COMMENT, FLAG_WIZARD_NONE);
				break;
			case book_shelf_file:
				flag = settings.getInt(TAG_WIZARD_BOOK_SHELF_FILE, FLAG_WIZARD_NONE);
				break;
			case book_shelf_foder:
				flag = settings.getInt(TAG_WIZARD_BOOK_SHELF_FODER, FLAG_WIZARD_NONE);
				break;
			case search_filter_entrance:
				flag = settings.getInt(TAG_WIZARD_SEARCH_FILTER_ENTRANCE, FLAG_WIZARD_NONE);
				break;
			case search_filter_result:
				flag = settings.getInt(TAG_WIZARD_SEARCH_FILTER_RESULT, FLAG_WIZARD_NONE);
				break;
			case viewpager_lr:
				flag = settings.getInt(TAG_WIZARD_VIEWPAGER_LR, FLAG_WIZARD_NONE);
				break;
			case back_right:
				flag = settings.getInt(TAG_WIZARD_BACK_RIGHT, FLAG_WIZARD_NONE);
				break;
			}
		}
		return flag;
	}
	
	/**
	 * The guide must not be null, since switching on a null enum throws NullPointerException. The
	 * cache and the stored key are updated together so the in-memory and persisted flags agree;
	 * commit writes synchronously, and its result is ignored.
	 */
	public static void finishWizardFlag(Wizard wizard) {
		SharedPreferences settings = 
				ApplicationInit.baseContext.getSharedPreferences(SETTING_WIZARDS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		switch(wizard) {
		case shelf:
			flagWizardShelf = FLAG_WIZARD_FINISH;
			editor.putInt(TAG_WIZARD_SHELF, flagWizardShelf);
			break;
		case menu:
			flagWizardMenu = FLAG_WIZARD_FINISH;
			editor.putInt(TAG_WIZARD_MENU, flagWizardMenu);
			break;
		case text_viewer:
			if(SettingContent.getInstance().getPageturningMode() == 1) {
				flagWizardBookViewerLR = FLAG_WIZARD_FINISH;
				editor.putInt(TAG_WIZARD_TEXT_VIEWER_LR_NEW, flagWizardBookViewerLR);
			} else {
				flagWizardBookViewerUD = FLAG_WIZARD_FINISH;
				editor.putInt(TAG_WIZARD_TEXT_VIEWER_UD, flagWizardBookViewerUD);
			}
			break;
		case my_comment:
			flagWizardMyComment = FLAG_WIZARD_FINISH;
			editor.putInt(TAG_WIZARD_MY_COMMENT, flagWizardMyComment);
			break;
		case reward_comment:
			flagWizardRewardComment = FLAG_WIZARD_FINISH;
			editor.putInt(TAG_WIZARD_REWARD_COMMENT, flagWizardRewardComment);
			break;
		case book_shelf_file:
			flagWizardBookShelfFile = FLAG_WIZARD_FINISH;
			editor.putInt(TAG_WIZARD_BOOK_SHELF_FILE, flagWizardBookShelfFile);
			break;
		case book_shelf_foder:
			flagWizardBookShelfFoder = FLAG_WIZARD_FINISH;
			editor.putInt(TAG_WIZARD_BOOK_SHELF_FODER, flagWizardBookShelfFoder);
			break;
		case search_filter_entrance:
			flagWizardSearchFilterEntrance = FLAG_WIZARD_FINISH;
			editor.putInt(TAG_WIZARD_SEARCH_FILTER_ENTRANCE, flagWizardSearchFilterEntrance);
			break;
		case search_filter_result:
			flagWizardSearchFilterResult = FLAG_WIZARD_FINISH;
			editor.putInt(TAG_WIZARD_SEARCH_FILTER_RESULT, flagWizardSearchFilterResult);
			break;
		case viewpager_lr:
			flagWizardViewpagerLR = FLAG_WIZARD_FINISH;
			editor.putInt(TAG_WIZARD_VIEWPAGER_LR, flagWizardViewpagerLR);
			break;
		case back_right:
			flagWizardBackRight = FLAG_WIZARD_FINISH;
			editor.putInt(TAG_WIZARD_BACK_RIGHT, flagWizardBackRight);
			break;
		}
		editor.commit();
	}

	public static void showWizard(final Activity activity, final View view,
			final Wizard wizard) {
		// The Handler is created on the calling thread, so that thread needs a Looper, and the
		// guide appears 300 ms later. The popup is anchored to the given view and kept out of the
		// map, so hideWizard, isWizardShowed and listeners do not apply to it.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(activity == null || view == null)
					return;
					
				if(isWizardFinished(wizard))
					return;
				
				try {
					PopupWindow popWin = null; 
					View root = null;
					switch(wizard) {
					case viewpager_lr:
						root = createWizardViewpagerLR(activity);
						// The flag is persisted as soon as the view is built, before
						// showAtLocation, and any exception below is swallowed by the surrounding
						// catch.
						finishWizardFlag(Wizard.viewpager_lr);
						break;
					case back_right:
						root = createWizardBackRight(activity);
						finishWizardFlag(Wizard.back_right);
						break;
					}
					
					if(root != null) {
						final View rootView = root;
						// Full-screen and focusable, so its root receives Back and Menu key
						// events.
						popWin = new PopupWindow(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
						popWin.showAtLocation(view, Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
						popWin.setBackgroundDrawable(new BitmapDrawable());
						root.setFocusable(true);
						root.setFocusableInTouchMode(true);
					    //添加按键监听
						final PopupWindow pop = popWin;
						// Tap, Back and Menu dismiss this popup directly rather than through
						// hideWizard.
						rootView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
							    if(pop != null) {
							    	pop.dismiss();
							    }
							}
						});
						
						rootView.setOnKeyListener(new View.OnKeyListener() {
							@Override
							public boolean onKey(View v, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK
										|| keyCode == KeyEvent.KEYCODE_MENU) {
								    if(pop != null) {
								    	pop.dismiss();
								    }
									return true;
								}
								return false;
							}
						});
					}
				} catch(Exception e) {}
			}
		}.sendEmptyMessageDelayed(0, 300);
	}

	/**
	 * One shown guide: its activity, its popup and an optional listener. A null popup makes the
	 * entity empty.
	 */
	public static class WizardEntity {
		public Activity activity;
		public Wizard wizard;
		public PopupWindow popupWindow;
		public OnWizardListener listener;
		
		public WizardEntity(Activity activity, Wizard wizard, PopupWindow popupWindow, OnWizardListener listener) {
			this.activity = activity;
			this.wizard = wizard;
			this.popupWindow = popupWindow;
			this.listener = listener;
		}
		
		/**
		 * hideWizard skips empty entities, as does the dismiss listener.
		 */
		public boolean isEmpty() {
			return activity == null || wizard == null || popupWindow == null;
		}
		
		public boolean hasListener() {
			return listener != null;
		}
	}
}
