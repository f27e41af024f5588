/*
 * Small string helpers: they read a whole stream into a string, truncate text for display, and use
 * Android's email and phone patterns to validate an address or to reject chat messages that carry
 * contact details.
 */
package com.evrelor.client.android.utils;

import android.util.Patterns;

import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class StringUtils {

    public static String convertStreamToString(InputStream is) {
        String result = "";
        try
        {
            // The \A delimiter matches only at the start of input, so the first token is the whole
            // stream decoded as UTF-8. An empty stream yields an empty string.
            Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
            result = s.hasNext() ? s.next() : "";
        }
        catch (NoSuchElementException nse)
        {
            result = "";
        }
        return result;
    }

    public static String cutLongText(String text, int size) {
        // Null passes through unchanged. "abcdef" with size 3 returns "abc..", so a cut result is
        // two characters longer than size.
        if (text != null && text.length() > size) {
            return text.substring(0, size) + "..";
        } else {
            return text;
        }
    }

    public static boolean isMailAddressValid(CharSequence mailAdress) {
        // matches() requires the whole sequence to be one address. containsMailAddress uses find()
        // to accept an address anywhere.
        return Patterns.EMAIL_ADDRESS.matcher(mailAdress).matches();
    }

    public static boolean isChatMessageValid(CharSequence message) {
        // Any "@" or any listed mail domain fails the message even without a full address. The
        // pattern checks then catch the rest, including phone numbers.
        return !message.toString().contains("@") &&
                !message.toString().contains("gmail.com") &&
                !message.toString().contains("hotmail.com") &&
                !message.toString().contains("hotmail.fr") &&
                !message.toString().contains("live.fr") &&
                !message.toString().contains("yahoo.fr") &&
                !message.toString().contains("yahoo.com") &&
                !containsMailAddress(message) &&
                !containsPhone(message);
    }

    public static boolean containsMailAddress(CharSequence charSequence) {
        return Patterns.EMAIL_ADDRESS.matcher(charSequence).find();
    }

    public static boolean containsPhone(CharSequence charSequence) {
        return Patterns.PHONE.matcher(charSequence).find();
    }
}
