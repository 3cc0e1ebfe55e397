package com.tormelin.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.ChangduLib;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The reading settings, kept apart for day and night, their reset, and the built-in skins. */
@RunWith(RobolectricTestRunner.class)
public class ReadingSettingsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	@Config(application = android.app.Application.class)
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

	/** A size set in the reader in day mode leaves the night mode's size as it is, after the reader has drawn its page. */
	@Test
	public void theReadersSizeStaysWithItsMode() throws Exception {
		TextViewerActivity viewer = SettingScreensTest.openReader(tmp);
		SettingContent setting = SettingContent.getInstance();
		View screen = viewer.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		// the reader's smaller-font button, one step down from the default 8
		viewer.findViewById(R.id.font_num_min).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(7, setting.getTextSize());
		setting.setDayMode(false);
		assertEquals(8, setting.getTextSize());
		setting.setDayMode(true);
		assertEquals(7, setting.getTextSize());
	}

	/** The skin at position of the reader's skin list, as the list shows it. */
	/** The listed skin of that name (its place in the list depends on what earlier runs chose). */
	private static View skin(GridView skins, String name) {
		for (int i = 0; ; i++) {
			View skin = skins.getAdapter().getView(i, null, skins);
			if (name.equals(title(skin))) return skin;
		}
	}

	private static String title(View skin) {
		return ((TextView) skin.findViewById(R.id.magazine_name)).getText().toString();
	}

	/** Reader menu → 更多: the settings panel lists the built-in skins with their picture or colour; a tap puts one on the page. */
	@Test
	public void builtInSkinsAreListedInTheReaderAndPutOnThePage() throws Exception {
		TextViewerActivity viewer = SettingScreensTest.openReader(tmp);
		// the screen draws the page once, which lays it out
		View screen = viewer.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		viewer.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
		GridView menu = viewer.findViewById(R.id.dragGridView);
		int more = 0;
		while (!viewer.getString(R.string.comment_more).equals(
				((TextView) menu.getAdapter().getView(more, null, menu).findViewById(R.id.item_text)).getText().toString().trim())) {
			more++;
		}
		menu.performItemClick(menu.getAdapter().getView(more, null, menu), more, more);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.settingPanel).getVisibility());

		// the 13 built-in skins but the one kept for night mode, then the custom colour
		GridView skins = viewer.findViewById(R.id.scheme);
		assertEquals(13, skins.getCount());
		View paper = skin(skins, "米黄纸");
		assertTrue(paper.findViewById(R.id.magazinemanagerimage).getBackground() instanceof BitmapDrawable);
		View night = skin(skins, "夜间");
		assertEquals(Color.rgb(30, 30, 30), ((ColorDrawable) night.findViewById(R.id.magazinemanagerimage).getBackground()).getColor());

		night.findViewById(R.id.magazinemanagerimage).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, SettingScheme.getInstance().getBackgroundType());
		assertEquals(Color.rgb(30, 30, 30), SettingScheme.getInstance().getBackgroundColor());
		paper.findViewById(R.id.magazinemanagerimage).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, SettingScheme.getInstance().getBackgroundType());
		assertEquals("TextBackImage/1/image.jpg", SettingScheme.getInstance().getBackgroundImagePath());
	}
}
