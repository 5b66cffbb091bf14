/*
 * Listener for the start of a batch and for each candidate in it.
 */
package dorralin.pro.Widget.fetch;

import dorralin.pro.Widget.e.MatchCandidate;

public interface ItemListener {
    void onStart();

    void onItem(MatchCandidate item);

}
