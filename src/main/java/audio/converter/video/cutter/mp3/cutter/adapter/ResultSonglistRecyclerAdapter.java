/*
 * Lists finished audio results with ad rows mixed in and supports filtering by song title. Each of
 * the three constructors records the result fragment that owns the list and stores a matching name
 * in sourceName. onCreateViewHolder later uses that name to pass the same fragment to each song
 * row holder. items is what is shown and allItems is the unfiltered source; both start as the
 * caller's list. The filter swaps items for a filtered copy or back to allItems. setAdd inserts ad
 * rows into items, which is also allItems until a filter result has been published.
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
import audio.converter.video.cutter.mp3.cutter.data.AdItem;
import audio.converter.video.cutter.mp3.cutter.data.ListItem;
import audio.converter.video.cutter.mp3.cutter.data.SongItem;
import audio.converter.video.cutter.mp3.cutter.result.ResultConvAudio;
import audio.converter.video.cutter.mp3.cutter.result.ResultExAudio;
import audio.converter.video.cutter.mp3.cutter.result.ResultTrimAudio;
import audio.converter.video.cutter.mp3.cutter.viewholder.NativeContentAdHolder;
import audio.converter.video.cutter.mp3.cutter.viewholder.NativeExpressAdHolder;
import audio.converter.video.cutter.mp3.cutter.viewholder.SongItemHolderResult;

import java.util.ArrayList;

public class ResultSonglistRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
	/**
	 * Only the field matching the constructor used is set; the other two stay null.
	 */
	ResultConvAudio convAudio;
	ResultExAudio exAudio;
	ResultTrimAudio trimAudio;

	
	final private int defaultType;
	private ArrayList<ListItem> items;
	/**
	 * Full list that filtering searches; the filter replaces items while this reference stays
	 * fixed.
	 */
	ArrayList<ListItem> allItems;
	SonglistFilter filter;
	private LayoutInflater inflater;
	
	/**
	 * Names the owning fragment and is compared as a string in onCreateViewHolder to pick the
	 * fragment passed to each row holder.
	 */
	String sourceName;

	private Context context;

	public static final int AD_EXPRESS = 0;
	public static final int AD_ADVANCED = 1;

	/**
	 * With FIRST_AD 7 and AD_OFFSET 8, a 20-item list gets ads at index 7 and, when i reaches 16,
	 * at index 15.
	 */
	public int FIRST_AD = 7;
	

	public int AD_OFFSET = 8;	
	public int AD_COUNT = 0;
	public int AD_LIMIT = 10;


	public ResultSonglistRecyclerAdapter(ResultConvAudio convAudio, Context context, ArrayList<ListItem> songList) {
		this.context = context;
		this.defaultType = 0;

		this.convAudio = convAudio;
		this.items = songList;
		allItems = songList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		sourceName = "ResultConvAudio";

	}


	public ResultSonglistRecyclerAdapter(ResultExAudio exAudio, Context context, ArrayList<ListItem> songList) {
		this.context = context;
		this.defaultType = 0;

		this.exAudio = exAudio;
		this.items = songList;
		allItems = songList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		sourceName = "ResultExAudio";

	}


	public ResultSonglistRecyclerAdapter(ResultTrimAudio trimAudio, Context context, ArrayList<ListItem> songList) {
		this.context = context;
		this.defaultType = 0;

		this.trimAudio = trimAudio;
		this.items = songList;
		allItems = songList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		sourceName = "ResultTrimAudio";

	}


	@Override
	public Filter getFilter(){
		 // Created on the first request, after which the same filter instance is returned.
		 if(filter==null)
	        {
	            filter=new SonglistFilter();
	        }
	        return filter;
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

		// Song rows also get their position so the holder can use it.
		if (holder instanceof SongItemHolderResult) {
			((SongItemHolderResult) holder).onBind(items.get(position), position);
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


		if (type == defaultType) {
			view = inflater.inflate(R.layout.result_row, null);
			// Picks the constructor overload by sourceName, so the holder receives the fragment
			// that built this adapter; any name other than the first two falls through to
			// trimAudio.
			if (sourceName.equals("ResultConvAudio")) {
				holder = new SongItemHolderResult(view, sourceName, convAudio);
			} else if (sourceName.equals("ResultExAudio")) {
				holder = new SongItemHolderResult(view, sourceName, exAudio);
			} else {
				holder = new SongItemHolderResult(view, sourceName, trimAudio);
			}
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
	 * Same ad placement as in the video lists but with FIRST_AD 7 and AD_OFFSET 8; the loop bound
	 * is the size before any insertion.
	 */
	public void setAdd() {
		int length = items.size();

		for (int i = 0; i < length; ++i) {
			if(i == FIRST_AD)
			{
				items.add(i,new AdItem(1));
				notifyItemInserted(i);
				AD_COUNT++;
			}
			else if(i > FIRST_AD + 2)
			{
				if(i%AD_OFFSET==0 && AD_COUNT < AD_LIMIT)
				{
					items.add(i-1,new AdItem(1));
					notifyItemInserted(i-1);
					AD_COUNT++;
				}
			}
		}

		// Lists of seven or fewer items get a single ad appended at the end, and it is not counted
		// in AD_COUNT.
		if(length <= FIRST_AD)
		{
			items.add(length,new AdItem(1));
			notifyItemInserted(items.size()-1);
		}
	}
	
	/**
	 * Android's Filter runs performFiltering on a worker thread and publishResults on the main
	 * thread, so items is only replaced on the main thread.
	 */
	private final class SonglistFilter extends Filter {

	protected final Filter.FilterResults performFiltering(CharSequence constraint) 
	{
		FilterResults results = new FilterResults();
		// A null or empty query returns allItems itself, which undoes any earlier filter.
		if (constraint != null && constraint.length() > 0) {
			
	        ArrayList<ListItem> tempList=new ArrayList<ListItem>();
	        
	        // keep songs whose title contains the query, ignoring case
	        for(int i=0; i<allItems.size(); ++i)
	        {
	        	ListItem item = allItems.get(i);
	        	// Only type 0 entries are searched and cast to SongItem, so ad rows never appear
	        	// in a filtered result.
	        	if(item.getType()==0 )
	        	{
	        		SongItem songItem = (SongItem)item;
		            if(songItem.getTitle().toUpperCase().contains(constraint.toString().toUpperCase()))
		            {
	            		tempList.add(allItems.get(i));

		            }
	        	}
	        }
	        
	        results.count = tempList.size();
            results.values = tempList;
	    } else {
	            results.count = allItems.size();
	            results.values = allItems;
	    }
	    return results;
	    }

		    protected final void publishResults(CharSequence constraint,
		            FilterResults results) {
			   
		        // Replaces the displayed list reference. A full notifyDataSetChanged is used
		        // because positions no longer line up with the old list.
		        items = (ArrayList<ListItem>)results.values; 
		        notifyDataSetChanged();
		    }
		}
}
