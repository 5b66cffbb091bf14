package dorralin.pro.Widget.config;

import org.json.JSONObject;

// Asks for the value under a key as a JSON object.
public interface ObjectCallback extends Callback<JSONObject> {
}
