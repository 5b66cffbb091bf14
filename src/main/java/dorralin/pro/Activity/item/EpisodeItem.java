/*
 * Holds a session id and a title together with the PlayerActivity passed in; all three fields are
 * final, set once by the constructor and only read back through the getters.
 */
package dorralin.pro.Activity.item;

import dorralin.pro.Activity.PlayerActivity;

public class EpisodeItem {

    private final String sessionId;
    private final String title;
    private final PlayerActivity activity;

    public EpisodeItem(String sessionId, String title, PlayerActivity activity) {
        this.sessionId = sessionId;
        this.title = title;
        this.activity = activity;
    }

    public String getTitle() {
        return title;
    }

    public String getSessionId() {
        return sessionId;
    }

    public PlayerActivity getActivity() {
        return activity;
    }

}
