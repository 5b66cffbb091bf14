/*
 * Supplies the video view library with players: each createPlayer call builds a new IjkVideoPlayer
 * for the given context.
 */
package dorralin.pro.Widget.DKVideoPlayer;

import android.content.Context;

public class DKPlayerFactory extends xyz.doikki.videoplayer.player.PlayerFactory<IjkVideoPlayer> {

    public static DKPlayerFactory create() {
        return new DKPlayerFactory();
    }

    @Override
    public IjkVideoPlayer createPlayer(Context context) {
        return new IjkVideoPlayer(context);
    }
}
