/*
 * Part of the device stand-in: Robolectric's MediaMetadataRetriever answers for a file path with
 * the width and height that the file itself has; a file with no picture has none.
 */
package device;

import android.media.MediaMetadataRetriever;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class DeviceMediaMetadataRetriever extends ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        MediaProbe probe = MediaProbe.of(path);
        if (probe.width > 0) {
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + probe.width);
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + probe.height);
        }
        super.setDataSource(path);
    }
}
