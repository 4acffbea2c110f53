/*
 * Builds a vertical floating action button whose click toggles a two-entry menu above it. The
 * two-argument constructor inflates the layout and wires the button. Each click goes through
 * FabClicked, which reports the direction to the MenuListener and then either fills
 * menuItemsLayout with inflated items and animates them in, or fades the whole container out and
 * clears it. Whether the menu is open is judged by whether menuItemsLayout has children, and the
 * shared isAnimating flag makes clicks during an animation do nothing. A listener must be set
 * before the first click, because FabClicked and onClick call it directly.
 */
package black.video.reverse.fab;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import black.video.reverse.R;

public class FabCreateAnimation extends LinearLayout implements
		View.OnClickListener {

	ImageButton fab;
	private LinearLayout menuItemsLayout;
	private MenuListener menuListener;
	/**
	 * Icons and titles are indexed by menu position; addMenuItems creates entries 0 and 1, so both
	 * arrays need at least two entries.
	 */
	int[] v_resId = new int[] { R.drawable.select_gallery,
			R.drawable.select_video };
	String[] v_titleres = new String[] { "Select Gallery", "Select Video" };

	/**
	 * Set when any item or container animation starts and cleared when the last one ends; while it
	 * is true, FabClicked ignores clicks.
	 */
	private boolean isAnimating;

	public void setMenuListener(MenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public FabCreateAnimation(Context context) {
		super(context);
	}

	public FabCreateAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Inflates the fab layout into this view with attachToRoot true, so the ids looked up below
	 * are found among this layout's children.
	 */
	private void init(Context context, AttributeSet attrs) {

		LayoutInflater.from(context)
				.inflate(R.layout.fab_create_bottom, this, true);

		setOrientation(LinearLayout.VERTICAL);

		menuItemsLayout = findViewById(R.id.menu_items_layout);
		fab = findViewById(R.id.fab);
		fab.setImageResource(R.drawable.fab_add_clear_selector);
		fab.setOnClickListener(onclickfab);

	}

	OnClickListener onclickfab = new OnClickListener() {

		@Override
		public void onClick(View v) {
			FabClicked();
		}
	};

	/**
	 * Lets outside code toggle the menu as if the button were tapped, including the isAnimating
	 * guard and the listener callback.
	 */
	public void PerformFabClick() {

		FabClicked();
	}

	private void FabClicked() {

		if (isAnimating) {
			return;
		}

		// Toggle: collapse the menu if it is shown, otherwise expand it
		if (menuItemsLayout.getChildCount() > 0) {
			// The listener is told 1 when closing and 0 when opening, before the animation starts.
			menuListener.onCreateCalled(1);
			// The selected state picks which state of the selector drawable set in init is shown.
			fab.setSelected(false);
			removeFabMenuItems();
		} else {
			menuListener.onCreateCalled(0);
			fab.setSelected(true);
			addMenuItems();
		}
	}

	void addMenuItems() {
		// Alpha is reset to 1 because removeFabMenuItems leaves the container faded to 0 after it
		// closes.
		ViewCompat.setAlpha(menuItemsLayout, 1f);
		requestFocus();
		for (int i = 0; i < 2; i++) {
			menuItemsLayout.addView(createFabMenuItem(i));
		}
		animateFabMenuItemsIn();
	}

	/**
	 * Inflates one entry with this view as parent for layout params but does not attach it, since
	 * the caller adds it. Icon, card and title start fully transparent so animateViewIn can fade
	 * them in. The card's tag holds the position as a string, for example "1", which onClick
	 * parses back. An empty title removes the title view, which is why animateFabMenuItemsIn
	 * checks for null.
	 */
	private View createFabMenuItem(int position) {

		ViewGroup fabMenuItem = (ViewGroup) LayoutInflater.from(getContext())
				.inflate(R.layout.fab_card_view, this, false);

		FrameLayout flFab = fabMenuItem
				.findViewById(R.id.flfabcard);

		ImageButton miniFab = fabMenuItem
				.findViewById(R.id.fabmenuimage);

		TextView titleView = fabMenuItem
				.findViewById(R.id.fbmenutitle);

		miniFab.setImageResource(v_resId[position]);

		flFab.setTag("" + position);
		flFab.setOnClickListener(this);

		ViewCompat.setAlpha(miniFab, 0f);
		ViewCompat.setAlpha(titleView, 0f);
		ViewCompat.setAlpha(flFab, 0f);

		CharSequence title = v_titleres[position];

		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
			titleView.setTypeface(null, Typeface.BOLD);
		} else {
			fabMenuItem.removeView(titleView);
		}
		return fabMenuItem;
	}

	/**
	 * Fades the whole container to 0 over the platform's short animation time and removes the
	 * items only once the fade ends, so getChildCount stays above 0 until then while isAnimating
	 * blocks a second toggle.
	 */
	private void removeFabMenuItems() {
		ViewCompat
				.animate(menuItemsLayout)
				.setDuration(getResources().getInteger(
						android.R.integer.config_shortAnimTime))
				.alpha(0f)
				.setInterpolator(new AccelerateInterpolator())
				.setListener(
						new ViewPropertyAnimatorListenerAdapter() {
							@Override
							public void onAnimationStart(View view) {
								super.onAnimationStart(view);
								isAnimating = true;
							}

							@Override
							public void onAnimationEnd(View view) {
								super.onAnimationEnd(view);
								menuItemsLayout.removeAllViews();
								isAnimating = false;
							}
						}).start();
	}

	/**
	 * Walks children from last to first and gives each a stagger index of count-1-i. With two
	 * items, item 1 gets index 0 (no delay) and item 0 gets index 1 (100 ms delay). The icon,
	 * title and card of one item share the same index.
	 */
	private void animateFabMenuItemsIn() {
		int count = menuItemsLayout.getChildCount();
		for (int i = count - 1; i >= 0; i--) {
			View fabMenuItem = menuItemsLayout.getChildAt(i);
			animateViewIn(fabMenuItem.findViewById(R.id.fabmenuimage),
					Math.abs(count - 1 - i));

			View titleView = fabMenuItem.findViewById(R.id.fbmenutitle);
			if (titleView != null) {
				animateViewIn(titleView, Math.abs(count - 1 - i));
			}

			View flcardView = fabMenuItem.findViewById(R.id.flfabcard);
			if (flcardView != null) {
				animateViewIn(flcardView, Math.abs(count - 1 - i));
			}
		}
	}

	/**
	 * Shrinks the view to a quarter of its size and shifts it down by keyline_1 pixels, then
	 * animates the scale back to 1, moves it up by the same offset and fades it to full alpha over
	 * 500 ms, starting after position*100 ms.
	 */
	private void animateViewIn(View view, int position) {
		float offsetY = getResources().getDimensionPixelSize(R.dimen.keyline_1);
		ViewCompat.setScaleX(view, 0.25f);
		ViewCompat.setScaleY(view, 0.25f);
		ViewCompat.setY(view, ViewCompat.getY(view) + offsetY);
		ViewCompat
				.animate(view)
				.setDuration(500)
				.scaleX(1f)
				.scaleY(1f)
				.translationYBy(-offsetY)
				.alpha(1f)
				.setStartDelay(position * 100)
				.setInterpolator(new AccelerateInterpolator())
				.setListener(
						new ViewPropertyAnimatorListenerAdapter() {
							@Override
							public void onAnimationStart(View view) {
								super.onAnimationStart(view);
								isAnimating = true;
							}

							@Override
							public void onAnimationEnd(View view) {
								super.onAnimationEnd(view);
								// Each view has its own animation; the flag is cleared by the
								// item with the longest delay, which ends last.
								if (position == menuItemsLayout.getChildCount() - 1) {
									isAnimating = false;
								}
							}
						}).start();
	}

	@Override
	public void onClick(View v) {

		// Only the card containers register this listener, so the tag is the position string set
		// in createFabMenuItem.
		menuListener.onMenuItemSelected(Integer.parseInt("" + v.getTag()));

	}

	/**
	 * Callbacks for the host: onCreateCalled gets 0 when the menu opens and 1 when it closes, and
	 * onMenuItemSelected gets the tapped entry's position. Their return values are not used here.
	 */
	public interface MenuListener {

		boolean onMenuItemSelected(int i);

		boolean onCreateCalled(int from);

	}
}
