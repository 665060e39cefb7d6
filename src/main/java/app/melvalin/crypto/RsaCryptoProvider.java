package app.melvalin.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.util3.AesKeyBase;

/**
 * Session crypto for the broker's trading API. The session key is a random AES key (Base64, set
 * through setIv); encrypt() seals it with the broker's RSA public key (DER, from setKeys) for the
 * AALogin exchange. hash() and decrypt() seal and open request and reply payloads with the session
 * key: AES/CBC/PKCS5Padding, a random 16-byte IV in front of the cipher text, all Base64 (no wrap).
 */
public class RsaCryptoProvider extends AesKeyBase {
    private String sessionKey;
    private PublicKey publicKey;
    private PrivateKey privateKey;
    private final SecureRandom random = new SecureRandom();

    @Override
    public String encrypt(String plainText) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    @Override
    public String getKey() {
        return sessionKey;
    }

    @Override
    public void setKeys(byte[] key, byte[] iv) {
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            if (key != null) {
                publicKey = factory.generatePublic(new X509EncodedKeySpec(key));
            }
            if (iv != null) {
                privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(iv));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("RSA key not readable", e);
        }
    }

    @Override
    public void setIv(String iv) {
        this.sessionKey = iv;
    }

    @Override
    public String decrypt(String encryptedText) throws Exception {
        byte[] all = Base64.decode(encryptedText, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, aesKey(), new IvParameterSpec(all, 0, 16));
        return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }

    @Override
    public String hash(String data) throws Exception {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[16 + body.length];
        System.arraycopy(iv, 0, all, 0, 16);
        System.arraycopy(body, 0, all, 16, body.length);
        return Base64.encodeToString(all, Base64.NO_WRAP);
    }

    private SecretKeySpec aesKey() {
        return new SecretKeySpec(Base64.decode(sessionKey, Base64.NO_WRAP), "AES");
    }
}
