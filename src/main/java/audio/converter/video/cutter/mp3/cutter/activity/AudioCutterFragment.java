/*
 * Lists the device's music tracks from the media store and lets the user edit, play, convert,
 * share or inspect each one. refresh() starts a LoadSongsTask that queries on a background thread
 * into the shared titles and paths lists. Its onPostExecute then turns them into SongItem entries,
 * installs a new SonglistRecyclerAdapter, and calls setAdd on it when a Wi-Fi or mobile network is
 * connected. A row tap opens the editor activity. onContextPopupMenu shows a popup whose choices
 * handleMenuItem carries out, and text typed into the options-menu SearchView goes to the
 * adapter's filter.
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

public class AudioCutterFragment extends Fragment implements
        SearchView.OnQueryTextListener{

    private RecyclerView recyclerView;
    /**
     * titles and paths are parallel lists: index i of each comes from the same media-store row,
     * and onPostExecute pairs them by that index.
     */
    private ArrayList<String> titles;
    private ArrayList<String> paths;
    /**
     * The list the adapter shows; it is cleared, refilled and handed to a new adapter on every
     * load that finds at least one track.
     */
    private ArrayList<ListItem> songItems;
    /**
     * The most recent load task, kept so refresh can cancel it if it has not finished.
     */
    private LoadSongsTask loader;
    /**
     * Stays null until a load finds at least one track, which is why onQueryTextChange checks it.
     */
    private SonglistRecyclerAdapter adapter;
    private SearchView searchView;

    public AudioCutterFragment() {
        // Required empty public constructor
    }

    /**
     * The position is captured by the listener, so the chosen menu item acts on the row the popup
     * was opened for.
     */
    public void onContextPopupMenu(View view, final int position) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_cut_audio, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return handleMenuItem(item, position);
            }
        });
        popupMenu.show();
    }

    /**
     * Looks up the row's SongItem through the adapter and acts on its path. Returns true for the
     * five handled menu ids and false for any other id.
     */
    private boolean handleMenuItem(MenuItem item, int position) {
        SongItem dataItem = (SongItem) adapter.getItem(position);
        String songpath = dataItem.getPath();
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_play:
                Uri intentUri = Uri.fromFile(new File(songpath));
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                // setPackage limits ACTION_VIEW to this app's own activities, so playback is
                // resolved inside the app and not by another player.
                intent.setPackage(getActivity().getPackageName());
                intent.setDataAndType(intentUri, "audio/*");
                startActivity(intent);
                break;

            case R.id.menu_cut:
                openEditor(songpath);

                break;

            // The converter gets the path in a Bundle under the same "url" key that openEditor
            // uses.
            case R.id.menu_convert:
                try {
                    Intent intent1 = new Intent(getContext(), AudioConverter.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", songpath);
                    intent1.putExtras(bundle);
                    startActivity(intent1);
                } catch (Exception e){

                }

                break;
            case R.id.menu_share:
                Intent intent2 = new Intent();
                intent2.setAction(Intent.ACTION_SEND);
                // A file URI, as Play builds it.
                intent2.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(songpath)));
                intent2.setType("audio/*");
                // createChooser shows a list of apps that can receive the audio, titled with the
                // share_file string.
                startActivity(Intent.createChooser(intent2, getResources().getString(R.string.share_file)));
                break;

            case R.id.menu_info:
                File f = new File(songpath);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.info));

                // Only the file name is shown, not the full path. With setCancelable(false) the
                // back key does not dismiss the dialog, so only the cancel button closes it.
                builder.setMessage(f.getName()).setCancelable(false)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                break;

            default:
                handled = false;
        }
        return handled;
    }

    /**
     * Starts the editor activity with the track path in a Bundle under the key "url".
     */
    private void openEditor(String currentUrl) {
        try {
            Intent intent = new Intent(getContext(), ActivityAudioEditorLLP.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", currentUrl);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e){

        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_select_track_search, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search_filter);
        // This fragment is the SearchView's listener, so each change to the typed text reaches
        // onQueryTextChange.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search_hint));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_audio_cutter, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.track_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // These lists are recreated with each new view; each load refills them from empty.
        titles = new ArrayList<String>();
        paths = new ArrayList<String>();
        songItems = new ArrayList<ListItem>();

        // The adapter is read from the RecyclerView at click time, so taps use whichever adapter
        // the latest load installed. Only items whose getType() is 0 are treated as SongItem and
        // opened; taps on any other type do nothing.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        ListItem item = ((SonglistRecyclerAdapter) recyclerView
                                .getAdapter()).getItem(position);
                        if(item.getType() == 0){

                            SongItem dataItem = (SongItem) item;
                            String songpath = dataItem.getPath();
                            openEditor(songpath);

                        }
                    }
                }
        );

        // Without this call onCreateOptionsMenu is not invoked and the search field never appears.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Text typed before the first successful load is ignored. Returning false leaves the
        // SearchView's default handling in place.
        if (adapter != null) {
            adapter.getFilter().filter(newText);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing extra, because filtering already runs on every text change.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only once the view exists, because onPostExecute sets the adapter on
        // recyclerView.
        refresh();
    }
    public void refresh() {
        // An unfinished task is cancelled, and cancel(true) may interrupt its thread. A cancelled
        // AsyncTask does not run onPostExecute, so its results cannot replace the newer list.
        if(loader!=null && loader.getStatus()!= AsyncTask.Status.FINISHED )
            loader.cancel(true);

        // execute() returns the task itself, so the result can be kept as the current loader.
        loader = (LoadSongsTask) new LoadSongsTask().execute();
    }

    public class LoadSongsTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... arg0) {
            // The column order matters, because the loop reads by index: 0 id, 1 artist, 2 title,
            // 3 DATA (the file path), 4 display name, 5 duration.
            String[] projection = { "_id", "artist", "title", MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DURATION };

            // When the fragment has no activity, no query runs and the lists keep their previous
            // contents.
            if (getActivity() != null) {
                // Only rows flagged as music are returned, sorted by title.
                Cursor cursor = getActivity().getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                        "is_music != 0",
                        null,
                        MediaStore.Audio.Media.TITLE);
                List<String> files = new ArrayList<String>();
                titles.clear();
                paths.clear();
                if (cursor != null) {
                    while (cursor.moveToNext()) {

                        // Joins all six columns with "||", for example
                        // "12||Artist||Song||/music/song.mp3||song.mp3||180000".
                        String files2 = cursor.getString(0) + "||" +
                                cursor.getString(1) + "||"
                                + cursor.getString(2) + "||"
                                + cursor.getString(3) + "||"
                                + cursor.getString(4) + "||"
                                + cursor.getString(5);
                        files.add(files2);

                        // The title (column 2) and path (column 3) are added together, so both
                        // lists always grow to the same length.
                        titles.add(cursor.getString(2));
                        paths.add(cursor.getString(3));

                    }
                    cursor.close();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            try{
                // If no track was found, nothing changes: songItems and any earlier adapter stay
                // as they were, and on a first load no adapter is set.
                if (titles.size() > 0) {
                    songItems.clear();
                    for (int i = 0; i < titles.size(); i++) {
                        SongItem dataItem = new SongItem(titles.get(i),paths.get(i));
                        songItems.add(dataItem);
                    }
                    adapter = new SonglistRecyclerAdapter(AudioCutterFragment.this, getActivity(),
                            songItems);
                    recyclerView.setAdapter(adapter);

                    ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(
                            Context.CONNECTIVITY_SERVICE);

                    // The device counts as connected if any network whose type name is "WIFI" or
                    // "MOBILE", in any letter case, reports isConnected.
                    NetworkInfo[] netInfos = connectivityManager.getAllNetworkInfo();

                    boolean isConnected = false;
                    boolean isWiFi = false;
                    boolean isMobile = false;

                    for(NetworkInfo ni : netInfos) {

                        if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                            if (ni.isConnected()) {
                                isWiFi = true;
                            }
                        }

                        if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                            if (ni.isConnected()) {
                                isMobile = true;
                            }
                        }

                    }

                    isConnected = isWiFi || isMobile;
                    // setAdd is called only when a Wi-Fi or mobile network is connected; otherwise
                    // the adapter is left as built.
                    if(isConnected) adapter.setAdd();

                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

}
