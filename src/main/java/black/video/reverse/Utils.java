package black.video.reverse;

import android.content.res.Resources;

public class Utils {

    /**
     * The screen's width in pixels, read from the system's display metrics, so no context is needed.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
