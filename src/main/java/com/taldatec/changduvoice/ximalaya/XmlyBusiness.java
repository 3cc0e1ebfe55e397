/*
 * Lazy singleton that wraps Ximalaya open-SDK radio requests and records recent radio playback.
 * Each fetch method builds a parameter map and calls a CommonRequest endpoint. Its success
 * callback passes every returned radio, category or province through translation, then forwards
 * the response to the caller's XmlyIDataCallBack; errors are forwarded unchanged. translation
 * converts objects to traditional Chinese when SystemVal.language is zh-HK or zh-TW. Recent radio
 * ids live in one RadioHistoryBean stored through DbBusiness under the key RECENTLY_RADIO_HISTORY;
 * saveRadioId writes it and getRadioIdsRecently reads it.
 */
package com.taldatec.changduvoice.ximalaya;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.solrovia.commonlib.utils.LogUtil;
import com.solrovia.commonlib.utils.SystemVal;
import com.solrovia.commonlib.voice.VoiceData;
import com.solrovia.commonlib.voice.VoiceManager;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.VoiceProgress;
import com.taldatec.changduvoice.ximalaya.bean.RadioHistoryBean;
import com.spreada.utils.chinese.ZHConverter;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PostResponse;
import com.ximalaya.ting.android.opensdk.model.live.provinces.Province;
import com.ximalaya.ting.android.opensdk.model.live.provinces.ProvinceList;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioCategory;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioCategoryList;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListByCategory;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListById;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XmlyBusiness {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile XmlyBusiness instance;

    public static XmlyBusiness getInstance() {
        if (instance == null) {
            synchronized (XmlyBusiness.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance; the first check avoids locking once the instance exists.
                if (instance == null) {
                    instance = new XmlyBusiness();
                }
            }
        }
        return instance;
    }


    /****
     * 上报当前电台播放进度
     */
    public void postRadioPlayRecord() {
        VoiceData voiceData = VoiceManager.getInstance().getCurrentVoiceData();
        // Acts only when something is playing and its play type is 1, the same type saveRadioId
        // treats as a radio; any other state posts nothing.
        if (voiceData != null && voiceData.getPlayType() == 1) {

            Map<String, String> params = new HashMap<>();
            params.put("radio_id", voiceData.getBookId());

            // Progress is looked up by the key VoiceManager derives for this voice. When no record
            // exists, the request is sent with radio_id only.
            String key = VoiceManager.getInstance().getKey(voiceData);
            VoiceProgress voiceProgress = DbBusiness.getInstance().getVoiceProgress(key);
            if (voiceProgress != null) {
                // duration and played_secs are both filled from the same stored progress value.
                params.put("duration", String.valueOf(voiceProgress.getProgress()));
                params.put("played_secs", String.valueOf(voiceProgress.getProgress()));
            }

            // The result is only logged; the caller of postRadioPlayRecord is never told whether
            // the post succeeded.
            CommonRequest.getInstanse().postLiveSingleRecord(params, new IDataCallBack<PostResponse>() {
                @Override
                public void onSuccess(PostResponse postResponse) {
                    if (postResponse != null) {
                        LogUtil.i(postResponse.getMessage());
                    }
                }

                @Override
                public void onError(int code, String message) {
                    LogUtil.i(message);
                }
            });
        }
    }

    /***
     * 保存最近播放的电台id
     * @param voiceData
     */
    public void saveRadioId(VoiceData voiceData) {
        if (voiceData != null && voiceData.getPlayType() == 1) {
            // Read-modify-write of the single stored history bean. A missing bean starts a new
            // empty history, and the whole bean is written back under the same key so the new id
            // persists.
            RadioHistoryBean bean = DbBusiness.getInstance().getObject(
                    "RECENTLY_RADIO_HISTORY", RadioHistoryBean.class);

            if (bean == null) {
                bean = new RadioHistoryBean();
            }
            bean.addBookId(voiceData.getBookId());
            DbBusiness.getInstance().insertObject("RECENTLY_RADIO_HISTORY", bean);
        }
    }

    /***
     * 获取最近播放的电台id
     * @param num 数量
     * @return
     */
    public String getRadioIdsRecently(int num) {
        RadioHistoryBean bean = DbBusiness.getInstance().getObject(
                "RECENTLY_RADIO_HISTORY", RadioHistoryBean.class);
        // Returns null when no history has been saved yet. Otherwise the bean's getBookIds decides
        // how num limits the ids returned.
        return bean != null ? bean.getBookIds(num) : null;
    }


    /***
     * 获取热门电台
     * @param radio_count
     * @param xmlyIDataCallBack
     */
    public void getRankRadios(String radio_count, final XmlyIDataCallBack xmlyIDataCallBack) {
        Map<String, String> params = new HashMap<>();
        // radio_count is passed through as a string; nothing here checks that it is numeric.
        params.put("radio_count", radio_count);
        CommonRequest.getRankRadios(params, new IDataCallBack<RadioList>() {
            @Override
            public void onSuccess(@Nullable RadioList object) {

                // Without a callback the response is dropped. With one, the response is always
                // delivered, even when it is null.
                if (xmlyIDataCallBack != null) {
                    if (object != null) {
                        // Translation is skipped for a null or empty radio list, but the response
                        // object itself is still passed on.
                        if (object.getRadios() != null && !object.getRadios().isEmpty()) {
                            List<Radio> radios = new ArrayList<>();
                            for (Radio radio : object.getRadios()) {
                                radios.add(translation(radio));
                            }
                            // The translated copies replace the list on the same response object,
                            // so the caller receives the mutated SDK object.
                            object.setRadios(radios);
                        }
                    }
                    xmlyIDataCallBack.onSuccess(object);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (xmlyIDataCallBack != null) {
                    xmlyIDataCallBack.onError(code, message);
                }
            }
        });
    }

    /***
     * 获取最近播放电台
     */
    public void getRecentlyList(String ids, final XmlyIDataCallBack xmlyIDataCallBack) {
        Map<String, String> params = new HashMap<>();
        // ids is sent exactly as given. getRadioIdsRecently can supply it and returns null when
        // there is no history.
        params.put("ids", ids);

        CommonRequest.getRadiosByIds(params, new IDataCallBack<RadioListById>() {
            @Override
            public void onSuccess(@Nullable RadioListById object) {
                if (xmlyIDataCallBack != null) {
                    if (object != null) {
                        if (object.getRadios() != null && !object.getRadios().isEmpty()) {
                            List<Radio> radios = new ArrayList<>();
                            for (Radio radio : object.getRadios()) {
                                radios.add(translation(radio));
                            }
                            object.setRadios(radios);
                        }
                    }
                    xmlyIDataCallBack.onSuccess(object);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (xmlyIDataCallBack != null) {
                    xmlyIDataCallBack.onError(code, message);
                }
            }
        });
    }


    /*****
     * 获取电台分类
     * @param xmlyIDataCallBack
     */
    public void getRadioCategory(final XmlyIDataCallBack xmlyIDataCallBack) {
        // The category endpoint is called with no parameters, so the map stays empty.
        Map<String, String> params = new HashMap<>();
        CommonRequest.getRadioCategory(params, new IDataCallBack<RadioCategoryList>() {
            @Override
            public void onSuccess(RadioCategoryList radioCategoryList) {
                if (xmlyIDataCallBack != null) {
                    if (radioCategoryList != null) {
                        // Unlike the radio fetches, an empty category list is not skipped; the
                        // loop then just produces an empty replacement list.
                        if (radioCategoryList.getRadioCategories() != null) {
                            List<RadioCategory> radioCategories = new ArrayList<>();
                            for (RadioCategory radioCategory : radioCategoryList.getRadioCategories()) {
                                radioCategories.add(translation(radioCategory));
                            }
                            radioCategoryList.setRadioCategories(radioCategories);
                        }
                    }
                    xmlyIDataCallBack.onSuccess(radioCategoryList);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (xmlyIDataCallBack != null) {
                    xmlyIDataCallBack.onError(code, message);
                }
            }
        });
    }


    /****
     * 按条件获取电台列表
     *
     * @param specifyMap
     * @param xmlyIDataCallBack
     */
    public void getRadios(Map<String, String> specifyMap, final XmlyIDataCallBack xmlyIDataCallBack) {
        // specifyMap is forwarded unchanged, so the caller must supply every query key the
        // endpoint needs.
        CommonRequest.getRadios(specifyMap, new IDataCallBack<RadioList>() {
            @Override
            public void onSuccess(RadioList object) {
                if (xmlyIDataCallBack != null) {
                    if (object != null) {
                        if (object.getRadios() != null && object.getRadios().size() > 0) {
                            List<Radio> radios = new ArrayList<>();
                            for (Radio radio : object.getRadios()) {
                                radios.add(translation(radio));
                            }
                            object.setRadios(radios);
                        }
                    }
                    xmlyIDataCallBack.onSuccess(object);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (xmlyIDataCallBack != null) {
                    xmlyIDataCallBack.onError(code, message);
                }
            }
        });
    }

    /****
     * 按分类获取电台列表
     *
     * @param specifyMap
     * @param xmlyIDataCallBack
     */
    public void getRadiosByCategory(Map<String, String> specifyMap, final XmlyIDataCallBack xmlyIDataCallBack) {
        // Same flow as getRadios: the caller's map goes straight to the by-category endpoint, and
        // any radios returned are translated in place.
        CommonRequest.getRadiosByCategory(specifyMap, new IDataCallBack<RadioListByCategory>() {

            @Override
            public void onSuccess(RadioListByCategory object) {
                if (xmlyIDataCallBack != null) {
                    if (object != null) {
                        if (object.getRadios() != null && object.getRadios().size() > 0) {
                            List<Radio> radios = new ArrayList<>();
                            for (Radio radio : object.getRadios()) {
                                radios.add(translation(radio));
                            }
                            object.setRadios(radios);
                        }
                    }
                    xmlyIDataCallBack.onSuccess(object);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (xmlyIDataCallBack != null) {
                    xmlyIDataCallBack.onError(code, message);
                }
            }
        });
    }


    /**
     * Same pattern applied to province lists; CitysActivity consumes the ProvinceList this
     * delivers.
     */
    public void getProvinces(final XmlyIDataCallBack xmlyIDataCallBack) {
        Map<String, String> params = new HashMap<>();
        CommonRequest.getProvinces(params, new IDataCallBack<ProvinceList>() {
            @Override
            public void onSuccess(ProvinceList object) {
                if (xmlyIDataCallBack != null) {
                    if (object != null) {
                        if (object.getProvinceList() != null && object.getProvinceList().size() > 0) {
                            List<Province> provinces = new ArrayList<>();
                            for (Province province : object.getProvinceList()) {
                                provinces.add(translation(province));
                            }
                            object.setProvinceList(provinces);
                        }
                    }
                    xmlyIDataCallBack.onSuccess(object);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (xmlyIDataCallBack != null) {
                    xmlyIDataCallBack.onError(code, message);
                }
            }
        });
    }


    /***
     * 繁体字转化处理
     * @param source
     * @param <T>
     * @return
     */
    public <T> T translation(T source) {
        if (source != null){
            // A null source or any other language returns the same object untouched. For zh-HK or
            // zh-TW the object is serialised to JSON, and ZHConverter mode 0 converts the text.
            // The JSON is then parsed back into a new instance of the source's runtime class, so
            // the caller gets a different object with its string fields converted.
            if ("zh-HK".equals(SystemVal.language) || "zh-TW".equals(SystemVal.language)) {
                // 0: 转为繁体
                return JSON.parseObject(ZHConverter.convert(JSON.toJSONString(source), 0), (Class<T>) source.getClass());
            }
        }
        return source;
    }
}
