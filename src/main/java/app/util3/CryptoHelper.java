/*
 * Contract for encrypting, decrypting and hashing text and for setting the key and IV; encrypt,
 * decrypt and hash may throw.
 */
package app.util3;

public interface CryptoHelper {
    public String encrypt(String plainText) throws Exception;
    public String getKey();
    public void setKeys(byte[] key, byte[] iv);
    public void setIv(String iv);
    public String decrypt(String encryptedText) throws Exception;
    public String hash(String data) throws Exception;
}
