/*
 * Toggles bold, italic and underline for reading text and previews the result in a TextDemoPanel.
 * The state lives in the shared SettingContent instance, where a non-null flag string means the
 * style is on and null means off. Each style has a label view and a selectable button that share
 * one listener; it inverts the stored flag, updates the preview and the button, then clears the
 * page view caches on a worker thread.
 */
package com.tormelin.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.localviewcache.LocalViewCacheUtils;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.common.view.NavigationBar;

/**
 * 用于设置字体类型
 * 
 */

public class SettingFontType extends BaseActivity {
	private NavigationBar navigationBar;//标题栏
	private TextDemoPanel textDemoPanel = null;
	private Button checkBoxBold, checkBoxItalic, checkBoxUnderline;// 三种类型的按钮
	private SettingContent setting;// 保存的设置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changdu_settingfonttype_layout);
		setting = SettingContent.getInstance();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		textDemoPanel = (TextDemoPanel) findViewById(R.id.textDemoPanel);
		// The preview size is the stored size plus 12, and init and loadToScheme run before
		// invalidate so the first draw uses the saved scheme.
		textDemoPanel.setTextsize(setting.getTextSize() + 12);
		textDemoPanel.setPadding(5, 20, 5, 0);
		// 加载配置
		textDemoPanel.init();
		textDemoPanel.loadToScheme();
		textDemoPanel.invalidate();

		checkBoxBold = (Button) findViewById(R.id.fond_bold_selected);
		// The button's selected state mirrors the stored flag, with non-null meaning selected.
		checkBoxBold.setSelected(setting.getBoldFlag() != null);
		checkBoxBold.setOnClickListener(checkedChangeListener);
		// 字体倾斜
		checkBoxItalic = (Button) findViewById(R.id.font_italy_selected);
		checkBoxItalic.setSelected(setting.getItalicFlag() != null);
		checkBoxItalic.setOnClickListener(checkedChangeListener);
		// 下划线
		checkBoxUnderline = (Button) findViewById(R.id.font_underline_selected);
		checkBoxUnderline.setSelected(setting.getUnderLineFlag() != null);
		checkBoxUnderline.setOnClickListener(checkedChangeListener);

		findViewById(R.id.font_bold).setOnClickListener(checkedChangeListener);
		findViewById(R.id.font_italy).setOnClickListener(
				checkedChangeListener);
		findViewById(R.id.font_underline).setOnClickListener(
				checkedChangeListener);
	}

	// 加粗或者不加粗
	private void setFontBold(boolean checked) {
		textDemoPanel.setBold(checked);
		textDemoPanel.invalidate();
		checkBoxBold.setSelected(checked);
		// Turning a style on stores a marker string and turning it off stores null; only turning
		// it on clears the optimal setting, while turning it off leaves that setting unchanged.
		String font = checked ? "bold" : null;
		setting.setTextBold(font);
		if (font != null) {
			setting.setOptimal(false);
		}
	}

	// 倾斜
	private void setFontItaly(boolean checked) {
		textDemoPanel.setItalic(checked);
		textDemoPanel.invalidate();
		checkBoxItalic.setSelected(checked);
		String font = checked ? "italy" : null;
		setting.setTextItaly(font);
		if (font != null) {
			setting.setOptimal(false);
		}
	}

	// 下划线
	private void setFontUnderline(boolean checked) {
		textDemoPanel.setUnderLine(checked);
		textDemoPanel.invalidate();
		checkBoxUnderline.setSelected(checked);
		String font = checked ? "unline" : null;
		setting.setTextUnderLine(font);
		if (font != null) {
			setting.setOptimal(false);
		}
	}

	private View.OnClickListener checkedChangeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.font_bold || id == R.id.fond_bold_selected) {
				// The new state is the inverse of the stored flag, so a null flag turns the style
				// on; the label id and the button id toggle the same way.
				setFontBold(setting.getBoldFlag() == null);
			} else if (id == R.id.font_italy || id == R.id.font_italy_selected) {
				setFontItaly(setting.getItalicFlag() == null);
			} else if (id == R.id.font_underline || id == R.id.font_underline_selected) {
				setFontUnderline(setting.getUnderLineFlag() == null);
			}
			// Runs after every click, even one with an unmatched id, and clears both the stored
			// view cache and the in-memory cache map so pages are laid out again with the new
			// style.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 清空缓存
					LocalViewCacheUtils.deleteAllCache();
					ApplicationInit.clearLocalViewCacheMap();
				}
			}).start();
		}
	};
}
