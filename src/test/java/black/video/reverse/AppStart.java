/*
 * Follows the package's launch intent and builds each activity that the current one starts. After
 * each one it advances the main looper by 6 s, until a screen starts nothing more. That last
 * screen is the one that gets inspected. Its list adapter is polled for until it appears, its rows
 * are printed, and the decor view is drawn into an ARGB bitmap saved as PNG.
 */
package black.video.reverse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import device.MediaStoreProvider;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (not a test): runs the app in Robolectric as a device would, with the stand-ins of
 * stubs/ in place. It starts the launcher activity, lets the splash's 6 s pass, prints the activity
 * now on screen and its list's rows, and writes that screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Registers the media provider under the "media" authority before any activity can query
        // it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            // The class is found by name from the intent's component. The intent is passed along
            // so that its extras reach the activity.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // Returns null once the screen has started nothing, which ends the loop.
            intent = shadowOf(screen).getNextStartedActivity();
        }
        ListView list = screen.findViewById(R.id.listview);
        // The list is filled by a background task.
        for (int i = 0; i < 100 && list != null && list.getAdapter() == null; i++) {
            // Sleeping lets the background thread work, and idling the looper delivers what it
            // posted. This waits at most 100 × 100 ms.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more second runs anything posted after the adapter was set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("On screen: " + screen.getClass().getName());
        // If the screen has no list view, no rows are printed.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + text(row, R.id.tv_videoName) + " | " + text(row, R.id.fileduration)
                    + " | " + text(row, R.id.filesize));
        }
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw real pixels into the bitmap.
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
