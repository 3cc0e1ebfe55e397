/*
 * Carries the outcome of a request or task between components. It holds an int result code, which
 * is matched against the constants below, plus optional code and description strings, URLs keyed
 * by request type, a list of error entries and purchase display data. An instance is built by one
 * of four constructors or filled through setters. It implements Parcelable, and the CREATOR
 * rebuilds instances through the Parcel constructor, so writeToParcel and readFromParcel must list
 * the same fields in the same order.
 */
package com.tormelin.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ResultMessage implements android.os.Parcelable {
    /**
     * Required by the Parcelable contract: the framework calls createFromParcel to rebuild a
     * message and newArray to size typed arrays.
     */
    public static final Parcelable.Creator<ResultMessage> CREATOR = new Parcelable.Creator<ResultMessage>() {

        @Override
        public ResultMessage createFromParcel(Parcel source) {
            return new ResultMessage(source);
        }

        @Override
        public ResultMessage[] newArray(int size) {
            return new ResultMessage[size];
        }
    };
    /**
     * Key under which the default URL is kept in urlMap; getUrl, setUrl and the URL constructor
     * all use it, so putUrl with this same string replaces the default URL.
     */
    private static final String CODE_DEFAULT_URL = "__default_url";
    /** 结果错误 */
    public static final int RESULT_ERROR_RESPONE = -12;// 服务器未响应或响应失败
    public static final int RESULT_ERROR_NETWORK = -11;// 网络中断

    public static final int RESULT_ERROR_ND_RECHARGE = -14;// ND币充值失败

    public static final int RESULT_ERROR_DATA_FORMAT = -13;// 数据解析失败

    /** 任务错误 **/
    public static final int RESULT_FAIL = -9;// 操作错误

    public final static int RESULT_NULL_URL = -20;// url为null
    public final static int RESULT_NULL_FILE = -21;// 文件为null
    public static final int RESULT_UNKNOWN = -90;

    public static final int RESULT_DISPATCH = 1;// 请求派遣错误

    public static final int RESULT_SUCCESS = 0; // 调用成功

    public static final int RESULT_PURCHASED = 10000; // 是否已经购买过小说了

    /**
     * The public fields linkUrl, giftMoney, imgUrl, money, need and isFontPay are not written by
     * writeToParcel, so a message rebuilt from a parcel keeps their initial values.
     */
    public String linkUrl;
    public int giftMoney;
    public String imgUrl;
    public int money; //购买某一章节所需要的货币数量

    public int need; // 购买某一章需要购买的价格

    public boolean isFontPay = false;

    // 结果
    private int result;

    // 错误返回内容
    private String description;
    // 错误码
    private String code;

    /**
     * 保存url列表，默认使用{@value #CODE_DEFAULT_URL}作为key值
     */
    private HashMap<String, String> urlMap = new HashMap<String, String>();
    private int resourceType = 0;// 请求类型
    private String dispatchMessage;// 请求派遣错误内容
    //错误列表信息
    private List<String> errorList = new ArrayList<String>();
    private String hrefUrl;
    private String returnmsg;
    //已经下载书籍数量
    private int downloadcount;
    // 批量错误信息
    private String batchMessage;

    private boolean isError;
    // 标题
    private String headtitle;
    // 顶部tip
    private String toptip;
    // 底部tip
    private String bottomtip;
    //购书列表
    private ArrayList<PayItem> paylist = new ArrayList<PayItem>();

    // 金币不足多少的提示
    private int needTips;

    /**
     * Only the result is set; urlMap, errorList and paylist start empty rather than null.
     */
    public ResultMessage(int _result) {
        result = _result;
    }

    /**
     * Stores url under the default key so getUrl returns it; a null url is stored as a null value.
     */
    public ResultMessage(int _result, String code, String url,
                         String dispatchmessage) {
        this.result = _result;
        this.code = code;
        this.dispatchMessage = dispatchmessage;
        urlMap.put(CODE_DEFAULT_URL, url);
    }

    /**
     * 附带错误文本信息的构造函数。
     * <p/>
     * 可变参数列表可传入产生本次错误的请求地址列表
     */
    public ResultMessage(int result, String code, String errMsg,
                         String... errorUrls) {
        // A call with exactly three strings after the result binds to the four-parameter URL
        // constructor, because Java tries fixed-arity overloads before varargs ones. This
        // constructor is therefore reached with no URLs, with two or more, or with an explicit
        // array. When errorUrls is null or empty, errorList stays empty.
        this.result = result;
        this.code = code;
        this.description = errMsg;
        if (errorUrls != null && errorUrls.length > 0) {
            errorList.addAll(Arrays.asList(errorUrls));
        }
    }

    /**
     * Field initializers run before this body, so readFromParcel fills a freshly created, empty
     * urlMap and errorList.
     */
    public ResultMessage(Parcel in) {
        readFromParcel(in);
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String _description) {
        this.description = _description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * 返回通过构造函数传入的默认url
     *
     * @see #ResultMessage(int, String, String, String)
     * @see #setUrl(String)
     */
    public String getUrl() {
        // Returns null when no default URL was given, either through the URL constructor or
        // through setUrl.
        return urlMap.get(CODE_DEFAULT_URL);
    }

    /**
     * 设置默认url
     *
     * @param url 一般请求地址
     */
    public void setUrl(String url) {
        urlMap.put(CODE_DEFAULT_URL, url);
    }

    /**
     * 设置url
     *
     * @param codeType 请求类型标识
     * @param url      请求地址
     */
    public void putUrl(String codeType, String url) {
        urlMap.put(codeType, url);
    }

    public HashMap<String, String> getUrlMap() {
        // Returns the field itself, not a copy, so a caller's changes show up in getUrl and in the
        // parcel.
        return urlMap;
    }

    public void setUrlMap(HashMap<String, String> urlMap) {
        this.urlMap = urlMap;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getDispatchMessage() {
        return dispatchMessage;
    }

    public void setDispatchMessage(String dispatchMessage) {
        this.dispatchMessage = dispatchMessage;
    }

    public List<String> getErrorList() {
        return errorList;
    }

    public void setErrorList(List<String> errList) {
        // A null list is ignored, so addErrorMessage always has a list to add to.
        if (errList != null) {
            errorList = errList;
        }
    }

    /**
     * 添加一条错误文本描述信息
     *
     * @param errMsg
     */
    public void addErrorMessage(String errMsg) {
        this.errorList.add(errMsg);
    }

    public String getHrefUrl() {
        return hrefUrl;
    }

    public void setHrefUrl(String hrefUrl) {
        this.hrefUrl = hrefUrl;
    }

    public int getDownloadcount() {
        return downloadcount;
    }

    public void setDownloadcount(int downloadcount) {
        this.downloadcount = downloadcount;
    }

    public String getBatchMessage() {
        return batchMessage;
    }

    public void setBatchMessage(String batchMessage) {
        this.batchMessage = batchMessage;
    }

    public String getReturnmsg() {
        return returnmsg;
    }

    public void setReturnmsg(String returnmsg) {
        this.returnmsg = returnmsg;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean isError) {
        this.isError = isError;
    }

    public String getHeadtitle() {
        return headtitle;
    }

    public void setHeadtitle(String headtitle) {
        this.headtitle = headtitle;
    }

    public String getToptip() {
        return toptip;
    }

    public void setToptip(String toptip) {
        this.toptip = toptip;
    }

    public String getBottomtip() {
        return bottomtip;
    }

    public void setBottomtip(String bottomtip) {
        this.bottomtip = bottomtip;
    }

    public ArrayList<PayItem> getPaylist() {
        return paylist;
    }

    public void setPaylist(ArrayList<PayItem> paylist) {
        this.paylist = paylist;
    }

    public int getNeedTips() {
        return needTips;
    }

    public void setNeedTips(int needTips) {
        this.needTips = needTips;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes sixteen values. readFromParcel reads them back in exactly this order, so any
        // added, removed or reordered field must be mirrored there, or every later value is read
        // at the wrong position.
        dest.writeInt(result);
        dest.writeString(this.code);
        dest.writeString(this.description);
        dest.writeString(this.hrefUrl);
        dest.writeInt(this.downloadcount);
        dest.writeString(this.batchMessage);
        dest.writeMap(this.urlMap);
        dest.writeInt(this.resourceType);
        dest.writeString(this.dispatchMessage);
        dest.writeStringList(this.errorList);
        dest.writeString(this.returnmsg);
        dest.writeString(this.headtitle);
        dest.writeString(this.toptip);
        dest.writeString(this.bottomtip);
        dest.writeList(this.paylist);
        dest.writeInt(this.needTips);

    }

    public void readFromParcel(Parcel in) {
        result = in.readInt();
        code = in.readString();
        this.description = in.readString();
        this.hrefUrl = in.readString();
        this.downloadcount = in.readInt();
        this.batchMessage = in.readString();
        // readMap adds entries to the current urlMap instead of replacing it, so the map needs to
        // be empty here, as it is right after construction.
        in.readMap(this.urlMap, getClass().getClassLoader());
        this.resourceType = in.readInt();
        this.dispatchMessage = in.readString();
        in.readStringList(this.errorList);
        this.returnmsg = in.readString();
        this.headtitle = in.readString();
        this.toptip = in.readString();
        this.bottomtip = in.readString();
        // The class loader lets readArrayList rebuild the PayItem entries that writeList stored.
        this.paylist = in.readArrayList(getClass().getClassLoader());
        this.needTips = in.readInt();
    }

}
