/*
 * RecyclerView adapter that holds the history items and binds each one into a row with cover,
 * name, HTML description, last-played text, progress and a book-type icon. addAll replaces the
 * list and addMore appends to it. Both ignore null or empty input and redraw the whole list.
 * Tapping a row opens the item's URL through JumpUtil.
 */
package com.taldatec.changduvoice.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.commonlib.utils.GlideImageLoader;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.mine.bean.HistoryRecordsResult;
import com.taldatec.changduvoice.utils.JumpUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Context mContext;
  /**
   * Backing list read by getItemCount and bindHolder; only addAll and addMore change it.
   */
  private List<HistoryRecordsResult.History> mHistoryList = new ArrayList<>();
  
  public HistoryAdapter(Context mContext) {
    this.mContext = mContext;
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new HistoryViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_history_list, parent, false));
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ((HistoryViewHolder) holder).bindHolder(position);
  }
  
  @Override
  public int getItemCount() {
    return mHistoryList.size();
  }
  
  /**
   * Clears before adding, so a page-1 reload replaces older rows. A null or empty list leaves the
   * current rows untouched.
   */
  public void addAll(List<HistoryRecordsResult.History> mHistory) {
    if (mHistory != null && mHistory.size() > 0) {
      mHistoryList.clear();
      mHistoryList.addAll(mHistory);
      notifyDataSetChanged();
    }
  }
  
  /**
   * Appends without de-duplication, so an item returned on two pages appears twice.
   */
  public void addMore(List<HistoryRecordsResult.History> mHistory) {
    if (mHistory != null && mHistory.size() > 0) {
      mHistoryList.addAll(mHistory);
      notifyDataSetChanged();
    }
  }
  
  class HistoryViewHolder extends RecyclerView.ViewHolder {
    LinearLayout llHistory;
    ImageView ivBook;
    TextView tvName;
    TextView tvDescribe;
    TextView tvSource;
    TextView tvProgress;
    private ImageView iconBooktype;
    
    public HistoryViewHolder(View itemView) {
      super(itemView);
      this.llHistory = (LinearLayout) itemView.findViewById(R.id.ll_history);
      ivBook = (ImageView) itemView.findViewById(R.id.iv_book);
      tvName = (TextView) itemView.findViewById(R.id.tv_name);
      tvDescribe = (TextView) itemView.findViewById(R.id.tv_describe);
      tvSource = (TextView) itemView.findViewById(R.id.tv_source);
      tvProgress = (TextView) itemView.findViewById(R.id.tv_progress);
      iconBooktype = (ImageView) itemView.findViewById(R.id.icon_booktype);
    }
    
    public void bindHolder(int position) {
      // A null entry is skipped entirely, with no fields set and no click listener attached.
      final HistoryRecordsResult.History history = mHistoryList.get(position);
      if (history != null) {
        GlideImageLoader.getInstance().loadImage(mContext, ivBook, history.getCover(), R.drawable.default_list);
        tvName.setText(history.getBookName());
        // The description is parsed as HTML when it is non-empty; otherwise the text is cleared.
        if (!TextUtils.isEmpty(history.getDesc()))
          tvDescribe.setText(Html.fromHtml(history.getDesc()));
        else tvDescribe.setText("");
        // Visibility is set in both branches so a recycled row never keeps the previous item's
        // icon state; GONE also frees the icon's space.
        if (history.isReadBook())
          iconBooktype.setVisibility(View.VISIBLE);
        else iconBooktype.setVisibility(View.GONE);
        tvSource.setText(history.getLastPlay());
        tvProgress.setText(history.getProgress());
        // The listener captures this row's final history and is replaced on every bind, so a
        // recycled row opens its current item's URL.
        llHistory.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            JumpUtil.jumpByParseUrl(mContext, history.getUrl());
          }
        });
      }
    }
  }
}
