/*
 * Binds a list of font entries to item rows and handles taps on them: choosing an installed font,
 * buying one, or starting its download. Each row's badges are worked out from the entry's price,
 * its hasBuy flag, whether a font with that name is installed, and the text style name kept in the
 * shared SettingContent instance. A tap goes to checkTypeface, which either selects the font or
 * leads through showFontPayDialog and getFontDownLoadUrl into executeListene, where a PaymentFlow
 * starts the download. The font list and that shared setting are both read and changed here, and
 * the hosting context is expected to be a TypefaceActivity. After recycle drops the image loader,
 * row images are no longer loaded.
 */
package com.tormelin.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.SystemConst;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.data.DrawablePulloverFactory;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.commonInterface.BaseCommonStruct;
import com.tormelin.commonInterface.CommonInterfaceManager;
import com.tormelin.download.DownloadData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.FontInfo;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.payment.PaymentEntity;
import com.tormelin.payment.PaymentFlow;
import com.tormelin.setting.color.TypefaceEntity;
import com.tormelin.setting.color.TypefaceHelper;
import com.tormelin.zone.ndaction.NdActionExecutor;

import java.io.File;
import java.util.ArrayList;

public class SettingfontPayAdapter extends BaseAdapter  {
	/**
	 * The font list is held by reference, not copied, so the price changes made in checkTypeface
	 * show up in the caller's list too.
	 */
	private LayoutInflater mInflater;
	private ArrayList<FontInfo> fontList;
	private PaymentFlow paymentFlow;
	private IDrawablePullover mDrawablePullover;
	private DataPullover mDataPullover;
	private SettingContent setting;
	Context context;
	/**
	 * This path is rebuilt on every executeListene call and given to the payment flow as the
	 * folder to download into.
	 */
	private String relativePathTypeface;

	public SettingfontPayAdapter(Context context,
			ArrayList<FontInfo> fontList) {
		this.mInflater = LayoutInflater.from(context);
		this.fontList = fontList;
		mDrawablePullover = DrawablePulloverFactory.createDrawablePullover();
		this.mDataPullover = new DataPullover(
				Looper.getMainLooper());
		this.context = context;
		this.setting = SettingContent.getInstance();
		// This must run after setting is assigned, since it reads the current text style name to
		// check that the font is still installed.
		testSettingFont();
	}

	public void setList(ArrayList<FontInfo> fontList) {
		this.fontList = fontList;
	}

	public ArrayList<FontInfo> getList() {
		return fontList;
	}

	@Override
	public int getCount() {
		return fontList.size();
	}

	@Override
	public Object getItem(int position) {
		// Only positions past the end are guarded; such positions return null rather than
		// throwing.
		if (position >= fontList.size()) {
			return null;
		}
		return fontList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids equal positions, and checkTypeface and getFontDownLoadUrl depend on this to find
		// a row's view by id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FontInfo item = fontList.get(position);
		if (convertView == null)
			convertView = mInflater.inflate(
					R.layout.changdu_font_pay_face_item, null);

		FontPayViewHolder holder;
		// A new holder is built only when a recycled view has no holder tag, so each view's child
		// lookups happen once.
		if (convertView.getTag() instanceof FontPayViewHolder) {
			holder = (FontPayViewHolder) convertView.getTag();
		} else {
			holder = new FontPayViewHolder();
			holder.init(convertView);
		}
		// 旧版本系统上先清空图片
		if( Build.VERSION.SDK_INT <= 10){
			holder.img_bg_font.setImageBitmap(null);
		}
		// Price works as a row kind: -3 is the built-in default font, -2 is the add-font entry,
		// and other values are real fonts, where any price but -5 hides the progress bar and 0
		// shows the free badge.
		if (item.price == -3) {
			// The default-font row shows the selected badge only when the saved style name equals
			// the localized default name.
			if (setting.getTextStyleName().equals(
					context.getResources().getString(R.string.string_defaule))) {
				holder.has_pay_font.setVisibility(View.VISIBLE);
			} else {
				holder.has_pay_font.setVisibility(View.GONE);
			}
			holder.img_bg_font.setVisibility(View.VISIBLE);
			holder.img_bg_font.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.changdu_font_pay_default));

