/*
 * Lets the user choose a text color and a background color while a preview panel shows both, with
 * an optional background image behind the text. Starting colors, image path and size come from the
 * launching intent, or from the saved bundle after recreation. Points and transparency come from
 * the current scheme or from day or night defaults. Picker changes flow through the listener into
 * invalidateColor, which redraws the preview and sets the changed flags. finish() then reports to
 * the caller with pickerMode as the result code, and when something changed it also writes the
 * edits into the shared SettingContent.
 */
package com.tormelin.setting.color;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.dravonia.lib.R;
import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.common.BitmapHelper;
import com.tormelin.common.view.ColorPickerView;
import com.tormelin.setting.BackgroundChooseActivity;
import com.tormelin.setting.SettingContent;
import com.tormelin.setting.SettingScheme;
import com.tormelin.setting.SettingSchemeLoader;
import com.tormelin.util.Utils;
import com.tormelin.util.file.FileUtil;

import java.io.IOException;
import java.io.InputStream;

public class ColorPickerActivity extends BaseActivity
{
	/**
	 * Index 0 holds the text color and index 1 the background color; the picker's mode value is
	 * used directly as this index.
	 */
	private int[] color = { 0, 0 };
	
	/**
	 * These placeholder points are always replaced in initData, since both of its branches assign
	 * colorPoint.
	 */
	private PointF[] colorPoint = { new PointF(-99999, -99999),
			new PointF(-99999, -99999) };
	
	private float[] tansPercent = { 0f, 0f };
	
	private TextDemoPanel textDraw;
	
	private ColorPickerView colorPickerView;
	
	private SettingScheme scheme;
	
	public static final String TAG_SETTING_MODE = "mode_setting";
	
	/**
	 * Also returned as the result code in finish().
	 */
	private int pickerMode;// 背景或前景
	
	private static final int MSG_SET_COLOR = 2100;
	
	private boolean isTextColorChanged;
	
	private boolean isBackgroundColorChanged;
	
	private Bitmap bitmap;
	
