package dorralin.pro.Widget.DKVideoPlayer;

import android.content.Context;

public class DKPlayerFactory extends xyz.doikki.videoplayer.b.e_2<IjkVideoPlayer> {

    public static DKPlayerFactory create() {
        return new DKPlayerFactory();
    }

    @Override
    public IjkVideoPlayer a(Context context) {
        return new IjkVideoPlayer(context);
    }
}
