/*
 * Splash activity that asks for storage, camera and phone-state permissions before handing the
 * launch intent on to MainActivity. onCreate shows the splash layout, passes the handler to
 * AreaBranch.initAdPlugin, calls AreaBranch.initFirebase and starts the permission request. On
 * grant, doOnCreate reads phone-state values and schedules a handler message one second later; any
 * message the handler receives launches MainActivity and finishes this activity. On denial, a
 * non-cancelable dialog lists the missing permissions and offers to quit or open the app's
 * settings page. Returning from settings runs the request again, and dialogShowing stops a second
 * denial dialog from stacking on the first.
 */
package com.taldatec.changduvoice;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tormelin.util.Utils;
import com.solrovia.commonlib.utils.PermissionUtil;
import com.solrovia.commonlib.utils.SystemVal;
import com.taldatec.bridge.abroadbusiness.AreaBranch;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class EntranceActivity extends Activity {

    private Bundle savedInstanceState;
    /**
     * Request code that onActivityResult matches to detect a return from the settings page.
     */
    private static final int REQUEST_SETTING_PERMISSION = 0x109;//去设置权限
    /**
     * True while the denial dialog is on screen, so showDenyDialog returns early instead of
     * opening another.
     */
    private boolean dialogShowing = false;

    /**
     * Created during field initialisation on the main thread, so messages are handled there.
     * handleMessage ignores msg.what, so any message it receives triggers the hand-off.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A clone of the launch intent keeps its action, data and extras, and only the target
            // class changes.
            Intent intent = (Intent) getIntent().clone();
            intent.setClass(EntranceActivity.this, MainActivity.class);
            startActivity(intent);
            // Finishing removes the splash screen from the back stack.
            finish();

            //释放广告插屏的监听事件
            AreaBranch.releaseInitAdListener();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        setContentView(R.layout.splash_layout);

        //初始化广告插屏
        AreaBranch.initAdPlugin(handler);

        //初始化FCM
        AreaBranch.initFirebase(this);

        //校验权限
        checkPermissions();
    }


    /**
     * 校验权限
     */
    private void checkPermissions() {
        // Exactly one of the two callbacks runs for each request. Denial routes to the dialog,
        // grant routes to doOnCreate.
        AndPermission.with(this).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        doOnCreate();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        showDenyDialog();
                    }
                })
                .start();
    }

    protected void doOnCreate() {
        SystemVal.requestReadPhoneStateValues(getApplicationContext());
        // One-second delay before the hand-off; the what value 0 is not inspected by the handler.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    private void showDenyDialog() {
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;

        final Dialog dialog = new Dialog(this, R.style.Dialog);
        // Only write-storage and phone-state have rows in the dialog; camera and read-storage
        // denials show no row of their own.
        boolean requestSd = !PermissionUtil.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean requestPhoneState = !PermissionUtil.isPermissionGranted(this, Manifest.permission.READ_PHONE_STATE);

        View root = LayoutInflater.from(this).inflate(R.layout.layout_permission, null);
        PermissionDialogHolder holder = new PermissionDialogHolder(root);

        holder.hint_phone.setVisibility(requestPhoneState ? View.VISIBLE : View.GONE);
        holder.title_phone.setVisibility(requestPhoneState ? View.VISIBLE : View.GONE);
        holder.hint_sd.setVisibility(requestSd ? View.VISIBLE : View.GONE);
        holder.title_sd.setVisibility(requestSd ? View.VISIBLE : View.GONE);
        holder.hint_action.setText(getResources().getString(R.string.hint_permission_action_setting));
        holder.button1.setText(getResources().getString(R.string.cancel));
        holder.button2.setText(getResources().getString(R.string.label_permission_to_setting));

        holder.button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isActionEnable(v.hashCode(), 1000)) {
                    dialog.dismiss();
                    dialogShowing = false;
                    // Cancel closes the app at this point without ever starting MainActivity.
                    finish();

                    //释放广告插屏的监听事件
                    AreaBranch.releaseInitAdListener();
                }
            }
        });

        holder.button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isActionEnable(v.hashCode(), 1000)) {
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    // The result returns to onActivityResult under REQUEST_SETTING_PERMISSION; the
                    // result code there is ignored.
                    startActivityForResult(intent, REQUEST_SETTING_PERMISSION);
                    // Cleared so a fresh denial after returning from settings can show the dialog
                    // again.
                    dialogShowing = false;
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be dismissed by back or an outside touch, so the user must pick one of
        // the two buttons.
        dialog.setCancelable(false);
        dialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the settings round trip is handled here. The re-request then leads either to
        // doOnCreate or back to the denial dialog.
        if (requestCode == REQUEST_SETTING_PERMISSION) {
            try {
                dialogShowing = true;
                checkPermissions();
                dialogShowing = false;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the permission layout's views, which are looked up once when the dialog is built.
     */
    private class PermissionDialogHolder {
        public TextView hint_sd;
        public TextView title_sd;
        public TextView hint_phone;
        public TextView title_phone;
        public TextView hint_action;
        public TextView button1;
        public TextView button2;

        public PermissionDialogHolder(View root) {
            this.hint_sd = (TextView) root.findViewById(R.id.hint_sd);
            this.title_sd = (TextView) root.findViewById(R.id.title_sd);
            this.hint_phone = (TextView) root.findViewById(R.id.hint_phone);
            this.title_phone = (TextView) root.findViewById(R.id.title_phone);
            this.hint_action = (TextView) root.findViewById(R.id.hint_action);
            this.button1 = (TextView) root.findViewById(R.id.button1);
            this.button2 = (TextView) root.findViewById(R.id.button2);
        }
    }

}
