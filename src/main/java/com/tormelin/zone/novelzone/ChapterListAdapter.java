/*
 * Backs a list of chapters, with one fixed-height ROChapterItem row per chapter, a highlighted
 * current row, and a label showing each chapter's download, waiting, free, purchased or price
 * state. The one-argument constructor marks the list as a web book and starts with no chapters
 * until setList supplies them. The other constructor takes the chapters, the current index and a
 * listener for taps on rows that are waiting to download. getView reuses a recycled row unless it
 * is tagged "selected", then prepareChapterItemView fills it in. Purchase state comes from a set
 * of ids supplied through setPurchasedChapters.
 */
package com.tormelin.zone.novelzone;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.common.DayNight;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;
import com.tormelin.zone.loder.ChapterMenuUserHelper;

import java.util.Set;

public class ChapterListAdapter extends BaseAdapter {
	/**
	 * Both constructors replace the default of 60 with 60dp converted to pixels.
	 */
	private int itemHeight = 60;
	private Context ctx;

	private ROBookChapter[] tempChapters;
	private Set<String> purchasedChapters;
	private ROChapterItem.OnStateClickListener stateClickListener;
	/**
	 * These labels are read from the application context once, when the class loads.
	 */
	private static String STR_PRICE_FREE = ApplicationInit.baseContext
			.getString(R.string.free);
	private static String STR_DOWNLOADED = ApplicationInit.baseContext
			.getString(R.string.label_subscribemanager);// 下载过
	private int currentIndex;
	private static String STR_PRICE_PURCHED = ApplicationInit.baseContext
			.getString(R.string.chapter_purchased);

	private boolean mIsWebBook = false;

	public void setPurchasedChapters(Set<String> purchasedChapters) {
		this.purchasedChapters = purchasedChapters;
	}

	public ChapterListAdapter(Context ctx) {
		this.ctx = ctx;
		this.stateClickListener = null;
		this.mIsWebBook = true;
		itemHeight = Utils.dipDimensionInteger(60.0F);
	}

	public ChapterListAdapter(Context ctx, ROBookChapter[] chapters,
			int currentIndex, ROChapterItem.OnStateClickListener l) {
		this.ctx = ctx;
		this.tempChapters = chapters;
		this.currentIndex = currentIndex;
		this.stateClickListener = l;
		itemHeight = Utils.dipDimensionInteger(60.0F);
	}

	public int getCount() {
		if (tempChapters == null) {
			return 0;
		}
		return tempChapters.length;
	}

	/**
	 * Returns the position itself, so callers index the chapter array with it.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	private View prepareChargeCommonViewItem(final int position,
			View convertView) {

		ROChapterItem chapterItem;

		// a view tagged "selected" is never reused
		if ((convertView == null)
				|| !(convertView instanceof ROChapterItem)
				|| (convertView.getTag() != null && ((String) convertView
						.getTag()).equals("selected"))) {
			// New rows fill the parent's width at the fixed item height.
			chapterItem = new ROChapterItem(ctx);
			chapterItem.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, itemHeight));
		} else {
			chapterItem = (ROChapterItem) convertView;
		}
		final ROBookChapter chapterInfo = tempChapters[position];

		prepareChapterItemView(position, chapterInfo, chapterItem,
				isPurchasedChapter(chapterInfo), (currentIndex == position),
				this.stateClickListener, mIsWebBook);
		return chapterItem;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View ret = prepareChargeCommonViewItem(position, convertView);

		return ret;
	}

	/**
	 * A chapter counts as purchased when the set holds its chapter id or its item id; a null set
	 * or a null chapter means not purchased.
	 */
	private boolean isPurchasedChapter(ROBookChapter chapterInfo) {
		boolean isPurchased = purchasedChapters != null
				&& chapterInfo != null
				&& (purchasedChapters.contains(chapterInfo.getChapterId()) || purchasedChapters
						.contains(chapterInfo.getItemId()));
		return isPurchased;
	}

