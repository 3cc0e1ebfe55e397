/*
 * Drives the profile-editing flows for one activity. Dialogs for nickname and sex send the change
 * to the server through AccountBusiness. The avatar flow chains three activity results: pick or
 * camera, then crop, then upload. The path of the current image is kept in headerUrl, which the
 * host must save through onSaveInstanceState, pass back to the constructor and feed results into
 * onActivityResult. Successful replies are stored via DbBusiness, and each flow reports onStart,
 * onSuccess or onFail with its CHANGE_TYPE constant to the optional listener.
 */
package com.taldatec.changduvoice.business;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tormelin.changdulib.util.storage.StorageUtils;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.ui.dialog.CustomDialog;
import com.solrovia.commonlib.utils.StringUtil;
import com.solrovia.commonlib.utils.SystemConst;
import com.tormelin.common.BitmapHelper;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.account.AccountBusiness;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.mine.request.SetUserInfoRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.utils.BitmapUtil;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.io.File;

import permissions.dispatcher.NeedsPermission;

public class UserInfoBusiness {

    /**
     * Target size used only when a crop result arrives as an in-memory bitmap in the Intent
     * extras.
     */
    public static final int HEADER_WIDTH = 120;
    public static final int HEADER_HEIGHT = 120;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: gallery
     * pick, camera capture, then crop.
     */
    private final int DIALOG_PICPHOTO = 10;
    private final int DIALOG_CAMARA = 11;
    private final int DIALOG_CAMARA_SET = 12;

    private static final String IMG_SUFFIX = ".jpg";

    /**
     * Holds the path of the image for the current avatar step and is reassigned at each step, so
     * its meaning depends on which result is expected next.
     */
    private String headerUrl;//调用相机拍照的图片路径

    public static final int CHANGE_TYPE_HEADER = 1;
    public static final int CHANGE_TYPE_NICKNAME = 2;
    public static final int CHANGE_TYPE_SEX = 3;
    private Activity mActivity;


    public UserInfoBusiness(Activity context, Bundle savedInstanceState) {
        // Restores the path saved under "headerUrl" when the activity is recreated while the
        // camera or cropper is in front; otherwise the later result could not find its file.
        if (savedInstanceState != null) {
            headerUrl = savedInstanceState.getString("headerUrl");
        }
        mActivity = context;
    }

