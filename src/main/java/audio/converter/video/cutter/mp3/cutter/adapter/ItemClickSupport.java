/*
 * Gives each row of a RecyclerView one shared click listener as the row attaches to the window.
 * Taps are forwarded, together with the row's adapter position, to whatever OnItemClickListener is
 * set later.
 */
package audio.converter.video.cutter.mp3.cutter.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Gives a RecyclerView item taps: each attached row reports its adapter position. */
public class ItemClickSupport {
    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    /**
     * One listener serves every row. It looks up the holder from the tapped view, so a recycled
     * row reports the position it shows now.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps that come before a listener is set are ignored.
            if (onItemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the adapter's
                // data is changing, so the receiver can get -1.
                onItemClickListener.onItemClicked(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // The listener is set on every attach, so it replaces any click listener the row
                // had before. Nothing is undone on detach.
                view.setOnClickListener(onClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * Each call makes a new instance that adds its own attach listener.
     */
    public static ItemClickSupport addTo(RecyclerView view) {
        return new ItemClickSupport(view);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
