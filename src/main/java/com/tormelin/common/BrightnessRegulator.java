/*
 * Shows a brightness panel docked at the bottom of a host layout and applies the chosen brightness
 * to the activity window. Static helpers turn a 0–255 value into a window brightness fraction and
 * read or write the system brightness settings. An instance must come from
 * createBrightnessRegulator on the main thread; init then inflates the layout and wires the
 * slider, the minus and plus buttons and two toggles. Each user change is stored by
 * saveBrightnessProgress, applied through setBrightness and restarts a three-second auto-hide
 * timer on brightnessHandler. showBrightnessPanel resyncs the controls from stored settings, and
 * release detaches the layout.
 */
package com.tormelin.common;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.setting.SettingContent;
import com.tormelin.setting.power.SavePower;
import com.tormelin.util.Utils;

public class BrightnessRegulator
{

	/**
	 * Receives panel events. showBrightnessPanel calls onShowBrightness after syncing the
	 * controls. hideBrightnessPanel calls onHideBrightness whenever the activity is usable, even
	 * if the panel was already hidden.
	 */
	public interface OnBrightnessListener
	{
		public void onShowBrightness(View panelBrightness);

		public void onHideBrightness(View panelBrightness);

		public void onBrightChange(View listener, int progress);

		public void onStartBrightnessTracking();

		public void onStopBrightnessTracking(View listener);
	}

	/**
	 * Top of the slider range and of the brightness scale: 255 maps to a window brightness of 1.0
	 * and to a label of 100%.
	 */
	private static final int BRIGHT_MAX_PROGRESS = 255;

	/**
	 * Milliseconds the panel stays up after the last slider release or step click before
	 * brightnessHandler hides it.
	 */
	private static final int DELAYED_TIME_HIDE = 3000;

	/**
	 * What code of the delayed hide message. Each cancel and reschedule in this class looks the
	 * message up by this code.
	 */
	private static final int MESSAGE_BRIGHTNESS_HIDE = 0x663;

	/**
	 * 自动亮度调节的值
	 */
	public static final int BRIGHTNESS_BY_SYSTEM = -1;
	/**
	 * Floor for the window brightness fraction when no fit adjustment is active, so a low progress
	 * does not black out the screen. For example, progress 5 gives 5/255 ≈ 0.0196, which is raised
	 * to 0.04.
	 */
	public static final float MIN_BRIGHTNESS = 0.04F;
	private static final int BRIGHT_MIN_PROGRESS = 0;
	private static final int STEP = 25;
	/**
	 * Progress change per click of the minus or plus control. For example, 250 + 10 = 260 is
	 * clamped to 255.
	 */
	private static final int STEP_BRIGHTNESS = 10;
	/**
	 * Settings.System key that isAutoBrightness reads and setAutoBrightness writes.
	 */
	public static final String SCREEN_BRIGHTNESS_MODE = "screen_brightness_mode";
	/**
	 * 自动亮度开启
	 */
	public static final int SCREEN_BRIGHTNESS_MODE_AUTOMATIC = 1;
	/**
	 * 自动亮度关闭
	 */
	public static final int SCREEN_BRIGHTNESS_MODE_MANUAL = 0;
	/**
	 * Set through setOnBrightnessListener and may be null; each use checks it first.
	 */
	private OnBrightnessListener brightnessListener;
	/**
	 * Static snapshot of the system auto-brightness mode, shared by all instances.
	 * pushSystemAutoBrightSetting and setAutoBrightnessOutside overwrite it.
	 */
	private static boolean isAutoBrightness;

	/**
	 * setFollowSystemBrightness calls this when the app stops following the system, so the system
	 * mode in effect at that point is recorded.
	 */
	public static void pushSystemAutoBrightSetting()
	{
		isAutoBrightness = BrightnessRegulator.isAutoBrightness();
	}

