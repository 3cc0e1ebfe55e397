/*
 * Binds BookLibraryIconifiedImage entries to rows of a cover-picking list for one bookshelf item.
 * Folders get a folder icon and a more arrow; image files get a downsampled thumbnail and a button
 * to use them as the item's custom cover. Thumbnails are decoded with a shared
 * BitmapFactory.Options and cached by path behind soft references, so the system may reclaim them
 * and getView then decodes again. setListItems must run before the list asks for rows, and
 * recycleBitmapCache frees the cached bitmaps when the list is done.
 */
package com.tormelin.browser.iconifiedText;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.SystemConst;
import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.browser.filebrowser.FileImageBrowser;
import com.tormelin.database.BookShelfItemDB;
import com.tormelin.database.DataBaseManager;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BookLibraryIconifiedImageListAdapter extends BaseAdapter{

	private Context mContext = null;
	private ArrayList<BookLibraryIconifiedImage> mItems = null;
	/**
	 * Fetched once when the class loads and shared by every adapter instance.
	 */
	private static    BookShelfItemDB         bookShelfItemDBHelper = DataBaseManager.getBookShelfItemDB();

	public final static int SELECT_OPT_DEFAULT = 0;
	public final static int SELECT_OPT_ALL = 1;
	public final static int SELECT_OPT_CANCEL = 2;
	
	private BookShelfItemHelper.BookShelfItem curBookShelfItem;
	
	private int selectedOpt = SELECT_OPT_DEFAULT;
	
	private BitmapFactory.Options options;
	
	private Map<String, Reference<Bitmap>> bitmapMapBak = new HashMap<String,Reference<Bitmap>>();
	
	public BookLibraryIconifiedImageListAdapter(Context context,BookShelfItemHelper.BookShelfItem curBookShelfItem) {
		mContext = context;
		this.curBookShelfItem = curBookShelfItem;
		options = new BitmapFactory.Options();
		// An inSampleSize of 4 decodes at a quarter of the width and height, a sixteenth of the
		// pixels; getView retunes it per row.
		options.inSampleSize = 4;
	}
	
	public int getSelectedOpt()
	{
		return selectedOpt;
	}
	
	public void reloadItems() {
		notifyDataSetChanged();
	}
	
	/**
	 * The list is kept by reference, not copied; call reloadItems after changing it.
	 */
	public void setListItems(ArrayList<BookLibraryIconifiedImage> set) {
		mItems = set;
	}

	public int getCount() {
		// Throws NullPointerException until setListItems has supplied a list.
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent) {  
		ViewHolder viewHolder;
		View rowView;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			rowView = View.inflate(mContext, R.layout.changdu_file_list_img_item, null);
			viewHolder.init(rowView);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
			rowView = convertView;
		}

		final BookLibraryIconifiedImage item = (BookLibraryIconifiedImage)getItem(position);
		try {
			String tempString = item.getTitle();
			// Titles containing "/sdcard/" show the bookstore label followed by the title from
			// character 21 on.
			if(tempString.contains("/sdcard/")){
				tempString = mContext.getString(R.string.common_label_bookStore) + tempString.substring(21);
			}
				
			viewHolder.fileIcon.setVisibility(View.VISIBLE);
			viewHolder.discript.setVisibility(View.VISIBLE);
			viewHolder.name.setVisibility(View.VISIBLE);
			viewHolder.name.setText(SystemConst.ISTRADITIONAL ? ApplicationInit.conver.convertToTraditional(tempString) : tempString);
			viewHolder.name.setTextSize(20);
			viewHolder.name.setEllipsize(TextUtils.TruncateAt.END);
			
			if(!item.isFile()){
				viewHolder.fileIcon.setVisibility(View.GONE);
				viewHolder.fileIcon2.setVisibility(View.VISIBLE);
				viewHolder.fileIcon2.setImageResource(R.drawable.changdu_folder);
				viewHolder.fileType.setVisibility(View.GONE);
			}else{
				viewHolder.fileIcon2.setVisibility(View.GONE);
				viewHolder.fileIcon.setVisibility(View.VISIBLE);
				
				// 不超过100KB的图片不缩放
				if(options != null){
					String secondString = item.getSecondLineString(mContext);
					
					// A file whose size text contains KB decodes at full size when that text, with
					// KB removed, parses to at most 100. For example, "80KB" gives 80 and
					// inSampleSize 1, "250KB" gives 4, and text without KB keeps 4. Unparseable
					// text throws into the outer catch, leaving the row half bound.
					if(secondString.contains("KB")){
						if(Float.valueOf(secondString.replaceAll("KB", "").toString()) > 100){
							options.inSampleSize = 4;
						}else{
							options.inSampleSize = 1;
						}
					}else{
						options.inSampleSize = 4;
					}
				}
				if(bitmapMapBak == null)
					bitmapMapBak = new HashMap<String,Reference<Bitmap>>();
				
				// A cached bitmap is reused only while its soft reference still holds an
				// unrecycled bitmap. Otherwise the file is decoded again and the entry replaced. A
				// failed decode stores a reference to null, so the next bind tries again.
				if(bitmapMapBak.containsKey(item.getAbsolutePath())){
					Reference<Bitmap> reference = bitmapMapBak.get(item.getAbsolutePath());
					if(reference == null || reference.get() == null || reference.get().isRecycled()){
						Bitmap bitmap = BitmapFactory.decodeFile(item.getAbsolutePath(), options);
						viewHolder.fileIcon.setImageBitmap(bitmap);
						bitmapMapBak.put(item.getAbsolutePath(), new SoftReference<Bitmap>(bitmap));
					}else{
						viewHolder.fileIcon.setImageBitmap(reference.get());
					}
				}else{
					Bitmap bitmap = BitmapFactory.decodeFile(item.getAbsolutePath(), options);
					viewHolder.fileIcon.setImageBitmap(bitmap);
					bitmapMapBak.put(item.getAbsolutePath(), new SoftReference<Bitmap>(bitmap));
				}
				
				viewHolder.fileType.setVisibility(View.GONE);
				viewHolder.fileType.setText(item.getType());
			}
			viewHolder.moreFile.setImageResource(R.drawable.changdu_right_more_selector);
			viewHolder.discript.setText(item.getSecondLineString(mContext));
			viewHolder.moreFile.setVisibility(View.GONE);
			
			if(item.isFile()){
				viewHolder.useCoverLayout.setVisibility(View.VISIBLE);
				viewHolder.check.setVisibility(View.VISIBLE);
				
				// The image already set as custom cover shows the unuse text on a common_text_blue
				// background; any other image shows the use text on gray.
				if(customCoverUsed(item.getAbsolutePath())){
					viewHolder.check.setBackgroundColor(mContext.getResources().getColor(R.color.common_text_blue));
					viewHolder.check.setTextColor(mContext.getResources().getColor(R.color.list_other_unsel));
					viewHolder.check.setText(mContext.getResources().getString(R.string.cover_img_unuse));
				}else{
					viewHolder.check.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
					viewHolder.check.setTextColor(mContext.getResources().getColor(R.color.black));
					viewHolder.check.setText(mContext.getResources().getString(R.string.cover_img_use));
				}
				
				// Rows are recycled, so the listener is set again on every bind to capture this
				// row's item and holder.
				final ViewHolder rowHolder = viewHolder;
				
				// 选用该图片作为自定义封面
				viewHolder.useCoverLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						rowHolder.check.setBackgroundColor(mContext.getResources().getColor(R.color.common_text_blue));
						rowHolder.check.setTextColor(mContext.getResources().getColor(R.color.list_other_unsel));
						rowHolder.check.setText(mContext.getResources().getString(R.string.cover_img_unuse));
						
						// Saving the path to the database, handing the item back to a
						// FileImageBrowser host and then refreshing makes the previously chosen
						// row redraw with the use label.
						curBookShelfItem.customCover = item.getAbsolutePath();
						bookShelfItemDBHelper.updateBookShelfItemCustomCover(curBookShelfItem);
						if(mContext instanceof FileImageBrowser){
							((FileImageBrowser)mContext).setCurBookShelfItem(curBookShelfItem);
						}
						notifyDataSetChanged();
					}
				});
				
			}else{
				viewHolder.moreFile.setVisibility(View.VISIBLE);
				viewHolder.useCoverLayout.setVisibility(View.GONE);
				viewHolder.check.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		// Any exception while binding is swallowed, and the row is returned as far as it was
		// filled.
		return (rowView);
	}
	
	//===========排序==
	public void sortResult(int sortType)
    {
			try {
				// If sorting throws, the method returns without notifying the list.
				Collections.sort(mItems, new MyComparator(sortType));
			} catch (Exception e) {
				return;
			}
			
			notifyDataSetChanged();
    }
	
	public boolean customCoverUsed(String absolutePath){
		if(!TextUtils.isEmpty(absolutePath)){
			// Needs curBookShelfItem to be non-null; an empty or null path never counts as used.
			if(absolutePath.equals(curBookShelfItem.customCover)){
				return true;
			}
		}
		return false;
	}
	
	/***
	 * 回收Bitmap内存
	 */
	public void recycleBitmapCache() {
		try {
			if(bitmapMapBak != null){
				if(!bitmapMapBak.isEmpty()) {
					for (Map.Entry<String, Reference<Bitmap>> referCache : bitmapMapBak.entrySet()) {
						if(referCache != null){
							Reference<Bitmap> reference =  referCache.getValue();
							if(reference != null){
								Bitmap bitmap = reference.get();
								if(bitmap != null && !bitmap.isRecycled()){
									// Recycling frees the pixel memory at once instead of waiting
									// for the soft references to be cleared.
									bitmap.recycle();
								}
							}
						}
					}
				}
				// With the map empty, later binds decode every thumbnail afresh.
				bitmapMapBak.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Caches each row's child views as the row's tag, so getView skips findViewById on recycled
	 * rows.
	 */
	class ViewHolder {
		ImageView fileIcon;
		ImageView fileIcon2;
		ImageView moreFile;
		TextView  name;
		TextView  fileType;
		TextView  discript;
		TextView check;
		LinearLayout useCoverLayout;
		
		void init(View view) {
			discript = (TextView)view.findViewById(R.id.discript);
			check = (TextView)view.findViewById(R.id.check);
			fileType = (TextView) view.findViewById(R.id.file_type);
			moreFile = (ImageView)view.findViewById(R.id.more_file);
			fileIcon = (ImageView) view.findViewById(R.id.file_icon);
			fileIcon2 = (ImageView) view.findViewById(R.id.file_icon2);
			name = (TextView) view.findViewById(R.id.name);
			useCoverLayout = (LinearLayout) view.findViewById(R.id.LinearLayout03);
		}
	}
	
}
