/*
 * Checks that TextCodec round-trips JSON through a code drawn from the Base64 alphabet, rejects
 * other text with IllegalArgumentException, and that normalize folds full-width characters.
 */
package dorralin.pro.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextCodecTest {

    // SubscribeActivity's share link and QR code, read back by subscribeFromLink / HomeActivity
    @Test
    public void shareCodeRoundTripsJson() {
        // The non-ASCII character and the query's & and = exercise multi-byte text and characters
        // that a link would otherwise need to escape.
        String json = "{\"url\":\"http://127.0.0.1:8080/源.json?a=1&b=2\"}";
        String code = TextCodec.encode(json);
        assertTrue(code.matches("[A-Za-z0-9+/=]+"));
        assertEquals(json, TextCodec.decode(code));
    }

    // ToolActivity.tryDecodeInput and subscribeFromLink catch it
    @Test(expected = IllegalArgumentException.class)
    public void decodeRejectsTextThatIsNoCode() {
        TextCodec.decode("not a code!");
    }

    // TitleMatcher.cleanText: full-width forms compare alike
    @Test
    public void normalizeFoldsFullWidth() {
        // The full-width letters, digits and ideographic space all fold to their ASCII forms.
        assertEquals("Abc 12", TextCodec.normalize("Ａｂｃ　１２"));
    }
}
