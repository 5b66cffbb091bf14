/*
 * hash turns text into a hex string using a MessageDigest whose algorithm is decoded at runtime,
 * and returns the input unchanged if anything throws. shortHash trims long results to their last
 * 49 characters, and encodeParts hashes each piece of the split input and joins the pieces, each
 * behind a decoded prefix.
 */
package dorralin.pro.Utils;

import java.math.BigInteger;
import java.security.MessageDigest;

import dorralin.pro.Strings;

public class HashUtils {

    public static String hash(String text) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(Strings.decode(""));
            messageDigest.update(text.getBytes());
            // Signum 1 keeps the number positive, but toString(16) drops leading zeros, so a
            // digest starting with bytes 00 1f yields text starting "1f" and lengths vary.
            return new BigInteger(1, messageDigest.digest()).toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    // Keeps only the last 49 characters of long hashes
    public static String shortHash(String text) {
        String hashed = hash(text);
        // Example: a 64-character hex string becomes its last 49 characters; a 49-character one is
        // left unchanged.
        if(hashed.length() >= 50) {
            hashed = hashed.substring(hashed.length() - 49);
        }
        return hashed;
    }
    public static String encodeParts(String text) {
        String searchStr=text;
        // The decoded pattern is removed only when the whole input matches the first decoded
        // regex.
        if (searchStr.matches(Strings.decode("")))
            searchStr = searchStr.replaceAll(Strings.decode(""), "");
        StringBuilder sb = new StringBuilder();
        String[] parts = searchStr.split(Strings.decode(""));
        for (int i = 0; i < parts.length; i++) {
            sb.append(Strings.decode("") + shortHash(parts[i]));
        }
        return sb.toString();
    }

}
