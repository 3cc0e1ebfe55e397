/*
 * Builds and fills the header view of a book detail screen. The constructor inflates the layout,
 * registers on EventBus and wires click handling; setDetailData then fills every view from a
 * BookstoreDetailBean and rebuilds the rows of outside links. Clicks open the catalog, the latest
 * chapter or the reading page through NdActionExecutor, or toggle the subscription with a network
 * request that posts a SubscriptionssEvent on success. onDestroy must be called to pair the
 * EventBus registration, and expand or collapse events of the introduction are logged as analytics
 * events.
 */
package com.taldatec.changduvoice.bookstore;

import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tormelin.zone.ndaction.NdActionExecutor;
import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.ExpandableTextViewEvent;
import com.solrovia.commonlib.eventbus.SubscriptionssEvent;
import com.solrovia.commonlib.utils.BlurHelper;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.StringUtil;
import com.solrovia.commonlib.utils.Utility;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.album.bean.OutLinkBean;
import com.taldatec.changduvoice.bookstore.bean.BookstoreDetailBean;
import com.taldatec.changduvoice.mine.request.OperationSubRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.utils.JumpUtil;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookstoreDetailHeader implements View.OnClickListener {
    private View headView = null;
    /**
     * Null until setDetailData succeeds; the click handlers check it before acting.
     */
    private BookstoreDetailBean mBookstoreDetailBean;
    private BaseActivity mActivity;
    private TextView tvName;
    private TextView tvAuthor;
    private TextView tvSource;
    private TextView tvType;
    private TextView tvWordCount;
    private ExpandableTextView tvDescribe;
    private TextView bookTable;
    private TextView lastChapter;
    private TextView lastTime;
    private RatingBar bookStar;
    private TextView starTv;
    private LinearLayout rlLastChapter;
    private ImageView ivBook;
    private LinearLayout llSubscribe;
    private TextView tvSubscribe;
    /**
     * Book id kept from setDetailData and sent with the subscription request; an empty id blocks
     * that request.
     */
    private String mBookId;
    private LinearLayout llReadRightNow;
    private TextView tv_read_right_now;
    /**
     * Always 0 here; it is passed on each call to the introduction view.
     */
    private int expandState = 0;
    private ImageView ivCoverBg;
    private RelativeLayout headLayout;
    /**
     * When true, and the device has no navigation bar, the header is shifted down by the status
     * bar height.
     */
    private boolean isChange;
    private LinearLayout llBookInfo;
    private LinearLayout llElectronicBooks;
    private int mStatusBarHeight;

    /**
     * Fields are assigned before initView because it reads the activity, head layout, flag and
     * height; initListener runs last because it needs the views that initView finds.
     */
    public BookstoreDetailHeader(BaseActivity activity, int statusBarHeight, RelativeLayout head, boolean isChangeStatus) {
        mStatusBarHeight = statusBarHeight;
        mActivity = activity;
        headLayout = head;
        isChange = isChangeStatus;
        initView();
        initListener();
    }

    private void initView() {
        // Registered on construction, so the bus keeps this header, and through it the activity,
        // until onDestroy unregisters it.
        EventBus.getDefault().register(this);
        headView = mActivity.getLayoutInflater().inflate(R.layout.bookstore_detail_header, null);
        // Without a parent the root's layout_width is dropped and the list would wrap the header.
        headView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Found before the margin block because that block adjusts it.
        llBookInfo = (LinearLayout) headView.findViewById(R.id.ll_book_info);
        try {
            // Adds the status bar height to the book info top margin and sets it as the head
            // layout's top margin; for a margin of 20 and a height of 24 the book info ends at 44.
            // A missing view or a non-RelativeLayout params cast throws and is swallowed, leaving
            // the layout as inflated.
            if (isChange && !Utility.checkDeviceHasNavigationBar()) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llBookInfo.getLayoutParams();
                layoutParams.topMargin = layoutParams.topMargin + mStatusBarHeight;
                llBookInfo.setLayoutParams(layoutParams);//重新布局
                RelativeLayout.LayoutParams commonParams = (RelativeLayout.LayoutParams) headLayout
                        .getLayoutParams();//设置头部上边距
                commonParams.topMargin = mStatusBarHeight;
                headLayout.setLayoutParams(commonParams);//重新布局
            }
        } catch (Exception e) {

        }
        ivCoverBg = (ImageView) headView.findViewById(R.id.iv_cover_bg);
        ivBook = (ImageView) headView.findViewById(R.id.iv_book);
        tvName = (TextView) headView.findViewById(R.id.tv_name);
        tvAuthor = (TextView) headView.findViewById(R.id.tv_author);
        tvSource = (TextView) headView.findViewById(R.id.tv_source);
        tvType = (TextView) headView.findViewById(R.id.tv_type);
        tvWordCount = (TextView) headView.findViewById(R.id.tv_word_count);
        tvDescribe = (ExpandableTextView) headView.findViewById(R.id.tv_describe);
        bookTable = (TextView) headView.findViewById(R.id.book_table);
        lastChapter = (TextView) headView.findViewById(R.id.last_chapter);
        lastTime = (TextView) headView.findViewById(R.id.last_time);
        bookStar = (RatingBar) headView.findViewById(R.id.book_star);
        starTv = (TextView) headView.findViewById(R.id.star_tv);
        rlLastChapter = (LinearLayout) headView.findViewById(R.id.rl_last_chapter);
        llSubscribe = (LinearLayout) headView.findViewById(R.id.ll_subscribe);
        llReadRightNow = (LinearLayout) headView.findViewById(R.id.ll_read_right_now);
        tvSubscribe = (TextView) headView.findViewById(R.id.tv_subscribe);
        tv_read_right_now = (TextView) headView.findViewById(R.id.tv_read_right_now);
        llElectronicBooks = (LinearLayout)headView.findViewById(R.id.ll_electronic_books);
    }

    private void initListener() {
        bookTable.setOnClickListener(this);
        rlLastChapter.setOnClickListener(this);
        llSubscribe.setOnClickListener(this);
        llReadRightNow.setOnClickListener(this);
    }

    /**
     * A null bean or activity returns with no state changed. Calling it again refreshes all views
     * and rebuilds the link rows.
     */
    public void setDetailData(final BookstoreDetailBean bookstoreDetailBean, String bookId) {
        if (bookstoreDetailBean == null || mActivity == null) return;
        mBookId = bookId;
        mBookstoreDetailBean = bookstoreDetailBean;

        //订阅
        changeSubBg(mBookstoreDetailBean.isSubscribe(), llSubscribe, tvSubscribe);

        // The cover is loaded twice: blurred into the background here, and plain into the book
        // image below.
        GlideImageLoader.getInstance().loadImage(mActivity, ivCoverBg, mBookstoreDetailBean.getCover(), R.drawable.default_detail, new RequestListener<String, Bitmap>() {

            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target,
                                       boolean isFirstResource) {
                // Returning false leaves failure handling to the image loader.
                return false;
            }

            @Override
            public boolean onResourceReady(final Bitmap resource, String model, Target<Bitmap> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                // Returning false lets the loader still set the bitmap normally; the pre-draw
                // listener then swaps in a blurred copy just before the next draw.
                if (resource != null) {
                    ivCoverBg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            try {
                                // Removed first so the blur runs only once; returning true lets
                                // that draw proceed.
                                ivCoverBg.getViewTreeObserver().removeOnPreDrawListener(this);
                                ivCoverBg.setImageBitmap(BlurHelper.doBlur(mActivity,resource,8));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    });
                }
                return false;
            }
        });

        GlideImageLoader.getInstance().loadImage(mActivity, ivBook, mBookstoreDetailBean.getCover(), R.drawable.default_detail);
        tvName.setText(mBookstoreDetailBean.getName());

        tvAuthor.setText(mActivity.getResources().getString(R.string.bookstore_detail_author, mBookstoreDetailBean.getAuthor()));
        tvSource.setText(mActivity.getResources().getString(R.string.bookstore_detail_source, mBookstoreDetailBean.getSource()));
        tvType.setText(mActivity.getResources().getString(R.string.bookstore_detail_type, mBookstoreDetailBean.getCategory()));
        tvWordCount.setText(mActivity.getResources().getString(R.string.bookstore_detail_word_count, mBookstoreDetailBean.getWordCount()));

        // A null introduction becomes an empty string before its HTML is parsed into styled text.
        Spanned spanned = Html.fromHtml(StringUtil.nullToString(mBookstoreDetailBean.getIntroduction()));
        tvDescribe.updateForRecyclerView(spanned,expandState);
        lastChapter.setText(mActivity.getResources().getString(R.string.bookstore_last_chapter, mBookstoreDetailBean.getLastCapter()));
        lastTime.setText(mBookstoreDetailBean.getLastTime());
        // The score is cast to float for the rating bar and also shown as text through
        // String.valueOf.
        bookStar.setRating((float)mBookstoreDetailBean.getScore());
        starTv.setText(mActivity.getResources().getString(R.string.bookstore_score, String.valueOf(mBookstoreDetailBean.getScore())));

        // The button text depends on whether the book has reading history.
        if (bookstoreDetailBean.isHasHistory()) {
            tv_read_right_now.setText(mActivity.getResources().getString(R.string.bookstore_continue));
        } else {
            tv_read_right_now.setText(mActivity.getResources().getString(R.string.bookstore_right_now));
        }

        addElectronicView();
    }
    private void addElectronicView(){
        // Old rows are removed first so repeated calls do not stack duplicates; a null or empty
        // link list hides the container.
        if (mActivity == null || llElectronicBooks == null || mBookstoreDetailBean == null) return;
        llElectronicBooks.removeAllViews();
        if (mBookstoreDetailBean.getOutLink() != null && mBookstoreDetailBean.getOutLink().size() > 0) {
            llElectronicBooks.setVisibility(View.VISIBLE);
            for (int i = 0; i < mBookstoreDetailBean.getOutLink().size(); i++) {
                // Declared final inside the loop so each row's click listener keeps its own link.
                final OutLinkBean outLinkBean = mBookstoreDetailBean.getOutLink().get(i);
                // Inflated without a parent, so the row root's layout params from the XML are not
                // applied.
                View view = mActivity.getLayoutInflater().inflate(R.layout.bookstore_electronic_book, null);
                LinearLayout llElectronicBook = (LinearLayout)view.findViewById(R.id.ll_electronic_book);
                ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
                GlideImageLoader.getInstance().loadImage(mActivity, ivIcon, outLinkBean.getImg(), R.drawable.icon_bookstore_lisner);
                TextView title = (TextView) view.findViewById(R.id.tv_title);
                title.setText(outLinkBean.getTitle());
                TextView tvReadBook = (TextView)view.findViewById(R.id.tv_read_book);
                tvReadBook.setVisibility(outLinkBean.isHasLinkBook() ? View.VISIBLE : View.GONE);
                llElectronicBook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Types 10 and 1 each log their own analytics event and other types log
                        // none; the jump through jumpByParseUrl happens for every type.
                        int type = JumpUtil.getVoiceType(outLinkBean.getUrl());
                        if(type == 10){
                            UmengEvent.onEvent(mActivity, ActionEvent.BOOKSTORE_JUMP_VOICE);
                        }else if(type == 1){
                            UmengEvent.onEvent(mActivity, ActionEvent.DETAIL_JUMP_WEB);
                        }
                        JumpUtil.jumpByParseUrl(mActivity, outLinkBean.getUrl());
                    }
                });
                llElectronicBooks.addView(view);
            }
        }else{
            llElectronicBooks.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id to the catalog, latest chapter, subscription or read
        // action.
        switch (v.getId()) {
            case R.id.common_back:
                mActivity.finish();
                break;
            case R.id.book_table:
                startBookTable();
                break;
            case R.id.rl_last_chapter:
                startLastChapter();
                break;
            case R.id.ll_subscribe:
                subRequest(llSubscribe, tvSubscribe);
                break;
            case R.id.ll_read_right_now:
                // The event is logged even before data arrives, but reading only starts once the
                // bean is set.
                UmengEvent.onEvent(mActivity, ActionEvent.BOOKSTORE_DETAIL_READ_RIGHT_NOW);
                if (mBookstoreDetailBean != null) {
                    read(mBookstoreDetailBean.getReadUrl());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Set in the constructor and filled later by setDetailData.
     */
    public View getHeadView() {
        return headView;
    }

    public void startBookTable() {
        // Does nothing until data is loaded and the catalog URL is non-empty; the analytics event
        // fires only when the catalog actually opens.
        if (mBookstoreDetailBean != null && !TextUtils.isEmpty(mBookstoreDetailBean.getCatalogUrl())) {
            UmengEvent.onEvent(mActivity, ActionEvent.BOOKSTORE_DETAIL_LOOK_CHAPTERS);
            read(mBookstoreDetailBean.getCatalogUrl());
        }
    }

    public void startLastChapter() {
        if (mBookstoreDetailBean != null && !TextUtils.isEmpty(mBookstoreDetailBean.getLastReadUrl())) {
            UmengEvent.onEvent(mActivity, ActionEvent.BOOKSTORE_DETAIL_CLICK_CHAPTERS);
            read(mBookstoreDetailBean.getLastReadUrl());
        }
    }

    /**
     * Any exception from the dispatch is printed and swallowed, so a URL that cannot be handled
     * leaves the screen unchanged.
     */
    public void read(String url) {
        try {
            NdActionExecutor.createNdActionExecutor(mActivity).dispatch(null, url, null, null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void subRequest(final LinearLayout llSubscribe, final TextView tvSubscribe) {
        // Needs both loaded data and a book id.
        if (mBookstoreDetailBean == null || TextUtils.isEmpty(mBookId)) return;
        // Disabled while the request is in flight to block repeated taps; both callbacks enable it
        // again.
        llSubscribe.setClickable(false);
        // 已订阅则取消订阅，否则订阅
        int actionId = mBookstoreDetailBean.isSubscribe() ? 12016 : 12008;
        // Only the subscribe path logs an analytics event.
        if(actionId == 12008){
            UmengEvent.onEvent(mActivity, ActionEvent.BOOKSTORE_DETAIL_SUBSCRIBE);
        }
        new OperationSubRequest(actionId,mBookId,0).request(new DefaultHttpListener<ResponseObjects.OperaionSubResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.OperaionSubResponseObject response) {
                llSubscribe.setClickable(true);
                // The local flag is flipped on any successful response, not read from the response
                // body. Example: when subscribed, action 12016 is sent, the flag becomes false,
                // the button switches to the unsubscribed style, and the event receives !false,
                // which is true, the state before the toggle.
                mBookstoreDetailBean.setSubscribe(!mBookstoreDetailBean.isSubscribe());
                changeSubBg(mBookstoreDetailBean.isSubscribe(), llSubscribe, tvSubscribe);
                EventBus.getDefault().post(new SubscriptionssEvent(!mBookstoreDetailBean.isSubscribe(), mBookId));
                // A toast is shown only when the server sends a non-empty description.
                if(response != null && !TextUtils.isEmpty(response.getDescription())){
                    Toast.makeText(mActivity, response.getDescription(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(ResponseThrowable responseThrowable) {
                // On error the flag and button style stay as they were.
                llSubscribe.setClickable(true);
                if(responseThrowable != null && !TextUtils.isEmpty(responseThrowable.message)){
                    Toast.makeText(mActivity, responseThrowable.message, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * Works on the views passed in rather than the fields, so the caller picks which button to
     * restyle.
     */
    public void changeSubBg(boolean isSub, LinearLayout ll, TextView tvSubscribe) {
        if (!isSub) {
            ll.setBackgroundResource(R.drawable.selector_album_subscrition);
            tvSubscribe.setText(mActivity.getString(R.string.subscription));
        } else {
            ll.setBackgroundResource(R.drawable.shape_corner_album_not_subscribe);
            tvSubscribe.setText(mActivity.getString(R.string.subscribed));
        }
    }

    /**
     * Must be called when the owning screen is destroyed to undo the registration made in
     * initView.
     */
    public void onDestroy(){
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread; text states other than 0 and 1 log nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getExpandableTextViewEvent(ExpandableTextViewEvent event){
        if(event != null){
            switch (event.getTextState()){
                case 0://展示更多
                    UmengEvent.onEvent(mActivity, ActionEvent.BOOKSTORE_DETAIL_OPEN_INTRODUCTION);
                    break;
                case 1://折叠
                    UmengEvent.onEvent(mActivity, ActionEvent.BOOKSTORE_DETAIL_CLOSE_INTRODUCTION);
                    break;
            }
        }
    }

}
