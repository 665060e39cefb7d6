/*
 * Base for CryptoHelper implementations; adds a static generator of random AES keys returned as
 * Base64 text.
 */
package app.util3;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public abstract class AesKeyBase implements CryptoHelper {
    /**
     * An unsupported keySize makes init throw an uncaught InvalidParameterException; 256 bits give
     * 32 bytes, or 44 Base64 characters with no line break.
     */
    public static String generateKey(int keySize) {
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            // 128, 192 or 256 bits
            keyGen.init(keySize);
            SecretKey secretKey = keyGen.generateKey();
            return Base64.encodeToString(secretKey.getEncoded(),Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            Logger2.error(AesKeyBase.class.getSimpleName(), e);
            return null;
        }
    }
}
