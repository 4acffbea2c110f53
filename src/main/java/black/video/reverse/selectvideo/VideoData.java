/*
 * Holder for one listed video: its display name, the content URI string used as the thumbnail
 * source, its file path, preformatted duration and size strings, and an optional bitmap that
 * SelectVideo passes as null.
 */
package black.video.reverse.selectvideo;

import android.graphics.Bitmap;

public class VideoData {

	public String videoName;
	public String VideoThumbUri;
	public String VideoPath;
	public String Duration;
	public String Size;
	public Bitmap bp = null;

	public VideoData(String videoName, String VideoThumbUri, String VideoPath,
			String Duration, String VideoSize, Bitmap bitmap) {
		this.videoName = videoName;
		this.VideoThumbUri = VideoThumbUri;
		this.VideoPath = VideoPath;
		this.Duration = Duration;
		this.Size = VideoSize;
		this.bp = bitmap;
	}

	public String getVideoName() {
		return videoName;
	}
	
	public String getvideoPath()
	{
		return VideoPath;
	}

	public String getVideoThumbUri() {
		return VideoThumbUri;
	}

	public String getVideoDuration() {
		return Duration;
	}

	public String getVideoSize() {
		return Size;
	}

	public Bitmap getVideoBitmap() {
		return bp;
	}
}
