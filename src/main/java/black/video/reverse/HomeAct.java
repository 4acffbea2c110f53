/*
 * Home screen that lists the videos MediaStore knows under paths containing the app's folder name,
 * with a banner ad and one interstitial. A floating menu either picks a video from the gallery,
 * whose path, name and size go to CutVideo, or opens SelectVideo; both first delete the RevFile
 * folder. Each onResume runs loadCursordata. Its background step builds a private list, and its
 * UI-thread step copies that list into the static videoDataList and binds a new adapter. callVideo
 * later reads positions from that same list. A dim reveal overlay is shown or hidden together with
 * the menu, and an overflow popup offers sharing, rating and a store link.
 */
package black.video.reverse;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import black.video.reverse.createvideo.CraeteVideoData;
import black.video.reverse.createvideo.selectVideoAdapter;
import black.video.reverse.cutvideo.CutVideo;
import black.video.reverse.fab.FabCreateAnimation;
import black.video.reverse.fab.FabRevealBackgroundView;
import black.video.reverse.selectvideo.ContentUtill;
import black.video.reverse.selectvideo.SelectVideo;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class HomeAct extends Activity implements FabRevealBackgroundView.OnStateChangeListener, View.OnClickListener {

    ListView listview;
    ImageButton btn_more;
    /**
     * Created anew on each tap of btn_more. onClick dismisses it, so the popup items rely on it
     * having been shown first.
     */
    PopupWindow pwindow;
    FabRevealBackgroundView vfabRevealBackground;
    FabCreateAnimation fabanim;
    /**
     * Pixel size of the default display, read once in onCreate. It serves as the bottom-right
     * corner from which the reveal overlay starts.
     */
    int screenWidth, screenHeight;
    private InterstitialAd iad;
    /**
     * Static list shared with the adapter and callVideo. It is refilled on the UI thread once each
     * onResume's load has finished.
     */
    public static ArrayList<CraeteVideoData> videoDataList;
    /**
     * Request code that onActivityResult matches to tell a gallery pick apart from other results.
     */
    private static final int RESULT_FROM_GALLERY = 230;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newhome_act);

        iad = new InterstitialAd(this);

        // set the ad unit ID
        iad.setAdUnitId(getString(R.string.blackinterestial));

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Load ads into Interstitial Ads
        iad.loadAd(adRequest);

        AdView adView = this.findViewById(R.id.adView);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        adView.loadAd(adRequest1);

        // Replaced on every onCreate. Because it is static, the adapter and callVideo see
        // whichever list the latest HomeAct created.
        videoDataList = new ArrayList<>();

        // Makes sure the app folder exists, since the list query and RevFile both sit under it.
        Create_Folder();

        btn_more = findViewById(R.id.btn_more);
        btn_more.setOnClickListener(OnClickMore);

        listview = findViewById(R.id.listview);

        Display display = this.getWindowManager().getDefaultDisplay();

        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        fabanim = findViewById(R.id.fabanim);
        vfabRevealBackground = findViewById(R.id.vfabRevealBackground);

        fabanim.setMenuListener(new FabCreateAnimation.MenuListener() {
            @Override
            public boolean onMenuItemSelected(int index) {

                // Runs before either menu action, so RevFile is cleared whether the user picks
                // from the gallery or opens SelectVideo.
                deleteFile();

                if (index == 0) {

                    Log.e("", "== index 0 is called ");
                    // The picked video comes back in onActivityResult under RESULT_FROM_GALLERY.
                    Intent mediaChooser = new Intent(Intent.ACTION_PICK);
                    mediaChooser.setType("video/*");
                    startActivityForResult(mediaChooser, RESULT_FROM_GALLERY);
                } else if (index == 1) {
                    Intent selectvideo = new Intent(HomeAct.this, SelectVideo.class);
                    startActivity(selectvideo);
                }

                fabanim.PerformFabClick();
                return false;
            }

            @Override
            public boolean onCreateCalled(int index) {

                // Both branches start the reveal, but only index 0 leaves the dark overlay
                // visible; any other index hides it.
                if (index == 0) {

                    setupFabRevealBackground(index);
                    vfabRevealBackground.setVisibility(View.VISIBLE);
                } else {
                    setupFabRevealBackground(index);
                    vfabRevealBackground.setVisibility(View.GONE);
                }

                return false;
            }
        });
    }

    /**
     * Builds the path as external storage, then folder_name, then RevFile, and removes that whole
     * tree when it exists.
     */
    private void deleteFile()
    {
        String filePath = Environment.getExternalStorageDirectory().getPath()
                + "/" + getResources().getString(R.string.folder_name)+ "/RevFile";

        File f = new File(filePath);
        if (f.exists()) {
            deleteDir(f);

        }
    }

    /**
     * Depth first: children go before their directory, because File.delete fails on a directory
     * that is not empty. The first failed delete returns false and leaves the remaining entries in
     * place. A plain file is deleted directly.
     */
    public static boolean deleteDir(File dir)
    {
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes videos saved while another screen was open appear on
        // return.
        new loadCursordata().execute();
    }

    View.OnClickListener OnClickMore = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pwindow = new PopupWindow(HomeAct.this);
            // A background drawable is set so that outside touches, enabled below, can dismiss the
            // popup.
            pwindow.setBackgroundDrawable(new BitmapDrawable());
            View inflatedView = getLayoutInflater().inflate(R.layout.pop_window, null, false);
            pwindow.setContentView(inflatedView);

            LinearLayout llSetting = inflatedView.findViewById(R.id.llSetting);
            LinearLayout llRate = inflatedView.findViewById(R.id.llRate);
            LinearLayout llMore = inflatedView.findViewById(R.id.llMore);

            llSetting.setOnClickListener(HomeAct.this);
            llRate.setOnClickListener(HomeAct.this);
            llMore.setOnClickListener(HomeAct.this);

            pwindow.setFocusable(true);

            pwindow.setWindowLayoutMode(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            pwindow.setOutsideTouchable(true);

            // Drops the popup under the tapped button, shifted 20 px down.
            pwindow.showAsDropDown(v, 0, 20);

        }
    };

    @Override
    public void onClick(View v) {
        // llSetting sends a share text with the app's store link, llRate opens that store page and
        // llMore opens a developer page. Each one dismisses the popup.
        switch (v.getId()) {
            case R.id.llSetting:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Try this awesome application " + getResources().getString(R.string.app_name) + " .click the link to download now " + "http://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(sharingIntent, "Share using"));

                pwindow.dismiss();
                break;

            case R.id.llRate:
                pwindow.dismiss();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                break;

            case R.id.llMore:
                pwindow.dismiss();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
                break;

            default:
                break;
        }
    }

    public void Create_Folder() {
        File f = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name));

        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * Uses an ARGB fill whose alpha byte D9 (217 of 255) makes it about 85% opaque black. The
     * pre-draw listener waits until the overlay has been laid out, removes itself so that it fires
     * only once, and returns true so the frame still draws.
     */
    private void setupFabRevealBackground(int index) {
        vfabRevealBackground.setFillPaintColor(Color.parseColor("#D9000000"));
        vfabRevealBackground.setOnStateChangeListener(this);
        final int[] startingLocation = {screenWidth, screenHeight};
        vfabRevealBackground.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        vfabRevealBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                        vfabRevealBackground.startFromLocation(startingLocation);

                        return true;
                    }
                });

    }

    @Override
    public void onStateChange(int state) {

    }

    /**
     * Touching the visible overlay closes the menu and hides the overlay. This is the reverse of
     * onVideoCreat.
     */
    @Override
    public void onTouchReveal() {
        if (vfabRevealBackground.getVisibility() == View.VISIBLE) {
            fabanim.PerformFabClick();
            vfabRevealBackground.setVisibility(View.GONE);

        }

    }

    /**
     * Divides by the largest whole power of the unit that fits. With si true, 1,500,000 bytes
     * gives exp 2 ('M') and "1.5 MB"; with si false, 2048 gives exp 1 and "2.0 KiB". Values below
     * the unit print as plain bytes, such as "999 B". The decimal separator follows the default
     * locale.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        String s;
        if (bytes < unit) {
            s = bytes + " B";
        } else {
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            String pre = ((si ? "kMGTPE" : "KMGTPE").charAt(exp - 1)) + (si ? "" : "i");
            s = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
        }
        return s;
    }

    /**
     * For example, 16 dp at density 2.75 gives 44 px.
     */
    public int dpToPx(int dp) {
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * pos must be a valid index into videoDataList as it was last filled. The path goes to
     * VideoPlayer as "song", together with "way" 0.
     */
    public void callVideo(int pos) {
        Intent convert = new Intent(HomeAct.this, VideoPlayer.class);
        Bundle b = new Bundle();
        b.putString("song", videoDataList.get(pos).getVideoPath());
        b.putInt("way", 0);
        convert.putExtras(b);
        startActivity(convert);

    }

    /**
     * Opens the menu and shows the overlay only while the overlay is hidden.
     */
    public void onVideoCreat() {
        if (vfabRevealBackground.getVisibility() == View.GONE) {
            fabanim.PerformFabClick();
            vfabRevealBackground.setVisibility(View.VISIBLE);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful gallery picks started by the menu are handled here.
        if (resultCode == RESULT_OK && requestCode == RESULT_FROM_GALLERY) {
            Uri selectedUri = data.getData();
            String[] projection = {MediaStore.Video.Media.DATA,
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.SIZE};

            Cursor cursor = getContentResolver().query(selectedUri, projection, null, null, null);
            // Without a row, or a file path in it, there is no video for CutVideo to open.
            if (cursor == null) {
                return;
            }
            int columnIndex =
                    cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            if (!cursor.moveToFirst() || columnIndex < 0) {
                cursor.close();
                return;
            }
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider's result lacks
            // the name or size column.
            int NameColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
            String videoName = cursor.getString(NameColumnIndex);

            int sizeColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
            // The size column is read as a long and then formatted for display and for CutVideo.
            long recordedVideoFileSize = cursor.getLong(sizeColumnIndex); //Size inbytes
            Log.e("", "== vid name " + videoName);
            Log.e("", "== vid size " + humanReadableByteCount(recordedVideoFileSize, true));

            // The path is read before the cursor is closed, because a closed cursor cannot be
            // read.
            String videoPath = cursor.getString(columnIndex);
            cursor.close();
            Intent intent = new Intent(HomeAct.this, CutVideo.class);
            intent.putExtra("song", "" + videoPath);
            intent.putExtra("videoname", videoName);
            // CutVideo receives the size as display text with 1000-based units, such as "1.5 MB",
            // not as a byte count.
            intent.putExtra("videosize", humanReadableByteCount(recordedVideoFileSize, true));

            startActivity(intent);

            // The interstitial is the one loaded in onCreate, and it is shown only if it has
            // finished loading.
            if (iad.isLoaded()) {
                iad.show();
            }
        }
    }

    /**
     * Loads the app's videos from MediaStore in the background, then puts them in videoDataList
     * and binds them to the list.
     */
    class loadCursordata extends AsyncTask<Void, Void, Boolean> {

        Cursor ecursor = null;
        /**
         * Filled only by this task run and off the UI thread. The shared list is changed only in
         * onPostExecute.
         */
        ArrayList<CraeteVideoData> loaded = new ArrayList<>();


        protected void onPreExecute() {

        }

        protected Boolean doInBackground(Void... arg0) {
            Log.e("", "is entering video ");

            final String folderName = getResources().getString(R.string.folder_name);

            String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.DATE_ADDED};
            // The LIKE pattern "%name%" matches any path that contains the folder name anywhere.
            // Rows come newest first by datetaken.
            ecursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection, MediaStore.Video.Media.DATA + " like ? ", new String[]{"%" + folderName + "%"}, "datetaken DESC");
            // With no matching rows, loaded stays empty and the shown list is cleared.
            if (ecursor.moveToFirst()) {
                do {
                    // Builds each video's content URI from the row id.
                    Uri uri = Uri.withAppendedPath(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentUtill.getId(ecursor)
                    );

                    int NameColumnIndex = ecursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                    String videoName = ecursor.getString(NameColumnIndex);
                    int pathcolumnIndex =
                            ecursor.getColumnIndex(MediaStore.Video.Media.DATA);

                    String videoPath = ecursor.getString(pathcolumnIndex);

                    int durationColumnIndex = ecursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION);
                    long duration = ecursor.getLong(durationColumnIndex);
                    // Shows whole minutes and the leftover seconds. 125,000 ms gives "02:05", and
                    // minutes are not wrapped into hours, so 3,725,000 ms gives "62:05".
                    String converted = String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(duration),
                            TimeUnit.MILLISECONDS.toSeconds(duration) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
                    );

                    int sizeColumnIndex = ecursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
                    long recordedVideoFileSize = ecursor.getLong(sizeColumnIndex); //Size inbytes


                    Log.e("", " name " + videoPath);

                    // Rows with a size of zero or less are left out of the list.
                    if (recordedVideoFileSize > 0) {

                        CraeteVideoData videodata = new CraeteVideoData(videoName, videoPath, converted, humanReadableByteCount(recordedVideoFileSize, true), uri);
                        loaded.add(videodata);
                    }

                } while (ecursor.moveToNext());
            }


            // Only true is ever returned, so every run replaces the shown list.
            return true;
        }

        protected void onPostExecute(final Boolean show) {

            Log.e("", "== done ==");
            if (show) {
                // Clearing and refilling keeps the same static list object, and a new adapter is
                // bound to it on each load.
                videoDataList.clear();
                videoDataList.addAll(loaded);
                selectVideoAdapter adapter = new selectVideoAdapter(HomeAct.this, videoDataList);
                listview.setAdapter(adapter);
            }
        }

    }
}
