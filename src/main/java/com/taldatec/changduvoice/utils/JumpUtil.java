/*
 * Turns URLs into navigation: getJumpIntent reads the voicetype query value and builds a web view,
 * browser chooser, main-screen or radio intent, or hands off to actionParse, which reads actionid
 * and builds intents for detail, list, category, rank and bookstore screens. jumpByParseUrl starts
 * the result, but sends ndaction: URLs straight to NdActionExecutor instead. getJumpFragment maps
 * the same voicetype values to fragment classes. The startBookDetail family builds DetailActivity
 * intents directly and starts them, differing in the AUTO_PLAY, FROM and PLACEID extras they set.
 * No state is kept between calls.
 */
package com.taldatec.changduvoice.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.tormelin.zone.ndaction.NdActionExecutor;
import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.eventbus.JumpBookstoreEvent;
import com.solrovia.commonlib.webview.WebViewActivity;
import com.taldatec.changduvoice.EntranceActivity;
import com.taldatec.changduvoice.MainActivity;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.album.AlbumDetailActivity;
import com.taldatec.changduvoice.bookstore.BookstoreActivity;
import com.taldatec.changduvoice.bookstore.BookstoreFragment;
import com.taldatec.changduvoice.bookstore.activity.BookstoreDetailActivity;
import com.taldatec.changduvoice.bookstore.activity.BookstoreRankActivity;
import com.taldatec.changduvoice.categories.CategoriesActivity;
import com.taldatec.changduvoice.categories.MoreActivity;
import com.taldatec.changduvoice.classify.ClassifyFragment;
import com.taldatec.changduvoice.classify.twoclassify.TwoClassifyActivity;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.detail.DetailActivity;
import com.taldatec.changduvoice.home.HomeFragment;
import com.taldatec.changduvoice.maintab.MainFragment;
import com.taldatec.changduvoice.rank.MoreRankActivity;
import com.taldatec.changduvoice.rank.RankFragment;
import com.taldatec.changduvoice.web.WebViewFragment;
import com.taldatec.changduvoice.ximalaya.activity.RadioActivity;
import com.taldatec.changduvoice.ximalaya.fragment.RadioFragment;
import com.taldatec.net.utils.SidUtils;
import com.taldatec.net.utils.UrlParse;

import org.greenrobot.eventbus.EventBus;

public class JumpUtil {
    /**
     * Compared with the showtag value in actionParse; showtag 1 sends a more-list link to the
     * second-level classify screen.
     */
    public static final int SHOW_TYPE0 = 0;
    public static final int SHOW_TYPE1 = 1;
    /**
     * Voicetype codes read from the URL; 8, 9 and 12 are mapped only by getJumpFragment, so
     * getJumpIntent sends them to the web view like any unknown value.
     */
    public static final int JUMP_TYPE_BUILD_IN_BROWSER = 1;
    public static final int JUMP_TYPE_MAIN = 5;
    public static final int JUMP_TYPE_RADIO = 7;
    public static final int JUMP_TYPE_RADIO_TAB = 8;
    public static final int JUMP_TYPE_ALBUM_DETAIL = 10;
    public static final int JUMP_TYPE_BOOKSTORE = 11;
    public static final int JUMP_TYPE_RANK = 12;
    /**
     * Compared as strings with the type query value in actionParse for actionid 12003.
     */
    public static final String MORE_LIST_TYPE_BOOKSTORE = "15";
    public static final String MORE_LIST_TYPE_VOICE = "13";
    public static final String MORE_LIST_TYPE_BOOKSTORE_CATEGORY = "16";
    /** 主角书城*/
    public static final int JUMP_TYPE_BOOKSTORE_DETAIL = 13;
    public static final int JUMP_TYPE_BOOKSTORE_RANK = 14;
    public static final int JUMP_TYPE_BUILD_OUT_BROWSER = 2;
    public static final int JUMP_TYPE_CLASSIFY_TAB = 9;
    public static final int JUMP_TYPE_MAIN_MINE = 6;
    public static final int JUMP_TYPE_BOOK_DETAIL = 3;
    public static final int JUMP_TYPE_BOOK_LIST = 4;

