/*
 * Static helpers that select, compare, combine and filter JSON configuration documents made of
 * named sections. Some sections are arrays of objects matched by a per-section key field, and the
 * rest are objects whose entries are keyed by name. ConfigManager uses pickKeys to select
 * sections, diffSections to drop entries already held locally, mergeConfigs to join documents with
 * the earlier document winning, and filterSections to drop entries whose flag is false. Several
 * helpers change and return their arguments instead of building copies, so results can share
 * objects with the inputs.
 */
package dorralin.pro.Widget.config;

import android.content.Context;
import android.widget.Toast;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.Strings;

public class JsonMerger {
    /**
     * Fixes which sections mergeConfigs keeps and the order it writes them in.
     */
    private static final String[] sectionKeys = {Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""),Strings.decode(""), Strings.decode("")};

    /**
     * Starts from a deep copy of incoming made by a string round trip, so incoming sections that
     * are unknown, or absent from current, pass through unchanged. For object sections
     * removeKeysFrom edits incoming's own section: with current {s:{a:1}} and incoming
     * {s:{a:2,b:3}}, s becomes {b:3}.
     */
    public static JSONObject diffSections(JSONObject current, JSONObject incoming) throws JSONException {
        JSONObject merged = new JSONObject(incoming.toString());
        Iterator<String> keys = incoming.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (isKnownKey(key) && current.has(key)) {
                Object difference;
                if (key.equals(Strings.decode(""))) {
                    // Array sections are compared by an identifying field chosen per section.
                    difference = arrayDifference(Strings.decode(""), current.getJSONArray(key), incoming.getJSONArray(key));
                } else if (key.equals(Strings.decode(""))) {
                    difference = arrayDifference(Strings.decode(""), current.getJSONArray(key), incoming.getJSONArray(key));
                } else if (key.equals(Strings.decode(""))) {
                    difference = arrayDifference(Strings.decode(""), current.getJSONArray(key), incoming.getJSONArray(key));
                } else {
                    difference = removeKeysFrom(current.getJSONObject(key), incoming.getJSONObject(key));
                }
                merged.put(key, difference);
            }
        }
        return merged;
    }

    /**
     * Keeps each candidate whose key field matches no existing item, in candidate order. For
     * example, with existing ids [x] and candidates [x,y] the result is [y], and duplicate
     * candidates are both kept. Any item without the field throws JSONException.
     */
    public static JSONArray arrayDifference(String keyField, JSONArray existing, JSONArray candidates) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < candidates.length(); i++) {
            JSONObject candidate = candidates.getJSONObject(i);
            String candidateKey = candidate.getString(keyField);
            boolean found = false;
            for (int j = 0; j < existing.length(); j++) {
                JSONObject existingItem = existing.getJSONObject(j);
                if (candidateKey.equals(existingItem.getString(keyField))) {
                    found = true;
                }
            }
            if (!found) {
                result.put(candidate);
            }
        }
        return result;
    }

    /**
     * Changes secondary in place and returns it, so callers see the removal in the object they
     * passed.
     */
    public static JSONObject removeKeysFrom(JSONObject primary, JSONObject secondary) {
        Iterator<String> keys = primary.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (secondary.has(key)) {
                secondary.remove(key);
            }
        }
        return secondary;
    }

    public static boolean isKnownKey(String key) {
        return key.equals(Strings.decode("")) || key.equals(Strings.decode("")) || key.equals(Strings.decode("")) || key.equals(Strings.decode("")) || key.equals(Strings.decode("")) || key.equals(Strings.decode(""));
    }

    /**
     * The rules object maps a section name to a list of entry names, and each listed entry present
     * in source gets the action tied to the section. The hashCode switch followed by equals
     * chooses the action the way a string switch does, and an unmatched section leaves action at
     * -1, so no change is made.
     */
    public static JSONObject applyRules(Context context, String section, JSONObject rules, JSONObject source) throws JSONException {
        int action;
        JSONArray ruleArray = rules.optJSONArray(section);
        // Without rules for the section, source is returned untouched.
        if (ruleArray == null || ruleArray.length() == 0) {
            return source;
        }
        JSONObject result = new JSONObject();
        for (int i = 0; i < ruleArray.length(); i++) {
            String rule = ruleArray.getString(i);
            if (source.has(rule)) {
                action = -1;
                switch (section.hashCode()) {
                    case -1268789356:
                        if (section.equals(Strings.decode(""))) {
                            action = 0;
                        }
                        break;
                    case 3417674:
                        if (section.equals(Strings.decode(""))) {
                            action = 2;
                        }
                        break;
                    case 3536286:
                        if (section.equals(Strings.decode(""))) {
                            action = 3;
                        }
                        break;
                    case 94756344:
                        if (section.equals(Strings.decode(""))) {
                            action = 1;
                        }
                        break;
                    default:
                        break;
                }
                switch (action) {
                    case 0:
                        source.remove(rule);
                        // Action 0 removes the entry and announces each removal with a toast.
                        Toast.makeText(context, rule + Strings.decode(""), Toast.LENGTH_SHORT).show();
                        break;
                    case 1: {
                        JSONObject item = source.getJSONObject(rule);
                        // Actions 1 and 2 set a flag on the nested entry itself, so the following
                        // putOpt only stores the same object again.
                        item.putOpt(Strings.decode(""), Boolean.FALSE);
                        source.putOpt(rule, item);
                        break;
                    }
                    case 2: {
                        JSONObject item = source.getJSONObject(rule);
                        item.putOpt(Strings.decode(""), Boolean.TRUE);
                        source.putOpt(rule, item);
                        break;
                    }
                    case 3:
                        // Action 3 moves the entry out of source into result, in rule order.
                        result.putOpt(rule, source.getJSONObject(rule));
                        source.remove(rule);
                        break;
                    default:
                        break;
                }
            }
        }
        // For this one section the result is the moved entries followed by the remaining source
        // entries, which puts the listed entries first. Each remaining value must be an object.
        if (section.equals(Strings.decode(""))) {
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.putOpt(key, source.getJSONObject(key));
            }
            return result;
        }
        return source;
    }

    /**
     * An empty existing array returns additions itself; otherwise additions whose key value is new
     * are appended to existing in place. For example, existing ids [a] and additions [a,b] give
     * [a,b].
     */
    public static JSONArray appendUnique(String key, JSONArray existing, JSONArray additions) throws JSONException {
        if (existing.length() == 0) {
            return additions;
        }
        LinkedList<String> keys = new LinkedList<>();
        for (int i = 0; i < existing.length(); i++) {
            keys.add(existing.getJSONObject(i).getString(key));
        }
        for (int j = 0; j < additions.length(); j++) {
            JSONObject addition = additions.getJSONObject(j);
            String val = addition.getString(key);
            if (!keys.contains(val)) {
                existing.put(addition);
            }
        }
        return existing;
    }

    /**
     * Keeps every value already in base and adds only missing keys: base {a:1} with additions
     * {a:2,b:3} gives {a:1,b:3}. An empty base returns additions itself.
     */
    public static JSONObject fillMissing(JSONObject base, JSONObject additions) throws JSONException {
        if (base.length() == 0) {
            return additions;
        }
        Iterator<String> keys = additions.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!base.has(key)) {
                base.put(key, additions.get(key));
            }
        }
        return base;
    }

    /**
     * An empty first returns second as is, including sections outside sectionKeys; otherwise only
     * listed sections appear in the result.
     */
    public static JSONObject mergeConfigs(JSONObject first, JSONObject second) throws JSONException {
        if (first.length() == 0) {
            return second;
        }
        JSONObject merged = new JSONObject();
        for (String section : sectionKeys) {
            String uniqueKey = null;
            if (section.equals(Strings.decode(""))) {
                uniqueKey = Strings.decode("");
            } else if (section.equals(Strings.decode(""))) {
                uniqueKey = Strings.decode("");
            } else if (section.equals(Strings.decode(""))) {
                uniqueKey = Strings.decode("");
            }
            Object result;
            // When both documents have a section, the contents of first win, and the section
            // object or array from first is changed in place.
            if (first.has(section) && second.has(section)) {
                if (uniqueKey != null) {
                    result = appendUnique(uniqueKey, first.getJSONArray(section), second.getJSONArray(section));
                } else {
                    result = fillMissing(first.getJSONObject(section), second.getJSONObject(section));
                }
                merged.put(section, result);
            } else if (first.has(section)) {
                result = first.get(section);
                merged.put(section, result);
            } else if (second.has(section)) {
                result = second.get(section);
                merged.put(section, result);
            }
        }
        return merged;
    }

    /**
     * Drops array items whose flag is false; a missing flag counts as true.
     */
    public static JSONArray filterEnabledArray(JSONArray source) throws JSONException {
        JSONArray enabled = new JSONArray();
        for (int i = 0; i < source.length(); i++) {
            JSONObject rule = source.getJSONObject(i);
            if (rule.optBoolean(Strings.decode(""), true)) {
                enabled.put(rule);
            }
        }
        return enabled;
    }

    /**
     * Drops unknown sections and then filters the disabled entries of each known one.
     */
    public static JSONObject filterSections(JSONObject source) throws JSONException {
        JSONObject result = new JSONObject();
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (isKnownKey(key)) {
                Object filtered;
                if (key.equals(Strings.decode(""))
                        || key.equals(Strings.decode(""))
                        || key.equals(Strings.decode(""))) {
                    filtered = filterEnabledArray(source.getJSONArray(key));
                } else {
                    filtered = filterEnabledObjects(source.getJSONObject(key));
                }
                result.put(key, filtered);
            }
        }
        return result;
    }

    public static JSONObject filterEnabledObjects(JSONObject source) throws JSONException {
        JSONObject enabledObjects = new JSONObject();
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Every entry must be an object, or JSONException aborts the whole filter.
            JSONObject value = source.getJSONObject(key);
            if (value.optBoolean(Strings.decode(""), true)) {
                enabledObjects.putOpt(key, value);
            }
        }
        return enabledObjects;
    }

    /**
     * Keeps the source's key order rather than the order of fields; listed names absent from
     * source are skipped, and the values are the source's own objects.
     */
    public static JSONObject pickKeys(JSONObject source, JSONArray fields) throws JSONException {
        LinkedList<String> fieldNames = new LinkedList<>();
        for (int i = 0; i < fields.length(); i++) {
            fieldNames.add(fields.getString(i));
        }
        JSONObject result = new JSONObject();
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (fieldNames.contains(key)) {
                Object value;
                if (key.equals(Strings.decode(""))
                        || key.equals(Strings.decode(""))
                        || key.equals(Strings.decode(""))) {
                    value = source.getJSONArray(key);
                } else {
                    value = source.getJSONObject(key);
                }
                result.put(key, value);
            }
        }
        return result;
    }
}
