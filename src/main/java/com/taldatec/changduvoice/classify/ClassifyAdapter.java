/*
 * Drives the classification screen's single list, which holds a history row, a
 * recommended-category row, a title row, one cell per remaining category, then a spacer row. For
 * the first three rows the view type equals the fixed position, so getItemViewType,
 * onCreateViewHolder and onBindViewHolder all key off fixed positions, and the other categories
 * are offset by three. The adapter keeps the created HistoryViewHolder so ClassifyFragment can
 * refresh history without rebinding. Cell width is computed once at construction and handed to the
 * holders that size their cells from it.
 */
package com.taldatec.changduvoice.classify;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.commonlib.utils.ScreenUtil;
import com.solrovia.commonlib.utils.SystemVal;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.classify.bean.ClassifyBean;

import java.util.ArrayList;
import java.util.List;

public class ClassifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each of the first three constants is both a view type and the fixed adapter position of its
     * row.
     */
    public static final int HISTORY_ITEM = 0;
    public static final int RECOMMEND_ITEM = 1;
    public static final int OTHER_TITLE_ITEM = 2;
    public static final int OTHER_CONTENT_ITEM = 3;
    public static final int BOTTOM_DIVIDER_ITEM = 4;//整体上下预留的距离

    private Context mContext;
    /**
     * Assigned each time a history holder is created and null until then; a later creation
     * replaces it.
     */
    private HistoryViewHolder historyViewHolder;
    private LayoutInflater mLayoutInflater;
    /**
     * Pixel width of one of four grid cells, computed in initItemSize; itemHeight mirrors it.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    private List<ClassifyBean> recommendList; //中间推荐分类
    private List<ClassifyBean> othersList;

    public ClassifyAdapter(Context context, List<ClassifyBean> recommendClassifiesList, List<ClassifyBean> others) {
        mContext=context;
        mLayoutInflater=LayoutInflater.from(context);
        recommendList=recommendClassifiesList;
        othersList=others;
        initItemSize();
        // A null others list becomes empty so that getItemViewType can call size() without a
        // check.
        if(othersList==null){
            othersList=new ArrayList<>();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type outside the five constants.
        RecyclerView.ViewHolder holder=null;
        switch (viewType) {
            case HISTORY_ITEM:
                holder=onCreateHistory(parent);
                break;
            case RECOMMEND_ITEM:
                holder=onCreateRecommend(parent);
                break;
            case OTHER_TITLE_ITEM:
                holder=onCreateOthersTitle(parent);
                break;
            case OTHER_CONTENT_ITEM:
                holder=onCreateOthers(parent);
                break;
            case BOTTOM_DIVIDER_ITEM:
                holder=onCreateBottomDivider(parent);
                break;

        }
        return  holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(position == HISTORY_ITEM && holder instanceof HistoryViewHolder){
            HistoryViewHolder historyViewHolder=(HistoryViewHolder)holder;
            // History is re-read from storage on every bind instead of being held by the adapter.
            historyViewHolder.setData();
        }else if(position == RECOMMEND_ITEM && holder instanceof RecommendViewHolder){
            RecommendViewHolder recommendViewHolder=(RecommendViewHolder)holder;
            recommendViewHolder.setAdapter(recommendList);
        }else if(position > OTHER_TITLE_ITEM&& holder instanceof OthersViewHolder){
            OthersViewHolder viewHolder=(OthersViewHolder)holder;
            if(othersList!=null){
                viewHolder.setItem(othersList.get(position-3));
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        if(position==HISTORY_ITEM){
            return HISTORY_ITEM;
        }else if(position==RECOMMEND_ITEM){
            return RECOMMEND_ITEM;
        }else if(position==OTHER_TITLE_ITEM){
            return OTHER_TITLE_ITEM;
        }else if(position>OTHER_TITLE_ITEM&&position<(OTHER_TITLE_ITEM+othersList.size()+1)){
            return OTHER_CONTENT_ITEM;
        }
        return BOTTOM_DIVIDER_ITEM;


    }

    @Override
    public int getItemCount() {
        if (othersList!=null){
            // The divider constant 4 also counts the fixed rows (history, recommend, title,
            // spacer), so five others give nine items and an empty list gives four.
            return  BOTTOM_DIVIDER_ITEM+ othersList.size();
        }
        return  BOTTOM_DIVIDER_ITEM;

    }

    private  void initItemSize(){
        // Splits the width in SystemVal.sysWidth into four cells after reserving 1dp per cell; for
        // example 1080px with 1dp = 3px gives (1080 - 12) / 4 = 267px.
        itemWidth = (SystemVal.sysWidth - ScreenUtil.dip2px(1.0F) * 4) / 4;
        itemHeight = itemWidth;
    }
    private RecyclerView.ViewHolder  onCreateHistory(ViewGroup parent){
         View view=mLayoutInflater.inflate(R.layout.classify_history_layout,parent,false);
        // Kept in a field so getHistoryViewHolder can hand it to ClassifyFragment's history event
        // handler.
        historyViewHolder=new HistoryViewHolder(mContext,view);
         return  historyViewHolder;
    }
    /**
     * Returns the last created history holder, or null if the history row has not been created
     * yet.
     */
    public HistoryViewHolder getHistoryViewHolder(){
        return historyViewHolder;
    }
    private RecyclerView.ViewHolder  onCreateRecommend(ViewGroup parent){
        View view=mLayoutInflater.inflate(R.layout.classify_recommend_layout,parent,false);
        return  new RecommendViewHolder(mContext,view,itemWidth);

    }
    private RecyclerView.ViewHolder  onCreateOthersTitle(ViewGroup parent){
        View view=mLayoutInflater.inflate(R.layout.classify_others_title,parent,false);
        return  new OthersTitleViewHolder(view);
    }
    private RecyclerView.ViewHolder  onCreateOthers(ViewGroup parent){
        View view=mLayoutInflater.inflate(R.layout.classify_others_item,parent,false);
        // Other-category cells get the same width and make themselves square in
        // OthersViewHolder.setLayoutparams.
        return  new OthersViewHolder(mContext,view,itemWidth);

    }


    private RecyclerView.ViewHolder  onCreateBottomDivider(ViewGroup parent){
        View view=mLayoutInflater.inflate(R.layout.classify_bottom_divider,parent,false);
        return  new BottomDividerViewHolder(view);

    }
}