    /**
     * 控制跳转
     * @param context
     * @param url
     * @return
     */
    public static  Intent getJumpIntent(Context context, String url){
        // Returns null for an empty url or null context, and can also return null when actionParse
        // matches no actionid or when the bookstore case posts an event instead of building an
        // intent.
        if (TextUtils.isEmpty(url) || context == null)
            return null;

        UrlParse up = new UrlParse();
        up.initUrl(url);
        // -1 when the url has no voicetype, which falls to the default branch and opens the url in
        // the in-app web view.
        int voiceType = up.getInteger("voicetype", -1);
        Intent intent;
        switch (voiceType){
            case JUMP_TYPE_BUILD_IN_BROWSER:
                intent = JumpUtil.getWebViewIntent(context, url);
                break;
            case JUMP_TYPE_BUILD_OUT_BROWSER:
                intent = getOpenExplorerIntent(context,url);
                break;
            case JUMP_TYPE_BOOK_DETAIL:
                intent = actionParse(context,up);
                break;
            case JUMP_TYPE_ALBUM_DETAIL:
                intent = actionParse(context,up);
                break;
            // Voicetypes 3, 4, 10, 11, 13 and 14 all defer to actionParse, so for these the
            // actionid value, not the voicetype, picks the screen.
            case JUMP_TYPE_BOOK_LIST://更多
                intent = actionParse(context,up);
                break;
            case JUMP_TYPE_MAIN:
                intent = JumpUtil.getMainIntent(context, 0);
                break;
            case JUMP_TYPE_MAIN_MINE:
                intent = JumpUtil.getMainIntent(context, 1);
                break;
            case JUMP_TYPE_RADIO:
                intent = getRadioIntent(context);
                break;
            case JUMP_TYPE_BOOKSTORE://主角书城
                intent =  actionParse(context,up);
                break;
            case JUMP_TYPE_BOOKSTORE_DETAIL://主角书城详情
                intent =  actionParse(context,up);
                break;
            case JUMP_TYPE_BOOKSTORE_RANK://主角书城排行榜
                intent =  actionParse(context,up);
                break;
            default:
                intent = JumpUtil.getWebViewIntent(context, url);
                break;
        }

        return intent;
    }

    /**
     * 获取VoiceType
     * @param url
     * @return
     */
    public static  int getVoiceType(String url){
        // Same parse as getJumpIntent, giving -1 when voicetype is absent.
        UrlParse up = new UrlParse();
        up.initUrl(url);
        return up.getInteger("voicetype", -1);
    }

    /**
     * 根据交互url跳转
     * @param context
     * @param url
     */
    public static void jumpByParseUrl(Context context, String url) {
        // ndaction: urls are dispatched before any voicetype parsing, so getJumpIntent never sees
        // them.
        if (!TextUtils.isEmpty(url) && url.startsWith("ndaction:")) {
            readBookstore(context, url);
            return;
        }
        Intent intent = getJumpIntent(context,url);

        // The null check covers every null result of getJumpIntent, including the bookstore case
        // where navigation already happened through an event.
        if (intent != null)
            context.startActivity(intent);
    }

    /**
        调用内置浏览器
     * @param context 上下文
     * @param url 浏览器地址
     * @return Intent
     */
    private static Intent getWebViewIntent(Context context,String url) {

        // Used for voicetype 1, for the default branch, and as the fallback when the chooser
        // cannot be built.
        Intent intent = new Intent(context, WebViewActivity.class);
        if (url == null)
            url = "";

        // The url gains sid and, when a user record exists, account and uid through getExplorerUrl
        // before it is passed on.
        intent.putExtra("WEBVIEW_URL", getExplorerUrl(url));
        intent.putExtra("PULLDOWN_FRFRESH", true);
        return intent;
    }