			holder.font_name.setText(item.fontName);
			holder.font_need_pay.setVisibility(View.GONE);
			holder.download_bar.setVisibility(View.GONE);
			holder.font_pay_bg.setBackgroundResource(R.drawable.changdu_font_bg);
			holder.font_text.setVisibility(View.GONE);
			holder.font_price_zero.setVisibility(View.GONE);
			holder.font_need_load.setVisibility(View.GONE);

		} else if (item.price == -2) {
			holder.font_pay_bg
					.setBackgroundResource(R.drawable.changdu_add_font);
			holder.font_name.setText(item.fontName);
			holder.has_pay_font.setVisibility(View.GONE);
			holder.font_need_load.setVisibility(View.GONE);
			holder.img_bg_font.setVisibility(View.GONE);
			holder.font_price_zero.setVisibility(View.GONE);
			holder.font_text.setVisibility(View.GONE);
			holder.download_bar.setVisibility(View.GONE);
			holder.font_need_pay.setVisibility(View.GONE);
		} else {
			holder.font_text.setVisibility(View.GONE);
			holder.font_pay_bg.setBackgroundResource(R.drawable.changdu_font_bg);
			
			// For a downloading row (price -5), the progress bar keeps whatever visibility it
			// already had.
			if (item.price != -5) {
				holder.download_bar.setVisibility(View.GONE);
			}

			if (item.hasBuy) {
				holder.font_need_pay.setVisibility(View.GONE);
				// For a bought font, the download badge is hidden when the font is installed, when
				// its price is -1, or when its progress bar is still visible; it is shown only in
				// the remaining case.
				if (searchLocalFont(item.fontName)) {
					holder.font_need_load.setVisibility(View.GONE);

				} else if (item.price == -1) {
					holder.font_need_load.setVisibility(View.GONE);

				} else if (holder.download_bar.getVisibility() == View.VISIBLE) {
					holder.font_need_load.setVisibility(View.GONE);

				} else {
					holder.font_need_load.setVisibility(View.VISIBLE);
				}
			} else {
				holder.font_need_pay.setVisibility(View.VISIBLE);
			}

			if (item.price == 0) {
				holder.font_price_zero.setVisibility(View.VISIBLE);
			} else {
				holder.font_price_zero.setVisibility(View.GONE);
			}

			if (setting.getTextStyleName().equals(item.fontName)) {
				holder.has_pay_font.setVisibility(View.VISIBLE);
			} else {
				holder.has_pay_font.setVisibility(View.GONE);
			}
			// Entries marked "local" have no preview image, so the font name is drawn in the font
			// itself.
			if (item.fontImg.equals("local")) {
				holder.img_bg_font.setVisibility(View.GONE);
				holder.font_text.setVisibility(View.VISIBLE);
				holder.font_text.setTypeface(TypefaceHelper
						.getTypeface(item.fontName));
			} else {
				holder.font_text.setVisibility(View.GONE);
				holder.img_bg_font.setVisibility(View.VISIBLE);
				setFontImage(holder.img_bg_font, item.fontImg);
			}
			holder.font_name.setText(item.fontName);
		}

		// A new listener is attached on each bind so the tap uses the item and position of this
		// binding, not those of an earlier use of the view.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkTypeface(item.hasBuy, position, item.price);
			}
		});
		// The view id is set to the position so the row can later be found with findViewById.
		convertView.setId(position);
		convertView.setTag(holder);
		return convertView;
	}

	public void setFontImage(ImageView img, String url) {
		if (img != null) {
			if (mDrawablePullover != null) {
				// The image is requested at 124 by 124 and shows the default font picture until it
				// loads; if recycle has run, nothing is loaded.
				mDrawablePullover.pullForImageView(url,
						R.drawable.changdu_font_pay_default, 124, 124, 0, img);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void checkTypeface(boolean hasBuy, final int position, int price) {
		// Example with five rows: positions 1 to 3 are treated as fonts, position 0 selects the
		// default font, and position 4 (the last row) does nothing here.
		if (position > 0 && position < fontList.size() - 1) {
			// A font that is already installed is selected right away, whether or not it was
			// bought.
			if (searchLocalFont(fontList.get(position).fontName)) {
				if (context instanceof TypefaceActivity) {
					((TypefaceActivity) context).setFontName(
							fontList.get(position).fontName, true);
					setting.setTextStyleName(fontList.get(position).fontName);
					((TypefaceActivity) context).resetSelectFont(fontList);
				}
			} else if (!hasBuy) {
				showFontPayDialog(true, position, price);
			} else {
				executeListene(null,fontList,position);
				// Marks the item as downloading, so the progress bar is left as it was when the
				// row is rebound.
				fontList.get(position).price = -5;
				// Finds the visible row through the id getView set, so this depends on that row
				// being on screen.
				View view = ((Activity) context).findViewById((int) getItemId(position));
				((ImageView) view.findViewById(R.id.font_need_pay))
						.setVisibility(View.GONE);
				((ImageView) view.findViewById(R.id.font_need_load))
						.setVisibility(View.GONE);
				// On low-version systems the progress bar stays hidden and a toast is shown from
				// onPrepare instead.
				if(((TypefaceActivity)context).isLowVersion()){
					((ProgressBar) view
							.findViewById(R.id.download_bar))
							.setVisibility(View.GONE);
				}else
				{
					((ProgressBar) view
							.findViewById(R.id.download_bar))
							.setVisibility(View.VISIBLE);
				}
				((ProgressBar) view.findViewById(R.id.download_bar))
				.setProgress(0);
				if (context instanceof TypefaceActivity) {
					((TypefaceActivity) context).resetSelectFont(fontList);
				}
			}
		} else if (position != fontList.size() - 1) {
			if (context instanceof TypefaceActivity) {
				((TypefaceActivity) context)
						.setFontName(((TypefaceActivity) context)
								.getResources().getString(
										R.string.string_defaule), true);
				setting.setTextStyleName(((TypefaceActivity) context)
						.getResources().getString(R.string.string_defaule));
				((TypefaceActivity) context).resetSelectFont(fontList);
			}
		}
	}

	private void showFontPayDialog(boolean isTrue, final int position,
			int payNumber) {
		// The message is the "need" text followed by the price and the balance text; for example,
		// a price of 3 becomes need-text, "3", then the has-money text.
		String des = context.getString(R.string.font_pay_dialog_need)
				+ String.valueOf(payNumber);
		String positiveTxt = "";
		// isTrue chooses the confirm button and text; the other branch labels the button as a
		// recharge, though both buttons run the same purchase request.
		if (isTrue) {
			des += context.getString(R.string.font_pay_dialog_hasmoney);
			positiveTxt = context.getString(R.string.common_btn_confirm);
		} else {
			des += context.getString(R.string.font_pay_dialog_nomoney);
			positiveTxt = context.getString(R.string.usergrade_recharge);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.title_listen_dialog);
		TextView content = new TextView(context);
		ScrollView sc = new ScrollView(context);
		content.setTextColor(context.getResources().getColor(R.color.common_black));
		content.setTextSize(20);
		content.setPadding(10, 10, 10, 10);
		content.setText(des);
		content.setScrollContainer(true);
		sc.addView(content);
		builder.setView(sc);
		// Confirming sends the purchase request for the font at this position.
		builder.setPositiveButton(positiveTxt,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						getFontDownLoadUrl(fontList.get(position).fontId,
								position);
					}
				});

		builder.setNegativeButton(R.string.changdu_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Hands the hosting activity and -1 to the shared interface manager under ids 1 and 10001.
	 */
	public void ndRecharge() {
		BaseCommonStruct commonStruct = new BaseCommonStruct();
		commonStruct.obj1 = (Activity) context;
		commonStruct.iPara = -1;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(
				1, 10001,
				commonStruct);
	}

	private void executeListene(TypefaceEntity typeface,
			final ArrayList<FontInfo> fontList, final int position) {
		relativePathTypeface = ((Activity) context)
				.getString(R.string.font) + File.separator;
		// The payment entity gets the row's price both as text and as a number, along with its
		// download URL.
		TypefaceEntity typefaceEntity = new TypefaceEntity();
		typefaceEntity.setPrice(String.valueOf(fontList.get(position).price));
		typefaceEntity.setBaseUrl(fontList.get(position).downloadUrl);
		typefaceEntity.setPriceState(fontList.get(position).price);

		paymentFlow = new PaymentFlow((Activity) context,
				typefaceEntity) {

			@Override
			public boolean onPrepare(PaymentEntity entity) {
				// The download is queued only for a font already marked as bought, and onPrepare
				// returns true either way.
				if (fontList.get(position).hasBuy) {
					DownloadData downLoadData = new DownloadData();
					downLoadData.setDownloadUrl(fontList.get(position).downloadUrl);
					downLoadData
							.setName(SystemConst.ISTRADITIONAL ? ApplicationInit.conver
									.ConverToSimplified(fontList.get(position).fontName)
									: fontList.get(position).fontName);
					downLoadData.setType(12);
					NdActionExecutor
							.executeDownloadNdAction(
									(Activity) SettingfontPayAdapter.this.context,
									downLoadData);

					if (((TypefaceActivity) SettingfontPayAdapter.this.context).isLowVersion()) {
						ToastHelper.shortToastText(R.string.low_version_font_loadtip);
					}
				}
				return true;
			}

			@Override
			public void onPurchased(ResultMessage payResult, PaymentEntity entity) {
				if (payResult != null) {
					payResult.getResult();
				}
			}

			@Override
			public void onHalt(ResultMessage payResult, PaymentEntity entity) {

			}

			@Override
			public void onInvalidate(PaymentEntity entity) {

			}

			@Override
			public void onNdRechargeCallBack() {

			}

		};
		// The target folder has to be set before start.
		paymentFlow.setDestineRelativeDirectory(relativePathTypeface);
		paymentFlow.start();
	}
	
	/**
	 * Buys the font with protocol 20007, passing FontId, and counts a non-empty download URL in
	 * the reply as a successful purchase.
	 */
	private void getFontDownLoadUrl(int fontId, final int position) {
		final NetWriter writer = new NetWriter();
		writer.append("FontId", fontId);
		String url = writer.url(20007);
		// The request runs on the calling thread through the main-looper pullover, and here it is
		// called from a dialog button click.
		ProtocolData.BuyFontResponse response = mDataPullover.getNdData(
				DataPullover.Protocol.ACT,
				20007, url.toString(),
				ProtocolData.BuyFontResponse.class);
		if (!TextUtils.isEmpty(response.downloadUrl)) {
			ToastHelper.toastView(context.getString(R.string.font_pay_success),Gravity.CENTER,
					Toast.LENGTH_SHORT);
			if (context instanceof TypefaceActivity) {
				((TypefaceActivity) context).resetAdapter();
				executeListene(null,fontList,position);
				View view = ((Activity) context).findViewById((int) getItemId(position));
				((ImageView) view.findViewById(R.id.font_need_load))
						.setVisibility(View.VISIBLE);
				((ProgressBar) view
						.findViewById(R.id.download_bar))
						.setVisibility(View.VISIBLE);
				((ProgressBar) view.findViewById(R.id.download_bar))
				.setProgress(0);
				if (context instanceof TypefaceActivity) {
					((TypefaceActivity) context).resetSelectFont(fontList);
				}
			}
		} else {
			// An empty download URL is taken to mean the balance was too low, so the user is sent
			// to recharge.
			ToastHelper.toastView("余额不足，请充值", Gravity.CENTER,
					Toast.LENGTH_SHORT);
			NdActionExecutor.createNdActionExecutor((Activity)context).ndRecharge();
		}
	}

	/**
	 * Names match when they are equal or when both are equal after simplified conversion; an empty
	 * local list returns false.
	 */
	private boolean searchLocalFont(String name) {
		// The installed-font list is fetched again on each call, which includes every row bind in
		// getView.
		ArrayList<FontInfo> list = getLocalFont();
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (name.equals(list.get(i).fontName)
						|| ApplicationInit.conver
								.ConverToSimplified(name)
								.equals(ApplicationInit.conver
										.ConverToSimplified(list.get(i).fontName)))
					return true;
			}
		}
		return false;
	}

	private ArrayList<FontInfo> getLocalFont() {
		return TypefaceHelper.getLocalFont();
	}

	private void testSettingFont() {
		// When the saved font is not installed, the setting is reset to the default name and the
		// activity is told with a false flag.
		if (!searchLocalFont(setting.getTextStyleName())) {
			if (context instanceof TypefaceActivity) {
				setting.setTextStyleName(context.getResources().getString(
						R.string.string_defaule));
				((TypefaceActivity) context)
						.setFontName(context.getResources().getString(
								R.string.string_defaule), false);
			}
		}
	}

	// 回收资源
	public void recycle() {
		// Cache, resources and the loader itself are released in that order, and the field is then
		// set to null so later image loads are skipped.
		if (mDrawablePullover != null) {
			mDrawablePullover.releaseHolderCache();
			mDrawablePullover.releaseResource();
			mDrawablePullover.destroy();
			mDrawablePullover = null;
		}
	}

	/**
	 * Keeps a row's child views after one lookup; it is stored as the row view's tag.
	 */
	public class FontPayViewHolder {
		RelativeLayout font_pay_bg;
		ImageView has_pay_font;
		ImageView img_bg_font;
		TextView font_name;
		ImageView download_img;
		TextView font_text;
		ProgressBar download_bar;
		ImageView font_need_load;
		ImageView font_need_pay;
		ImageView font_price_zero;

		void init(View view) {
			font_pay_bg = (RelativeLayout) view.findViewById(R.id.font_pay_bg);
			has_pay_font = (ImageView) view.findViewById(R.id.has_pay_font);
			img_bg_font = (ImageView) view.findViewById(R.id.img_bg_font);
			font_name = (TextView) view.findViewById(R.id.font_name);
			download_img = (ImageView) view.findViewById(R.id.download_img);
			font_text = (TextView) view.findViewById(R.id.font_text);
			download_bar = (ProgressBar) view.findViewById(R.id.download_bar);
			font_need_load = (ImageView) view.findViewById(R.id.font_need_load);
			font_need_pay = (ImageView) view.findViewById(R.id.font_need_pay);
			font_price_zero = (ImageView) view.findViewById(R.id.font_price_zero);
		}

	}

}
