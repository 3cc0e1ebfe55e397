/*
 * Shows a privacy-agreement dialog until the user agrees, keeping the answer as a boolean in the
 * app's private "setting" preferences. The message text is HTML parsed with a custom tag handler,
 * whose clickable spans open the service policy page in an in-app browser. The disagree button
 * only closes the dialog, so the next popup call shows it again, while the agree button stores
 * true and then closes it.
 */
package com.taldatec.changduvoice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.taldatec.changduvoice.utils.FontCTagHandler;
import com.taldatec.changduvoice.web.SimpleBrowserActivity;

//隐私协议协议弹框
public class PrivacyAlertDialog {

    public static final String SETTING = "setting";
    public static final String HAS_AGREE_PRIVACY_ON_DIALOG = "hasAgreePrivacyOnDialog";

    /**
     * Needs an Activity, since a Dialog requires an activity window; preferences go through the
     * application context, so every caller reads the same file.
     */
    public static void popup(final Activity act) {
        final SharedPreferences setting = act.getApplicationContext().getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        boolean hasAgreePrivacy = setting.getBoolean(HAS_AGREE_PRIVACY_ON_DIALOG, false);
        //如果已经同意过隐私协议，则直接返回
        if (hasAgreePrivacy) {
            return;
        }
        final Dialog dialog = new Dialog(act, R.style.Dialog);

        dialog.setContentView(R.layout.dialog_privacy_alert);
        TextView content = dialog.findViewById(R.id.content);
        TextView button1 = dialog.findViewById(R.id.button1);
        TextView button2 = dialog.findViewById(R.id.button2);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button1:
                        dialog.dismiss();
                        break;
                    case R.id.button2:
                        // apply writes to disk asynchronously but updates the in-memory value at
                        // once, so a popup call right after agreeing already sees true.
                        setting.edit().putBoolean(HAS_AGREE_PRIVACY_ON_DIALOG, true).apply();
                        dialog.dismiss();
                        break;
                    default:
                }
            }
        };
        button1.setOnClickListener(clickListener);
        button2.setOnClickListener(clickListener);
        content.setText(Html.fromHtml(act.getResources().getString(R.string.privacy_alert_msg), null, new FontCTagHandler(new FontCTagHandler.OnSpanClickListener() {
            @Override
            public void onSpanClick(View v, int clickIndex) {
                String servicePolicyUrl = act.getResources().getString(R.string.url_service_policy);
                SimpleBrowserActivity.start(v.getContext(), servicePolicyUrl);
            }
        })));
        content.setFocusable(false);
        // LinkMovementMethod lets the spans receive clicks; the transparent highlight keeps a
        // coloured box from showing on the tapped span.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setHighlightColor(act.getResources().getColor(android.R.color.transparent));
        button2.setText(R.string.label_agree);
        button1.setText(R.string.label_disagree);

        dialog.show();
    }

}
