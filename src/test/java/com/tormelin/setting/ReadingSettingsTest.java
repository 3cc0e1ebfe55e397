package com.tormelin.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.tormelin.ChangduLib;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job I6: the reading settings, kept apart for day and night, their reset, and the built-in skins. */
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

	@Test
	public void builtInSkinsLoadWithImageOrColour() {
		ChangduLib.initialize(RuntimeEnvironment.getApplication(), 1);
		SettingScheme[] skins = SettingSchemeLoader.loadSettingScheme();
		assertEquals(13, skins.length);
		assertEquals(1, skins[0].getBackgroundType());
		assertEquals("TextBackImage/1/image.jpg", skins[0].getBackgroundImagePath());
		assertEquals(2, skins[8].getBackgroundType());
		assertEquals("夜间", skins[8].getTitle());
		assertEquals(Color.rgb(30, 30, 30), skins[8].getBackgroundColor());
	}
}
