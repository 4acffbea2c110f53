/*
 * Fills a list view with one row per CraeteVideoData, showing the video's name, a "Time : " and a
 * "Size : " line, and a thumbnail loaded asynchronously from its URI. Rows are recycled through a
 * ViewHolder stored in each view's tag, so the child views are looked up only when a row is first
 * inflated. Tapping a row calls back into the hosting HomeAct with that row's position. The
 * adapter keeps its own copy of the list, and removeItem changes only that copy before refreshing
 * the view.
 */
package black.video.reverse.createvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import black.video.reverse.HomeAct;
import black.video.reverse.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;

public class selectVideoAdapter extends BaseAdapter {
    int layoutResourceId;
    ArrayList<CraeteVideoData> videoList = new ArrayList<CraeteVideoData>();
    LayoutInflater inflater;
    private final Context mContext;

    /**
     * The items are copied into videoList, so later changes to the caller's list do not reach the
     * adapter, and the caller's own removals are not reflected here either.
     */
    public selectVideoAdapter(Context c, ArrayList<CraeteVideoData> vdata) {
        mContext = c;
        inflater = LayoutInflater.from(mContext);
        videoList.addAll(vdata);
    }

    public int getCount() {
        return videoList.size();
    }

    public Object getItem(int position) {
        return videoList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The items after the removed one each shift down by one position, and notifyDataSetChanged
     * makes the list redraw so that each row binds to its new index.
     */
    public void removeItem(int position) {
        videoList.remove(position);
        notifyDataSetChanged();
    }

    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means there is no recycled row, so this inflates one and caches its child
        // views in a holder; a recycled row reuses the holder from its tag instead.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_select_videolist, null);

            holder.videoName = view.findViewById(R.id.tv_videoName);
            holder.img_thumbnail = view.findViewById(R.id.img_thumbnail);
            holder.ll_background = view.findViewById(R.id.ll_background);
            holder.fileduration = view.findViewById(R.id.fileduration);
            holder.filesize = view.findViewById(R.id.filesize);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.videoName.setText(videoList.get(position).getVideoName());

        holder.fileduration.setText("Time : " + videoList.get(position).getDuration());

        holder.filesize.setText("Size : " + videoList.get(position).getSize());

        ImageLoader imageLoader = ImageLoader.getInstance();
        // resetViewBeforeLoading clears a recycled ImageView so that it does not briefly show the
        // previous row's thumbnail. Images are cached in memory and on disk, downsampled by powers
        // of two, and requested only after a 100 ms delay, so rows that scroll past quickly may
        // never load.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.trans).cacheInMemory(true)
                .resetViewBeforeLoading(true).cacheInMemory().cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(100).displayer(new SimpleBitmapDisplayer())
                .postProcessor(new BitmapProcessor() {

                    @Override
                    public Bitmap process(Bitmap bmp) {
                        // Every decoded thumbnail is stretched to exactly 150 by 150 pixels, with
                        // no filtering and no regard for its aspect ratio.
                        return Bitmap.createScaledBitmap(bmp, 150, 150, false);
                    }
                })

                .build();
        imageLoader.displayImage(videoList.get(position).getURI().toString(),
                holder.img_thumbnail, options);

        // The cast requires the adapter's context to be a HomeAct; position is an index into this
        // adapter's own copy of the list.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((HomeAct) mContext).callVideo(position);
            }

        });
        return view;
    }

    private class ViewHolder {
        TextView videoName, fileduration, filesize;
        ImageView img_thumbnail;
        LinearLayout ll_background;
    }

}
