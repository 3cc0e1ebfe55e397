/*
 * Lists book notes in a ListView and lets the user edit or select each note in place. getView
 * derives a display name from the note's chapter or book name, fills in content, time and
 * percentage, and binds fresh click listeners that hold the row's position. The image opens a
 * dialog that writes the edited text to HistoryDB and then calls OnEditListener.onEditFinish, and
 * the check area toggles the note's selected flag. setEditView decides whether the check area is
 * shown. The list may stay null until setDataList is called.
 */
package com.tormelin.favorite.ndview;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.bookshelf.BookShelfUtil;
import com.tormelin.common.DayNight;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.common.db.DBtools;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.database.DataBaseManager;
import com.tormelin.database.HistoryDB;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.favorite.data.BookNoteData;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;

import java.util.ArrayList;

public class BookNoteAdapter extends BaseAdapter{

	/**
	 * 回调接口
	 */
	public interface OnEditListener
	{
		/**
		 * Called after the confirm button's database update, whether that update succeeded or
		 * threw.
		 */
		public void onEditFinish();
	}
	
	private ArrayList<BookNoteData> list = null;
	private Context context = null;
	/**
	 * Read only in getView, so a change appears once the rows are bound again.
	 */
	private boolean isEditView = false;//是否是编辑模式
	
	private OnEditListener listener;
	
	
	public void setDataList(ArrayList<BookNoteData> list)
	{
		this.list = list;
	}
	
	public BookNoteAdapter(Context context)
	{
		this.context = context;
	}
	
	/**
	 * 设置是否是编辑模式
	 */
	public void setEditView(boolean isEditView)
	{
		this.isEditView = isEditView;
	}
	
