/*
 * Builds one row of an online novel's chapter list as a RelativeLayout assembled in code, with the
 * chapter name on the left, a small icon panel, an optional struck-through original price, and the
 * price on the right. The icon panel stacks a coin mark, a download hint and a waiting-download
 * panel in one FrameLayout, and callers pick which one shows through the visibility setters.
 * setWaitingPercent turns a download percent into a label and one of the numbered waiting icons
 * through setWaitingDrawable. The price text color is shared state: setCoinOriginal,
 * setLightCurrentIndexView and both setColor overloads each overwrite it, so the last call decides
 * it.
 */
package com.tormelin.zone.novelzone;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.SystemConst;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Conver;
import com.tormelin.util.Utils;
import com.tormelin.util.skin.SkinLoader;

/**
 * 类描述：在线小说目录样式
 */
public class ROChapterItem extends RelativeLayout {

	// 文本布局
	private TextView coinOriginalView; // 原价金币
	private TextView chapterPriceView; // 价格
	private TextView persText; // 下载文本
	private TextView chapterNameView; // 章节名称
	private ImageView imgCoin; // 显示金币
	private ImageView imgHint; // 下载提示
	private ImageView imgWaiting; // 等待下载
	private FrameLayout waitingPanel; // 等待下载布局
	/**
	 * Opaque id the caller attaches to the row; this class only stores and returns it, and it
	 * stays null until setItemId is called.
	 */
	private String itemId;
	/**
	 * Context kept for later string, color and drawable lookups in the setters.
	 */
	private Context ctx;
	/**
	 * Used only by setChapterName, and only when SystemConst.ISTRADITIONAL is set.
	 */
	private Conver conver = new Conver();

	/**
	 * The doubled percent sign prints a literal %, so formatting 42 yields "42%".
	 */
	private static final String TEMPLET_PERCENT = "%d%%";
	/**
	 * Padding applied to all four sides of waitingPanel; it is computed once, when the class is
	 * initialized.
	 */
	private static final int PANDIN = Utils.dipDimensionInteger(5f);
	/**
	 * Lowest and highest icon numbers used for progress: 1 is shown at the start and for negative
	 * percents, 8 for percents of 100 or more.
	 */
	private static final int INDEX_START_DOWNLOAD = 1;
	private static final int INDEX_END_DOWNLOAD = 8;

	private int drawableLen;

