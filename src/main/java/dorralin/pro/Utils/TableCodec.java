/*
 * decodeAny tests the input against two decoded patterns and sends it either to lookupValue, a
 * search through two parallel twelve-entry tables, or to decodeDigits, which builds text from
 * per-digit and positional tables. An input matching neither pattern is returned unchanged.
 */
package dorralin.pro.Utils;

import dorralin.pro.Strings;

public class TableCodec {
    public static String decodeDigits(String input) {
        String[] digits = new String[] { Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode("") };
        String[] tizes = new String[] { Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode("") };
        String szam = "";
        int length=input.length();
        for (int i = 0; i < length; i++) {
            // Subtracting 48 (the code of '0') turns a character from '0' to '9' into an index
            // from 0 to 9 for digits.
            int val = (int) input.charAt(i) - 48;
            // A zero in the last position adds nothing, any other zero adds digits[0], and a
            // nonzero last digit adds only its digit entry.
            if (val == 0 || i == length-1) {
                if (val == 0 && i == length-1) {
                    szam += "";
                } else {
                    szam += digits[val];
                }
            } else {
                // The positional entry is indexed from the right; tizes has ten entries, so this
                // index stays in range only for inputs of at most 11 characters. Example: for
                // "305", i=0 appends digits[3]+tizes[1], i=1 appends digits[0], and i=2 appends
                // digits[5].
                szam += digits[val] + tizes[(length-2) - i];
            }
        }
        return szam;
    }

    public static String decodeAny(String input) {
        if (input.matches(Strings.decode("")))
            return lookupValue(input);
        else if (input.matches(Strings.decode("")))
            return decodeDigits(input);
        return input;
    }
    public static String lookupValue(String key) {
        String[] ezreseseg = new String[] { Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode("") };
        String[] szazasegek = new String[] { Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode("") };
        // Linear search in which the first equal key wins; its value comes from the same index of
        // the second array, and null means no key matched.
        for (int i = 0; i < 12; i++) {
            if (ezreseseg[i].equals(key)) {
                return szazasegek[i];
            }
        }
        return null;
    }
}
