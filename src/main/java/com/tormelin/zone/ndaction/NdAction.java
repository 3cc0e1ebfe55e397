/*
 * Turns "ndaction:" script strings into runnable action objects. Entity.parse checks the prefix
 * and splits the rest into an action name and a parameter string, which NdActionHelper.peelOff
 * unpacks into the entity. createNdAction looks the given string up in a properties table, loaded
 * once from a raw resource, then builds the mapped subclass by reflection and attaches the
 * activity. execute passes the entity to one of two shouldUrlLoading hooks, chosen by whether a
 * WebView is supplied. Subclasses override the hook they need; the base versions report failure.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.common.URLEmender;
import com.tormelin.favorite.data.BookMarkData;
import com.tormelin.favorite.data.BookNoteData;
import com.tormelin.favorite.data.HistoryData;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public abstract class NdAction {

    /**
     * Default head string for parse and isScriptNdAction; parse uses it whenever the caller passes
     * an empty head.
     */
    public static final String ND_ACTION = "ndaction:";
    /**
     * Action names as they appear before "(" in a script string. parse lowercases that part, so
     * checkAction comparisons against these lowercase constants still match for input such as
     * "ReadBook(...)".
     */
    public static final String ND_ACTION_READBOOK = "readbook";
    public static final String ND_ACTION_READONLINE = "readonline";
    public static final String ND_ACTION_LISTENBOOK = "listenbook";
    public static final String ND_ACTION_LISTENONLINE = "listenonline";
    public static final String ND_ACTION_DOWNLOAD = "download";
    public static final String ND_ACTION_PAYPANDACOIN = "paypandacoin";
    public static final String ND_ACTION_GETHISTORY = "gethistory";
    public static final String ND_ACTION_INSTALLSOFT = "installsoft";
    public static final String ND_ACTION_SHARE = "share";
    public static final String ND_ACTION_PAYSMSSEND = "paysmssend";
    public static final String ND_ACTION_REQUESTSMSCODE = "requestsmscode";
    public static final String ND_ACTION_READFEEDBACK = "readfeedback";
    public static final String ND_ACTION_READCOMMENT = "readcomment";
    public static final String ND_ACTION_READBYTE = "readbyte";
    public static final String ND_ACTION_SEARCHBOOK = "searchbook";
    public static final String ND_ACTION_READAJAX = "readajax";
    public static final String ND_ACTION_READUSERMESSAGE = "readusermessage";
    public static final String ND_ACTION_READCOMIC = "readcomic";
    public static final String ND_ACTION_READUSERDO = "readuserdo";
    public static final String ND_ACTION_SHARE_WEIXIN = "shareweixin";
    public static final String ND_ACTION_DYNAMIC = "__dynamic";

    public static final String TAG_GUID = "guid:";
    /**
     * 效果类型，默认
     */
    public static final int ACTION_RESULT_FAIL = -1;
    /**
     * 效果类型，成功
     */
    public static final int ACTION_RESULT_SECCUSS = 0;
    /**
     * 没有匹配到NdAction Entity
     */
    public static final int ACTION_RESULT_URL_ENTITY_IS_EMPTY = -5;

    /**
     * Filled once by getActionClassName under double-checked locking. volatile lets a thread on
     * the unlocked fast path see a fully loaded table.
     */
    private static volatile Properties actionProperties;

    /**
     * Set by createNdAction from its argument, so it may be null; subclasses read it through
     * getActivity.
     */
    private Activity activity;

    /**
     * True only for a non-empty url that begins with the head exactly. Nothing is trimmed first,
     * so a leading space makes it false.
     */
    public static boolean isScriptNdAction(String url, String tagHeadStr) {
        if (TextUtils.isEmpty(url) || !url.startsWith(tagHeadStr)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 通过给出的URL创建出可供执行的NdAction
     *
     * @param activity 可为空
     */
    public static NdAction createNdAction(Activity activity, String url)
            throws Throwable {
        // An empty string, or one with no entry in the table, returns null rather than throwing.
        // Reflective failures propagate as Throwable: a missing class, no accessible no-argument
        // constructor, or a class that is not an NdAction (ClassCastException at the cast).
        if (!TextUtils.isEmpty(url)) {
            String className = getActionClassName(url);
            if (!TextUtils.isEmpty(className)) {
                // Uses the loader that loaded NdAction. Class.forName is the fallback for when
                // getClassLoader returns null.
                ClassLoader cl = NdAction.class.getClassLoader();
                Class<?> clz = null;
                if (cl != null)
                    clz = cl.loadClass(className);
                else
                    clz = Class.forName(className);
                // newInstance needs an accessible no-argument constructor; the activity is
                // injected afterwards through setActivity.
                NdAction action = (NdAction) clz.newInstance();
                action.setActivity(activity);
                return action;
            }
        }
        return null;
    }


    /**
     * The argument is used directly as the property key. A key absent from the table gives null.
     */
    public static String getActionClassName(String actionType) {
        // The first check skips locking once the table exists; the second check inside the lock
        // stops two threads from both loading it.
        if (actionProperties == null) {
            synchronized (NdAction.class) {
                if (actionProperties == null) {
                    Properties properties = new Properties();
                    InputStream is = null;
                    try {
                        is = ApplicationInit.baseContext.getResources()
                                .openRawResource(R.raw.nd_action);
                        properties.load(is);
                    } catch (Exception e) {
                        // If loading fails, the exception is only printed. The empty or partly
                        // filled Properties is still stored below, so loading is never retried and
                        // later lookups return null.
                        e.printStackTrace();
                    } finally {
                        // The stream is closed on both the success and failure paths; a failure
                        // while closing is printed, not rethrown.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Assigned only after load finishes, so the fast path never sees a half-filled
                    // table.
                    actionProperties = properties;
                }
            }
        }

        return actionProperties.getProperty(actionType);
    }

    /**
     * Convenience form with no WebView, so it always reaches the non-WebView hook with no handler
     * and isNeedLogin false.
     */
    public final int execute(Entity url) {
        return execute(null, url, null, false);
    }

    public final int execute(WebView wv, Entity entity,
                             NdActionHandler ndActionHandler,
                             boolean isNeedLogin) {
        // A null entity returns -5 without calling any hook.
        int result = ACTION_RESULT_URL_ENTITY_IS_EMPTY;
        if (null != entity) {
            if (null != wv) {
                String url = entity.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    // The url is trimmed and its leading and trailing punctuation is stripped. It
                    // is then combined with the WebView's current address, and the result is
                    // written back into the entity before the hook sees it. An empty url is left
                    // untouched.
                    url = URLEmender.withoutForeAftInterpunction(url.trim());
                    entity.setUrl(URLEmender.appendUrlByWebViewUrl(wv.getUrl(), url));
                }
                result = shouldUrlLoading(wv, entity, ndActionHandler);
            } else {
                // isNeedLogin reaches only this hook; the WebView branch does not pass it on.
                result = shouldUrlLoading(entity, ndActionHandler, isNeedLogin);
            }
        }
        return result;
    }

    /**
     * Base hook for WebView dispatch. It returns -1, so a subclass that does not override it
     * reports failure.
     */
    protected int shouldUrlLoading(WebView wv, Entity entity,
                                   NdActionHandler ndActionHandler) {
        return ACTION_RESULT_FAIL;
    }

    /**
     * Base hook for dispatch without a WebView, also returning -1 unless overridden.
     */
    protected int shouldUrlLoading(Entity entity, NdActionHandler ndActionHandler,
                                   boolean isNeedLogin) {
        return ACTION_RESULT_FAIL;
    }

    public abstract String getActionType();

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Holds one parsed action request: the action name, its url and chapter index, record data for
     * opening, and a map of every parsed parameter.
     */
    public static class Entity {

        public static final String NDACTION_CHAPTER_INDEX = "ndaction_chapter_index";
        public static final String NDACTION_SHOWDIR = "ndaction_showdir";

        public static final String FLAG_NEED_TO_JUMP_NEXT = "1";

        public static final String MESSAGE_RECHARGE_PANDA_COIN = "message_recharge_panda_coin";
        public static final String ACTION = "action";
        //执行页面
        public static final int EXECUTE_DEFAULT = 0;
        /**
         * Shares the value 0 with EXECUTE_DEFAULT, so an entity whose executeType was never set
         * counts as "open".
         */
        public static final int EXECUTE_OPEN = 0;
        //执行页面下载
        public static final int EXECUTE_DOWNLOAD = 1;
        /*
         * 打开的数据模式
         */
        public static final int OPEN_HISTORY = 0;
        /**
         * Values for openType, which starts at OPEN_HISTORY (0).
         */
        public static final int OPEN_BOOKMARK = 1;
        public static final int OPEN_BOOKNOTE = 2;
        public static final String PARAMETER_AUTO_ACTION_URL = "auto_action_url";
        public static final String PARAMETER_AVATAR_URL = "avatar_url";
        public static final String PARAMETER_BOOK_ID = "book_id";
        public static final String PARAMETER_BOOK_ITEM_ID = "book_itemid";
        public static final String PARAMETER_BOOK_NAME = "book_name";
        public static final String PARAMETER_BOOK_PAY_URL = "book_pay_url";
        public static final String PARAMETER_BOOK_PRICE = "book_price";
        public static final String PARAMETER_COMMENT_TYPE = "comment_type";
        public static final String PARAMETER_CONENT = "conent";
        public static final String PARAMETER_FILE_TYPE = "file_extension";
        public static final String PARAMETER_FORMTYPE = "formtype";
        public static final String PARAMETER_GUID_BYTES = "guid_bytes";
        public static final String PARAMETER_HISTORY_AMOUNT = "history_amount";
        public static final String PARAMETER_INDEX = "index";
        public static final String PARAMETER_KEYWORD = "keyword";
        public static final String PARAMETER_LIST = "list";
        public static final String PARAMETER_PHONT = "phone";

        public static final String PARAMETER_PULL_TAG = "pull_tag";

        public static final String PARAMETER_READUSERDO_TYPE = "readuserdo_type";
        public static final String PARAMETER_READUSERDO_URL = "readuserdo_url";
        public static final String PARAMETER_RECHARGE_PANDA_COIN_PARAMS = "rechargepandacoin_params";
        public static final String PARAMETER_RECHARGE_PANDA_COIN_PID = "rechargepandacoin_pid";
        public static final String PARAMETER_RES_TYPE = "res_type";
        public static final String PARAMETER_SAVE_AS_FILE_NAME = "save_as_file_name";
        public static final String PARAMETER_SHARE_TYPE = "share_type";
        public static final String PARAMETER_SOFTWARE_NAME = "software_name";
        public static final String PARAMETER_SOFTWARE_URL = "software_url";
        public static final String PARAMETER_STATE_TYPE = "state_type";
        public static final String PARAMETER_UNICOM_ORDER_ID = "unicom_order_id";
        public static final String PARAMETER_UNICOM_PAY_CODE = "unicom_pay_code";
        public static final String PARAMETER_UNICOM_PRODUCT_DESC = "unicom_product_desc";
        public static final String PARAMETER_UNICOM_PRODUCT_ID = "unicom_product_id";
        public static final String PARAMETER_UNICOM_SMS_CODE = "unicom_sms_code";
        public static final String PARAMETER_UNICOM_USER_CODE = "unicom_user_code";
        public static final String PARAMETER_URL = "url";
        public static final String PARAMETER_USER_ID = "id";
        public static final String PARAMETER_USER_NICK_NAME = "nick_name";
        public static final String ROURCE_TYPE_OTHER = "0";
        public  static final String PARAMETER_NEED_TO_JUMP_NEXT = "need_to_jump_next";
        private String chapterIndex;
        private String url;
        private String action;
        private String shareType;
        private BookMarkData bookMarkData;
        private BookNoteData bookNoteData;
        private HistoryData historyData;
        private String primevalUrl; // 原始请求地址
        private Bundle args;
        private int mode = 0; // 书籍模式(本地，直接跳转，网络等)
        private int openType = OPEN_HISTORY;
        private int executeType = EXECUTE_DEFAULT;
        //扩展参数表，所有请求参数可在此获得
        private Map<String, String> extendParameters;
        //是否邀请购买
        private int isButtonGouMai;

        /**
         * Used by parse. The whole input, head included, is kept as primevalUrl, which toString
         * returns and equals compares.
         */
        public Entity(String primevalUrl) {
            extendParameters = new HashMap<String, String>(32);
            this.primevalUrl = primevalUrl;
        }

        /**
         * Copies the three values into the map under "action", "url" and "index", the same keys as
         * ACTION, PARAMETER_URL and PARAMETER_INDEX, so getParameter finds them. Later setAction
         * or setUrl calls change only the fields, not the map.
         */
        public Entity(String action, String url, String chapterIndex) {
            extendParameters = new HashMap<String, String>(32);
            this.action = action;
            this.url = url;
            this.chapterIndex = chapterIndex;

            extendParameters.put("action", action);
            extendParameters.put("url", url);
            extendParameters.put("index", chapterIndex);
        }

        /**
         * 剥出参数
         */
        public static Entity parse(String url) {
            return parse(url, null);
        }

        /**
         * Returns null when url lacks the head. For example, "ndaction:ReadBook(a,b)" loses the
         * prefix. lidx is 8, and the last ")" comes after it. The action becomes "readbook", and
         * "a,b" (with leading and trailing punctuation stripped) goes to peelOff.
         */
        public static Entity parse(String url, String tagHeadStr) {
            Entity entity = null;
            if (TextUtils.isEmpty(tagHeadStr)) {
                tagHeadStr = ND_ACTION;
            }

            if (isScriptNdAction(url, tagHeadStr)) {

                entity = new Entity(url);
                // Trimmed after the head is removed, so spaces between the head and the action
                // name do not shift the "(" index.
                url = url.substring(tagHeadStr.length(), url.length()).trim();
                int lidx = url.indexOf('(');
                // lidx must be above 0, so a name must precede "(". Input starting with "(" falls
                // through to the branches below.
                if (lidx > 0) {
                    // lastIndexOf keeps nested parentheses inside the parameter string. If ")" is
                    // missing or comes before "(", no action is set and the entity is returned
                    // with a null action.
                    int ridx = url.lastIndexOf(')');

                    if (ridx > lidx) {
                        String action = url.substring(0, lidx).toLowerCase()
                                .trim();
                        entity.setAction(action);

                        String parameter = url.substring(lidx + 1, ridx);
                        parameter = URLEmender.withoutForeAftInterpunction(parameter);

                        NdActionHelper.peelOff(entity, action, parameter);
                    }
                } else if (URLUtil.isNetworkUrl(url)) {
                    entity.setAction(ND_ACTION_DYNAMIC);
                    entity.setUrl(url);
                } else {
                    // For example "ndaction:gethistory" gives action "gethistory". Unlike the
                    // parenthesised form, this branch does not lowercase the name.
                    entity.setAction(url);
                }
            }

            return entity;
        }

        /**
         * 设置参数
         */
        public void setParameter(String key, String value) {
            // An existing key is overwritten.
            extendParameters.put(key, value);
        }

        /**
         * 获取各属性参数
         *
         * @return null本表没有对应参数
         */
        public String getParameter(String key) {
            return extendParameters.get(key);
        }

        /**
         * 获取所有参数
         */
        public Map<String, String> getParameters() {
            // Returns the live map, so a caller's changes affect this entity and what
            // getContentValues produces.
            return extendParameters;
        }

        /**
         * @return contentValues
         */
        public ContentValues getContentValues() {
            // Copies every map entry into a new ContentValues as strings. An empty map gives an
            // empty ContentValues.
            ContentValues contentValues = new ContentValues();
            if (extendParameters != null && !extendParameters.isEmpty()) {
                for (Map.Entry<String, String> entry : extendParameters.entrySet()) {
                    if (entry != null) {
                        contentValues.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            return contentValues;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getChapterIndex() {
            return chapterIndex;
        }

        public void setChapterIndex(String chapterIndex) {
            this.chapterIndex = chapterIndex;
        }

        public void setShareType(String shareType) {
            this.shareType = shareType;
        }

        public String getShareType() {
            return shareType;
        }

        public String toString() {
            return primevalUrl;
        }

        public String getPrimevalUrl() {
            return primevalUrl;
        }

        public BookMarkData getBookMarkData() {
            return bookMarkData;
        }

        public void setBookMarkData(BookMarkData bookMarkData) {
            this.bookMarkData = bookMarkData;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getOpenType() {
            return openType;
        }

        public void setOpenType(int openType) {
            this.openType = openType;
        }

        public int getExecuteType() {
            return executeType;
        }

        public void setExecuteType(int executeType) {
            this.executeType = executeType;
        }

        public BookNoteData getBookNoteData() {
            return bookNoteData;
        }

        public void setBookNoteData(BookNoteData bookNoteData) {
            this.bookNoteData = bookNoteData;
        }

        public HistoryData getHistoryData() {
            return historyData;
        }

        public void setHistoryData(HistoryData historyData) {
            this.historyData = historyData;
        }

        public Bundle getArgs() {
            return args;
        }

        public void setArgs(Bundle args) {
            this.args = args;
        }

        /**
         * Case-sensitive comparison. An empty or null argument gives false, and so does a null
         * action on this entity.
         */
        public boolean checkAction(String action) {
            boolean result = false;
            if (!TextUtils.isEmpty(action)) {
                result = action.equals(getAction());
            }

            return result;
        }

        /**
         * True only when both entities have the same non-empty action; a null argument gives
         * false.
         */
        public boolean checkAction(Entity url) {
            boolean result = false;
            if (url != null && !TextUtils.isEmpty(url.getAction())) {
                result = url.getAction().equals(getAction());
            }

            return result;
        }

        @Override
        public boolean equals(Object o) {
            // Compares primevalUrl with the other entity's toString, which returns its
            // primevalUrl. Two entities built with the three-argument constructor both have null
            // there, so they compare equal.
            if (o != null && o instanceof Entity) {
                Entity n = (Entity) o;
                return TextUtils.equals(primevalUrl, n.toString());
            }

            // A null argument or one that is not an Entity falls back to identity comparison,
            // which gives false.
            return super.equals(o);
        }

        public void setIsButtonGouMai(int isButtonGouMai) {
            this.isButtonGouMai = isButtonGouMai;
        }

        public int getIsButtonGouMai() {
            return isButtonGouMai;
        }
    }

    public interface ActionCallBack {
        public boolean onDispatched(WebView webView, String url);
    }

}
