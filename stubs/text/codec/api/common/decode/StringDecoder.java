/*
 * Stand-in for the string-hiding runtime (text.codec.api.common.decode.StringDecoder), which is not
 * served. The program's literals were hidden behind Strings.decode; this stand-in decodes nothing:
 * decode returns the text it is given, untouched.
 */
package text.codec.api.common.decode;

public class StringDecoder {

    public String decode(String text, String key) {
        return text;
    }
}
