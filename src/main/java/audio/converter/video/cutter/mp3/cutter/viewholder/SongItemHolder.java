/*
 * Shows a song title in a list row and sends taps on its more-options icon to the popup menu of
 * the fragment that built the holder. Each constructor stores a source tag and one fragment. At
 * click time the tag picks which fragment field to call, and the call gets the tapped view and the
 * position saved at the latest bind.
 */
package audio.converter.video.cutter.mp3.cutter.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.activity.AudioConverterFragment;
import audio.converter.video.cutter.mp3.cutter.activity.AudioCutterFragment;
import audio.converter.video.cutter.mp3.cutter.data.ListItem;
import audio.converter.video.cutter.mp3.cutter.data.SongItem;

public class SongItemHolder extends RecyclerView.ViewHolder {

    private TextView resultText;
    private ImageView moreOptions;
    /**
     * The tag must be "AudioCutterFragment" or "AudioConverterFragment" and must match the
     * fragment type passed in; any other value makes taps do nothing.
     */
    String sourceTag;
    AudioConverterFragment converterFragment;
    AudioCutterFragment cutterFragment;
    int position;

    public SongItemHolder(View itemView, String sourceTag, AudioConverterFragment fragment) {
        super(itemView);
        this.sourceTag = sourceTag;
        this.converterFragment = fragment;
        resultText = (TextView) itemView.findViewById(R.id.result_text);
        moreOptions = (ImageView) itemView.findViewById(R.id.result_more_options);
    }

    public SongItemHolder(View itemView, String sourceTag, AudioCutterFragment fragment) {
        super(itemView);
        this.sourceTag = sourceTag;
        this.cutterFragment = fragment;
        resultText = (TextView) itemView.findViewById(R.id.result_text);
        moreOptions = (ImageView) itemView.findViewById(R.id.result_more_options);
    }

    public void onBind(ListItem item, int position) {
        // The position is kept in a field because the listener reads it at tap time. A recycled
        // holder therefore reports the position of its latest bind, not its first.
        this.position = position;
        String title = ((SongItem) item).getTitle();
        resultText.setText(title);
        moreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sourceTag.equals("AudioCutterFragment")) {
                    // Only the fragment field set by the chosen constructor is non-null. A tag
                    // that names the other fragment finds null here, and the tap is ignored.
                    if (cutterFragment != null) {
                        cutterFragment.onContextPopupMenu(view, SongItemHolder.this.position);
                    }
                } else if (sourceTag.equals("AudioConverterFragment")) {
                    if (converterFragment != null) {
                        converterFragment.onContextPopupMenu(view, SongItemHolder.this.position);
                    }
                }
            }
        });
    }
}
