package dorralin.pro.Utils;

import java.math.BigInteger;
import java.security.MessageDigest;

import dorralin.pro.Strings;

public class HashUtils {

    public static String hash(String artist) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(Strings.decode(""));
            messageDigest.update(artist.getBytes());
            return new BigInteger(1, messageDigest.digest()).toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return artist;
    }

    // Keeps only the last 49 characters of long hashes
    public static String shortHash(String artist) {
        String hashed = hash(artist);
        if(hashed.length() >= 50) {
            hashed = hashed.substring(hashed.length() - 49);
        }
        return hashed;
    }
    public static String encodeParts(String artist) {
        String searchStr=artist;
        if (searchStr.matches(Strings.decode("")))
            searchStr = searchStr.replaceAll(Strings.decode(""), "");
        StringBuilder sb = new StringBuilder();
        String[] artist1 = searchStr.split(Strings.decode(""));
        for (int i = 0; i < artist1.length; i++) {
            sb.append(Strings.decode("") + shortHash(artist1[i]));
        }
        return sb.toString();
    }

}
