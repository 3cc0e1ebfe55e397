/*
 * Shows the gold-member page: membership details, a looping banner pager, and actions to share or
 * save a banner with a QR code merged onto it. onCreate builds the views, then starts two
 * independent requests. Share info fills mShareInfoBean and adds the QR code to the adapter.
 * Member info fills the texts and banners and starts auto-paging. Share, save and the pager
 * callbacks all read currentPosition, which onPageSelected keeps as the banner index. A
 * withdrawal-success event re-requests member info only to refresh the withdrawable amount.
 * onDestroy unregisters from EventBus and stops the paging timer.
 */
package com.taldatec.changduvoice.goldmember;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.WithDrawalSucessEvent;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.ScreenUtil;
import com.solrovia.commonlib.utils.StringUtil;
import com.solrovia.commonlib.utils.flipperview.FixedSpeedScroller;
import com.solrovia.commonlib.utils.flipperview.SquarePageIndicator;
import com.solrovia.commonlib.widget.LoadingView;
import com.solrovia.commonlib.widget.WaitingView;
import com.taldatec.bridge.umengshare.ShareBean;
import com.taldatec.bridge.umengshare.UmengShareInterface;
import com.taldatec.bridge.umengshare.UmengShareManager;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.goldmember.adapter.BannerAdapter;
import com.taldatec.changduvoice.goldmember.bean.GoldMemberInfo;
import com.taldatec.changduvoice.goldmember.bean.ShareInfoBean;
import com.taldatec.changduvoice.goldmember.request.ShareInfoRequest;
import com.taldatec.changduvoice.mine.request.GetGoldInfoRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.utils.BitmapUtil;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;
import com.umeng.socialize.UMShareAPI;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoldMemberActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Delay in milliseconds between automatic page advances, used both for the first post and for
	 * each repost.
	 */
	private static final int TIME_SPAN = 5000;
	/**
	 * Multiplier for the starting page: with 3 banners the pager starts at item 3000, and 3000 % 3
	 * = 0 selects the first banner.
	 */
	private static final int INIT_POS = 1000;
	private TextView tvShare1, tvShare2, tvShare3;
	private LinearLayout llForward, llEarnings, llInvite;
	private TextView tvGoldMember, tvValidity, tvAmount, tvInviteCount, tvCurrentForwardAmount,
			tvShareToGroup, tvSavePic;
	private ImageView ivGoldMemberRules;
	private LoadingView mLoadingView;
	private BannerAdapter mAdapter;
	private Handler handler = new Handler();
	private Runnable mSetPagerItemRunnable;
	/**
	 * Tracks whether the auto-paging runnable is scheduled; stopAutoFlowTimer clears it and the
	 * scroll-state callback restarts paging only when it is false.
	 */
	private boolean isAutoFlow = true;
	/**
	 * Number of items each automatic step moves the pager.
	 */
	protected int viewPagerOrder = 1;
	private ViewPager viewPager;
	/**
	 * Stays null until the share-info request succeeds; sharing and saving the picture do nothing
	 * useful until then.
	 */
	private ShareInfoBean mShareInfoBean;
	private SquarePageIndicator mIndicator;
	private WaitingView mWaitingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold_member);
		initView();
		initListener();
		getShareInfo();
		getGoldMemberInfo(true);
	}

	private void initView() {
		// Registration is paired with the unregister in onDestroy; it lets onWithDrawalSucess
		// receive events.
		EventBus.getDefault().register(this);
		mLoadingView = new LoadingView(this);
		mWaitingView = new WaitingView(this);
		String title = getIntent().getStringExtra("title");
		CommonTitleBar.setTitle(this, TextUtils.isEmpty(title) ? getString(R.string.gold_member) : title, true, false);
		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		ivGoldMemberRules = (ImageView) findViewById(R.id.iv_gold_member_rules);
		tvGoldMember = (TextView) findViewById(R.id.tv_gold_member);
		tvGoldMember.setText(getString(R.string.gold_member));
		tvValidity = (TextView) findViewById(R.id.tv_validity);
		tvAmount = (TextView) findViewById(R.id.tv_amount);
		tvInviteCount = (TextView) findViewById(R.id.tv_invite_count);
		llForward = (LinearLayout) findViewById(R.id.ll_forward);
		tvCurrentForwardAmount = (TextView) findViewById(R.id.tv_current_forward_amount);
		tvShareToGroup = (TextView) findViewById(R.id.tv_share_to_group);
		tvSavePic = (TextView) findViewById(R.id.tv_save_pic);
		llEarnings = (LinearLayout) findViewById(R.id.ll_earnings);
		llInvite = (LinearLayout) findViewById(R.id.ll_invite);
		tvShare1 = (TextView) findViewById(R.id.tv_share1);
		tvShare1.setText(Html.fromHtml(getString(R.string.share1)));
		tvShare2 = (TextView) findViewById(R.id.tv_share2);
		tvShare2.setText(Html.fromHtml(getString(R.string.share2)));
		tvShare3 = (TextView) findViewById(R.id.tv_share3);
		tvShare3.setText(Html.fromHtml(getString(R.string.share3)));
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		mIndicator = (SquarePageIndicator) findViewById(R.id.ad_indicator);

		// Reflection swaps the pager's private scroller for a FixedSpeedScroller and lowers its
		// fling threshold; if any field lookup fails, the exception is printed and the pager keeps
		// its default scrolling.
		try {
			Field scrollerField = null;
			scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), new AccelerateInterpolator());
			scrollerField.set(viewPager, scroller);
			// 将最小滑动速度设为系统默认值的一半
			Field minimumVelocityField = ViewPager.class.getDeclaredField("mMinimumVelocity");
			minimumVelocityField.setAccessible(true);
			// For example, a scaled minimum fling velocity of 400 becomes 200.
			int minimumVelocity = ViewConfiguration.get(GoldMemberActivity.this).getScaledMinimumFlingVelocity() / 2;
			minimumVelocityField.setInt(viewPager, minimumVelocity);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mIndicator.setSnap(true);

		mAdapter = new BannerAdapter(this);
		viewPager.setAdapter(mAdapter);
	}

	private void initListener() {
		ivGoldMemberRules.setOnClickListener(this);
		llForward.setOnClickListener(this);
		tvShareToGroup.setOnClickListener(this);
		tvSavePic.setOnClickListener(this);
		llEarnings.setOnClickListener(this);
		llInvite.setOnClickListener(this);
	}

	/**
	 * isLoading is true only for the first load, which shows the loading view and fills every
	 * field; false refreshes after a withdrawal, logging an analytics event with the cash amount
	 * instead of rebuilding banners.
	 */
	private void getGoldMemberInfo(final boolean isLoading) {
		if (isLoading) {
			mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
		}
		GetGoldInfoRequest request = new GetGoldInfoRequest();
		request.request(new DefaultHttpListener<ResponseObjects.GetGoldInfoResponseObject>() {
			@Override
			public void onResponse(ResponseObjects.GetGoldInfoResponseObject response) {
				if(isLoading) {
					mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
				}
				if (!ResponseObjectUtil.isEmpty(response)) {
					GoldMemberInfo goldMemberInfo = response.getResponseObject().get(0);
					if (goldMemberInfo != null) {
						// An empty cash amount is shown and logged as "0", so the text never goes
						// blank.
						String cashMoney = TextUtils.isEmpty(goldMemberInfo.getCashMoney()) ? "0" : goldMemberInfo.getCashMoney();
						if (isLoading) {
							tvValidity.setText(String.format(getString(R.string.gold_member_validity),
									goldMemberInfo.getExpireTime()));
							tvAmount.setText(TextUtils.isEmpty(goldMemberInfo.getAward()) ? "0" : goldMemberInfo.getAward());
							tvInviteCount.setText(TextUtils.isEmpty(goldMemberInfo.getTotalNum()) ? "0" : goldMemberInfo.getTotalNum());
							mAdapter.addBannerList(goldMemberInfo.getImgs());
							mTotalPage = mAdapter.getTotalPage();
							// The indicator, the start position and auto-paging are set up only
							// with at least two pages, so the modulo in onPageSelected never
							// divides by zero or one.
							if (mTotalPage > 1) {
								mIndicator.setVisibility(View.VISIBLE);
								viewPager.setCurrentItem(mTotalPage * INIT_POS);
								mIndicator.setTotalPage(mTotalPage);
								mIndicator.setViewPager(viewPager, 0);
								mIndicator.setOnPageChangeListener(GoldMemberActivity.this);
								startAutoFlowTimer();
							} else {
								mIndicator.setVisibility(View.GONE);
							}
						} else {
							Map<String, String> data = new HashMap<>();
							data.put("forwardAmount", cashMoney);
							UmengEvent.onEvent(GoldMemberActivity.this, ActionEvent.GOLD_MEMBER_UNWITHDRADAL, data);
						}
						// Runs in both modes, so the withdrawable amount is refreshed after each
						// withdrawal event.
						tvCurrentForwardAmount.setText(cashMoney);
					}
				}
			}

			@Override
			public void onError(ResponseThrowable error) {
				if(isLoading) {
					mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
				}
				// Errors only finish the loading view and show a message; the fields keep their
				// layout defaults and there is no retry.
				showServerErrorMessage(GoldMemberActivity.this, error);
			}
		});
	}

	/**
	 * Failures are ignored silently, leaving mShareInfoBean null, so the share and save actions
	 * have nothing to work with.
	 */
	private void getShareInfo() {
		ShareInfoRequest request = new ShareInfoRequest();
		request.request(new DefaultHttpListener<ResponseObjects.ShareInfoResponseObject>() {
			@Override
			public void onResponse(ResponseObjects.ShareInfoResponseObject response) {
				if (!ResponseObjectUtil.isEmpty(response)) {
					mShareInfoBean = response.getResponseObject().get(0);
					if (mShareInfoBean != null) {
						mAdapter.addCode(mShareInfoBean.getSmallQRCodeUrl());
					}
				}
			}

			@Override
			public void onError(ResponseThrowable error) {

			}
		});

	}

	private UmengShareManager umengShareManager;

	/**
	 * Returns early until share info has loaded. The manager is created once and reused, and
	 * onResume dismisses its dialog. A new listener is set on every call.
	 */
	private void shareToWeixin() {
		if (mShareInfoBean == null) {
			return;
		}
		if (umengShareManager == null) {
			umengShareManager = new UmengShareManager(GoldMemberActivity.this);
		}
		umengShareManager.setShareListener(new UmengShareInterface() {

			@Override
			public void onSuccess() {
				UmengEvent.onEvent(GoldMemberActivity.this, ActionEvent.GOLD_MEMBER_SHARE_COUONT);
				Toast.makeText(
						GoldMemberActivity.this,
						GoldMemberActivity.this.getResources().getString(
								R.string.share_success), Toast.LENGTH_LONG)
						.show();
			}

			@Override
			public void onError() {
				Toast.makeText(
						GoldMemberActivity.this,
						GoldMemberActivity.this.getResources().getString(
								R.string.share_fail), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(
						GoldMemberActivity.this,
						GoldMemberActivity.this.getResources().getString(
								R.string.share_cancle), Toast.LENGTH_LONG).show();
			}
		});
		ShareBean sb = new ShareBean();
		sb.setBookName(StringUtil.nullToString(mShareInfoBean.getSmallShareName()));
		sb.setIntroduction(StringUtil.nullToString(mShareInfoBean.getDesc()));
		sb.setShareUrl(StringUtil.nullToString(mShareInfoBean.getShareAppUrl()));
		// The cover follows the visible banner when the share-image list is long enough, otherwise
		// falls back to the first: with 2 images and currentPosition 2, index 0 is used.
		if (mShareInfoBean.getSmallShareImgUrl() != null && mShareInfoBean.getSmallShareImgUrl().size() > 0) {
			if (mShareInfoBean.getSmallShareImgUrl().size() > currentPosition) {
				sb.setCover(mShareInfoBean.getSmallShareImgUrl().get(currentPosition));
			} else {
				sb.setCover(mShareInfoBean.getSmallShareImgUrl().get(0));
			}
		}
		sb.setSmallShareUrl(mShareInfoBean.getSmallShareUrl());
		umengShareManager.shareImageToWeixin(sb);
	}

	/**
	 * 加载背景图
	 * @param bgUrl
	 */
	private void loadCodeBg(String bgUrl) {
		// The waiting view stays up across both downloads; each terminal callback here or in
		// loadCode cancels it.
		mWaitingView.showWaitView();
		GlideImageLoader.getInstance().downloadImage(this, bgUrl, new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
				mWaitingView.cancelWaiting();
				// The QR code address is checked again because the share info may not have arrived
				// when the background finishes downloading.
				if (resource != null && mShareInfoBean != null && !TextUtils.isEmpty(mShareInfoBean.getSmallQRCodeUrl())) {
					loadCode(resource, mShareInfoBean.getSmallQRCodeUrl());
				} else {
					Toast.makeText(
							GoldMemberActivity.this,
							GoldMemberActivity.this.getResources().getString(
									R.string.save_fail), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				super.onLoadFailed(e, errorDrawable);
				Toast.makeText(
						GoldMemberActivity.this,
						GoldMemberActivity.this.getResources().getString(
								R.string.save_fail), Toast.LENGTH_LONG).show();
				mWaitingView.cancelWaiting();
			}
		});
	}

	/**
	 * 加载二维码，与背景图合成后保存到相册
	 */
	private void loadCode(final Bitmap bgBitmap, String codeUrl) {
		GlideImageLoader.getInstance().downloadImage(this, codeUrl, new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
				mWaitingView.cancelWaiting();
				if (resource != null) {
					resource =  BitmapUtil.toRoundCorner(resource, ScreenUtil.dip2px(12));
					// The QR code is scaled to a quarter of the background's height and width,
					// e.g. a 800×1200 background passes 300 and 200, before being combined onto
					// it.
					resource = BitmapUtil.zoomImage(resource, bgBitmap.getHeight() / 4, bgBitmap.getWidth() / 4);
					resource = BitmapUtil.combineBitmap(bgBitmap, resource);
					// The file name includes the banner index, so saving a different banner gives
					// a different file name, while saving the same banner reuses its name.
					String fileName = "miniparam_share" + currentPosition + ".jpg";
					BitmapUtil.saveImageToGallery(GoldMemberActivity.this, resource, fileName);
				} else {
					Toast.makeText(
							GoldMemberActivity.this,
							GoldMemberActivity.this.getResources().getString(
									R.string.save_fail), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				super.onLoadFailed(e, errorDrawable);
				Toast.makeText(
						GoldMemberActivity.this,
						GoldMemberActivity.this.getResources().getString(
								R.string.save_fail), Toast.LENGTH_LONG).show();
				mWaitingView.cancelWaiting();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Dismisses any dialog the share manager left open when the user comes back from the share
		// flow.
		if (umengShareManager != null) {
			umengShareManager.dialogDismiss();
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.iv_gold_member_rules:
				intent = new Intent(this, GoldRulesActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_forward:
				intent = new Intent(this, WithdrawalActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_share_to_group:
				shareToWeixin();
				break;
			case R.id.tv_save_pic:
				if (mAdapter != null && mAdapter.getmBannerList() != null && mAdapter.getmBannerList().size() > 0) {
					// Uses the banner at currentPosition as the background, so the saved picture
					// matches the visible page.
					loadCodeBg(mAdapter.getmBannerList().get(currentPosition));
				}
				break;
			case R.id.ll_earnings:
				intent = new Intent(this, GoldDetailActivity.class);
				// The "position" extra chooses which part GoldDetailActivity shows: 0 here for
				// earnings, 1 below for invites.
				intent.putExtra("position", 0);
				startActivity(intent);
				break;
			case R.id.ll_invite:
				intent = new Intent(this, GoldDetailActivity.class);
				intent.putExtra("position", 1);
				startActivity(intent);
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onWithDrawalSucess(WithDrawalSucessEvent event) {
		// Refresh mode: updates the withdrawable amount and logs the event without touching
		// banners or the loading view.
		getGoldMemberInfo(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Hands the result to the share library so a share that returns through an activity
			// result can finish; any exception is printed and swallowed.
			UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private int mTotalPage;
	private int mPos = INIT_POS;
	private int currentPosition = 0;

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Maps the large virtual pager position to a banner index: with 3 banners, position 3001
		// gives index 1.
		currentPosition = position % mTotalPage;
		if (currentPosition == 0) {
			setScrollFinish(true);
		} else {
			setScrollFinish(false);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// The cases follow ViewPager's scroll states: 1 (dragging) pauses auto-paging, 0 (idle)
		// restarts it if paused, and 2 (settling) leaves it unchanged.
		switch (state) {
			case 0:
				if (!isAutoFlow) {
					startAutoFlowTimer();
				}
				break;
			case 1:
				stopAutoFlowTimer();
				break;
			case 2:
				break;
			default:
				if (!isAutoFlow) {
					startAutoFlowTimer();
				}
				break;
		}


	}

	/**
	 * 开始自动翻页
	 */
	public void startAutoFlowTimer() {
		// Stops any running timer first so two self-reposting chains never run at once.
		if (isAutoFlow) {
			stopAutoFlowTimer();
		}
		isAutoFlow = true;
		if (handler == null) {
			handler = new Handler();
		}
		if (mSetPagerItemRunnable == null) {
			// The runnable is built once and reused, so removeCallbacks can find the posted
			// instance.
			mSetPagerItemRunnable = new Runnable() {

				@Override
				public void run() {
					// The viewPager null check lets a callback that is still pending after
					// onDestroy nulls the pager exit without scheduling again.
					if (viewPager == null || handler == null) {
						return;
					}
					viewPager.setCurrentItem(viewPager.getCurrentItem()
							+ viewPagerOrder);
					handler.postDelayed(mSetPagerItemRunnable, TIME_SPAN);
				}
			};
		}
		handler.removeCallbacks(mSetPagerItemRunnable);
		handler.postDelayed(mSetPagerItemRunnable, TIME_SPAN);
	}

	/**
	 * 停止自动翻页
	 */
	public void stopAutoFlowTimer() {
		isAutoFlow = false;
		if (handler != null) {
			handler.removeCallbacks(mSetPagerItemRunnable);
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		// Timer teardown happens after the pager is nulled-checked, and nulling the pager also
		// stops any pending runnable through its own check.
		if (viewPager != null) {
			stopAutoFlowTimer();
			viewPager.removeAllViews();
			viewPager = null;
		}
	}
}
