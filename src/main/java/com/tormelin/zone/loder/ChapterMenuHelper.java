/*
 * Builds the views of the chapter purchase and batch-buy dialogs in code, and reports a changed
 * auto-pay choice to the server. The sale view and the auto-buy view are returned at once. They
 * are filled either from NdSaleDataCache or, on a cache miss, from a protocol 10111 pull through
 * DataPullover, whose callback fills or hides the returned view later and asks a showing dialog to
 * re-layout. getChapterMenuViewList orders the section views with empty layouts as separators, and
 * setScrollView stacks them in a ScrollView placed in the dialog. showHintBuyTip and
 * showBatchBuyTip call doSmartAutoPay on close, confirm or key events; it finds the checkbox by
 * CheckViewID inside the view with FooterID and compares its selection with the CheckTag stored
 * when it was built.
 */
package com.tormelin.zone.loder;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.BaseActivity;
import com.tormelin.SystemConst;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.data.DataPullover.PullFlag;
import com.tormelin.common.data.OnPullDataListener;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.MulityWMLInfo;
import com.tormelin.netprotocol.ProtocolData.Response_10111;
import com.tormelin.netprotocol.ProtocolData.Response_7001;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.Utils;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionExecutor;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.novelzone.TROChapterActivity;
import com.tormelin.zone.style.StyleViewBuilder;

import java.util.ArrayList;

/**
 * Holds only static members and nested types; the private constructor below keeps it from being
 * instantiated.
 */
public class ChapterMenuHelper {
	
	/**
	 * Id set on the auto-buy container, so showHintBuyTip can find it with findViewById in its
	 * content tree and pass it to doSmartAutoPay.
	 */
	private static final int FooterID = 19890713;
	/**
	 * Id of the checkbox view that doSmartAutoPay looks up inside the footer view.
	 */
	private static final int CheckViewID = 19890927;

	/**
	 * Auto-pay states read from Response_10111.status, cached per book and resource type by
	 * NdSaleDataCache, and interpreted by getAutoBuyViewByState.
	 */
	public static final int STATUS_UNCHECK = 0;
	public static final int STATUS_CHECKED = 1;
	public static final int STATUS_GONE    = 2;
	
	public static final String KEY_WML_LIST_URL = "pandamulitywmllisturl";

	private ChapterMenuHelper() {
	}
	
	/**
	 * Appends the two parameters without checking for an existing separator, so an empty sur gives
	 * a result that starts with "&", e.g. ("", "123", 2) gives "&id=123&restype=2"; a null bookId
	 * is appended as the text "null" by string concatenation.
	 */
	public static String appendBookInfoParams(String sur,String bookId,int resType){
		StringBuilder stringBuilder = new StringBuilder(sur);
		stringBuilder.append("&id=" + bookId);
		stringBuilder.append("&restype=" + resType);
		return stringBuilder.toString();
	}
	
	/**
	 * Example: appendStatetypeParams("&id=123&restype=2", 1) gives
	 * "&id=123&restype=2&statetype=1".
	 */
	public static String appendStatetypeParams(String sur,int statetype){
		StringBuilder stringBuilder = new StringBuilder(sur);
		stringBuilder.append("&statetype=" + statetype);
		return stringBuilder.toString();
	}
	
	/**
	 * Stacks, top to bottom, a right-aligned close icon, the message text, a selectable "auto pay
	 * and predownload" row and a full-width pay button. ischeck only sets the row's starting
	 * selected state; the listeners are attached unchanged, so toggling the selection on click is
	 * left to checkListener, as the show... methods do.
	 */
	public static View getCheckView(Activity activity, String text,
			boolean ischeck, View.OnClickListener checkListener,
			View.OnClickListener buyListener,
			View.OnClickListener closeListener) {

		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		ImageView iv = new ImageView(activity);
		iv.setImageResource(R.drawable.changdu_read_record_close);
		LinearLayout.LayoutParams lpIv = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpIv.gravity = Gravity.RIGHT;
		iv.setOnClickListener(closeListener);
		int padding = (int) activity.getResources().getDimension(
				R.dimen.chapter_menu_padding_left);
		// Only right padding is set, which moves the icon in from the dialog's right edge by the
		// menu's left padding dimension.
		iv.setPadding(0, 0, padding, 0);
		linearLayout.addView(iv, lpIv);

		TextView tvTitle = new TextView(activity);
		tvTitle.setTextSize(15);
		tvTitle.setTextColor(activity.getResources().getColor(
				R.color.uniform_black));
		tvTitle.setLineSpacing(Utils.dipDimensionFloat(6), 1);
		tvTitle.setText(text);
		LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int dp15 = Utils.dipDimensionInteger(15);
		lpTitle.leftMargin = dp15;
		lpTitle.rightMargin = dp15;
		lpTitle.bottomMargin = Utils.dipDimensionInteger(6);
		linearLayout.addView(tvTitle, lpTitle);

		TextView tvCheck = new TextView(activity);
		tvCheck.setGravity(Gravity.CENTER_VERTICAL);
		Drawable drawableLeft = activity.getResources().getDrawable(
				R.drawable.changdu_checkbox_2_selector);
		tvCheck.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null,
				null, null);
		tvCheck.setTextColor(activity.getResources().getColor(
				R.color.uniform_light_gray));
		tvCheck.setCompoundDrawablePadding(Utils.dipDimensionInteger(2));
		tvCheck.setTextSize(14);
		tvCheck.setText(R.string.syn_check_autopay_and_predownload);
		// The selected state picks the checked image from the checkbox selector drawable on the
		// left of the text.
		tvCheck.setSelected(ischeck);
		tvCheck.setOnClickListener(checkListener);
		LinearLayout.LayoutParams lpCheck = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpCheck.leftMargin = dp15;
		linearLayout.addView(tvCheck, lpCheck);