	/**
	 * Pushes the current color, transparency and point arrays back into the picker and redraws it,
	 * but only once the picker view exists.
	 */
	private Handler pickHandler = new Handler() {
		public void handleMessage(Message msg) {
			if ((MSG_SET_COLOR == msg.what) && (colorPickerView != null)) {
				colorPickerView.setColor(color, tansPercent, colorPoint);
				colorPickerView.invalidate();
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changdu_layout_color_picker);
		
		// A fresh launch reads the intent extras, with -1 as the default color and 0 as the
		// default size; recreation reads the keys written by onSaveInstanceState.
		if (savedInstanceState == null) {
			color[0] = getIntent().getIntExtra("font", -1);
			color[1] = getIntent().getIntExtra("bg", -1);
			filePath = getIntent().getStringExtra("bitmap");
			width = getIntent().getIntExtra("width", 0);
			height = getIntent().getIntExtra("height", 0);
		} else {
			color[0] = savedInstanceState.getInt("color_picker_font");
			color[1] = savedInstanceState.getInt("color_picker_bg");
			filePath = savedInstanceState.getString("color_picker_bitmap");
			height = savedInstanceState.getInt("color_picker_height");
			width = savedInstanceState.getInt("color_picker_width");
		}
		
		// initData must run first because initView hands tansPercent and colorPoint to the picker.
		initData();
		
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back goes through finish() so the caller still receives a result.
		case KeyEvent.KEYCODE_BACK:
			finish();
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		
		// With no edits, the caller gets only change=false.
		if (!isTextColorChanged && !isBackgroundColorChanged) {
			Intent intent = new Intent(this, BackgroundChooseActivity.class);
			intent.putExtra("change", false);
			setResult(pickerMode, intent);
		} else {
			
			// Edited points and transparency go into the shared settings singleton; a failure to
			// write the scheme is only logged and does not stop the result.
			SettingContent instance = SettingContent.getInstance();
			instance.setPoint(colorPoint);
			instance.setTansPercent(tansPercent);
			
			if (scheme != null) {
				String schemeName = scheme.getTitle();
				instance.setSettingSchemeName(schemeName);
				
				try {
					FileUtil.writeSettingScheme(schemeName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			instance.setNeedUpdateThemePage(true);
			instance.setPickerColorchanged(2);
			
			Intent intent = new Intent(this, BackgroundChooseActivity.class);
			intent.putExtra("change", true);
			intent.putExtra("font", color[0]);
			intent.putExtra("bg", color[1]);
			setResult(pickerMode, intent);
		}
		// setResult is called above so that the result is attached before the activity closes.
		super.finish();
	}
	
	private void initData() {
		isTextColorChanged = false;
		isBackgroundColorChanged = false;
		pickerMode = getIntent().getIntExtra(TAG_SETTING_MODE, ColorPickerView.MODE_SINGLE);
		// If no scheme loads, defaults are picked by the day or night display mode.
		scheme = SettingSchemeLoader.loadSettingScheme(Utils.getSchemeName());
		if (null != scheme) {
			colorPoint = scheme.getPointF();
			tansPercent = scheme.getTansPercent();
		} else {
			if (!SettingContent.getInstance().getDisplayingDayMode()) {
				colorPoint = SettingContent.getDefaultPointNightMode();
				tansPercent = SettingContent.getDefaultTransparentNightMode();
			} else {
				colorPoint = SettingContent.getDefaultPointDayMode();
				tansPercent = SettingContent.getDefaultTransparentDayMode();
			}
		}
	}
	
	private Bitmap loadBitmap(String filePath) {
		// Paths under TextBackImage/ are bundled assets; others are files
		if (!filePath.contains("TextBackImage/")) {
			return BitmapFactory.decodeFile(filePath);
		} else {
			InputStream is = null;
			
			// Asset images are scaled to the width and height passed in, while file images are
			// returned at their decoded size.
			try {
				is = getAssets().open(filePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Bitmap assetBitmap = BitmapFactory.decodeStream(is);
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			return BitmapHelper.bitmapFillToSize(assetBitmap, width,
					height, null, false);
		}
	}
	
	private void initView() {
		textDraw = (TextDemoPanel) findViewById(R.id.text_draw);
		textDraw.init();
		textDraw.setDrawMode(1);
		textDraw.setParagraphData(getResources().getString(R.string.demo_paragraph_1),getResources().getString(R.string.demo_paragraph_2));
		textDraw.setOnClickListener(clickListener);
		textDraw.setColor(color[0]);
		textDraw.setBackgroundColor(color[1]);
		
		// Without a path no bitmap is loaded, and the preview shows only the background color.
		if (filePath != null) {
			bitmap = loadBitmap(filePath);
		}
		
		if (bitmap != null) {
			textDraw.setBitmap(bitmap);
		}
		
		textDraw.invalidate();
		
		// Any mode value other than the three checked here leaves title at -1, and the picker then
		// gets an empty title.
		int title = -1;
		if (pickerMode == ColorPickerView.MODE_DOUBLE) {
			title = R.string.title_color_picker;
		} else if (pickerMode == ColorPickerView.PICKER_COLOR) {
			title = R.string.title_text_color_picker;
		} else if (pickerMode == ColorPickerView.PICKER_SECEND_COLOR) {
			title = R.string.title_bg_color_picker;
		}
		
		colorPickerView = (ColorPickerView) findViewById(R.id.color_picker);
		colorPickerView.setMode(pickerMode);
		if (title != -1) {
			colorPickerView.setTitle(title);
		} else {
			colorPickerView.setTitle("");
		}
		colorPickerView.setColorPickerBitmapResource(
				R.drawable.changdu_text_color_picker,
				R.drawable.changdu_text_color_selected,
				R.drawable.changdu_text_color_rector);
		colorPickerView.setSecondColorPickerBitmapResource(
				R.drawable.changdu_ground_color_picker,
				R.drawable.changdu_ground_color_selected,
				R.drawable.changdu_ground_color_rector);
		
		colorPickerView.setColor(color, tansPercent, colorPoint);
		colorPickerView
				.setOnColorChangedListener(colorChangedListener);
	}
	
	/**
	 * Stores the color even when the preview is missing, but the changed flags are set only when
	 * the preview exists. Index 1 clears the panel before the new background color is applied; any
	 * other index sets the text color.
	 */
	private void invalidateColor(int index, int color) {
		this.color[index] = color;
		if (textDraw != null) {
			if (index == 1) {
				isBackgroundColorChanged = true;
				textDraw.clear();
				
				textDraw.setBackgroundColor(color);
			} else {
				isTextColorChanged = true;
				textDraw.setColor(color);
			}
			
			textDraw.invalidate();
		}
	}
	
	/**
	 * mode indexes all three arrays, so it must be 0 or 1.
	 */
	private ColorPickerView.OnColorChangedListener colorChangedListener = new ColorPickerView.OnColorChangedListener() {
		@Override
		public void onColorChanged(int mode, int color, float tansPercent,
				PointF point) {
			invalidateColor(mode, color);
			colorPoint[mode] = point;
			ColorPickerActivity.this.tansPercent[mode] = tansPercent;
		}
	};
	
	/**
	 * Tapping the preview closes the screen and returns the result.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Reads the same keys as the restore branch of onCreate; this runs after onCreate, so nothing
	 * here refreshes the preview or the picker.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle outState) {
		super.onRestoreInstanceState(outState);
		
		color[0] = outState.getInt("color_picker_font");
		color[1] = outState.getInt("color_picker_bg");
		filePath  = outState.getString("color_picker_bitmap");
		height = outState.getInt("color_picker_height");
		width = outState.getInt("color_picker_width");
	}
	
	/**
	 * Points and transparency are not saved, because initData reloads them on recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		outState.putInt("color_picker_font", color[0]);
		outState.putInt("color_picker_bg", color[1]);
		outState.putString("color_picker_bitmap", filePath);
		outState.putInt("color_picker_height", height);
		outState.putInt("color_picker_width", width);
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Target size for scaling asset backgrounds; it stays 0 when the extra is absent.
	 */
	int width;
	
	int height;
	
	/**
	 * Source of the preview background: an asset path when it contains TextBackImage/, otherwise a
	 * file path.
	 */
	String filePath;
	
    @Override
    public boolean isNeedExecuteFlingExit() {
        return false;
    }
}
