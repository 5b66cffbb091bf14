/*
 * Converts text to and from Base64 of its UTF-8 bytes and applies Unicode normalization; all
 * methods are stateless. encode and decode round-trip any string, e.g. encode("hi") gives "aGk="
 * and decode("aGk=") gives "hi".
 */
package dorralin.pro.Utils;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Base64;

/**
 * The share-code codec: subscription links, QR codes and shared configs carry their JSON as Base64 of its UTF-8
 * bytes (also the encode/decode steps of a source rule and of the tool page). normalize folds full-width and
 * compatibility forms (NFKC) so that titles compare alike.
 */
public class TextCodec {

    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    // throws IllegalArgumentException when the text is not a code (any character outside Base64)
    public static String decode(String code) {
        // Decoded bytes that are not valid UTF-8 are replaced with the replacement character
        // rather than rejected.
        return new String(Base64.getDecoder().decode(code), StandardCharsets.UTF_8);
    }

    public static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFKC);
    }
}
