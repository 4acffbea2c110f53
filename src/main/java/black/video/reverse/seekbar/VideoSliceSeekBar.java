/*
 * Maps progress values to x positions on a track inset by the padding and the thumb radius. onDraw
 * paints a grey track, the orange span between the thumbs, both thumbs, and a white vertical line
 * at videoProgress while the status marker is on. Touches are turned back into progress: a down
 * picks a thumb, a move shifts it within bounds, and an up releases it. videoPlayingProgress sets
 * blocked, and only setSliceBlocked clears it. removeVideoStatusThumb hides the marker but leaves
 * the thumbs blocked.
 */
package black.video.reverse.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-thumb slider over a video, in milliseconds from 0 to the max value. Every change of a thumb,
 * by a drag or by a setter, is reported to the listener. While the video plays, a status marker
 * shows the playing position and the thumbs can't be dragged.
 */
public class VideoSliceSeekBar extends View {

	public static final int SELECT_THUMB_NONE = 0;
	public static final int SELECT_THUMB_LEFT = 1;
	public static final int SELECT_THUMB_RIGHT = 2;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;
	private int maxValue;
	private int progressMinDiff;
	private int leftProgress, rightProgress;
	private int selectedThumb = SELECT_THUMB_NONE;
	private boolean blocked;
	private boolean isVideoStatusDisplay;
	private int videoProgress;
	private SeekBarChangeListener scl;

	public VideoSliceSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 12 dp in pixels; at density 2 the radius is 24 px.
		thumbRadius = 12 * getResources().getDisplayMetrics().density;
	}

	public void setSeekBarChangeListener(SeekBarChangeListener scl) {
		this.scl = scl;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		invalidate();
	}

	public void setProgressMinDiff(int progressMinDiff) {
		this.progressMinDiff = progressMinDiff;
	}

	public void setLeftProgress(int progress) {
		// The value is stored without clamping to 0..max or to the other thumb, and it is reported
		// at once.
		leftProgress = progress;
		notifySeekBarValueChanged();
	}

	public void setRightProgress(int progress) {
		rightProgress = progress;
		notifySeekBarValueChanged();
	}

	public int getLeftProgress() {
		return leftProgress;
	}

	public int getRightProgress() {
		return rightProgress;
	}

	public int getSelectedThumb() {
		return selectedThumb;
	}

	public void setSliceBlocked(boolean isBlocked) {
		blocked = isBlocked;
		invalidate();
	}

	public void videoPlayingProgress(int progress) {
		isVideoStatusDisplay = true;
		// Blocked stays true after playback; removeVideoStatusThumb doesn't clear it.
		blocked = true;
		videoProgress = progress;
		invalidate();
	}

	public void removeVideoStatusThumb() {
		isVideoStatusDisplay = false;
		invalidate();
	}

	private void notifySeekBarValueChanged() {
		invalidate();
		if (scl != null) {
			scl.SeekBarValueChanged(leftProgress, rightProgress);
		}
	}

	// The track runs between the thumbs' centres at either end, inside the padding.
	private float trackStart() {
		return getPaddingLeft() + thumbRadius;
	}

	private float trackWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
	}

	private float toX(int progress) {
		// With padding 0, a width of 1048 and a radius of 24, the track starts at 24 and is 1000
		// wide. Progress 3000 of 10000 then lands at 24 + 300 = 324.
		return trackStart() + trackWidth() * progress / maxValue;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		paint.setStrokeWidth(thumbRadius / 2);
		paint.setColor(Color.GRAY);
		canvas.drawLine(trackStart(), y, trackStart() + trackWidth(), y, paint);
		paint.setColor(Color.rgb(0xFF, 0x98, 0x00));
		canvas.drawLine(toX(leftProgress), y, toX(rightProgress), y, paint);
		canvas.drawCircle(toX(leftProgress), y, thumbRadius, paint);
		canvas.drawCircle(toX(rightProgress), y, thumbRadius, paint);
		if (isVideoStatusDisplay) {
			paint.setColor(Color.WHITE);
			canvas.drawLine(toX(videoProgress), 0, toX(videoProgress), getHeight(), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While blocked, touches are consumed unread, so selectedThumb keeps its value.
		if (blocked) {
			return true;
		}
		// This is the inverse of toX, rounded. x = 324 in the example above gives 300 × 10000 /
		// 1000 = 3000. A touch beyond either end gives a value outside 0..max, which the move case
		// clamps.
		int progress = Math.round((event.getX() - trackStart()) * maxValue / trackWidth());
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The nearer thumb is taken; where both stand together, the side of the touch decides.
				selectedThumb = Math.abs(progress - leftProgress) < Math.abs(progress - rightProgress)
						|| progress < leftProgress ? SELECT_THUMB_LEFT : SELECT_THUMB_RIGHT;
				break;
			case MotionEvent.ACTION_MOVE:
				if (selectedThumb == SELECT_THUMB_LEFT) {
					// The left thumb stays between 0 and rightProgress − progressMinDiff. With
					// right at 5000 and a minimum gap of 1000, a drag to 4500 is held at 4000.
					leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
				} else if (selectedThumb == SELECT_THUMB_RIGHT) {
					// With left at 2000 and a gap of 1000, a drag of the right thumb to 2500 is
					// pushed up to 3000. It never goes past maxValue.
					rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
				}
				// The listener is called on every move, even when no thumb is selected and nothing
				// changed.
				notifySeekBarValueChanged();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Clearing the selection makes later moves change nothing until the next down.
				selectedThumb = SELECT_THUMB_NONE;
				break;
		}
		return true;
	}

	public interface SeekBarChangeListener {
		void SeekBarValueChanged(int leftThumb, int rightThumb);
	}
}
