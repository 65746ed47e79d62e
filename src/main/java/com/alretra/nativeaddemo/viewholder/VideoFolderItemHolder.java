/*
 * Shows one album row with its bucket name and item count, taken from a GalleryPhotoAlbum. It
 * looks up its views once in the constructor.
 */
package com.alretra.nativeaddemo.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.GalleryPhotoAlbum;

import com.alretra.nativeaddemo.data.ListItem;

public class VideoFolderItemHolder extends RecyclerView.ViewHolder {
    private TextView nameView, countView;
    private ImageView thumbView;

    public VideoFolderItemHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.photo_album_item_name);
        countView = (TextView) itemView.findViewById(R.id.photo_album_item_count);
        thumbView = (ImageView) itemView.findViewById(R.id.photo_album_item_image);
    }

    public void onBind(ListItem item) {
        // Items bound here must be GalleryPhotoAlbum instances, or the cast throws.
        GalleryPhotoAlbum galleryPhotoAlbum = ((GalleryPhotoAlbum) item);
        nameView.setText(galleryPhotoAlbum.getBucketName());
        // The count is turned into a String first, because setText with an int would be read as a
        // string resource id.
        countView.setText(String.valueOf(galleryPhotoAlbum.getTotalCount()));
    }
}
