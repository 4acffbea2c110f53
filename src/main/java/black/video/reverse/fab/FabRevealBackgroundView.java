/*
 * Draws a reveal that grows from a tapped point. startFromLocation turns the screen point into
 * view coordinates and sets the state to FILL_STARTED. It then animates currentRadius from 0 to
 * the distance of the farthest corner over 400 ms, redrawing on every frame. When the animation
 * ends the state becomes FINISHED, and onDraw fills the whole view instead of the circle. While
 * the state is NOT_STARTED nothing is drawn. Every state change is passed to the listener.
 */
package black.video.reverse.fab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dark background behind the create menu: a circle in the fill colour grows from a point on the
 * screen until it covers the view. A touch on it is reported through onTouchReveal.
 */
public class FabRevealBackgroundView extends View {

	public static final int STATE_NOT_STARTED = 0;
	public static final int STATE_FILL_STARTED = 1;
	public static final int STATE_FINISHED = 2;
	private static final int FILL_TIME = 400;

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int state = STATE_NOT_STARTED;
	private int startLocationX, startLocationY;
	private int currentRadius;
	private OnStateChangeListener onStateChangeListener;

	public FabRevealBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFillPaintColor(int color) {
		fillPaint.setColor(color);
	}

	public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
		this.onStateChangeListener = onStateChangeListener;
	}

	/**
	 * Grows the circle from a point given in screen coordinates.
	 */
	public void startFromLocation(int[] tapLocationOnScreen) {
		// The view's own screen position is subtracted, so the circle is drawn in view
		// coordinates. A tap at (300, 500) on a view placed at (0, 100) starts the circle at (300,
		// 400).
		int[] own = new int[2];
		getLocationOnScreen(own);
		startLocationX = tapLocationOnScreen[0] - own[0];
		startLocationY = tapLocationOnScreen[1] - own[1];
		// The state changes before the animator starts, so onDraw already takes the circle branch
		// on the first frame.
		changeState(STATE_FILL_STARTED);
		// The larger horizontal and the larger vertical distance to an edge give the farthest
		// corner, so the final circle covers the view. For a 1000×2000 view and a start at (300,
		// 400): max(300, 700) = 700 and max(400, 1600) = 1600, so the radius is about 1746.
		int endRadius = (int) Math.hypot(Math.max(startLocationX, getWidth() - startLocationX),
				Math.max(startLocationY, getHeight() - startLocationY));
		ValueAnimator revealAnimator = ValueAnimator.ofInt(0, endRadius).setDuration(FILL_TIME);
		revealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				currentRadius = (Integer) animation.getAnimatedValue();
				invalidate();
			}
		});
		revealAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// FINISHED makes onDraw paint the full rectangle whatever the last radius was.
				changeState(STATE_FINISHED);
			}
		});
		revealAnimator.start();
	}

	private void changeState(int state) {
		this.state = state;
		invalidate();
		if (onStateChangeListener != null) {
			onStateChangeListener.onStateChange(state);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (state == STATE_FINISHED) {
			canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
		} else if (state == STATE_FILL_STARTED) {
			canvas.drawCircle(startLocationX, startLocationY, currentRadius, fillPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && onStateChangeListener != null) {
			onStateChangeListener.onTouchReveal();
		}
		// The view consumes every touch, so nothing under it gets touches. Only ACTION_DOWN
		// reaches the listener; moves and ups are swallowed.
		return true;
	}

	public interface OnStateChangeListener {
		void onStateChange(int state);

		void onTouchReveal();
	}
}
