/*
 * Shows video rows with ad rows placed among them, each row's kind taken from its ListItem type.
 * The adapter keeps the list it is given instead of copying it, so the AdItem entries that setAdd
 * inserts also appear in the caller's list. Views are created by type in onCreateViewHolder and
 * filled by holder class in onBindViewHolder.
 */
package audio.converter.video.cutter.mp3.cutter.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.data.AdItem;
import audio.converter.video.cutter.mp3.cutter.data.ListItem;
import audio.converter.video.cutter.mp3.cutter.viewholder.NativeContentAdHolder;
import audio.converter.video.cutter.mp3.cutter.viewholder.NativeExpressAdHolder;
import audio.converter.video.cutter.mp3.cutter.viewholder.VideoItemHolder;

import java.util.ArrayList;

public class GalleryVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final private int defaultType;
    private ArrayList<ListItem> items;
    private LayoutInflater inflater;

    private Context context;

    public static final int AD_EXPRESS = 0;
    public static final int AD_ADVANCED = 1;

    /**
     * Index at which setAdd puts the first ad.
     */
    public int FIRST_AD = 6;


    /**
     * Later ads go in when the loop index is a multiple of this value.
     */
    public int AD_OFFSET = 7;
    public int AD_COUNT = 0;
    /**
     * Caps the ads added by the loop in setAdd. AD_COUNT is never reset here, so the count carries
     * across calls.
     */
    public int AD_LIMIT = 10;

    public GalleryVideoAdapter(Context context, ArrayList<ListItem> songList) {
        this.context = context;
        this.defaultType = 0;
        this.items = songList;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof VideoItemHolder) {
            ((VideoItemHolder) holder).onBind(items.get(position));
        } else if (holder instanceof NativeContentAdHolder) {
            ((NativeContentAdHolder) holder).onBind(items.get(position));
        } else if (holder instanceof NativeExpressAdHolder) {
            ((NativeExpressAdHolder) holder).onBind();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int type) {
        RecyclerView.ViewHolder holder = null;
        View view;

        // Type 0 is a video row, 2 a content ad and 1 an express ad.
        if (type == defaultType) {
            view = inflater.inflate(R.layout.video_row, null);
            holder = new VideoItemHolder(view);
        } else if (type == 2) {
            view = inflater.inflate(R.layout.native_content_ad_list, null);
            holder = new NativeContentAdHolder(view);
        } else if (type == 1) {
            view = inflater.inflate(R.layout.native_express_ad, null);
            holder = new NativeExpressAdHolder(view);
        }

        return holder;
    }

    /**
     * Inserts AdItem(1) entries into the list and reports each insertion. The loop runs over the
     * size taken before any insertion, while positions after an insert hold the entry that used to
     * sit one place earlier. Example with 20 videos: at i = 6 an ad goes to index 6, and i = 7 and
     * 8 are passed over by the FIRST_AD + 2 check. At i = 14, a multiple of 7, an ad goes to index
     * 13, leaving AD_COUNT at 2.
     */
    public void setAdd() {
        int length = items.size();

        for (int i = 0; i < length; ++i) {
            if (i == FIRST_AD) {
                items.add(i, new AdItem(1));
                notifyItemInserted(i);
                AD_COUNT++;
            } else if (i > FIRST_AD + 2) {
                if (i % AD_OFFSET == 0 && AD_COUNT < AD_LIMIT) {
                    items.add(i - 1, new AdItem(1));
                    notifyItemInserted(i - 1);
                    AD_COUNT++;
                }
            }
        }

        // With six or fewer items the loop never reaches FIRST_AD, so one ad is appended at the
        // end; an empty list ends up holding just that ad. This path does not raise AD_COUNT.
        if (length <= FIRST_AD) {
            items.add(length, new AdItem(1));
            notifyItemInserted(items.size() - 1);
        }
    }
}
