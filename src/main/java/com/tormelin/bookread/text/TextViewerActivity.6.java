package com.tormelin.bookread.text;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.BaseActivity;
import com.tormelin.SystemConst;
import com.tormelin.bookplayer.PlayerUiController;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.exception.LogManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;
import com.tormelin.zone.ndaction.NdActionExecutor;

/**
 * Text reader screen. It handles day/night, brightness, font, search, gift, ad and read-aloud
 * controls.
 */
public class TextViewerActivity extends ViewerActivity{

	private TextDraw td = null;

	private View search_panel = null;// 搜索面板

	private View layout_endRecommend = null;// 书尾推荐按钮界面
	private boolean _isDayMode = true;

	private boolean isCurrentActi = false;

	private boolean isFirstScroll = true;

	/*** 滑动条,2背景块,2按钮方形,数字 */
	private SeekBar light_seekBar;
	private ImageView lightness_num_min, lightness_num_max;
	private BrightnessRegulator brightnessRegulator;
	private Button btn_lighting, btn_font;
	private boolean isSystemLighting;
	private Button more_setting;

	private View.OnClickListener changeLightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (brightnessRegulator == null)
				return;
			// Any manual step leaves system lighting first, so the button background matches the
			// manual value.
			if (isSystemLighting) {
				isSystemLighting = !isSystemLighting;
				updateLightBtnBg(isSystemLighting);
			}
			int nowLightNum = brightnessRegulator.getBrightData();
			int light_span = 5;
			int id = view.getId();
			if (id == R.id.lightness_num_min) {
				if (nowLightNum <= 0) {// 当前亮度达到了最低
					String light_min_tip = getResources().getString(
							R.string.light_min_tip);
					ToastHelper.shortToastText(light_min_tip);
				} else {
					int pro = 0;//亮度
					// Steps down by light_span and clamps at 0, e.g. 100 becomes 95 and 3 becomes
					// 0.
					pro = nowLightNum > light_span ? nowLightNum - light_span : 0 ;
					brightnessRegulator.setProgressData(pro);
					light_seekBar.setProgress(pro);
					brightnessRegulator.saveProgressData(pro);
				}
			} else if (id == R.id.lightness_num_max) {
				if (nowLightNum >= 255) {// 当前亮度达到了最亮
					String light_max_tip = getResources().getString(
							R.string.light_max_tip);
					ToastHelper.shortToastText(light_max_tip);
				} else {
					int pro = 255;
					// Steps up by 5 but snaps to the 255 ceiling from 250 on, e.g. 100 becomes 105
					// and 252 becomes 255.
					pro = nowLightNum >= 250 ? pro : (nowLightNum + 5); 
					brightnessRegulator.setProgressData(pro);
					light_seekBar.setProgress(pro);
					brightnessRegulator.saveProgressData(pro);
				}
			}
		}
	};

	private PlayerUiController bookPlayUiController = null;// 朗读控制器

	private boolean isListenScreen = false;

	private View.OnClickListener leftSideBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//如果是翻不动了
			if(td != null && td.isLoading()){
				return;
			}
			
			if(showPowerTips(v.getId())){
				return;
			}
			
			final TextView dnBtn = (TextView) findViewById(R.id.btn_left);
			final Animation outAni = AnimationUtils.loadAnimation(mContext,R.anim.changdu_scale_out_from_center);
			final Animation inAni = AnimationUtils.loadAnimation(mContext,R.anim.changdu_scale_in_from_center);
			if (settingContent.getDayMode()) {
				settingContent.setDayMode(false);
				dnBtn.startAnimation(outAni);
				// The button hides at once and comes back with its new background only when the
				// out animation ends. That background is for the mode a next tap would switch to:
				// day art after switching to night.
				dnBtn.setVisibility(View.GONE);
				outAni.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						dnBtn.setBackgroundResource(R.drawable.changdu_text_bg_day);
						dnBtn.startAnimation(inAni);
						dnBtn.setVisibility(View.VISIBLE);
					}
				});

				findViewById(R.id.main_menu2).requestLayout();

				redrawTextDraw();
				_isDayMode = false;
			} else {
				settingContent.setDayMode(true);
				dnBtn.startAnimation(outAni);
				dnBtn.setVisibility(View.GONE);
				outAni.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						dnBtn.setBackgroundResource(R.drawable.changdu_text_bg_night);
						dnBtn.startAnimation(inAni);
						dnBtn.setVisibility(View.VISIBLE);
					}
				});

				redrawTextDraw();
				_isDayMode = true;
			}
			
			// Brightness is reapplied after the mode change, and the slider is synced to the
			// stored value.
			BrightnessRegulator.resumeBrightness(TextViewerActivity.this);
			
			
			if(brightnessRegulator != null){
				light_seekBar.setProgress(brightnessRegulator
						.getBrightData());
			}
			
			// Resets scroll state and the page cover layer, then reloads, so the page is drawn
			// again in the new mode.
			isFirstScroll = true;
			PageTurnHelper.getCoverLayer(true);
			resetLoadData();
			updateDayOrNightMenuBg();
		}
	};

	private View.OnClickListener settingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.more_setting) {
				LogManager.writeLog(34, 0);
				showSetting(false);
			} else if (id == R.id.btn_font) {
				LogManager.writeLog(34, 0);
				showSetting(true);
			} else if (id == R.id.btn_lighting) {
				isSystemLighting = !isSystemLighting;
				updateLightBtnBg(isSystemLighting);
			}
		}
	};

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!Utils.isActionEnable(v.hashCode(), 1000))
				return;
			// 朗读中且处于等待时不响应点击
			if (bookPlayUiController != null
					&& bookPlayUiController.getPlayState() == 1) {
				if (isWaiting()) {
					return;
				}
			}
			if (isSearchPanelShow()) {// 搜索面板显示
				search_panel.setVisibility(View.GONE);
			}
			if (layout_endRecommend != null && layout_endRecommend.getVisibility() == View.VISIBLE) {
				layout_endRecommend.setVisibility(View.GONE);
			}
			hideFirstMenu();// 隐藏工具条
			
			// In landscape this only records isListenScreen, switches the screen and returns
			// without starting playback. In portrait it clears the setting and plays at once.
			if (settingContent.getRead_screen_set() != 0) {
				int screenOrient = getResources().getConfiguration().orientation;

				if (screenOrient != Configuration.ORIENTATION_PORTRAIT) {
					isListenScreen = true;
					setScreen(0);
					return;
				} else {
					settingContent.setRead_screen_set(0);
					setScreen(0);
				}
			}
			autoPlayBook(true);
		}
	};

	/** 改变文字大小事件 */
	private SeekBar.OnSeekBarChangeListener seekFontChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The flag is set before onResume() is called directly, so the resume path already
			// sees it when it reapplies the new text size.
			isCurrentActi = true;
			onResume();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Every progress tick stores the text size, not only the final value.
			SettingContent.getInstance().setTextSize(progress, true);
		}
	};

	private SeekBar.OnSeekBarChangeListener seekLightChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (brightnessRegulator != null) {
				// The value is saved only on release. onProgressChanged only applies it.
				brightnessRegulator.saveProgressData(seekBar.getProgress());
			}
			// Dragging the slider also leaves system lighting.
			if (isSystemLighting) {
				isSystemLighting = false;
				updateLightBtnBg(isSystemLighting);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (brightnessRegulator != null) {
				brightnessRegulator.setProgressData(progress);
				seekBar.setProgress(progress);
			}
		}
	};

	/*** 搜索 */
	private View.OnClickListener searchTextLister = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LogManager.writeLog(32, 0);
			hideFirstMenu();
			showSearchPanel();
		}
	};

	// 赠送
	private View.OnClickListener presentSendListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				String url = getIntent().getStringExtra("key_primeval_url");
				String bookIdinner = bookID;
				// Falls back to a book id parsed from the launch URL. With neither, nothing opens,
				// but the menu is still hidden.
				if (TextUtils.isEmpty(bookIdinner))
					bookIdinner = getBookId(url);
				if (!TextUtils.isEmpty(bookIdinner)) {
					String ndUrl = String.format("ndaction:readuserdo(%s?actionid=40019&bookid=%s,34)",SystemConst.API_URL_HEAD,bookIdinner);
					NdActionExecutor.executeReaduserdo(TextViewerActivity.this, ndUrl, "", null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			hideFirstMenu();
		}
	};

	private ReadPhoneReceiver.DoTelePhonyWorkListener onReaderListener = new ReadPhoneReceiver.DoTelePhonyWorkListener() {
		@Override
		public void callStateIdle() {
			// Playback resumes when a call ends and pauses while ringing or off hook. The
			// notification is refreshed each time.
			if (bookPlayUiController != null) {
				bookPlayUiController.resumePlay();
				sendListenNotification();
			}
		}

		@Override
		public void callStateRinging() {
			if (bookPlayUiController != null) {
				bookPlayUiController.pausePlay();
				sendListenNotification();
			}
		}

		@Override
		public void callStateOffHook() {
			if (bookPlayUiController != null) {
				bookPlayUiController.pausePlay();
				sendListenNotification();
			}
		}
	};
	
	View.OnClickListener adOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only an ad tag with a non-empty jump URL opens anything.
			if(v.getTag() != null && v.getTag() instanceof ProtocolData.Response_40026_AdInfo){
				ProtocolData.Response_40026_AdInfo adInfo = (ProtocolData.Response_40026_AdInfo)v.getTag();
				if(!TextUtils.isEmpty(adInfo.jumpUrl))
					jumpEndAd(adInfo.jumpUrl);
			}
		}
	};

	@Override
	public BaseActivity.ActivityType getActivityType() {
		return ActivityType.text_view;
	}
}
