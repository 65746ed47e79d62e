/*
 * Fills a folder row with a gallery album's bucket name and total item count. Each bound item must
 * be a GalleryPhotoAlbum, or ClassCastException is thrown.
 */
package audio.converter.video.cutter.mp3.cutter.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.data.ListItem;
import audio.converter.video.cutter.mp3.cutter.GalleryPhotoAlbum;

public class VideoFolderItemHolder extends RecyclerView.ViewHolder {

    private TextView folderName;
    private TextView itemCount;
    private ImageView thumbnail;

    /**
     * The views are looked up once per holder, so every later bind reuses them.
     */
    public VideoFolderItemHolder(View itemView) {
        super(itemView);
        folderName = (TextView) itemView.findViewById(R.id.folder_name);
        itemCount = (TextView) itemView.findViewById(R.id.count);
        thumbnail = (ImageView) itemView.findViewById(R.id.ml_item_thumbnail);
    }

    public void onBind(ListItem item) {
        GalleryPhotoAlbum videoItem = (GalleryPhotoAlbum) item;
        folderName.setText(videoItem.getBucketName());
        // The count is turned into text before it is set; for example, a total of 12 is shown as
        // "12".
        itemCount.setText(String.valueOf(videoItem.getTotalCount()));
    }

}
