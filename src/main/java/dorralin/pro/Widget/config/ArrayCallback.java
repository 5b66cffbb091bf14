package dorralin.pro.Widget.config;

import org.json.JSONArray;

// Asks for the value under a key as a JSON array.
public interface ArrayCallback extends Callback<JSONArray> {
}
