/*
 * Converts between text and hex escape sequences. unescapeUnicode replaces every match of a
 * decoded pattern with the character named by the hex in its first group, and escapeUnicode writes
 * each character as a decoded prefix followed by its hex code.
 */
package dorralin.pro.Utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dorralin.pro.Strings;

public class UnicodeEscaper {
    private final static String unicodeEscapePattern = Strings.decode("");
    public static String unescapeUnicode(String inputStr) {
        String result=inputStr;
        if (!TextUtils.isEmpty(result) && result.matches(Strings.decode(""))) {
            StringBuilder sb = new StringBuilder(result);
            Pattern p = Pattern.compile(unicodeEscapePattern);
            Matcher m = p.matcher(result);

            int iter = 0;
            while (m.find()) {
                int ch = Integer.parseInt(m.group(1), 16);
                // Match positions refer to the original string while the builder shrinks by 5 with
                // each replacement, so the running offset is subtracted; this works only when
                // every match is six characters long. Example: a second match starting at 6 is
                // replaced at builder position 1.
                sb.replace(m.start() - iter, m.end() - iter, String.valueOf((char) ch));
                iter += 5;
            }
            result = sb.toString();
        }
        return result;
    }
    public static String escapeUnicode(String inputStr) {
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < inputStr.length(); i ++){
            // The prefix depends on whether the character is below 256, and toHexString adds no
            // zero padding, so 'A' becomes the prefix plus "41".
            buffer.append(Strings.decode(inputStr.charAt(i) < 256 ? "" : ""));
            buffer.append(Integer.toHexString(inputStr.charAt(i)));
        }
        return buffer.toString();
    }

}