	public static boolean isAutoBrightness()
	{
		// Stays false when the read throws, for example when the key is absent. Any stored value
		// other than 1 also counts as manual.
		boolean isAutoBrightness = false;
		try
		{
			int value = Settings.System.getInt(ApplicationInit.baseContext.getContentResolver(),
					SCREEN_BRIGHTNESS_MODE);
			if (value == SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
				isAutoBrightness = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return isAutoBrightness;
	}
	
	public static int getScreenBrightness()
	{
		// Returns 0 if the system brightness setting cannot be read.
		int systemBrightness = 0;
		try
		{
			systemBrightness = Settings.System.getInt(ApplicationInit.baseContext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return systemBrightness;
	}
	
	/**
	 * Converts a progress value into a window brightness fraction. -1 passes through unchanged,
	 * which the window treats as no override, so the system brightness applies. Any other value is
	 * clamped to 0–255 and divided by 255; for example, 128 gives about 0.502. The result is then
	 * raised to the fit minimum or to MIN_BRIGHTNESS. Only when isConvert is true and fit is
	 * active is it remapped by measureBrightPerence.
	 */
	public static float getBrightPerence(int bright, boolean isConvert)
	{
		float perence = MIN_BRIGHTNESS;
		if (BRIGHTNESS_BY_SYSTEM == bright)
		{
			perence = -1;
		}
		else
		{	
			if (bright > BRIGHT_MAX_PROGRESS)
				bright = BRIGHT_MAX_PROGRESS;
			else if (bright < 0)
				bright = 0;
			
			perence = bright / 255F;

			if (BrightnessRegulatorFit.getInstance().isFit())
			{
				perence = perence < BrightnessRegulatorFit.getInstance()
						.getMinBright() ? BrightnessRegulatorFit.getInstance()
						.getMinBright() : perence;
				if (isConvert)
					perence = BrightnessRegulatorFit.getInstance()
							.measureBrightPerence(perence);
			}
			else
			{
				if (perence < MIN_BRIGHTNESS)
					perence = MIN_BRIGHTNESS;					
			}
		}
		return perence;
	}
	
	/**
	 * Applies brightness with isConvert false: the fit remapping is skipped, but the minimum floor
	 * still applies. Failures are only printed.
	 */
	public static void restoreBrightness(Activity activity, int bright)
	{
		if (null != activity)
		{
			try
			{
				 WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				 lp.screenBrightness = BrightnessRegulator.getBrightPerence(bright, false);
				 activity.getWindow().setAttributes(lp);				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Applies brightness with isConvert true. The slider, the step buttons and the follow-system
	 * path all go through this, so fit remapping applies to user changes.
	 */
	public static void setBrightness(Activity activity, int bright)
	{
		if (null != activity)
		{
			try
			{
				 WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
 				 lp.screenBrightness = BrightnessRegulator.getBrightPerence(bright, true);
				 activity.getWindow().setAttributes(lp);				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 调节自动开关
	 * 
	 * @param autoBright
	 *            true 自动亮度 ；false 非自动亮度
	 */
	public static void setAutoBrightness(boolean autoBright)
	{
		// Writes the mode, then notifies observers of that settings URI so listeners see the
		// change. The write can throw without permission to modify system settings; the exception
		// is only printed.
		try
		{
			Settings.System.putInt(ApplicationInit.baseContext.getContentResolver(),
					BrightnessRegulator.SCREEN_BRIGHTNESS_MODE,
					autoBright ? BrightnessRegulator.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
							: BrightnessRegulator.SCREEN_BRIGHTNESS_MODE_MANUAL);
			ApplicationInit.baseContext.getContentResolver().notifyChange(
					Settings.System
							.getUriFor(BrightnessRegulator.SCREEN_BRIGHTNESS_MODE),
					null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**同步外部改变的跟随系统状态
	 * @param autoBright
	 */
	public void setAutoBrightnessOutside(boolean autoBright)
	{
		// Needs a constructed instance, because btnSystemBright is assigned only in init.
		isAutoBrightness  = autoBright;
		btnSystemBright.setSelected(isAutoBrightness);
	}

	/**
	 * 将屏幕亮度写入设备
	 * 
	 * @param activity
	 * @param brightness
	 */
	public static void saveDeviceBrightness(Activity activity, int brightness)
	{
		try
		{
			// Stores the raw value as the system brightness and notifies observers of that URI. A
			// null activity fails inside the try block, and the exception is only printed.
			Settings.System.putInt(
					activity.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS,
					brightness);
			activity.getContentResolver()
					.notifyChange(
							android.provider.Settings.System
									.getUriFor(android.provider.Settings.System.SCREEN_BRIGHTNESS), null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Validates the arguments and the calling thread before the constructor runs, because init
	 * inflates and touches views right away. A failed inflation inside init is also thrown out of
	 * here.
	 */
	public static BrightnessRegulator createBrightnessRegulator(Activity activity,
			ViewGroup layoutShell) throws Throwable
	{
		if (activity == null)
			throw new IllegalArgumentException("The argument of activity is null");

		if (layoutShell == null)
			throw new IllegalArgumentException("The argument of view is null");

		if (!Utils.isRunningInMainThread())
			throw new RuntimeException("BrightnessRegulator need to running in main thread!");

		return new BrightnessRegulator(activity, layoutShell);
	}

	/**
	 * Used to inflate the layout, to set window brightness and by check().
	 */
	private Activity activity;

	/**
	 * Container that receives the inflated panel; release removes the panel from it.
	 */
	private ViewGroup layoutShell;
	private View layoutBrightness;
	private Animation showAnim;
	private Animation hideAnim;
	private View panelBrightness;
	private View panelBrightContent;
	private View panelBrightnessOpeat;
	private SeekBar barBrightness;
	private Button btnMinishBrightness;
	private Button btnMaxishBrightness;
	private View panelSystemBrightness;
	private View panelBrightTouchChg;
	private Button btnSystemBright;
	private Button btnBrightTouchChg;
	private TextView txtPercent;
	private View panelMinishBrightness;
	private View panelMaxishBrightness;
	private SettingContent settingContent;
	/**
	 * Cached top of the panel inside its parent, filled lazily by getBrightPanelHeight.
	 */
	private int brightPanelHeight;
	private View spLine;
	private View spLine2;

	private BrightnessRegulator(Activity activity, ViewGroup layoutShell)
	{
		this.activity = activity;
		this.layoutShell = layoutShell;
		init();
	}

	/**
	 * Reapplies brightness, for example after the activity returns. Follow-system sets -1.
	 * Battery-low mode lets SavePower refresh its mode and apply its value. Otherwise the stored
	 * screen brightness is applied.
	 */
	public static void resumeBrightness(Activity activity)
	{
		if (null != activity)
		{
			if (SettingContent.getInstance().isFollowSystemBright())
			{
				setBrightness(activity, BrightnessRegulator.BRIGHTNESS_BY_SYSTEM);
			}
			else if (SettingContent.getInstance().getMode() == SavePower.BATTERYLOW)
			{
				SavePower.getInstance().updateMode();
				SavePower.updateScreenLightByModeNone(activity);
			}
			else
			{
				SavePower.setBrightnessNone(activity, SettingContent.getInstance()
						.getScreenBrightness());
			}
		}
	}

	/**
	 * When true, applies -1 so the system brightness takes over. When false, snapshots the system
	 * auto mode and copies the current system brightness into SavePower's system set. It then
	 * reapplies the app value through the same two branches as resumeBrightness.
	 */
	public static void setFollowSystemBrightness(Activity activity, boolean isFollowSystemBrightness)
	{
		if (isFollowSystemBrightness)
		{
			setBrightness(activity, BrightnessRegulator.BRIGHTNESS_BY_SYSTEM);
			popSystemAutoBrightness();
		}
		else
		{
			pushSystemAutoBrightSetting();
			// 设置当前的亮度值为系统的值
			SavePower.getSystemSet().setDeviceBrightness(
					SavePower.getSystemScreenLightValue(activity));

			if (SettingContent.getInstance().getMode() == SavePower.BATTERYLOW)
			{
				SavePower.getInstance().updateMode();
				SavePower.updateScreenLightByModeNone(activity);
			}
			else
			{
				SavePower.setBrightnessNone(activity, SettingContent.getInstance()
						.getScreenBrightness());
			}
		}
	}

	public static void popSystemAutoBrightness()
	{
	}

	public void setOnBrightnessListener(OnBrightnessListener listener)
	{
		this.brightnessListener = listener;
	}

	/**
	 * Only VISIBLE counts; hideBrightnessPanel sets GONE.
	 */
	public boolean isBrightnessShow()
	{
		return (panelBrightness != null && panelBrightness.getVisibility() == View.VISIBLE);
	}

	/**
	 * Reads the panel top once it is positive and caches it. Before layout it returns 0.
	 */
	public int getBrightPanelHeight()
	{
		if (brightPanelHeight <= 0 && panelBrightness != null)
		{
			brightPanelHeight = panelBrightness.getTop();
		}
		return brightPanelHeight;
	}

	/**
	 * Cancels a pending auto-hide so it cannot fire while paused; the panel's visibility is left
	 * as it is.
	 */
	public void pause()
	{

		if (brightnessHandler != null && brightnessHandler.hasMessages(MESSAGE_BRIGHTNESS_HIDE))
			brightnessHandler.removeMessages(MESSAGE_BRIGHTNESS_HIDE);
	}

	/**
	 * Detaches the inflated layout and sets layoutBrightness to null, so a second call leaves the
	 * shell alone.
	 */
	public void release()
	{
		if (this.layoutShell != null && this.layoutBrightness != null)
		{
			this.layoutShell.removeView(this.layoutBrightness);
			this.layoutBrightness = null;
		}
		if (showAnim != null)
			showAnim = null;

		if (hideAnim != null)
			hideAnim = null;
	}

	/**
	 * Returns early if the activity is gone or finishing, or the call is off the main thread. When
	 * the panel is hidden, it reskins if needed, sets the label and animates in. In every case it
	 * then resyncs the slider, buttons, label, follow-system toggle and enabled state from stored
	 * values.
	 */
	public void showBrightnessPanel()
	{
		if (!check() || panelBrightness == null || settingContent == null)
			return;

		if (!isBrightnessShow())
		{
			boolean isDayModel = false;
			// mLastDayModeState starts at -1, so the first show always reskins the views. Later
			// shows reskin only when the day/night mode has changed. Changing forceDayMode alone
			// does not trigger a reskin.
			boolean reset = mLastDayModeState != SettingContent.getInstance()
					.getDayNightMode();

			if (reset)
			{
				mLastDayModeState = SettingContent.getInstance()
						.getDayNightMode();
				// forceDayMode makes the panel use day resources even when the reader is in night
				// mode.
				isDayModel = SettingContent.getInstance().getDayMode()
						|| forceDayMode;

				DayNight.skinSeekBar(barBrightness, isDayModel);
				panelBrightContent.setBackgroundDrawable(DayNight.getDrawable(
						"text_buttom_bg", isDayModel));
				txtPercent.setBackgroundDrawable(DayNight.getDrawable(
						"tv_percent_bg", isDayModel));
				txtPercent.setTextColor(DayNight.getColor("tv_percent_text",
						isDayModel));
				spLine.setBackgroundResource(DayNight
						.getResource("drawable",
								"menu_bottom_repeat_driver_vertical",
								isDayModel));
				spLine2.setBackgroundResource(DayNight
						.getResource("drawable",
								"menu_bottom_repeat_driver_vertical",
								isDayModel));
				panelSystemBrightness.setBackgroundResource(DayNight
						.getResource("drawable", "panel_setting_selector",
								R.drawable.changdu_bg_setting_item_selector,
								isDayModel));
				panelBrightTouchChg.setBackgroundResource(DayNight
						.getResource("drawable", "panel_setting_selector",
								R.drawable.changdu_bg_setting_item_selector,
								isDayModel));
				btnSystemBright
						.setBackgroundDrawable(DayNight
								.getDrawable("changdu_checkbox_2_selector",
										R.drawable.changdu_checkbox_2_selector,
										isDayModel));
				btnBrightTouchChg
						.setBackgroundDrawable(DayNight
								.getDrawable("changdu_checkbox_2_selector",
										R.drawable.changdu_checkbox_2_selector,
										isDayModel));
			}

			setTxtPercent();
			panelBrightness.setVisibility(View.VISIBLE);
			panelBrightness.startAnimation(showAnim);
		}

		// Stored value for the current mode; see getBrightness.
		int bright = getBrightness();
		if (this.barBrightness != null)
			this.barBrightness.setProgress(bright);

		setBrightButton(bright);

		setTxtPercent(bright);
		boolean isFollowSystemBrightness = settingContent.isFollowSystemBright();
		if (this.btnSystemBright != null)
			btnSystemBright.setSelected(isFollowSystemBrightness);

		// Manual controls are disabled while following the system, so they cannot override the -1
		// setting.
		setViewEnabled(!isFollowSystemBrightness);
		if (brightnessListener != null)
		{
			this.brightnessListener.onShowBrightness(panelBrightness);
		}
	}

	public void hideBrightnessPanel()
	{
		// Cancels the queued hide first so it cannot fire a second hide later.
		if (brightnessHandler != null && brightnessHandler.hasMessages(MESSAGE_BRIGHTNESS_HIDE))
			brightnessHandler.removeMessages(MESSAGE_BRIGHTNESS_HIDE);

		if (check() && panelBrightness != null)
		{
			if (isBrightnessShow())
			{
				// GONE is set before the hide animation starts; the animation still plays on the
				// view.
				panelBrightness.setVisibility(View.GONE);
				if (this.hideAnim != null)
					panelBrightness.startAnimation(hideAnim);
			}

			if (brightnessListener != null)
			{
				this.brightnessListener.onHideBrightness(panelBrightness);
			}
		}
	}

	/**
	 * Hides when there is no point, or when the touch is above the panel top. For example, with
	 * the top at 1500 a tap at y 800 hides the panel and a tap at y 1600 keeps it. Before layout
	 * the top is 0, so only a null point hides it.
	 */
	public void hideBrightnessPanel(PointF point)
	{
		if (point == null || point.y < getBrightPanelHeight())
		{
			hideBrightnessPanel();
		}
	}

	/**
	 * 亮度调节开启自定义日夜间模式
	 */
	private boolean forceDayMode;
	private int mLastDayModeState = -1;

	/**
	 * Order matters: addViews2Shell must inflate first, because every lookup reads
	 * layoutBrightness. If inflation failed, the first lookup throws out of the constructor. The
	 * panel starts GONE until showBrightnessPanel.
	 */
	private void init()
	{
		forceDayMode = false;
		settingContent = SettingContent.getInstance();

		addViews2Shell();
		panelBrightness = layoutBrightness.findViewById(R.id.panel_brightness);
		panelBrightness.setOnClickListener(this.panelBrightListener);
		panelBrightness.setVisibility(View.GONE);
		panelBrightContent = panelBrightness.findViewById(R.id.panel_bright_content);
		panelBrightnessOpeat = panelBrightness.findViewById(R.id.panel_bright_opeat);

		barBrightness = (SeekBar) layoutBrightness.findViewById(R.id.bar_brightness);
		barBrightness.setOnSeekBarChangeListener(brightChangeListener);
		// Setting progress in code reports fromUser false, so the change listener does not reapply
		// brightness here.
		barBrightness.setProgress(getBrightness());
		ViewHelper.reviseSeekBarThumbPressed(barBrightness, brightChangeListener);

		btnMinishBrightness = (Button) layoutBrightness.findViewById(R.id.btn_minish_brightness);
		btnMinishBrightness.setOnClickListener(minishBrightnessListener);
		panelMinishBrightness = layoutBrightness.findViewById(R.id.panel_minish_brightness);
		panelMinishBrightness.setOnClickListener(minishBrightnessListener);

		btnMaxishBrightness = (Button) layoutBrightness.findViewById(R.id.btn_maxish_brightness);
		btnMaxishBrightness.setOnClickListener(maxishBrightnessListener);
		panelMaxishBrightness = layoutBrightness.findViewById(R.id.panel_maxish_brightness);
		panelMaxishBrightness.setOnClickListener(maxishBrightnessListener);

		// Sets the starting state of the step buttons from the stored value, for example the minus
		// button disabled at 0.
		setBrightButton(getBrightness());

		txtPercent = (TextView) layoutBrightness.findViewById(R.id.txt_percent);

		btnSystemBright = (Button) layoutBrightness.findViewById(R.id.btn_system_bright);
		btnSystemBright.setOnClickListener(brightClickListener);
		btnSystemBright.setSelected(SettingContent.getInstance().isFollowSystemBright());
		panelSystemBrightness = layoutBrightness.findViewById(R.id.panel_system_bright);
		panelSystemBrightness.setOnClickListener(brightClickListener);

		btnBrightTouchChg = (Button) layoutBrightness.findViewById(R.id.btn_bright_touch_chg);
		btnBrightTouchChg.setOnClickListener(brightClickListener);
		btnBrightTouchChg.setSelected(SettingContent.getInstance().isFollowSystemBright());
		panelBrightTouchChg = layoutBrightness.findViewById(R.id.panel_bright_touch_chg);
		// This later call sets the starting state of the touch-change button from its own flag.
		btnBrightTouchChg.setSelected(SettingContent.getInstance().isBrightTouchChg());
		panelBrightTouchChg.setOnClickListener(brightClickListener);

		spLine = layoutBrightness.findViewById(R.id.sp_line);
		spLine2 = layoutBrightness.findViewById(R.id.sp_line2);

		hideAnim = AnimationUtils.loadAnimation(activity, R.anim.changdu_hide_anim);
		showAnim = AnimationUtils.loadAnimation(activity, R.anim.changdu_show_anim);

		// Both animations run for 150 ms whatever duration the anim resources declare.
		hideAnim.setDuration(150);
		showAnim.setDuration(150);
	}

	/**
	 * In battery-low mode this reads the SavePower value for the sub-mode: 0 is day, 1 is night, 3
	 * is low battery and any other is day. Otherwise it reads SettingContent.
	 * saveBrightnessProgress writes with the same mapping, so reads and writes match.
	 */
	private int getBrightness()
	{
		int brightness = 0;
		if (settingContent.getMode() == SavePower.BATTERYLOW)
		{
			// 按省电模式下的子模式取对应的亮度值
			switch (SavePower.getInstance().getMode())
			{
			case 0:
				brightness = SavePower.getInstance().getDayScreenLightValue();
				break;
			case 1:
				brightness = SavePower.getInstance().getNightScreenLightValue();
				break;
			case 3:
				brightness = SavePower.getInstance().getLowBatteryScreenLightValue();
				break;
			default:
				brightness = SavePower.getInstance().getDayScreenLightValue();
				break;
			}
		}
		else
		{
			brightness = settingContent.getScreenBrightness();
		}
		return brightness;
	}

	/**
	 * A failed inflation is caught and leaves layoutBrightness null. The panel is added full width
	 * and content height at the bottom, but only for a FrameLayout or RelativeLayout shell; any
	 * other ViewGroup gets nothing added.
	 */
	private void addViews2Shell()
	{
		try
		{
			layoutBrightness = View.inflate(activity, R.layout.changdu_layout_brightness, null);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		if (layoutBrightness != null)
		{
			if (this.layoutShell instanceof FrameLayout)
			{
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.BOTTOM;
				this.layoutShell.addView(layoutBrightness, params);
			}
			else if (this.layoutShell instanceof RelativeLayout)
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				this.layoutShell.addView(layoutBrightness, params);
			}
		}
	}

	private void setTxtPercent(int bright)
	{
		if (this.txtPercent != null)
		{
			try
			{
				// The percentage is truncated. For example, 128/255 × 100 = 50.19 gives "50%", and
				// 255 gives "100%".
				this.txtPercent.setText((int) (bright / (double) BRIGHT_MAX_PROGRESS * 100) + "%");
			}
			catch (StackOverflowError e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Computes the same stored value as getBrightness and formats it like setTxtPercent(int).
	 */
	private void setTxtPercent()
	{
		if (this.txtPercent != null)
		{
			SettingContent settingContent = SettingContent.getInstance();
			int brightness = 0;
			if (settingContent.getMode() == SavePower.BATTERYLOW)
			{
				switch (SavePower.getInstance().getMode())
				{
				case 0:
					brightness = SavePower.getInstance().getDayScreenLightValue();
					break;
				case 1:
					brightness = SavePower.getInstance().getNightScreenLightValue();
					break;
				case 3:
					brightness = SavePower.getInstance().getLowBatteryScreenLightValue();
					break;
				default:
					brightness = SavePower.getInstance().getDayScreenLightValue();
					break;
				}
			}
			else
			{
				brightness = settingContent.getScreenBrightness();
			}
			this.txtPercent.setText((int) (brightness / (double) BRIGHT_MAX_PROGRESS * 100) + "%");
		}
	}

	/**
	 * Turns every manual brightness control on or off as one group; the toggles stay enabled.
	 */
	private void setViewEnabled(boolean isEnabled)
	{
		if (this.panelBrightnessOpeat != null)
			panelBrightnessOpeat.setEnabled(isEnabled);

		if (this.btnMaxishBrightness != null)
			btnMaxishBrightness.setEnabled(isEnabled);
		if (this.panelMinishBrightness != null)
			panelMinishBrightness.setEnabled(isEnabled);

		if (this.btnMinishBrightness != null)
			btnMinishBrightness.setEnabled(isEnabled);

		if (this.panelMaxishBrightness != null)
			panelMaxishBrightness.setEnabled(isEnabled);

		if (this.barBrightness != null)
		{
			barBrightness.setEnabled(isEnabled);
			ViewHelper.forceRefreshProgress(barBrightness);
		}
	}

	/**
	 * Panel methods run only when this holds: a live activity that is not finishing, and the main
	 * thread.
	 */
	private boolean check()
	{
		return (activity != null && !activity.isFinishing() && Utils.isRunningInMainThread());
	}

	/**
	 * While dragging, only user moves apply brightness live and cancel a pending hide. The value
	 * is stored once, on release, which then starts the hide timer.
	 */
	private SeekBar.OnSeekBarChangeListener brightChangeListener = new SeekBar.OnSeekBarChangeListener()
	{

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			int progress = seekBar.getProgress();
			saveBrightnessProgress(progress);
			delayedHideBrightnessMessage();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			if (fromUser)
			{
				if (brightnessHandler.hasMessages(MESSAGE_BRIGHTNESS_HIDE))
					brightnessHandler.removeMessages(MESSAGE_BRIGHTNESS_HIDE);

				setBrightness(activity, progress);
				setBrightButton(progress);
				setTxtPercent(progress);
			}
		}
	};

	public View.OnClickListener panelBrightListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
		}
	};
	/**
	 * Starts from the stored value, not the slider. For example, 5 − 10 = −5 is clamped to 0. The
	 * value is saved before the slider moves; that move reports fromUser false, so brightness is
	 * applied once, explicitly.
	 */
	private View.OnClickListener minishBrightnessListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			int brightness = 0;
			brightness = getBrightness();
			brightness -= STEP_BRIGHTNESS;
			brightness = brightness > BRIGHT_MIN_PROGRESS ? brightness : BRIGHT_MIN_PROGRESS;

			saveBrightnessProgress(brightness);
			if (barBrightness != null)
				barBrightness.setProgress(brightness);

			setBrightness(activity, brightness);
			setBrightButton(brightness);
			setTxtPercent(brightness);
			delayedHideBrightnessMessage();
		}
	};

	/**
	 * Mirrors the minus control. For example, 250 + 10 = 260 is clamped to 255, and that value is
	 * then saved, shown and applied.
	 */
	private View.OnClickListener maxishBrightnessListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			int brightness = 0;

			brightness = getBrightness();
			brightness += STEP_BRIGHTNESS;
			brightness = brightness < BRIGHT_MAX_PROGRESS ? brightness : BRIGHT_MAX_PROGRESS;

			saveBrightnessProgress(brightness);
			if (barBrightness != null)
				barBrightness.setProgress(brightness);

			setBrightness(activity, brightness);
			setBrightButton(brightness);
			setTxtPercent(brightness);
			delayedHideBrightnessMessage();
		}
	};

	/**
	 * At 0 the minus button is selected and disabled; at 255 the plus button is. Any value between
	 * re-enables both. For example, 128 enables both, and 255 disables plus.
	 */
	private void setBrightButton(int brightness)
	{
		if (this.btnMaxishBrightness == null || this.btnMinishBrightness == null)
			return;

		if (brightness <= 0)
		{
			btnMinishBrightness.setSelected(true);
			btnMinishBrightness.setEnabled(false);
		}
		else if (brightness >= BRIGHT_MAX_PROGRESS)
		{
			btnMaxishBrightness.setSelected(true);
			btnMaxishBrightness.setEnabled(false);
		}
		else
		{
			btnMaxishBrightness.setSelected(false);
			btnMaxishBrightness.setEnabled(true);
			btnMinishBrightness.setSelected(false);
			btnMinishBrightness.setEnabled(true);
		}
	}

	/**
	 * In battery-low mode the value goes to the SavePower field for the current sub-mode, and
	 * saveParams persists it. Otherwise SettingContent stores it.
	 */
	private void saveBrightnessProgress(int progress)
	{
		SettingContent settingContent = SettingContent.getInstance();
		if (settingContent.getMode() == SavePower.BATTERYLOW)
		{
			switch (SavePower.getInstance().getMode())
			{
			case 0:
				SavePower.getInstance().setDayScreenLightValue(progress);
				break;
			case 1:
				SavePower.getInstance().setNightScreenLightValue(progress);
				break;
			case 3:
				SavePower.getInstance().setLowBatteryScreenLightValue(progress);
				break;
			default:
				SavePower.getInstance().setDayScreenLightValue(progress);
				break;
			}
			SavePower.getInstance().saveParams();
		}
		else
		{
			settingContent.setScreenBrightness(progress);
		}
	}

	/**
	 * Removes any queued hide before posting, so at most one is pending and each interaction
	 * restarts the three-second timer.
	 */
	private void delayedHideBrightnessMessage()
	{
		if (brightnessHandler.hasMessages(MESSAGE_BRIGHTNESS_HIDE))
			brightnessHandler.removeMessages(MESSAGE_BRIGHTNESS_HIDE);

		brightnessHandler.sendEmptyMessageDelayed(MESSAGE_BRIGHTNESS_HIDE, DELAYED_TIME_HIDE);

	}

	/**
	 * Each checkbox and its row share this listener and are told apart by id. The follow-system
	 * branch flips the state, disables manual controls, stores the flag, applies it and cancels
	 * the auto-hide. The touch-change branch only flips and stores its flag.
	 */
	private View.OnClickListener brightClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.btn_system_bright || v.getId() == R.id.panel_system_bright)
			{
				if (btnSystemBright != null)
				{
					boolean isFollowSystemBrightness = !btnSystemBright.isSelected();
					btnSystemBright.setSelected(isFollowSystemBrightness);
					setViewEnabled(!isFollowSystemBrightness);
					SettingContent.getInstance().setFollowSystemBright(isFollowSystemBrightness);
					setFollowSystemBrightness(activity, isFollowSystemBrightness);
					if (brightnessHandler.hasMessages(MESSAGE_BRIGHTNESS_HIDE))
						brightnessHandler.removeMessages(MESSAGE_BRIGHTNESS_HIDE);

				}
			}
			else if (v.getId() == R.id.panel_bright_touch_chg || v.getId()==R.id.btn_bright_touch_chg)
			{
				if (btnBrightTouchChg != null)
				{
					boolean isTouchChg = !btnBrightTouchChg.isSelected();
					btnBrightTouchChg.setSelected(isTouchChg);
					SettingContent.getInstance().setBrightTouchChg(isTouchChg);
				}
			}
		}
	};

	/**
	 * A Handler built with no arguments binds to the constructing thread's Looper; the factory
	 * guarantees that is the main thread.
	 */
	private Handler brightnessHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MESSAGE_BRIGHTNESS_HIDE:
				hideBrightnessPanel();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * 设置当夜间模式时候亮度调节显示这天模式
	 * 
	 * @param forceDayMode
	 */
	public void setForceDayMode(boolean forceDayMode)
	{
		// Read only when showBrightnessPanel reskins, so it affects the look at the next reskin.
		this.forceDayMode = forceDayMode;
	}

	/**
	 * 获取亮度数据
	 */
	public int getBrightData()
	{
		// Returns the same mode-dependent stored value that the panel shows.
		return getBrightness();
	}

	/**
	 * 设置亮度数据，进度和背景亮度
	 * 
	 * @param brightness
	 *            传入进度值
	 */
	public void setProgressData(int brightness)
	{
		// Applies the value to the window and updates the buttons and label. It neither persists
		// nor moves the slider; saveProgressData persists.
		setBrightness(activity, brightness);
		setBrightButton(brightness);
		setTxtPercent(brightness);

	}

	/**
	 * 保存亮度
	 * 
	 * @param brightness
	 *            亮度值
	 */
	public void saveProgressData(int brightness)
	{
		saveBrightnessProgress(brightness);
	}

	/**
	 * 处理是否跟随系统亮度
	 * 
	 * @param isFollower
	 *            true 跟随系 统亮度 ；false 不跟随亮度
	 */
	public void userSystemLight(boolean isFollower)
	{
		// Stores the flag and applies it, but leaves btnSystemBright and the manual controls'
		// enabled state untouched until the next showBrightnessPanel.
		SettingContent.getInstance().setFollowSystemBright(isFollower);
		setFollowSystemBrightness(activity, isFollower);
	}
}
