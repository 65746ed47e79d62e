/*
 * Lists the device's videos and opens the converter for a tapped one. onViewCreated starts a
 * loadVideos task, which queries MediaStore on a worker thread and, back on the main thread, puts
 * the rows into a GalleryVideoAdapter on the shared recyclerView. onDestroyView cancels the task,
 * and taps read the tapped row back from that adapter.
 */
package audio.converter.video.cutter.mp3.cutter.fragments;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.adapter.GalleryVideoAdapter;
import audio.converter.video.cutter.mp3.cutter.adapter.ItemClickSupport;
import audio.converter.video.cutter.mp3.cutter.data.ListItem;
import audio.converter.video.cutter.mp3.cutter.data.VideoItem;
import audio.converter.video.cutter.mp3.cutter.util.TimerUtils;
import audio.converter.video.cutter.mp3.cutter.video.activity.ActivityVideoConverterLLP;

import java.util.ArrayList;

/**
 * The video tab: lists the device's videos from MediaStore by title; a tap opens the video
 * converter with the video's path under "key_vidpath".
 */
public class VideoFragment extends Fragment {
    /**
     * Set in onCreateView and read by the load task when it finishes.
     */
    private RecyclerView recyclerView;
    /**
     * Kept so that onDestroyView can cancel a query that is still running.
     */
    private loadVideos videoLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_llp, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.video_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                GalleryVideoAdapter adapter = (GalleryVideoAdapter) recyclerView.getAdapter();
                ListItem item = adapter.getItem(position);
                // Rows of any other type are ignored, so tapping an ad row does nothing.
                if (item.getType() == 0) {
                    Intent converter = new Intent(getActivity(), ActivityVideoConverterLLP.class);
                    converter.putExtra("key_vidpath", ((VideoItem) item).getPath());
                    startActivity(converter);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new task is made each time the view is created, since an AsyncTask can run only once.
        videoLoader = new loadVideos();
        videoLoader.execute();
    }

    @Override
    public void onDestroyView() {
        // After cancel, onPostExecute is not called, so the adapter is never set on a view that is
        // being destroyed; passing true may also interrupt the query thread.
        if (videoLoader != null)
            videoLoader.cancel(true);
        super.onDestroyView();
    }

    /** Queries MediaStore in the background and sets the adapter on the main thread. */
    public class loadVideos extends AsyncTask<Void, Void, ArrayList<ListItem>> {
        @Override
        protected ArrayList<ListItem> doInBackground(Void... params) {
            ArrayList<ListItem> items = new ArrayList<>();
            // The fragment may already be detached when the task starts; an empty list is returned
            // in that case.
            if (getActivity() == null)
                return items;
            // Order matters: the loop reads the columns by index, 0 to 3, as id, title, path and
            // duration.
            String[] proj = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
            Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    proj, null, null, MediaStore.Video.Media.TITLE + " ASC");
            if (cursor != null) {
                try {
                    // moveToNext starts from before the first row, and an empty result adds
                    // nothing.
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(0);
                        String duration = cursor.getString(3);
                        // MediaStore gives milliseconds; a row without a duration shows 00:00.
                        String durationText = duration == null ? "00:00"
                                : TimerUtils.milliSecondsToTimer(Long.parseLong(duration));
                        // The collection URI with the row id appended, so for id 42 it ends in
                        // /42.
                        String thumbUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id).toString();
                        items.add(new VideoItem(cursor.getString(1), durationText, thumbUri, cursor.getString(2)));
                    }
                } finally {
                    // The finally block closes the cursor even if parsing a duration throws.
                    cursor.close();
                }
            }
            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<ListItem> items) {
            // Skips setting the adapter when the fragment has lost its activity.
            if (getActivity() == null || recyclerView == null)
                return;
            recyclerView.setAdapter(new GalleryVideoAdapter(getActivity(), items));
        }
    }
}
