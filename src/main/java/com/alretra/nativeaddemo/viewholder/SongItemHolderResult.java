/*
 * Shows one song row in a result list. It holds a reference to whichever of three result screens
 * built it. Each constructor stores the tag and one result object and looks up the same two views.
 * onBind sets the title and gives the image a listener that receives this holder, along with its
 * tag, position and non-null result field.
 */
package com.alretra.nativeaddemo.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.result.ResultConvAudio;
import audio.converter.video.cutter.mp3.cutter.result.ResultExAudio;
import audio.converter.video.cutter.mp3.cutter.result.ResultTrimAudio;

import com.alretra.nativeaddemo.data.ListItem;
import com.alretra.nativeaddemo.data.SongItem;

public class SongItemHolderResult extends RecyclerView.ViewHolder {
    private TextView titleView;
    private ImageView imageView;
    String tag;
    /**
     * Exactly one of these three fields is set, chosen by the constructor; the other two stay null
     * for the life of the holder.
     */
    ResultConvAudio convAudioResult;
    ResultTrimAudio trimAudioResult;
    ResultExAudio exAudioResult;
    int position;
    public SongItemHolderResult(View itemView, String tag, ResultConvAudio convAudioResult) {
        super(itemView);
        this.tag = tag;
        this.convAudioResult = convAudioResult;
        titleView = (TextView) itemView.findViewById(R.id.music_item_title);
        imageView = (ImageView) itemView.findViewById(R.id.music_item_image);
    }
    public SongItemHolderResult(View itemView, String tag, ResultExAudio exAudioResult) {
        super(itemView);
        this.tag = tag;
        this.exAudioResult = exAudioResult;
        titleView = (TextView) itemView.findViewById(R.id.music_item_title);
        imageView = (ImageView) itemView.findViewById(R.id.music_item_image);
    }
    public SongItemHolderResult(View itemView, String tag, ResultTrimAudio trimAudioResult) {
        super(itemView);
        this.tag = tag;
        this.trimAudioResult = trimAudioResult;
        titleView = (TextView) itemView.findViewById(R.id.music_item_title);
        imageView = (ImageView) itemView.findViewById(R.id.music_item_image);
    }
    public void onBind(ListItem item,int position) {
        // This is refreshed on every bind because the holder is recycled across rows.
        this.position = position;
        String name = ((SongItem) item).getTitle();
        titleView.setText(name);
        // A new listener object is made on every bind and replaces the previous one on the same
        // ImageView.
        imageView.setOnClickListener(new SongItemResultClickListener(SongItemHolderResult.this));
    }

}
