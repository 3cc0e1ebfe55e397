package com.tormelin.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormelin.ChangduLib;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job I6: the reading settings, kept apart for day and night, and their reset. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReadingSettingsTest {
	@Test
	public void settingsFollowTheModeAndReset() {
		ChangduLib.initialize(RuntimeEnvironment.getApplication(), 1);
		SettingContent setting = SettingContent.getInstance();
		assertTrue(setting.getDayMode());

		setting.setTextSize(3, true);
		setting.setDayMode(false);
		assertEquals(8, setting.getTextSize());
		setting.setDayMode(true);
		assertEquals(3, SettingScheme.getInstance().getTextSize());

		setting.setMarginLeft(20);
		assertEquals(Utils.dipDimensionInteger(20), TextDraw.PADDING_LEFT);

		setting.setDefaultSetting();
		assertEquals(8, setting.getTextSize());
		assertEquals(15, setting.getMarginLeft());
	}
}
