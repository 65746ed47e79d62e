/*
 * Shows one song row in a RecyclerView. A constructor looks up the title and image views once.
 * onBind then fills the title from a SongItem and puts a click listener on the image. The two
 * constructors differ only in which fragment they keep, so the other fragment field stays null.
 * The holder passes itself to the listener, which can therefore see its tag, fragment and
 * position.
 */
package com.alretra.nativeaddemo.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.activity.AudioConverterFragment;
import audio.converter.video.cutter.mp3.cutter.activity.AudioCutterFragment;

import com.alretra.nativeaddemo.data.ListItem;
import com.alretra.nativeaddemo.data.SongItem;

public class SongItemHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private ImageView imageView;
    /**
     * These fields are package-private, so classes in this package, such as the click listener,
     * can read them directly.
     */
    String tag;
    AudioConverterFragment converterFragment;
    AudioCutterFragment cutterFragment;
    int position;
    public SongItemHolder(View itemView, String tag, AudioConverterFragment converterFragment) {
        super(itemView);
        this.tag = tag;
        this.converterFragment = converterFragment;
        titleView = (TextView) itemView.findViewById(R.id.music_item_title);
        imageView = (ImageView) itemView.findViewById(R.id.music_item_image);
    }
    public SongItemHolder(View itemView, String tag, AudioCutterFragment cutterFragment) {
        super(itemView);
        this.tag = tag;
        this.cutterFragment = cutterFragment;
        titleView = (TextView) itemView.findViewById(R.id.music_item_title);
        imageView = (ImageView) itemView.findViewById(R.id.music_item_image);
    }
    public void onBind(ListItem item,int position) {
        // RecyclerView reuses holders, so the stored position is replaced on each bind and always
        // names the row shown now.
        this.position = position;
        // The cast throws ClassCastException if the adapter binds anything other than a SongItem
        // here.
        String name = ((SongItem) item).getTitle();
        titleView.setText(name);
        imageView.setOnClickListener(new SongItemClickListener(SongItemHolder.this));
    }

}
