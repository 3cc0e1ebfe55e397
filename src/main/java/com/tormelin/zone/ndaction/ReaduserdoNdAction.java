/*
 * Carries out a user action on a book, chosen by the readuserdo_type parameter, from a WebView or
 * from an entity. shouldUrlLoading checks that the type is an integer, lets five types run without
 * login and requires NdActionExecutor.isLogin for the rest. It then opens a chapter list activity
 * through showContent, sends a signed protocol 7001 request through one of the two
 * readuserdo4stateType overloads, or shows a short toast. Responses reach the caller through the
 * optional OnReadUserDoListener, and auto-pay responses also update NdSaleDataCache. Chapter lists
 * start at the last read chapter found in the history database.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravonia.lib.R;
import com.tormelin.bookread.book.Book;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.URLEmender;
import com.tormelin.common.URLHelper;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.data.DataPullover.Protocol;
import com.tormelin.common.data.DataPullover.PullFlag;
import com.tormelin.common.data.OnPullDataListener;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.database.DataBaseManager;
import com.tormelin.netprotocol.NdDataConst.FrameUserDoType;
import com.tormelin.netprotocol.ProtocolData.Response_7001;
import com.tormelin.syncdata.UploadHelper;
import com.tormelin.util.TelephoneUtil;
import com.tormelin.zone.loder.NdSaleDataCache;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.tormelin.zone.novelzone.ROChapterDownloadUtil;
import com.tormelin.zone.novelzone.TROChapterActivity;

public class ReaduserdoNdAction extends NdAction {

    public static final String KEY_NDACTION_URL = "ndAction_url";
    public static final String RECORD_STRING = "RECORD_STRING";
    public static final int INTENT_CODE_COMMENT = 666; //评价
    public static final int INTENT_CODE_REWARD = 555;
    public static final int INTENT_CODE_REPLY_COMMENT = 444;//评论回复

    public static final int INTENT_CODE_PRESENT = 777;//送礼

    @Override
    public String getActionType() {
        return "readuserdo";
    }

    @Override
    public int shouldUrlLoading(WebView webView, Entity entity,
                                NdActionHandler ndActionHandler) {
        // The base WebView handling runs before any check on the entity, so it happens even when
        // -1 is returned below.
        super.shouldUrlLoading(webView, entity, ndActionHandler);
        Activity activity = this.getActivity();
        // -1 is returned for a null entity, an empty type or a type that is not an integer, e.g.
        // "abc"; a valid type returns 0 even when login is refused.
        if (entity == null) return -1;

        String readuserdo_type = entity.getParameter("readuserdo_type");
        FrameUserDoType frameUserDoType = FrameUserDoType.toFrameUserDoType(readuserdo_type);
        //如果是null 则表示没有这个action或型
        if (TextUtils.isEmpty(readuserdo_type)) return -1;
        try {
            // Parsed only to check the format; the enum from toFrameUserDoType, not this value,
            // picks the branch.
            Integer.valueOf(readuserdo_type);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        // 这些类型无需登录即可执行
        boolean no_login_needed = false;
        // CHAPTER, BATCH, SEND_GIFT, SEARCH_FILTER and GET_CM_CONTENT skip the login check; every
        // other type runs only when isLogin is true, and otherwise nothing happens.
        no_login_needed = (frameUserDoType == FrameUserDoType.CHAPTER
                || frameUserDoType == FrameUserDoType.BATCH
                || frameUserDoType == FrameUserDoType.SEND_GIFT
                || frameUserDoType == FrameUserDoType.SEARCH_FILTER
                || frameUserDoType == FrameUserDoType.GET_CM_CONTENT);

        if (no_login_needed || NdActionExecutor.isLogin(activity)) {
            String readuserdo_url = entity.getParameter("readuserdo_url");
            String stateType = entity.getParameter("state_type");

            switch (frameUserDoType) {
                case GET_CM_CONTENT:
                case CHAPTER:
                    // GET_CM_CONTENT and CHAPTER open the plain chapter list; BATCH below opens
                    // the one with the menu.
                    showContent(entity, false);
                    break;
                case FAVORITE:
                    // The state type is appended as a query parameter; e.g. url "u?a=1" with
                    // state_type "2" sends "u?a=1&stateType=2".
                    readuserdo4stateType(frameUserDoType, readuserdo_url + "&stateType=" + stateType);
                    break;
                case COMMEND:
                case FLOWER:
                case EGG:
                case SNOOTY:
                case OUTER_UP:
                    // These five types append an imei parameter taken from
                    // TelephoneUtil.getIMEI().
                    readuserdo4stateType(frameUserDoType, readuserdo_url + "&imei=" + TelephoneUtil.getIMEI());
                    break;
                case SGIN_IN:
                    readuserdo4stateType(frameUserDoType, readuserdo_url);
                    break;
                case AUTO_PAY:
                    String auto_action_url = entity.getParameter("auto_action_url");
                    // The extra part is concatenated as is, so it must carry its own separator; an
                    // empty auto_action_url leaves the URL unchanged.
                    if (!TextUtils.isEmpty(auto_action_url))
                        readuserdo_url = readuserdo_url + auto_action_url;
                    readuserdo4stateType(frameUserDoType, readuserdo_url);
                    break;
                case BATCH:
                    showContent(entity, true);
                    break;
                case REWARD:
                    ToastHelper.shortToastText("去除跳转打赏页面11122w");
                    break;
                case REWARD_COMMENT:
                    ToastHelper.shortToastText("去除跳转打赏页面11122w");
                    break;
                case COMMENT:
                    ToastHelper.shortToastText("去除跳转评论页面11122w");
                    break;
                case SEND_PRESENT:
                    ToastHelper.shortToastText("去除跳转送礼页面11122w");
                    break;
                case TICKET:
                    ToastHelper.shortToastText("去除跳转TICKET页面11122w");
                    break;
                case REVERT_COMMENT:
                case OUTER_COMMENT:
                case REVERT_REVERT:
                    ToastHelper.shortToastText("去除跳转回复回复页面11122w");
                    break;
                case HASTEN:
                    ToastHelper.shortToastText("去除跳转HASTEN页面11122w");
                    break;
                case FEEDBACK:
                    // Feedback goes through the POST overload, with the text from the "conent"
                    // parameter as the body.
                    readuserdo4stateType(readuserdo_url, entity.getParameter("conent"));
                    break;
                case COMMENT_NEW:
                    ToastHelper.shortToastText("去除弹出评论输出入11122w");
                    break;
                case SEARCH_FILTER:
                    ToastHelper.shortToastText("去除跳转SearchFilterActivity页面11122w");
                    break;
                default:
                    break;
            }
        }

        return 0;
    }

    @Override
    protected int shouldUrlLoading(Entity entity,
                                   NdActionHandler ndActionHandler, boolean createNdl) {
        super.shouldUrlLoading(entity, ndActionHandler, createNdl);
        // Calls the WebView overload with a null WebView and returns 0 whatever that overload
        // returns.
        shouldUrlLoading(null, entity, ndActionHandler);
        return 0;
    }


    /**
     * Callbacks receive the parsed 7001 response; which one is called depends on actionNewStatus.
     */
    public interface OnReadUserDoListener {
        public void onReadUserDoSuccess(Response_7001 response);

        public void onReadUserDoFail(Response_7001 response);
    }

    /**
     * Optional; while it is null, GET responses show no toast and start neither login nor
     * recharge, since all of that sits inside the listener check.
     */
    private OnReadUserDoListener mReadUserDoListener;
    public void setOnReadUserDoListener(OnReadUserDoListener listener){
        this.mReadUserDoListener = listener;
    }

    /**
     * GET request for the state-changing types; the URL is signed before sending.
     */
    private void readuserdo4stateType(final FrameUserDoType userDoType, final String url) {
        DataPullover dp = new DataPullover();
        dp.pullNdData(Protocol.ACT, 7001, URLEmender.signURL(url),
                Response_7001.class, null, null,
                new OnPullDataListener<Response_7001>() {
                    @Override
                    public void onPulled(int pt, Response_7001 obj,
                                         PullFlag pf) {
                        // Runs before the listener check, so the auto-pay cache is updated even
                        // without a listener.
                        if (userDoType == FrameUserDoType.AUTO_PAY) {
                            updateCache(obj, url);
                        }
                        if (obj != null && mReadUserDoListener != null) {
                            String msg = null;
                            // resultState 10000 reports success or failure by actionNewStatus and
                            // toasts obj.message; 10003 calls Login, 10011 starts recharge, and
                            // any other state toasts obj.errMsg.
                            if (obj.resultState == 10000) {
                                if (obj.actionNewStatus == 1)
                                    mReadUserDoListener.onReadUserDoSuccess(obj);
                                else
                                    mReadUserDoListener.onReadUserDoFail(obj);
                                msg = obj.message;
                                // FLOWER gets a further success callback, so the listener hears
                                // success even when actionNewStatus is not 1.
                                if (userDoType == FrameUserDoType.FLOWER) {//赠送鲜花自动累加
                                    mReadUserDoListener.onReadUserDoSuccess(obj);
                                }
                            } else if (obj.resultState == 10003) {
                                Login();
                            } else if (obj.resultState == 10011) {
                                NdActionExecutor.createNdActionExecutor(getActivity()).ndRecharge();
                            } else {
                                msg = obj.errMsg;
                            }
                            if (!TextUtils.isEmpty(msg)) {
                                ToastHelper.toastView(msg, Gravity.CENTER, Toast.LENGTH_SHORT);
                            }

                        }
                    }

                    @Override
                    public void onError(int pt, int ppt, PullFlag pf) {
                        // Errors are only logged with pt; the listener is not called.
                        Log.d("Response_7001", pt + "");
                    }
                }, true);
    }

    /**
     * Shows a toast only; no login screen is opened.
     */
    private void Login() {
        ToastHelper.shortToastText("去除跳转UserLoginActivity页面11122w");
    }

    /**
     * Shows msg in a scrollable dialog; confirm starts recharge through NdActionExecutor and
     * cancel just dismisses.
     */
    private void showDialogRecharge(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_listen_dialog);
        TextView text = new TextView(getActivity());
        ScrollView scrollView = new ScrollView(getActivity());
        text.setTextColor(getActivity().getResources().getColor(R.color.common_black));
        text.setTextSize(20);
        text.setPadding(10, 10, 10, 10);
        text.setText(msg);
        text.setScrollContainer(true);
        scrollView.addView(text);
        builder.setView(scrollView);

        builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                NdActionExecutor.createNdActionExecutor(getActivity()).ndRecharge();
            }
        });
        builder.setNegativeButton(R.string.changdu_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void updateCache(Response_7001 response, String url) {
        // Only a 10000 response changes the cache; the book id and resource type are parsed back
        // out of the request URL, and the state is 1 when actionNewStatus is 1, else 0.
        if(response != null && response.resultState == 10000){
            Book book = URLHelper.splitSaleBookInfo(url);
            if(response.actionNewStatus == 1){
                NdSaleDataCache.getNdSaleDataCache().setBookAutoPayState(book.getId(), book.getResType(), 1);
            } else {
                NdSaleDataCache.getNdSaleDataCache().setBookAutoPayState(book.getId(), book.getResType(), 0);
            }
        }

    }

    /**
     * POST variant used for feedback; the content is encoded as a "content" upload entity.
     */
    private void readuserdo4stateType(final String url, final String content) {
        byte[] data_ = null;
        try {
            data_ = UploadHelper.encode(new UploadHelper.UploadEntity("content", content));
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] data = data_;
        DataPullover dp = new DataPullover();
        dp.pullNdData4Post(Protocol.ACT, 7001, URLEmender.signURL(url),
                Response_7001.class, null, null,
                new OnPullDataListener<Response_7001>() {
                    @Override
                    public void onPulled(int pt, Response_7001 obj,
                                         PullFlag pf) {
                        // Unlike the GET overload, resultState is not checked here;
                        // actionNewStatus alone picks success or failure.
                        if (obj == null || mReadUserDoListener == null) {
                            return;
                        }
                        if (obj.actionNewStatus == 1) {
                            mReadUserDoListener.onReadUserDoSuccess(obj);
                        } else {
                            mReadUserDoListener.onReadUserDoFail(obj);
                        }
                    }

                    @Override
                    public void onError(int pt, int ppt, PullFlag pf) {

                    }
                }, data);
    }

    private void showContent(Entity entity, boolean showMenu) {
        try {
            String readuserdo_url = entity.getParameter("readuserdo_url");
            // BATCH passes showMenu true and opens TROChapterActivity; otherwise ROChapterActivity
            // opens.
            Intent intent = new Intent(getActivity(), showMenu ? TROChapterActivity.class : ROChapterActivity.class);
            String bookname = entity.getParameter("name");
            String bookid = entity.getParameter("bookid");
            String siteid = entity.getParameter("siteid");
            Bundle bundle = new Bundle();
            // The start chapter comes from the reading history, 0 when none is stored.
            int currentChapterIndex = getChapterIndex(bookid, siteid);
            ROChapterDownloadUtil chapterDownloadUtil = getRODownloadUtil(readuserdo_url, bookname, bookid, siteid, currentChapterIndex);
            bundle.putInt("chapterIndex", currentChapterIndex);
            bundle.putString("siteid", siteid);
            bundle.putString("bookid", bookid);
            // The chapters URL and book name in the bundle come from the download util built for
            // this book, not directly from the entity parameters.
            bundle.putString("chaptersurl", chapterDownloadUtil.getChaptersUrl());
            bundle.putString("bookname", chapterDownloadUtil.getBookName());
            bundle.putInt("siteFlag", 1);
            bundle.putString("from", "readuserdo");

            String primevalUrl = entity.getPrimevalUrl();
            // The original action URL is rewritten from readuserdo to readonline for the chapter
            // activity.
            bundle.putString("key_primeval_url", createReadOnlineNdAction(primevalUrl));
            bundle.putInt("isButtonGouMai", entity.getIsButtonGouMai());
            intent.putExtras(bundle);
            intent.putExtra("markBookId", bookid);
            intent.putExtra("chapterIndex", currentChapterIndex);
            intent.putExtra("show_Content_Menu", showMenu);
            intent.putExtra("is_from_bookstore", true);
            getActivity().startActivity(intent);

        } catch (Exception e) {
            // Any failure, such as a null activity or URL, is printed and no activity is started.
            e.printStackTrace();
        }
    }

    /**
     * Example: "ndaction:readuserdo(a,b,c)" becomes "ndaction:readonline(a,b,c)", then everything
     * from the last comma on is cut and ")" added, giving "ndaction:readonline(a,b)". A URL
     * without "readuserdo" is returned unchanged, and one without a comma is returned with only
     * the rename.
     */
    private String createReadOnlineNdAction(String primevalUrl) {
        final String flag = "readuserdo";
        if (primevalUrl.indexOf(flag) == -1) {
            return primevalUrl;
        }
        String replaceUrl = primevalUrl.replaceFirst("readuserdo", "readonline");
        int indexReplaceFirst = replaceUrl.lastIndexOf(',');
        if (indexReplaceFirst == -1) {
            return replaceUrl;
        }
        String substring = replaceUrl.substring(0, indexReplaceFirst);

        replaceUrl = substring + ")";
        return replaceUrl;
    }

    /**
     * Protected so subclasses can supply another download util; the instance gets the current
     * chapter index before it is returned.
     */
    protected ROChapterDownloadUtil getRODownloadUtil(String readuserdo_url, String bookname, String bookid, String siteid, int currentChapterIndex) {
        ROChapterDownloadUtil downloadUtil = ROChapterDownloadUtil.getInstance(getActivity(), bookid, readuserdo_url, siteid, bookname);
        downloadUtil.setChapterIndex(currentChapterIndex);
        return downloadUtil;
    }

    /**
     * showContent passes the site id as the second argument. Returns column 9 of the first
     * last-read row, or 0 when there is no row or the query throws; the cursor is closed in
     * finally.
     */
    private int getChapterIndex(String bookid, String bookName) {
        int i = 0;
        Cursor lastRead = null;
        try {
            lastRead = DataBaseManager.getHistoryDB().selectNovelLastRead(bookid, bookName, 0);
            if (null != lastRead && lastRead.getCount() > 0) {
                lastRead.moveToFirst();
                i = lastRead.getInt(9);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != lastRead) {
                lastRead.close();
            }
        }

        return i;
    }


}