	public ROChapterItem(Context ctx) {
		super(ctx);

		this.ctx = ctx;
		this.setGravity(Gravity.CENTER_VERTICAL);

		// Holds the skin's waiting-drawable count minus one. setWaitingPercent uses it as the top
		// index for the 0–99 range.
		drawableLen = SkinLoader.getSkinDrawableSetLength("download_waitting") - 1;

		// This params object and the variable are reused: the variable is reassigned for the icon
		// panel and for the name view further down.
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		layoutParam.addRule(ALIGN_PARENT_RIGHT);
		layoutParam.addRule(CENTER_VERTICAL);

		// 4、价格
		chapterPriceView = new TextView(ctx);
		chapterPriceView.setTextSize(15f);
		layoutParam.setMargins(0, 0, 10, 0);
		// The LEFT_OF rules below refer to the ids 8691, 8692 and 8690, so changing an id means
		// changing the matching rule too.
		chapterPriceView.setId(8691);
		chapterPriceView.setSingleLine();
		chapterPriceView.setGravity(Gravity.CENTER_VERTICAL);
		this.addView(chapterPriceView, layoutParam);

		// 3、原价
		RelativeLayout.LayoutParams coinLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Places the original price just left of the price view, which is anchored to the parent's
		// right edge.
		coinLayoutParam.addRule(LEFT_OF, 8691);
		coinLayoutParam.addRule(CENTER_VERTICAL);
		coinLayoutParam.rightMargin = Utils.dipDimensionInteger(3f);
		coinOriginalView = new TextView(ctx);
		coinOriginalView.setTextSize(13f);
		layoutParam.setMargins(0, 0, 10, 0);
		coinOriginalView.setId(8692);
		coinOriginalView.setSingleLine();
		coinOriginalView.setGravity(Gravity.CENTER_VERTICAL);
		coinOriginalView.setTextColor(ctx.getResources().getColor(R.color.uniform_light_gray));
		// 添加删除线
		coinOriginalView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		coinOriginalView.setVisibility(View.GONE);
		this.addView(coinOriginalView, coinLayoutParam);

		// 2、下载和小图标区域
		layoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The icon panel sits left of the original-price view, which chains the layout from right
		// to left: price, original price, icons, name.
		layoutParam.addRule(LEFT_OF, 8692);
		layoutParam.addRule(CENTER_VERTICAL);
		layoutParam.rightMargin = Utils.dipDimensionInteger(3f);
		FrameLayout tmpPanel = new FrameLayout(ctx);
		tmpPanel.setId(8690);
		this.addView(tmpPanel, layoutParam);

		// 1、金币标记
		FrameLayout.LayoutParams coinLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		coinLayoutParams.gravity = Gravity.CENTER;
		coinLayoutParams.height = Utils.dipDimensionInteger(15f);
		coinLayoutParams.width = Utils.dipDimensionInteger(15f);
		
		// 2.1、下载和小图标区域--小图标
		FrameLayout.LayoutParams fLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fLayoutParams.gravity = Gravity.CENTER;
		imgCoin = new ImageView(ctx);
		
		// 内容页夜间模式使用夜间金币图标
		if(!(ctx instanceof ContentActivity) || ((ContentActivity)ctx).isFromBookStore || SettingContent.getInstance().getDayMode()){
			imgCoin.setImageResource(R.drawable.changdu_coin);
		} else {
			imgCoin.setImageResource(R.drawable.changdu_dn_night_changdu_coin);
		}
		
		// The coin, hint and waiting panel share tmpPanel and all center in it, so they overlap;
		// callers show one at a time through the visibility setters.
		tmpPanel.addView(imgCoin, coinLayoutParams);

		imgHint = new ImageView(ctx);
		imgHint.setImageResource(R.drawable.changdu_item_download_selector);
		tmpPanel.addView(imgHint, fLayoutParams);

		// 2.2、下载和小图标区域--等待下载小图标
		waitingPanel = new FrameLayout(ctx); // --subLayout
		waitingPanel.setPadding(PANDIN, PANDIN, PANDIN, PANDIN);
		waitingPanel.setBackgroundResource(R.drawable.changdu_transparent_black_selector);
		waitingPanel.setId(8593);
		tmpPanel.addView(waitingPanel, fLayoutParams);

		// imgWaiting must exist before setWaitingDrawable runs, since that method returns without
		// effect while imgWaiting is null.
		imgWaiting = new ImageView(ctx);
		// 默认显示第一个图标
		setWaitingDrawable(INDEX_START_DOWNLOAD);
		waitingPanel.addView(imgWaiting, fLayoutParams);

		persText = new TextView(ctx);
		persText.setGravity(Gravity.CENTER);
		persText.setText("0%");
		persText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
		persText.setTextColor(Color.BLACK);
		// 默认不显示 只有在等待下载时显示
		persText.setVisibility(View.GONE);
		waitingPanel.addView(persText, fLayoutParams);

		// 1、章节名称
		layoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		layoutParam.addRule(ALIGN_PARENT_LEFT);
		layoutParam.addRule(CENTER_VERTICAL);
		// Being bound to the parent's left and to the icon panel's left limits the name's width,
		// so long names wrap to at most two lines instead of covering the icons.
		layoutParam.addRule(LEFT_OF, 8690);

		chapterNameView = new TextView(ctx);
		chapterNameView.setTextSize(15f);
		chapterNameView.setMaxLines(2);
		chapterNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		chapterNameView.setPadding(10, 0, 10, 0);
		chapterNameView.setGravity(Gravity.LEFT);
		this.addView(chapterNameView, layoutParam);
	}

