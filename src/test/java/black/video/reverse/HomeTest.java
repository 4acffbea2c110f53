/*
 * Drives HomeAct from the splash through launch(). It covers the splash timing and turning, the
 * list of folder videos, the create menu over its reveal background, and the gallery pick through
 * a media store lookup into CutVideo. It also covers the intents of the more menu's popup. Video
 * files are made with clip() before launch so HomeAct's load can find them. getNextStartedActivity
 * takes each started intent off the queue, so each check sees only the newest start.
 */
package black.video.reverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import black.video.reverse.cutvideo.CutVideo;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class HomeTest extends OnDevice {

    /** Opens the create menu; returns the layout that holds its items. */
    static LinearLayout openMenu(HomeAct home) {
        home.findViewById(R.id.fab).performClick();
        // One second covers the 400 ms reveal and whatever the menu animates.
        idle(1000);
        return home.findViewById(R.id.menu_items_layout);
    }

    /** Opens the create menu and taps its item at the given index. */
    static void pickFromMenu(HomeAct home, int index) {
        // The click goes to the item's flfabcard child, not to the row itself.
        openMenu(home).getChildAt(index).findViewById(R.id.flfabcard).performClick();
    }

    @Test
    public void splashOpensHomeAfterSixSecondsAndBackEndsTheApp() {
        BlackSplashActivity splash = Robolectric.buildActivity(BlackSplashActivity.class).setup().get();
        // At 5.9 s nothing has started, and 100 ms later HomeAct has. This pins the delay to 6 s
        // within 100 ms.
        idle(5900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idle(100);
        assertEquals(HomeAct.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Turned during the wait, the splash opens HomeAct once, from its new instance.
        ActivityController<BlackSplashActivity> turned = Robolectric.buildActivity(BlackSplashActivity.class).setup();
        // The turn happens 3 s into the wait. Another 6 s later exactly one HomeAct start is
        // queued; the second read is null, so the first instance's wait started nothing.
        idle(3000);
        turned.recreate();
        idle(6000);
        assertEquals(HomeAct.class.getName(), shadowOf(turned.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(turned.get()).getNextStartedActivity());

        BlackSplashActivity again = Robolectric.buildActivity(BlackSplashActivity.class).setup().get();
        // Back leads to System.exit, which OnDevice's security manager turns into a
        // SecurityException. The splash is already finishing when the exception comes.
        assertThrows(SecurityException.class, again::onBackPressed);
        assertTrue(again.isFinishing());
    }

    @Test
    public void homeListsOnlyTheFoldersVideosNewestFirstAndPlaysATappedOne() throws Exception {
        // Five files are made: older, 1 s, with an old timestamp; newer, 2 s; an empty file; a 3
        // GB file with the oldest timestamp; and a clip outside the folder. Three rows are
        // expected because the empty file and the outside clip are left out. The order is newer,
        // older, big.
        clip(new File(folder, "older.mp4"), 1).setLastModified(1_600_000_000_000L);
        File newer = clip(new File(folder, "newer.mp4"), 2);
        new File(folder, "empty.mp4").createNewFile();
        try (RandomAccessFile big = new RandomAccessFile(new File(folder, "big.mp4"), "rw")) {
            // setLength gives the file its size without writing its bytes.
            big.setLength(3_000_000_000L);
        }
        new File(folder, "big.mp4").setLastModified(1_500_000_000_000L);
        clip(new File(storage, "Movies/outside.mp4"), 1);

        HomeAct home = launch();
        ListView list = home.findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("newer.mp4", text(row, R.id.tv_videoName));
        assertEquals("Time : 00:02", text(row, R.id.fileduration));
        assertEquals("Size : " + HomeAct.humanReadableByteCount(newer.length(), true), text(row, R.id.filesize));
        assertEquals("older.mp4", text(list.getAdapter().getView(1, null, list), R.id.tv_videoName));
        // The big file is listed although it isn't a real video, and 3 000 000 000 bytes read as
        // 3.0 GB when the flag is true.
        assertEquals("Size : 3.0 GB", text(list.getAdapter().getView(2, null, list), R.id.filesize));

        row.performClick();
        VideoPlayer player = follow(home, VideoPlayer.class);
        assertEquals(newer.getPath(), player.getIntent().getStringExtra("song"));
        // Way 0 marks a start from the list, so back in the player won't open HomeAct.
        assertEquals(0, player.getIntent().getIntExtra("way", -1));

        // Coming back reloads the list in the background; a tap meanwhile still plays its row.
        List<Runnable> loads = new ArrayList<>();
        // Background tasks are queued here instead of run at once, so the reload from onResume
        // stays pending while the row is tapped. Running them and idling afterwards delivers the
        // reload, and the list still has three rows.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        home.onResume();
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(newer.getPath(), follow(home, VideoPlayer.class).getIntent().getStringExtra("song"));
        loads.forEach(Runnable::run);
        idle(0);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void fabShowsTheTwoItemsOverTheBackgroundAndATouchThereClosesThem() {
        HomeAct home = launch();
        LinearLayout items = openMenu(home);
        View background = home.findViewById(R.id.vfabRevealBackground);
        assertEquals(2, items.getChildCount());
        assertEquals("Select Gallery", text(items.getChildAt(0), R.id.fbmenutitle));
        assertEquals("Select Video", text(items.getChildAt(1), R.id.fbmenutitle));
        assertEquals(View.VISIBLE, background.getVisibility());

        // An ACTION_DOWN at (10, 10) on the background calls onTouchReveal. After a second the
        // items are removed and the background is hidden.
        background.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(1000);
        assertEquals(0, items.getChildCount());
        assertEquals(View.GONE, background.getVisibility());
    }

    @Test
    public void galleryPickOpensCutVideoWithThePickedVideo() throws Exception {
        File video = clip(new File(storage, "DCIM/pick.mp4"), 1);
        HomeAct home = launch();
        pickFromMenu(home, 0);
        // The request intent is kept so that receiveResult can match the answer to it.
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());

        // The gallery answers with the video's row in the media store.
        Uri row;
        // The row id is looked up by file path, because the gallery answers with a content URI
        // rather than a path.
        try (Cursor c = home.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, "_data = ?", new String[] {video.getPath()}, null)) {
            c.moveToFirst();
            row = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        }
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(row));
        CutVideo cut = follow(home, CutVideo.class);
        assertEquals(video.getPath(), cut.getIntent().getStringExtra("song"));
        assertEquals("pick.mp4", text(cut, R.id.txt_videoname));
        assertEquals(HomeAct.humanReadableByteCount(video.length(), true), text(cut, R.id.txt_videosize));

        // A pick that the media store has no row for opens nothing.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 999)));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void moreMenuSharesRatesAndShowsTheDevelopersPage() {
        HomeAct home = launch();
        String store = "http://play.google.com/store/apps/details?id=black.video.reverse";

        // Share is a chooser wrapping an ACTION_SEND whose text holds the store link.
        Intent share = tapInMoreMenu(home, R.id.llSetting);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(store));

        assertEquals(Uri.parse(store), tapInMoreMenu(home, R.id.llRate).getData());
        Intent more = tapInMoreMenu(home, R.id.llMore);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
    }

    private static Intent tapInMoreMenu(HomeAct home, int row) {
        home.findViewById(R.id.btn_more).performClick();
        // The popup is the latest one shown in the application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(row).performClick();
        // The tapped row must dismiss the popup before its intent is read.
        assertFalse(popup.isShowing());
        return shadowOf(home).getNextStartedActivity();
    }
}
