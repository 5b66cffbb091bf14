/*
 * Callback contract for resolving a URL: one success result or an error message.
 */
package dorralin.pro.Widget.fetch2;

public interface ResultCallback {
    void onSuccess(ResolveResult result);

    void onError(String errorMessage);
}
