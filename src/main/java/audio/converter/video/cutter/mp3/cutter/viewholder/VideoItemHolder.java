/*
 * Fills a video row with the item's title, duration text and a preview image, and expects
 * VideoItem entries. The preview is fetched through the Universal Image Loader singleton.
 */
package audio.converter.video.cutter.mp3.cutter.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.data.ListItem;
import audio.converter.video.cutter.mp3.cutter.data.VideoItem;

import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoItemHolder extends RecyclerView.ViewHolder {

    private TextView fileName;
    private TextView duration;
    private ImageView previewImage;

    public VideoItemHolder(View itemView) {
        super(itemView);
        fileName = (TextView) itemView.findViewById(R.id.file_name);
        duration = (TextView) itemView.findViewById(R.id.duration);
        previewImage = (ImageView) itemView.findViewById(R.id.image_preview);
    }

    public void onBind(ListItem item) {
        String title = ((VideoItem) item).getTitle();
        String duration = ((VideoItem) item).getDuration();
        String imageURI =((VideoItem) item).getItemImage();
        fileName.setText(title);
        this.duration.setText(duration);
        // displayImage loads the URI asynchronously and sets the result on previewImage. The
        // ImageLoader singleton must be initialized with a configuration before this call, or it
        // throws IllegalStateException.
        ImageLoader.getInstance().displayImage(imageURI, previewImage);
    }
}
