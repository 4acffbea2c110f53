/*
 * Lists the device's videos and opens the chosen one in CutVideo. onCreate starts loadCursordata,
 * which shows a blocking progress dialog and queries external MediaStore videos on a background
 * thread. It turns each row with a positive duration into a VideoData with formatted duration and
 * size, then hands the list to a VideoSelectListAdapter. The adapter calls callIntent with the
 * tapped row's position, which indexes the same videoDataList. Leaving the screen or picking a
 * video shows the interstitial if it has loaded.
 */
package black.video.reverse.selectvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import black.video.reverse.R;
import black.video.reverse.cutvideo.CutVideo;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SelectVideo extends Activity {

	ImageButton btn_back;
	ArrayList<VideoData> videoDataList;

	ListView listview;
	private InterstitialAd iad;

	@Override
	protected void onResume() {

		// iad is replaced on every resume with a freshly requested interstitial.
		iad = new InterstitialAd(this);
		iad.setAdUnitId(getString(R.string.blackinterestial));
		AdRequest adRequest2 = new AdRequest.Builder().build();
		iad.loadAd(adRequest2);

		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest1 = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest1);
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_act);

		btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(OnClickBack);
		listview = findViewById(R.id.listview);

		videoDataList = new ArrayList<VideoData>();

		// The list is filled off the main thread and the adapter is set only in onPostExecute, so
		// the ListView stays empty until the query finishes.
		new loadCursordata().execute();

	}

	View.OnClickListener OnClickBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// finish only schedules closing, so the interstitial can still be shown afterwards;
			// nothing is shown if the ad has not finished loading.
			finish();
			if (iad.isLoaded()) {
				iad.show();
			}

		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();

		if (iad.isLoaded()) {
			iad.show();
		}
	}

	/**
	 * Adds to videoDataList on the background thread; the list is read by the adapter only after
	 * onPostExecute runs on the main thread.
	 */
	class loadCursordata extends AsyncTask<Void, Void, Boolean> {

		Cursor ecursor = null;
		ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {

			pd = new ProgressDialog(SelectVideo.this);
			pd.setMessage("Loading Video...");
			pd.setCancelable(false);
			pd.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(Void... params) {

			// The folder name becomes the LIKE pattern %name% on the file path, so any video whose
			// path contains it anywhere is left out.
			String folder = getResources().getString(R.string.folder_name);

			String[] proj = { MediaStore.Video.Media._ID,
					MediaStore.Video.Media.DATA,
					MediaStore.Video.Media.DISPLAY_NAME,
					MediaStore.Video.Media.SIZE,
					MediaStore.Video.Media.DURATION, MediaStore.Images.Media.DATE_ADDED };

			// Skip videos stored in the app's own output folder
			ecursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					proj, MediaStore.Video.Media.DATA + " not like ? ",
					new String[] { "%" + folder + "%" }, "datetaken DESC");

			// moveToFirst is false for an empty result, so the list stays empty and the task still
			// returns true.
			if (ecursor.moveToFirst()) {
				do {
					// Each row's content URI is built from its _ID and stored as the thumbnail URI
					// that the adapter passes to the image loader.
					Uri uri = Uri.withAppendedPath(
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							ContentUtill.getId(ecursor));

					int NameColumnIndex = ecursor
							.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME);
					String videoName = ecursor.getString(NameColumnIndex);

					int pathcolumnIndex = ecursor
							.getColumnIndex(MediaStore.Video.Media.DATA);
					String videoPath = ecursor.getString(pathcolumnIndex);

					int durationColumnIndex = ecursor
							.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION);
					long duration = ecursor.getLong(durationColumnIndex);
					Log.e("", "===Duration of file " + duration);
					// Formats the duration as minutes:seconds, with minutes not wrapped at an
					// hour. For example, 125000 ms gives 2 minutes and 125-120 = 5 seconds,
					// "02:05", and 3725000 ms gives "62:05".
					String converted = String.format(
							"%02d:%02d",
							TimeUnit.MILLISECONDS.toMinutes(duration),
							TimeUnit.MILLISECONDS.toSeconds(duration)
									- TimeUnit.MINUTES
											.toSeconds(TimeUnit.MILLISECONDS
													.toMinutes(duration)));

					int sizeColumnIndex = ecursor
							.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE);
					long recordedVideoFileSize = ecursor.getLong(sizeColumnIndex);

					// Rows with zero or negative duration are skipped, so list positions count
					// only the videos that are kept.
					if (duration > 0) {
						VideoData videodata = new VideoData(videoName,
								uri.toString(), videoPath, converted,
								humanReadableByteCount(recordedVideoFileSize,
										true), null);
						videoDataList.add(videodata);
					}
				} while (ecursor.moveToNext());
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// The dialog is not cancelable, so it stays up until this dismissal.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			ListAdapter videoListAdapter = new VideoSelectListAdapter(
					SelectVideo.this, videoDataList);
			listview.setAdapter(videoListAdapter);
		}
	}

	/**
	 * exp is the floor of log base unit of bytes and picks the prefix. For example, 1500000 bytes
	 * with SI units gives exp 2, prefix M and "1.5 MB"; with binary units, 2048 gives exp 1 and
	 * "2.0 KiB". Values below one unit print as plain bytes.
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit)
			return bytes + " B";
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	/**
	 * Passes the chosen video's path, name and formatted size to CutVideo under the keys song,
	 * videoname and videosize. position must index videoDataList, which the adapter's row
	 * positions do.
	 */
	public void callIntent(int position) {
		Log.e("", "==video path " + videoDataList.get(position).VideoPath);
		Intent intent = new Intent(SelectVideo.this, CutVideo.class);

		Bundle b = new Bundle();
		b.putString("song", videoDataList.get(position).VideoPath);
		b.putString("videoname", videoDataList.get(position).videoName);
		b.putString("videosize", videoDataList.get(position).Size);

		intent.putExtras(b);
		startActivity(intent);

		if (iad.isLoaded()) {
			iad.show();

		}
	}
}
