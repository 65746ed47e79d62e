package app.core.base.common.shared.lib.media.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.objects.MediaWrapperLLP;
import audio.converter.video.cutter.mp3.cutter.video.activity.ActivityVideoConverterLLP;
import audio.converter.video.cutter.mp3.cutter.video.activity.ActivityVideoPlaybackLLP;

import app.core.base.common.shared.lib.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lists videos by name and path with a thumbnail made in the background. A tap opens the video:
 * in mode Constants.MODE_CONVERT in the video converter, in any other mode in the video player.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder>
{
    public int mode;
    private ArrayList<MediaWrapperLLP> items;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExecutorService thumbnailLoader;

    /** The rows take their context from the list they are shown in. */
    public VideoAdapter(Context context, ArrayList<MediaWrapperLLP> items)
    {
        // A null list becomes an empty one, so getItemCount works right after construction.
        this.items = items != null ? items : new ArrayList<MediaWrapperLLP>();
    }

    /** Shows the given videos in place of the current ones. */
    public void setItems(ArrayList<MediaWrapperLLP> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    /** Stops making thumbnails; the rows bound later start a new loader. */
    public void stop()
    {
        if(thumbnailLoader != null)
        {
            // shutdownNow interrupts the thumbnail being made and drops the queued ones; their
            // rows keep an empty image.
            thumbnailLoader.shutdownNow();
            // Cleared so the next bind creates a fresh executor instead of submitting to a
            // shut-down one, which would throw.
            thumbnailLoader = null;
        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_search_row_llp, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        final MediaWrapperLLP media = items.get(position);
        holder.title.setText(media.fileName);
        holder.path.setText(media.uriString);
        // A recycled row would otherwise show the previous video's thumbnail until the new one is
        // ready.
        holder.thumbnail.setImageBitmap(null);
        // The tag records which video the row shows now; the posted result is checked against it.
        holder.thumbnail.setTag(media.uriString);
        if(thumbnailLoader == null)
        {
            // One thread, so thumbnails are made one at a time in bind order.
            thumbnailLoader = Executors.newSingleThreadExecutor();
        }
        thumbnailLoader.execute(() -> {
            // Runs off the main thread. A null result, for a file that cannot be decoded, leaves
            // the row without a thumbnail.
            final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(media.uriString, MediaStore.Images.Thumbnails.MINI_KIND);
            if(bitmap != null)
            {
                // Views may only be touched on the main thread, so the bitmap is handed over
                // through the main-looper handler.
                handler.post(() -> {
                    // the row may show another video by now
                    if(media.uriString.equals(holder.thumbnail.getTag()))
                    {
                        holder.thumbnail.setImageBitmap(bitmap);
                    }
                });
            }
        });
        // Set on every bind so a recycled row opens the video it shows now.
        holder.itemView.setOnClickListener(v -> open(v.getContext(), media));
    }

    /** Opens the video in the converter (mode MODE_CONVERT) or in the player (any other mode). */
    private void open(Context from, MediaWrapperLLP media)
    {
        Intent intent;
        if(mode == Constants.MODE_CONVERT)
        {
            intent = new Intent(from, ActivityVideoConverterLLP.class);
            intent.putExtra("key_vidpath", media.uriString);
        }
        else
        {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(from, ActivityVideoPlaybackLLP.class);
            intent.setDataAndType(Uri.fromFile(new File(media.uriString)), "video/*");
        }
        from.startActivity(intent);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public final ImageView thumbnail;
        public final TextView title;
        public final TextView path;

        public ViewHolder(View itemView)
        {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            title = itemView.findViewById(R.id.title);
            path = itemView.findViewById(R.id.path);
        }
    }
}
