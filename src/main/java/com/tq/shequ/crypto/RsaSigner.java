/*
 * Signs a UTF-8 payload with SHA1WithRSA using a Base64 PKCS#8 private key, and returns the
 * signature in Base64, or null on failure.
 */
package com.tq.shequ.crypto;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {
    public static String sign(String payload, String privateKey) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64Codec.decode(privateKey));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey key = keyFactory.generatePrivate(keySpec);
            Signature sig = Signature.getInstance("SHA1WithRSA");
            sig.initSign(key);
            sig.update(payload.getBytes("UTF-8"));
            return Base64Codec.encode(sig.sign());

        } catch (Exception e) {
            // Any failure, including a key string that Base64Codec rejects as null, is printed and
            // then reported as null.
            e.printStackTrace();
            return null;
        }
    }
}