    /**
     * 修改头像对话框：拍照或从系统相册选择
     */
    public void showChangeHeaderDialog() {

        //设置自定义dialog
        final CustomDialog dialog = new CustomDialog.Builder(mActivity).create();
        final View view = LayoutInflater.from(mActivity).inflate(R.layout.user_header_item, null);
        dialog.setView(view);
        final RelativeLayout camaralayout = (RelativeLayout) view.findViewById(R.id.user_header_camaralayout);
        final RelativeLayout piclayout = (RelativeLayout) view.findViewById(R.id.user_header_piclayout);

        piclayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UmengEvent.onEvent(mActivity, ActionEvent.HEADE_PHOTO);
                dialog.dismiss();
                takePic();
            }
        });
        camaralayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengEvent.onEvent(mActivity, ActionEvent.HEADE_CAMERA);
                dialog.dismiss();
                takePhoto();
            }

        });
        dialog.setNegativeButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Skips showing the dialog when the activity is already finishing, so no dialog is
        // attached to a window that is going away.
        if (!mActivity.isFinishing())
            dialog.show();
    }

    /**
     * 用户昵称
     */
    public void showChangeNickNameDialog() {
        String userName = "";
        // The dialog is pre-filled with the stored nickname, or left empty when no user record
        // exists.
        UserData userData = DbBusiness.getInstance().getUserData();

        if (null != userData) {
            userName = userData.getNickName();
        }
        final View view = LayoutInflater.from(mActivity).inflate(R.layout.update_name_item, null);
        final CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
        builder.setTitle(R.string.user_nickname_edit);
        final EditText nameText = (EditText) view.findViewById(R.id.edit_name);
        nameText.setHint(R.string.user_nickname_tip);
        nameText.setText(userName);
        // Puts the cursor at the end of the name but never past getMaxEms(); for example, a
        // 12-character name with a max of 10 puts it at 10.
        nameText.setSelection(userName.length() > nameText.getMaxEms() ? nameText.getMaxEms() : userName.length());
        builder.setView(view);
        builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {

            String tempName = "";

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                UmengEvent.onEvent(mActivity, ActionEvent.UPDATE_NICKNAME_SURE);
                if (null != nameText) {
                    // Trimmed so that a name of only spaces counts as empty and is rejected with a
                    // toast before any request is sent.
                    tempName = nameText.getText().toString().trim();
                    if (StringUtil.isNullOrEmpty(tempName)) {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.user_nickname_null), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (null != updateUserHeaderListener) {
                        updateUserHeaderListener.onStart(CHANGE_TYPE_NICKNAME);
                    }
                    AccountBusiness.changeNickName(tempName, new DefaultHttpListener<ResponseObjects.SetUserInfoResponseObject>() {
                        @Override
                        public void onResponse(ResponseObjects.SetUserInfoResponseObject object) {
                            if (!ResponseObjectUtil.isEmpty(object)) {
                                // Only the first UserData of a non-empty response is used; it
                                // replaces the local record before success is reported.
                                UserData userData = object.getResponseObject().get(0);
                                if (null != userData) {
                                    DbBusiness.getInstance().insertOrReplaceUserData(userData);
                                    if (null != updateUserHeaderListener) {
                                        updateUserHeaderListener.onSuccess(CHANGE_TYPE_NICKNAME);
                                    }
                                } else if (null != updateUserHeaderListener) {
                                    updateUserHeaderListener.onFail(CHANGE_TYPE_NICKNAME);
                                }
                            } else {
                                if (null != updateUserHeaderListener) {
                                    updateUserHeaderListener.onFail(CHANGE_TYPE_NICKNAME);
                                }
                            }
                        }

                        @Override
                        public void onError(ResponseThrowable throwable) {
                            if (null != updateUserHeaderListener) {
                                updateUserHeaderListener.onFail(CHANGE_TYPE_NICKNAME);
                            }
                        }
                    });

                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog dialog = builder.create();
        if (!mActivity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 修改用户性别
     */
    public void showChangeUserSexDialog() {
        // A one-element array so the click listeners can write the choice. The value 3 means no
        // choice was made, which holds only while neither SEX constant equals 3.
        final int[] tempSex = {3};
        final CustomDialog dialog = new CustomDialog.Builder(mActivity).create();
        final View view = LayoutInflater.from(mActivity).inflate(R.layout.usermanager_data_sex_dialog_item, null);
        dialog.setView(view);
        dialog.setNegativeButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        RelativeLayout boylayout = (RelativeLayout) view.findViewById(R.id.boy);
        RelativeLayout girllayout = (RelativeLayout) view.findViewById(R.id.girl);

        boylayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                tempSex[0] = SetUserInfoRequest.SEX_BOY;
                dialog.dismiss();
            }
        });
        girllayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                tempSex[0] = SetUserInfoRequest.SEX_GIRL;
                dialog.dismiss();
            }
        });
        // The request is sent from the dismiss listener, so both option clicks reach it. Cancel or
        // back leaves the value at 3, and no request is made.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (tempSex[0] != 3) { //性别如果修改,则发起请求
                    if (null != updateUserHeaderListener)
                        updateUserHeaderListener.onStart(CHANGE_TYPE_SEX);
                    AccountBusiness.changeUserSex(tempSex[0], new DefaultHttpListener<ResponseObjects.SetUserInfoResponseObject>() {
                        @Override
                        public void onResponse(ResponseObjects.SetUserInfoResponseObject object) {
                            if (!ResponseObjectUtil.isEmpty(object)) {
                                UserData userData = object.getResponseObject().get(0);
                                if (null != userData) {
                                    DbBusiness.getInstance().insertOrReplaceUserData(userData);
                                    if (null != updateUserHeaderListener)
                                        updateUserHeaderListener.onSuccess(CHANGE_TYPE_SEX);
                                    return;
                                }
                            }
                            if (null != updateUserHeaderListener)
                                updateUserHeaderListener.onFail(CHANGE_TYPE_SEX);
                        }

                        @Override
                        public void onError(ResponseThrowable throwable) {
                            if (null != updateUserHeaderListener)
                                updateUserHeaderListener.onFail(CHANGE_TYPE_SEX);
                        }
                    });
                }

            }
        });
        if (!mActivity.isFinishing()) {
            dialog.show();
        }
    }


    /**
     * 通过相册获得图片。
     */

    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    private void takePic() {
        try {
            // Picking from the gallery needs no output file; this path is replaced in
            // onActivityResult before the crop starts.
            headerUrl = headerFilePath(System.currentTimeMillis());
            //调用相册获取图片
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            mActivity.startActivityForResult(intent, DIALOG_PICPHOTO);
        } catch (Exception e) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.picture_no_installed), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 通过相机拍照获得图片
     */

    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    private void takePhoto() {
        Uri uri;
        try {
            Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            headerUrl = headerFilePath(System.currentTimeMillis());
            // First attempt hands the camera a plain file Uri under the temp path. Any exception
            // falls through to the retry below.
            uri = Uri.fromFile(new File(headerUrl));
            cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            mActivity.startActivityForResult(cameraintent, DIALOG_CAMARA);
        } catch (Exception e) {
            try {
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Retry writes into a "temp" storage folder and, on Android N and later, shares
                // the file through a FileProvider with read and write grants. Older versions keep
                // a file Uri.
                String tempDirPath = StorageUtils.getAbsolutePathWithCreate("temp");
                File photoFile = new File(tempDirPath, System.currentTimeMillis() + IMG_SUFFIX);
                headerUrl = photoFile.getAbsolutePath();
                //兼容7.0，通过FileProvider提供URI
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(mActivity.getBaseContext(), mActivity.getPackageName() + ".fileProvider", photoFile);
                    captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(photoFile);
                }
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                mActivity.startActivityForResult(captureIntent, DIALOG_CAMARA);
            } catch (Exception ex) {
                Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 保存Bundle
     *
     * @param outState
     */
    public void onSaveInstanceState(Bundle outState) {

        if (outState != null) {
            // Saved under the same "headerUrl" key the constructor reads back.
            outState.putString("headerUrl", headerUrl);
        }
    }

    /**
     * 处理Activity的返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not checked; each branch relies instead on the returned data or on the
        // file at headerUrl existing.
        if (requestCode == DIALOG_PICPHOTO) {
            if (null != data && null != data.getData()) {
                // The crop output gets a fresh path one millisecond ahead of the current time. For
                // a camera shot, this keeps it apart from the source file named when the photo was
                // taken.
                headerUrl = headerFilePath(System.currentTimeMillis() + 1);
                startPhotoZoom(data.getData(), null, Uri.fromFile(new File(headerUrl)));
            }
        } else if (requestCode == DIALOG_CAMARA && !TextUtils.isEmpty(headerUrl)) {
            // desfile keeps the camera photo as the crop input, while headerUrl moves to the crop
            // output path that the DIALOG_CAMARA_SET branch will read.
            File desfile = new File(headerUrl);
            headerUrl = headerFilePath(System.currentTimeMillis() + 1);
            if (desfile.exists()) {
                startPhotoZoom(Uri.fromFile(desfile), desfile, Uri.fromFile(new File(headerUrl)));
            }
        } else if (requestCode == DIALOG_CAMARA_SET && !TextUtils.isEmpty(headerUrl)) {
            // Here headerUrl is the crop output, because the cropper was told to write its result
            // to that file rather than return it in the Intent.
            final File desFile = new File(headerUrl);
            if (desFile.exists()) {
                if (null != updateUserHeaderListener) {
                    updateUserHeaderListener.onStart(CHANGE_TYPE_HEADER);
                }
                // Decoding, re-saving and starting the upload run on a new thread so the bitmap
                // work stays off the thread that delivers activity results. The listener callbacks
                // are invoked from the HTTP listener.
                new Thread() {
                    public void run() {
                        super.run();
                        // With a null Intent, the cropped file is decoded and saved again to
                        // headerUrl, which is the same path as desFile here.
                        setPicToView(null, desFile);
                        UmengEvent.onEvent(mActivity, ActionEvent.HEADE_SELECT);
                        AccountBusiness.changeUserHeader(desFile, new DefaultHttpListener<ResponseObjects.SetUserInfoResponseObject>() {
                            @Override
                            public void onResponse(ResponseObjects.SetUserInfoResponseObject object) {
                                if (!ResponseObjectUtil.isEmpty(object)) {
                                    UserData userData = object.getResponseObject().get(0);
                                    if (null != userData) {
                                        DbBusiness.getInstance().insertOrReplaceUserData(userData);
                                        if (null != updateUserHeaderListener) {
                                            updateUserHeaderListener.onSuccess(CHANGE_TYPE_HEADER);
                                        }
                                        return;
                                    }
                                }
                                if (null != updateUserHeaderListener) {
                                    updateUserHeaderListener.onFail(CHANGE_TYPE_HEADER);
                                }
                            }

                            @Override
                            public void onError(ResponseThrowable throwable) {
                                if (null != updateUserHeaderListener) {
                                    updateUserHeaderListener.onFail(CHANGE_TYPE_HEADER);
                                }
                            }
                        });
                    }
                }.start();
            }
        }
    }

    /**
     * 设置文件路径
     *
     * @param id
     * @return
     */

    public static String headerFilePath(long id) {
        // Builds the path by appending the id and ".jpg" to SystemConst.TMP_FILE; for example, id
        // 42 gives TMP_FILE + "42.jpg".
        String tempheaderUrl = SystemConst.TMP_FILE + id;
        tempheaderUrl += IMG_SUFFIX;
        return tempheaderUrl;
    }

    private void release() {
        headerUrl = null;
    }

    /**
     * 修改头像，拍照或选择图片后跳转到修改图片界面
     */

    public void startPhotoZoom(Uri uri, File desfile, Uri saveUri) {
        try {
            // 尝试修改头像
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // crop为true是设置在开启的intent中设置显示的view可以剪裁
            intent.putExtra("crop", "true");
            // aspectX,aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX,outputY 是剪裁图片的宽高
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
            intent.putExtra("noFaceDetection", true); // no face detection
            // With "return-data" set to false, the crop result is read only from saveUri, which is
            // why the upload branch calls setPicToView with a null Intent.
            intent.putExtra("return-data", false);
            mActivity.startActivityForResult(intent, DIALOG_CAMARA_SET);
        } catch (Exception e) {
            Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 将图片保存到headerUrl路径
     */

    private void setPicToView(Intent picdata, File desfile) {
        // A null Intent means the image is read from desfile. Otherwise the bitmap is taken from
        // the "data" extra and scaled to HEADER_WIDTH by HEADER_HEIGHT. Either way it is written
        // to headerUrl.
        if (picdata == null) {
            Bitmap photo = BitmapUtil.decodeUriAsBitmap(mActivity, Uri.fromFile(desfile));
            if (photo != null) {
                BitmapHelper.save(photo, headerUrl, null);
            }
        } else {
            Bundle bundle = picdata.getExtras();
            if (bundle != null) {
                Bitmap photo = bundle.getParcelable("data");
                if (photo != null) {
                    photo = Bitmap.createScaledBitmap(photo, HEADER_WIDTH, HEADER_HEIGHT, true);
                    BitmapHelper.save(photo, headerUrl, null);
                }
            }
        }
    }


    /**
     * Optional; every callback site checks it for null, so the flows also run when no listener is
     * set.
     */
    private UpdateUserHeaderListener updateUserHeaderListener;

    /**
     * 设置用户修改操作的回调
     *
     * @param updateUserHeaderListener
     */
    public void setUpdateUserHeaderListener(UpdateUserHeaderListener updateUserHeaderListener) {
        this.updateUserHeaderListener = updateUserHeaderListener;
    }

    /**
     * Each callback receives one of CHANGE_TYPE_HEADER, CHANGE_TYPE_NICKNAME or CHANGE_TYPE_SEX.
     * Each flow calls onStart first, then exactly one of onSuccess or onFail.
     */
    public interface UpdateUserHeaderListener {

        /**
         * 开启上传操作
         *
         * @param type
         */
        public void onStart(int type);

        /**
         * 上传成功
         *
         * @param type
         */
        public void onSuccess(int type);

        /**
         * 上传失败
         *
         * @param type
         */
        public void onFail(int type);
    }
}
