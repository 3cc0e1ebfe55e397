/*
 * Lists saved reading-style schemes and lets the user apply or delete one; each scheme is a
 * subfolder of the SettingScheme storage directory holding a scheme.ini. loadData reads each
 * folder's ini line by line into a SettingScheme array that stays index-aligned with files, then
 * builds a DataAdapter that draws rows from those two arrays. Tapping a row opens a single-choice
 * dialog: the first choice copies the scheme's values into settingContent, and any other choice
 * deletes the folder on a worker thread. Both paths then post to handler, which reloads the data,
 * hides the waiting indicator and rebuilds the list on the main thread; onResume does the same
 * reload each time the screen returns.
 */
package com.tormelin.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.BaseActivity;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.view.ColorPickerView;
import com.tormelin.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 用于保存字体设置方案
 * 
 */
public class SettingFont extends BaseActivity{
	/**
	 * Kept in a field so the choice callback can dismiss the dialog after acting on the selection.
	 */
	private AlertDialog customDialog;//提示对话框
	private ListView listView = null;//列表
	/**
	 * Number of scheme folders found by the last loadData; the adapter reports it as its count, so
	 * it must match the length of settingSchemes.
	 */
	private int dataNum = 0;//保存列表项个数
	/**
	 * Result of listFiles on the scheme directory, or null when it cannot be listed; files[i] and
	 * settingSchemes[i] always describe the same scheme.
	 */
	private File files[] = null;//保存各个子文件夹
	private SettingScheme[] settingSchemes = null;//保存各个文件夹中文件的内容
	private DataAdapter adapter = null;//适配器
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the view is created here; the adapter and listener are attached in initView, after
		// onResume has loaded the data.
		listView = new ListView(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up schemes saved or removed while this screen was
		// hidden, and initView must follow because loadData replaces the adapter.
		loadData();
		initView();
	}
	
	/**
	 * 界面初始化
	 */
	private void initView(){
		// 加载适配器
		listView.setAdapter(adapter);
		//设置点击监听器
		listView.setOnItemClickListener(onItemClickListener);
		// Runs again on each reload, so the list view is set as the activity content every time.
		setContentView(listView);		
	}
	
