/*
 * Shows a popup for sending gifts for a book. The constructor inflates the layout, dims the host
 * activity, routes clicks from the popup's views to onClick and starts loading the gift list. The
 * list is split into ViewPager pages by GiftWrapperAdapter, and each page is a GridView bound by
 * ChapterRewardPresentAdapter. All parts share one ViewHolder, whose alert tag carries the chosen
 * gift's overall index from the tap to the confirm button and to startAnimate. sendPresent posts
 * the gift and plays a flight-then-GIF animation, then updates the balance and free counts or
 * opens the recharge panel.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.animate.AnimateDrawable;
import com.tormelin.animate.AnimateView;
import com.tormelin.animate.GifAnimate;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.data.DrawablePulloverFactory;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.OnPullDataListener;
import com.tormelin.common.view.PagerIndicator;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.Utils;
import com.tormelin.zone.ndaction.NdActionExecutor;
import com.tormelin.zone.personal.MetaDetailHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ChapterRewardPopupWindow extends PopupWindow implements View.OnClickListener {
    
    /**
     * Milliseconds of flight per pixel in startAnimate; the duration is this ratio times the
     * horizontal plus the vertical distance.
     */
    private final float DURATION_RATIO = 0.4f;
    /**
     * Same fractions that centerPoint writes out directly (half the width, a third of the height);
     * centerPoint does not read these fields.
     */
    public static final float XP = 1f / 2f;
    public static final float YP = 0.33333f;
    /**
     * Gifts per pager page, read from an integer resource in the constructor; every conversion
     * between page and list index multiplies or divides by it.
     */
    private final int PAGE_GIFTS_SIZE;
    private GifAnimate gif;
    /**
     * Window alpha of the host activity saved before dimming, put back by the dismiss listener.
     */
    private float activityAlpha;
    /**
     * Gift id marking the monthly ticket entry; readPresentList stores that entry's list index in
     * mTicket.
     */
    public static final int MONTHLY_TICKET_ID = 6;
    /**
     * Index of the monthly ticket gift in the full list, -1 until a loaded list contains one;
     * refreshCurrentGridViewItems adds tickets granted by the server to this entry.
     */
    private int mTicket = -1;
    private final int TAG = -55849489;
    public String bookId;
    private Context mContext;
    private DataPullover dataPullover;
    IDrawablePullover mDrawablePullover;
    private ViewHolder holder;
    private final boolean DEFAULT_SELECTED_STATE = true;

    
    /**
     * Tag set on each page's GridView so refreshCurrentGridViewItem can find a page with
     * findViewWithTag; the result is a boxed Integer, page 2 giving TAG + 2.
     */
    public Object pageTag(int page){
        return TAG + page;
    }
    
    public ChapterRewardPopupWindow(Context context, String bookId) {
        super(context);
        setFocusable(true);
        this.bookId = bookId;
        this.mContext = context;
        dataPullover = new DataPullover();
        mDrawablePullover = DrawablePulloverFactory.createDrawablePullover();
        
        // Inflated without a parent because the popup itself hosts it as its content view.
        final View view = LayoutInflater.from(context).inflate(R.layout.changdu_read_reward_layout, null);
        setContentView(view);
        // -1 and -2 are ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT: full width, height
        // fitted to content.
        setWidth(-1);
        setHeight(-2);
        setFocusable(true);
        setAnimationStyle(R.style.Recharge_popupwindow);
        // A non-null background together with outside-touchable lets a touch outside the popup
        // dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        PAGE_GIFTS_SIZE = context.getResources().getInteger(R.integer.chapterreward_grid_count);
        // Only an Activity host is dimmed to half alpha; for any other Context both this step and
        // the restore on dismiss are skipped.
        Activity activity = null;
        if(mContext instanceof Activity){
            activity = (Activity) mContext;
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            activityAlpha = attributes.alpha;
            attributes.alpha = 0.5f;
            activity.getWindow().setAttributes(attributes);
        }
        // On dismiss the animation is stopped and cleared and the saved alpha is written back,
        // undoing the dimming above.
        OnDismissListener listener = new OnDismissListener() {
            
            @Override
            public void onDismiss() {
                hideAnimate();
                if(mContext instanceof Activity){
                    Activity activity = (Activity) mContext;
                    WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                    attributes.alpha = activityAlpha;
                    activity.getWindow().setAttributes(attributes);
                }
            }
        };
        setOnDismissListener(listener);
        // Views are bound first because every following line reads holder fields.
        holder = new ViewHolder();
        holder.bind(view);
        holder.root.setOnClickListener(this);
        holder.ll_main.setOnClickListener(this);
        holder.adapter = new GiftWrapperAdapter(mContext, mDrawablePullover);
        holder.giftsWrapper.setAdapter(holder.adapter);
        holder.root.setOnClickListener(this);
        holder.ll_main.setOnClickListener(this);
        holder.alert.setOnClickListener(this);
        holder.comfirm.setOnClickListener(this);
        holder.flag.setOnClickListener(this);
        holder.recharge.setOnClickListener(this);
        holder.rechargeCancel.setOnClickListener(this);
        holder.rechargeComfirm.setOnClickListener(this);
        holder.charge.setOnClickListener(this);
        // The flag starts selected, so pressing confirm without touching it stores true and later
        // paid gifts are sent without the alert.
        holder.flag.setSelected(DEFAULT_SELECTED_STATE);
        holder.alert.findViewById(R.id.comfirm_flag_t).setOnClickListener(this);
        holder.read_reward_balance.setOnClickListener(this);
        holder.charge.setOnClickListener(this);
        // Loading is asynchronous; until it returns, the pager adapter has no list and reports
        // zero pages.
        readPresentList(holder, dataPullover);
    }
    
    private class ViewHolder{
        View ll_main;

        
        /**
         * -1 until setBalance receives the balance from the gift list response; sendPresent
         * compares the gift price against it and lowers it after a paid send.
         */
        int currentBalance = -1;
          
        void bind(View view){
            read_reward_balance=(TextView) view.findViewById(R.id.read_reward_balance);
            loading = view.findViewById(R.id.loading);
            charge = (TextView) view.findViewById(R.id.charge_text);
            root = view.findViewById(R.id.root);
            ll_main = view.findViewById(R.id.ll_main);
            alert = view.findViewById(R.id.alert);
            comfirm = view.findViewById(R.id.recharge_comfirm);
            flag = view.findViewById(R.id.comfirm_flag);
            animate = (AnimateView) view.findViewById(R.id.animate);
            rewardTxt = (TextView) view.findViewById(R.id.reward_txt);
            recharge = view.findViewById(R.id.recharge);
            rechargeTxt = (TextView) view.findViewById(R.id.recharge_txt);
            rechargeCancel = view.findViewById(R.id.cancel);
            rechargeComfirm = view.findViewById(R.id.comfirm);
            giftsWrapper = (ViewPager) view.findViewById(R.id.gifts_wrapper);
            giftsIndicator = (PagerIndicator) view.findViewById(R.id.gifts_indic);
            // Keeps the indicator's highlighted dot in step with the page the pager settles on.
            giftsWrapper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    giftsIndicator.setIndex(position);
                }
                
                @Override
                public void onPageScrollStateChanged(int state) {
                }
                
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
            });
        }
        
        void setBalance(int balance){
            this.currentBalance = balance;
            read_reward_balance.setText(String.valueOf(currentBalance));
        }
        
        TextView read_reward_balance, charge;
        View loading;
        View root;
        AnimateView animate;
        View alert;
        View comfirm;
        View flag;
        TextView rewardTxt;
        View recharge;
        TextView rechargeTxt;
        View rechargeCancel;
        View rechargeComfirm;
        GiftWrapperAdapter adapter;
        ViewPager giftsWrapper;
        PagerIndicator giftsIndicator;
    }
    
    /**
     * GridView positions are local to one page; adding the page's start index turns them into
     * indices of the full gift list, so the third cell on a page starting at 8 becomes 10.
     */
    abstract class OnGiftItemClickListener implements AdapterView.OnItemClickListener{
        
        private int from;
        
        public int getFrom() {
            return from;
        }

        public void setFrom(int from) {
            this.from = from;
        }

        public OnGiftItemClickListener(int from) {
            this.from = from;
        }
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onItemClick(from+position);
        }
        
        abstract void onItemClick(int position);
    }
    
    
    /**
     * Splits the full gift list into pages of PAGE_GIFTS_SIZE gifts, each shown as a GridView with
     * its own ChapterRewardPresentAdapter over a sub-list.
     */
    class GiftWrapperAdapter extends PagerAdapter{

        private List<ProtocolData.BookGiftInfo> listPresent = null;
        private Context mContext = null;
        private IDrawablePullover mDrawablePullover;
        
        public GiftWrapperAdapter(Context context, IDrawablePullover drawablePullover) {
            this.mContext = context;
            this.mDrawablePullover = drawablePullover;
        }
        
        /**
         * The index counts across all pages, as produced by OnGiftItemClickListener.
         */
        public ProtocolData.BookGiftInfo getItem(int position){
            return listPresent.get(position);
        }
        
        public void setDataList(List<ProtocolData.BookGiftInfo> list) {
            
            this.listPresent = list;
            
        }

        @Override
        public int getCount() {
            // Pages round up: 10 gifts at 8 per page give ceil(1.25) = 2 pages; with no list
            // loaded there are 0.
            return listPresent == null?0:(int) Math.ceil((float)listPresent.size()/PAGE_GIFTS_SIZE);
        }

        
        /**
         * Besides refreshing the pager, sets the indicator's dot count and shows the indicator
         * only when there is more than one page.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            int count = getCount();
            holder.giftsIndicator.setCount(count);
            if(count > 1){
                holder.giftsIndicator.setVisibility(View.VISIBLE);
            }else{
                holder.giftsIndicator.setVisibility(View.GONE);
            }
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The range is clamped to the list end: for page 1 of 10 gifts at 8 per page, from is
            // 8 and to is 16 clamped to 10, so the page holds indices 8 and 9.
            int from = position*PAGE_GIFTS_SIZE;
            int to = (position+1)*PAGE_GIFTS_SIZE;
            to = to > listPresent.size()?listPresent.size():to;
            // The sub-list shares its gift objects with listPresent, so leftCount changes made
            // through getItem are visible when a cell is rebound.
            List<ProtocolData.BookGiftInfo> dataList = listPresent.subList(from, to);
            View view = View.inflate(mContext, R.layout.changdu_item_chapter_reward_present_grid, null);
            final GridView gifts = (GridView) view.findViewById(R.id.gv_gifts);
            // The page's start index lets the grid adapter tag images and check ranges by index in
            // the full list.
            ChapterRewardPresentAdapter adapter = new ChapterRewardPresentAdapter(mContext, mDrawablePullover, from);
            adapter.setDataList(dataList);
            gifts.setTag(pageTag(position));
            gifts.setAdapter(adapter);
            gifts.setOnItemClickListener(new OnGiftItemClickListener(from){ 
                @Override
                void onItemClick(int position) {
                    // When the stored preference is set, the gift is sent at once; otherwise a
                    // gift with free copies left is also sent at once, and a paid gift first shows
                    // the confirm alert with its price.
                    boolean chapterRewardShow = Utils.getChapterRewardShow();
                    ProtocolData.BookGiftInfo item = holder.adapter.getItem(position);
                    if(item == null){
                        return;
                    }
                    // Stored for the confirm button and for startAnimate, which looks up the
                    // tapped image by this index.
                    holder.alert.setTag(position);
                    // Discount values 1 to 9 are tenths of the price, so 8 on 100 coins charges
                    // (int)(8*0.1*100) = 80; any other discount value charges the full coin price.
                    int discount = (item.discount > 0 && item.discount < 10) ? (int) (item.discount*0.1f*item.coin) : item.coin;
                    if(chapterRewardShow){//不弹窗
                        sendPresent(dataPullover, bookId, item.id, discount, item.msg, position, item.leftCount);
                    }else{//弹窗
                        if(item.leftCount > 0){
                            sendPresent(dataPullover, bookId, item.id, discount, item.msg, position, item.leftCount);
                        }else{//剩余下为0，
                            // The alert text uses the same price rule: full price unless the
                            // discount lies between 1 and 9.
                            String rewardText = GiftWrapperAdapter.this.mContext.getString(R.string.chapter_reward_hint_txt, item.coin);
                            if(item.discount > 0 && item.discount <10){
                                rewardText = GiftWrapperAdapter.this.mContext.getString(R.string.chapter_reward_hint_txt, (int) (item.discount*0.1f*item.coin));
                            }
                            holder.rewardTxt.setText(rewardText);
                            showAlert();
                        }
                    }
                }});
            container.addView(view);
            return view;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the page view itself, so removal and isViewFromObject both
            // work on that same object by identity.
            container.removeView((View) object);
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
    
    
    /**
     * Runs after a successful send: one free copy is used up if any were left, and any tickets
     * granted are added to the monthly ticket entry at mTicket; each changed cell is rebound in
     * place.
     */
    public void refreshCurrentGridViewItems(int position, int ticket){
        ProtocolData.BookGiftInfo selectedItem = holder.adapter.getItem(position);
        if(selectedItem.leftCount > 0){
            selectedItem.leftCount--;
            refreshCurrentGridViewItem(position);
        }
        if(ticket > 0){
            selectedItem = holder.adapter.getItem(mTicket);
            selectedItem.leftCount += ticket;
            refreshCurrentGridViewItem(mTicket);
        }
    }

    public void refreshCurrentGridViewItem(int position){
        // With 8 gifts per page, index 10 lies on page 1; if that page is not currently
        // instantiated, the lookup yields null and the refresh is skipped.
        int page = position/PAGE_GIFTS_SIZE;
        Object tag = pageTag(page);
        GridView grid = (GridView) holder.giftsWrapper.findViewWithTag(tag);
        refreshCurrentGridViewItem(grid, position);
    }

    public void refreshCurrentGridViewItem(GridView grid, int position){
        if(grid != null){
            ChapterRewardPresentAdapter adapter = (ChapterRewardPresentAdapter) grid.getAdapter();
            // buildView converts the overall index back to the grid's local cell.
            adapter.buildView(position, grid);
        }
    }

    /**
     * coin is the price after discount and left is the free-copy count the gift had when tapped;
     * both are captured for the callback, so the balance change uses these values, not fresh ones.
     */
    private void sendPresent(DataPullover pullover, String bookId, int giftId, final int coin, String comments, int index, final int left){
        final int selectIndex = index;
        // The request carries the book id, gift id, a count of one and the gift's message.
        NetWriter netWriter = new NetWriter();
        netWriter.append("BookId", bookId);
        netWriter.append("GiftId", giftId);
        netWriter.append("Num",    1);
        netWriter.append("Msg",    comments);
        String url = netWriter.url(40019);
        showAnimate();
        // Clicks on the animation view are cleared while the send is in progress.
        holder.animate.setOnClickListener(null);
        holder.animate.setClickable(false);
        // The flight animation starts only if the balance covers the price or a free copy is left;
        // otherwise the view is shown but stays empty until the response brings the recharge panel
        // or a toast.
        if(holder.currentBalance  >= coin || left > 0){
            startAnimate();
        }
        try {
            pullover.pullNdData(DataPullover.Protocol.ACT, 40019, url.toString(), ProtocolData.Response_40006.class,
            		null,null,new OnPullDataListener<ProtocolData.Response_40006>() {

                @Override
                public void onPulled(int protocolId, ProtocolData.Response_40006 response, DataPullover.PullFlag flag) {
                    if (response.resultState == 10000) {//送礼成功
                        // Only a paid send lowers the displayed balance; sending a free copy
                        // leaves it unchanged.
                        if(left <= 0){
                            holder.currentBalance -= coin;
                            holder.read_reward_balance.setText(""+holder.currentBalance);
                        }
                        // response.ticket is passed on so that monthly tickets granted with this
                        // gift are credited to their entry.
                        refreshCurrentGridViewItems(selectIndex, response.ticket);
                    } else if (response.resultState == 10011) {//余额不足
                        holder.rechargeTxt.setText(response.errMsg);
                        showRecharge();
                    } else {
                        ToastHelper.shortToastText(response.errMsg);
                        hideAnimate();
                    }
                }
                
                
                @Override
                public void onError(int protocolId, int errorCode, DataPullover.PullFlag flag) {
                    ToastHelper.shortToastText(R.string.network_request_error);
                    hideAnimate();
                }
            }, true);
        } catch (Exception e) {
            // An exception while starting the request hides the animation view.
            hideAnimate();
        }
    }
    
    /**
     * Loads the gift list and the balance; the loading view is shown here and hidden only in the
     * success branch.
     */
    private void readPresentList(final ViewHolder holder, DataPullover pullover){
    
        holder.loading.setVisibility(View.VISIBLE);
        OnPullDataListener listener = new OnPullDataListener<ProtocolData.Response_40018>() {
    
            @Override
            public void onPulled(int protocolId, ProtocolData.Response_40018 response, DataPullover.PullFlag flag) {
                if(10000 != response.resultState) {
                    ToastHelper.shortToastText(response.errMsg);
                    return;
                }
    
                ArrayList<ProtocolData.BookGiftInfo> giftsList = response.gifts;
                // Only the first monthly ticket entry is recorded; if the list has none, mTicket
                // keeps its earlier value.
                final int count = giftsList.size();
                for(int i =0; i < count; i++){
                    if(giftsList.get(i).id == MONTHLY_TICKET_ID){
                        mTicket = i;
                        break;
                    }
                }
                // The data is set before the notify call so that getCount sees the new list and
                // the indicator gets the right page count.
                holder.adapter.setDataList(giftsList);
                holder.adapter.notifyDataSetChanged();
                holder.setBalance(response.coin);
                holder.loading.setVisibility(View.GONE);
            }
            
            @Override
            public void onError(int protocolId, int errorCode, DataPullover.PullFlag flag) {
                ToastHelper.shortToastText(R.string.network_request_error);
            }
        };
        String url = MetaDetailHelper.getUrl(40018, null);
        pullover.pullNdData(DataPullover.Protocol.ACT, 40018, url, ProtocolData.Response_40018.class, null, null,
                listener, true);
        
    }


    public void showAlert() {
        holder.alert.setVisibility(View.VISIBLE);
    }

    public void hideAlert() {
        holder.alert.setVisibility(View.GONE);
    }
    
    public void showAnimate(){
        holder.animate.setVisibility(View.VISIBLE);
    }
    
    public void showRecharge(){
        holder.recharge.setVisibility(View.VISIBLE);
    }
    
    public void hideRecharge(){
        holder.recharge.setVisibility(View.GONE);
    }
    
    /**
     * Returns the top-left position that centers a drawable on the target point: for a 1080x1920
     * screen and a 120x120 image, centerPoint gives (540, 639.99), and subtracting half the size
     * gives (480, 579.99).
     */
    public static PointF translateTrack(int screenWidth, int screenHeight,int sourceWidth, int sourceHeight){
        PointF pointF = centerPoint(screenWidth, screenHeight, sourceWidth, sourceHeight);
        return translateTrack(pointF, sourceWidth, sourceHeight);
    }
    
    public static PointF translateTrack(PointF target, int sourceWidth, int sourceHeight){
        float x = target.x;
        float y = target.y;
        // Half sizes use integer division, so an odd width of 121 moves the point left by 60.
        x -= sourceWidth/2;
        y -= sourceHeight/2;
        return new PointF(x, y);
    }
    
    public static PointF centerPoint(int screenWidth, int screenHeight, int sourceWidth,int sourceHeight){
        float x = 1f/2f*screenWidth;
        float y = 0.33333f*screenHeight;
        return new PointF(x, y);
    }
    
    /**
     * Moves the tapped gift's icon from its grid cell to the target point, then plays the gift's
     * large image as a GIF; if the icon has no drawable or the large image has no cached file, the
     * view is hidden instead.
     */
    public void startAnimate(){
        // Reads the overall index that the tap handler stored on the alert.
        final Integer selectedIndex = (Integer) holder.alert.getTag();
        ProtocolData.BookGiftInfo info = holder.adapter.getItem(selectedIndex);
        // getView tags each icon with its overall index, so searching the whole pager finds the
        // icon on whichever page it sits.
        ImageView presentImg = (ImageView) holder.giftsWrapper.findViewWithTag(selectedIndex);
        final AnimateView animateView = holder.animate;
        animateView.clearAnimate();
        Drawable sourceDrawable = presentImg.getDrawable();
        File file = mDrawablePullover.getFile(info.bigImgSrc);
        if(sourceDrawable != null && file != null){
            
            int[] location = new int[2];
            presentImg.getLocationInWindow(location);
            int sourceY = location[1];
            int sourceX = location[0];
            int sourceDrawableHeight = sourceDrawable.getIntrinsicHeight();
            int sourceDrawableWidth = sourceDrawable.getIntrinsicWidth();
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            PointF centerPoint = translateTrack(dm.widthPixels, dm.heightPixels, sourceDrawableWidth, sourceDrawableHeight);
            int destX = (int) centerPoint.x;
            int destY = (int) centerPoint.y;
            // The move runs from the icon's window location to the position that centers it on the
            // target point.
            TranslateAnimation giftAnim = new TranslateAnimation(sourceX, destX, sourceY, destY);
            long xdiff = Math.abs(destX - sourceX);
            long ydiff = Math.abs(destY - sourceY);
            // For example, 300 px across and 500 px down give 0.4 * 800 = 320 ms.
            long duration = (long) (DURATION_RATIO * (xdiff+ydiff));
            giftAnim.setDuration(duration);
            giftAnim.setRepeatCount(0);
            giftAnim.initialize(10, 10, 10, 10);
            // Fill-after keeps the icon at the target after the move ends, until the GIF takes
            // over.
            giftAnim.setFillAfter(true);
            
            Animation.AnimationListener listener = new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                  //移动完成后，开始播放礼物gif动画
                  if(holder.animate.hasMore()){
                	  holder.animate.nextAnimate();
                  }
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
            giftAnim.setAnimationListener(listener);
            // Queue order matters: the moving icon goes in first and the GIF second, matching the
            // advance in the end listener.
            holder.animate.putAnimate(new AnimateDrawable(sourceDrawable, giftAnim));
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                hideAnimate();
                return;
            }
            gif = new GifAnimate(holder.animate, fis);
            holder.animate.putAnimate(gif);
            holder.animate.startAnimate();
        }else{
            hideAnimate();
        }
    }

    /**
     * Hides the view and drops queued animations; used on dismiss, on failed sends and from
     * onClick.
     */
    public void hideAnimate() {
        holder.animate.setVisibility(View.GONE);
        holder.animate.clearAnimate();
    }
    
    /**
     * Binds one page's gifts to grid cells; from is the page's start index in the full list, and
     * positions passed to getView are local to the page.
     */
    class ChapterRewardPresentAdapter extends BaseAdapter {
        private List<ProtocolData.BookGiftInfo> listPresent = null;
        private Context context = null;
        private int selectIndex = -1;
        private int from = 0;
        private IDrawablePullover mDrawablePullover;

        public ChapterRewardPresentAdapter(Context context, IDrawablePullover drawablePullover) {
            this.context = context;
            this.mDrawablePullover = drawablePullover;
        }
        
        public ChapterRewardPresentAdapter(Context context, IDrawablePullover drawablePullover, int from) {
            this.context = context;
            this.mDrawablePullover = drawablePullover;
            this.from = from;
        }

        public void setDataList(List<ProtocolData.BookGiftInfo> list) {
            this.listPresent = list;
        }

        @Override
        public int getCount() {
            return (listPresent != null) ? listPresent.size() : 0;
        }

        @Override
        public ProtocolData.BookGiftInfo getItem(int position) {
            if ((listPresent != null) && (position >= 0) && (position < listPresent.size())) {
                return listPresent.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Indices outside 0 to getCount()-1 reset the selection to -1.
         */
        public void setSelected(int itemSelected) {
            if ((itemSelected < 0) || (itemSelected >= getCount())) {
                selectIndex = -1;
            } else {
                selectIndex = itemSelected;
            }
        }

        public int getSelected() {
            return this.selectIndex;
        }

        class PresentTypeViewHolder {
            ImageView present_img;
            TextView tv_present_name;
            TextView present_price;
            TextView present_discount;
            RelativeLayout rt_discount;
            TextView tv_left;

            void init(View parent) {
                if (present_img == null) {
                    present_img = (ImageView) parent.findViewById(R.id.present_img);
                }
                if (tv_present_name == null) {
                    tv_present_name = (TextView) parent.findViewById(R.id.tv_present_name);
                }
                if (present_price == null) {
                    present_price = (TextView) parent.findViewById(R.id.present_price);
                }
                if (present_discount == null) {
                    present_discount = (TextView) parent.findViewById(R.id.present_discount);
                }
                if (rt_discount == null) {
                    rt_discount = (RelativeLayout) parent.findViewById(R.id.rt_discount);
                }

                if (tv_left == null) {
                    tv_left = (TextView) parent.findViewById(R.id.present_left);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProtocolData.BookGiftInfo info = listPresent.get(position);
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.changdu_item_chapter_reward_present_type, null);
            }
            PresentTypeViewHolder holder;
            // Reuses a holder found in the view's tag; otherwise builds one by looking up the
            // child views.
            if (convertView.getTag() instanceof PresentTypeViewHolder) {
                holder = (PresentTypeViewHolder) convertView.getTag();
            } else {
                holder = new PresentTypeViewHolder();
                holder.init(convertView);
            }
            holder.tv_present_name.setText(info.name);
            // The price in coins is shown only when no free copies remain; with free copies the
            // label reads free instead.
            if (info.leftCount <= 0) {
                holder.present_price.setText(info.coin
                        + ChapterRewardPopupWindow.this.mContext.getResources().getString(R.string.present_yuebi));
            } else {
                holder.present_price.setText("免费");
            }
            // The overall index as the tag, which startAnimate uses to find this icon.
            holder.present_img.setTag(position+from);
            setHeader(holder.present_img, info.imgSrc);
            // The discount badge uses the same 1 to 9 range as the price calculation.
            if (info.discount > 0 && info.discount < 10) {
                holder.rt_discount.setVisibility(View.VISIBLE);
                holder.present_discount.setText(info.discount
                        + ChapterRewardPopupWindow.this.mContext.getResources().getString(R.string.present_discount));
            } else {
                holder.rt_discount.setVisibility(View.GONE);
            }
            // Requests the large image ahead of time; startAnimate needs mDrawablePullover.getFile
            // for this same address to be non-null, or it skips the animation.
            mDrawablePullover.loadImage(info.bigImgSrc, null);
            refreshLeftCount(holder.tv_left, info.leftCount);
            return convertView;
        }

        /**
         * position is an overall index; positions outside this page's range return at once, others
         * rebind the existing cell view at the local index so a changed count shows without
         * reloading the grid.
         */
        public void buildView(int position, ViewGroup containerView) {
            if(position < from || position >= PAGE_GIFTS_SIZE + from){
                return;
            }
            getView(position-from, containerView.getChildAt(position-from), containerView);
        }
        
        /**
         * Counts above 999 show as "999+"; zero or less hides the label.
         */
        public void refreshLeftCount(TextView textView, int num) {
            if (num > 0) {
                textView.setVisibility(View.VISIBLE);
                textView.setText((num > 999) ? "999+" : "" + num);
            } else {
                textView.setVisibility(View.GONE);
            }
        }

        public void setHeader(final ImageView imageView, String url) {
            if ((imageView != null) && (mDrawablePullover != null)) {
                mDrawablePullover.pullForImageView(url, imageView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.root) {
            // A tap on the dimmed area around the panel closes the popup.
            dismiss();
        } else if (id == R.id.ll_main) {
            // clicks inside the panel must not reach the root and dismiss it
        } else if (id == R.id.alert) {
            hideAlert();
        } else if (id == R.id.recharge_comfirm) {//确定
            // Stores the flag, so when it is selected later paid gifts skip the alert.
            Utils.setChapterRewardShow(holder.flag.isSelected());
            // Index stored by the tap handler before the alert opened.
            Integer selectedIndex = (Integer) holder.alert.getTag();
            ProtocolData.BookGiftInfo info = holder.adapter.getItem(selectedIndex);
            if(info == null){
                return;
            }
            // Same price rule as in the tap handler: discounts 1 to 9 are tenths of the coin
            // price.
            int discount = (info.discount > 0 && info.discount < 10) ? (int) (info.coin*(info.discount*0.1f)) : info.coin;
            sendPresent(dataPullover, bookId, info.id, discount, info.msg, selectedIndex, info.leftCount);
            hideAlert();
        } else if (id == R.id.animate) {//送礼动画
            // disappear() decides whether the animation can be closed now; only then is it hidden
            // and cleared.
            boolean disappear = holder.animate.disappear();
            if(disappear){
                hideAnimate();
            }
        } else if (id == R.id.comfirm_flag || id == R.id.comfirm_flag_t) {
            // Both the flag and its label toggle the same selected state.
            holder.flag.setSelected(!holder.flag.isSelected());
        } else if (id == R.id.recharge || id == R.id.cancel) {
            hideRecharge();
        } else if (id == R.id.comfirm || id == R.id.charge_text) {
            // The popup closes before the recharge screen opens; this cast needs mContext to be an
            // Activity.
            dismiss();
            NdActionExecutor executor = NdActionExecutor.createNdActionExecutor((Activity) mContext);
            executor.ndRecharge();
        }
    }
    
}
