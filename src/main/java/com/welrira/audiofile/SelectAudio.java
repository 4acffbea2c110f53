/*
 * Lists the device's external audio files and returns the one the user taps to the calling
 * activity. onCreate requests the ads, initializes the shared ImageLoader, then runs
 * loadCursordata, which queries the media store off the main thread, fills audioDataList and hands
 * it to an AudioAdapter when done. A tapped row comes back through callIntent, which reads the
 * same list by position, sets the result and finishes. initImageLoader runs before the task
 * starts, so imgLoader is ready by the time onPostExecute gives it to the adapter.
 */
package com.welrira.audiofile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import black.video.reverse.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SelectAudio extends Activity {
    /**
     * Filled only by loadCursordata in the background and read by the adapter and callIntent after
     * loading ends; its order matches the adapter's rows.
     */
    ArrayList<AudioData> audioDataList;
    ImageLoader imgLoader;
    ListView listview;
    Typeface type_bold;
    TextView toolbar_title;
    ImageButton btn_back, btn_selected;
    private InterstitialAd iad;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        if (iad.isLoaded()) {
            iad.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_selectaudio);
        // Requested up front; every exit path (back key, toolbar buttons, callIntent) shows it
        // only if isLoaded reports it ready, so an ad still loading is skipped.
        iad = new InterstitialAd(this);
        iad.setAdUnitId(getString(R.string.blackinterestial));
        AdRequest adRequest = new AdRequest.Builder().build();
        iad.loadAd(adRequest);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest1);
        audioDataList = new ArrayList<AudioData>();
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(type_bold);
        btn_selected = findViewById(R.id.btn_back);
        btn_back = findViewById(R.id.btn_back);
        initImageLoader();
        listview = findViewById(R.id.listview);
        new loadCursordata().execute();
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (iad.isLoaded()) {
                    iad.show();
                }
            }
        });
        btn_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (iad.isLoaded()) {
                    iad.show();
                }
            }
        });
    }

    /**
     * Formats a byte count with one decimal and a unit prefix, in base 1000 with kB, MB and so on
     * when si is true, else base 1024 with KiB, MiB and so on.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Counts below one unit, including zero and negatives, print as plain bytes such as "999
        // B", which also keeps exp from reaching 0 and charAt from getting -1.
        if (bytes < unit) return bytes + " B";
        // exp is the whole power of the unit reached: for 1500 bytes with si, log(1500)/log(1000)
        // is about 1.06, so exp is 1, the prefix is "k" and the result is "1.5 kB"; 2048 without
        // si gives "2.0 KiB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Sets the singleton's defaults: a weakly referenced memory cache, disk caching, RGB_565
     * bitmaps and a 400 ms fade-in, which AudioAdapter's own per-image options replace for its
     * loads.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        imgLoader = ImageLoader.getInstance();
        imgLoader.init(config);
    }

    /**
     * The result's data is the media store file path parsed as a Uri, and the "audioname" extra
     * holds the display name. The position indexes audioDataList correctly because the adapter was
     * built from this list in the same order.
     */
    public void callIntent(int position) {
        Log.e("", "File name :" + audioDataList.get(position).getAudioName());
        Log.e("", "File path :" + audioDataList.get(position).getAudioPath());
        Intent inMain = new Intent();
        inMain.setData(Uri.parse(audioDataList.get(position).getAudioPath()));
        inMain.putExtra("audioname", "" + audioDataList.get(position).getAudioName());
        setResult(Activity.RESULT_OK, inMain);
        finish();
        if (iad.isLoaded()) {
            iad.show();
        }
    }

    /**
     * Runs in three steps: a non-cancelable progress dialog on the main thread, the media store
     * query in the background, then the adapter set on the main thread after the query ends.
     */
    class loadCursordata extends AsyncTask<Void, Void, Boolean> {
        Cursor ecursor = null;
        ProgressDialog pd = null;


        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(SelectAudio.this);
            pd.setMessage("Loading Audio...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            final String[] searchColumnName = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATE_ADDED,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.AudioColumns.ALBUM_ID
            };

            // No selection, so every external audio file is returned, the most recently added
            // first.
            ecursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, searchColumnName, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");

            // An empty result skips the loop, leaving audioDataList empty and the list without
            // rows.
            if (ecursor.moveToFirst()) {
                do {
                    int NameColumnIndex = ecursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME);
                    String audioName = ecursor.getString(NameColumnIndex);
                    int pathcolumnIndex = ecursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
                    String audioPath = ecursor.getString(pathcolumnIndex);
                    int durationColumnIndex = ecursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION);
                    long duration = ecursor.getLong(durationColumnIndex);
                    // Milliseconds become minutes and leftover seconds: 125000 ms is 2 minutes and
                    // 125 − 120 = 5 seconds, so "02:05". Minutes are not folded into hours, so
                    // 6000000 ms prints "100:00".
                    String converted = String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(duration),
                            TimeUnit.MILLISECONDS.toSeconds(duration) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
                    int sizeColumnIndex = ecursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE);
                    int audioFileSize = ecursor.getInt(sizeColumnIndex);
                    Log.e("", "name " + audioName);
                    Log.e("", "vid duration" + converted);
                    Log.e("", "vid size" + humanReadableByteCount(audioFileSize, true));
                    Long albumId = ecursor.getLong(ecursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID));
                    Log.e("", "===album id" + albumId);
                    // Files whose size is zero are left out; every kept entry gets position 0 and
                    // starts unselected.
                    if (audioFileSize > 0) {
                        AudioData audiodata = new AudioData(audioName, audioPath, converted, humanReadableByteCount(audioFileSize, true), 0, false, albumId);
                        audioDataList.add(audiodata);
                    }
                } while (ecursor.moveToNext());
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismissed only if still showing; the adapter is then built from the finished list.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            AudioAdapter audioListAdapter = new AudioAdapter(SelectAudio.this, audioDataList, imgLoader);
            listview.setAdapter(audioListAdapter);
        }
    }
}
