/*
 * Provides static helpers for the personal area that launch MetaDetailActivity, build menu entries
 * from a bundled XML resource and send favorite and message requests. Navigation puts an Entry
 * into the intent under "meta_data", and Entry is Serializable so it can travel there. Local
 * entries are parsed again from the raw resource on every call and always use the auto template,
 * so each entry's own code selects its detail class. Request helpers build a URL, either through
 * NetWriter with a numeric request code or by formatting a base URL from URLProvider, and pass it
 * to the given DataPullover. Input that fails validation is reported at once through the
 * listener's onError with that request code and -104, and no request is sent.
 */
package com.tormelin.zone.personal;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.DomUtils;
import com.tormelin.changdulib.util.URLEncoder;
import com.tormelin.common.URLProvider;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.data.OnPullDataListener;
import com.tormelin.netprotocol.NdResultData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MetaDetailHelper {
    /**
     * Child element names read from each item of the metadata resource.
     */
    private static final String XPATH_ITEM = "item";
    private static final String XPATH_DATA = "data";
    private static final String XPATH_ICON = "icon";
    private static final String XPATH_TITLE = "title";
    private static final String XPATH_ALIAS = "alias";
    private static final String XPATH_CODE = "code";

    public static final String RETRACT_URL = "Service/AccountInfoService.aspx?qt=%d";
    
    public static final String URL_FORMAT_RE_NICK_NAME = "%1$s&newname=%2$s";
    
    public static final String URL_FORMAT_URGE_UPDATE_COUNT = "%1$s&urgeUpdateCount=%2$d";
    
    /**
     * Positional placeholders are appended to a base URL. Example: base "u?x=1", bookid "5",
     * resType 2, imei "abc" gives "u?x=1&bookid=5&resType=2&imei=abc".
     */
    public static final String URL_FORMAT_FAVORITE = "%1$s&bookid=%2$s&resType=%3$d&imei=%4$s";
    
    public static final String URL_FORMAT_ALL_FAVORITE = "%1$s&resType=%2$d&imei=%3$s";
    
    public static final String URL_UPDATE_MESSAGE_STATE = "%1$s&sendid=%2$s&recid=%3$s";
    
    public static final String URL_FORMAT_DELETE_MESSAGE = "%1$s&autoid=%2$s&sendid=%3$s&recid=%4$s";
    
    /**
     * 跳转到详细信息页面
     */
    public static void toMetaDetail(Activity activity, Entry metadata, Bundle data,
                                    int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity,
                    MetaDetailActivity.class);
            if (data != null) {
                intent.putExtras(data);
            }
            // Added after the extras from data, so it replaces any "meta_data" key that data
            // already carried.
            intent.putExtra("meta_data", metadata);
            activity.startActivityForResult(intent, requestCode);
        }
    }
    
    /**
     * 跳转到详细信息页面
     */
    public static void toMetaDetail(Activity activity, Entry metadata, Bundle data) {
        if (activity != null) {
            Intent intent = new Intent(activity,
                    MetaDetailActivity.class);
            if (data != null) {
                intent.putExtras(data);
            }
            intent.putExtra("meta_data", metadata);
            activity.startActivity(intent);
        }
    }
    
    /**
     * Skips null entries and empty keys. A null value would throw when toString is called on it.
     * With null or empty params it returns the bare URL for qt.
     */
    public static String getUrl(int qt, ContentValues params) {
        NetWriter netWriter = new NetWriter();
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, Object> e : params.valueSet()) {
                if (e == null || TextUtils.isEmpty(e.getKey())) {
                    continue;
                }
                netWriter.append(e.getKey(), e.getValue().toString());
            }
        }
        return netWriter.url(qt);
    }
    
    /**
     * 从本地获取默认的跟多项列表
     */
    public static ArrayList<Entry> getLocalMetadatas(){
        ArrayList<Entry> result = new ArrayList<MetaDetailHelper.Entry>(0);
        // Opens and parses the raw resource on every call, and nothing is cached.
        Document document = DomUtils.getDocument(ApplicationInit.baseContext.getResources().openRawResource(R.raw.metadata_personal));
        if(document != null){
            List<Element> items = DomUtils.getElements(document.getDocumentElement(), XPATH_ITEM);
            // A missing or empty item list returns the empty list made above, never null.
            if(items == null || items.isEmpty()){
                return result;
            }
            result = new ArrayList<Entry>(items.size());
            for(Element element : items){
                if(element == null){
                    continue;
                }
                Entry entry = new Entry();
                // Every local entry is auto, so MetaDetail builds its class name from entry.code.
                entry.templet = Entry.Templet.auto;
                entry.code = DomUtils.getElementText(element, XPATH_CODE);
                entry.alias = DomUtils.getElementText(element, XPATH_ALIAS);
                entry.title = DomUtils.getElementText(element, XPATH_TITLE);
                String iconKey = DomUtils.getElementText(element, XPATH_ICON);
                // getIdentifier returns 0 when no drawable has that name, and the next line then
                // falls back to the default icon.
                int iconResId = ApplicationInit.baseContext.getResources().getIdentifier(iconKey, "drawable", ApplicationInit.baseContext.getPackageName());
                entry.iconResId = iconResId == 0 ? R.drawable.changdu_icon : iconResId;
                entry.data = DomUtils.getElementText(element, XPATH_DATA);
                result.add(entry);
            }
            return result;
        }
        return result;
    }
    
    /**
     * 获取默认的跟多项
     */
    public static Entry getPersonalDataEntry(MetaDetail.Meta meta){
        // The Nth item in the resource corresponds to the Nth Meta constant. Example:
        // Meta.favorite has ordinal 3, so it returns the fourth item. An ordinal past the list end
        // returns null, and the resource is parsed again on every call.
        if(meta != null){
            ArrayList<Entry> entries = getLocalMetadatas();
            int index = meta.ordinal();
            if(entries != null && !entries.isEmpty() && index < entries.size()){
                return entries.get(meta.ordinal());
            }
        }
        return null;
    }
    
    /**
     * 删除收藏
     */
    public static void removeFavorite(DataPullover dataPullover,String bookId,int resType,DataPullover.PullFlag pullFlag, OnPullDataListener<ProtocolData.BaseResponse> l){
        if(dataPullover !=null){
            NetWriter netWriter = new NetWriter();
            // Only the book id is written into this request.
            netWriter.append("BookId", bookId);
            String url = netWriter.url(3004);
            dataPullover.pullNdData(DataPullover.Protocol.QT, 3004, url,
                    ProtocolData.BaseResponse.class, pullFlag, null, l, true);
        }
    }
    
    /**
     * 删除所有收藏
     */
    public static void removeAllFavorite(DataPullover dataPullover, int resType, DataPullover.PullFlag pullFlag, OnPullDataListener<ProtocolData.BaseResponse> l){
        if(dataPullover !=null){
            NetWriter netWriter = new NetWriter();
            // Request 3005 carries no parameters.
            String url = netWriter.url(3005);
            dataPullover.pullNdData(DataPullover.Protocol.QT, 3005, url,
                    ProtocolData.BaseResponse.class, pullFlag, null, l, true);
        }
    }
    
    /**
     * 发送信息
     */
    public static void sendMessage(DataPullover dataPullover,String rev,String nickName,String content,OnPullDataListener<NdResultData> l){
        if(dataPullover != null){
            // If any of the three strings is empty, the listener receives onError(2003, -104,
            // null) and nothing is sent. With a null listener the call quietly does nothing.
            if(TextUtils.isEmpty(rev) || TextUtils.isEmpty(nickName) || TextUtils.isEmpty(content)){
                if(l != null){
                    l.onError(2003, -104, null);
                }
            }else{
                String newNickName = nickName;
                String newContent = content;
                try {
                    // If encoding throws, the text that has not yet been encoded is sent as it is.
                    newNickName = URLEncoder.encode(nickName, "utf-8");
                    newContent = URLEncoder.encode(content, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String url = URLProvider.getSendMessageUrl();
                if(!TextUtils.isEmpty(rev)){
                    StringBuilder sb = new StringBuilder(url);
                    // The rev value is sent as the sendid parameter.
                    sb.append("&sendid=").append(rev).append("&nickname=").append(newNickName)
                            .append("&content=").append(newContent);
                    url = sb.toString();
                    dataPullover.pullResult(2003,url,null, l);
                }
            }
        }
    }
    
    /**
     * 更新消息的状态
     */
    public static void updateMessageState(DataPullover dataPullover,String rev,String sent,OnPullDataListener<NdResultData> l){
        if(dataPullover != null){
            if(TextUtils.isEmpty(rev)){
                if(l != null){
                    l.onError(2004, -104, null);
                }
            }else{
                String url = URLProvider.getUpdateMessageStateUrl();
                // Example: base "u?a=1", rev "7", sent "9" gives "u?a=1&sendid=7&recid=9". A null
                // sent is formatted as the text "null".
                url = String.format(URL_UPDATE_MESSAGE_STATE,url,rev,sent);
                dataPullover.pullResult(2004, url, null, l);
            }
        }
    }
    
    /**
     * 删除我的单条信息
     */
    public static void removeMyMessage(DataPullover dataPullover,String autoid,String rev,String sent, OnPullDataListener<NdResultData> l){
        if(dataPullover != null){
            // Only autoid is required here, and rev and sent may be empty.
            if(TextUtils.isEmpty(autoid)){
                if(l != null){
                    l.onError(3001, -104, null);
                }
            }else{
                String url = URLProvider.getRemoveMyMessageUrl();
                url = String.format(URL_FORMAT_DELETE_MESSAGE,url,autoid,rev,sent);
                dataPullover.pullResult(3001, url, null, l);
            }
        }
    }
    
    /**
     * 删除对应的信息列表
     */
    public static void removeMyMessageList(DataPullover dataPullover,String autoid,String rev,String sent, OnPullDataListener<NdResultData> l){
        if(dataPullover != null){
            // rev and sent are required but autoid is not. A null autoid is formatted into the URL
            // as "null".
            if(TextUtils.isEmpty(sent) || TextUtils.isEmpty(rev)){
                if(l != null){
                    l.onError(3002, -104, null);
                }
            }else{
                String url = URLProvider.getRemoveMyMessageListUrl();
                url = String.format(URL_FORMAT_DELETE_MESSAGE,url,autoid,rev,sent);
                dataPullover.pullResult(3002, url, null, l);
            }
        }
    }
    
    /**
     * 删除所有的信息
     */
    public static void removeAllMessage(DataPullover dataPullover, OnPullDataListener<NdResultData> l){
        if(dataPullover != null){
            // No validation is done, and the request goes out whenever a pullover is given.
            String url = URLProvider.getRemoveAllMessagesUrl();
            dataPullover.pullResult(3003, url, null, l);
        }
    }
    
    /**
     * Returns false if the sender matches either of the two fixed ids or the receiver matches the
     * fixed id, and true otherwise.
     */
    public static boolean checkMsgId(String msgSenderId, String msgRecId) {
        return !"1000000".equals(msgSenderId)
                && !"99999".equals(msgRecId)
                && !"1000001".equals(msgSenderId);
    }
    
    public static class Entry implements Serializable{
        private static final long serialVersionUID = 1L;

        /**
         * The tag is what getTemplet matches. The code fills the class name in MetaDetail, and an
         * empty code leaves it to the entry's own code (auto) or resolves to the base class
         * (temp1).
         */
        public static enum Templet{
            auto("auto",""),temp1("1",""),temp2("2","Templ2");
            
            public String tag;
            public String code;
            private Templet(String tag,String code) {
                this.tag = tag;
                this.code = code;
            }
        }

        public String code;
        public Templet templet;
        public String alias;
        public String title;
        public String iconResURL;
        public int iconResId;
        public int noCount;
        public String data;
        
        /**
         * "1" maps to temp1 and "2" maps to temp2. Anything else, including null, gives auto,
         * because equals is called on the constant tag.
         */
        public static Templet getTemplet(String code){
            return Templet.temp1.tag.equals(code) ? Templet.temp1
                                               :Templet.temp2.tag.equals(code) ? Templet.temp2
                                                                            :Templet.auto;
        }
    }
}
