/*
 * Shows a dialog with a three-column grid of share targets and turns a tapped target into an Umeng
 * ShareAction built from the current ShareBean. The constructor builds the dialog and grid once.
 * Callers then set data with setShareData and a callback with setShareListener before calling
 * showDialog; both setters are chainable. A tap maps the clicked position through the adapter's
 * string-resource ids to a SHARE_MEDIA value, logs an analytics event, calls sendUmengShare and
 * closes the dialog. sendUmengShare checks that the target app is present, then builds a
 * mini-program, audio or web-link payload. Dialog visibility is broadcast on the default EventBus
 * as ShareDialogShowEvent.
 */
package com.taldatec.bridge.umengshare;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.solrovia.commonlib.R;
import com.solrovia.commonlib.constants.ConfigParameter;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.ShareDialogShowEvent;
import com.solrovia.commonlib.ui.dialog.CustomDialog;
import com.solrovia.commonlib.utils.PackageUtil;
import com.solrovia.commonlib.utils.StringUtil;
import com.solrovia.commonlib.utils.Utility;
import com.solrovia.commonlib.widget.CustomGridLayoutManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UmengShareManager implements DialogInterface.OnDismissListener,UmengShareGridAdapter.MyItemClickListener {

    /**
     * Starts as the empty bean created in initDialog and is replaced by setShareData. If it is set
     * to null, sendUmengShare returns without sharing.
     */
    private ShareBean mShareBean;
    private Activity mActivity;
    private CustomDialog dialog;
    private View dialogView;
    private RecyclerView share_grid;
    private UmengShareGridAdapter umengShareGridAdapter;
    /**
     * String-resource ids, one per grid cell in the adapter's order. onItemClick compares the id
     * at the tapped position to choose the platform.
     */
    private Integer[] names;
    /**
     * Stays null until setShareListener is called. While it is null, sendUmengShare does nothing,
     * so the listener must be set before any share.
     */
    private MyUMShareListener myUMShareListener;

    /**
     * Passed as the user name of every mini-program payload, both in sendUmengShare and in
     * shareImageToWeixin.
     */
    private final String MINI_PARAM_ID = "MINI_PROGRAM_ID_PLACEHOLDER"; //小程序id

    public UmengShareManager(Activity activity) {
        this.mActivity = activity;
        // The dialog is built during construction, so showDialog works as soon as the object
        // exists.
        initDialog();
    }

    /*初始化弹窗*/
    private void initDialog(){
        // A default bean keeps mShareBean non-null until a caller explicitly passes null to
        // setShareData.
        mShareBean = new ShareBean();
        dialog = new CustomDialog.Builder(mActivity)
                .create();
        // initView must run after this line, because it looks up share_grid inside this inflated
        // view.
        dialogView = LayoutInflater.from(mActivity).inflate(R.layout.umeng_share_dialog_layout, null);
        initView();
    }

    /*初始化视图*/
    private void initView(){
        share_grid = (RecyclerView) dialogView.findViewById(R.id.share_grid);
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(mActivity,3);
        share_grid.setLayoutManager(layoutManager);
        umengShareGridAdapter = new UmengShareGridAdapter(mActivity);
        umengShareGridAdapter.setMyItemClickListener(this);
        // Captured once from the adapter. onItemClick uses the click position directly as an
        // index, so this array's order must match the order of the grid cells.
        names = umengShareGridAdapter.getNames();
        share_grid.setAdapter(umengShareGridAdapter);
        dialog.setView(dialogView);
        // Every dismissal goes through onDismiss, whether it comes from the cancel button or from
        // cancelDialog after a tap. Each one therefore posts ShareDialogShowEvent(false).
        dialog.setOnDismissListener(this);
        dialog.setNegativeButtonTextColor(mActivity.getResources().getColor(R.color.color_bbbbbb));
        dialog.setNegativeButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                cancelDialog();
            }
        });
    }

    /*展示弹窗*/
    public void showDialog(){
        if(dialog != null){
            // Posted before show() so subscribers learn of the dialog first. It pairs with the
            // false event posted in onDismiss.
            EventBus.getDefault().post(new ShareDialogShowEvent(true));
            dialog.show();
        }
    }

    /*取消弹窗*/
    public void cancelDialog(){
        if(dialog != null){
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        EventBus.getDefault().post(new ShareDialogShowEvent(false));
    }

    /**
     * 初始化Umeng的分享配置
     * */
    public static void initUmengConfig(Application application){
        //注意在Application 的onCreate方法中设置
        UMConfigure.setLogEnabled(Utility.isDebug());
        UMShareAPI.init(application,null);
        //微信
        PlatformConfig.setWeixin(ConfigParameter.UMENG_SHARE_WXAPPID, ConfigParameter.UMENG_SHARE_WXAPPKEY);
        //新浪微博
        PlatformConfig.setSinaWeibo(ConfigParameter.UMENG_SHARE_SINAAPPID, ConfigParameter.UMENG_SHARE_SINAAPPKEY,"");
        //QQ
        PlatformConfig.setQQZone(ConfigParameter.UMENG_SHARE_QQAPPID, ConfigParameter.UMENG_SHARE_QQAPPKEY);
        //钉钉
        PlatformConfig.setDing(ConfigParameter.UMENG_SHARE_DINGDINGAPPID);
    }

    /**
     * 设置分享的数据
     * */
    public UmengShareManager setShareData(ShareBean shareData){
        // Null is accepted here; sendUmengShare then returns early on every tap.
        this.mShareBean = shareData;
        return this;
    }

    /**
     * 设置分享的回调
     * */
    public UmengShareManager setShareListener(UmengShareInterface shareListener){
        // Wraps the caller's interface in a MyUMShareListener bound to the current activity. It
        // replaces any earlier listener and is what every ShareAction in this class receives as
        // its callback.
        this.myUMShareListener = new MyUMShareListener(mActivity,shareListener);
        return this;
    }

    /*监听分享的点击事件*/
    @Override
    public void onItemClick(View view, int position) {
        // With a missing or empty names array the tap is ignored and the dialog stays open.
        if(names != null && names.length > 0){
            int tag = names[position];
            // Matching is done on resource ids, not on displayed text, so translations do not
            // affect the mapping.
            if(tag == R.string.umeng_share_by_wechat){
                // 微信好友
                UmengEvent.onEvent(mActivity, ActionEvent.SHARE_WEIXIN);
                sendUmengShare(SHARE_MEDIA.WEIXIN);
            }else if(tag == R.string.umeng_share_by_wechat_zone){
                // 微信朋友圈
                UmengEvent.onEvent(mActivity, ActionEvent.SHARE_CIRCLE);
                sendUmengShare(SHARE_MEDIA.WEIXIN_CIRCLE);
            }else if(tag == R.string.umeng_share_by_qq){
                // QQ好友
                UmengEvent.onEvent(mActivity, ActionEvent.SHARE_QQ);
                sendUmengShare(SHARE_MEDIA.QQ);
            }else if(tag == R.string.umeng_share_by_qqzone){
                // QQ空间
                UmengEvent.onEvent(mActivity, ActionEvent.SHARE_QQ_ZONE);
                sendUmengShare(SHARE_MEDIA.QZONE);
            }else if(tag == R.string.umeng_share_by_sina){
                // 微博
                UmengEvent.onEvent(mActivity, ActionEvent.SHARE_WEIBO);
                sendUmengShare(SHARE_MEDIA.SINA);
            }else if(tag == R.string.umeng_share_by_dingding){
                //钉钉
                UmengEvent.onEvent(mActivity, ActionEvent.SHARE_DINGDING);
                sendUmengShare(SHARE_MEDIA.DINGTALK);
            }
            // Runs after every tap with a non-empty names array. It runs even if no branch matched
            // or sendUmengShare returned early because of missing data or a missing app.
            cancelDialog();
        }
    }

    /*友盟调用分享*/
    public void sendUmengShare(SHARE_MEDIA shareMedia){

        // The install check comes last, so its toast appears only when both the data and the
        // listener are present.
        if(mShareBean == null || myUMShareListener == null || !isInstallApp(shareMedia)){
            return;
        }

        // Only a WEIXIN friend share with getFormSoure() other than 1 sends a mini-program. For
        // example, WEIXIN with formSoure 1 falls through to the audio or web branch, as
        // WEIXIN_CIRCLE and all other media always do.
        if(shareMedia == SHARE_MEDIA.WEIXIN && mShareBean.getFormSoure() != 1){
            //分享小程序
            UMMin umMin = new UMMin(mShareBean.getShareUrl());//链接地址
            // An empty cover falls back to the launcher icon. The audio and web branches repeat
            // the same rule.
            if(StringUtil.isNullOrEmpty(mShareBean.getCover())){
                umMin.setThumb(new UMImage(mActivity,R.mipmap.ic_launcher));
            }else{
                umMin.setThumb(new UMImage(mActivity,mShareBean.getCover()));
            }
            umMin.setTitle(mShareBean.getBookName());
            umMin.setDescription(mShareBean.getIntroduction());
            // The in-app path comes from getSmallShareUrl, while the constructor receives the
            // regular share URL.
            umMin.setPath(mShareBean.getSmallShareUrl());
            umMin.setUserName(MINI_PARAM_ID);

            new ShareAction(mActivity).setPlatform(shareMedia).setCallback(myUMShareListener)
                    .withMedia(umMin)
                    .share();
        } else {
            //如果是钉钉分享或者是付费的列表，就直接分享URL，不支持语音分享
            if(shareMedia != SHARE_MEDIA.DINGTALK && mShareBean.getPayType() == 0 && !TextUtils.isEmpty(mShareBean.getVoiceUrl())){
                //分享音频
                UMusic music = new UMusic(mShareBean.getVoiceUrl());//音频地址
                UMImage image;//封面图
                if(StringUtil.isNullOrEmpty(mShareBean.getCover())){
                    image =  new UMImage(mActivity, R.mipmap.ic_launcher);
                }else{
                    image =  new UMImage(mActivity, mShareBean.getCover());
                }
                music.setTitle(mShareBean.getBookName());
                // SINA gets a title and thumbnail but no description; the web branch applies the
                // same rule.
                if(shareMedia != SHARE_MEDIA.SINA) {
                    music.setDescription(mShareBean.getChapterName());
                }
                music.setThumb(image);
                // Links the audio card to the regular share URL.
                music.setmTargetUrl(mShareBean.getShareUrl());
                new ShareAction(mActivity).setPlatform(shareMedia).setCallback(myUMShareListener)
                        .withMedia(music)
                        .share();
            } else if(!StringUtil.isNullOrEmpty(mShareBean.getShareUrl())) {
                //分享一般的URL
                UMWeb web = new UMWeb(mShareBean.getShareUrl());//分享链接
                UMImage image;//封面图
                if(StringUtil.isNullOrEmpty(mShareBean.getCover())){
                    image =  new UMImage(mActivity, R.mipmap.ic_launcher);
                }else{
                    image =  new UMImage(mActivity, mShareBean.getCover());
                }
                web.setTitle(mShareBean.getBookName());

                if(shareMedia != SHARE_MEDIA.SINA){
                    StringBuilder builder = new StringBuilder();
                    if(!TextUtils.isEmpty(mShareBean.getChapterName())){
                        // Wraps the chapter name in '#' marks ahead of the introduction. For
                        // example, chapter "Ch1" and introduction "Story" produce "#Ch1#Story".
                        builder.append("#").append(mShareBean.getChapterName()).append("#");
                    }
                    builder.append(mShareBean.getIntroduction());
                    web.setDescription(builder.toString());
                }
                web.setThumb(image);
                new ShareAction(mActivity).setPlatform(shareMedia).setCallback(myUMShareListener)
                        .withMedia(web)
                        .share();
            }
        }
    }

    /*分享小程序到微信*/
    public void shareImageToWeixin(ShareBean shareBean) {
        if (shareBean == null) {
            return;
        }

        // Unlike sendUmengShare, this path runs no install check and no getFormSoure test; it
        // always sends a WEIXIN mini-program.
        UMMin umMin = new UMMin(shareBean.getShareUrl());//链接地址
        if (StringUtil.isNullOrEmpty(shareBean.getCover())) {
            umMin.setThumb(new UMImage(mActivity, R.mipmap.ic_launcher));
        } else {
            umMin.setThumb(new UMImage(mActivity, shareBean.getCover()));
        }
        umMin.setTitle(shareBean.getBookName());
        umMin.setDescription(shareBean.getIntroduction());
        umMin.setPath(shareBean.getSmallShareUrl());
        umMin.setUserName(MINI_PARAM_ID);

        // The callback is whatever setShareListener last set.
        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(myUMShareListener)
                .withMedia(umMin)
                .share();

    }

    /**
     * 判断分享App是否存在
     * */
    private boolean isInstallApp(SHARE_MEDIA shareType) {
        // With no activity, returns false without showing any toast.
        if(mActivity == null){
            return false;
        }

        // Media outside the four handled groups keep this false, so sendUmengShare skips them
        // silently.
        boolean result = false;

        if(shareType == SHARE_MEDIA.WEIXIN || shareType == SHARE_MEDIA.WEIXIN_CIRCLE){
            final IWXAPI api = WXAPIFactory.createWXAPI(mActivity, ConfigParameter.UMENG_SHARE_WXAPPID, false);
            result = api.isWXAppInstalled();
            if (!result) {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.weixin_not_install), Toast.LENGTH_SHORT).show();
            }
        }else if(shareType == SHARE_MEDIA.QQ || shareType == SHARE_MEDIA.QZONE){
            // Scans every installed package for an exact package-name match. Both QQ and QZONE
            // rely on the same package.
            List<PackageInfo> packages = mActivity.getPackageManager().getInstalledPackages(0);
            if (packages != null) {
                for (int i = 0; i < packages.size(); i++) {
                    String packageName = packages.get(i).packageName;
                    if (packageName.equals("com.tencent.mobileqq")) {
                        result = true;
                    }
                }
            }

            if (!result) {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.qq_not_exist), Toast.LENGTH_SHORT).show();
            }
        }else if(shareType == SHARE_MEDIA.SINA){
            // Either package name counts as installed.
            result = PackageUtil.hasInstalled(mActivity, "com.umeng.socialize.sina")||
                    PackageUtil.hasInstalled(mActivity, "com.sina.weibo");
            if (!result) {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.sina_not_exist), Toast.LENGTH_SHORT).show();
            }
        }else if (shareType == SHARE_MEDIA.DINGTALK) {
            // DINGTALK needs the app installed and isDDSupportAPI true. For example, an installed
            // app without API support resets result to false and shows the not-sharing toast
            // instead of the not-installed toast.
            IDDShareApi iddShareApi = DDShareApiFactory.createDDShareApi(mActivity, ConfigParameter.UMENG_SHARE_DINGDINGAPPID, false);
            result = iddShareApi.isDDAppInstalled();
            boolean dingdingShare =  iddShareApi.isDDSupportAPI();
            if(!result){
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.dingding_not_exist), Toast.LENGTH_SHORT).show();
            }else{
                if(!dingdingShare){
                    result = false;
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.dingding_not_sharing), Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Every false result shows a toast first, except when the activity is null or the media is
        // unhandled.
        return result;
    }

    /**
     * 弹窗消失回调
     * */
    public void dialogDismiss(){
        //分享窗口如果弹出菜单关闭，则调用此函数
        if(myUMShareListener != null){
            // Forwarded to the wrapped listener. Nothing happens if setShareListener was never
            // called.
            myUMShareListener.dialogDismiss();
        }
    }
}
