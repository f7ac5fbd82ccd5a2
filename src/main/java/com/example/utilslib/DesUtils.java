package com.example.utilslib;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES as the call socket's protocol uses it: the call's channel comes DES-encrypted (ECB, PKCS5
 * padding) and Base64-encoded. The key is the setting "app.des.key" (system property), the one the
 * server encrypts with.
 */
public class DesUtils {
    public static final String DEFAULT_KEY = "zwy@2019";

    public static String decrypt(String text) throws Exception {
        byte[] key = System.getProperty("app.des.key", DEFAULT_KEY).getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
        return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
