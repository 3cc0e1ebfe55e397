/*
 * Updates the user profile through a POST whose values travel as field parameters. Only the values
 * that were set are sent, and sex uses -1 for "not set". The image file is read and Base64-encoded
 * once, in the constructor. The one-argument constructor leaves every other field unset, giving an
 * image-only update.
 */
package com.taldatec.changduvoice.mine.request;

import android.text.TextUtils;
import android.util.Base64;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultPostRequestor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

public class SetUserInfoRequest extends DefaultPostRequestor<ResponseObjects.SetUserInfoResponseObject> {

    private String nkname;
    private int sex = -1;
    private String email;
    private String province;
    private String city;
    private String country;
    private String birthday;
    private String img;

    /**
     * Values callers pass as sex; the constructor stores any int without checking it.
     */
    public static final int SEX_BOY = 1;
    public static final int SEX_GIRL = 2;
    public static final int SEX_SECRET = 3;

    public SetUserInfoRequest(String nkname, int sex, File imgFile, String email,
            String province, String city, String county, String birthday) {
        this.nkname = nkname;
        this.sex = sex;
        this.email = email;
        this.province = province;
        this.city = city;
        // The county argument is stored in country and sent under the "country" key.
        this.country = county;
        this.birthday = birthday;
        // A null or missing file leaves img null, so no "img" field is sent.
        if (imgFile != null && imgFile.exists()) {
            img = fileToBase64(imgFile);
        }
    }

    public SetUserInfoRequest(File imgFile) {
        if (imgFile != null && imgFile.exists()) {
            img = fileToBase64(imgFile);
        }
    }

    public static String fileToBase64(File imgFile) {
        InputStream inputStream = null;
        String encodeString = null;
        try {
            inputStream = new FileInputStream(imgFile);
            // available() sizes the buffer and a single read fills it; encoding uses the count
            // actually read. An empty file gives a zero-length buffer and an empty string, which
            // getCustomFieldParams skips.
            byte[] bytes = new byte[inputStream.available()];
            int length = inputStream.read(bytes);
            // Base64.DEFAULT wraps long output with line breaks; three bytes encode to four
            // characters.
            encodeString = Base64.encodeToString(bytes, 0, length, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return encodeString;

    }

    @Override
    public int getActionId() {
        return 30011;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        // Returns null because this POST carries all of its values in getCustomFieldParams.
        return null;
    }

    @Override
    public LinkedHashMap<String, String> getCustomFieldParams() {
        LinkedHashMap<String, String> nameValuePairs = new LinkedHashMap<String, String>();
        if (!TextUtils.isEmpty(nkname)) {
            nameValuePairs.put("nkname", nkname);
        }
        // Any value other than -1 is sent as text, e.g. SEX_GIRL gives "sexy"="2".
        if (sex != -1) {
            nameValuePairs.put("sexy", String.valueOf(sex));
        }
        if (!TextUtils.isEmpty(email)) {
            nameValuePairs.put("email", email);
        }
        if (!TextUtils.isEmpty(province)) {
            nameValuePairs.put("province", province);
        }
        if (!TextUtils.isEmpty(city)) {
            nameValuePairs.put("city", city);
        }
        if (!TextUtils.isEmpty(country)) {
            nameValuePairs.put("country", country);
        }
        if (!TextUtils.isEmpty(birthday)) {
            nameValuePairs.put("birthday", birthday);
        }
        if (!TextUtils.isEmpty(img)) {
            nameValuePairs.put("img", img);
        }
        return nameValuePairs;
    }

}