	/***
	 * 设置列表单击事件
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parentView, View itemView, final int position,
				long itemId) {
			customDialog = new AlertDialog.Builder(SettingFont.this)
			.setTitle(R.string.save_setting_scheme)
			.setSingleChoiceItems(R.array.scheme_operation,-1,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Index 0 of the scheme_operation array applies the scheme; every other index
					// falls through to deletion.
					if (which == 0) {
						int backgroundType;
						backgroundType = settingSchemes[position].getBackgroundType();
						settingContent.setSettingSchemeName(files[position].getName());
						// The background type is set before the image path or color, so
						// settingContent receives the value that matches the type.
						settingContent.setBackgroundType(backgroundType);
						if (backgroundType == SettingScheme.getBACKGROUND_TYPE_IMAGE()) {
							settingContent.setBackgroundImagePath(settingSchemes[position].getBackgroundImagePath());
						}else{
							settingContent.setBackgroundColor(settingSchemes[position].getBackgroundColor());
						}						
						settingContent.setTextColor(settingSchemes[position].getTextColor(),0);
						settingContent.setTextSize(settingSchemes[position].getTextSize(),true);
						settingContent.setTextStyleIndex(settingSchemes[position].getStyleIndex());
						settingContent.setHSpace(settingSchemes[position].getHSpacing());
						settingContent.setVSpace(settingSchemes[position].getVSpacing());						
						settingContent.setBoldFlag(settingSchemes[position].getBoldFlag());
						settingContent.setUnderLineFlag(settingSchemes[position].getUnderLineFlag());
						settingContent.setTextItaly(settingSchemes[position].getItalicFlag());
						//菜单的颜色
						settingContent.setChapterLineColor(settingSchemes[position].getChapterLineColor());
						settingContent.setTitleLineColor(settingSchemes[position].getTitleLineColor());						
						settingContent.setChapterBgColor(settingSchemes[position].getChapterBgColor());
						settingContent.setChapterTextColor(settingSchemes[position].getChapterTextColor());
						// 显示保存中的提示
						showWaiting(0);
						// The thread only posts a message, so the reload still happens on the main
						// thread through handler, after the settings above are written.
						new Thread() {
							@Override
							public void run() {
								//发送消息，加载数据，初始化列表
								handler.sendEmptyMessage(0);
							}
						}.start();
						customDialog.dismiss();
					}else {
						// 显示保存中的提示
						showWaiting(0);
						new Thread() {
							@Override
							public void run() {
								//删除文件夹和文件夹中的ini文件
								String iniPath = files[position].getAbsolutePath() + "/scheme.ini";
								File iniFile = new File(iniPath);
								iniFile.delete();
								files[position].delete();
								//发送消息，初始化列表
								handler.sendEmptyMessage(0);
							}
						}.start();
						customDialog.dismiss();
					}
				}
			})
			.create();
			customDialog.show();
		}
	};

	/**
	 * 单击应用按钮事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			// 显示保存中的提示
			showWaiting(0);
			new Thread() {
				@Override
				public void run() {
					// 应用设置方案
					int backgroundType;					
					backgroundType = settingSchemes[id].getBackgroundType();
					settingContent.setSettingSchemeName(files[id].getName());
					settingContent.setBackgroundType(backgroundType);
					if (backgroundType == SettingScheme.getBACKGROUND_TYPE_IMAGE()) {
						settingContent.setBackgroundImagePath(settingSchemes[id].getBackgroundImagePath());
					}else{
						settingContent.setBackgroundColor(settingSchemes[id].getBackgroundColor());
					}
					settingContent.setTextColor(settingSchemes[id].getTextColor(),0);
					settingContent.setTextSize(settingSchemes[id].getTextSize(),true);
					settingContent.setTextStyleIndex(settingSchemes[id].getStyleIndex());
					settingContent.setHSpace(settingSchemes[id].getHSpacing());
					settingContent.setVSpace(settingSchemes[id].getVSpacing());
					settingContent.setBoldFlag(settingSchemes[id].getBoldFlag());
					settingContent.setUnderLineFlag(settingSchemes[id].getUnderLineFlag());
					settingContent.setTextItaly(settingSchemes[id].getItalicFlag());
					//菜单的颜色
					settingContent.setChapterLineColor(settingSchemes[id].getChapterLineColor());
					settingContent.setTitleLineColor(settingSchemes[id].getTitleLineColor());
					//设置方案背景
					settingContent.setChapterBgColor(settingSchemes[id].getChapterBgColor());
					//设置方案的文字颜色
					settingContent.setChapterTextColor(settingSchemes[id].getChapterTextColor());
					//发送消息，加载数据，初始化列表
					handler.sendEmptyMessage(0);
				}
			}.start();
		}
	};
	
	/**
	 * 单击删除按钮事件
	 */
	private View.OnClickListener deleteButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			// 显示保存中的提示
			showWaiting(0);
			new Thread() {
				@Override
				public void run() {
					// 删除设置方案
					String iniPath = files[id].getAbsolutePath() + "/scheme.ini";
					File iniFile = new File(iniPath);
					iniFile.delete();
					files[id].delete();					
					//发送消息，初始化列表
					handler.sendEmptyMessage(0);
				}
			}.start();
		}
	};
	
	/**
	 * Created on the main thread, so handleMessage runs there; every worker thread in this class
	 * ends by posting message 0, and any message triggers a full reload.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			loadData();
			hideWaiting();
			initView();
		}
	};
	
	/**
	 * 加载数据
	 */
	private void loadData(){
		// 获取设置方案存储目录
		String path = StorageUtils.getAbsolutePathIgnoreExist("/SettingScheme/");
		File parentFile = new File(path);
		// listFiles returns null when the path is missing or is not a directory, which leaves zero
		// schemes; every entry found, folder or not, is treated as a scheme.
		File[] subfiles = parentFile.listFiles();
		if (subfiles != null) {
			// 获得子文件夹个数
			dataNum = subfiles.length;
		}else{
			dataNum = 0;
		}
		files = subfiles;
		settingSchemes = new SettingScheme[dataNum];
		// 读取每一个子文件夹中的ini文件
		for (int i = 0; i < dataNum; i++) {
			settingSchemes[i] = new SettingScheme();
			// 获得ini文件路径
			String iniPath = subfiles[i].getAbsolutePath() + "/scheme.ini";
			RandomAccessFile fileReader = null;
			// Any exception while reading one file, such as a missing scheme.ini, a short file or
			// a bad number, is swallowed below. The scheme keeps the values parsed so far and its
			// defaults for the rest, and the loop moves on to the next folder.
			try {
				// 以只读的方式打开ini文件
				fileReader = new RandomAccessFile(new File(iniPath), "r");
				String content = null;
				content = fileReader.readLine();
				// Lines are read in a fixed order, and each fixed offset drops that line's key
				// prefix; with offset 15, a line whose first 15 characters are the key leaves only
				// the number for parseInt.
				content = content.substring(15);
				settingSchemes[i].setBackgroundType(Integer.parseInt(content));
				// The second line holds an image path for image backgrounds and a color otherwise,
				// so its offset depends on the type just read.
				if (settingSchemes[i].getBackgroundType() == SettingScheme.BACKGROUND_TYPE_IMAGE) {
					content = fileReader.readLine();
					content = content.substring(20);
					settingSchemes[i].setBackgroundImagePath(content);
				}else{
					content = fileReader.readLine();
					content = content.substring(16);
					settingSchemes[i].setBackgroundColor(Integer.parseInt(content));
				}
				content = fileReader.readLine();
				content = content.substring(10);
				settingSchemes[i].setTextColor(Integer.parseInt(content));
				content = fileReader.readLine();
				content = content.substring(9);
				settingSchemes[i].setTextSize(Integer.parseInt(content));
				content = fileReader.readLine();
				content = content.substring(11);
				settingSchemes[i].setStyleIndex(Integer.parseInt(content));
				content = fileReader.readLine();
				content = content.substring(9);
				settingSchemes[i].setHSpacing(Integer.parseInt(content));
				content = fileReader.readLine();
				content = content.substring(9);
				settingSchemes[i].setVSpacing(Integer.parseInt(content));
				content = fileReader.readLine();
				content = content.substring(9);
				// The literal text null marks an unset style flag and is stored as a real null,
				// which SettingFontType reads as off.
				if (!content.equals("null")) {
					settingSchemes[i].setBoldFlag(content);
				}else{
					settingSchemes[i].setBoldFlag(null);
				}
				content = fileReader.readLine();
				content = content.substring(14);
				if (!content.equals("null")) {
					settingSchemes[i].setUnderLineFlag(content);
				}else{
					settingSchemes[i].setUnderLineFlag(null);
				}
				content = fileReader.readLine();
				content = content.substring(11);
				if (!content.equals("null")) {
					settingSchemes[i].setItalicFlag(content);
				}else{
					settingSchemes[i].setItalicFlag(null);
				}
				content = fileReader.readLine();
				content = content.substring(11);
				settingSchemes[i].setCreateTime(Long.parseLong(content));
				String label = "fontStyleName";
				// This read has its own try block: a missing fontStyleName line yields null and is
				// skipped, and a failure here does not stop the rest of the file from being read.
				try {
					content = fileReader.readLine();
					if (null != content) {
						content = content.substring(label.length() + 1);
						settingSchemes[i].setTextStyleName(content);
					}
				} catch (Exception ex) {
				}
				String bg_p1_x = null;
				String bg_p1_y = null;
				String bg_p2_x = null;
				String bg_p2_y = null;
				content = fileReader.readLine();
				// An empty, absent or "null" line falls back to ColorPickerView.FLAG_NONE_POINT,
				// which is then given to Float.parseFloat like a real coordinate.
				if (!TextUtils.isEmpty(content) && !"null".equalsIgnoreCase(content)) {
					bg_p1_x = content.substring(7);
				}else {
					bg_p1_x = ColorPickerView.FLAG_NONE_POINT;
				}
				content = fileReader.readLine();
				if (!TextUtils.isEmpty(content) && !"null".equalsIgnoreCase(content)) {
					bg_p1_y = content.substring(7);
				}else {
					bg_p1_y = ColorPickerView.FLAG_NONE_POINT;
				}
				content = fileReader.readLine();
				if (!TextUtils.isEmpty(content) && !"null".equalsIgnoreCase(content)) {
					bg_p2_x = content.substring(13);
				}else {
					bg_p2_x = ColorPickerView.FLAG_NONE_POINT;
				}
				content = fileReader.readLine();
				if (!TextUtils.isEmpty(content) && !"null".equalsIgnoreCase(content)) {
					bg_p2_y = content.substring(13);
				}else {
					bg_p2_y = ColorPickerView.FLAG_NONE_POINT;
				}
				// The first point comes from the two lines with 7-character prefixes and the
				// second from the two lines with 13-character prefixes.
				settingSchemes[i].setPointF(new PointF[]{new PointF(Float.parseFloat(bg_p1_x), Float.parseFloat(bg_p1_y)), new PointF(Float.parseFloat(bg_p2_x), Float.parseFloat(bg_p2_y))});
				
				String tans1 = null;
				String tans2 = null;
				content = fileReader.readLine();
				if (!TextUtils.isEmpty(content) && !"null".equalsIgnoreCase(content)) {
					tans1 = content.substring(12);
				}else {
					tans1 = ColorPickerView.FLAG_NONE_POINT;
				}
				content = fileReader.readLine();
				if (!TextUtils.isEmpty(content) && !"null".equalsIgnoreCase(content)) {
					tans2 = content.substring(18);
				}else {
					tans2 = ColorPickerView.FLAG_NONE_POINT;
				}
				// The two transparency values follow the same fallback as the points, with
				// prefixes of 12 and 18 characters.
				settingSchemes[i].setTansPercent(new float[]{Float.parseFloat(tans1), Float.parseFloat(tans2)});
				
				// These last four lines are split at the first equals sign instead of at a fixed
				// offset. Without an equals sign, indexOf gives -1, so the whole line goes to
				// parseInt; for example, a bare 123 parses as 123.
				String line = fileReader.readLine();
				content = line.substring(line.indexOf("=") + 1);
				settingSchemes[i].setChapterLineColor(Integer.parseInt(content));
				
				line = fileReader.readLine();
				content = line.substring(line.indexOf("=") + 1);
				settingSchemes[i].setTitleLineColor(Integer.parseInt(content));
				
				line = fileReader.readLine();
				content = line.substring(line.indexOf("=") + 1);
				settingSchemes[i].setChapterBgColor(Integer.parseInt(content));
				
				line = fileReader.readLine();
				content = line.substring(line.indexOf("=") + 1);
				settingSchemes[i].setChapterTextColor(Integer.parseInt(content));
				
				
			} catch (Exception e) {
			} finally {
				// Closing in finally releases the file even when parsing stopped early.
				if (fileReader != null) {
					try {
						fileReader.close();
					} catch (IOException e) {
					}
				}
			}
		}
		//适配器
		adapter = new DataAdapter();
	}

	/**
	 * 适配器
	 */
	class DataAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// The count comes from dataNum, so the adapter must be rebuilt whenever settingSchemes
			// and files are replaced.
			return dataNum;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View item = null;
			item = View.inflate(SettingFont.this, R.layout.changdu_layout_scheme_item, null);
			// 调整item的高度
			item.setPadding(0, 6, 0, 6);
			//获取imageView
			ImageView imageView = (ImageView) item.findViewById(R.id.magazinemanagerimage);
			//设置图标
			if (settingSchemes[position].getBackgroundType() == SettingScheme.BACKGROUND_TYPE_IMAGE) {
				//如果是assets的图片
				Drawable preview = null;
				try {
					 // For image backgrounds, the stored path is opened as an asset; a path that
					 // is not among the assets throws and leaves preview null.
					 InputStream assetStream = getAssets().open(settingSchemes[position].getBackgroundImagePath());
					 try {
						 preview = Drawable.createFromStream(assetStream, settingSchemes[position].getBackgroundImagePath());
					 } finally {
						 assetStream.close();
					 }
				} catch (IOException e) {
				}
				// Drawable.createFromStream can also return null, so both kinds of failure end
				// with the default cover.
				if (preview == null) {
					preview = getResources().getDrawable(R.drawable.changdu_default_cover);
				}
				imageView.setBackgroundDrawable(preview);
			} else {
				imageView.setBackgroundColor(settingSchemes[position].getBackgroundColor());
			}
			//显示方案名称
			TextView textView = (TextView)item.findViewById(R.id.magazine_name);
			textView.setText(getString(R.string.label_scheme_name)+files[position].getName());
			//显示创建时间
			textView = (TextView) item.findViewById(R.id.subscribe_time);
			// The creation time is stored in milliseconds and shown as year-month-day.
			String date = Utils.getDateFromMills(settingSchemes[position].getCreateTime(), "yyyy-MM-dd");
			textView.setText(getString(R.string.label_create_time)+date);
			return item;
		}
		
	}
}
