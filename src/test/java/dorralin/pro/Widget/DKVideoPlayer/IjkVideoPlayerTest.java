/*
 * Drives the player that DKPlayerFactory creates through a whole prepare and play cycle on
 * Robolectric's ShadowMediaPlayer, and records which listener callbacks fire and in what order.
 */
package dorralin.pro.Widget.DKVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import xyz.doikki.videoplayer.player.AbstractPlayer;

// The engine DKPlayerFactory makes: IjkVideoPlayer on the ijk stand-in, which plays through MediaPlayer
// (Robolectric's shadow plays a local file of 3 s). DKPlayer's listener hears prepared, then completion.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IjkVideoPlayerTest {

    @Test
    public void playsALocalFileAndRelaysItsEvents() {
        Context context = RuntimeEnvironment.getApplication();
        String path = "/sdcard/Movies/episode.mp4";
        // Registers a 3000 ms duration with no preparation delay for exactly this path; the shadow
        // only plays media registered this way, so setDataSource must resolve the same path to the
        // same DataSource.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(path), null),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<String> events = new ArrayList<>();
        IjkVideoPlayer player = DKPlayerFactory.create().createPlayer(context);
        player.setPlayerEventListener(new AbstractPlayer.PlayerEventListener() {
            public void onError() { events.add("error"); }
            public void onCompletion() { events.add("completion"); }
            public void onInfo(int what, int extra) { }
            public void onPrepared() { events.add("prepared"); }
            public void onVideoSizeChanged(int width, int height) { }
        });

        player.initPlayer();
        player.setDataSource(path, null);
        player.prepareAsync();
        // Running the main looper delivers the asynchronous prepared callback, and after that the
        // player reports the 3000 ms from the media info as its duration.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3000, player.getDuration());
        player.start();
        // Moving the clock on by 4 s, one second past the 3 s of media, lets playback reach the
        // end and post completion; the expected list leaves no room for an error event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals(List.of("prepared", "completion"), events);
    }
}
