/*
 * Previews a segment of a video, muted, between the start and end positions passed in the
 * launching intent, optionally alongside a music track picked on another screen. It then encodes
 * an mp4 from numbered JPEG frames in a RevFile folder. The play toggle drives the VideoView and
 * the optional MediaPlayer together. A runnable polling every 200 ms stops both at vEndProgress
 * and rewinds them to vStartProgress and mStartProgress. Once music is chosen, the seek bar spans
 * the music's length and sets mStartProgress, which the preview uses and the encode receives as
 * whole seconds. Done runs an AsyncTask that calls ffmpegcmdmagic, deletes the frame folder, asks
 * the media scanner to index the output and, after one second, opens VideoPlayer on it.
 */
package black.video.reverse.ReverseVideo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaScannerConnection;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import black.video.reverse.HomeAct;
import black.video.reverse.R;
import black.video.reverse.VideoPlayer;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welrira.audiofile.SelectAudio;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import vid.reverse.magicalvideo.ffmpegcmdmagic;

public class ReverseVideo extends Activity implements OnSeekBarChangeListener{

	VideoView videoview;
	/**
	 * isPlay is flipped by OnClickPlay after each tap and reset to false by every stop path:
	 * completion, end of range, close, seek-bar touch and the music result.
	 */
	ImageButton btnPlayVideo; boolean isPlay=false; 
	ImageView ivScreen;	
	SeekBar sbVideo;
	TextView tvStartVideo, tvEndVideo;
	static String videoPath="";
	int duration = 0;
	ImageButton imgbtn_addmusic,imgbtn_close,create_done;
	LinearLayout lnr_gallerymusic;
	TextView music_title;
	RelativeLayout rl_container;
	
