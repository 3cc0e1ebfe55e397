package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookplayer.PlayerUiController;
import com.tormelin.common.BitmapHelper;
import com.tormelin.setting.SettingContent;
import com.tormelin.setting.SettingScheme;
import com.tormelin.setting.SettingSchemeLoader;
import com.tormelin.util.Conver;
import com.tormelin.util.Utils;

import java.io.File;
import java.io.FileFilter;

public class TextViewerActivity extends ViewerActivity {

	private Conver conver = new Conver();

	private int dataNum = 0;

	private SettingScheme[] dayModeSettingSchemes = null;
	private SettingScheme[] nightModeSettingSchemes = null;

	private Drawable[] drawables = null;

	private boolean _isDayMode = true;

	private Drawable[] drawablesDayMode = null;

	private Drawable[] drawablesNightMode = null;

	private int itemSelect;

	private PlayerUiController bookPlayUiController = null;

	private View.OnClickListener colorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A view with no tag is treated as position 0.
			int position = 0;
			if (v.getTag() != null) {
				position = ((Integer) v.getTag()).intValue();
			}

			// A tap on the background image is forwarded as a click on that grid item, with id 0.
			onItemClickListener.onItemClick(schemeGridView, v, position, 0);
		}
	};

	class DataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// 只有一项时多显示一项
			if (dataNum == 1) {
				return dataNum + 1;
			}
			else {
				return dataNum;
			}
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			if (view == null) {
				view = View.inflate(TextViewerActivity.this, R.layout.changdu_text_scheme_item, null);
			}

			ViewHolder viewHolder = (ViewHolder) view.getTag();
			if (viewHolder == null) {
				// The holder is built once per inflated view, so its listeners and fixed styling
				// are attached only once.
				viewHolder = new ViewHolder((ImageView) view.findViewById(R.id.magazinemanagerimage),
						(TextView) view.findViewById(R.id.magazine_name), (TextView) view
								.findViewById(R.id.subscribe_time),
						(ImageView) view.findViewById(R.id.scheme_selected),
						(ImageView) view.findViewById(R.id.img_scheme_background));
				viewHolder.backgroudView.setOnClickListener(colorClickListener);
				viewHolder.backgroudView.setOnLongClickListener(colorLongClickListener);
				viewHolder.timeTextView.setVisibility(View.GONE);
				viewHolder.schemeName.setTextColor(getResources().getColor(R.color.common_gray));

				view.setTag(viewHolder);
			}
			String schemeName = "";
			if (_isDayMode) {
				schemeName = SettingContent.getInstance().getDayModeSchemeName();
			} else {
				schemeName = SettingContent.getInstance().getNightModeSchemeName();
			}
			String title = null; // 标题
			Drawable drawable = null; // 背景
			Resources resources = getResources();
			boolean lastSelected = false;
			SettingScheme setting = null;
			int textColor = 0;

			if (isLastSelected(position)) {
				lastSelected = true;
				title = resources.getString(R.string.custom_color);
				setting = SettingSchemeLoader.loadSettingScheme(Utils.getSchemeName());
				if (setting != null) {
					drawable = BitmapHelper.createBackgroupThumbWithImagePath(setting);
				} else {
					// With no saved custom scheme, the thumbnail uses the default colours of the
					// mode being displayed, not of the mode this list shows.
					if (!SettingContent.getInstance().getDisplayingDayMode()) {
						int[] colors = SettingContent.getDefaultColorNightMode();
						drawable = BitmapHelper.createBackgroupThumb(colors[0], colors[1], null);
					} else {
						int[] colors = SettingContent.getDefaultColorDayMode();
						drawable = BitmapHelper.createBackgroupThumb(colors[0], colors[1], null);
					}
				}
				viewHolder.schemeName.setVisibility(View.GONE);
			} else {
				SettingScheme[] settingSchemes = null;
				if (_isDayMode) {
					settingSchemes = dayModeSettingSchemes;
				} else {
					settingSchemes = nightModeSettingSchemes;
				}

				// With dataNum 1 the adapter reports two rows, so a position can lie past the
				// scheme array; such rows leave setting null.
				if (settingSchemes != null && settingSchemes.length > 0 && position < settingSchemes.length) {
					setting = settingSchemes[position];
					if (setting != null) {
						title = setting.getTitle();

						Drawable[] drawables1 = null;
						if (_isDayMode) {
							drawables1 = drawablesDayMode;
						} else {
							drawables1 = drawablesNightMode;
						}
						// A NullPointerException here is only logged, and drawable keeps whatever
						// value it already had.
						try {
							// Background type 1 takes the drawable preloaded at the same position
							// for the current mode; any other type is drawn as a solid colour.
							if (setting.getBackgroundType() == 1) {
								if (drawables1 != null && drawables1.length > 0 && position < drawables1.length) {
									drawable = drawables1[position];
								}
								if (drawable == null && !BitmapHelper.isBitmapRecycled(drawable)) {
									drawable = resources.getDrawable(R.drawable.changdu_default_cover);
								}
							} else {
								drawable = new ColorDrawable(setting.getBackgroundColor());
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						textColor = (setting.getTextColor());
					}
				}
			}

			// A row that has no scheme and is not the custom row is not rebound, so a recycled
			// view keeps what it showed before.
			if (setting != null || lastSelected) {

				// colorClickListener reads this Integer tag back as the row position, so it must
				// be set on every bind, because recycled views carry the tag of their old row.
				viewHolder.backgroudView.setTag(Integer.valueOf(position));

				viewHolder.backgroudView.setBackgroundDrawable(drawable);
				viewHolder.schemeName.setText(title);
				viewHolder.schemeName.setTextColor(textColor);

				// The custom row may have no scheme, so the current time stands in as its creation
				// time.
				long createTime = System.currentTimeMillis();
				if (null != setting) {
					createTime = setting.getCreateTime();
				}
				String dateString = Utils.getDateFromMills(createTime, "yyyy-MM-dd");
				viewHolder.timeTextView
						.setText(getResources().getString(R.string.label_create_time) + dateString);

				viewHolder.selectedView.setTag(position);
				// A row is marked selected when the saved scheme name equals the title, directly
				// or after ConverToSimplified on both. The custom row also matches a saved name
				// ending in "_" plus its title, e.g. "abc_Custom" for title "Custom". itemSelect
				// keeps the position of the last matching row bound.
				if (schemeName != null && title != null) {
					if (schemeName.equals(title)
							|| (ApplicationInit.conver.ConverToSimplified(schemeName).equals(ApplicationInit.conver
									.ConverToSimplified(title)))
							|| (lastSelected && (schemeName.endsWith("_" + title) || (ApplicationInit.conver
									.ConverToSimplified(schemeName).endsWith(ApplicationInit.conver
									.ConverToSimplified("_" + title)))))) {
						viewHolder.imgSchemeBg.setSelected(true);
						itemSelect = position;
					} else {
						viewHolder.imgSchemeBg.setSelected(false);
					}
				}
			}

			return view;
		}

		private class ViewHolder {
			public ImageView backgroudView;
			public TextView schemeName;
			public TextView timeTextView;
			public ImageView selectedView;
			public ImageView imgSchemeBg;

			public ViewHolder(ImageView isImageView, TextView nameTextView, TextView timeTextView,
					ImageView imageView, ImageView imgSchemeBg) {
				this.backgroudView = isImageView;
				this.schemeName = nameTextView;
				this.timeTextView = timeTextView;
				this.selectedView = imageView;
				this.imgSchemeBg = imgSchemeBg;
			}
		}

	}

	/** 文件过滤 */
	public class BookFileFilter implements FileFilter {

		@Override
		public boolean accept(File file) {

			if (isType(file.getName(), R.array.fileEndingText)) {
				return true;
			}

			return false;
		}
	}

	/** 关屏 事件监听 */
	private class ScreenChangeIntentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				onScreenOff();
			}
		}
	}

	private class ViewTag {
		public boolean hasClicked;

		private ViewTag(boolean hasClicked) {
			this.hasClicked = hasClicked;
		}
	}
	
	public class ButtonBroadcastReceiver extends BroadcastReceiver{  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            if(action.equals("com.tormelin.notifications.intent.action.ButtonClick"))  
            {  
                // A missing ButtonId gives 0 and falls to the default branch, which does nothing.
                int buttonId = intent.getIntExtra("ButtonId", 0);  
                switch (buttonId) {  
                case 2:  
                	if(bookPlayUiController != null){
                		// Play state 1 pauses; any other state resumes. The notification is
                		// refreshed even when there is no controller.
                		if(getPlayState() == 1){
                			bookPlayUiController.pausePlay();
                			showListenSetting(true);
                		}else{
                			bookPlayUiController.resumePlay();
                			bookPlayUiController.hideListenSetting(false);
                		}
                	}
                	sendListenNotification();
                	break;
                case 3:  
                	if(bookPlayUiController != null){
                		bookPlayUiController.quitReadMode();
                		// The controller is cleared so later button clicks skip it.
                		bookPlayUiController = null;
                	}
                	closeListenNotification();
                	break;  
                default:  
                    break;  
                }  
            }  
        }  
    }  
}