	/**
	 * 设置当前阅读章节的状态
	 * 
	 * @param isCurrentIndex
	 *            true--当前阅读的章节
	 */
	public void setLightCurrentIndexView(boolean isCurrentIndex) {
		// Highlighting sets both the color and the bold style on the price and the name, and it
		// replaces any red that setCoinOriginal gave the price.
		int c = isCurrentIndex ? Color.BLUE : Color.BLACK;
			chapterPriceView.setTextColor(c);
			chapterPriceView.setTypeface(Typeface.DEFAULT, isCurrentIndex ? Typeface.BOLD
					: Typeface.NORMAL);
			chapterNameView.setTextColor(c);
			chapterNameView.setTypeface(Typeface.DEFAULT, isCurrentIndex ? Typeface.BOLD
					: Typeface.NORMAL);
	}

	/**
	 * 设置章节名称
	 */
	public void setChapterName(String chapterName) {
		// A null name leaves the previous text in place, which matters when the view is reused for
		// another chapter.
		if (chapterName == null)
			return;
		// 是否繁体化显示
		String filechaptername = chapterName;
		if (SystemConst.ISTRADITIONAL && conver != null) {
			filechaptername = conver.convertToTraditional(chapterName);

			chapterNameView.setText(filechaptername);
		} else {
			chapterNameView.setText(chapterName);
		}
	}

	/**
	 * 设置章节的价格或”设置免费“文字显示
	 * 
	 * @param chapterPrice
	 */
	public void setChapterPrice(String chapterPrice, Boolean show) {
		// A null price leaves the previous text unchanged. show is unboxed, so it must not be null
		// once the price is not "0".
		if (chapterPrice == null)
			return;

		// A price of exactly "0" always shows the free label, whatever show is; any other value is
		// shown only when show is true, otherwise the text is cleared.
		if (chapterPrice.equals("0")) {
			chapterPriceView.setText(ctx.getString(R.string.free));
		} else {
			if (!show) {
				chapterPriceView.setText("");
			} else {
				chapterPriceView.setText(chapterPrice);
			}
		}
	}

	/**
	 * 设置原价金币
	 * 
	 * @param coinOriginal
	 */
	public void setCoinOriginal(String coinOriginal) {
		// A non-empty value shows the original price with the strike-through set in the
		// constructor and turns the price red. An empty or null value only hides the view, so the
		// red stays until setColor or setLightCurrentIndexView sets another color.
		if (!TextUtils.isEmpty(coinOriginal)) {
			coinOriginalView.setVisibility(View.VISIBLE);
			coinOriginalView.setText(coinOriginal); // 原价金币
			chapterPriceView.setTextColor(ctx.getResources().getColor(R.color.uniform_red));
		} else {
			coinOriginalView.setVisibility(View.GONE);
		}
	}

	/**
	 * 切换为礼品金币图标
	 */
	public void setGiftCoin(){
		// The icon's size changes to 18 dp wide and 12 dp tall.
		imgCoin.setImageResource(R.drawable.changdu_gift_coin);
		// The cast holds because the constructor added imgCoin to a FrameLayout. The gift icon is
		// wider than it is tall, at 18 × 12 dp, in place of the 15 dp square.
		FrameLayout.LayoutParams fLayoutParams=(FrameLayout.LayoutParams) imgCoin.getLayoutParams();
		fLayoutParams.gravity = Gravity.CENTER;
		fLayoutParams.height = Utils.dipDimensionInteger(12f);
		fLayoutParams.width = Utils.dipDimensionInteger(18f);
		imgCoin.setLayoutParams(fLayoutParams);
	}

	/**
	 * 控制金币标记的可见状态
	 */
	public void setCoinVisibility(int visibility) {
		imgCoin.setVisibility(visibility);
	}

	/**
	 * 设置下载提示图标的可见状态
	 * 
	 * @param visibility
	 */
	public void setHintDownloadVisibility(int visibility) {
		imgHint.setVisibility(visibility);
	}

	/**
	 * 设置等待下载布局的可见状态
	 * 
	 * @param visibility
	 *            View.VISIBLE：可见
	 */
	public void setWaitingDownloadVisibility(int visibility) {
		waitingPanel.setVisibility(visibility);
	}

