/*
 * Shows a result song title in a list row and sends taps on its more-options icon to one of three
 * result screens. Each constructor stores a source tag and one screen object and leaves the other
 * two null. At click time the tag chooses whose onContextPopupMenu gets the tapped view and the
 * position saved at the latest bind.
 */
package audio.converter.video.cutter.mp3.cutter.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.data.ListItem;
import audio.converter.video.cutter.mp3.cutter.data.SongItem;
import audio.converter.video.cutter.mp3.cutter.result.ResultConvAudio;
import audio.converter.video.cutter.mp3.cutter.result.ResultExAudio;
import audio.converter.video.cutter.mp3.cutter.result.ResultTrimAudio;

public class SongItemHolderResult extends RecyclerView.ViewHolder  {

    private TextView resultText;
    private ImageView moreOptions;
    /**
     * "ResultConvAudio" and "ResultExAudio" select those screens; every other value falls through
     * to the trim screen.
     */
    String sourceTag;
    ResultConvAudio convAudioResult;
    ResultExAudio exAudioResult;
    ResultTrimAudio trimAudioResult;
    int position;

    public SongItemHolderResult(View itemView, String sourceTag, ResultConvAudio resultConv) {
        super(itemView);
        this.sourceTag = sourceTag;
        this.convAudioResult = resultConv;
        resultText = (TextView) itemView.findViewById(R.id.result_text);
        moreOptions = (ImageView) itemView.findViewById(R.id.result_more_options);
    }

    public SongItemHolderResult(View itemView, String sourceTag, ResultExAudio resultExtract) {
        super(itemView);
        this.sourceTag = sourceTag;
        this.exAudioResult = resultExtract;
        resultText = (TextView) itemView.findViewById(R.id.result_text);
        moreOptions = (ImageView) itemView.findViewById(R.id.result_more_options);
    }

    public SongItemHolderResult(View itemView, String sourceTag, ResultTrimAudio resultTrim) {
        super(itemView);
        this.sourceTag = sourceTag;
        this.trimAudioResult = resultTrim;
        resultText = (TextView) itemView.findViewById(R.id.result_text);
        moreOptions = (ImageView) itemView.findViewById(R.id.result_more_options);
    }

    public void onBind(ListItem item, int position) {
        // The position is kept in a field so the listener, which is replaced on each bind, reads
        // the value that is current when the icon is tapped.
        this.position = position;
        String title = ((SongItem) item).getTitle();
        resultText.setText(title);
        moreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sourceTag.equals("ResultConvAudio")) {
                    // If the tag matches but the screen is null, the tap is ignored instead of
                    // throwing.
                    if (convAudioResult != null) {
                        convAudioResult.onContextPopupMenu(view, SongItemHolderResult.this.position);
                    }
                }else if (sourceTag.equals("ResultExAudio")) {
                    if (exAudioResult != null) {
                        exAudioResult.onContextPopupMenu(view, SongItemHolderResult.this.position);
                    }
                }else {
                    // This is the fallback branch. For example, a holder built with a
                    // ResultConvAudio but tagged "ResultTrim" lands here, finds trimAudioResult
                    // null, and ignores the tap.
                    if(trimAudioResult!=null){
                        trimAudioResult.onContextPopupMenu(view, SongItemHolderResult.this.position);
                    }
                }
            }
        });
    }
}