    /**
     * A null mPlayer means no music is attached; every use checks for null first.
     */
    MediaPlayer mPlayer = null;   
    Handler handler=new Handler();	
	Bundle b;
	ImageButton btn_back;
	Context context;
	/**
	 * Request code matched in onActivityResult to recognise the SelectAudio result.
	 */
	private static final int RESULT_FROM_MUSIC = 99;
	static AudioSliceSeekBar audioSliceSeekbar;
	/**
	 * The picked audio's URI as a string; null makes the encode take the no-music branch.
	 */
	String mediaUri=null;
	/**
	 * Millisecond bounds read from the intent with a default of 0. With an end of 0, the first
	 * poll 200 ms after play stops playback, since any position is >= 0.
	 */
	int vStartProgress,vEndProgress;
	/**
	 * Music offset in milliseconds taken from the seek bar. The encode passes it divided by 1000,
	 * so 75500 becomes "75".
	 */
	int mStartProgress;
	/**
	 * While true, the next play tap first rewinds the video to vStartProgress and the music to
	 * mStartProgress.
	 */
	boolean isFirstPlay=true;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reverse_video);
		
		AdView mAdView = findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	       
		Intent intent=getIntent();
		videoPath = intent.getStringExtra("videopath");
	    vStartProgress=intent.getIntExtra("start", 0);
	    vEndProgress=intent.getIntExtra("end", 0);
	          
	    context=this;
	    isFirstPlay=true;
	        
		ivScreen=findViewById(R.id.ivScreen);
    	btn_back = findViewById(R.id.btn_back);
    	rl_container=findViewById(R.id.rl_container);
    	lnr_gallerymusic=findViewById(R.id.lnr_gallerymusic);
    	imgbtn_addmusic=findViewById(R.id.imgbtn_addmusic);
    	audioSliceSeekbar=findViewById(R.id.audioSeekBar);
    	imgbtn_close=findViewById(R.id.imgbtn_close);
    	imgbtn_close.setOnClickListener(OnClickClose);
    	imgbtn_addmusic.setOnClickListener(OnclickMusic);
		videoview=findViewById(R.id.videoview);
		rl_container.setOnClickListener(OnClickPlay);
		btnPlayVideo=findViewById(R.id.btnPlayVideo);
		btnPlayVideo.setOnClickListener(OnClickPlay);
		
		music_title=findViewById(R.id.music_title);
		tvStartVideo=findViewById(R.id.tvStartVideo);
		tvEndVideo=findViewById(R.id.tvEndVideo);
		sbVideo=findViewById(R.id.sbVideo);
		sbVideo.setOnSeekBarChangeListener(this);
		videoview.setVideoPath(videoPath);
		// Places the preview at the segment start before the first play.
		videoview.seekTo(vStartProgress);
		
		create_done=findViewById(R.id.create_done);
       	create_done.setOnClickListener(OnClickDone);
       	btn_back.setOnClickListener(OnClickBack);		
        
        videoview.setOnErrorListener(new OnErrorListener() {			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error handled, so VideoView shows no error dialog of
				// its own.
				Toast.makeText(getApplicationContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
				return true;
			}
		});       
        videoview.setOnPreparedListener(new OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Mutes the video's own sound so only the chosen music is heard.
				mp.setVolume(0,0);
				duration=videoview.getDuration();
			}
		});
        videoview.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				btnPlayVideo.setVisibility(View.VISIBLE);
				isPlay=false;
				isFirstPlay=true;
				videoview.seekTo(vStartProgress);
				// The music stops with the video, as when playback reaches vEndProgress.
				handler.removeCallbacks(vrunnable);
				if (mPlayer!=null) {
					mPlayer.pause();
					mPlayer.seekTo(mStartProgress);
				}
			}
		});   

        
       
        // A failed MediaStore lookup is swallowed; the screen then opens without a thumbnail.
        try {
			SearchVideo(getApplicationContext(),videoPath);			
		} catch (Exception e) {
		}		
	}
	
	/**
	 * Shared by the container and the play button, so tapping either toggles play and pause.
	 */
	OnClickListener OnClickPlay=new OnClickListener() {
		
        
        public void onClick(View v) {
			// The thumbnail overlay is shown when this tap pauses a playing video and hidden when
			// it starts playback.
			if (videoview != null
					&& videoview.isPlaying()) {
				ivScreen.setVisibility(View.VISIBLE);
			} else {
				ivScreen.setVisibility(View.GONE);
			}
			if(isFirstPlay){				
				btnPlayVideo.setVisibility(View.VISIBLE);
				isFirstPlay=false;
				videoview.seekTo(vStartProgress);
				if(mPlayer!=null){
					mPlayer.seekTo(mStartProgress);
				}
			}
            if (!isPlay){
            	if (mPlayer!=null) {					
					mPlayer.start();
				}           		
            	videoview.start();
            	// Starts the end-of-range polling; the pause branch cancels it so only one chain
            	// runs.
            	handler.postDelayed(vrunnable, 200);
            	btnPlayVideo.setVisibility(View.GONE);
            	
            }else{
            	if (mPlayer!=null) {
            		mPlayer.pause();
				}
            	videoview.pause();
            	handler.removeCallbacks(vrunnable);
            	btnPlayVideo.setVisibility(View.VISIBLE);
            }
            isPlay=!isPlay;
        }
    };
    /**
     * Pauses both players before opening SelectAudio; the choice arrives in onActivityResult.
     */
    OnClickListener OnclickMusic=new OnClickListener() {
		
		@Override
		public void onClick(View v) {			
			if (videoview != null
					&& videoview.isPlaying()) {				
				videoview.pause();
			}
			if (mPlayer!=null && mPlayer.isPlaying()) {				
				mPlayer.pause();
			}
			Intent mIntent=new Intent(ReverseVideo.this,SelectAudio.class);
			startActivityForResult(mIntent,RESULT_FROM_MUSIC);
		}
	};
	/**
	 * Discards the music: releases the player and clears mediaUri so the encode uses no music,
	 * then restores the add-music button and rewinds the video.
	 */
	OnClickListener OnClickClose=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (videoview != null
					&& videoview.isPlaying()) {
				videoview.pause();
			}
			ivScreen.setVisibility(View.VISIBLE);
			if (mPlayer!=null && mPlayer.isPlaying()) {
				mPlayer.pause();
			}
			if (mPlayer!=null) {
				mPlayer.release();
			}
			mPlayer=null;
			mediaUri=null;
			btnPlayVideo.setVisibility(View.VISIBLE);
			isPlay=false;
			isFirstPlay=true;
			videoview.seekTo(vStartProgress);
			imgbtn_addmusic.setVisibility(View.VISIBLE);
			lnr_gallerymusic.setVisibility(View.GONE);
		}
	};
	
	 OnClickListener OnClickDone = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (videoview != null
						&& videoview.isPlaying()) {
					videoview.pause();
				}
				
				if (mPlayer!=null && mPlayer.isPlaying()) {
					mPlayer.pause();
				}
				btnPlayVideo.setVisibility(View.VISIBLE);
			// Encoding runs off the UI thread while a non-cancelable dialog blocks input.
			new ProcessReverseVideo().execute();
			}
		};
		OnClickListener OnClickBack=new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		};
	        
        @SuppressLint("SdCardPath")
		private void deleteFile() {
    		String path =Environment.getExternalStorageDirectory().getPath()+"/"+ getResources().getString(R.string.folder_name) +"/RevFile";
			File file = new File(path);    			
			if (file.exists()) {
				deleteDir(file);
	        }
        }
        /**
         * Depth-first recursive delete that returns false at the first entry it cannot remove,
         * leaving the remaining entries in place.
         */
        public static boolean deleteDir(File dir) {
	        if (dir.isDirectory()) {
	            String[] children = dir.list();
	            for (int i = 0; i < children.length; i++) {
	                boolean success = deleteDir(new File(dir, children[i]));
	                if (!success) {
	                    return false;
	                }
	            }
	        }
	        return dir.delete();
	    }
       /**
        * Written in doInBackground and read by onPostExecute and intentrunnable.
        */
       String outputPath="";
       ProgressDialog pd=null; 
               
        class ProcessReverseVideo extends AsyncTask<Void, Void, Boolean> {
        	@Override
        	protected void onPreExecute() {
        		super.onPreExecute();        		
    			pd=new ProgressDialog(ReverseVideo.this);
    			pd.setMessage("Please wait.....");
    			pd.setCancelable(false);
    			pd.show();
        	}
        	
        	@Override
        	protected Boolean doInBackground(Void... arg0) {
        		// The current time in milliseconds makes each output name distinct, e.g.
        		// RV_1700000000000.mp4.
        		outputPath =Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.folder_name)+"/RV_"+System.currentTimeMillis()+".mp4"; 
        		ffmpegcmdmagic cmd = new ffmpegcmdmagic();
        		if(mediaUri==null){
        		// %06d is the frame-number pattern for six-digit zero-padded names such as
        		// 000001.jpg.
        		cmd.imagestovideonomusic(Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.folder_name)+"/RevFile"+"/%06d.jpg", outputPath);
        		}else{
            		// The music offset is passed as a string of whole seconds; the fractional part
            		// of mStartProgress is dropped.
            		cmd.imagestovideowithmusic(Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.folder_name)+"/RevFile"+"/%06d.jpg", mediaUri,""+mStartProgress/1000,outputPath);
        		}
        		// Always reports true; onPostExecute does not read the result.
        		return true;
        	}
        	
        	@Override
        	protected void onPostExecute(Boolean result) {
        		// Frames are deleted only after the encode has returned. The one-second delay runs
        		// before the dialog is dismissed and the player is opened.
        		deleteFile();
        		MediaScannerConnection.scanFile(context, new String[]{outputPath}, new String[]{"mp4"}, null);
        		intentHandler.postDelayed(intentrunnable, 1000);
        	}
        }
        
        Handler intentHandler=new Handler();
    	/**
    	 * Dismisses the dialog, finishes this screen and opens VideoPlayer with "song" set to the
    	 * output path and "way" set to 1.
    	 */
    	Runnable intentrunnable=new Runnable() {
    		
    		@Override
    		public void run() {
    			if (pd!=null && pd.isShowing()) {
    				pd.dismiss();
        		}
      			
    			finish();
  			  	Intent convert = new Intent(ReverseVideo.this,VideoPlayer.class);
  		        Bundle b = new Bundle();
	       	 	b.putString("song", outputPath);
	       	 	b.putInt("way", 1);
	            convert.putExtras(b);
	            startActivity(convert);  
    		}
    	};
    	
    	/**
    	 * Reschedules itself every 200 ms while the video position is below vEndProgress. On
    	 * reaching it, it pauses both players and rewinds them to their start offsets.
    	 */
    	Runnable vrunnable=new Runnable() {
			
			@Override
			public void run() {
				if (videoview.getCurrentPosition() >= vEndProgress) {
					handler.removeCallbacks(vrunnable);
					videoview.pause();
					btnPlayVideo.setVisibility(View.VISIBLE);
					isPlay=false;	
					isFirstPlay=true;
					videoview.seekTo(vStartProgress);
					if (mPlayer!=null) {
						Log.e("", "is running ");
						mPlayer.pause();	
						mPlayer.seekTo(mStartProgress);
					}					
				}else {
					handler.postDelayed(vrunnable, 200);
				}
			}
		};
	       
        @Override
  	     public void onBackPressed() {
  		  		getWindow().clearFlags(
  					   WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  				if (videoview != null
  						&& videoview.isPlaying()) {
  					videoview.pause();
  				}
  				if (mPlayer!=null && mPlayer.isPlaying()) {
					mPlayer.pause();
				}
  				
			deleteFile();
  			Intent in=new Intent(this,HomeAct.class);
  			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
  			startActivity(in);
  			finish();
  	   }
  		@SuppressLint("NewApi")

		@Override
  		protected void onDestroy() {
  			getWindow().clearFlags(
  					   WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  			// The music and the playback polling end with the screen.
  			handler.removeCallbacks(vrunnable);
  			if (mPlayer!=null) {
  				mPlayer.release();
  				mPlayer=null;
  			}
  			if (videoview != null) {
				videoview.suspend();
				videoview.destroyDrawingCache();
			}
  			super.onDestroy();
  		}
  		/**
  		 * Queries MediaStore for videos whose stored path contains videoPath, highest id first,
  		 * and shows the first match's mini thumbnail behind the play button.
  		 */
  		public void SearchVideo(Context c, String videoPath) {
  	         String[] proj = { MediaStore.Video.Media.DATA,MediaStore.Video.Media._ID};
  	        Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Video.Media.DATA + "  like ?",new String[]{"%"+videoPath+"%"}, " "+MediaStore.Video.Media._ID +" DESC");
  	        int count = cursor.getCount();
  	      	 Log.e("", "count"+count);
  	        	        if (count > 0) {
  	         cursor.moveToFirst();
  	         // Throws if the _ID column is absent; onCreate's catch absorbs it.
  	         long id = cursor.getLong(   cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
  	         Bitmap b = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);
  	         ivScreen.setImageBitmap(b);
  	         btnPlayVideo.setVisibility(View.VISIBLE);         
  	         cursor.moveToNext();
  	       }
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);	
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case RESULT_FROM_MUSIC:
					ivScreen.setVisibility(View.VISIBLE);
					imgbtn_addmusic.setVisibility(View.GONE);
					lnr_gallerymusic.setVisibility(View.VISIBLE);
					// The URI string is both the MediaPlayer source and the audio input for the
					// encode.
					mediaUri = data.getData().toString();

					Log.e("", " == video name " + mediaUri);
					Log.e("", " == video path "+ data.getStringExtra("audioname"));
					mPlayer = new MediaPlayer();
					try {						
						mPlayer.setDataSource(mediaUri);
						mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						// prepare() is synchronous. If it throws, the music is dropped as by the
						// close button, and the screen stays without music.
						mPlayer.prepare();						
					} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
						e.printStackTrace();
						OnClickClose.onClick(imgbtn_close);
						break;
					}				
					music_title.setText(""+ data.getStringExtra("audioname"));
					// The end label and the seek-bar maximum take the music's length, so seek-bar
					// progress is a millisecond offset into the music.
					tvEndVideo.setText(formatTimeUnit(mPlayer.getDuration()));
					btnPlayVideo.setVisibility(View.VISIBLE);
					isPlay=false;
					isFirstPlay=true;
					sbVideo.setProgress(0);
					Log.e("", "===duration "+ mPlayer.getDuration());
					sbVideo.setMax(mPlayer.getDuration());
					videoview.seekTo(vStartProgress);
					break;
				}
			}else{
				// A cancelled picker restores the add-music button and rewinds the video.
				switch (requestCode) {
				case RESULT_FROM_MUSIC:
					Log.e("", "== video is else ");
					btnPlayVideo.setVisibility(View.VISIBLE);
					isPlay=false;
					isFirstPlay=true;					
					videoview.seekTo(vStartProgress);
					imgbtn_addmusic.setVisibility(View.VISIBLE);
					lnr_gallerymusic.setVisibility(View.GONE);
					break;
				}
			}
		}
		@SuppressLint({ "NewApi", "DefaultLocale" })
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		public static String formatTimeUnit(long millis)
				throws ParseException {
			return String.format(
					"%02d:%02d",
					TimeUnit.MILLISECONDS.toMinutes(millis),
					TimeUnit.MILLISECONDS.toSeconds(millis)
							- TimeUnit.MINUTES
									.toSeconds(TimeUnit.MILLISECONDS
											.toMinutes(millis)));
		}
		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {			
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {	
			if (videoview.isPlaying() && videoview!=null) {				
				videoview.pause();
			}
			if (mPlayer!=null && mPlayer.isPlaying()) {
					mPlayer.pause();
			}
			btnPlayVideo.setVisibility(View.VISIBLE);
			isPlay=false;
			isFirstPlay=true;
			videoview.seekTo(vStartProgress);
			handler.removeCallbacks(vrunnable);
		}

		@Override
		public void onStopTrackingTouch(SeekBar arg0) {		 	
			mStartProgress=arg0.getProgress();
		 	tvStartVideo.setText(formatTimeUnit(mStartProgress));
		 	if(mPlayer!=null){
		 		mPlayer.seekTo(mStartProgress);
		 	}
		 	videoview.seekTo(vStartProgress);
		}
}
