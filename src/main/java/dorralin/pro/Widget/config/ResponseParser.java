/*
 * Stateless: parseResponse checks by parsing and returns text, so callers parse it again.
 */
package dorralin.pro.Widget.config;

import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.Utils.TextCodec;

public class ResponseParser {

    /**
     * Turns a downloaded subscription or configuration body into the JSON text of its object: the body itself when it
     * is a JSON object, else the share-code form (TextCodec) the app gives subscriptions. Null when neither is.
     */
    public static String parseResponse(String content, String url) {
        if (content == null) return null;
        String text = content.trim();
        try {
            // The parsed object is thrown away; parsing only serves as the test.
            new JSONObject(text);
            return text;
        } catch (JSONException e) {
            try {
                text = TextCodec.decode(text).trim();
                new JSONObject(text);
                return text;
            } catch (JSONException | IllegalArgumentException e1) {
                return null;
            }
        }
    }
}
