/*
 * Callback pair for delivering MatchCandidate items one by one and signalling completion.
 */
package dorralin.pro.Widget.fetch;

import dorralin.pro.Widget.e.MatchCandidate;

public interface ItemCallback {
    void onItem(MatchCandidate item);

    void onFinish();
}