	public void prepareChapterItemView(final int position,
			final ROBookChapter chapterInfo,
			ROChapterItem bookChapterViewItem, boolean isPurchased,
			boolean isCurrent, final ROChapterItem.OnStateClickListener clicklistener,
			boolean isWebBook) {
		if (chapterInfo == null || bookChapterViewItem == null) {
			return;
		}
		String strPrice = "";
		String chapterName = chapterInfo.getChapterName();
		// Non-web books drop the first four characters of names longer than four, so "ABCDEFG"
		// shows as "EFG"; shorter names are shown whole.
		if (!(isWebBook) && chapterName.length() > 4) {
			bookChapterViewItem.setChapterName(chapterInfo.getChapterName()
					.substring(4));
		} else {
			bookChapterViewItem.setChapterName(chapterName);
		}

		boolean isPriceVisible = true;
		// Rows are reused, so price, id, waiting listener and original coin are reset first;
		// otherwise a row would keep the previous chapter's values.
		bookChapterViewItem.setChapterPrice("", false);
		bookChapterViewItem.setId(position);
		bookChapterViewItem.setItemId(chapterInfo.getItemId());
		bookChapterViewItem.setWaitingClickListener(null);
		int ca = chapterInfo.getChapterPrice();
		boolean isCharge = chapterInfo.isCharge();
		bookChapterViewItem.setCoinOriginal("");
		boolean isDay = true;
		// Rows in a ContentActivity opened from the book store, or in any other context, always
		// use day resources; otherwise the setting decides.
		if (ctx instanceof ContentActivity) {
			if (((ContentActivity) ctx).isFromBookStore)
				isDay = true;
			else
				isDay = SettingContent.getInstance().getDayMode();
		} else {
			isDay = true;
		}
		if (isCurrent) {
			// The "selected" tag stops prepareChargeCommonViewItem from reusing this row for
			// another position.
			bookChapterViewItem.setTag(new String("selected"));
			bookChapterViewItem.setColor(ApplicationInit.baseContext
					.getResources().getColor(R.color.uniform_red));
			bookChapterViewItem.setBackgroundResource(DayNight.getResource(
					"drawable", "list_height_selector",
					R.drawable.changdu_list_height_selector, isDay));
		} else {
			bookChapterViewItem.setTag(null);
			bookChapterViewItem
					.setColor(ApplicationInit.baseContext
							.getResources()
							.getColorStateList(
									R.color.changdu_uniform_list_text_selector));
			bookChapterViewItem.setBackgroundResource(DayNight.getResource(
					"drawable", "list_selector",
					R.drawable.changdu_list_selector, isDay));
		}

		// The first matching case wins, in this order: web book with a download URL, or a stored
		// chapter path that is not waiting (downloaded); loading and waiting, free, purchased
		// (progress); free; purchased; a book matched by isCMBookByBookIDSiteID; otherwise a coin
		// price.
		if (isWebBook
				&& !TextUtils.isEmpty(chapterInfo.getDownloadURL())) {
			strPrice = STR_DOWNLOADED;
			bookChapterViewItem.setCoinVisibility(View.GONE);
			bookChapterViewItem.setHintDownloadVisibility(View.GONE);
			bookChapterViewItem.setWaitingDownloadVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(ROChapterDownloadUtil.getChapterPath(chapterInfo)) &&
				!ChapterMenuUserHelper.isWaitingPercent(ChapterMenuUserHelper.getChapterCode(chapterInfo.getItemId(), chapterInfo.getChapterName()))) {
			strPrice = STR_DOWNLOADED;
			bookChapterViewItem.setCoinVisibility(View.GONE);
			bookChapterViewItem.setHintDownloadVisibility(View.GONE);
			bookChapterViewItem.setWaitingDownloadVisibility(View.GONE);
		} else if (ChapterMenuUserHelper.isChapterLoading() && !chapterInfo.isCharge() && isPurchased
				&& ChapterMenuUserHelper.isShowWaiting(chapterInfo)){
			bookChapterViewItem.setCoinVisibility(View.GONE);
			bookChapterViewItem.setHintDownloadVisibility(View.GONE);
			bookChapterViewItem.setWaitingDownloadVisibility(View.VISIBLE);
			bookChapterViewItem.setWaitingPercent(ChapterMenuUserHelper.getPercent(ChapterMenuUserHelper.getChapterCode(chapterInfo.getItemId(), chapterInfo.getChapterName())));
			// A click wrapper is set only when a listener was given, and it reports this row and
			// the chapter's item id.
			bookChapterViewItem.setWaitingClickListener(clicklistener == null ? null : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clicklistener.onClick(bookChapterViewItem, chapterInfo.getItemId());
				}
			});
			strPrice = "";
		} else if (!isCharge) {
			strPrice = STR_PRICE_FREE;
			bookChapterViewItem.setCoinVisibility(View.GONE);
			bookChapterViewItem.setHintDownloadVisibility(View.GONE);
			bookChapterViewItem.setWaitingDownloadVisibility(View.GONE);
		} else if(isPurchased){
			strPrice = STR_PRICE_PURCHED;
			bookChapterViewItem.setCoinVisibility(View.GONE);
			bookChapterViewItem.setHintDownloadVisibility(View.GONE);
			bookChapterViewItem.setWaitingDownloadVisibility(View.GONE);
		}  else if (Utils.isCMBookByBookIDSiteID(chapterInfo.getBookId(),
				chapterInfo.getSiteId())) {
			bookChapterViewItem.setCoinVisibility(View.GONE);
			bookChapterViewItem.setHintDownloadVisibility(View.GONE);
			bookChapterViewItem.setWaitingDownloadVisibility(View.GONE);
			// ca is divided by 100 for display, so 250 formats as 2.5; a zero price hides the
			// price text.
			if (ca == 0) {
				isPriceVisible = false;
			} else {
				strPrice = String
						.format(ctx.getString(R.string.cm_read_buy_price),
								(double) ca / 100);
			}
		} else {

			// Prices from -9 to 9 get two trailing spaces, so 5 shows as "5  " while 12 shows as
			// "12".
			strPrice = ca + (ca / 10 == 0 ? "  " : "");
			if (chapterInfo.getCoinimg() == 1) {
				bookChapterViewItem.setGiftCoin();
			}
			bookChapterViewItem.setWaitingDownloadVisibility(View.GONE);
			int coin_original = 0;
			// An original coin value that cannot be parsed leaves coin_original at 0, so any
			// nonzero price then shows the original string.
			try {
				coin_original = Integer.parseInt(chapterInfo.getCoin_original());
			} catch (Exception e) {
				e.printStackTrace();
			}
			chapterInfo.getCoinimg();
			if (coin_original != ca) {
				bookChapterViewItem.setCoinOriginal(chapterInfo
						.getCoin_original());
			}
			// The coin icon shows only for a nonzero price, and the download hint shows only when
			// the price is zero.
			bookChapterViewItem
					.setCoinVisibility(ca == 0 ? View.GONE : View.VISIBLE);
			int show = ca == 0 ? View.VISIBLE : View.GONE;
			bookChapterViewItem.setHintDownloadVisibility(show);
		}
		// isPriceVisible is false only in the zero-price branch of the isCMBookByBookIDSiteID
		// case.
		bookChapterViewItem.setChapterPrice(strPrice, isPriceVisible);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	/**
	 * The adapter itself does not refresh the list; views update only after notifyDataSetChanged
	 * or the next layout pass.
	 */
	public void setList(ROBookChapter[] tempChapters, int currentIndex) {
		this.tempChapters = tempChapters;
		this.currentIndex = currentIndex;
	}
}
