// A small replacement for the Ximalaya open SDK's CommonRequest and its radio server: every request is answered
// from the catalogue of provinces, radio categories and radios in catalogue.json (a class-path resource beside
// this class), by the request's parameters, through the callback on the main thread. The radios' live streams are
// served by the app's server (the local stand-in, com.taldatec.localserver): the catalogue holds their paths
// (/audio/live/ID.wav), put after the configured BASE_URL.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taldatec.net.data.constants.Constants;
import com.ximalaya.ting.android.opensdk.model.PostResponse;
import com.ximalaya.ting.android.opensdk.model.live.provinces.Province;
import com.ximalaya.ting.android.opensdk.model.live.provinces.ProvinceList;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioCategory;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioCategoryList;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListByCategory;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListById;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class CommonRequest {
    private static final int ERROR_PARAMETER = 1001;
    private static final int ERROR_NOT_FOUND = 1002;
    private static final int ERROR_CATALOGUE = 1003;
    private static final int DEFAULT_COUNT = 20;

    private static final CommonRequest INSTANCE = new CommonRequest();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static JSONObject catalogue;

    /**
     * The key, pack id and secret are only stored here and never read: no request is signed or
     * sent to a server, unlike the SDK, which uses them to sign its calls to its open API.
     */
    private String appKey;
    private String packId;
    private String appSecret;

    private CommonRequest() {
    }

    public static CommonRequest getInstanse() {
        return INSTANCE;
    }

    public void setAppkey(String appKey) {
        this.appKey = appKey;
    }

    public void setPackid(String packId) {
        this.packId = packId;
    }

    public void init(Context context, String appSecret) {
        this.appSecret = appSecret;
    }

    /** The radios with the most plays first; radio_count of them. */
    public static void getRankRadios(Map<String, String> params, IDataCallBack<RadioList> callback) {
        try {
            required(params, "radio_count");
            int count = number(params, "radio_count", 0);
            List<JSONObject> found = radios();
            Collections.sort(found, (a, b) -> Integer.compare(b.getIntValue("radioPlayCount"), a.getIntValue("radioPlayCount")));
            RadioList answer = new RadioList();
            answer.setRadios(toRadios(found.subList(0, Math.min(count, found.size()))));
            answer.setTotalPage(1);
            succeed(callback, answer);
        } catch (RequestException e) {
            fail(callback, e);
        }
    }

    /** The radios of the comma-separated ids, in that order; unknown ids are left out. */
    public static void getRadiosByIds(Map<String, String> params, IDataCallBack<RadioListById> callback) {
        try {
            List<JSONObject> found = new ArrayList<>();
            for (String id : required(params, "ids").split(",")) {
                JSONObject radio = radio(id.trim());
                if (radio != null) {
                    found.add(radio);
                }
            }
            RadioListById answer = new RadioListById();
            answer.setRadios(toRadios(found));
            succeed(callback, answer);
        } catch (RequestException e) {
            fail(callback, e);
        }
    }

    public static void getRadioCategory(Map<String, String> params, IDataCallBack<RadioCategoryList> callback) {
        try {
            RadioCategoryList answer = new RadioCategoryList();
            answer.setRadioCategories(catalogue().getJSONArray("categories").toJavaList(RadioCategory.class));
            succeed(callback, answer);
        } catch (RequestException e) {
            fail(callback, e);
        }
    }

    /** A page of the radios of radio_type (1 national, 2 provincial, 3 network); type 2 needs province_code. */
    public static void getRadios(Map<String, String> params, IDataCallBack<RadioList> callback) {
        try {
            String type = required(params, "radio_type");
            String provinceCode = "2".equals(type) ? required(params, "province_code") : null;
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject radio : radios()) {
                if (type.equals(radio.getString("radioType"))
                        && (provinceCode == null || provinceCode.equals(radio.getString("provinceCode")))) {
                    found.add(radio);
                }
            }
            RadioList answer = new RadioList();
            answer.setRadios(page(found, params));
            answer.setTotalPage(totalPage(found, params));
            succeed(callback, answer);
        } catch (RequestException e) {
            fail(callback, e);
        }
    }

    /** A page of the radios of radio_category_id. */
    public static void getRadiosByCategory(Map<String, String> params, IDataCallBack<RadioListByCategory> callback) {
        try {
            String categoryId = required(params, "radio_category_id");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject radio : radios()) {
                if (categoryId.equals(radio.getString("categoryId"))) {
                    found.add(radio);
                }
            }
            RadioListByCategory answer = new RadioListByCategory();
            answer.setRadios(page(found, params));
            answer.setTotalPage(totalPage(found, params));
            succeed(callback, answer);
        } catch (RequestException e) {
            fail(callback, e);
        }
    }

    public static void getProvinces(Map<String, String> params, IDataCallBack<ProvinceList> callback) {
        try {
            ProvinceList answer = new ProvinceList();
            answer.setProvinceList(catalogue().getJSONArray("provinces").toJavaList(Province.class));
            succeed(callback, answer);
        } catch (RequestException e) {
            fail(callback, e);
        }
    }

    /** Records a play of radio_id: it counts in the radio's play count, and so in the ranking. */
    public void postLiveSingleRecord(Map<String, String> params, IDataCallBack<PostResponse> callback) {
        try {
            String id = required(params, "radio_id");
            JSONObject radio = radio(id);
            if (radio == null) {
                throw new RequestException(ERROR_NOT_FOUND, "no radio " + id);
            }
            // The play count rises only in the catalogue held in memory, so rankings start again
            // from the counts in catalogue.json each time the process starts; the SDK sends the
            // record to its server instead.
            synchronized (CommonRequest.class) {
                radio.put("radioPlayCount", radio.getIntValue("radioPlayCount") + 1);
            }
            PostResponse answer = new PostResponse();
            answer.setMessage("play of radio " + id + " recorded");
            succeed(callback, answer);
        } catch (RequestException e) {
            fail(callback, e);
        }
    }

    private static synchronized JSONObject catalogue() throws RequestException {
        if (catalogue == null) {
            try (InputStream in = CommonRequest.class.getResourceAsStream("catalogue.json")) {
                if (in == null) {
                    throw new IOException("catalogue.json is not on the class path");
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                catalogue = JSON.parseObject(bytes.toString("UTF-8"));
            } catch (IOException e) {
                throw new RequestException(ERROR_CATALOGUE, e.getMessage());
            }
        }
        return catalogue;
    }

    private static List<JSONObject> radios() throws RequestException {
        JSONArray radios = catalogue().getJSONArray("radios");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < radios.size(); i++) {
            list.add(radios.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject radio(String id) throws RequestException {
        for (JSONObject radio : radios()) {
            if (id.equals(radio.getString("dataId"))) {
                return radio;
            }
        }
        return null;
    }

    /** Fresh Radio objects, so that callers may change them without changing the catalogue. */
    private static List<Radio> toRadios(List<JSONObject> found) {
        List<Radio> radios = new ArrayList<>();
        synchronized (CommonRequest.class) {
            for (JSONObject radio : found) {
                Radio r = radio.toJavaObject(Radio.class);
                r.setRate64AacUrl(Constants.BASE_URL + r.getRate64AacUrl());
                radios.add(r);
            }
        }
        return radios;
    }

    /** The page-th (from 1) run of count radios (20 by default); empty past the last page. */
    private static List<Radio> page(List<JSONObject> found, Map<String, String> params) throws RequestException {
        int count = number(params, "count", DEFAULT_COUNT);
        int from = (number(params, "page", 1) - 1) * count;
        if (from < 0 || from >= found.size()) {
            return new ArrayList<>();
        }
        return toRadios(found.subList(from, Math.min(found.size(), from + count)));
    }

    private static int totalPage(List<JSONObject> found, Map<String, String> params) throws RequestException {
        int count = number(params, "count", DEFAULT_COUNT);
        return (found.size() + count - 1) / count;
    }

    private static String required(Map<String, String> params, String name) throws RequestException {
        String value = params == null ? null : params.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new RequestException(ERROR_PARAMETER, name + " is required");
        }
        return value.trim();
    }

    private static int number(Map<String, String> params, String name, int defaultValue) throws RequestException {
        String value = params == null ? null : params.get(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            int number = Integer.parseInt(value.trim());
            if (number > 0) {
                return number;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new RequestException(ERROR_PARAMETER, name + " must be a positive number: " + value);
    }

    private static <T> void succeed(final IDataCallBack<T> callback, final T answer) {
        if (callback != null) {
            HANDLER.post(() -> callback.onSuccess(answer));
        }
    }

    private static void fail(final IDataCallBack<?> callback, final RequestException e) {
        if (callback != null) {
            HANDLER.post(() -> callback.onError(e.code, e.getMessage()));
        }
    }

    private static final class RequestException extends Exception {
        final int code;

        RequestException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
