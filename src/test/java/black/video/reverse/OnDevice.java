package black.video.reverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import device.MediaStoreProvider;
import java.io.File;
import java.security.Permission;
import java.time.Duration;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The device the tests run the app on: the media store stand-in in place, background tasks run at
 * once, media files made with ffmpeg, and System.exit refused so that the JVM lives on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OnDevice {

    private static SecurityManager previous;
    protected File storage;
    protected File folder;

    @BeforeClass
    public static void refuseExit() {
        previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
    }

    @AfterClass
    public static void allowExit() {
        System.setSecurityManager(previous);
    }

    @Before
    public void setUpDevice() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        storage = Environment.getExternalStorageDirectory();
        folder = new File(storage, "ReverseVideoBlack");
    }

    /** Runs what is due on the main thread, and what falls due within the given time. */
    protected static void idle(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(millis));
        looper.idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The app as the user starts it: the splash, then HomeAct after its 6 s. */
    protected static HomeAct launch() {
        BlackSplashActivity splash = Robolectric.buildActivity(BlackSplashActivity.class).setup().get();
        idle(6000);
        return follow(splash, HomeAct.class);
    }

    /** The screen that the given one started last, brought up with the intent it was given. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(screen, intent).setup().get();
        idle(0);
        return next;
    }

    /** A video of the given length whose frames grow from black to white, so their order shows. */
    protected static File clip(File file, int seconds) throws Exception {
        return ffmpeg(file, "-f", "lavfi", "-i", "color=c=white:s=64x48:r=25:d=" + seconds,
                "-vf", "fade=in:0:" + (25 * seconds), "-c:v", "libx264", "-pix_fmt", "yuv420p");
    }

    protected static File tone(File file, int seconds) throws Exception {
        return ffmpeg(file, "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds);
    }

    private static File ffmpeg(File out, String... args) throws Exception {
        out.getParentFile().mkdirs();
        String[] command = new String[args.length + 5];
        command[0] = "ffmpeg";
        command[1] = "-v";
        command[2] = "error";
        command[3] = "-y";
        System.arraycopy(args, 0, command, 4, args.length);
        command[command.length - 1] = out.getPath();
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return out;
    }
}
