/*
 * Computes the MD5 digest of a string's bytes in the platform default charset and returns it as
 * lowercase hex, two characters per digest byte, so the result is always 32 characters.
 */
package com.evrelor.client.android.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String md5(String string) throws NoSuchAlgorithmException {
        byte[] bytesOfMessage = string.getBytes();

        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(bytesOfMessage);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; ++i) {
            // toHexString sign-extends negative bytes, so byte -128 gives "ffffff80". The branches
            // below keep exactly two digits: 0x05 becomes "05", and "ffffff80" is cut to "80".
            String digestString = Integer.toHexString(digest[i]);

            if (digestString.length() == 1)
            {
                sb.append("0").append(digestString.charAt((digestString.length() - 1)));
            }
            else
            {
                sb.append(digestString.substring(digestString.length() - 2));
            }
        }
        return sb.toString();
    }
}
