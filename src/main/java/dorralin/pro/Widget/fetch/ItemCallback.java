package dorralin.pro.Widget.fetch;

import dorralin.pro.Widget.match.MatchCandidate;

public interface ItemCallback {
    void onItem(MatchCandidate item);

    void onFinish();
}
