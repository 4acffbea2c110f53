package black.video.reverse.ReverseVideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view at audioSeekBar in ReverseVideo's layout; the screen only looks it up.
 */
public class AudioSliceSeekBar extends View {

	public AudioSliceSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