    private static Intent getWebViewIntentForBookstore(Context context,String url) {

        Intent intent = new Intent(context, WebViewActivity.class);
        if (url == null) {
            url = "";
        } else {
            UrlParse up = new UrlParse(url);
            up.putValue("sid", SidUtils.getSid());
            url = up.getUrl();
        }
        intent.putExtra("WEBVIEW_URL", url);
        intent.putExtra("SHOW_MODEL", 1);
        intent.putExtra("SHOW_HEADER", false);
        return intent;
    }

    /**
     * 调用系统浏览器
     * 可以跳转Activit或者系统浏览器
     * @param context 上下文
     * @param url 浏览器地址
     * @return Intent
     */
    public static Intent getOpenExplorerIntent(Context context,String url) {
        Intent webIntent = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                // A VIEW intent wrapped in a chooser; both carry FLAG_ACTIVITY_NEW_TASK so they
                // can be started from a non-Activity context.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The chooser title is read through the shared CommonLib.mCtx context rather than
                // the context argument.
                webIntent = Intent.createChooser(intent, CommonLib.mCtx.getString(R.string.webclient_chooser));
                webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (Exception e) {
                e.printStackTrace();
                // If any step throws, the url opens in the in-app web view instead; an empty url
                // skips all of this and returns null.
                webIntent = getWebViewIntent(context,url);
            }
        }
        return webIntent;
    }

    /**
     * 获取书本详情页面
     * @param context
     * @param bookId 书籍id
     * @return 书本详情页面Activity
     */
    public static Intent getDetailActivityIntent(Context context,String bookId,
                                                   String bookIndex, int placeId) {
        // BOOK_INDEX is put only when bookIndex is non-null, so the extra is absent rather than
        // null; no AUTO_PLAY or FROM extra is set here.
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("BOOK_ID", bookId);

        if(bookIndex!=null)
            intent.putExtra("BOOK_INDEX", bookIndex);
        intent.putExtra("PLACEID", placeId);
        return intent;
    }
    /**
     * 获取专辑详情页面
     * @param context
     * @param bookId 书籍id
     * @return 专辑详情页面Activity
     */
    public static Intent getAlbumDetailActivityIntent(Context context,String bookId,
                                                   String bookIndex, int placeId) {
        // Same extras as getDetailActivityIntent, aimed at AlbumDetailActivity.
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra("BOOK_ID", bookId);

        if(bookIndex!=null)
            intent.putExtra("BOOK_INDEX", bookIndex);
        intent.putExtra("PLACEID", placeId);
        return intent;
    }

    /**
     * 获取更多
     * @param context
     * @param id
     * @param placeId
     * @return
     */
    public static Intent getMoreListIntent(Context context,String id,String type,int placeId) {
        // actionParse reaches this for 12003 links whose type is neither "16" nor "13" and whose
        // showtag is not 1; type is passed on unchanged.
        Intent intent = new Intent(context, MoreActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("type",type);
        intent.putExtra("PLACEID", placeId);
        return intent;
    }

    /**
     * 获取主角抽取二级分类页面
     * @param context
     * @param id
     * @return
     */
    public static Intent getTwoClassifyIntent(Context context,String id, String parentId,int placeId) {
        Intent intent = new Intent(context, TwoClassifyActivity.class);
        intent.putExtra("ParentId",parentId);
        intent.putExtra("Id",id);
        intent.putExtra("PLACEID",placeId);
        return intent;
    }

    public static Intent getRankMoreIntent(Context context,String rankType,int placeId) {
        // rankType comes from the ranktype value of 12003 links whose type is "13".
        Intent intent = new Intent(context, MoreRankActivity.class);
        intent.putExtra("rankType",rankType);
        intent.putExtra("PLACEID",placeId);
        return intent;
    }

    /**
     * 主页面
     * @param context
     * @param currentEntranceIndex 初始导航选项
     * @return 主页面Intent
     */
    public static Intent getMainIntent(Context context,int currentEntranceIndex) {
        // getJumpIntent passes 0 for voicetype 5 and 1 for voicetype 6.
        Intent intent = new Intent(context, EntranceActivity.class);
        intent.putExtra("ENTRANCE_INDEX", currentEntranceIndex);
        return intent;
    }

    /**
     * 跳转到更多列表
     * @param context
     * @param id
     * @param type
     * @param placeId
     */
    public static void jumpToMoreList(Context context, String id,String type, int placeId) {
        // getMoreListIntent never returns null, so the intent is always started.
        Intent intent = getMoreListIntent(context, id, type, placeId);
        if (intent != null)
            context.startActivity(intent);
    }

    /**
     * 页面跳转业务逻辑
     * @param context
     * @param up
     * @return
     */
    public static Intent actionParse(Context context,UrlParse up){

        Intent intent = null;
        // 0 is the default for both; an actionid that matches no case leaves intent null.
        int placeId = up.getInteger("placeId", 0);
        int actionId = up.getInteger("actionid", 0);
        switch (actionId){

            case 12003://更多
                String id = up.getValue("id");
                String type = up.getValue("type");
                int showTag = up.getInteger("showtag", 0);
                // Checks run in order, so type "16" or showtag 1 wins over type "13":
                // actionid=12003&type=13&showtag=1 opens TwoClassifyActivity, while
                // actionid=12003&type=13&ranktype=2 opens MoreRankActivity with rankType "2".
                if(TextUtils.equals(MORE_LIST_TYPE_BOOKSTORE_CATEGORY, type) || showTag == SHOW_TYPE1){
                    String parentId = up.getValue("parentid");
                    intent = getTwoClassifyIntent(context,id,parentId,placeId);
                }else if(TextUtils.equals(MORE_LIST_TYPE_VOICE, type)){//更多排行榜家族列表
                    String rankType = up.getValue("ranktype");
                    intent = getRankMoreIntent(context,rankType,placeId);
                }else {
                    intent = getMoreListIntent(context, id, type, placeId);
                }
                break;
            case 12004://筛选
                // The filter screen gets no extras, not even placeId.
                intent = new Intent(context, CategoriesActivity.class);
                break;
            case 12005:
                // 单机详情
                String aid = up.getValue("bookid");
                String index = up.getValue("index");
                // 12005 and 12030 read the same bookid and index values and differ only in the
                // target activity.
                intent = getDetailActivityIntent(context, aid, index, placeId);
                break;
            case 12030:
                // 单机详情 专辑的 跳转
                aid = up.getValue("bookid");
                index = up.getValue("index");
                intent = getAlbumDetailActivityIntent(context, aid, index, placeId);
                break;
            case 22004:
                // 主角书城 首页
                intent = getBookstoreActivity(context, placeId);
                break;
            case 22005:
                // 主角书城 详情页
                aid = up.getValue("bookid");
                intent = getBookstoreDetailIntent(context, aid, placeId);
                break;
            case 22006:
                // 主角书城 排行榜
                intent = getBookstoreRankIntent(context, placeId);
                break;
            // Any unknown actionid, including the 0 default, returns null.
            default:
                break;
        }
        return intent;
    }

    /**
     * 打开详情页面
     * @param context
     * @param bookId 书籍id
     */
    public static void startBookDetail(Context context, String bookId) {
        // All overloads end in the five-argument form, filling in autoPlay false, placeId 0 and
        // bookIndex null where not given.
        startBookDetail(context,bookId,false, 0);
    }

    /**
     * 打开详情页面
     * @param context
     * @param bookId 书籍id
     * @param placeId 点击位置
     */
    public static void startBookDetail(Context context, String bookId, int placeId) {
        startBookDetail(context,bookId,false, placeId);
    }

    /**
     * 打开详情页面
     * @param context
     * @param bookId 书籍id
     * @param autoPlay 自动播放
     */
    public static void startBookDetail(Context context, String bookId,boolean autoPlay, int placeId) {
        startBookDetail(context, bookId, null, autoPlay, placeId);
    }

    /**
     * 打开详情页面
     * @param context
     * @param bookId 书籍id
     * @param bookIndex 书籍索引
     */
    public static void startBookDetail(Context context, String bookId,String bookIndex, int placeId) {
        startBookDetail(context,bookId,bookIndex,false, placeId);
    }

    /**
     * 打开详情页面
     * @param context
     * @param bookId 书籍id
     * @param bookIndex 书籍索引
     * @param placeId 点击位置
     */
    public static void startBookDetail(Context context, String bookId,
                                       String bookIndex,boolean autoPlay, int placeId) {
        // Starts at once with the given context instead of returning the intent; no FROM extra is
        // set on this path.
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("BOOK_ID", bookId);

        if(bookIndex!=null)
            intent.putExtra("BOOK_INDEX", bookIndex);
        intent.putExtra("AUTO_PLAY", autoPlay);
        intent.putExtra("PLACEID", placeId);
        context.startActivity(intent);
    }

    public static void startBookDetailAppointIndex(Context context, String bookId,
                               String bookIndex,boolean autoPlay, int placeId) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("BOOK_ID", bookId);

        if(bookIndex!=null)
            intent.putExtra("BOOK_INDEX", bookIndex);

        // FROM values set by this family are 3 here, 1 from the download variant, 2 from the
        // pay-records variant and the caller's value in startBookDetailBySource.
        intent.putExtra("FROM", 0x3);
        intent.putExtra("AUTO_PLAY", autoPlay);
        intent.putExtra("PLACEID", placeId);
        context.startActivity(intent);
    }

    /**
     * 打开详情页面
     * @param context
     * @param bookId 书籍id
     */
    public static void startBookDetailFromDownload(Context context, String bookId, String bookIndex) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("BOOK_ID", bookId);

        if(bookIndex!=null)
            intent.putExtra("BOOK_INDEX", bookIndex);
        intent.putExtra("FROM", 1);
        // Always opens without auto-play at place 0.
        intent.putExtra("AUTO_PLAY", false);
        intent.putExtra("PLACEID", 0);
        context.startActivity(intent);
    }

    /**
     * 打开详情页面
     * @param context
     * @param bookId 书籍id
     * @param placeId 点击位置
     */
    public static void startBookDetailFromPayRecords(Context context, String bookId,
                                                     String bookIndex, int placeId) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("BOOK_ID", bookId);

        if(bookIndex!=null)
            intent.putExtra("BOOK_INDEX", bookIndex);
        intent.putExtra("FROM", 2);
        intent.putExtra("AUTO_PLAY", false);
        intent.putExtra("PLACEID", placeId);
        context.startActivity(intent);
    }

    public static void startBookDetailBySource(Context context, String bookId,
                                                     String bookIndex, int placeId, int source) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("BOOK_ID", bookId);

        if(bookIndex!=null)
            intent.putExtra("BOOK_INDEX", bookIndex);
        intent.putExtra("FROM", source);
        intent.putExtra("AUTO_PLAY", false);
        intent.putExtra("PLACEID", placeId);
        context.startActivity(intent);
    }


    /**
     * 获得跳转到电台界面Intent
     *
     * @param context
     * @return 电台Activity
     */
    public static Intent getRadioIntent(Context context) {
        // Opens the radio screen at position 0, with the tab name taken from
        // R.string.province_platform.
        Intent intent = new Intent(context, RadioActivity.class);
        intent.putExtra("RADIO_TYPE_POSITION", 0);
        intent.putExtra("RADIO_TAB_NAME", context.getResources().getString(R.string.province_platform));
        return intent;
    }

    /**
     * 获取浏览器商店地址
     *
     * @param url 	商店地址
     * @return	浏览器地址
     */
    private static String getExplorerUrl(String url){
        // sid is always added; account and uid only when the database returns a user record.
        UserData account = DbBusiness.getInstance().getUserData();
        UrlParse up = new UrlParse(url);
        up.putValue("sid", SidUtils.getSid());
        if (account != null) {
            up.putValue("account", account.getAccount());
            up.putValue("uid", account.getUserId());
        }
        // The returned string is built by getCommonUrl from the parsed url plus the added values.
        url = up.getCommonUrl();
        return url;
    }

    /**
     * 打开专辑详情页面
     * @param context
     * @param bookId 专辑id
     */
    public static void startAlbumDetail(Context context, String bookId, int placeId) {
        // No BOOK_INDEX extra is set, unlike getAlbumDetailActivityIntent.
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra("BOOK_ID",bookId);
        intent.putExtra("PLACEID",placeId);
        context.startActivity(intent);

    }
    public static Intent getBookstoreDetailIntent(Context context,String id, int placeId){
        // Built for actionid 22005 from the bookid value.
        Intent intent = new Intent(context, BookstoreDetailActivity.class);
        intent.putExtra("BOOK_ID",id);
        intent.putExtra("PLACEID",placeId);
        return intent;
    }

    public static Intent getBookstoreRankIntent(Context context, int placeId){
        Intent intent = new Intent(context, BookstoreRankActivity.class);
        intent.putExtra("PLACEID",placeId);
        return intent;
    }
    public static Intent getBookstoreActivity(Context context, int placeId){
        Intent bookstoreIntent = null;
        // When the main screen already hosts the bookstore and the caller is MainActivity, a
        // JumpBookstoreEvent with the placeId is posted on the default EventBus and null is
        // returned, so the caller starts nothing; otherwise a standalone BookstoreActivity intent
        // is built.
        if (MainFragment.isExistBookstore && context instanceof MainActivity) {
            EventBus.getDefault().post(new JumpBookstoreEvent(placeId));
        } else {
            bookstoreIntent = new Intent(context, BookstoreActivity.class);
            bookstoreIntent.putExtra("PLACEID",placeId);
        }
        return bookstoreIntent;
    }

    public static void readBookstore(Context context,String action) {
        try {
            if (!TextUtils.isEmpty(action)) {
                // The context is cast to Activity; a non-Activity context throws
                // ClassCastException, which the catch prints, so nothing opens.
                NdActionExecutor executor = NdActionExecutor
                        .createNdActionExecutor((Activity) context);
                executor.dispatch(null, action, null, null, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Class<? extends Fragment> getJumpFragment(String url){
        // Returns null for an empty url and for any voicetype other than 1, 5, 8, 9, 11 and 12,
        // including -1 when voicetype is missing.
        if (TextUtils.isEmpty(url))
            return null;
        Class<? extends Fragment> topFragment = null;
        int voicetype = getVoiceType(url);
        switch (voicetype){
            case JumpUtil.JUMP_TYPE_BUILD_IN_BROWSER:
                topFragment = WebViewFragment.class;
                break;
            case JumpUtil.JUMP_TYPE_RADIO_TAB:
                topFragment = RadioFragment.class;
                break;
            case JumpUtil.JUMP_TYPE_CLASSIFY_TAB:
                topFragment = ClassifyFragment.class;
                break;
            case JumpUtil.JUMP_TYPE_BOOKSTORE:
                topFragment = BookstoreFragment.class;
                break;
            case JumpUtil.JUMP_TYPE_MAIN://听书 书架
                topFragment = HomeFragment.class;
                break;
            case JumpUtil.JUMP_TYPE_RANK://排行榜
                topFragment = RankFragment.class;
                break;
        }
        return topFragment;
    }
}
