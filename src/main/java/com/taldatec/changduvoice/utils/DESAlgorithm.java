package com.taldatec.changduvoice.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) of the passwords that the app's protocol sends; the text is Base64.
 */
public class DESAlgorithm {

    private static final DESAlgorithm INSTANCE = new DESAlgorithm();

    public static DESAlgorithm getInstance() {
        return INSTANCE;
    }

    /** data encrypted with the first eight bytes of key, as Base64; null when it fails. */
    public String encode(String key, String data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
