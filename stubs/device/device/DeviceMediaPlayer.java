/*
 * Part of the device stand-in: Robolectric's MediaPlayer answers for a file path with the length
 * that the file itself has, as a device's player would after opening it.
 */
package device;

import android.media.MediaPlayer;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        addMediaInfo(DataSource.toDataSource(path), new MediaInfo(MediaProbe.of(path).durationMs, 0));
        super.setDataSource(path);
    }
}
