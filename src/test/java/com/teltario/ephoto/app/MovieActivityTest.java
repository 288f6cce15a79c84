// MovieActivity: a video loads and plays, pauses and resumes from the controls, seeks with the
// time bar, and ends at its end.
package com.teltario.ephoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * A plain Application stands in for the manifest's class; the intent names MovieActivity's class
 * explicitly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MovieActivityTest {

    @Test
    public void videoPlaysPausesSeeksAndEnds() throws Exception {
        // The URI only keys the shadow player's media info, so no file or store row is needed.
        Uri uri = Uri.parse("content://media/external/video/media/7");
        // MediaInfo(10000, 0) means a 10 s duration and no preparation delay; it is registered
        // before the activity is built, so the player finds it when it sets this source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                uri), new ShadowMediaPlayer.MediaInfo(10000, 0));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*")
                .setClassName(RuntimeEnvironment.getApplication(),
                        "com.teltario.ephoto.app.MovieActivity");
        MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, intent).setup().get();
        // Idling runs the prepared callback, after which playback has started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MovieActivity.State.PLAYING, movie.getState());

        movie.onPlayPause();
        assertEquals(MovieActivity.State.PAUSED, movie.getState());

        // A seek is a start followed by an end at 8000 ms; idling lets the seek complete before
        // the position is read.
        movie.onSeekStart();
        movie.onSeekEnd(8000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8000, movie.getMediaPlayer().getCurrentPosition());

        movie.onPlayPause();
        assertEquals(MovieActivity.State.PLAYING, movie.getState());
        // 2500 ms of looper time carries playback from 8000 past the 10000 ms duration, so
        // completion fires and the state becomes ENDED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(MovieActivity.State.ENDED, movie.getState());

        movie.onReplay();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MovieActivity.State.PLAYING, movie.getState());
        // Replay restarts from the beginning, so the position is under one second, not near the
        // old 8000.
        assertTrue("replay starts over", movie.getMediaPlayer().getCurrentPosition() < 1000);
    }
}
