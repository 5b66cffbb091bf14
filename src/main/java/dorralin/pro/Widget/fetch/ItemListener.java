package dorralin.pro.Widget.fetch;

import dorralin.pro.Widget.match.MatchCandidate;

public interface ItemListener {
    void onStart();

    void onItem(MatchCandidate item);

}
