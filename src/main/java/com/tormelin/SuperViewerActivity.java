package com.tormelin;

import android.os.Bundle;

import com.tormelin.common.BrightnessRegulator;
import com.tormelin.setting.power.ScreenOffManager;

/**
 * Base of the reading screens: the window keeps the screen on as the screen-timeout setting
 * says, or while the reader asks for it (auto-scroll, reading aloud).
 */
public abstract class SuperViewerActivity extends BaseActivity {

	private ScreenOffManager screenOffManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenOffManager = new ScreenOffManager(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (screenOffManager != null) {
			// the setting may have changed on another screen
			screenOffManager.notifyDataSetChanged();
		}
		screenLightSettings();
	}

	/** Applies the reading brightness setting to the window; a screen without it overrides this. */
	protected void screenLightSettings() {
		BrightnessRegulator.resumeBrightness(this);
	}

	/** Keeps the screen on (true) or leaves it to the setting again (false). */
	public void updateKeepScreenOn(boolean keepScreenOn) {
		if (screenOffManager != null) {
			screenOffManager.updateExtra(keepScreenOn);
		}
	}
}
