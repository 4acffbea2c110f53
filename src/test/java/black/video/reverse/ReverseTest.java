/*
 * Runs ReverseVideo two ways: directly with videopath, start and end extras, and through
 * CutVideo's done button. Music is chosen by building SelectAudio from ReverseVideo's pick intent
 * and handing its result back. A create listener keeps every MediaPlayer's shadow, and the newest
 * one is inspected, first as the preview's and then as the music's. done() checks the made file's
 * name, scan, length and player intent, then reads its streams with ffprobe.
 */
package black.video.reverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.VideoView;
import black.video.reverse.ReverseVideo.ReverseVideo;
import black.video.reverse.cutvideo.CutVideo;
import com.welrira.audiofile.SelectAudio;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;

public class ReverseTest extends OnDevice {

    /** ReverseVideo as CutVideo's done button opens it, on that video's reversed frames. */
    private ReverseVideo reverseVideo(File video) {
        // CutVideo is opened on the video; its done button starts ReverseVideo, which follow()
        // then builds.
        CutVideo cut = TrimTest.cutVideo(video);
        cut.findViewById(R.id.create_done).performClick();
        idle(0);
        return follow(cut, ReverseVideo.class);
    }

    /** The music that SelectAudio hands back when its first row is tapped. */
    private static void addMusic(ReverseVideo reverse) {
        reverse.findViewById(R.id.imgbtn_addmusic).performClick();
        IntentForResult pick = shadowOf(reverse).getNextStartedActivityForResult();
        // SelectAudio is built from the request intent, so it answers as if ReverseVideo had
        // opened it.
        SelectAudio audio = Robolectric.buildActivity(SelectAudio.class, pick.intent).setup().get();
        idle(0);
        ListView list = audio.findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).performClick();
        // SelectAudio's result code and intent are delivered back to ReverseVideo as its activity
        // result.
        shadowOf(reverse).receiveResult(pick.intent, shadowOf(audio).getResultCode(),
                shadowOf(audio).getResultIntent());
    }

    @Test
    public void previewPlaysTheRangeMutedAndMusicComesWithItsStartUntilClosed() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Players are recorded in order of creation, so the last entry is the newest one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        tone(new File(storage, "Music/song.m4a"), 10);
        File video = clip(new File(storage, "Movies/trip.mp4"), 4);
        // The range is the 1000–3000 ms part of a 4 s clip.
        Intent range = new Intent().putExtra("videopath", video.getPath()).putExtra("start", 1000).putExtra("end", 3000);
        ReverseVideo reverse = Robolectric.buildActivity(ReverseVideo.class, range).setup().get();
        idle(0);
        // The preview's player has its left volume at 0, so the video plays muted.
        assertEquals(0f, players.get(players.size() - 1).getLeftVolume(), 0);

        VideoView preview = reverse.findViewById(R.id.videoview);
        reverse.findViewById(R.id.btnPlayVideo).performClick();
        assertTrue(preview.isPlaying());
        // Playback starts at the range start. After 2200 ms, the 2000 ms range plus a margin, it
        // has stopped.
        assertEquals(1000, preview.getCurrentPosition());
        idle(2200);
        assertFalse(preview.isPlaying());

        addMusic(reverse);
        assertEquals("song.m4a", text(reverse, R.id.music_title));
        // The end label shows the 10 s length of the tone.
        assertEquals("00:10", text(reverse, R.id.tvEndVideo));
        assertEquals(View.VISIBLE, reverse.findViewById(R.id.lnr_gallerymusic).getVisibility());
        SeekBar start = reverse.findViewById(R.id.sbVideo);
        // A drag is imitated by start tracking, setting the progress to 4000 and stop tracking.
        // The music then seeks to 4000 ms, and the label reads 00:04.
        reverse.onStartTrackingTouch(start);
        start.setProgress(4000);
        reverse.onStopTrackingTouch(start);
        idle(0);
        assertEquals("00:04", text(reverse, R.id.tvStartVideo));
        assertEquals(4000, players.get(players.size() - 1).getCurrentPositionRaw());

        // Closing hides the music row and shows the add button again.
        reverse.findViewById(R.id.imgbtn_close).performClick();
        assertEquals(View.GONE, reverse.findViewById(R.id.lnr_gallerymusic).getVisibility());
        assertEquals(View.VISIBLE, reverse.findViewById(R.id.imgbtn_addmusic).getVisibility());
    }

    @Test
    public void leavingThePreviewWhileItPlaysReleasesTheMusic() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        tone(new File(storage, "Music/song.m4a"), 10);
        Intent range = new Intent().putExtra("videopath", clip(new File(storage, "Movies/trip.mp4"), 4).getPath())
                .putExtra("start", 0).putExtra("end", 3000);
        ActivityController<ReverseVideo> screen = Robolectric.buildActivity(ReverseVideo.class, range).setup();
        idle(0);
        addMusic(screen.get());
        // After addMusic, the newest player is the music's.
        ShadowMediaPlayer music = players.get(players.size() - 1);
        screen.get().findViewById(R.id.btnPlayVideo).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());
        // The lifecycle runs in order through destroy. END means the music player was released
        // while it was still started.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, music.getState());
    }

    @Test
    public void doneMakesTheVideoWithTheMusicAndOpensItsPlayer() throws Exception {
        tone(new File(storage, "Music/song.m4a"), 5);
        ReverseVideo reverse = reverseVideo(clip(new File(storage, "Movies/trip.mp4"), 2));
        addMusic(reverse);
        // With music added, the made file holds a video stream and an audio stream.
        assertEquals("[video, audio]", done(reverse).toString());
    }

    @Test
    public void withoutMusicTheVideoHasNoSoundAndBackDropsTheFramesForHome() throws Exception {
        File video = clip(new File(storage, "Movies/trip.mp4"), 2);
        // Without music, only a video stream is made.
        assertEquals("[video]", done(reverseVideo(video)).toString());

        ReverseVideo reverse = reverseVideo(video);
        // Back removes the RevFile frames folder and opens HomeAct.
        reverse.onBackPressed();
        assertFalse(new File(folder, "RevFile").exists());
        assertEquals(HomeAct.class.getName(), shadowOf(reverse).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps done and checks what every new video gets; returns the kinds of the made file's streams. */
    private List<String> done(ReverseVideo reverse) throws Exception {
        reverse.findViewById(R.id.create_done).performClick();
        // One second of idling lets the making finish, since background tasks run at once.
        idle(1000);
        // Exactly one RV_<number>.mp4 must exist. It is deleted before returning, so this count
        // holds again for a later done() in the same run.
        File[] made = folder.listFiles((dir, name) -> name.matches("RV_\\d+\\.mp4"));
        assertEquals(1, made.length);
        assertFalse(new File(folder, "RevFile").exists());
        // The new file must have been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(made[0].getPath()));
        // Its length is 2.0 ± 0.1 s, the video's length, even when the tone is 5 s long.
        assertEquals(2.0, Double.parseDouble(ffprobe(made[0], "format=duration").get(0)), 0.1);

        Intent player = shadowOf(reverse).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(made[0].getPath(), player.getStringExtra("song"));
        // Way 1 makes the player's back open HomeAct.
        assertEquals(1, player.getIntExtra("way", -1));
        List<String> streams = ffprobe(made[0], "stream=codec_type");
        made[0].delete();
        return streams;
    }

    private static List<String> ffprobe(File file, String entries) throws Exception {
        // csv=p=0 prints only the values, one entry per line, such as "video" and then "audio".
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries,
                "-of", "csv=p=0", file.getPath()).start();
        List<String> lines = new ArrayList<>();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = out.readLine()) != null; ) {
                lines.add(line);
            }
        }
        return lines;
    }
}
