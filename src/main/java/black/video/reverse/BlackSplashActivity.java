/*
 * Shows the splash layout for six seconds, then opens HomeAct and closes itself. During that wait
 * it sets up the shared image loader, starts loading one interstitial ad and keeps the screen on.
 * The delayed task shows the ad only if it has finished loading by then. Back ends the whole
 * process, and onDestroy drops the pending task.
 */
package black.video.reverse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BlackSplashActivity extends Activity {
    private InterstitialAd iad ;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.black_splash_screen);
        // The video lists show their thumbnails through the shared image loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));


        iad = new InterstitialAd(this);

        // set the ad unit ID
        iad.setAdUnitId(getString(R.string.blackinterestial));

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Load ads into Interstitial Ads
        iad.loadAd(adRequest);

        // The keep-on flag is cleared again in onStop and onDestroy, so it holds only while the
        // splash is on screen.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 6000 ms is six seconds. The task is posted through the handler field so that onDestroy
        // can remove it by clearing that handler's queue.
        handler.postDelayed(new Runnable() {


            @Override
            public void run() {

                Intent i = new Intent(BlackSplashActivity.this, HomeAct.class);
                startActivity(i);
                finish();
                if (iad.isLoaded()) {
                    iad.show();
                }
            }
        }, 6000);
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Exiting right after finish ends the process, so the pending launch of HomeAct never runs
        // and back on the splash closes the app.
        System.exit(0);
    }

    @Override
    protected void onDestroy() {

        // A splash that is destroyed before its wait ends, as on rotation, opens nothing.
        handler.removeCallbacksAndMessages(null);
        System.gc();
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
