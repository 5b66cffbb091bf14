/*
 * Routes every string constant through one shared StringDecoder instance with a fixed key and
 * returns its decoded text.
 */
package dorralin.pro;

import text.codec.api.common.decode.StringDecoder;

public final class Strings {
    private static final StringDecoder decoder = new StringDecoder();

    // Decodes an obfuscated string constant
    public static String decode(String encoded) {
        return decoder.decode(encoded, "DorralinPro");
    }
}
