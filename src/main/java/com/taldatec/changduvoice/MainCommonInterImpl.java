/*
 * Dispatches requests from a shared common-interface module by numeric model type and answers each
 * with an int status code. Type 10001 hands the Activity carried in the struct's first object to
 * the library callback to start recharging. Type 10003 unpacks two Pairs: an activity with a
 * day-mode flag, then a container view with a base URL. It fetches JSON on an AsyncTask background
 * thread and, back on the main thread, builds the recommendation view inside the container. The
 * other listed types do nothing, and unknown types yield -1001.
 */
package com.taldatec.changduvoice;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tormelin.commonInterface.BaseCommonStruct;
import com.tormelin.commonInterface.ICommonInterObserver;
import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.requestor.HttpsManager;
import com.taldatec.changduvoice.bookstore.RecommendPagerBusiness;
import com.taldatec.changduvoice.bookstore.bean.ReadRecommendPlusBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered by VoiceApp with CommonInterfaceManager under observer key 1.
 */
public class MainCommonInterImpl implements ICommonInterObserver {
    @Override
    public int onCommonInterModelProc(int modelType, BaseCommonStruct viewMode) {
        switch (modelType) {

            case 10001:
                // A null struct, or a first object that is not an Activity, gives -1; otherwise
                // the result is 0, even when no callback is set and nothing is started.
                if (viewMode == null || !(viewMode.obj1 instanceof Activity)) {
                    return -1;
                }
                final Activity activity = (Activity) viewMode.obj1;
                if (CommonLib.callBack != null) {
                    CommonLib.callBack.startRechargeActivity(activity);
                }
                return 0;
            case 10002:

                return -2;
            case 10003:
                // Callers must put a Pair of (Activity, Boolean) in obj1 and a Pair of (ViewGroup,
                // String) in obj2; only obj1's type is checked here.
                if (viewMode == null || !(viewMode.obj1 instanceof Pair) ) {
                    return -1;
                }
                Pair mainPair =  (Pair) viewMode.obj1;
                Pair nextPair =  (Pair) viewMode.obj2;
                final Activity mActivity = (Activity) mainPair.first;
                final boolean isDayMode = (boolean) mainPair.second;

                final ViewGroup container = (ViewGroup) nextPair.first;
                String urlBaseString = (String) nextPair.second;
                // The suffix is appended with an ampersand, so the base URL is expected to carry a
                // query string already, e.g. ...?id=5 becomes ...?id=5&showjson=1.
                final String requestUrl = urlBaseString + "&showjson=1";
                // The task reads the captured requestUrl; the argument passed to execute is not
                // used.
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... strings) {
                        HttpURLConnection connection = null;
                        StringBuilder responseBuilder = null;
                        try {
                            URL url = new URL(requestUrl);
                            connection = HttpsManager.createSupportHttpsConnection(url);
                            // Connecting and reading are each capped at 5000 ms, so a stalled
                            // server ends in an IOException and an empty or partial result.
                            connection.setConnectTimeout(5000);
                            connection.setReadTimeout(5000);
                            connection.setRequestMethod("GET");
                            InputStream in = connection.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            responseBuilder = new StringBuilder();
                            String line;
                            // readLine drops line breaks and they are not re-added; whitespace
                            // between JSON tokens carries no meaning, so parsing is unaffected.
                            while ((line = reader.readLine()) != null) {
                                responseBuilder.append(line);
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                        // Gives an empty string when the failure came before the builder was
                        // created; a failure mid-read returns the lines read so far.
                        return responseBuilder == null ? "" : responseBuilder.toString();
                    }

                    @Override
                    protected void onPostExecute(String jsonString) {
                        ReadRecommendPlusBean readRecommendPlusBean = new ReadRecommendPlusBean();
                        try {
                            JSONObject recommendObject = new JSONObject(jsonString);
                            readRecommendPlusBean.initDataFromJson(recommendObject);
                            RecommendPagerBusiness recommendPagerBusiness = new RecommendPagerBusiness(mActivity,(RelativeLayout) container);
                            // Only the first page's book list is shown; with no pages, the
                            // business object is created but initView is never called.
                            if(readRecommendPlusBean.recommendPageList != null && readRecommendPlusBean.recommendPageList.size() > 0){
                                recommendPagerBusiness.initView(readRecommendPlusBean.recommendPageList.get(0).recommendBookList,isDayMode);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }.execute(requestUrl);
                // Leaves the switch for the shared return of -2, so this type reports -2 even
                // though the load has started.
                break;
            case 10004:
                break;
            default:
                return -1001;
        }
        return -2;
    }
}
