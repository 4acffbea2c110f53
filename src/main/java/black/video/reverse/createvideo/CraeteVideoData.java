/*
 * Holds one video's display name, file path, duration text, size text and content URI, all set
 * once by the constructor and read back through the getters; duration and size are kept as
 * ready-to-show strings rather than numbers.
 */
package black.video.reverse.createvideo;

import android.net.Uri;

public class CraeteVideoData {

    public String videoname;
    public String videopath;
    public String videoduration;
    public String videosize;
    /**
     * selectVideoAdapter uses this as the thumbnail source, converting it with toString before it
     * is passed to the image loader.
     */
    public Uri uri;

    public CraeteVideoData(String videoName, String videoPath, String Duration, String Size, Uri uri) {
        super();
        this.videoname = videoName;
        this.videopath = videoPath;
        this.videoduration = Duration;
        this.videosize = Size;
        this.uri = uri;
    }

    public String getVideoName() {
        return videoname;
    }

    public String getVideoPath() {
        return videopath;
    }

    public String getDuration() {
        return videoduration;
    }

    public String getSize() {
        return videosize;
    }

    public Uri getURI() {
        return uri;
    }
}
