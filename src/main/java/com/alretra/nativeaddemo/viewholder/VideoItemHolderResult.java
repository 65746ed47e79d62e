/*
 * Shows one video row in the trimmed-video result list. The constructor looks up four views.
 * onBind fills the title and duration text and loads the thumbnail through the shared ImageLoader.
 * It attaches a listener to the action icon that receives this holder, and with it the stored
 * result screen and bound position.
 */
package com.alretra.nativeaddemo.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.result.ResultTrimVideo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alretra.nativeaddemo.data.ListItem;
import com.alretra.nativeaddemo.data.VideoItem;

public class VideoItemHolderResult extends RecyclerView.ViewHolder {
    private TextView titleView;
    private TextView durationView;
    private ImageView imageView;
    private ImageView actionView;
    ResultTrimVideo trimVideoResult;
    int position;
    public VideoItemHolderResult(View itemView, ResultTrimVideo trimVideoResult) {
        super(itemView);
        this.trimVideoResult = trimVideoResult;
        titleView = (TextView) itemView.findViewById(R.id.video_item_title);
        durationView = (TextView) itemView.findViewById(R.id.video_item_duration);
        imageView = (ImageView) itemView.findViewById(R.id.video_item_image);
        actionView = (ImageView) itemView.findViewById(R.id.video_item_action);
    }

    public void onBind(ListItem item, int position) {
        // The holder is reused across rows, so this is saved on each bind for the listener to read
        // later.
        this.position = position;
        String title = ((VideoItem) item).getTitle();
        String duration = ((VideoItem) item).getDuration();
        String url = ((VideoItem) item).getItemImage();
        titleView.setText(title);
        durationView.setText(duration);
        // The ImageLoader singleton must already be set up with init, or this call throws. The
        // image loads asynchronously into the view.
        ImageLoader.getInstance().displayImage(url, imageView);
        // Only the action icon reacts to taps; the rest of the row has no listener here.
        actionView.setOnClickListener(new VideoItemResultClickListener(VideoItemHolderResult.this));
    }
}
