/*
 * Shows a bottom popup for buying chapters of one book and passes the chosen purchase option to
 * caller-supplied click listeners. The constructor inflates the layout, dims an ActivityAlphaable
 * host, requests purchase options with protocol 10111 and preselects a default tile. When the
 * response arrives, the first three options are written into tiles one to three as view tags.
 * Clicking a tile stores that tile as the tag of the confirm button. Confirm reads the tile's tag
 * and calls saleItemListener for a MulityWMLInfo or mOnAdvancerClickListener for anything else.
 * Dismissing restores the host alpha, fires the auto-pay request and closes a TROChapterActivity
 * host.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.ActivityAlphaable;
import com.tormelin.SystemConst;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.data.DrawablePulloverFactory;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.OnPullDataListener;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.loder.ChapterMenuHelper;
import com.tormelin.zone.loder.NdSaleDataCache;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionExecutor;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.novelzone.TROChapterActivity;
import com.tormelin.zone.style.StyleViewBuilder;

import java.util.ArrayList;

public class DetailBuyChapterPopupWindow extends PopupWindow implements View.OnClickListener{
	private Context mContext;
	private ViewHolder holder;
    private IDrawablePullover mDrawablePullover;
    private DataPullover dataPullover ;
    
	private String dataFilePath;
	private View.OnClickListener saleItemListener;
	private String bookId ;
	/**
	 * Index into holder.list of the tile clicked during construction: 1 is tile two, because the
	 * list always starts one, two, three.
	 */
	private int DEFAULT_CHOICE = 1;//默认选中的标签下标
	private int resType;
	private boolean mBookIsMulity = false;//是否是分卷比本

	public void setSaleItemListener(View.OnClickListener saleItemListener){
		this.saleItemListener = saleItemListener;
	}
	
	/**
	 * Field assignment must come before holder.bind, because bind reads mBookIsMulity to decide
	 * whether tile four is shown. bind must run before setListener and the performClick, which
	 * both dereference holder views.
	 */
	public DetailBuyChapterPopupWindow(Context mContext, String bookId, View.OnClickListener saleItemListener, View.OnClickListener mOnAdvancerClickListener, int resType, boolean mBookIsMulity) {
		super(mContext);
		setFocusable(true);
		this.bookId = bookId;
		this.mContext = mContext;
		this.saleItemListener = saleItemListener;
		this.mOnAdvancerClickListener = mOnAdvancerClickListener;
		this.resType = resType;
		this.mBookIsMulity = mBookIsMulity;
        dataPullover = new DataPullover();
        mDrawablePullover = DrawablePulloverFactory.createDrawablePullover();
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(R.layout.changdu_store_buy_bookchapter, null);
		setContentView(view);
		setFocusable(true);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		int from = R.style.Recharge_popupwindow;
		setAnimationStyle(from);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The host is dimmed to 128 here and reset to 0 in the dismiss listener, so each popup
		// that is created must also be dismissed for the host to return to normal.
		if (this.mContext instanceof ActivityAlphaable)
			((ActivityAlphaable) this.mContext).setAlpha(128);
		// Runs on every dismiss, whether from a tap on root or an outside touch. It resets the
		// alpha, sends the auto-pay request, drops the pull listener and then finishes the host if
		// it is a TROChapterActivity.
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				if (DetailBuyChapterPopupWindow.this.mContext instanceof ActivityAlphaable) {
					((ActivityAlphaable) DetailBuyChapterPopupWindow.this.mContext).setAlpha(0);
				}
				doSmartAutoPay();
				doSomeDestry();
				if(DetailBuyChapterPopupWindow.this.mContext instanceof TROChapterActivity){
					((Activity)mContext).finish();
				}
			}
		});
		
		holder = new ViewHolder();
		holder.bind(view);
		
		setTip();
		getBuyMethod();
		setListener();
		// The click goes through onClick, which stores tile two as the confirm tag. Until the
		// 10111 response sets tile two's own tag, confirm finds a null tag and does nothing.
		holder.list.get(DEFAULT_CHOICE).performClick();
	}
	
	private void setListener() {
		holder.root.setOnClickListener(this);
		holder.charge_text.setOnClickListener(this);
		holder.comfire.setOnClickListener(this);
		holder.one.setOnClickListener(this);
		holder.two.setOnClickListener(this);
		holder.three.setOnClickListener(this);
		holder.four.setOnClickListener(this);
		holder.five.setOnClickListener(this);
	}
	
	/**
	 * Holds the popup's views. list keeps the selectable tiles in display order: one, two, three,
	 * then four only for multi-volume books, then five, so it has 4 or 5 entries.
	 */
	class ViewHolder  {
		View one,two,three,four,five;
		TextView text_30,text_30_tip,text_40,text_40_tip,text_100,text_100_tip,charge_text,read_reward_balance,comfire;
		ArrayList<View> list = new ArrayList<View>();
		View root;
		LinearLayout ll_buychapter;
		public void bind(View view){
			one = view.findViewById(R.id.one);
			two = view.findViewById(R.id.two);
			three = view.findViewById(R.id.three);
			four = view.findViewById(R.id.four);
			five = view.findViewById(R.id.five);
			
			text_30=(TextView)view.findViewById(R.id.id_text_30);
			text_30_tip=(TextView)view.findViewById(R.id.id_tip_30);
			text_40=(TextView)view.findViewById(R.id.id_text_40);
			text_40_tip=(TextView)view.findViewById(R.id.id_tip_40);
			text_100=(TextView)view.findViewById(R.id.id_text_100);
			text_100_tip=(TextView)view.findViewById(R.id.id_tip_100);
			
			charge_text=(TextView)view.findViewById(R.id.charge_text);
			read_reward_balance = (TextView)view.findViewById(R.id.read_reward_balance);
			root=view.findViewById(R.id.root);
			comfire=(TextView)view.findViewById(R.id.comfire);
			ll_buychapter=(LinearLayout)view.findViewById(R.id.ll_buychapter);
			
			// Tile five's tag is not a MulityWMLInfo, so confirming it goes to
			// mOnAdvancerClickListener.
			five.setTag(new ChapterMenuHelper.AdvancerTag(0));
			list.add(one);list.add(two);list.add(three);
			// Tile four gets a fixed MulityWMLInfo with value "-1" and an action 20004 href.
			// Because it is a MulityWMLInfo, confirming it goes to saleItemListener, like the
			// server-supplied tiles.
			if (mBookIsMulity) {
				//设置可以多章购买的时候，才显示分卷购买
				ProtocolData.MulityWMLInfo moreParts = ProtocolData.getInstance().new MulityWMLInfo();
				moreParts.href = SystemConst.API_URL_HEAD + "?actionid=20004&typevalue=-1";
				moreParts.value = "-1";
				four.setTag(moreParts);
				list.add(four);
			} else {
				four.setVisibility(View.GONE);
			}
			list.add(five);
			
		}
	}
	
	/**
	 * Builds the 10111 request URL from BookID and ExcType 0, resolves its local data path and
	 * starts the pull. Results arrive asynchronously in mOnPullDataListener.
	 */
	private void getBuyMethod(){
		NetWriter netWriter=new NetWriter();
		netWriter.append("BookID", bookId);
		netWriter.append("ExcType", 0);
		String mUrlString = netWriter.url(10111);
		NdAction.Entity entity = NdAction.Entity.parse("ndaction:readbyte("+mUrlString+")");
		
		try {
			// A NullPointerException here is only logged, leaving dataFilePath as it was (null on
			// first use) for the pull below.
			dataFilePath = dataPullover.getNdDataPath(DataPullover.Protocol.ACT, 10111, null, entity.getContentValues(), ProtocolData.Response_10111.class);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		try {
			dataPullover.pullNdData(DataPullover.Protocol.ACT, 10111, mUrlString, ProtocolData.Response_10111.class, null, dataFilePath, mOnPullDataListener, true);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	 OnPullDataListener<ProtocolData.Response_10111> mOnPullDataListener = new OnPullDataListener<ProtocolData.Response_10111>() {
		@Override
		public void onPulled(int p, ProtocolData.Response_10111 data, DataPullover.PullFlag flag) {
			// Only a 10000 result with a non-empty option list changes anything. Other results are
			// silently ignored, so the tiles keep their layout text.
			if(data!=null&&data.resultState==10000){
				if(data.pandaMulityWMLInfoList!=null&&!data.pandaMulityWMLInfoList.isEmpty()){
					// The full response is cached before the tiles are filled.
					NdSaleDataCache.getNdSaleDataCache().setNdSaleData(data);
					setBuyChapterTags(data.pandaMulityWMLInfoList);
					holder.read_reward_balance.setText(getBalanceString(mContext, data.yBCount));
				}
			}
		}
		@Override
		public void onError(int p, int errCode, DataPullover.PullFlag flag) {
			ToastHelper.shortToastText(R.string.changdu_network_error);
		}
	};
	
	private  View.OnClickListener mOnAdvancerClickListener;

	/**
	 * mContext must be an Activity, since its decor view anchors the popup to the screen bottom.
	 */
	public void showPopFromBottom() {
		showAtLocation(((Activity)mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	public void doSomeDestry() {
		mOnPullDataListener = null;
	}
	
	/**
	 * Maps list entries 0, 1 and 2 onto tiles one, two and three, and ignores any entries beyond
	 * the third. A tile without a matching entry keeps no tag, so confirming it does nothing.
	 */
	public void setBuyChapterTags(ArrayList<ProtocolData.MulityWMLInfo> list){
		if(list.size()>0){
			holder.one.setTag(list.get(0));
			holder.text_30.setText(getBuyChapters(list.get(0).value));
			// Only the first tile also hides a discount of "0". Tiles two and three show any
			// non-empty discount text.
			if(!TextUtils.isEmpty(list.get(0).discount) && !list.get(0).discount.equals("0")){
				holder.text_30_tip.setText(list.get(0).discount);
				holder.text_30_tip.setVisibility(View.VISIBLE);
			}else{
				holder.text_30_tip.setVisibility(View.GONE);
			}
			// The multi-volume row's visibility is updated only when the list has at least one
			// entry.
			if (mBookIsMulity) {
				holder.ll_buychapter.setVisibility(View.VISIBLE);
			} else {
				holder.ll_buychapter.setVisibility(View.GONE);
			}
		}
		if(list.size()>1){
			holder.text_40.setText(getBuyChapters(list.get(1).value));
			holder.two.setTag(list.get(1));
			if(!TextUtils.isEmpty(list.get(1).discount)){
				holder.text_40_tip.setText(list.get(1).discount);
				holder.text_40_tip.setVisibility(View.VISIBLE);
			}else{
				holder.text_40_tip.setVisibility(View.GONE);
			}
		}
		if(list.size()>2){
			holder.text_100.setText(getBuyChapters(list.get(2).value));
			holder.three.setTag(list.get(2));
			if(!TextUtils.isEmpty(list.get(2).discount)){
				holder.text_100_tip.setText(list.get(2).discount);
				holder.text_100_tip.setVisibility(View.VISIBLE);
			}else{
				holder.text_100_tip.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Colors the first occurrence of count in the formatted text, so count must appear there. For
	 * example, with text "Buy 30 chapters" and count "30", indexOf gives 4 and the span covers
	 * characters 4 to 6.
	 */
	public CharSequence getBuyChapters(String count){
		String value=String.format(mContext.getString(R.string.buy_chapter_num), count);
		SpannableString spanText=new SpannableString(value);
		spanText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.uniform_text_3)),
				value.indexOf(count),value.indexOf(count)+count.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spanText;
	}
	
	public void setTip(){
		mContext.getResources().getStringArray(R.array.chapter_autobuy);
	}
	
	/**
	 * Colors only the leading number. For example, yuebi 250 gives "250" followed by the
	 * present_yuebi string, with a span from 0 to 3.
	 */
	public CharSequence getBalanceString(Context mContext, int yuebi){
		String yue=String.valueOf(yuebi);
		String text =  yue  + mContext.getString(R.string.present_yuebi);
		SpannableString spanText=new SpannableString(text);
		spanText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.uniform_text_5)),
				0,yue.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spanText;
	}
	/**
	 * The URL comes from StyleViewBuilder with its marks replaced. Both callbacks are empty, so
	 * the outcome of the request does not affect this popup.
	 */
	private void doSmartAutoPay() {
		String smartPayUrl = StyleViewBuilder.replaceMark(StyleViewBuilder.getAutoActionUrl());
		if(TextUtils.isEmpty(smartPayUrl)){//如果为空,则不请求自动购买接口
			return;
		}
		// The parameters are the book info for bookId and resType, starting from an empty string,
		// with statetype 0 appended. mContext must be an Activity for the cast.
		NdActionExecutor.executeReaduserdo((Activity)mContext, smartPayUrl, ChapterMenuHelper.appendStatetypeParams(ChapterMenuHelper.appendBookInfoParams("", bookId, resType), 0), null,new ReaduserdoNdAction.OnReadUserDoListener() {
			
			@Override
			public void onReadUserDoSuccess(ProtocolData.Response_7001 data) {
			}
			@Override
			public void onReadUserDoFail(ProtocolData.Response_7001 data) {
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.root) {
			this.dismiss();
		} else if (id == R.id.charge_text) {
			NdActionExecutor.createNdActionExecutor((Activity)mContext).ndRecharge();
		} else if (id == R.id.comfire) {
			// There are two levels of tags: the confirm button's tag is the selected tile view,
			// and that tile's tag is the purchase data.
			View choice = (View)v.getTag();//选择的价格标签
			if(choice!=null){
				Object obj = choice.getTag();
				if(obj!=null){
					if(obj instanceof ProtocolData.MulityWMLInfo){
						saleItemListener.onClick(choice);
					}else{
						this.mOnAdvancerClickListener.onClick(choice);
					}
				}
			}
		} else if (id == R.id.one || id == R.id.two || id == R.id.three || id == R.id.four || id == R.id.five) {
			// Selects exactly the clicked tile and clears all others, and records it on the
			// confirm button for the confirm branch above.
			for(int i = 0; i < holder.list.size(); ++i){
				if(v == holder.list.get(i)){
					holder.comfire.setTag(holder.list.get(i));//向确认按钮保存选择标签
					holder.list.get(i).setSelected(true);
				}
				else
					holder.list.get(i).setSelected(false);
			}
		}
	}
	
}
