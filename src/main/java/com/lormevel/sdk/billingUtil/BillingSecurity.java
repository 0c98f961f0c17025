/*
 * Verifies Play's RSA signature on a purchase's signed data using the game's licence key. Every
 * failure path returns false and logs a warning under the SDK tag, with the product id.
 */
package com.lormevel.sdk.billingUtil;

import android.util.Base64;
import android.util.Log;

import com.lormevel.sdk.utils.SDKConstant;
import com.lormevel.sdk.utils.SDKStringUtil;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks Play's signature of a purchase against the game's Play licence key (X.509, base64).
 */
public class BillingSecurity {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * False on any empty or malformed input, as on a signature that doesn't match.
     */
    public static boolean verifyPurchase(String productId, String base64PublicKey, String signedData, String signature) {
        // These checks happen before any crypto work, so an empty key, data or signature is
        // refused without an exception.
        if (SDKStringUtil.isNullOrEmpty(base64PublicKey) || SDKStringUtil.isNullOrEmpty(signedData) || SDKStringUtil.isNullOrEmpty(signature)) {
            Log.w(SDKConstant.GAME_LOG_TAG, "verifyPurchase: missing key, data or signature for " + productId);
            return false;
        }
        try {
            // The key is decoded from base64 and parsed as an X.509 public key. Bad base64 raises
            // IllegalArgumentException and a key that won't parse raises a
            // GeneralSecurityException; both end in the catch.
            PublicKey publicKey = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(publicKey);
            // The exact bytes that Play signed must be passed in. Re-serialised JSON, or a
            // different encoding, makes verify return false.
            verifier.update(signedData.getBytes(SDKConstant.SDK_API_ENCODING));
            // A wrong signature returns false; one that is malformed throws and is also caught.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            Log.w(SDKConstant.GAME_LOG_TAG, "verifyPurchase: " + productId + " refused: " + e);
            return false;
        }
    }
}
