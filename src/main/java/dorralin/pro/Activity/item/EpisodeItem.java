package dorralin.pro.Activity.item;

import dorralin.pro.Activity.PlayerActivity;

public class EpisodeItem {

    private final String url;
    private final String title;
    private final PlayerActivity activity;

    public EpisodeItem(String url, String title, PlayerActivity activity) {
        this.url = url;
        this.title = title;
        this.activity = activity;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public PlayerActivity getActivity() {
        return activity;
    }

}