	/**
	 * 监听
	 * @param listener
	 */
	public void setOnEditListener(OnEditListener listener)
	{
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return (list != null) ? list.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {

		// Returns the boxed position, not the note; the note is set as the row view's tag.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView ==null)
		{
			convertView = View.inflate(context, R.layout.changdu_item_booknote, null);
		}
		BookNoteData bookNoteData = list.get(position);
		
		String bookName = "";

		// .txt and .gif notes that have a chapter name show that chapter name, filtered through
		// Utils.filterROChapterName when the type is 0; all other notes show the book name after
		// its last "/".
		if( bookNoteData.getChapterName()!= null && ( bookNoteData.getBookName().endsWith(".txt")|| bookNoteData.getBookName().endsWith(".gif")) )
		{
			if(bookNoteData.getType() ==0 )
			{
				bookName= Utils.filterROChapterName(bookNoteData.getChapterName());			
			}
			else
			{
				bookName = bookNoteData.getChapterName();
			}
		}
		else
		{
			bookName = bookNoteData.getBookName();
			bookName = bookName.substring(bookName.lastIndexOf("/")+1 );
		}
		
		// The extension is removed last, so "dir/story.txt" ends as "story".
		bookName = BookShelfUtil.getFileNameWithoutExt(bookName);
		
		ImageView image = (ImageView)convertView.findViewById(R.id.image);
		// New listeners are made on every bind, so a recycled row acts on its current position and
		// not on the one it was first built for.
		image.setOnClickListener(new ImageClickListener(position));
		
		TextView name = (TextView)convertView.findViewById(R.id.name);
		name.setText(bookName);
		
		TextView content = (TextView)convertView.findViewById(R.id.content);
		content.setText(bookNoteData.getNoteContent());
		
		TextView time = (TextView)convertView.findViewById(R.id.time);
		time.setText(Utils.dateFormat(bookNoteData.getLastReadTime())); 
		
		TextView percent = (TextView)convertView.findViewById(R.id.percent);
		percent.setText("["+bookNoteData.getPercentum()+"%]");
		
		View vCheckLayout = convertView.findViewById(R.id.layout_check);
		vCheckLayout.setOnClickListener(new CheckClickListener(position));
		View vCheck = vCheckLayout.findViewById(R.id.check);
		// The check state is taken from the note, so a recycled row does not keep another note's
		// check mark.
		vCheck.setSelected(bookNoteData.isSelected());
		if(isEditView)
		{
			convertView.findViewById(R.id.layout_check).setVisibility(View.VISIBLE);
		}
		else
		{
			convertView.findViewById(R.id.layout_check).setVisibility(View.GONE);
		}
		
		if(context instanceof ContentActivity )
		{
			boolean isNight = SettingContent.getInstance().getDayMode();
			if(!((ContentActivity)context).isFromBookStore &&!isNight)
			{
				convertView.setBackgroundResource(DayNight.getResource("drawable", "list_selector", R.drawable.changdu_list_selector, isNight));
				name.setTextColor(context.getResources().getColor(R.color.changdu_dn_night_content_title_color_unsel));	
				content.setTextColor(context.getResources().getColor(R.color.changdu_dn_night_content_list_item_color_second));	
				time.setTextColor(context.getResources().getColor(R.color.changdu_dn_night_content_list_item_color_second));	
				percent.setTextColor(context.getResources().getColor(R.color.changdu_dn_night_content_list_item_color_second));
				((ImageView) convertView.findViewById(R.id.image)).setImageResource(DayNight.getResource("drawable", "booknote_detail", R.drawable.changdu_booknote_detail, isNight));
			}	
		}
		convertView.setTag(bookNoteData);
		return convertView;
	}
	
	/**
	 * 笔记本编辑框的点击事件
	 */
	private class ImageClickListener implements View.OnClickListener
	{
		private int position = -1;
		
		public ImageClickListener(int position)
		{
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			
			//显示dialog
			LinearLayout mark_content = new LinearLayout(context);
			mark_content.setOrientation(LinearLayout.VERTICAL);
			mark_content.setGravity(Gravity.CENTER);
			mark_content.setPadding(Utils.dipDimensionInteger(5), Utils.dipDimensionInteger(10), Utils.dipDimensionInteger(5), Utils.dipDimensionInteger(10));
			
			//创建内容
			final EditText markInput = new EditText(context);
			markInput.setBackgroundResource(R.drawable.changdu_search_word);
			markInput.setLines(3);
			markInput.setGravity(Gravity.TOP);
			markInput.setText(DBtools.dbStringChecker(list.get(position).getNoteContent()).trim());
			markInput.setTextColor(context.getResources().getColor(R.color.common_red));
			markInput.setTextSize(18);
			mark_content.addView(markInput);
			
			//创建dialog
			AlertDialog mAlertDialog = new AlertDialog.Builder(context)
					.setTitle(R.string.label_booknote)
					.setView(mark_content)
					.setPositiveButton(context.getResources().getString(R.string.common_btn_confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							// Only the id and the new text go into the bean, and a failure is
							// printed without stopping the listener call below.
							try {
								HistoryDB historyDB = DataBaseManager.getHistoryDB();
								BookNoteBean bookNoteBean = new BookNoteBean();
								// list.get(position) runs when confirm is pressed, so it reads
								// whichever note sits at that index at that moment.
								bookNoteBean.setId(list.get(position).getId());
								bookNoteBean.setNoteContent(markInput.getText().toString());
								historyDB.updateBookNoteContent(bookNoteBean);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The note object in the adapter keeps its old text; only the database
							// row is changed here.
							if(listener!=null)
								listener.onEditFinish();
							
						}
					})
					.setNegativeButton(context.getResources().getString(R.string.changdu_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						// Cancelling dismisses without saving.
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();

						}
					}).create();
			
			mAlertDialog.show();
			// Moves the cursor to the end of the prefilled text once the dialog is showing.
			Selection.setSelection(markInput.getText(), markInput.getText().length());
				
			
		}
		
	}
	
	/**
	 * 选择框点击的事件
	 */
	private class CheckClickListener implements View.OnClickListener
	{
		private int position = -1;
		public CheckClickListener(int position)
		{
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			
			// v is the check layout this listener was attached to, so the check view is looked up
			// inside it.
			View vCheck = v.findViewById(R.id.check);
			if(vCheck != null )
			{
				boolean isSelect = !vCheck.isSelected();
				vCheck.setSelected(isSelect);
				// Copies the flag into the note so it survives row recycling and can be read from
				// the list later.
				list.get(position).setSelected(isSelect);
			}
		}
	}
}
