/*
 * Lists radios under a single header row. Position 0 is the header, and each later position maps
 * to mRadioList at position - 1. mRadioList is a combined list that the two setters rebuild in
 * place: recently played radios first, then ranked radios. The number of recent radios is given to
 * each list holder when it is created and again at every bind.
 */
package com.taldatec.changduvoice.ximalaya.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.ximalaya.viewholder.RadioHeaderViewHolder;
import com.taldatec.changduvoice.ximalaya.viewholder.RadioListViewHolder;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;

import java.util.ArrayList;
import java.util.List;

public class RadioFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_LIST = 2;
    private List<Radio> mRadioRankList = new ArrayList<>();
    private List<Radio> mRadioRecentlyList = new ArrayList<>();
    private List<Radio> mRadioList = new ArrayList<>();

    public RadioFragmentAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any other view type, but getItemViewType only returns the two handled
        // here.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_HEADER:
                viewHolder = new RadioHeaderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_radio_fragment_header, parent, false), mContext);
                break;
            case TYPE_LIST:
                // The holder receives the same mRadioList object that the setters clear and refill
                // in place, so it sees later contents without being recreated.
                viewHolder = new RadioListViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_radios_list_for_fragment, parent, false), mContext, mRadioList, mRadioRecentlyList.size());
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RadioHeaderViewHolder) {
            ((RadioHeaderViewHolder) holder).bindView();
        } else if (holder instanceof RadioListViewHolder) {
            RadioListViewHolder mHolder = (RadioListViewHolder) holder;
            mHolder.setRecentlyNum(mRadioRecentlyList.size());
            // Subtracting 1 skips the header. For example, adapter position 1 binds mRadioList
            // index 0.
            mHolder.bindView(position - 1);
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the header, so with no radios the adapter still shows the header
        // alone.
        return mRadioList.size() + 1;
    }

    public void setmRadioRankList(List<Radio> mRadioRankList) {
        this.mRadioRankList = mRadioRankList;
        // Rebuilds the list from the ranked radios only. Called after setmRadioRecentlyList, it
        // drops the recent entries until that setter runs again.
        mRadioList.clear();
        notifyDataSetChanged();
        mRadioList.addAll(mRadioRankList);
        notifyDataSetChanged();
    }

    public void setmRadioRecentlyList(List<Radio> mRadioRecentlyList) {
        this.mRadioRecentlyList = mRadioRecentlyList;
        mRadioList.clear();
        notifyDataSetChanged();
        mRadioList.addAll(mRadioRecentlyList);
        notifyDataSetChanged();
        // The ranked radios go after the recent ones. With 2 recent and 3 ranked, recent radios
        // fill positions 1–2 and ranked radios fill 3–5.
        mRadioList.addAll(mRadioRankList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_LIST;
        }
    }


}
