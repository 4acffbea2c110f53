/*
 * Binds AudioData entries to ListView rows, filling each row with the entry's name, duration and
 * size text and loading its album art through the ImageLoader the caller hands in. getView reuses
 * recycled rows through a ViewHolder kept in the row's tag. Each row click is forwarded, with its
 * position, to the SelectAudio activity that owns the adapter. Those positions match the
 * activity's list because the adapter copies that list in the same order.
 */
package com.welrira.audiofile;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;

public final class AudioAdapter extends BaseAdapter {
    /**
     * Must be a SelectAudio instance, because row clicks cast it to that type and any other
     * Context throws ClassCastException on the first click.
     */
    Context ctx;
    ArrayList<AudioData> audioList;
    LayoutInflater inflater;
    ImageLoader imageLoader = null;


    public AudioAdapter(Context mCtx, ArrayList<AudioData> audioList,
                        ImageLoader imgLoader) {
        ctx = mCtx;
        this.imageLoader = imgLoader;
        // The entries are copied into a new list, so later additions to the caller's list don't
        // change these rows, though the AudioData objects themselves are shared.
        this.audioList = new ArrayList<AudioData>();
        this.audioList.addAll(audioList);
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return audioList.size();
    }

    @Override
    public AudioData getItem(int position) {
        audioList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // With no row free for reuse, one is inflated and its child views are looked up once into
        // a ViewHolder; a recycled row gets its holder back from the tag instead.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_audio, null);
            holder.videoName = convertView.findViewById(R.id.tv_videoName);
            holder.img_thumbnail = convertView.findViewById(R.id.img_thumbnail);
            holder.ll_background = convertView.findViewById(R.id.ll_background);
            holder.fileduration = convertView.findViewById(R.id.fileduration);
            holder.filesize = convertView.findViewById(R.id.filesize);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.videoName.setText(audioList.get(position).getAudioName());
        holder.fileduration.setText("Time : " + audioList.get(position).getDuration());
        holder.filesize.setText("Size : " + audioList.get(position).getSize());
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, audioList.get(position).getAlbumid());
        // Built anew for every bound row; resetting the view clears art left over from a recycled
        // row, and each load starts after a 100 ms delay.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.trans)
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(100)
                .displayer(new RoundedBitmapDisplayer(100))
                .postProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bmp) {
                        // Every decoded image is stretched to 150 by 150 pixels whatever its
                        // aspect ratio, without filtering.
                        return Bitmap.createScaledBitmap(bmp, 150, 150, false);
                    }
                })
                .build();
        // These options replace the defaults from SelectAudio.initImageLoader for this load.
        imageLoader.displayImage(albumArtUri.toString(), holder.img_thumbnail, options);
        Log.e("","Position :"+position+" Value"+audioList.get(position).isSelected());
        // Replaced on each bind so a recycled row reports its current position, not the one it was
        // created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((SelectAudio) ctx).callIntent(position);
            }
        });
        return convertView;
    }




    public class ViewHolder {
        TextView videoName,fileduration,filesize;
        ImageView img_thumbnail;
        LinearLayout ll_background;
    }
}
