/*
 * Backs a RecyclerView list that mixes song rows with ad rows and can narrow the song rows by a
 * title search. Each ListItem's getType picks the row kind: 0 for songs, 1 for express ads, 2 for
 * content ads. onCreateViewHolder builds the matching holder and onBindViewHolder hands it the
 * item. setAdd inserts AdItem(1) rows into the shown list, and SongFilter swaps that list for a
 * filtered copy or back to the full list.
 */
package audio.converter.video.cutter.mp3.cutter.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.activity.AudioConverterFragment;
import audio.converter.video.cutter.mp3.cutter.activity.AudioCutterFragment;
import audio.converter.video.cutter.mp3.cutter.data.AdItem;
import audio.converter.video.cutter.mp3.cutter.data.ListItem;
import audio.converter.video.cutter.mp3.cutter.data.SongItem;
import audio.converter.video.cutter.mp3.cutter.viewholder.NativeContentAdHolder;
import audio.converter.video.cutter.mp3.cutter.viewholder.NativeExpressAdHolder;
import audio.converter.video.cutter.mp3.cutter.viewholder.SongItemHolder;

import java.util.ArrayList;

public class SonglistRecyclerAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable{
    /* View type of song rows, the only rows the filter keeps */
    private final int type;
    /**
     * Full list that the filter searches; both constructors set it to the same object as items, so
     * ads that setAdd inserts before any filtering also land here.
     */
    ArrayList<ListItem> allItems;
    AudioConverterFragment converterFragment;
    AudioCutterFragment cutterFragment;
    SongFilter filter;
    /**
     * List currently shown; publishResults replaces it, so it can be a filtered copy or allItems
     * itself.
     */
    private ArrayList<ListItem> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Chooses which fragment onCreateViewHolder passes to song holders; only one of the two
     * fragment fields is set, depending on the constructor.
     */
    String fragmentName;
    public static final int AD_EXPRESS = 0;
    public static final int AD_ADVANCED = 1;
    public int FIRST_AD = 7;
    public int AD_OFFSET = 8;
    /**
     * Kept across calls to setAdd; the first ad at FIRST_AD is counted but is not checked against
     * AD_LIMIT.
     */
    public int AD_COUNT = 0;/*Number of ads on page*/
    public int AD_LIMIT = 10; /*Maximum number of ads on page*/
    public SonglistRecyclerAdapter(AudioConverterFragment converterFragment, Context context, ArrayList<ListItem> listItems) {
        this.context = context;
        this.type = 0;
        this.converterFragment = converterFragment;
        this.items = listItems;
        this.allItems = listItems;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fragmentName="AudioConverterFragment";
    }

    public SonglistRecyclerAdapter(AudioCutterFragment cutterFragment, Context context, ArrayList<ListItem> listItems) {
        this.context = context;
        this.type = 0;
        this.cutterFragment = cutterFragment;
        this.items = listItems;
        this.allItems = listItems;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fragmentName="AudioCutterFragment";
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new SongFilter();
        }
        return filter;
    }

    public ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).getType();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // A holder of any other class, such as the null one onCreateViewHolder returns for an
        // unknown type, is left unbound.
        if (holder instanceof SongItemHolder) {
            ((SongItemHolder) holder).onBind(this.items.get(position), position);
        } else if (holder instanceof NativeContentAdHolder) {
            ((NativeContentAdHolder) holder).onBind(this.items.get(position));
        } else if (holder instanceof NativeExpressAdHolder) {
            ((NativeExpressAdHolder) holder).onBind();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            final View view = this.inflater.inflate(R.layout.result_row, null);
            // Converter mode passes converterFragment; any other name falls back to
            // cutterFragment.
            if(fragmentName.equals("AudioConverterFragment"))
                 holder = new SongItemHolder(view,fragmentName,converterFragment);
            else
                holder = new SongItemHolder(view,fragmentName,cutterFragment);
        } else if (viewType == 2){
            final View view = this.inflater.inflate(R.layout.native_content_ad_list, null);
            holder = new NativeContentAdHolder(view);
        } else if (viewType == 1){
            final View view = this.inflater.inflate(R.layout.native_express_ad, null);
            holder = new NativeExpressAdHolder(view);
        }
        return holder;
    }

    /**
     * Ads go at index FIRST_AD and then at i-1 for each i above FIRST_AD+2 that is a multiple of
     * AD_OFFSET. With 20 songs, an ad goes in at 7 and another at 15.
     */
    public void setAdd(){
        int len = items.size();

        // len is fixed before the loop, so rows inserted during the loop do not lengthen it,
        // though they shift the later rows.
        for(int i =0;i<len;i++){
            if(i==FIRST_AD){
                items.add(i,new AdItem(1));
                notifyItemInserted(i);
                AD_COUNT++;
            }
            else if(i>FIRST_AD+2&&i%AD_OFFSET==0){
                if(AD_COUNT<AD_LIMIT){
                    items.add(i-1,new AdItem(1));
                    notifyItemInserted(i-1);
                    AD_COUNT++;
                }
            }
        }
        // A list of FIRST_AD rows or fewer never reaches index FIRST_AD in the loop, so one ad is
        // appended instead; with 5 songs it goes at index 5.
        if(len<=FIRST_AD){
            items.add(len,new AdItem(1));
            notifyItemInserted(items.size()-1);
        }

    }
    private final class SongFilter extends Filter {


        @Override
        protected final FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            // A non-empty query keeps only rows of type 0 whose title contains it, ignoring case
            // through toUpperCase. Ad rows are always dropped from the result.
            if ((charSequence != null) && (charSequence.length() > 0)) {
                ArrayList<ListItem> resultList = new ArrayList<>();
                for (int i = 0; i < allItems.size(); i++) {
                    final ListItem list = allItems.get(i);
                    // The SongItem cast below relies on every row of type 0 being a SongItem.
                    if (list.getType() == type) {
                        if(((SongItem)list).getTitle().toUpperCase().contains(charSequence.toString().toUpperCase()))
                            resultList.add(allItems.get(i));
                    }
                }
                filterResults.count = resultList.size();
                filterResults.values = resultList;
            } else {
                // A null or empty query restores the full list, ads included.
                filterResults.count = allItems.size();
                filterResults.values = allItems;
            }
            return filterResults;
        }

        @Override
        protected final void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // A full refresh follows because the new list can differ anywhere from the old one.
            items   = (ArrayList) filterResults.values;
            notifyDataSetChanged();

        }
    }

}
