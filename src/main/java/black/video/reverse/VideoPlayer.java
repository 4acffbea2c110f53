package black.video.reverse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the video file given in the "song" extra. "way" tells where it was opened from: 0 from
 * HomeAct's list, 1 from ReverseVideo after a new video was made, whose process has ended, so back
 * opens HomeAct again.
 */
public class VideoPlayer extends Activity {

    VideoView videoView;
    int way;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        Bundle b = getIntent().getExtras();
        way = b.getInt("way");

        videoView = findViewById(R.id.videoview);
        videoView.setVideoPath(b.getString("song"));
        videoView.start();
    }

    @Override
    public void onBackPressed() {
        if (way == 1) {
            startActivity(new Intent(this, HomeAct.class));
        }
        finish();
    }
}
