/*
 * Feeds a ListView with one row per BookMarkData and numbers the rows in reverse, so the first
 * entry carries the largest number. getView builds each row title from the bookmark's chapter URL
 * and book name by one of three rules, then fills in the summary, the formatted last-read time and
 * the percentage, and stores the bookmark as the row view's tag. The list is held by reference and
 * may stay null until setDataList is called, in which case getCount reports zero.
 */
package com.tormelin.favorite.ndview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.SystemConst;
import com.tormelin.bookshelf.BookShelfUtil;
import com.tormelin.common.DayNight;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.favorite.data.BookMarkData;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;

import java.util.ArrayList;

public class BookMarkDetailAdapter extends BaseAdapter{
	
	private Context context = null;
	
	private ArrayList<BookMarkData> list = null;
	
	public BookMarkDetailAdapter(ArrayList<BookMarkData> list,Context context)
	{
		this.list = list;
		this.context = context;
	}

	public BookMarkDetailAdapter(Context context)
	{
		this.context = context;
	}
	public void setDataList(ArrayList<BookMarkData> list)
	{
		this.list = list;
	}
	@Override
	public int getCount() {
		return (list != null) ? list.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {

		// Returns the boxed position, not the BookMarkData; the bookmark is reachable through the
		// row view's tag instead.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null)
		{
			convertView = View.inflate(context, R.layout.changdu_item_bookmark_detail, null);
		}
		BookMarkData bookMarkData = list.get(position);
		String showChapterName = "";

		//网页收藏的书：chapterUrl 以 "db_web_book_" 开头，其后为书名
		String chapterUrl = bookMarkData.getChapterURL();
		// For a web book, the text after the prefix is the title, and a single trailing "_"
		// segment is dropped: "db_web_book_Title_7" becomes "Title_7", splits into two parts and
		// shows "Title", while a name with no underscore or with several underscores is kept
		// whole.
		if(!TextUtils.isEmpty(chapterUrl) && chapterUrl.startsWith("db_web_book_"))
		{
			String bookName = chapterUrl.replace("db_web_book_", "");
			String[] s = bookName.split("_");
			if(s!=null && s.length==2)
				bookName = s[0];
			// Row numbers count down from the list size and are zero-padded below 10: with 12
			// bookmarks, position 0 shows "12. " and position 5 shows "07. ".
			if(list.size()-position<10)
				showChapterName= "0"+(list.size()-position)+". "+bookName;
			else
				showChapterName= list.size()-position+". "+bookName;
		}
		else
		{
            // && binds tighter than ||, so this branch needs a chapter name plus either a
            // non-empty chapter URL or a .txt/.gif book name.
            if(bookMarkData.getChapterName() != null && (chapterUrl != null && !chapterUrl.equals("") || bookMarkData.getBookName().endsWith(".txt") || bookMarkData.getBookName().endsWith(".gif")))
			{
				String bookname = bookMarkData.getBookName();
				bookname = bookname.substring(bookname.lastIndexOf("/")+1);
				String chapterName= Utils.getBookNameFromUrl(chapterUrl);
				// Falls back to the book name after its last "/" when no name can be read from the
				// URL.
				if( chapterName== null )
					chapterName = bookname;		
				if( (list.size()-position)< 10 )
				{
					showChapterName= "0"+(list.size()-position)+". "+chapterName;
				}
				else
				{
					showChapterName= list.size()-position+". "+chapterName;
				}
			}
			else
			{
				String bookname = bookMarkData.getBookName();
				bookname = bookname.substring(bookname.lastIndexOf("/")+1);
				chapterUrl= bookname;
				if( (list.size()-position)< 10 )
				{
					showChapterName= "0"+(list.size()-position)+". "+chapterUrl;
				}
				else
				{
					showChapterName= list.size()-position+". "+chapterUrl;
				}
			}
			// The extension is stripped from the whole numbered string, so "07. story.txt" becomes
			// "07. story"; web-book titles skip this step.
			showChapterName = BookShelfUtil.getFileNameWithoutExt(showChapterName);
		}
		
		TextView name = (TextView)convertView.findViewById(R.id.name);
		// When SystemConst.ISTRADITIONAL is set, the title, summary and time pass through
		// convertToTraditional; the percentage is shown as is.
		name.setText(SystemConst.ISTRADITIONAL?ApplicationInit.conver.convertToTraditional(showChapterName):showChapterName);
		
		TextView content = (TextView)convertView.findViewById(R.id.content);
		content.setText(SystemConst.ISTRADITIONAL?ApplicationInit.conver.convertToTraditional(bookMarkData.getSummary()):bookMarkData.getSummary());
		
		TextView time = (TextView)convertView.findViewById(R.id.time);
		time.setText(SystemConst.ISTRADITIONAL?ApplicationInit.conver.convertToTraditional(Utils.dateFormat(bookMarkData.getLastReadTime())):Utils.dateFormat(bookMarkData.getLastReadTime())); 
		
		TextView percent = (TextView)convertView.findViewById(R.id.percent);
		percent.setText("["+bookMarkData.getPercentum()+"%]");
		
		convertView.setTag(bookMarkData);
		
		// Background, text colours and icon change only inside a ContentActivity whose
		// isFromBookStore flag is false and when getDayMode() returns false.
		if(context instanceof ContentActivity)
		{
			boolean isNight = SettingContent.getInstance().getDayMode();
			if( !((ContentActivity)context).isFromBookStore && !isNight)
			{
				convertView.setBackgroundResource(DayNight.getResource("drawable", "list_selector", R.drawable.changdu_list_selector, isNight));	
				name.setTextColor(context.getResources().getColor(R.color.changdu_dn_night_content_title_color_unsel));	
				content.setTextColor(context.getResources().getColor(R.color.changdu_dn_night_content_list_item_color_second));	
				time.setTextColor(context.getResources().getColor(R.color.changdu_dn_night_content_list_item_color_second));	
				percent.setTextColor(context.getResources().getColor(R.color.changdu_dn_night_content_list_item_color_second));
				((ImageView) convertView.findViewById(R.id.bookmark_detail)).setImageResource(DayNight.getResource("drawable", "bookmark_detail", R.drawable.changdu_bookmark_detail, isNight));
			}	
		}	
		return convertView;
	}
}
