/*
 * Robolectric tests of the video and audio pickers, run on media files written under external
 * storage. Each test builds files, opens a picker and checks which files its list shows, in what
 * order and with what row texts. They then check what a tap does: SelectVideo starts CutVideo with
 * the file in its extras, while SelectAudio finishes with the file as its result. Pressing back is
 * also checked.
 */
package black.video.reverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import black.video.reverse.cutvideo.CutVideo;
import black.video.reverse.selectvideo.SelectVideo;
import com.welrira.audiofile.SelectAudio;
import java.io.File;
import java.io.FileWriter;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SelectTest extends OnDevice {

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.listview);
    }

    @Test
    public void selectVideoListsTheVideosOutsideTheFolderAndOpensCutVideo() throws Exception {
        File trip = clip(new File(storage, "Movies/trip.mp4"), 2);
        // This clip sits in the app's own folder, so the single list entry asserted below shows
        // such files are left out.
        clip(new File(folder, "RV_1.mp4"), 1);
        HomeAct home = launch();
        // Menu entry 1 is expected to open SelectVideo, which the next line follows.
        HomeTest.pickFromMenu(home, 1);
        SelectVideo select = follow(home, SelectVideo.class);

        ListView list = list(select);
        assertEquals(1, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row whose texts can be read
        // directly.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("trip.mp4", text(row, R.id.tv_videoName));
        assertEquals("Time : 00:02", text(row, R.id.fileduration));
        // The size goes through the same formatter (SI units) rather than a literal, so the check
        // holds whatever byte length the clip has.
        assertEquals("Size : " + SelectVideo.humanReadableByteCount(trip.length(), true), text(row, R.id.filesize));

        row.performClick();
        Intent cut = shadowOf(select).getNextStartedActivity();
        assertEquals(CutVideo.class.getName(), cut.getComponent().getClassName());
        // "song" carries the full path and "videoname" the bare name; TrimTest.cutVideo builds the
        // same extras to open CutVideo directly.
        assertEquals(trip.getPath(), cut.getStringExtra("song"));
        assertEquals("trip.mp4", cut.getStringExtra("videoname"));

        select.onBackPressed();
        assertTrue(select.isFinishing());
    }

    @Test
    public void selectAudioListsTracksNewestFirstAndReturnsTheTappedOne() throws Exception {
        // The old timestamp makes old.m4a older than song.m4a, so newest-first puts song.m4a at
        // row 0 even though it is the shorter track.
        tone(new File(storage, "Music/old.m4a"), 3).setLastModified(1_600_000_000_000L);
        File song = tone(new File(storage, "Music/song.m4a"), 2);
        SelectAudio audio = Robolectric.buildActivity(SelectAudio.class).setup().get();
        idle(0);

        ListView list = list(audio);
        assertEquals(2, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("song.m4a", text(row, R.id.tv_videoName));
        assertEquals("Time : 00:02", text(row, R.id.fileduration));
        assertEquals("old.m4a", text(list.getAdapter().getView(1, null, list), R.id.tv_videoName));

        row.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(audio).getResultCode());
        // The result URI's text equals the plain path, so the data is a URI parsed from the path
        // with no scheme added.
        assertEquals(song.getPath(), shadowOf(audio).getResultIntent().getData().toString());
        assertEquals("song.m4a", shadowOf(audio).getResultIntent().getStringExtra("audioname"));

        // A fresh activity is needed because the first one has already set RESULT_OK; backing out
        // of this one must leave no result intent.
        SelectAudio again = Robolectric.buildActivity(SelectAudio.class).setup().get();
        again.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertNull(shadowOf(again).getResultIntent());
    }

    @Test
    public void emptyFilesAndFilesWithNoLengthAreLeftOutWhereTheCodeSaysSo() throws Exception {
        new File(storage, "Music").mkdirs();
        // A zero-byte track, expected to be dropped because it is empty.
        new File(storage, "Music/empty.mp3").createNewFile();
        tone(new File(storage, "Music/song.m4a"), 1);
        // A file with a video extension but no media in it, expected to be dropped because it has
        // no length.
        try (FileWriter broken = new FileWriter(new File(storage, "broken.mp4"))) {
            broken.write("not a video");
        }
        clip(new File(storage, "Movies/trip.mp4"), 1);

        SelectAudio audio = Robolectric.buildActivity(SelectAudio.class).setup().get();
        idle(0);
        assertEquals(1, list(audio).getAdapter().getCount());
        SelectVideo select = Robolectric.buildActivity(SelectVideo.class).setup().get();
        idle(0);
        assertEquals(1, list(select).getAdapter().getCount());
    }
}
