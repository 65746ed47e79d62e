/*
 * Lists the device's music from MediaStore in a RecyclerView and sends a chosen track to other
 * screens. refresh, run from onViewCreated, starts a LoadSongsTask that queries titles and paths
 * on a background thread; onPostExecute turns them into SongItems and installs a new
 * SonglistRecyclerAdapter. A row tap opens AudioConverter, and onContextPopupMenu offers play,
 * cut, convert, share and info for the item at a position. Search text from the options-menu
 * SearchView is passed to the adapter's filter. The converter and the cutter both receive the file
 * path under the extra key "url".
 */
package audio.converter.video.cutter.mp3.cutter.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.adapter.ItemClickSupport;
import audio.converter.video.cutter.mp3.cutter.adapter.SonglistRecyclerAdapter;
import audio.converter.video.cutter.mp3.cutter.cutter.ActivityAudioEditorLLP;
import audio.converter.video.cutter.mp3.cutter.data.ListItem;
import audio.converter.video.cutter.mp3.cutter.data.SongItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioConverterFragment extends Fragment implements androidx.appcompat.widget.SearchView.OnQueryTextListener {
    private RecyclerView recyclerView;
    private SonglistRecyclerAdapter adapter;
    /**
     * The latest load task, kept so refresh can cancel it if it is still running.
     */
    private LoadSongsTask songLoader;
    private ArrayList<ListItem> items;
    /**
     * titles and paths are parallel: index i in each belongs to the same song, and items is built
     * from them.
     */
    private ArrayList<String> titles;
    private ArrayList<String> paths;
    private androidx.appcompat.widget.SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }


    /**
     * Called only because onCreateView calls setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        inflater.inflate(R.menu.menu_select_track_search, menu);

        // The cast requires the action_search_filter item's action view to be an appcompat
        // SearchView.
        searchView = (androidx.appcompat.widget.SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search_filter));
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search_hint));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView =  inflater.inflate(R.layout.fragment_audio_cutter, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.track_list_recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Created here, before onViewCreated calls refresh, so the loader always finds the lists
        // non-null.
        titles = new ArrayList<>();
        paths = new ArrayList<>();
        items = new ArrayList<>();
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The adapter is read from the RecyclerView because each load installs a new one.
                SonglistRecyclerAdapter adapter = (SonglistRecyclerAdapter) recyclerView.getAdapter();
                ListItem item = adapter.getItem(position);
                // Only type 0 items are cast to SongItem and opened; a tap on any other type does
                // nothing.
                if (item.getType() == 0) {
                    SongItem si = (SongItem) item;
                    String path = si.getPath();
                    openConverter(path);
                }
            }
        });

        setHasOptionsMenu(true);

        return rootView;

    }

    /**
     * The id argument is used as the adapter position of the item the menu acts on.
     */
    public void onContextPopupMenu(View v, final int id) {

        PopupMenu popup = new PopupMenu(getActivity(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_cut_audio, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return handleMenuItem(item, id);
            }
        });
        popup.show();
    }

    private boolean handleMenuItem(MenuItem item, int position) {
        // The cast assumes the item at this position is a SongItem.
        SongItem si = (SongItem)adapter.getItem(position);
        String path = si.getPath();

        switch (item.getItemId()) {
            case R.id.menu_play :
                Uri data1 = Uri.fromFile(new File(path));
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Limiting the intent to this app's package means only one of this app's own
                // activities can handle the play request.
                intent.setPackage(getActivity().getPackageName());
                intent.setDataAndType(data1, "audio/*");
                startActivity(intent);
                return true;
            case R.id.menu_cut :
                // Any exception while starting the editor is caught and ignored, and the menu
                // still reports the click as handled.
                try {
                    Intent cutter = new Intent(this.getContext(), ActivityAudioEditorLLP.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", path);
                    cutter.putExtras(bundle);
                    startActivity(cutter);
                } catch (Exception error) {
                }
                return true;
            case R.id.menu_convert:
                openConverter(path);
                return true;
            case R.id.menu_share:
                Intent intent4 = new Intent();
                intent4.setAction(Intent.ACTION_SEND);
                // A file URI, as the play case builds it.
                intent4.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                intent4.setType("audio/*");
                startActivity(Intent
                        .createChooser(intent4, getResources().getString(R.string.share_file)));
                return true;
            case R.id.menu_info:
                File f = new File(path);
                // The dialog shows only the file's name; setCancelable(false) means only the
                // cancel button closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                builder.setTitle(getString(R.string.info));
                builder.setMessage(f.getName()).setCancelable(false)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
                return true;
            default:
                // Returning false leaves unknown menu ids to other handlers.
                return false;
        }
    }

    /**
     * Any exception while starting AudioConverter is caught and ignored.
     */
    private void openConverter(String audioClip){
        try {

            Intent audioConverter = new Intent(this.getContext(), AudioConverter.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", audioClip);
            audioConverter.putExtras(bundle);
            startActivity(audioConverter);

        } catch (Exception error){
    }
    }
    @Override
    public void onDetach(){
        super.onDetach();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Each new view starts a fresh load.
        refresh();
    }
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView perform its default submit action; filtering already
        // happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {

        // The adapter is only created once songs have been found
        if (adapter != null) {
            // Filter.filter runs the filtering off the UI thread and publishes the result to the
            // adapter afterwards.
            adapter.getFilter().filter(query);
        }

        return false;
    }

    public void refresh() {
        // A running load is cancelled before a new one starts; each load refills titles, paths
        // and items from empty.
        if (songLoader != null && songLoader.getStatus() != AsyncTask.Status.FINISHED) {
            songLoader.cancel(true);
        }
        // A task can run only once, so every refresh needs a new instance.
        songLoader = new LoadSongsTask();
        songLoader.execute();
    }

    public class LoadSongsTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            Cursor mCursor;

            // The read loop below depends on this column order: index 2 is TITLE and index 3 is
            // DATA, the file path.
            String[] proj = { MediaStore.Audio.Media._ID , MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.TITLE ,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DURATION};
            // With no activity attached nothing is queried, and titles and paths keep their
            // previous contents.
            if(getActivity() != null) {
                // Only rows with IS_MUSIC nonzero are kept, sorted by title.
                mCursor = getActivity().getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        proj,
                        MediaStore.Audio.Media.IS_MUSIC + " != 0",
                        null,
                        MediaStore.Audio.Media.TITLE);
                List<String> songs = new ArrayList<String>();
                // Cleared on the background thread before refilling, so a new load never appends
                // to an old one.
                titles.clear();
                paths.clear();
                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        songs.add(mCursor.getString(0) + "||"
                                + mCursor.getString(1) + "||"
                                + mCursor.getString(2) + "||"
                                + mCursor.getString(3) + "||"
                                + mCursor.getString(4) + "||"
                                + mCursor.getString(5));
                        // Title and path are added together, keeping both lists the same length.
                        titles.add(mCursor.getString(2));
                        paths.add(mCursor.getString(3));
                    }
                    // The cursor is closed only when the query returned one.
                    mCursor.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                // When no songs were found, items and the current adapter are left as they are; on
                // a first load this means no adapter exists, which is why onQueryTextChange checks
                // for null.
                if(titles.size() > 0) {
                    items.clear();
                    int total = titles.size();
                    for(int i = 0; i < total; i++){
                        SongItem item = new SongItem(titles.get(i), paths.get(i));
                        items.add(item);
                    }
                    // A new adapter replaces the old one on each load, so any earlier search
                    // filter no longer applies.
                    adapter = new SonglistRecyclerAdapter(AudioConverterFragment.this, getActivity(), items);
                    recyclerView.setAdapter(adapter);

                    ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo[] netInfo = manager.getAllNetworkInfo();
                    boolean wifi = false;
                    boolean mobile = false;
                    // Scans every network the system reports; for example a connected entry whose
                    // type name is "WIFI" in any letter case sets wifi to true.
                    for (NetworkInfo ni : netInfo) {
                        if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                            if (ni.isConnected())
                                wifi = true;
                        if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                            if (ni.isConnected())
                                mobile = true;
                    }
                    // setAdd is called only when a Wi-Fi or mobile network is connected.
                    if (wifi || mobile)
                        adapter.setAdd();
                }
            }catch (Exception e){
                // If the fragment has been detached, getActivity() returns null and the calls
                // above throw; the trace is printed and the remaining steps are skipped.
                e.printStackTrace();
            }
        }
    }
}
