// A small working replacement for the Alibaba feedback SDK's screen: a title bar with the back icon
// set through FeedbackAPI, a text field (id "edit") and a send button ("button1"). The text goes to
// the feedback service (the local server at the app's BASE_URL, /feedback) under the app key and
// this device; the list below ("list") shows what this device has sent, as the service answers it.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.net.data.constants.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FeedbackActivity extends Activity {
    private EditText mText;
    private Button mSend;
    private LinearLayout mSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FeedbackAPI.sTranslucent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        ImageView back = new ImageView(this);
        back.setId(android.R.id.home);
        if (FeedbackAPI.sBackIcon != 0) {
            back.setImageResource(FeedbackAPI.sBackIcon);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.addView(back);
        TextView title = new TextView(this);
        title.setText("意见反馈");
        bar.addView(title);
        root.addView(bar);
        mText = new EditText(this);
        mText.setId(android.R.id.edit);
        mText.setHint("请写下您的意见或建议");
        mText.setMinLines(3);
        root.addView(mText);
        mSend = new Button(this);
        mSend.setId(android.R.id.button1);
        mSend.setText("发送");
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSend.setEnabled(false);
                request(mText.getText().toString());
            }
        });
        root.addView(mSend);
        ScrollView scroll = new ScrollView(this);
        mSent = new LinearLayout(this);
        mSent.setId(android.R.id.list);
        mSent.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(mSent);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        request(null);
    }

    /** asks the service for what was sent, after sending content first when it is not null */
    private void request(final String content) {
        final String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                try {
                    HttpUrl url = HttpUrl.get(Constants.BASE_URL + "/feedback").newBuilder()
                            .addQueryParameter("appkey", FeedbackAPI.sAppKey).addQueryParameter("device", device).build();
                    Request.Builder request = new Request.Builder().url(url);
                    if (content != null) {
                        request.post(new FormBody.Builder().add("content", content).build());
                    }
                    try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
                        answer = new JSONObject(response.body().string());
                    }
                } catch (Exception e) {
                    android.util.Log.w("FeedbackActivity", "feedback service not reached: " + e);
                }
                final JSONObject shown = answer;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(shown, content != null);
                    }
                });
            }
        }, "feedback").start();
    }

    private void show(JSONObject answer, boolean sent) {
        mSend.setEnabled(true);
        if (answer == null) {
            Toast.makeText(this, "反馈服务连接失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (answer.optInt("code") != 0) {
            Toast.makeText(this, answer.optString("message"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (sent) {
            mText.setText("");
        }
        mSent.removeAllViews();
        JSONArray items = answer.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            TextView item = new TextView(this);
            item.setText(items.optJSONObject(i).optString("time") + "  " + items.optJSONObject(i).optString("content"));
            mSent.addView(item);
        }
    }
}
