/*
 * Fetches plug-in lists and sign-in and push data over HTTP GET, reads each reply fully into
 * bytes, and wraps the bytes in protocol response objects. Plug-in results are cached in
 * process-wide static fields: one list for the whole center and separate single-entry lists for
 * type 1 and type 3. These caches are refilled when empty or when the center copy is more than 14
 * days old, and clearPlugInTmp empties them. The last sign-in time is kept in the "setting"
 * SharedPreferences file and is compared by calendar day.
 */
package com.tormelin.netprotocol;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormelin.ApplicationInit;
import com.tormelin.SystemConst;
import com.tormelin.bookread.text.AppraisedInfo;
import com.tormelin.changdulib.util.encrypter.MD5;
import com.tormelin.common.URLEmender;
import com.tormelin.database.AppraisedDB;
import com.tormelin.database.DataBaseManager;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NdDataHelper {

    private static final String SESSIONSIGNCONFUSION = "!!)@)^@$";

    /**
     * Computed in int arithmetic: 14 × 86,400,000 = 1,209,600,000, which is below the int limit of
     * 2,147,483,647. A span of 25 days or more would overflow before being widened to long.
     */
    public static final long OUT_DATE_MILLIS = 14 * 24 * 60 * 60 * 1000; // 14天

    /**
     * PDF插件数据
     */
    private static NdPlugInData ndPdfData;
    /**
     * Filled either by getPlugInDataOnly(3) or by getPlugInCenter splitting the center list.
     */
    private static NdPlugInData ndListenData;
    private static NdPlugInData ndCenterData;
    /**
     * 插件中心数据更新时间
     */
    private static long lastUpdateTime = 0;

    /**
     * 将输入流写入字节数组
     *
     * @param is 输入流
     */
    public static byte[] readBytes(InputStream is) throws IOException {
        // Copies the stream in chunks of up to 1024 bytes until read returns -1. The stream is not
        // closed here, so every caller closes it in a finally block.
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;
        byte imgdata[] = new byte[1024];
        while ((ch = is.read(imgdata)) != -1) {
            bytestream.write(imgdata, 0, ch);
        }
        return bytestream.toByteArray();
    }

    /**
     * 得到缓存的评价信息
     *
     * @param path  路径
     * @return AppraisedInfo
     */
    public static AppraisedInfo getAppraisedInfo(String path) {
        // Looks the record up by path together with the file's current length; File.length returns
        // 0 for a missing file. Returns null for a record older than 14 days or on any exception.
        AppraisedDB appraisedDb = DataBaseManager.getAppraisedDB();
        AppraisedInfo info = null;
        try {
            info = appraisedDb.getAppraiseInfo(path, new File(path).length());
            if (info != null) {
                long diff = System.currentTimeMillis() - info.appraiseTime;
                if (diff > OUT_DATE_MILLIS) {
                    info = null;// 2周后失效
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Builds the query "&mt=4&ts=<ts>&sessionid=<id>&sign=<md5>&pi=<page>&ps=<size>" and adds
     * "&piti=<type>" only when type is not 0. ts is sent in clear and also selects which key from
     * MD5_KEY_ARRAY is used, so the sign depends on it. For example, page 1, size 10 and type 0
     * give "...&pi=1&ps=10" with no piti. URLEmender then appends its own parameters.
     */
    public static String getInterfaceUrl(int custom, int type, int pageNumber, int pageSize) {
        StringBuffer params;
        if (custom == 2) {
            params = new StringBuffer("");
        } else {
            params = new StringBuffer("");
        }

        params.append("&mt=");
        int mt = 4;

        params.append(mt);
        params.append("&ts=");
        int ts = Utils.getRandomNumberBetween0To8();
        params.append(ts);
        params.append("&sessionid=");
        params.append(Utils.getSessionId());
        params.append("&sign=");
        MD5 m = new MD5();
        String strMD5 = m.getStringHash(new StringBuilder(Integer.toString(mt))
                .append(Integer.toString(ts)).append(Utils.getSessionId())
                .append(SESSIONSIGNCONFUSION)
                .append(SystemConst.MD5_KEY_ARRAY[ts])
                .toString()
        );
        params.append(strMD5);
        params.append("&pi=");
        params.append(pageNumber);
        params.append("&ps=");
        params.append(pageSize);
        if (type != 0) {
            params.append("&piti=" + type);
        }
        String url = params.toString();
        url = URLEmender.appendParams(url);
        return url;
    }

    // type 1: PDF插件, 3: 听书插件
    public static NdPlugInData getPlugInDataOnly(int type) {
        NdPlugInData data = null;
        switch (type) {
            case 1:
                if (!hasSingleData(type)) {
                    ndPdfData = getPlugInData(0, type, 1, 10);
                }
                data = ndPdfData;
                break;
            case 3:
                if (!hasSingleData(type)) {
                    ndListenData = getPlugInData(0, type, 1, 10);
                }
                data = ndListenData;
                break;
        }
        return data;
    }

    /**
     * True only for a cached list with a succeeded result and at least one entry; any type other
     * than 1 or 3 gives false.
     */
    public static boolean hasSingleData(int type) {
        boolean bData = false;
        switch (type) {
            case 1:
                bData = ndPdfData != null && ndPdfData.getResultState() == BaseNdData.RESULT_SUCCEEDED && ndPdfData.getDataList() != null && ndPdfData.getDataList().size() > 0;
                break;
            case 3:
                bData = ndListenData != null && ndListenData.getResultState() == BaseNdData.RESULT_SUCCEEDED && ndListenData.getDataList() != null && ndListenData.getDataList().size() > 0;
                break;
        }
        return bData;
    }

    public static NdPlugInData getPlugInCenter() {

        // The cache is reused only while it holds a successful, non-empty list and is at most 14
        // days old.
        if (hasCenterDataTmp() && System.currentTimeMillis() - lastUpdateTime <= OUT_DATE_MILLIS) {
            return ndCenterData;
        }
        // The time is stamped before the fetch. If the fetch fails, hasCenterDataTmp is false on
        // the next call, so it fetches again anyway.
        lastUpdateTime = System.currentTimeMillis();
        ndCenterData = getPlugInData(0, 0, 1, 10);
        if (hasCenterDataTmp()) {
            ndPdfData = ndPdfData == null ? new NdPlugInData() : ndPdfData;
            ndListenData = ndListenData == null ? new NdPlugInData() : ndListenData;
            // Each type 1 or type 3 entry replaces the single-item list for its type, so when
            // several entries share a type the last one wins. Entries of other types are only kept
            // in ndCenterData.
            for (int i = 0; i < ndCenterData.getDataList().size(); i++) {
                int type = ndCenterData.getDataList().get(i).getType();
                switch (type) {
                    case 1:
                        ndPdfData.setResultState(ndCenterData.getResultState());
                        ArrayList<NdPlugInData.PlugInData> temList = new ArrayList<NdPlugInData.PlugInData>();
                        temList.add(ndCenterData.getDataList().get(i));
                        ndPdfData.setDataList(temList);
                        break;
                    case 3:
                        ndListenData.setResultState(ndCenterData.getResultState());
                        temList = new ArrayList<NdPlugInData.PlugInData>();
                        temList.add(ndCenterData.getDataList().get(i));
                        ndListenData.setDataList(temList);
                        break;
                }
            }
        }
        return ndCenterData;
    }

    public static boolean hasCenterDataTmp() {
        return ndCenterData != null
                && ndCenterData.getResultState() == BaseNdData.RESULT_SUCCEEDED
                && ndCenterData.getDataList() != null && ndCenterData.getDataList().size() > 0;
    }

    /**
     * Resetting lastUpdateTime and the three caches forces the next getPlugInCenter or
     * getPlugInDataOnly call to fetch again.
     */
    public static void clearPlugInTmp() {
        lastUpdateTime = 0;
        ndCenterData = null;
        ndPdfData = null;
        ndListenData = null;
    }

    /**
     * Uses custom 2 and type 0, so no piti parameter is sent, and the result is not cached.
     */
    public static NdPlugInData getTypefaceList(int pageNumber, int pageSize) {
        return getPlugInData(2, 0, pageNumber, pageSize);
    }

    /**
     * 获取插件数据
     *
     * @param type       0:获取所有插件
     */
    private static NdPlugInData getPlugInData(int custom, int type, int pageNumber, int pageSize) {
        // Returns null when no stream comes back, on an IOException, or when the parsed result is
        // not RESULT_SUCCEEDED. Exceptions other than IOException are not caught here.
        NdPlugInData data = null;
        try {
            InputStream is = DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get)
                    .getInputStream(getInterfaceUrl(custom, type, pageNumber, pageSize), -1);
            if (null != is) {
                try {
                    byte[] b = readBytes(is);
                    data = new NdPlugInData(b);
                    if (data.getResultState() != BaseNdData.RESULT_SUCCEEDED) {
                        data = null;
                    }
                } finally {
                    is.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Requests protocol 4002 and returns the parsed response whatever its result code; it returns
     * null only when no stream is returned or an IOException occurs.
     */
    public static ProtocolData.BaseResponse getSignData() {
        NetWriter netWriter = new NetWriter();

        ProtocolData.BaseResponse response=null;
        try {
            InputStream is = DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get)
                    .getInputStream(netWriter.url(4002), -1);
            if (null != is) {
                try {
                    byte[] b = readBytes(is);
                    response=ProtocolData.getInstance().new BaseResponse(b);
                } finally {
                    is.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Used only as the default in getLastSignTime, so a device that has never stored a value reads
     * -1.
     */
    private static long lastSignTime=-1;
    private static final String LAST_SIGN_TIME = "lastSignTime";

    /**
     * 设置上次签到时间
     */
    public static void setLastSignTime(long lastSignTime){
        // commit writes synchronously, so the value can be read back as soon as this returns.
        SharedPreferences settings = ApplicationInit.baseContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = settings.edit();
        localEditor.putLong(LAST_SIGN_TIME, lastSignTime);
        localEditor.commit();
    }

    /**
     * 获取上次签到时间
     */
    public static long getLastSignTime(){
        SharedPreferences settings = ApplicationInit.baseContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return settings.getLong(LAST_SIGN_TIME, lastSignTime);
    }

    /**
     * Compares calendar days in the default time zone rather than elapsed time: a sign-in at 23:59
     * and a check at 00:01 the next day gives true. The never-stored value of -1 formats as a day
     * around 1970, so it also gives true.
     */
    public static boolean needSignIn() {
        Date dateNow = new Date(System.currentTimeMillis());
        Date dateLast = new Date(getLastSignTime());

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        String dateNowStr = formatter.format(dateNow);
        String dateLastSignStr = formatter.format(dateLast);

        return !dateNowStr.equals(dateLastSignStr);
	}

    public static NdPurchaseData getPurchaseData(String api_Key){
        return null;
    }

    /**
     * The page number is sent as the "Id" parameter of protocol 50011. Any exception, including
     * one from parsing, is caught and ends as null.
     */
    public static ProtocolData.PushMessageResponse getPushData(int pageNumber){

        try {
            NetWriter netWriter = new NetWriter();
            netWriter.append("Id", pageNumber);
            String url = netWriter.url(50011);
            InputStream is = DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get)
                    .getInputStream(url, -1);
            if(null!=is){
                try {
                    byte[] by=readBytes(is);
                    return ProtocolData.getInstance().new PushMessageResponse(by);
                } finally {
                    is.close();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

}
