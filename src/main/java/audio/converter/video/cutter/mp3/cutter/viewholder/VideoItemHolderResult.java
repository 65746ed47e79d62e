/*
 * Fills a trimmed-video result row with title, duration and preview image, and sends taps on its
 * more button to the ResultTrimVideo screen's popup menu. The call gets the tapped view and the
 * position saved at the latest bind.
 */
package audio.converter.video.cutter.mp3.cutter.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.data.ListItem;
import audio.converter.video.cutter.mp3.cutter.data.VideoItem;
import audio.converter.video.cutter.mp3.cutter.result.ResultTrimVideo;

import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoItemHolderResult extends RecyclerView.ViewHolder {

    private TextView fileName;
    private TextView duration;
    private ImageView previewImage;
    private ImageView moreButton;
    ResultTrimVideo trimVideoResult;
    int position;

    public VideoItemHolderResult(View itemView, ResultTrimVideo resultTrim) {
        super(itemView);
        this.trimVideoResult = resultTrim;
        fileName = (TextView) itemView.findViewById(R.id.file_name);
        duration = (TextView) itemView.findViewById(R.id.duration);
        previewImage = (ImageView) itemView.findViewById(R.id.image_preview);
        moreButton = (ImageView)itemView.findViewById(R.id.video_more);
    }

    public void onBind(ListItem item, int position) {
        // The listener reads this field at tap time, so after recycling it holds the position of
        // the latest bind.
        this.position = position;
        String title = ((VideoItem) item).getTitle();
        String duration = ((VideoItem) item).getDuration();
        String imageURI =((VideoItem) item).getItemImage();
        fileName.setText(title);
        this.duration.setText(duration);
        // Loading is asynchronous, so the image may appear after the text. ImageLoader must
        // already be initialized.
        ImageLoader.getInstance().displayImage(imageURI, previewImage);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If a null screen was passed to the constructor, taps do nothing.
                if (trimVideoResult != null){
                    trimVideoResult.onContextPopupMenu(view, VideoItemHolderResult.this.position);
                }
            }
        });
    }
}
