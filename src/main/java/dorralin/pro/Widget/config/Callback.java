/*
 * Generic over the value type, so each subinterface fixes what onSuccess receives.
 */
package dorralin.pro.Widget.config;

/**
 * Answer to a keyed request to ConfigManager or WebCodeManager: the value under the key, or why there is none.
 */
public interface Callback<T> {
    void onSuccess(T data);

    void onError(String message);
}
