/*
 * Starts VideoPlayer directly with the song and way extras, once for each way. It checks the path
 * handed to the VideoView, that playback is on, the 1000 ms length of the 1 s clip, and that back
 * finishes the player. HomeAct is started only when way is 1.
 */
package black.video.reverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PlayerTest extends OnDevice {

    private VideoPlayer play(File video, int way) {
        Intent intent = new Intent().putExtra("song", video.getPath()).putExtra("way", way);
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        // Idling runs the callbacks the VideoView posted, so the playing state and the duration
        // can be read.
        idle(0);
        return player;
    }

    @Test
    public void playerPlaysTheGivenFileAndBackFollowsTheWayItCameBy() throws Exception {
        File video = clip(new File(folder, "RV_1.mp4"), 1);
        VideoPlayer fromReverse = play(video, 1);
        VideoView view = fromReverse.findViewById(R.id.videoview);
        assertEquals(video.getPath(), shadowOf(view).getVideoPath());
        assertTrue(view.isPlaying());
        assertEquals(1000, view.getDuration());

        fromReverse.onBackPressed();
        assertTrue(fromReverse.isFinishing());
        assertEquals(HomeAct.class.getName(), shadowOf(fromReverse).getNextStartedActivity().getComponent().getClassName());

        VideoPlayer fromList = play(video, 0);
        fromList.onBackPressed();
        assertTrue(fromList.isFinishing());
        // With way 0, back only finishes the player and starts nothing.
        assertNull(shadowOf(fromList).getNextStartedActivity());
    }
}
