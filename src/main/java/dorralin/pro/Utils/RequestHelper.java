/*
 * Static helpers that build HTTP request parts and move cookie strings between the web view cookie
 * store and host-keyed preference entries. Each host-keyed method first shortens the URL with
 * extractHost, so URLs with the same prefix share one key. saveCookies writes the web view's
 * cookies into such an entry, and clearCookies reads an entry and syncs its pieces back into the
 * web view. loadHeaders and addHeaders read an entry as a template and pass it to mergeTemplate
 * for one selected header. JSON parse errors are printed, not thrown.
 */
package dorralin.pro.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.just.agentweb.AgentWebConfig;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.Strings;

public class RequestHelper {
    public static final MediaType MEDIA_TYPE = MediaType.parse(Strings.decode(""));
    /**
     * Public and mutable, so a change made by any caller affects every later endsWithSuffix check.
     */
    public static final String[] suffixes;

    static {
        suffixes = new String[]{Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode("")};
    }

    /**
     * Returns the template unchanged when it is empty or null. Otherwise it scans string with a
     * decoded pattern and, for each match, looks for a template part that matches a regex built
     * around the match's first group. It replaces the whole match with that part. If nothing was
     * replaced, result equals string and the stored template is returned in place of the input.
     * The pattern needs a capture group, or group(1) throws.
     */
    public static String mergeTemplate(String template, String string) {
        if (!TextUtils.isEmpty(template)) {
            String[] parts = template.split(Strings.decode(""));
            Pattern re = Pattern.compile(Strings.decode(""));
            Matcher res = re.matcher(string);
            String result = string;
            while (res.find()) {
                String fst = res.group();
                String snd = res.group(1);
                for (String x : parts) {
                    // After one part has replaced fst, later matching parts find nothing left to
                    // replace unless the inserted part itself contains fst.
                    if (x.matches((Strings.decode("") + snd + Strings.decode("")))) {
                        result = result.replace(fst, x);
                    }
                }
            }
            if (!result.equals(string)) template = result;
        }
        return template;
    }

    /**
     * Builds a header map that keeps the JSON key order. A key that equals a decoded name after
     * lowercasing, and whose value matches a decoded pattern, is rewritten by mergeTemplate. An
     * absent host entry reads as "", and mergeTemplate then returns that "", so the header value
     * becomes empty. On a JSONException the map holds the pairs added before the failure.
     */
    public static Map<String, String> loadHeaders(Context context, String url, String headers) {
        String host = extractHost(url);
        SharedPreferences spf = context.getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
        String template = spf.getString(host, "");

        LinkedHashMap<String, String> headerMap = new LinkedHashMap<>();
        try {
            JSONObject obj = new JSONObject(headers);
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next();
                String header = obj.getString(key);
                if (key.toLowerCase().equals(Strings.decode("")) && header.matches(Strings.decode(""))) {
                    header = mergeTemplate(template, header);
                }
                headerMap.put(key, header);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return headerMap;
    }

    /**
     * A URL containing a decoded marker is rejected whatever its ending. The suffix test is
     * case-sensitive.
     */
    public static boolean endsWithSuffix(String url) {
        if (url.contains(Strings.decode(""))) return false;
        for (String suffix : suffixes) {
            if (url.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * apply commits in the background, but in-memory reads see the value at once. A null cookie
     * string removes the entry, since putString with null acts as remove.
     */
    public static void saveCookies(Context context, String url) {
        String host = extractHost(url);
        String ck = AgentWebConfig.getCookiesByUrl(host);
        SharedPreferences spf = context.getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = spf.edit();
        ed.putString(host, ck);
        ed.apply();
    }

    /**
     * An empty or absent entry returns without touching the cookie store. Otherwise each separated
     * piece is synced for the host.
     */
    public static void clearCookies(Context context, String url) {
        String host = extractHost(url);
        SharedPreferences spf = context.getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
        String cookies = spf.getString(host, "");
        if (TextUtils.isEmpty(cookies)) return;
        String[] cks = cookies.split(Strings.decode(""));
        for (int i = 0; i < cks.length; i++) AgentWebConfig.syncCookie(host, cks[i]);
    }

    /**
     * The host is extracted before the empty check, so a null url throws even when cookies is
     * empty.
     */
    public static void addCookies(String url, String cookies) {
        String host = extractHost(url);
        if (TextUtils.isEmpty(cookies)) return;
        String[] cks = cookies.split(Strings.decode(""));
        for (int i = 0; i < cks.length; i++) AgentWebConfig.syncCookie(host, cks[i]);

    }

    /**
     * Uses the same selection and merge as loadHeaders. optString does not throw for keys taken
     * from keys(), so only parsing can fail, and then no header is added. addHeader appends, so a
     * name already on the builder gets a second value.
     */
    public static void addHeaders(Context context, String url, String headers, Request.Builder builder) {
        String host = extractHost(url);
        SharedPreferences spf = context.getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
        String template = spf.getString(host, "");
        try {
            JSONObject obj = new JSONObject(headers);
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next();
                String header = obj.optString(key);
                if (key.toLowerCase().equals(Strings.decode("")) && header.matches(Strings.decode(""))) {
                    header = mergeTemplate(template, header);
                }
                builder.addHeader(key, header);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds each top-level JSON pair as a form field. optString gives non-string values as text,
     * and a parse failure adds nothing.
     */
    public static void addFormFields(String json, FormBody.Builder formDataBuilder) {
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next();
                formDataBuilder.add(key, obj.optString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips two characters past the first decoded marker, then cuts at the next second marker,
     * keeping everything from index 0. Example: a marker at 4 starts the search at 6, and a cut at
     * 17 keeps characters 0 through 16. A missing first marker starts the search at index 1. A
     * missing second marker returns the whole URL.
     */
    public static String extractHost(String url) {
        int start = url.indexOf(Strings.decode("")) + 2;
        int end = url.indexOf(Strings.decode(""), start);
        return url.substring(0, end == -1 ? url.length() : end);
    }
}
