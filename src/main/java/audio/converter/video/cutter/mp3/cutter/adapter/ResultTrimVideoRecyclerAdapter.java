/*
 * Lists trimmed-video results with ad rows mixed in, holding the caller's list directly rather
 * than a copy. Each video row holder is given the ResultTrimVideo fragment passed to the
 * constructor. Rows are chosen by ListItem type when created and by holder class when bound.
 * setAdd inserts ads into that shared list using FIRST_AD, AD_OFFSET and AD_LIMIT.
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
import audio.converter.video.cutter.mp3.cutter.result.ResultTrimVideo;
import audio.converter.video.cutter.mp3.cutter.viewholder.NativeContentAdHolder;
import audio.converter.video.cutter.mp3.cutter.viewholder.NativeExpressAdHolder;
import audio.converter.video.cutter.mp3.cutter.viewholder.VideoItemHolderResult;

import java.util.ArrayList;

public class ResultTrimVideoRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	ResultTrimVideo trimVideo;
	final private int defaultType;
	private ArrayList<ListItem> items;
	private LayoutInflater inflater;

	private Context context;

	public static final int AD_EXPRESS = 0;
	public static final int AD_ADVANCED = 1;

	/**
	 * First ad index. With AD_OFFSET 7, a 20-item list gets ads at index 6 and, when i reaches 14,
	 * at index 13.
	 */
	public int FIRST_AD = 6;


	public int AD_OFFSET = 7;
	public int AD_COUNT = 0;
	/**
	 * Caps loop-inserted ads. AD_COUNT is not reset, so repeated setAdd calls share one budget.
	 */
	public int AD_LIMIT = 10;

	public ResultTrimVideoRecyclerAdapter(Context context, ArrayList<ListItem> songList,ResultTrimVideo trimVideo) {
		this.context = context;
		this.trimVideo = trimVideo;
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

		// Video rows get their position along with the item.
		if (holder instanceof VideoItemHolderResult) {
			((VideoItemHolderResult) holder).onBind(items.get(position),position);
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

		// Type 0 uses the pop-up video row layout, 2 a content ad and 1 an express ad.
		if (type == defaultType) {
			view = inflater.inflate(R.layout.video_row_pop_up, null);
			holder = new VideoItemHolderResult(view,trimVideo);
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
	 * Works over the size taken before insertion. Loop indexes FIRST_AD + 1 and FIRST_AD + 2 are
	 * passed over, so the second ad lands several rows after the first.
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
		// With six or fewer items, one ad is appended at the end and is not counted in AD_COUNT.
		if(length <= FIRST_AD)
		{
			items.add(length,new AdItem(1));
			notifyItemInserted(items.size()-1);
		}
	}
}
