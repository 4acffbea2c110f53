/*
 * Robolectric tests of CutVideo, the screen that trims a video range, opened with the same extras
 * the video list sends. They check the name and size texts and the square preview. They drive the
 * range slider with touch events to test thumb limits and time labels, and check that playback
 * stops at the right thumb. Done is checked to write the range's frames reversed into RevFile and
 * to open ReverseVideo. The time and size formatters are also tested.
 */
package black.video.reverse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.VideoView;
import black.video.reverse.ReverseVideo.ReverseVideo;
import black.video.reverse.cutvideo.CutVideo;
import black.video.reverse.seekbar.VideoSliceSeekBar;
import java.io.File;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TrimTest extends OnDevice {

    /** CutVideo opened on a video as the lists open it. */
    static CutVideo cutVideo(File video) {
        // "videosize" is added here beyond what the list sends, formatted by HomeAct with SI
        // units.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutVideo.class)
                .putExtra("song", video.getPath())
                .putExtra("videoname", video.getName())
                .putExtra("videosize", HomeAct.humanReadableByteCount(video.length(), true));
        CutVideo cut = Robolectric.buildActivity(CutVideo.class, intent).setup().get();
        idle(0);
        return cut;
    }

    /** Drags on the slider from one x to another. */
    static void drag(VideoSliceSeekBar bar, float fromX, float toX) {
        // The slider is expected to take the thumb nearest fromX on the down event, move it on the
        // move event and release it on the up event.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, 10, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    /** The x of a progress on a slider of the given max, with its thumbs' radius at each end. */
    static float x(VideoSliceSeekBar bar, int progress, int max) {
        // The 12 dp thumb radius is converted to pixels. With density 1 and a 480 px bar, progress
        // 1000 of 4000 gives 12 + 456 * 1000 / 4000 = 126.
        float radius = 12 * bar.getResources().getDisplayMetrics().density;
        return radius + (bar.getWidth() - 2 * radius) * progress / max;
    }

    @Test
    public void cutVideoShowsTheVideoOverItsWholeRangeAndPlayStopsAtTheRightThumb() throws Exception {
        File video = clip(new File(storage, "Movies/trip.mp4"), 4);
        CutVideo cut = cutVideo(video);
        assertEquals("trip.mp4", text(cut, R.id.txt_videoname));
        assertEquals(HomeAct.humanReadableByteCount(video.length(), true), text(cut, R.id.txt_videosize));
        ViewGroup.LayoutParams preview = cut.findViewById(R.id.rl_container).getLayoutParams();
        assertEquals(Utils.getScreenWidth(), preview.width);
        assertEquals(preview.width, preview.height);

        VideoSliceSeekBar bar = cut.findViewById(R.id.seekBar1);
        assertEquals(0, bar.getLeftProgress());
        // The right thumb starts at the clip's full length in milliseconds, so slider progress is
        // in ms.
        assertEquals(4000, bar.getRightProgress());
        assertEquals("00:00", text(cut, R.id.left_pointer));
        assertEquals("00:04", text(cut, R.id.right_pointer));

        VideoView preview0 = cut.findViewById(R.id.videoview);
        drag(bar, x(bar, 0, 4000), x(bar, 1000, 4000));
        assertEquals(1000, bar.getLeftProgress());
        assertEquals("00:01", text(cut, R.id.left_pointer));
        // Moving the left thumb seeks the preview to the new start.
        assertEquals(1000, preview0.getCurrentPosition());
        drag(bar, x(bar, 4000, 4000), x(bar, 3000, 4000));
        assertEquals("00:03", text(cut, R.id.right_pointer));

        // Play runs from the left thumb at 1000 to the right one at 3000, 2000 ms. It is still
        // playing at 1900 ms and stopped by 2100 ms.
        cut.findViewById(R.id.btnPlayVideo).performClick();
        assertTrue(preview0.isPlaying());
        idle(1900);
        assertTrue(preview0.isPlaying());
        idle(200);
        assertFalse(preview0.isPlaying());
        assertTrue(preview0.getCurrentPosition() >= 3000);
    }

    @Test
    public void doneLeavesTheRangesFramesReversedInRevFileAndOpensReverseVideo() throws Exception {
        File video = clip(new File(storage, "Movies/fade.mp4"), 2);
        CutVideo cut = cutVideo(video);
        cut.findViewById(R.id.create_done).performClick();
        idle(0);
        assertTrue(cut.isFinishing());

        String[] frames = new File(folder, "RevFile").list();
        Arrays.sort(frames);
        // A 2000 ms range gives 50 frames, 25 per second, named with six-digit numbers from
        // 000001.
        assertEquals(50, frames.length);
        assertEquals("000001.jpg", frames[0]);
        assertEquals("000050.jpg", frames[49]);
        // Reversal is checked by brightness: the first file's sampled pixel must exceed the last
        // one's by more than 100.
        assertTrue(brightness(frames[0]) > brightness(frames[49]) + 100);
        // The Temp working folder must be removed once Done has finished.
        assertFalse(new File(folder, "Temp").exists());

        Intent reverse = shadowOf(cut).getNextStartedActivity();
        assertEquals(ReverseVideo.class.getName(), reverse.getComponent().getClassName());
        assertEquals(video.getPath(), reverse.getStringExtra("videopath"));
        assertEquals(0, reverse.getIntExtra("start", -1));
        // With no drag, start and end cover the whole clip in ms.
        assertEquals(2000, reverse.getIntExtra("end", -1));
    }

    private int brightness(String frame) throws Exception {
        // The mask keeps the blue channel (0 to 255) of one pixel.
        return ImageIO.read(new File(folder, "RevFile/" + frame)).getRGB(32, 24) & 0xff;
    }

    @Test
    public void sliderKeepsItsThumbsInsideTheVideoAndApartAndIsBlockedWhilePlaying() throws Exception {
        CutVideo cut = cutVideo(clip(new File(storage, "Movies/trip.mp4"), 4));
        VideoSliceSeekBar bar = cut.findViewById(R.id.seekBar1);
        // Thumbs must then stay at least 500 ms apart.
        bar.setProgressMinDiff(500);
        // Dragging past the bar's left edge clamps the left thumb at 0.
        drag(bar, x(bar, 0, 4000), -100);
        assertEquals(0, bar.getLeftProgress());
        drag(bar, x(bar, 4000, 4000), x(bar, 200, 4000));
        // The right thumb, dragged toward 200, stops at 0 + 500 = 500 because of the minimum gap.
        assertArrayEquals(new int[] {0, 500}, new int[] {bar.getLeftProgress(), bar.getRightProgress()});
        // Starting at x(500) picks the right thumb, which now sits there; x 10000 lies beyond the
        // bar, so it clamps at 4000.
        drag(bar, x(bar, 500, 4000), 10_000);
        assertEquals(4000, bar.getRightProgress());
        drag(bar, x(bar, 0, 4000), 10_000);
        // The left thumb stops at 4000 - 500 = 3500, and its label truncates 3.5 s to 00:03.
        assertEquals(3500, bar.getLeftProgress());
        assertEquals("00:03", text(cut, R.id.left_pointer));

        // Reporting a playing position is expected to block dragging until setSliceBlocked(false).
        bar.videoPlayingProgress(3600);
        drag(bar, x(bar, 3500, 4000), x(bar, 1000, 4000));
        assertEquals(3500, bar.getLeftProgress());
        bar.setSliceBlocked(false);
        drag(bar, x(bar, 3500, 4000), x(bar, 1000, 4000));
        assertEquals(1000, bar.getLeftProgress());
    }

    @Test
    public void timesAndSizesAreFormattedForDisplay() {
        // 125000 ms is 2 min 5 s, shown as "02:05" when padded and "2:05" when not. 9999 ms
        // truncates to 00:09.
        assertEquals("02:05", CutVideo.getTimeForTrackFormat(125000, true));
        assertEquals("2:05", CutVideo.getTimeForTrackFormat(125000, false));
        assertEquals("00:09", CutVideo.getTimeForTrackFormat(9999, true));
        assertEquals("999 B", HomeAct.humanReadableByteCount(999, true));
        // SI units divide by 1000, so 1500 gives 1.5 kB; binary units divide by 1024, so 1048576
        // gives 1.0 MiB. Anything under one unit stays in bytes.
        assertEquals("1.5 kB", HomeAct.humanReadableByteCount(1500, true));
        assertEquals("1.0 MiB", HomeAct.humanReadableByteCount(1048576, false));
        assertEquals("02:05", ReverseVideo.formatTimeUnit(125000));
    }
}