	/**
	 * 设置下载百分比<br>
	 * <em>小于0--显示第一个等待下载图标,0%</em><br>
	 * <em>0~99--显示逐渐变化的图标，显示百分比 </em><br>
	 * <em>大于等于100--显示完成，第8个等待下载图标 </em><br>
	 * 
	 * @param percent
	 */
	public void setWaitingPercent(int percent) {
		// 显示第一个等待下载百分比图片
		if (percent < 0) {
			// Negative percents are shown as "0%" with the first icon.
			persText.setText(String.format(TEMPLET_PERCENT, 0));
			setWaitingDrawable(INDEX_START_DOWNLOAD);
		}
		// 显示第8个下载完成百分比图标
		else if (percent >= 100) {
			// 100 or more shows the completion text and the last icon.
			persText.setText(R.string.pad_text_complete);
			setWaitingDrawable(INDEX_END_DOWNLOAD);
		}else {
			persText.setText(String.format(TEMPLET_PERCENT, percent));
			// 0~100变换drawable
			int i = Math.max(1, (percent * drawableLen) / 100);
			setWaitingDrawable(i);
		}
	}

	/**
	 * 返回RO的itemId
	 * 
	 * @return itemId
	 */
	public String getItemId() {
		return itemId;
	}

	/**
	 * 设置RO的itemId
	 * 
	 * @param itemId
	 */
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	/**
	 * 注册下载中点击事件<br />
	 * 尽量少用不用的时候，值为null
	 */
	public void setWaitingClickListener(OnClickListener l) {
		// waitingPanel is set in the constructor. Passing null removes the listener.
		if(waitingPanel != null){
			// waitingPanel is set in the constructor. Passing null removes the listener.
			this.waitingPanel.setOnClickListener(l);
		}
	}

	/**
	 * Adds a two-argument onClick that carries a result string along with the inherited
	 * onClick(View). Implementers must provide both methods.
	 */
	public interface OnStateClickListener extends View.OnClickListener {
		public abstract void onClick(View v, String result);
	}

	/**
	 * 设置文本颜色<br>
	 * <i>章节名称</i><br>
	 * <i>章节的章节金额</i><br>
	 */
	public void setColor(int color) {
		// Resets the name and price to one color, which also replaces the red set by
		// setCoinOriginal.
		chapterNameView.setTextColor(color);
		chapterPriceView.setTextColor(color);

	}

	/** 设置文本颜色，Color
	 * @param color
	 */
	public void setColor(ColorStateList color) {
		chapterNameView.setTextColor(color);
		chapterPriceView.setTextColor(color);
	}

	/**
	 * 切换等待下载的图标<br />
	 * 默认没有全的切换图标
	 */
	private void setWaitingDrawable(int index) {
		// Only numbers 1 to 8 change the icon. Anything else, including a too-large index from
		// setWaitingPercent, returns and keeps the current image.
		if ((imgWaiting == null) || (index <= 0) || (index > INDEX_END_DOWNLOAD))
			return;

		switch (index) {
		case 1:
			imgWaiting.setImageDrawable(ctx.getResources().getDrawable(R.drawable.changdu_download_waitting_1));
			break;
		case 2:
			imgWaiting.setImageDrawable(ctx.getResources().getDrawable(R.drawable.changdu_download_waitting_2));
			break;
		case 3:
			imgWaiting.setImageDrawable(ctx.getResources().getDrawable(R.drawable.changdu_download_waitting_3));
			break;
		case 4:
			imgWaiting.setImageDrawable(ctx.getResources().getDrawable(R.drawable.changdu_download_waitting_4));
			break;
		case 5:
			imgWaiting.setImageDrawable(ctx.getResources().getDrawable(R.drawable.changdu_download_waitting_5));
			break;
		case 6:
			imgWaiting.setImageDrawable(ctx.getResources().getDrawable(R.drawable.changdu_download_waitting_6));
			break;
		case 7:
			imgWaiting.setImageDrawable(ctx.getResources().getDrawable(R.drawable.changdu_download_waitting_7));
			break;
		case 8:
			imgWaiting.setImageDrawable(ctx.getResources().getDrawable(R.drawable.changdu_download_waitting_8));
			break;
		case 0:
			imgWaiting.setImageDrawable(ctx.getResources().getDrawable(R.drawable.changdu_download_waitting_0));
			break;
		default:
			break;
		}
	}

}
