/*
 * Shows a list of folder rows mixed with ad rows in a RecyclerView, choosing each row's kind from
 * its ListItem getType value. The item list starts empty and only grows through setData, which
 * appends. getItemViewType feeds the item's type into onCreateViewHolder, which inflates the
 * matching layout. onBindViewHolder then dispatches on the holder's class rather than on the type
 * number.
 */
package audio.converter.video.cutter.mp3.cutter.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.data.ListItem;
import audio.converter.video.cutter.mp3.cutter.viewholder.NativeContentAdHolder;
import audio.converter.video.cutter.mp3.cutter.viewholder.NativeExpressAdHolder;
import audio.converter.video.cutter.mp3.cutter.viewholder.VideoFolderItemHolder;

import java.util.ArrayList;

public class GalleryAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	final private int defaultType;
	private ArrayList<ListItem> items;
	private LayoutInflater inflater;

	private Context context;

	public static final int AD_EXPRESS = 0;
	public static final int AD_ADVANCED = 1;

	public static final int AD_POSITION = 7;

	
	public static int AD_LIMIT = 5;
	public int AD_COUNT = 0;
	

	public GalleryAlbumAdapter(Context context) {
		this.context = context;
		this.defaultType = 0;
		// Starts empty, so getItemCount returns 0 until setData is called.
		items = new ArrayList<ListItem>();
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

		if (holder instanceof VideoFolderItemHolder) {
			((VideoFolderItemHolder) holder).onBind(items.get(position));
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

		// Type 0 builds a folder row, 2 a content ad row and 1 an express ad row; these numbers
		// must match what ListItem.getType returns for each item.
		if (type == defaultType) {
			// Inflating with a null parent means the row root's XML layout params are not resolved
			// against the RecyclerView.
			view = inflater.inflate(R.layout.folder_row, null);
			holder = new VideoFolderItemHolder(view);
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
	 * Appends every entry of songList after the current items, so calling it twice keeps both
	 * batches. For 3 current items and a 2-item list, insertions are reported at positions 3 and
	 * then 4.
	 */
	public void setData(ArrayList<ListItem> songList) {
		int length = songList.size();

		for (int i = 0; i < length; ++i) {
			items.add(songList.get(i));
			notifyItemInserted(items.size() - 1);
		}
	}
}
