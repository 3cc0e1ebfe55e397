/*
 * Keeps one shared instance that loads a province list from a bundled JSON asset and, while no
 * province is saved in preferences, runs a single location fix. parseProvinceCodeJson fills
 * provinceDictList and then calls initLocation, which creates the location client once, attaches
 * mListener and starts it. The listener stops the client after each result, saves the province to
 * preferences and posts the city to the server, so once a fix succeeds, later parse calls only
 * reload the list. getProvinceCode matches a name against the loaded list. start and stop share
 * objLock so their checks and calls on the client do not interleave.
 */
package com.taldatec.changduvoice.location;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.ximalaya.request.PostCityRequest;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalBusiness {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile LocalBusiness instance;
    private Context mContext;
    private List<ProvinceDict> provinceDictList = new ArrayList<>();
    private String PROVINCE_JSON_FILE = "province.json";
    private LocationClientOption mOption = null;
    private LocationClient client = null;
    private Object objLock = new Object();

    private LocalBusiness(Context context) {
        mContext = context;
    }

    /**
     * Only the context from the first call is kept; later arguments are ignored until onDestroy
     * clears the instance.
     */
    public static LocalBusiness getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalBusiness.class) {
                if (instance == null) {
                    instance = new LocalBusiness(context);
                }
            }
        }
        return instance;
    }

    public void parseProvinceCodeJson() {
        if (mContext == null) {
            return;
        }
        AssetManager am = mContext.getAssets();
        if (am == null) {
            return;
        }

        InputStream is = null;
        InputStreamReader isReader = null;
        BufferedReader bufReader = null;
        try {
            is = am.open(PROVINCE_JSON_FILE);
            // The asset is read as UTF-8 and its lines are joined without their line breaks before
            // being parsed as one JSON array.
            isReader = new InputStreamReader(is, "utf-8");
            bufReader = new BufferedReader(isReader);
            String line = "";
            StringBuilder result = new StringBuilder();
            while ((line = bufReader.readLine()) != null) {
                result.append(line);
            }
            String str = result.toString();
            if (!TextUtils.isEmpty(str)) {
                JSONArray array = new JSONArray(str);
                // A blank asset leaves the previous list untouched, and text that is not a valid
                // array throws before this clear runs.
                provinceDictList.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    ProvinceDict dict = new ProvinceDict();
                    dict.initDataFromJson(object);
                    provinceDictList.add(dict);
                }
            }
            // Because this sits inside the try, a failure opening or parsing the asset skips
            // location too; once the listener has saved a province, only the list is reloaded.
            String province = PreferenceUtil.getString(mContext, "province");
            if (TextUtils.isEmpty(province)) {
                initLocation();
            }
        } catch (Exception e) {

        } finally {
            closeStream(is, isReader, bufReader);
        }

    }

    /**
     * Closes from the outermost wrapper inward, skipping any stream that was never opened because
     * the failure came earlier.
     */
    private static void closeStream(InputStream is, Reader isReader, BufferedReader bufReader) {
        try {
            if (bufReader != null) {
                bufReader.close();
            }
            if (isReader != null) {
                isReader.close();
            }
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // The single request is done; stop the client so a later start runs location again.
            stop();
            // 167: location server error
            if (bdLocation == null || bdLocation.getLocType() == 167) {
                return;
            }
            // A failed fix or an empty province leaves preferences unchanged, so the next parse
            // call runs location again.
            String province = bdLocation.getProvince();
            if (TextUtils.isEmpty(province)) {
                return;
            }
            PreferenceUtil.putString(mContext, "province", bdLocation.getProvince());
            String city = bdLocation.getCity();
            postCity(city);

        }
    };

    /**
     * Does nothing until initLocation has created the client, and does nothing if the client is
     * already running.
     */
    public void start() {
        synchronized (objLock) {
            if (client != null && !client.isStarted()) {
                client.start();
            }
        }
    }

    // 停止定位服务
    public void stop() {
        synchronized (objLock) {
            if (client != null && client.isStarted()) {
                client.stop();
            }
        }
    }

    /**
     * The client, its options and the listener are set up only once; later calls just start the
     * existing client again.
     */
    private void initLocation() {
        if (client == null) {
            client = new LocationClient(mContext);
            client.setLocOption(getDefaultLocationClientOption());
            client.registerLocationListener(mListener);
        }
        start();
    }

    public LocationClientOption getDefaultLocationClientOption() {
        if (mOption == null) {
            mOption = new LocationClientOption();
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，设置定位模式，默认高精度
            mOption.setCoorType("bd09ll");// 可选，设置返回经纬度坐标类型，默认gcj02
            // A span of 0 asks for a one-time fix, which matches the listener stopping the client
            // after each result.
            mOption.setScanSpan(0);
            mOption.setIsNeedAddress(true);
            mOption.setIsNeedLocationDescribe(true);
            mOption.setNeedDeviceDirect(false); // 可选，设置是否需要设备方向结果
            mOption.setLocationNotify(false);// 可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
            mOption.setIgnoreKillProcess(true); // 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
            mOption.setIsNeedLocationDescribe(true); // 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation .getLocationDescribe里得到，结果类似于“在北京天安门附近”
            mOption.setIsNeedLocationPoiList(true); // 可选，默认false，设置是否需要POI结果，可以在BDLocation .getPoiList里得到
            mOption.SetIgnoreCacheException(false); // 可选，默认false，设置是否收集CRASH信息，默认收集
            mOption.setIsNeedAltitude(false);// 可选，默认false，设置定位时是否需要海拔信息，默认不需要，除基础定位版本都可用
            mOption.setAddrType("all");// 设置地址信息，仅设置为“all”时有地址信息，默认无地址信息
        }
        return mOption;
    }
    /**
     * Matches by substring in either direction and returns the first hit in list order, or null.
     * For example, a located name "Hubei Province" matches an entry "Hubei". The result is always
     * null until parseProvinceCodeJson has filled the list.
     */
    public ProvinceDict getProvinceCode(String province) {
        if (TextUtils.isEmpty(province)) {
            return null;
        }
        ProvinceDict dict = null;
        for (int i = 0; i < provinceDictList.size(); i++) {
            ProvinceDict p = provinceDictList.get(i);
            if (p == null || TextUtils.isEmpty(p.province)) {
                continue;
            }
            if (province.contains(p.province) || p.province.contains(province)) {
                dict = p;
                break;
            }
        }
        return dict;
    }

    /**
     * Neither the response nor an error is acted on, and the post is not retried.
     */
    private void postCity(String city){
        new PostCityRequest(city).request(new DefaultHttpListener<ResponseObjects.PostCityResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.PostCityResponseObject object) {

            }

            @Override
            public void onError(ResponseThrowable error) {

            }
        });
    }

    /**
     * Clearing instance makes the next getInstance build a new object with a new context and an
     * empty province list.
     */
    public void onDestroy(){
        stop();
        mOption = null;
        client = null;
        mContext = null;
        instance = null;
    }
}