		LinearLayout llButton = new LinearLayout(activity);
		llButton.setOrientation(LinearLayout.HORIZONTAL);
		int dp9 = Utils.dipDimensionInteger(9);
		// The 9dp side padding plus the button's 4.5dp margins give 13.5dp between the button and
		// each side of the row.
		llButton.setPadding(dp9, dp15, dp9, dp15);
		linearLayout.addView(llButton, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		int buttonMargin = Utils.dipDimensionInteger(4.5f);
		LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpButton.leftMargin = buttonMargin;
		lpButton.rightMargin = buttonMargin;
		Button btnBuy = new Button(activity);
		btnBuy.setBackgroundResource(R.drawable.changdu_adg_btn_default_selector2);
		btnBuy.setGravity(Gravity.CENTER);
		btnBuy.setEllipsize(TextUtils.TruncateAt.END);
		btnBuy.setSingleLine(true);
		btnBuy.setTextSize(17);
		btnBuy.setTextColor(activity.getResources().getColor(R.color.white));
		btnBuy.setText(R.string.common_btn_pay);
		btnBuy.setOnClickListener(buyListener);

		llButton.addView(btnBuy, lpButton);
		return linearLayout;
	}
	
	/**
	 * Standalone variant for the batch-buy dialog: there is no parent to reveal (isContainer is
	 * false) and the side padding is wider than in the child variant.
	 */
	public static View getSaleView(Activity activity, DataPullover pullover,
			String bookId,int resType, OnClickListener l,
			AlertDialog alertDialog) {

		Pad pad = new Pad(0,
				Utils.dipDimensionInteger(6), 
				0,
				Utils.dipDimensionInteger(8));
		int textLeft = Utils.dipDimensionInteger(5);
		Pad salePad = new Pad(Utils.dipDimensionInteger(20), 0, Utils.dipDimensionInteger(20), 0);
		int hMargin = Utils.dipDimensionInteger(15);
		
		return getSaleView(activity, null, pad, textLeft, salePad, hMargin, pullover, bookId, resType, l, false, alertDialog);

	}
	
	/**
	 * Child variant: once data arrives, parent is made visible, since showHintBuyTip creates it
	 * GONE; the padding is tighter and there is no top padding.
	 */
	public static View getSaleViewAsChild(Activity activity,
			LinearLayout parent,DataPullover pullover,
			String bookId,int resType, OnClickListener l,
			AlertDialog alertDialog) {
		Pad pad = new Pad(0,
				Utils.dipDimensionInteger(0),
				0,
				Utils.dipDimensionInteger(8));
		int textLeft = Utils.dipDimensionInteger(16);
		Pad salePad = new Pad(Utils.dipDimensionInteger(10), 0, Utils.dipDimensionInteger(10), 0);
		int hMargin = Utils.dipDimensionInteger(9);
		
		return getSaleView(activity, parent, pad, textLeft, salePad, hMargin, pullover, bookId, resType, l, true, alertDialog);
	}
	
