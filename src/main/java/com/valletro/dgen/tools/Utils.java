package com.valletro.dgen.tools;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers of the static-data generation tasks.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * MD5 of everything the stream holds, as 32 lower-case hex digits (the digest format of the
     * data.properties files). The stream is read to its end and left open.
     */
    public static String getMD5(InputStream ins) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] buf = new byte[8192];
        for (int n; (n = ins.read(buf)) > 0; ) {
            digest.update(buf, 0, n);
        }
        String md5 = new BigInteger(1, digest.digest()).toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }
}
