/*
 * Lets the user mark a start and an end point on a video with a two-thumb slider, preview that
 * range, and then pass it on to be reversed. The path, name and size of the video arrive as intent
 * extras. initVideoView loads the video and, once the player is prepared, ties the slider's thumbs
 * to the time labels and to videoPlayerState. Playback is toggled through performVideoViewClick,
 * and StateObserver polls the playing position every 50 ms, stopping at the right thumb. The done
 * button runs ProcessVideoToImage, which extracts frames for the range in the background, renames
 * them into reverse order through getFileList, and then starts ReverseVideo.
 */
package black.video.reverse.cutvideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import black.video.reverse.R;
import black.video.reverse.ReverseVideo.ReverseVideo;
import black.video.reverse.Utils;
import black.video.reverse.seekbar.VideoPlayerState;
import black.video.reverse.seekbar.VideoSliceSeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import vid.reverse.magicalvideo.ffmpegcmdmagic;

@SuppressWarnings({"deprecation"})
public class CutVideo extends Activity {
    TextView txt_videoname, txt_videosize;
    ImageButton btn_back, create_done, btnPlayVideo;
    String videoname, videopath, videosize;
    VideoView videoView;
    Bundle extrasBundle;
    String outputfile, outPutPath;
    ImageView ivScreen;
    // These are display strings in "mm:ss" form, rewritten each time a thumb moves; the times in
    // milliseconds are kept in videoPlayerState.
    String startTime = "00", endTime;
    private TextView textViewLeft;
    private TextView textViewRight;
    private VideoPlayerState videoPlayerState = new VideoPlayerState();
    VideoSliceSeekBar videoSliceSeekBar;
    private StateObserver videoStateObserver = new StateObserver();
    int oVWidth, oVHeight, rotationDegree;
    int screenWidth;
    View.OnClickListener OnClickBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };
    // Playback is paused before frame extraction starts, so the preview does not keep playing
    // under the progress dialog.
    View.OnClickListener OnClickDone = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.e("", "== done ==");
            if (videoView != null && videoView.isPlaying())
                videoView.pause();
            new ProcessVideoToImage().execute();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_videocropper);

        AdView adView = this.findViewById(R.id.adView);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        adView.loadAd(adRequest1);

        // The extras are read under the keys "song", "videoname" and "videosize". If there are no
        // extras, videopath stays null and initVideoView has nothing to load.
        extrasBundle = getIntent().getExtras();
        if (extrasBundle != null) {
            videopath = extrasBundle.getString("song");
            videoname = extrasBundle.getString("videoname");
            videosize = extrasBundle.getString("videosize");
        }

        txt_videoname = findViewById(R.id.txt_videoname);
        txt_videosize = findViewById(R.id.txt_videosize);

        txt_videoname.setText(videoname);
        txt_videosize.setText(videosize);

        videoView = findViewById(R.id.videoview);

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(OnClickBack);

        create_done = findViewById(R.id.create_done);
        create_done.setOnClickListener(OnClickDone);

        RelativeLayout rlcontainer = findViewById(R.id.rl_container);
        // The cast requires rl_container's parent to be a LinearLayout. Setting both sides to the
        // screen width makes the preview area a square.
        LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) rlcontainer.getLayoutParams();
        screenWidth = Utils.getScreenWidth();
        lparams.width = screenWidth;
        lparams.height = screenWidth;
        rlcontainer.setLayoutParams(lparams);

        textViewLeft = findViewById(R.id.left_pointer);
        textViewRight = findViewById(R.id.right_pointer);
        videoSliceSeekBar = findViewById(R.id.seekBar1);

        ivScreen = findViewById(R.id.ivScreen);

        btnPlayVideo = findViewById(R.id.btnPlayVideo);
        btnPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The icon is set from the state before the toggle, so a playing video gets the
                // play icon because performVideoViewClick is about to pause it. The still
                // thumbnail is shown only while the video is paused.
                if (videoView != null && videoView.isPlaying()) {
                    ivScreen.setVisibility(View.VISIBLE);
                    btnPlayVideo.setBackgroundResource(R.drawable.cutvideoplay);
                } else {
                    btnPlayVideo.setBackgroundResource(R.drawable.cutvideopause);
                    ivScreen.setVisibility(View.GONE);
                }
                performVideoViewClick();
            }
        });

        initVideoView();
    }

    // Resuming always restarts from the left thumb rather than from where playback stopped. It
    // also shows the status thumb at that point and starts polling; pausing unblocks the slice and
    // removes the status thumb.
    private void performVideoViewClick() {
        if (videoView.isPlaying()) {
            videoView.pause();
            videoSliceSeekBar.setSliceBlocked(false);
            videoSliceSeekBar.removeVideoStatusThumb();
        } else {
            videoView.seekTo(videoSliceSeekBar.getLeftProgress());
            videoView.start();
            videoSliceSeekBar.videoPlayingProgress(videoSliceSeekBar.getLeftProgress());
            videoStateObserver.startVideoProgressObserving();
        }
    }

    private void initVideoView() {
        videoView.setVideoPath(videopath);
        // The duration is not final at this point; onPrepared overwrites endTime with the prepared
        // player's duration.
        endTime = getTimeForTrackFormat(videoView.getDuration(), true);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videopath);

        // The video's own width and height are read from its metadata, separately from the player,
        // when it is opened.
        oVWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        oVHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        try {
            retriever.release();
        } catch (IOException e) {
        }

        // Any failure while looking up the thumbnail is ignored, which leaves ivScreen without an
        // image.
        try {
            SearchVideo(getApplicationContext(), videopath);
        } catch (Exception e) {
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoSliceSeekBar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
                    @Override
                    public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                        // Only when the thumb being dragged is the left one does the video seek
                        // to the left progress, so the preview follows that thumb.
                        int selected = videoSliceSeekBar.getSelectedThumb();
                        if (selected == VideoSliceSeekBar.SELECT_THUMB_LEFT) {
                            videoView.seekTo(videoSliceSeekBar.getLeftProgress());
                        }
                        textViewLeft.setText(getTimeForTrackFormat(leftThumb, true));
                        textViewRight.setText(getTimeForTrackFormat(rightThumb, true));

                        startTime = getTimeForTrackFormat(leftThumb, true);
                        // videoPlayerState keeps the thumb positions in milliseconds;
                        // ProcessVideoToImage and the ReverseVideo intent read them later.
                        videoPlayerState.setStart(leftThumb);

                        endTime = getTimeForTrackFormat(rightThumb, true);
                        videoPlayerState.setStop(rightThumb);
                    }
                });

                endTime = getTimeForTrackFormat(mp.getDuration(), true);
                // The slider is scaled in milliseconds over the whole video, with both thumbs at
                // the ends to begin with. A minimum difference of zero lets the two thumbs meet.
                videoSliceSeekBar.setMaxValue(mp.getDuration());
                videoSliceSeekBar.setLeftProgress(0);
                videoSliceSeekBar.setRightProgress(mp.getDuration());
                videoSliceSeekBar.setProgressMinDiff(0);
            }
        });
    }

    // Splits milliseconds into whole minutes and leftover seconds and discards any remaining
    // milliseconds; for example, 125000 gives minutes 2 and seconds 5, so "02:05". Minutes are
    // not wrapped at 60, so 3725000 (62 min 5 s) prints as "62:05". The zero padding is applied
    // to minutes only when the flag is true.
    public static String getTimeForTrackFormat(int timeInMills, boolean display2DigitsInMinsSection) {
        String result = "";
        int minutes = timeInMills / (1000 * 60);
        int secondsLeft = (timeInMills - (minutes * 60 * 1000)) / 1000;

        if (display2DigitsInMinsSection && minutes < 10)
            result += "0";
        result += (minutes + ":");
        if (secondsLeft < 10)
            result += "0" + secondsLeft;
        else
            result += secondsLeft;
        Log.e("", "Display Result" + result);
        return result;
    }

    // start and duration are whole seconds, truncated from the millisecond thumb positions; for
    // example, start 2500 and stop 9800 give start 2 and duration 9 - 2 = 7.
    private class ProcessVideoToImage extends AsyncTask<Void, Void, Boolean> {
        int start = 0, duration = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            pd = new ProgressDialog(CutVideo.this);
            pd.setMessage("Please wait.....");
            pd.setCancelable(false);
            pd.show();
            if (videoView != null && videoView.isPlaying())
                videoView.pause();
            start = videoPlayerState.getStart() / 1000;
            duration = ((videoPlayerState.getStop()) / 1000) - start;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Frames are written to a Temp folder under the app's folder on external storage.
            // getFileList later reads that same path and renames its files into RevFile.
            String inputpath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.folder_name) + "/Temp";
            File file = new File(inputpath);
            if (!file.exists()) {
                file.mkdirs();
            }
            ffmpegcmdmagic cmd = new ffmpegcmdmagic();
            // The output name is a printf-style pattern of six-digit, zero-padded numbers ending
            // in .jpg. Because of the padding, a plain lexicographic sort in getFileList puts the
            // frames in numeric order.
            cmd.videotoimages(videopath, inputpath + "/%06d.jpg", start + "", duration + "");

            getFileList();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pd != null && pd.isShowing())
                pd.dismiss();

            // ReverseVideo receives the range in milliseconds, not the whole seconds that were
            // used for extraction.
            Intent intent = new Intent(CutVideo.this, ReverseVideo.class);
            intent.putExtra("videopath", videopath + "");
            intent.putExtra("start", videoPlayerState.getStart());
            intent.putExtra("end", videoPlayerState.getStop());
            startActivity(intent);
            finish();
        }
    }

    // Matches MediaStore video rows whose DATA column contains videoPath anywhere in it, newest _ID
    // first. Only the first match is used, to load its MINI_KIND thumbnail into ivScreen; if
    // nothing matches, the image is left unchanged.
    public void SearchVideo(Context c, String videoPath) {

        String[] proj = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};

        Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Video.Media.DATA + "  like ?", new String[]{"%" + videoPath + "%"}, " _id DESC");
        int count = cursor.getCount();
        Log.e("", "count" + count);
        if (count > 0) {
            cursor.moveToFirst();

            long videoId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

            Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);

            ivScreen.setImageBitmap(bitmap);

            cursor.moveToNext();
        }
    }

    // The unit is 1000 when si is true and 1024 otherwise. The exponent is the floor of the
    // logarithm in that unit and picks the prefix letter. For example, 1536 with si false gives
    // exp 1, so "Ki", and 1536 / 1024 gives "1.5 KiB"; anything below one unit is printed in plain
    // bytes.
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit)
            return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    // The task's onPreExecute sets this and onPostExecute dismisses it.
    ProgressDialog pd = null;

    // Runs on the main thread and re-posts itself every 50 ms while the video plays, moving the
    // slider's status thumb along with playback.
    private class StateObserver extends Handler {
        private Runnable observerWork = new Runnable() {
            @Override
            public void run() {
                startVideoProgressObserving();
            }
        };
        /**
         * This flag keeps more than one message from being queued at a time. It is cleared when a
         * message is handled, so the next poll can be scheduled.
         */
        private boolean alreadyStarted = false;

        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            alreadyStarted = false;
            videoSliceSeekBar.videoPlayingProgress(videoView.getCurrentPosition());
            // Polling continues only while the video is playing and has not yet reached the right
            // thumb. Once it has, playback pauses, the play icon and the still thumbnail come
            // back, and the slider is unblocked.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < videoSliceSeekBar.getRightProgress()) {
                postDelayed(observerWork, 50);
            } else {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    btnPlayVideo.setBackgroundResource(R.drawable.cutvideoplay);
                    ivScreen.setVisibility(View.VISIBLE);
                }
                videoSliceSeekBar.setSliceBlocked(false);
                videoSliceSeekBar.removeVideoStatusThumb();

            }
        }
    }

    // Moves the extracted frames from Temp into RevFile with their order reversed.
    private void getFileList() {
        String folderpath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.folder_name) + "/" + "Temp";
        String newfolderpath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.folder_name) + "/" + "RevFile";
        File tempFolder = new File(folderpath);
        File revFolder = new File(newfolderpath);
        if (!revFolder.exists())
            revFolder.mkdirs();
        // After sorting, frame i is renamed to the name of frame count-1-i. With three frames,
        // 000001.jpg becomes RevFile/000003.jpg and 000003.jpg becomes RevFile/000001.jpg.
        if (tempFolder.exists()) {
            String[] files = tempFolder.list();
            Arrays.sort(files);
            int lastFrame = files.length - 1;
            for (int i = 0; i <= lastFrame; i++) {
                File oldFile = new File(folderpath, files[i]);
                File newFile = new File(newfolderpath, files[lastFrame - i]);
                oldFile.renameTo(newFile);
            }
        }
        // Deleting a directory succeeds only when it is empty, so Temp is removed only if every
        // rename above emptied it.
        tempFolder.delete();
    }
}
