/*
 * Computes a lowercase hex MD5 string for a file and hands it to the sub tasks. For a path ending
 * in ".zip" it hashes the unzipped contents of all entries as one stream. Any other file is hashed
 * through Utils.getMD5.
 */
package com.valletro.dgen.task;

import com.valletro.dgen.tools.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileDigestTransformTask extends AbstractTask<File, String> {

    @Override
    protected String workImpl(File sInput) {
        // If it's zip file, check digest of every file in the zip.
        String sMD5;
        try {
            // The suffix check is case-sensitive, so "a.ZIP" is hashed as a plain file.
            if (sInput.getAbsolutePath().endsWith(".zip")) {
                ZipFile oZipFile = new ZipFile(sInput);
                try {
                    Enumeration<? extends ZipEntry> entries = oZipFile.entries();

                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    byte[] aBuf = new byte[8192];
                    List<String> vEntries = new ArrayList<String>();
                    while (entries.hasMoreElements()) {
                        vEntries.add(entries.nextElement().getName());
                    }
                    // Sorting entry names makes the digest independent of the order of entries
                    // inside the archive, though names themselves are not hashed.
                    Collections.sort(vEntries);
                    for (String sEntries : vEntries) {
                        InputStream ins = oZipFile.getInputStream(oZipFile.getEntry(sEntries));
                        while (true) {
                            int iRead = ins.read(aBuf);
                            if (iRead <= 0) {
                                break;
                            }
                            digest.update(aBuf, 0, iRead);
                        }
                    }
                    byte[] abMD5Sum = digest.digest();
                    // Signum 1 keeps the number positive, so a digest whose first bit is set does
                    // not print with a minus sign.
                    BigInteger bigInt = new BigInteger(1, abMD5Sum);

                    sMD5 = bigInt.toString(16);
                } finally {
                    oZipFile.close();
                }
                // BigInteger drops leading zero digits. A digest whose first byte is 0x0a prints
                // as 31 hex digits and gets one "0" prepended here to reach 32.
                while (sMD5.length() < 32) {
                    sMD5 = "0" + sMD5;
                }
                return sMD5;
            } else {
                FileInputStream ins = new FileInputStream(sInput);
                try {
                    sMD5 = Utils.getMD5(ins);
                } finally {
                    ins.close();
                }
                return sMD5;
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an error. An empty string goes to the children, the same value a null
        // input produces.
        return "";

    }

    @Override
    protected String workOnNullInput() {
        return "";
    }

}
