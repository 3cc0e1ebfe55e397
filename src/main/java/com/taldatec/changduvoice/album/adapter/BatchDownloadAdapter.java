/*
 * Drives a batch-download chapter list in which each catalog item carries one of three states:
 * unchecked, checked or downloaded. Tapping a row flips its item between unchecked and checked.
 * notifyCheck then rebuilds the checked list from the item states and tells a
 * BatchDownloadActivity host whether every not-yet-downloaded item is checked. Binding a row looks
 * up a local download record by book id and item index, and if one exists the item moves to the
 * downloaded state. After a purchase, buySucessRefreshUi rewrites license values and runs the same
 * rebuild.
 */
package com.taldatec.changduvoice.album.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.commonlib.db.CommonDbBusiness;
import com.solrovia.commonlib.db.voice.VoiceDownloadRecord;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.utils.emoji.VerticalImageSpan;
import com.solrovia.commonlib.voice.VoiceDownloadUtil;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.album.BatchDownloadActivity;
import com.taldatec.changduvoice.detail.bean.CataLogBean;

import java.util.ArrayList;
import java.util.List;

public class BatchDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private String mBookId;
    /**
     * Refilled from the item states by notifyCheck, selectAll and deselectAll rather than edited
     * item by item.
     */
    private List<CataLogBean.ItemsBean> mCheckedCateLogList = new ArrayList<>();
    private List<CataLogBean.ItemsBean> mCateLogList = new ArrayList<>();

    public static final int STATE_0 = 0;//未选中
    public static final int STATE_1 = 1;//已选中
    public static final int STATE_2 = 2;//已下载

    private Activity mActivity;

    public BatchDownloadAdapter(Activity activity, String bookId) {
        mActivity = activity;
        mBookId = bookId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new BatchDownloadHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_album_download,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        BatchDownloadHolder batchDownloadHolder = (BatchDownloadHolder) holder;
        batchDownloadHolder.bindHolder(position);
    }

    /**
     * A null catalog changes nothing; otherwise the earlier items and the checked list are both
     * dropped, so selections from a previous load don't linger.
     */
    public void addAll(CataLogBean cataLog) {
        if (cataLog != null) {
            mCheckedCateLogList.clear();
            mCateLogList.clear();
            mCateLogList.addAll(cataLog.getItems());
            notifyDataSetChanged();
        }
    }

    /**
     * Appends a further page without clearing the checked list, so selections made on earlier
     * pages are kept.
     */
    public void addMore(CataLogBean cataLog) {
        if (cataLog != null) {
            mCateLogList.addAll(cataLog.getItems());
            notifyDataSetChanged();
        }
    }


    /**
     * Scans every item for STATE_1, so the list reflects state changes made directly on the beans,
     * such as taps.
     */
    private void notifyCheck() {
        mCheckedCateLogList.clear();
        for (int i = 0; i < mCateLogList.size(); i++) {
            CataLogBean.ItemsBean itemsBean = mCateLogList.get(i);
            if (itemsBean.getState() == STATE_1) {
                mCheckedCateLogList.add(itemsBean);
            }
        }
        refreshUi();
        notifyDataSetChanged();
    }

    /**
     * Downloaded items keep STATE_2 and are left out; every other item becomes checked.
     */
    public void selectAll(){
        mCheckedCateLogList.clear();
        for (int i = 0; i < mCateLogList.size(); i++) {
            CataLogBean.ItemsBean itemsBean = mCateLogList.get(i);
            if (itemsBean.getState()!=STATE_2){
                itemsBean.setState(STATE_1);
                mCheckedCateLogList.add(itemsBean);
            }

        }
        refreshUi();
        notifyDataSetChanged();
    }

    /**
     * Every item is reset to STATE_0, downloaded ones included; bindHolder sets STATE_2 again for
     * rows whose download record exists.
     */
    public void deselectAll(){
        mCheckedCateLogList.clear();
        for (int i = 0; i < mCateLogList.size(); i++) {
            mCateLogList.get(i).setState(STATE_0);
        }
        refreshUi();
        notifyDataSetChanged();
    }

    /**
     * Reports all checked when the checked count equals the number of items not in STATE_2. For
     * example, 5 items with 2 downloaded and 3 checked give 3 == 3, so true; an empty list, or one
     * where every item is downloaded, gives 0 == 0 and also reports true.
     */
    private void refreshUi() {
        if (mActivity instanceof BatchDownloadActivity) {
            boolean isCheckedAll = false;
            //获取到未下载的数量
            int unDownloadNum = 0;
            for (int j = 0; j < mCateLogList.size(); j++) {
               if (mCateLogList.get(j).getState()!=STATE_2){
                    unDownloadNum++;
               }
            }

            if (mCheckedCateLogList.size()==unDownloadNum){
                isCheckedAll = true;
            }

            ((BatchDownloadActivity) mActivity).refreshUi(isCheckedAll);
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so the caller sees later selection
     * changes.
     */
    public List<CataLogBean.ItemsBean> getmCheckedCateLogList(){
        return mCheckedCateLogList;
    }




    @Override
    public int getItemCount() {
        return mCateLogList.size();
    }


    class BatchDownloadHolder extends RecyclerView.ViewHolder{

        private LinearLayout llDownload;
        private TextView tvName,tvDownloadedSize;
        private ImageView ivCheck;
        public BatchDownloadHolder(View itemView) {
            super(itemView);
            llDownload = (LinearLayout) itemView.findViewById(R.id.ll_download);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvDownloadedSize = (TextView) itemView.findViewById(R.id.tv_downloaded_size);
            ivCheck = (ImageView) itemView.findViewById(R.id.iv_check);
        }

        public void bindHolder(final int position) {

            final CataLogBean.ItemsBean itemsBean = mCateLogList.get(position);
            if (itemsBean == null || mActivity==null) {
                return;
            }

            // The key combines the book id with the item index, so the same index in another book
            // has its own record.
            VoiceDownloadRecord voiceDownloadRecord = CommonDbBusiness.getInstance().getVoiceDownloadRecord(VoiceDownloadUtil.getDownloadKey(mBookId, itemsBean.getIndex()));

            // The plain name is shown when the stored "isGoldMember" flag is true or the license
            // is anything other than "1"; otherwise an icon follows the name.
            if (PreferenceUtil.getBoolean(mActivity,"isGoldMember",false) || !TextUtils.equals(itemsBean.getLicense(),"1")){
                tvName.setText(itemsBean.getName());
            }else {
                // With no newName, the name plus a space is used; otherwise newName plus "..." is
                // used. The characters "pay" are then appended and the span is set over exactly
                // those three, so the icon is drawn after the text.
                String nameStr = TextUtils.isEmpty(itemsBean.getNewName()) ? itemsBean.getName() + " " : itemsBean.getNewName() + "...";
                SpannableStringBuilder builder = new SpannableStringBuilder(nameStr);
                Drawable drawable = mActivity.getResources().getDrawable(R.drawable.icon_batch_download_pay);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                VerticalImageSpan span = new VerticalImageSpan(drawable);
                int start = builder.length();
                builder.append("pay");
                int end = builder.length();
                builder.setSpan(span,start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvName.setText(builder);
            }
            // The size is formatted to one decimal place, so 3.14159 becomes "3.1" inside the
            // file_size string.
            tvDownloadedSize.setText(mActivity.getString(R.string.file_size, String.format("%.1f", itemsBean.getSize())));

            // A local record overrides the bean's state. STATE_2 is written back to the bean so
            // that taps, selectAll and refreshUi's count all treat the item as downloaded.
            if (voiceDownloadRecord != null || itemsBean.getState() == STATE_2) {
                ivCheck.setImageResource(R.drawable.icon_batch_downloaded);
                llDownload.setClickable(false);
                itemsBean.setState(STATE_2);
            } else {
                if (itemsBean.getState() == STATE_0) {
                    ivCheck.setImageResource(R.drawable.pay_noselect);
                    llDownload.setClickable(true);
                } else {
                    ivCheck.setImageResource(R.drawable.pay_selected);
                    llDownload.setClickable(true);
                }
            }

            // The listener captures the bean and reads its state at click time. For a STATE_2 item
            // it returns before notifyCheck, so tapping a downloaded row changes nothing.
            llDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemsBean.getState() == STATE_2) {
                        return;

                    } else if (itemsBean.getState() == STATE_0) {
                        //选中
                        UmengEvent.onEvent(mActivity, ActionEvent.BATCH_SELECT);
                        itemsBean.setState(STATE_1);

                    } else if (itemsBean.getState() == STATE_1) {
                        //取消选中
                        itemsBean.setState(STATE_0);
                    }

                    notifyCheck();
                }
            });

        }
    }


    /**
     * 购买成功后刷新状态
     * @param type  为2时所有付费章节改为已授权，否则只改已选中的付费章节
     */
    public void buySucessRefreshUi(int type) {
        // Item states are not changed here, so checked items stay checked after the purchase. For
        // example, with type 1, checked A and B and unchecked C all at license "1", only A and B
        // become "2" and show the plain name once redrawn.
        mCheckedCateLogList.clear();
        if (type==2){
            for (int i = 0; i < mCateLogList.size(); i++) {
                CataLogBean.ItemsBean itemsBean = mCateLogList.get(i);
                if (TextUtils.equals(itemsBean.getLicense(),"1")){
                    itemsBean.setLicense("2");
                }
            }
        }else {
            for (int i = 0; i < mCateLogList.size(); i++) {
                CataLogBean.ItemsBean itemsBean = mCateLogList.get(i);
                if (itemsBean.getState() == STATE_1 && TextUtils.equals(itemsBean.getLicense(),"1")) {
                    itemsBean.setLicense("2");
                }
            }
        }
        notifyCheck();
    }
}
