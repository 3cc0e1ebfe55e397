/*
 * Shows an EPUB table of contents as a collapsible tree inside a flat list. mItems holds every
 * chapter in document order. A chapter's descendants are the items that follow it with a larger
 * getPri value, until the next item whose level is equal or lower. count is the number of visible
 * rows. Callers set it, and expandChapter adjusts it by each change. Visible positions are mapped
 * to mItems indexes by skipping the subtrees of collapsed chapters. The last-read chapter is
 * expanded into view and highlighted.
 */
package com.tormelin.bookread.epub;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dravonia.lib.R;
import com.tormelin.common.DayNight;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class EpubChapterAdapter extends BaseAdapter implements View.OnClickListener {

	private List<EpubChapter> mItems = new ArrayList<EpubChapter>();
	private Context mContext;
	/**
	 * count is not worked out from mItems and must be supplied by setCount. lastRead is an mItems
	 * index, with -1 meaning none.
	 */
	int textsize = 20, textColor=Color.DKGRAY, lastRead=-1, count = 0;
	int itemHeight,itemChildHeight;
	
	public EpubChapterAdapter(Context context) {
		super();

		this.mContext = context;
		// Row heights for top-level (60) and nested (50) rows are converted through
		// Utils.dipDimensionInteger.
		itemHeight = Utils.dipDimensionInteger(60);
		itemChildHeight = Utils.dipDimensionInteger(50);
	}

	/**
	 * Must match the rows visible under the current expanded flags; expandChapter only adds or
	 * subtracts differences.
	 */
	public void setCount(int counts){
		this.count = counts;
	}

	@Override
	public int getCount() {
		return count;
	}

	
	/**
	 * Expands the ancestors of the chapter so its row can be reached. It then returns the
	 * chapter's visible position, or -1 when the index is outside mItems.
	 */
	public int setLastRead(int index) {
		lastRead = index;
		if (lastRead < 0 || lastRead >= mItems.size()) {
			lastRead = -1;
			return -1;
		}
		expandParent(lastRead,mItems.get(lastRead).getPri());
		return getLastReadPos();
	}

	/**
	 * The parent is the nearest earlier item with a lower level. Nested parents are expanded
	 * outermost first, because collapsed inner chapters are counted as one row. For [A pri 1, B
	 * pri 2, C pri 3] and C, A adds 1 row (B), then B adds 1 (C). Expanding B first would add C,
	 * and then A would count C again.
	 */
	private void  expandParent(int position,int pri) {
		for(int i=position-1;i>=0;i--){
			if(mItems.get(i).getPri()<pri){
				if(i>0&&i<mItems.size()&&mItems.get(i).getPri()>1){
					expandParent(i,mItems.get(i).getPri());
				}
				if(!mItems.get(i).isExpanded()){
					expandChapter(i);
				}
				return;
			}
		}
	}
	
	
	public void addItem(EpubChapter item) {
		mItems.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the list without notifying the view or resetting count, so setCount must follow.
	 */
	public void setListItems(List<EpubChapter> list) {
		mItems = list;
	}

	/**
	 * The argument is a visible position, but the returned chapter comes from mItems.
	 */
	@Override
	public Object getItem(int position) {
		position = getItemPosition(position);
		return mItems.get(position);
	}

	public void setTextSize(int size) {
		this.textsize = size;
	}
	
	public void setColor(int color) {
		textColor = color;
	}
	@Override
	public long getItemId(int position) {
		
		return getItemPosition(position);
	}

	@Override
	public void onClick(View v) {
			// The clicked view's id is treated as a visible position.
			expandItem(v.getId());
	}
	public boolean expandItem(int position){
		return expandChapter(getItemPosition(position));
	}

	/**
	 * Takes an mItems index and toggles that chapter. It returns true when it collapsed an
	 * expanded chapter or expanded one with children, and false for a childless chapter or an
	 * index past the end.
	 */
	public boolean expandChapter(int position) {
		if(position>=mItems.size()){
			return false;
		}
		if (mItems.get(position).isExpanded()) {
			mItems.get(position).setExpanded(false);
			// getShowChildCount does not look at the parent's own flag, so clearing it first does
			// not change the amount subtracted.
			count = count - getShowChildCount(position, mItems.get(position).getPri());
			notifyDataSetChanged();
			return true;
		} else {
			if (mItems.get(position).hasChild()) {
				mItems.get(position).setExpanded(true);
				count = count + getShowChildCount(position, mItems.get(position).getPri());
				notifyDataSetChanged();
				return true;
			}
		}
		return false;
	}

	// Maps a visible list position to the index in mItems, skipping collapsed children
	public int getItemPosition(int position){
		// For example, with [A pri 1 collapsed, B pri 2, C pri 1] and position 1, A's one child is
		// skipped and the result is 2 (C). There is no bounds check, so the position must be below
		// count.
		int index=0;
		for(int i=0;i!=position;i++){
			if(mItems.get(index).hasChild()&&!mItems.get(index).isExpanded()){
				index+=getChildCount(index,mItems.get(index).getPri());
			}
			index++;
		}
		return index;
	}
	public int getLastReadPos(){
		int index=0;
		int result=0;
		if(lastRead==0){
			return 0;
		}
		// Walks visible rows until it reaches lastRead. With A collapsed and lastRead 2 it returns
		// 1. A lastRead hidden inside a collapsed chapter is jumped over, and the result is -1.
		while(index<lastRead){
			if(mItems.get(index).hasChild()&&!mItems.get(index).isExpanded()){
				index+=getChildCount(index,mItems.get(index).getPri());
			}
			index++;
			result++;
			if(index==lastRead){
				return result;
			}
		}
		return -1;
	}
	/**
	 * Counts the rows visible under a chapter: each direct child counts once, expanded children
	 * add their own visible rows, and every child's whole subtree is then skipped.
	 */
	private int getShowChildCount(int parentIndex,int pri) {
		int count=0;
		for(int i=parentIndex+1;i<mItems.size()&&mItems.get(i).getPri()>pri;i++){
			count++;
			if(mItems.get(i).hasChild()&&mItems.get(i).isExpanded()){
				int temp=getShowChildCount(i, mItems.get(i).getPri());
				count+=temp;
				// This skips the subtree already counted, so that grandchildren are not counted
				// again as direct children.
				i+=getChildCount(i, mItems.get(i).getPri());
			}else if(mItems.get(i).hasChild()){
				i+=getChildCount(i, mItems.get(i).getPri());
			}
		}
		return count;
	}
	/**
	 * Counts all descendants whatever their expanded state. It stops at the first later item whose
	 * level is not deeper than pri.
	 */
	private int getChildCount(int parentIndex,int pri) {
		int count=0;
		for(int i=parentIndex+1;i<mItems.size()&&mItems.get(i).getPri()>pri;i++){
			count++;
			if(mItems.get(i).hasChild()){
				int temp=getChildCount(i, mItems.get(i).getPri());
				count+=temp;
				i+=temp;
			}
		}
		return count;
	}
	
	/**
	 * Both branches below build a new chapter view, so convertView is never reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int index = position;
		position = getItemPosition(position);
		
		// Indents 25 per level below the top, so pri 3 gives 50, and 60 once the padding of 10
		// below is added.
		int paddingLeft = 25*(mItems.get(position).getPri()-1);
		int textsize = this.textsize;
		
		switch (mItems.get(position).getPri()) {
		case 2:
			break;
		case 3:
			break;			
		default:
			break;
		}
		NdEpubChapterView chapter = null;
		if (convertView == null) {
			// The view gets the visible row index and this adapter as its click listener.
			chapter = new NdEpubChapterView(mContext,index);
			chapter.setChapterName(mItems.get(position).getText());
			chapter.setHasChild(mItems.get(position).hasChild());
			chapter.setExpanded(mItems.get(position).isExpanded());
			chapter.setClickListener(this);
		} else {
			chapter = new NdEpubChapterView(mContext,index);
			chapter.setChapterName(mItems.get(position).getText());
			chapter.setHasChild(mItems.get(position).hasChild());
			chapter.setExpanded(mItems.get(position).isExpanded());
			chapter.setClickListener(this);
		}
		
		boolean isDayMode = SettingContent.getInstance().getDayMode();
		// position now holds the mItems index, which is what lastRead stores.
		if (position == lastRead) {
			chapter.setTag(new String("selected"));
			chapter.setColor(mContext.getResources().getColor(R.color.uniform_red));
			chapter.setBackgroundResource(DayNight.getResource("drawable","list_height_selector",R.drawable.changdu_list_height_selector,isDayMode));
		} else {
			chapter.setBackgroundResource(DayNight.getResource("drawable","list_selector",R.drawable.changdu_list_selector,isDayMode));
	        chapter.setColor(mContext.getResources().getColorStateList(R.color.changdu_uniform_list_text_selector));
		}
		chapter.setPadding(paddingLeft+10, 0, 10, 0);
		if (mItems.get(position).getPri()>1) {
			chapter.setIsChild(true);
		}else {
			chapter.setIsChild(false);
		}
		// Nested chapters use the shorter itemChildHeight.
		if (mItems.get(position).getPri()>1) {
			chapter.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemChildHeight));
		} else {
			chapter.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
		}
		return chapter;
	}

}
