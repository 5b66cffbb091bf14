/*
 * Receives a parsed page or an error, then a completion signal.
 */
package dorralin.pro.Widget.fetch;

public interface ResultCallback {
    void onResult(ParsedPage pageContent);

    void onError(Exception e);

    void onComplete();
}
