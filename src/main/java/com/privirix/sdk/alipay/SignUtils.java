package com.privirix.sdk.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {

    private static final String ALGORITHM = "RSA";

    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     * Signs the content with the PKCS#8 private key given in Base64; the signature is Base64 too.
     * Returns null when the key or the signing fails.
     */
    public static String sign(String content, String privateKey) {
        try {
            // Expects the key as Base64 of a PKCS#8 encoding; anything else ends in the catch.
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance(ALGORITHM).generatePrivate(spec);
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(key);
            // Content is signed as UTF-8 bytes, so a verifier must hash the same encoding.
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the signature on one line with no trailing newline.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null on any failure, including a malformed key, so callers must check the
        // result.
        return null;
    }
}
