/*
 * Backs the video ListView with a copy of the list built by SelectVideo. getView reuses rows
 * through a ViewHolder stored as the row tag, fills in the name, duration and size text, and asks
 * the Universal Image Loader singleton to load the row's content URI into the thumbnail. A row tap
 * calls callIntent on the context, which therefore must be a SelectVideo.
 */
package black.video.reverse.selectvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import black.video.reverse.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;

public final class VideoSelectListAdapter extends BaseAdapter {

	ArrayList<VideoData> videoList;

	LayoutInflater inflater;
	Context ctx;
	Typeface type;

	public VideoSelectListAdapter(Context context,
			ArrayList<VideoData> videoDataList) {
		super();

		this.ctx = context;
		// Copies the entries so later changes to the caller's list do not alter what the adapter
		// shows; positions match the caller's list as it was at construction.
		this.videoList = new ArrayList<VideoData>();
		videoList.addAll(videoDataList);
		inflater = LayoutInflater.from(ctx);

	}

	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public VideoData getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.row_select_videolist, null);
			holder.videoName = convertView
					.findViewById(R.id.tv_videoName);
			holder.img_thumbnail = convertView
					.findViewById(R.id.img_thumbnail);
			holder.ll_background = convertView
					.findViewById(R.id.ll_background);

			holder.fileduration = convertView
					.findViewById(R.id.fileduration);
			holder.filesize = convertView
					.findViewById(R.id.filesize);

			holder.videoName.setTypeface(type);
			holder.filesize.setTypeface(type);
			holder.fileduration.setTypeface(type);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.videoName.setText(videoList.get(position).getVideoName());
		holder.fileduration.setText("Time : "
				+ videoList.get(position).getVideoDuration());
		holder.filesize.setText("Size : "
				+ videoList.get(position).getVideoSize());
		
		// The loader singleton must have been configured with init before displayImage runs.
		ImageLoader imageLoader = ImageLoader.getInstance();

		// Options are rebuilt for each row. Thumbnails are cached in memory and on disk and
		// decoded with power-of-two downsampling after a 100 ms delay. The row's old image is
		// cleared before loading, so a recycled row does not show the previous video. An empty URI
		// shows the trans colour.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.color.trans).cacheInMemory(true)
				.resetViewBeforeLoading(true).cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(100)
				.displayer(new SimpleBitmapDisplayer())
				.postProcessor(new BitmapProcessor() {

					@Override
					public Bitmap process(Bitmap bmp) {

						// Each decoded thumbnail is rescaled to 150 by 150 pixels without
						// filtering, whatever its aspect ratio.
						return Bitmap.createScaledBitmap(bmp, 150, 150, false);
					}
				}).build();

		imageLoader.displayImage(videoList.get(position).getVideoThumbUri(),
				holder.img_thumbnail, options);

		// A new listener is set on each call, so the captured position matches the row now bound
		// to this recycled view.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SelectVideo) ctx).callIntent(position);
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	public class ViewHolder {
		TextView videoName;
		ImageView img_thumbnail;
		LinearLayout ll_background;
		TextView fileduration;
		TextView filesize;
	}

}