	/**
	 * Returns llParent at once; it gets its rows now on a cache hit, or later inside the pull
	 * callback, so the caller may place an empty view that grows or is hidden afterwards. The
	 * touch listener returns true, so touches on the panel are consumed and never reach views
	 * beneath it.
	 */
	private static View getSaleView(Activity activity,
			LinearLayout parent, Pad pad, int textLeft, Pad salePad, int hMargin,
			DataPullover pullover, String bookId,int resType, OnClickListener l,
			boolean isContainer, AlertDialog alertDialog) {

		LinearLayout llParent = new LinearLayout(activity);
		llParent.setOrientation(LinearLayout.VERTICAL);
		llParent.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		
		// On a cache hit the rows are built at once and no request is sent.
		if(NdSaleDataCache.getNdSaleDataCache().hasData()){
			Response_10111 response = NdSaleDataCache.getNdSaleDataCache().getNdSaleData();
			getSaleViewByData(response,activity,parent,pad,textLeft,salePad,hMargin,isContainer,alertDialog,l,llParent);
		}else{
			// The request carries BookID and ExcType 0 for protocol 10111; the same response type
			// also feeds the auto-buy status in getAutoBuyView, which sends resType as ExcType
			// instead.
			NetWriter netWriter = new NetWriter();
			netWriter.append("BookID", bookId);
			netWriter.append("ExcType", 0);
			String url = netWriter.url(10111);
			NdAction.Entity entity = NdAction.Entity.parse("ndaction:readbyte(" + url + ")");
			// If getNdDataPath throws a NullPointerException, the path stays "" and the pull is
			// still attempted; other exception types propagate to the caller.
			String ndDataPath = "";
			try {
				ndDataPath = pullover.getNdDataPath(DataPullover.Protocol.ACT,
						10111, null,
						entity.getContentValues(), Response_10111.class);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			// Only a response with a non-empty offer list is cached and drawn; a null response or
			// an empty list hides the panel and leaves the cache unset, so the next call sends the
			// request again.
			OnPullDataListener onPullDataListener = new OnPullDataListener<Response_10111>() {
				@Override
				public void onPulled(int statusCode, Response_10111 responseObj,
						PullFlag flag) {
					if (responseObj != null&&responseObj.pandaMulityWMLInfoList!=null&&!responseObj.pandaMulityWMLInfoList.isEmpty()) {
						NdSaleDataCache.getNdSaleDataCache().setNdSaleData(responseObj);
						getSaleViewByData(responseObj, activity, parent, pad,
								textLeft, salePad, hMargin, isContainer,
								alertDialog, l, llParent);
					}else{
						hideDialogSaleView(llParent, alertDialog);
					}
				}

				@Override
				public void onError(int statusCode, int error, PullFlag flag) {
					ToastHelper.shortToastText(R.string.changdu_network_error);
					hideDialogSaleView(llParent, alertDialog);
				}
			};
			try {
				pullover.pullNdData(DataPullover.Protocol.ACT,
						10111, url,
						Response_10111.class, null, ndDataPath,
						onPullDataListener, false);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		// May still be empty here; the callback above adds the rows or hides this view later.
		return llParent;
	}
	
	/**
	 * Shows the container parent only in child mode, then builds the rows only when the activity
	 * is a BaseActivity. A dialog that is already showing is asked to re-layout, because the rows
	 * may be added after show() and the dialog has to resize to them.
	 */
	private static void getSaleViewByData(Response_10111 responseObj, Activity activity,
			LinearLayout parent, Pad pad, int textLeft, Pad salePad, int hMargin,
			boolean isContainer, AlertDialog alertDialog,
			OnClickListener l, LinearLayout llParent) {
		ArrayList<MulityWMLInfo> mulityWMLInfoList = responseObj.pandaMulityWMLInfoList;
		if (isContainer && parent != null) {
			parent.setVisibility(View.VISIBLE);
		}
		if (activity instanceof BaseActivity) {
			createSaleView(activity, llParent, pad, textLeft, salePad, hMargin, mulityWMLInfoList,
					l, isContainer);
		}
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.requestLayout();
		}
	}
	
	/**
	 * GONE rather than INVISIBLE, so the panel gives up its space; the re-layout lets a showing
	 * dialog shrink.
	 */
	private static void hideDialogSaleView(LinearLayout llParent, AlertDialog alertDialog){
		if(llParent!=null){
			llParent.setVisibility(View.GONE);
		}
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.requestLayout();
		}
	}
	
	/**
	 * Returns without adding anything when any argument is null or the list is empty. Otherwise it
	 * adds a title from chapter_sale[0] and then a grid of offer cells, two per row, each cell
	 * tagged with its MulityWMLInfo and wired to l.
	 */
	private static void createSaleView(Activity activity, LinearLayout layout, Pad pad, int textLeft ,Pad salePad, int hMargin,
			ArrayList<MulityWMLInfo> mulityWMLInfoList, OnClickListener l, boolean isContainer) {
		if (activity == null || layout == null || pad == null || salePad == null || mulityWMLInfoList == null || mulityWMLInfoList.isEmpty() || l == null) {
			return ;
		}
		LinearLayout llSale = new LinearLayout(activity);
		llSale.setOrientation(LinearLayout.VERTICAL);
		llSale.setGravity(Gravity.CENTER_VERTICAL);
		llSale.setPadding(pad.left, pad.top, pad.right, pad.bottom);
		LinearLayout.LayoutParams lpSale = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(llSale, lpSale);
		String[] strs = activity.getResources().getStringArray(R.array.chapter_sale);
		TextView tvSale = new TextView(activity);
		tvSale.setTextColor(activity.getResources().getColor(R.color.uniform_black));
		tvSale.setTextSize(18);
		tvSale.setText(strs[0]);
		LinearLayout.LayoutParams lpSaleComment = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpSaleComment.gravity=Gravity.CENTER;
		lpSaleComment.leftMargin=textLeft;
		lpSaleComment.rightMargin=textLeft;
		llSale.addView(tvSale, lpSaleComment);
		
		LinearLayout llItem = new LinearLayout(activity);
		llItem.setOrientation(LinearLayout.VERTICAL);
		llItem.setPadding(salePad.left, salePad.top, salePad.right, salePad.bottom);
		LinearLayout.LayoutParams lpItem = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpItem.gravity=Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		lpItem.topMargin = Utils.dipDimensionInteger(13);
		llSale.addView(llItem, lpItem);
		ProtocolData protocolData = ProtocolData.getInstance();
		// Adds a "last" offer with value "-1" to the end of the list. The list is changed in
		// place, so on a cache hit the entry stays in the cached response; the contains check,
		// which relies on MulityWMLInfo's equals, guards against adding it again on later builds.
		MulityWMLInfo lastInfo = protocolData.new MulityWMLInfo();
		lastInfo.href = SystemConst.API_URL_HEAD + "?actionid=20004&typevalue=-1";
		lastInfo.value = "-1";
		lastInfo.name = activity.getString(R.string.chapter_menu_last);
		if (!mulityWMLInfoList.contains(lastInfo)) {
			mulityWMLInfoList.add(lastInfo);
		}
		
		// two items per row; a missing item is replaced by an invisible placeholder
		int itemCount = mulityWMLInfoList.size();
		// Rounds up: 5 items give 5 % 2 = 1, so 5 / 2 + 1 = 3 rows, and slot index 5 in the last
		// row becomes the placeholder.
		int rowCount = itemCount % 2 == 0 ? itemCount / 2 : itemCount / 2 + 1;
		for (int i = 0; i < rowCount; i++) {
			LinearLayout itemLayout = new LinearLayout(activity);
			itemLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// Rows after the first are spaced 10dp apart.
			lpLayout.topMargin = i == 0 ? 0 : Utils.dipDimensionInteger(10);
			// A weight sum of 2 with each cell weighing 1 splits the row into two equal halves.
			itemLayout.setWeightSum(2);
			llItem.addView(itemLayout, lpLayout);
			for (int j = 0; j < 2; j++) {
				LinearLayout.LayoutParams lpSaleItemButton = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				lpSaleItemButton.weight = 1;
				int index = i * 2 + j;
				View view = null;
				// Null entries fall through to the placeholder as well, so the grid keeps its
				// shape.
				if (index < itemCount) {
					MulityWMLInfo bookSaleItem = mulityWMLInfoList.get(index);
					if (bookSaleItem != null) {
						view = getSaleItemView(activity, bookSaleItem);
						// The tag lets the shared click listener l read which offer was tapped.
						view.setTag(bookSaleItem);
						view.setOnClickListener(l);
					}
				}
				if (view == null) {
					// The placeholder is INVISIBLE rather than GONE, so it still fills its half of
					// the row and the last real cell keeps half width; its discount of "0" keeps a
					// badge from being drawn.
					MulityWMLInfo bookSaleItem = protocolData.new MulityWMLInfo();
					bookSaleItem.name="";
					bookSaleItem.value="0";
					bookSaleItem.discount="0";
					bookSaleItem.href="";
					view = getSaleItemView(activity, bookSaleItem);
					view.setVisibility(View.INVISIBLE);
				}
				// True for every right-hand cell (j == 1), e.g. index 3 gives 4 % 2 = 0, so only
				// the right cell gets the gap margin.
				if ((index + 1) % 2 == 0) {
					lpSaleItemButton.leftMargin = (int) activity
							.getResources().getDimension(
									R.dimen.chapter_menu_margin_left);
				}
				itemLayout.addView(view, lpSaleItemButton);
			}
		}
	}

	/**
	 * Each cell is a FrameLayout with a border background and a pressed-state selector as
	 * foreground, centered text at a fixed height, and an optional discount badge pinned to the
	 * top-right corner.
	 */
	private static View getSaleItemView(Activity activity,
			MulityWMLInfo bookSaleItem) {
		FrameLayout frameLayout = new FrameLayout(activity);
		frameLayout.setForeground(activity.getResources().getDrawable(
				R.drawable.changdu_btn_sale_selector));
		frameLayout.setBackgroundResource(R.drawable.changdu_border);
		TextView textView = new TextView(activity);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(activity.getResources().getColor(
				R.color.uniform_text_1));
		textView.setTextSize(15);
		String text ="";
		try {
				text = bookSaleItem.name;
				// Breaks the line after the value when the value is all digits, is at least 100
				// and appears in the name; for example, name "100 chapters" with value "100"
				// becomes "100\n chapters". replace changes every occurrence of the value, not
				// only the first.
				if(!TextUtils.isEmpty(text)&&!TextUtils.isEmpty(bookSaleItem.value)
						&&bookSaleItem.name.indexOf(bookSaleItem.value)!=-1&&TextUtils.isDigitsOnly(bookSaleItem.value)
						){
							if(Integer.parseInt(bookSaleItem.value)>=100){
								text = bookSaleItem.name.replace(bookSaleItem.value, bookSaleItem.value+"\n");
							}
				}
		} catch (Exception e) {
			text = bookSaleItem.name;
			e.printStackTrace();
		}
		
		textView.setText(text);
		FrameLayout.LayoutParams lpTextView = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpTextView.gravity = Gravity.CENTER;
		// The text view's height is fixed by a dimension, so every cell has the same height
		// whatever the text.
		lpTextView.height = (int) activity.getResources().getDimension(
				R.dimen.chapter_menu_height);
		frameLayout.addView(textView, lpTextView);
		// No badge is added when the discount is empty or exactly "0".
		if (!TextUtils.isEmpty(bookSaleItem.discount)&&!bookSaleItem.discount.equals("0")) {
			ImageView imageView = new ImageView(activity);
			imageView.setImageBitmap(getDiscountBitmap(activity,
					bookSaleItem.discount));
			FrameLayout.LayoutParams lpImageView = new FrameLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lpImageView.gravity = Gravity.RIGHT | Gravity.TOP;
			frameLayout.addView(imageView, lpImageView);
		}
		return frameLayout;
	}

	/**
	 * Copies the badge bitmap as mutable ARGB_8888 so text can be drawn on it, and returns null
	 * when the drawable isn't a BitmapDrawable. The canvas is rotated 45 degrees about its
	 * top-left corner and the text is centered at half the diagonal along the rotated x-axis: for
	 * a 40x40 bitmap, d is about 56.6 and the point (28.3, 0) maps back to (20, 20), the bitmap
	 * center. The -3dp y then shifts the text off that diagonal.
	 */
	private static Bitmap getDiscountBitmap(Activity context, String str_size) {
		Bitmap bitmap = null;
		Drawable bitmapDrawable = context.getResources().getDrawable(
				R.drawable.changdu_bg_sale_item_discount);
		if (bitmapDrawable != null && bitmapDrawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) bitmapDrawable).getBitmap().copy(
					Bitmap.Config.ARGB_8888, true);
			int bw = bitmap.getWidth();
			int bh = bitmap.getHeight();
			Canvas cav = new Canvas(bitmap);
			cav.save();
			cav.rotate(45);
			float size = Utils.getRawSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
			Paint pp = new Paint();
			pp.setFlags(Paint.ANTI_ALIAS_FLAG);
			pp.setSubpixelText(true);
			pp.setAntiAlias(true);
			pp.setTextAlign(Paint.Align.CENTER);
			pp.setTextSize(size);
			pp.setColor(context.getResources().getColor(R.color.uniform_text_6));
			float d = (float) Math.sqrt(bw * bw * 1f + bh * bh * 1f);
			cav.drawText(str_size, d / 2, -Utils.dipDimensionFloat(3), pp);
			cav.rotate(-45);
			cav.save(Canvas.ALL_SAVE_FLAG);
			cav.restore();
		}
		return bitmap;
	}
	
	/**
	 * Uses the string array at resId, with [0] as the title and [1] as the line beneath it. Only
	 * the title view is clickable; it fills the full 57dp height, carries buyType as its tag, and
	 * its 30dp bottom padding leaves room for the smaller line drawn over its lower part. The
	 * arrow sits at the right, centered vertically.
	 */
	public static View getAdvancerView(Activity activity, int resId, AdvancerTag buyType,
			View.OnClickListener l) {
		String[] strs = activity.getResources().getStringArray(resId);
		
		FrameLayout frameLayout = new FrameLayout(activity);
		TextView txtTitle = new TextView(activity);
		txtTitle.setIncludeFontPadding(false);
		txtTitle.setGravity(Gravity.LEFT | Gravity.TOP);
		txtTitle.setBackgroundResource(R.drawable.changdu_bg_style_item_selector);
		txtTitle.setTextColor(activity.getResources().getColorStateList(R.color.changdu_uniform_black_red_selector));
		txtTitle.setTextSize(17);
		txtTitle.setText(strs[0]);
		txtTitle.setPadding(Utils.dipDimensionInteger(15), Utils.dipDimensionInteger(7), 0, Utils.dipDimensionInteger(30));
		txtTitle.setTag(buyType);
		txtTitle.setOnClickListener(l);
		FrameLayout.LayoutParams lpItem = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpItem.height = Utils.dipDimensionInteger(57);
		frameLayout.addView(txtTitle,lpItem);
		
		TextView txtName = new TextView(activity);
		txtName.setIncludeFontPadding(false);
		txtName.setTextColor(activity.getResources().getColor(R.color.uniform_light_gray));
		txtName.setTextSize(11);
		txtName.setText(strs[1]);
		txtName.setPadding(Utils.dipDimensionInteger(15), 0, Utils.dipDimensionInteger(30), 0);
		FrameLayout.LayoutParams lpName = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpName.gravity=Gravity.BOTTOM | Gravity.LEFT;
		lpName.bottomMargin = Utils.dipDimensionInteger(8);
		frameLayout.addView(txtName,lpName);
		
		TextView galleryDetailFilter = new TextView(activity);
		galleryDetailFilter
				.setBackgroundResource(R.drawable.changdu_right_more_selector);
		// A text size of 0 makes the view show only its arrow background.
		galleryDetailFilter.setTextSize(0);

		FrameLayout.LayoutParams lpGalleryDetailFilter = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpGalleryDetailFilter.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		lpGalleryDetailFilter.rightMargin = Utils.dipDimensionInteger(15);
		frameLayout.addView(galleryDetailFilter, lpGalleryDetailFilter);
		
		return frameLayout;
	}

	/**
	 * Same layout as getAdvancerView, but the title comes from chapter_residual and its tag is a
	 * MulityWMLInfo with value "-1" and the same href as the "last" sale item, so the sale
	 * listener l can treat a tap here like a tap on that offer. No name is set on this info.
	 */
	public static View getResidualView(Activity activity,View.OnClickListener l) {
		String[] strs = activity.getResources().getStringArray(R.array.chapter_residual);

		ProtocolData protocolData = ProtocolData.getInstance();
		MulityWMLInfo residualInfo = protocolData.new MulityWMLInfo();
		residualInfo.href = SystemConst.API_URL_HEAD + "?actionid=20004&typevalue=-1";
		residualInfo.value = "-1";
		
		FrameLayout frameLayout = new FrameLayout(activity);
		TextView txtTitle = new TextView(activity);
		txtTitle.setIncludeFontPadding(false);
		txtTitle.setGravity(Gravity.LEFT | Gravity.TOP);
		txtTitle.setBackgroundResource(R.drawable.changdu_bg_style_item_selector);
		txtTitle.setTextColor(activity.getResources().getColorStateList(R.color.changdu_uniform_black_red_selector));
		txtTitle.setTextSize(17);
		txtTitle.setText(strs[0]);
		txtTitle.setPadding(Utils.dipDimensionInteger(15), Utils.dipDimensionInteger(7), 0, Utils.dipDimensionInteger(30));
		txtTitle.setTag(residualInfo);
		txtTitle.setOnClickListener(l);
		FrameLayout.LayoutParams lpItem = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpItem.height = Utils.dipDimensionInteger(57);
		frameLayout.addView(txtTitle,lpItem);
		
		TextView txtName = new TextView(activity);
		txtName.setIncludeFontPadding(false);
		txtName.setTextColor(activity.getResources().getColor(R.color.uniform_light_gray));
		txtName.setTextSize(11);
		txtName.setText(strs[1]);
		txtName.setPadding(Utils.dipDimensionInteger(15), 0, Utils.dipDimensionInteger(30), 0);
		FrameLayout.LayoutParams lpName = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpName.gravity=Gravity.BOTTOM | Gravity.LEFT;
		lpName.bottomMargin = Utils.dipDimensionInteger(8);
		frameLayout.addView(txtName,lpName);
		
		TextView galleryDetailFilter = new TextView(activity);
		galleryDetailFilter
				.setBackgroundResource(R.drawable.changdu_right_more_selector);
		galleryDetailFilter.setTextSize(0);

		FrameLayout.LayoutParams lpGalleryDetailFilter = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpGalleryDetailFilter.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		lpGalleryDetailFilter.rightMargin = Utils.dipDimensionInteger(15);
		frameLayout.addView(galleryDetailFilter, lpGalleryDetailFilter);
		
		return frameLayout;
	}
	
	/**
	 * Stores the checked state a checkbox was built with; doSmartAutoPay compares it with the
	 * current selection to tell whether the user changed it.
	 */
	private static class CheckTag {
		public boolean isChecked;
		public CheckTag(boolean isChecked) {
			this.isChecked = isChecked;
		}
	}

	/**
	 * Standalone variant for the batch-buy dialog, with no parent to reveal and isStoreHome false.
	 */
	public static View getAutoBuyView(Activity activity, DataPullover pullover, String bookId, int resType) {
		Pad pad = new Pad(
				Utils.dipDimensionInteger(15),
				Utils.dipDimensionInteger(7),
				Utils.dipDimensionInteger(15),
				Utils.dipDimensionInteger(8));
		return getAutoBuyView(activity, null, pad, pullover, bookId, resType, false, false);
	}
	
	/**
	 * Child variant for showHintBuyTip: parent is made visible once a state is known.
	 */
	public static View getAutoViewAsChild(Activity activity, LinearLayout parent,DataPullover pullover,
			String bookId,int resType, boolean isStoreHome) {
		Pad pad = new Pad(
				Utils.dipDimensionInteger(9),
				Utils.dipDimensionInteger(7),
				Utils.dipDimensionInteger(18),
				Utils.dipDimensionInteger(8));
		return getAutoBuyView(activity, parent, pad, pullover, bookId, resType, isStoreHome, true);
	}
	
	/**
	 * Returns the container at once, with FooterID set and touches consumed. With a cached state,
	 * the state is applied now and no request is made. Otherwise protocol 10111 is pulled: a
	 * response stores its status in the cache and applies it, a null response leaves the view as
	 * it is, and an error shows a toast and hides the container. With a null pullover, nothing is
	 * fetched and the empty container is returned.
	 */
	private static View getAutoBuyView(Activity activity, LinearLayout parent,Pad pad,DataPullover pullover, String bookId, int resType, 
			boolean isStoreHome, boolean isContainer) {
		
		LinearLayout llAuto = new LinearLayout(activity);
		llAuto.setId(FooterID);
		llAuto.setOrientation(LinearLayout.VERTICAL);
		llAuto.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		
		if(NdSaleDataCache.getNdSaleDataCache().hasBookAutoPayInfo(bookId,resType)){
			int state = NdSaleDataCache.getNdSaleDataCache().getBookAutoPayState(bookId,resType);
			getAutoBuyViewByState(state,llAuto,activity,parent,pad,isStoreHome,isContainer);
			return llAuto;
		}
		
		// With no auto-pay URL configured, the minimum height is set to 0, so the empty container
		// takes no space while the pull is pending.
		if(TextUtils.isEmpty(StyleViewBuilder.getAutoUrl())){
			llAuto.setMinimumHeight(Utils.dipDimensionInteger(0));
		}

		if (pullover != null) {
			NetWriter netWriter = new NetWriter();
			netWriter.append("BookID", bookId);
			netWriter.append("ExcType", resType);
			String url = netWriter.url(10111);
			NdAction.Entity.parse("ndaction:readbyte(" + url + ")");
			OnPullDataListener onPullDataListener = new OnPullDataListener<Response_10111>() {
				
				@Override
				public void onPulled(int statusCode, Response_10111 responseObj,
						PullFlag flag) {
					if(responseObj!=null){
						NdSaleDataCache.getNdSaleDataCache().setBookAutoPayState(bookId,resType,responseObj.status);
						getAutoBuyViewByState(responseObj.status, llAuto, activity, parent, pad, isStoreHome, isContainer);
					}
				}
				
				@Override
				public void onError(int statusCode, int error,
						PullFlag flag) {
					ToastHelper.shortToastText(R.string.changdu_network_error);
					if(llAuto!=null){
						llAuto.setVisibility(View.GONE);
					}
				}
			};
			// Unlike getSaleView, no local data path is passed here.
			pullover.pullNdData(DataPullover.Protocol.ACT, 10111, url, Response_10111.class, null,null, onPullDataListener, false);
		}
		return llAuto;
	}
	
	/**
	 * STATUS_UNCHECK and STATUS_CHECKED only reveal the container. STATUS_GONE hides the auto-buy
	 * view. Any other value changes nothing.
	 */
	private static void getAutoBuyViewByState(int state, LinearLayout llAuto, Activity activity, 
			LinearLayout parent, Pad pad, boolean isStoreHome, boolean isContainer){
		switch (state) {
			case STATUS_UNCHECK:{
				if (isContainer && parent != null) {
					parent.setVisibility(View.VISIBLE);
				}
			}break;
			case STATUS_CHECKED:{
				if (isContainer && parent != null) {
					parent.setVisibility(View.VISIBLE);
				}
			}break;
			// GONE also makes doSmartAutoPay skip this view, because it only reads a footer that
			// is VISIBLE.
			case STATUS_GONE:{
				if(llAuto!=null){
					llAuto.setVisibility(View.GONE);
				}
			}break;
		}
	}
	
	/**
	 * Builds one row with a checkbox (id CheckViewID, CheckTag holding the starting state) and a
	 * label from chapter_autobuy[1]. A click only flips the selection and leaves the tag as it
	 * was, which is what lets doSmartAutoPay see a change.
	 */
	private static void createAutoBuyView(final Activity activity, LinearLayout llAuto, Pad pad, boolean isChecked, boolean isStoreHome) {
		if (activity == null || llAuto == null || pad == null) {
			return ;
		}
		LinearLayout.LayoutParams lpAuto = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout llButton = new LinearLayout(activity);
		llButton.setOrientation(LinearLayout.HORIZONTAL);
		llButton.setGravity(Gravity.CENTER_VERTICAL);
		llButton.setPadding(pad.left, pad.top, pad.right, pad.bottom);
		llAuto.addView(llButton, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView txtButton = new TextView(activity);
		txtButton.setId(CheckViewID);
		txtButton
				.setBackgroundResource(R.drawable.changdu_checkbox_2_selector);
		// A text size of 0 makes the view show only the checkbox background.
		txtButton.setTextSize(0);
		txtButton.setSelected(isChecked);
		txtButton.setTag(new CheckTag(isChecked));
		txtButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(v.isSelected() ? false : true);
			}
		});
		LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llButton.addView(txtButton, lpButton);
		String[] strs = activity.getResources().getStringArray(R.array.chapter_autobuy);
		LinearLayout llAutoLeft = new LinearLayout(activity);
		llAutoLeft.setOrientation(LinearLayout.VERTICAL);
		llAutoLeft.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lpAutoLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpAutoLeft.gravity=Gravity.CENTER;
		lpAutoLeft.leftMargin=Utils.dipDimensionInteger(2);
		llButton.addView(llAutoLeft, lpAutoLeft);
		TextView tvAutoTitle = new TextView(activity);
		tvAutoTitle.setIncludeFontPadding(false);
		tvAutoTitle.setTextColor(activity.getResources().getColor(R.color.uniform_light_gray));
		tvAutoTitle.setTextSize(14);
		tvAutoTitle.setText(strs[1]);
		LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpTitle.gravity=Gravity.CENTER_VERTICAL | Gravity.LEFT;
		llAutoLeft.addView(tvAutoTitle, lpTitle);
	}
	
	/**
	 * Collects the views shown in the dialog in display order; empty layouts act as separators.
	 */
	private static ArrayList<View> getChapterMenuViewList(Activity activity, View saleView, View residualView, View autoBuyView, 
			boolean isBatch, OnClickListener l) {
		ArrayList<View> viewsList = new ArrayList<View>();
		if (saleView != null) {
			viewsList.add(saleView);
		}
		
		// In single-chapter mode the separator goes before the auto-buy view, in batch mode after
		// it. It is the same empty instance, added once either way.
		if(autoBuyView != null){
			LinearLayout empty = new LinearLayout(activity);
			if(!isBatch){
				viewsList.add(empty);
			}
			
			viewsList.add(autoBuyView);
			
			if(isBatch){
				viewsList.add(empty);
			}
		}
		// With every section present, batch mode gives: sale, auto-buy, separator, free-chapter
		// advancer, separator, residual.
		if (isBatch) {
			// With a single resource id, the separator between advancers is never added and the
			// one AdvancerTag has index 0.
			int[] resIds = { R.array.chapter_free };
			for (int i = 0, size = resIds.length; i < size; i++) {
				viewsList.add(getAdvancerView(activity, resIds[i], new AdvancerTag(i),l));
				if (i != size - 1) {
					viewsList.add(new LinearLayout(activity));
				}
			}
		}
		if (residualView != null) {
			viewsList.add(new LinearLayout(activity));
			viewsList.add(residualView);
		}
		return viewsList;
	}
	
	/**
	 * A ScrollView holds a single child, so every view goes into one vertical container. The
	 * container is added even for an empty or null list, so the scroll view still has its child;
	 * null entries are skipped.
	 */
	private static void setScrollView(Activity activity, ScrollView scrollView, ArrayList<View> viewsList) {
		scrollView.setFadingEdgeLength(0);
		LinearLayout llucontainer = new LinearLayout(activity);
		llucontainer.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams lpLlContainer = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		scrollView.addView(llucontainer, lpLlContainer);
		if (viewsList == null || viewsList.isEmpty()) {
			return;
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0, size = viewsList.size(); i < size; i++) {
			View view = viewsList.get(i);
			if (view != null) {
				llucontainer.addView(view, layoutParams);
			}
		}
	}
	
	/**
	 * Padding values in pixels, already converted from dp by the callers.
	 */
	private static class Pad {
		public int left;
		public int top;
		public int right;
		public int bottom;

		public Pad(int left, int top, int right, int bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}
	}
	/**
	 * Tag set on an advancer title, so the click listener can tell which advancer entry was tapped
	 * by its index.
	 */
	public static class AdvancerTag {
		public int index;

		public AdvancerTag(int index) {
			this.index = index;
		}
	}

	/**
	 * Callbacks the show... methods call after their own handling of the check view's confirm and
	 * close buttons.
	 */
	public interface OnConfirmClickListener {
		public void onConfirmClick(View confirmView);
	}

	public interface OnCancelClickListener {
		public void onCancelClick(View cancelView);
	}

	public interface OnCheckClickListener {
		public void onCheckClick(View checkView, boolean ischeck);
	}

	/**
	 * content is attached to the builder before create() so the dialog shows it. llRightContent
	 * starts GONE and is revealed by the sale or auto-buy callbacks in child mode. While a chapter
	 * is loading, no sections are built and footer stays null. The sale section is built only for
	 * isStoreHome and auto-buy only when downloadType is 1. Confirm, close and key events each
	 * call doSmartAutoPay before the caller's listener.
	 */
	public static AlertDialog showHintBuyTip(Activity activity,
			String checkText, final OnCheckClickListener checkClickListener,
			final OnConfirmClickListener confirmClickListener,
			final OnCancelClickListener cancelClickListener,
			View.OnClickListener l,DataPullover pullover,
			String bookId,int resType,int downloadType,boolean isStoreHome) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		LinearLayout linearLayout = new LinearLayout(activity);
		builder.setView(linearLayout);
		
		final AlertDialog alertDialog = builder.create();
		//设置点击其它地方,窗口不消失
		alertDialog.setCanceledOnTouchOutside(false);
		
		boolean isShowLoading = ChapterMenuUserHelper.isChapterLoading();

		final LinearLayout llRightContent = new LinearLayout(activity);
		llRightContent.setOrientation(LinearLayout.VERTICAL);
		llRightContent.setVisibility(View.GONE);
			
		if (!isShowLoading) {
			LinearLayout llucontainer = new LinearLayout(activity);
			llucontainer.setOrientation(LinearLayout.VERTICAL);
			int pad10 = Utils.dipDimensionInteger(10);
			llucontainer.setPadding(pad10, pad10, pad10, 0);
			llRightContent.addView(llucontainer, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			View headerView = null;
			if(isStoreHome){
				// alertDialog is passed in already created, so the sale callback can re-layout it
				// once data arrives.
				headerView = getSaleViewAsChild(activity, llRightContent, pullover, bookId,resType, l, alertDialog);
			}
			View footView = null;
			if(downloadType==1){
				footView = getAutoViewAsChild(activity, llRightContent, pullover, bookId,resType,isStoreHome);
			}
			//获取到View，准备加入到ScrollView里去
			ArrayList<View> viewsList = getChapterMenuViewList(activity, headerView, null, footView,false,null);
			ScrollView scrollView = new ScrollView(activity);
			setScrollView(activity, scrollView, viewsList);
			scrollView.setBackgroundResource(R.color.uniform_new_white);
			llucontainer.addView(scrollView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		// Must run after the sections are added to llRightContent, or the FooterID view can't be
		// found; it is null when no auto-buy view was built.
		final View footer = llRightContent.findViewById(FooterID);

		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(
				getCheckView(activity, checkText, true, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Flips the selection first, so the listener receives the new state.
						boolean ischeck = v.isSelected() ? false : true;
						v.setSelected(ischeck);
						if (checkClickListener != null)
							checkClickListener.onCheckClick(v, ischeck);
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(footer!=null)
							doSmartAutoPay(activity,footer,pullover,bookId,resType);
						
						if (confirmClickListener != null)
							confirmClickListener.onConfirmClick(v);
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(footer!=null)
							doSmartAutoPay(activity,footer,pullover,bookId,resType);
						if (cancelClickListener != null)
							cancelClickListener.onCancelClick(v);
					}
				}), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.addView(llRightContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// Called for each key event the dialog receives; returning false lets the dialog's own
		// handling, such as Back, go on.
		DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				
				if (footer != null) {
					doSmartAutoPay(activity,footer,pullover,bookId,resType);
				}
				
				if (cancelClickListener != null)
					cancelClickListener.onCancelClick(null);
				
				return false;
			}
		};
		
		builder.setTitle(R.string.hite_humoral);
		builder.setOnKeyListener(onKeyListener);
		// The dialog is shown only while the activity isn't finishing; otherwise it is returned
		// without being shown.
		if (activity != null && !activity.isFinishing())
			alertDialog.show();

		return alertDialog;
	}
	
	
	/**
	 * Same check view and callbacks as showHintBuyTip, but without sale or auto-buy sections and
	 * without doSmartAutoPay; llRightContent stays GONE and empty.
	 */
	public static AlertDialog showHintCMBookBuyTip(Activity activity,
			String checkText, final OnCheckClickListener checkClickListener,
			final OnConfirmClickListener confirmClickListener,
			final OnCancelClickListener cancelClickListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		LinearLayout linearLayout = new LinearLayout(activity);
		builder.setView(linearLayout);
		
		final AlertDialog alertDialog = builder.create();
		//设置点击其它地方,窗口不消失
		alertDialog.setCanceledOnTouchOutside(false);
		
		final LinearLayout llRightContent = new LinearLayout(activity);
		llRightContent.setOrientation(LinearLayout.VERTICAL);
		llRightContent.setVisibility(View.GONE);
			

		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(
				getCheckView(activity, checkText, true, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean ischeck = v.isSelected() ? false : true;
						v.setSelected(ischeck);
						if (checkClickListener != null)
							checkClickListener.onCheckClick(v, ischeck);
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (confirmClickListener != null)
							confirmClickListener.onConfirmClick(v);
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (cancelClickListener != null)
							cancelClickListener.onCancelClick(v);
					}
				}), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.addView(llRightContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		
		DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				
				if (cancelClickListener != null)
					cancelClickListener.onCancelClick(null);
				
				return false;
			}
		};
		
		builder.setTitle(R.string.hite_humoral);
		builder.setOnKeyListener(onKeyListener);
		if (activity != null && !activity.isFinishing())
			alertDialog.show();

		return alertDialog;
	}
	
	/**
	 * The auto-buy view is built first (when isShowFirst is true), so the close and key listeners
	 * can capture it. Both listeners report an auto-pay change and then finish the activity if it
	 * is a TROChapterActivity. isShowSecond adds the sale and residual sections, and buyType is
	 * passed on as the resource type.
	 */
	public static AlertDialog showBatchBuyTip(final Activity activity,
			final View.OnClickListener l,
			final View.OnClickListener advancerListener,
			final DataPullover pullover,final String bookId,final int buyType,
			boolean isShowFirst,boolean isShowSecond) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setTitle(R.string.batch_buy);
		
		final View footer = isShowFirst ? getAutoBuyView(activity, pullover, bookId, buyType):null;
		
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doSmartAutoPay(activity,footer,pullover,bookId,buyType);
				if (activity != null && activity instanceof TROChapterActivity) {
					activity.finish();
				}
			}
		};

		DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				doSmartAutoPay(activity,footer,pullover,bookId,buyType);
				if (activity != null && activity instanceof TROChapterActivity) {
					activity.finish();
				}
				return false;
			}
		};
		builder.setNegativeButton(R.string.close, onClickListener);
		builder.setOnKeyListener(onKeyListener);
		ScrollView gridView = new ScrollView(activity);
		builder.setView(gridView);
		
		AlertDialog alertDialog = builder.create();
		// Built after create() so the sale callback can re-layout this dialog once its data
		// arrives.
		View headerView = isShowSecond ? getSaleView(activity, pullover, bookId,buyType, l, alertDialog):null;
		View residualView = isShowSecond ? getResidualView(activity, l):null;
		View autoBuyView = isShowFirst ? footer:null;
		//获取到View，准备加入到ScrollView里去
		ArrayList<View> viewsList = getChapterMenuViewList(activity, headerView, residualView, autoBuyView,true,advancerListener);
		setScrollView(activity, gridView, viewsList);
		if (activity != null && !activity.isFinishing())
		alertDialog.show();
		return alertDialog;
	}

	/**
	 * Does nothing unless the footer is visible, contains the CheckViewID view and pullover is
	 * non-null. isChecked is the built state from CheckTag and chose is the current selection; for
	 * example, built checked (1) and then unchecked (0) gives 1 ^ 0 = 1, so statetype=0 is sent,
	 * while an unchanged box gives 0 and nothing is sent.
	 */
	private static void doSmartAutoPay(Activity activity,final View footer,
			DataPullover pullover,String bookId,int resType){
		
		View view = footer != null && footer.getVisibility() == View.VISIBLE ? footer.findViewById(CheckViewID):null;
		
		if(view != null&&pullover!=null){
			Object object = view.getTag();
			int isChecked = object != null&&object instanceof CheckTag&&((CheckTag)object).isChecked ? 1 : 0;
			int chose = view.isSelected() ? 1 : 0;
			
			// only report when the check state was changed by the user
			if((isChecked^chose)!=0){
				// The action URL comes from StyleViewBuilder after its marks are replaced; an
				// empty result stops the report.
				String desurl = StyleViewBuilder.getAutoActionUrl();
				desurl = StyleViewBuilder.replaceMark(desurl);
				
				if(TextUtils.isEmpty(desurl)){
					return;
				}else{
					StringBuilder stringBuilder = new StringBuilder("");
					stringBuilder = new StringBuilder(appendBookInfoParams(stringBuilder.toString(),bookId,resType));
					// For bookId "123", resType 2 and chose 0, params is
					// "&id=123&restype=2&statetype=0".
					String params = appendStatetypeParams(stringBuilder.toString(),chose);
					ReaduserdoNdAction.OnReadUserDoListener onReadUserDoListener = new ReaduserdoNdAction.OnReadUserDoListener() {
						
						@Override
						public void onReadUserDoSuccess(Response_7001 response) {
						}
						
						@Override
						public void onReadUserDoFail(Response_7001 response) {
						}
					};
					
					// The listener's callbacks are empty, so the outcome of the report does not
					// change any view.
					NdActionExecutor.executeReaduserdo(activity, desurl, params, null, onReadUserDoListener);
				}
			}
		}
	}
}
