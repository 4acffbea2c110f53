/*
 * Part of the device stand-in: Robolectric's VideoView prepares a file path as a device would,
 * with the file's own length, right after the calls that set it up; while it plays, its position
 * runs with the clock up to the end of the file.
 */
package device;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.VideoView;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

@Implements(VideoView.class)
public class DeviceVideoView extends ShadowVideoView {

    private long startedAt;

    @Implementation
    @Override
    protected void setVideoPath(final String path) {
        super.setVideoPath(path);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(path);
                    player.prepare();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                setDuration(player.getDuration());
                if (getOnPreparedListener() != null) {
                    getOnPreparedListener().onPrepared(player);
                }
            }
        });
    }

    @Implementation
    @Override
    protected void start() {
        startedAt = SystemClock.uptimeMillis();
        super.start();
    }

    @Implementation
    @Override
    protected void pause() {
        super.seekTo(getCurrentPosition());
        super.pause();
    }

    @Implementation
    @Override
    protected void seekTo(int msec) {
        startedAt = SystemClock.uptimeMillis();
        super.seekTo(msec);
    }

    @Implementation
    @Override
    protected int getCurrentPosition() {
        int position = super.getCurrentPosition();
        if (isPlaying()) {
            position = (int) Math.min(getDuration(), position + SystemClock.uptimeMillis() - startedAt);
        }
        return position;
    }
}
