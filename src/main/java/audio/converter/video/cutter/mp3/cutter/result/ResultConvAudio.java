/*
 * Lists the audio files in a fixed "converted audio" folder on external storage and offers actions
 * on each one. onCreateView builds the folder path and reads two parallel lists of names and paths
 * through FileUtils. populateList then turns those lists into SongItem rows in a
 * ResultSonglistRecyclerAdapter. Tapping a row sends an ACTION_VIEW intent that only this app can
 * receive. onContextPopupMenu shows a popup whose choices go to handleMenuItem with the row
 * position, which is looked up in the adapter field, so populateList must have run first. A
 * confirmed, successful delete removes the media store entry, reloads both lists and rebuilds the
 * adapter.
 */
package audio.converter.video.cutter.mp3.cutter.result;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.activity.AudioConverter;
import audio.converter.video.cutter.mp3.cutter.adapter.ItemClickSupport;
import audio.converter.video.cutter.mp3.cutter.adapter.ResultSonglistRecyclerAdapter;
import audio.converter.video.cutter.mp3.cutter.cutter.ActivityAudioEditorLLP;
import audio.converter.video.cutter.mp3.cutter.data.ListItem;
import audio.converter.video.cutter.mp3.cutter.data.SongItem;
import audio.converter.video.cutter.mp3.cutter.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ResultConvAudio extends Fragment {
    /**
     * Names and full paths of the files in outputFolder, matched by index; they are always
     * reassigned together so that index i in both refers to the same file.
     */
    ArrayList<String> fileNames = new ArrayList<>();
    ArrayList<String> filePaths = new ArrayList<>();
    /**
     * Absolute folder path set in onCreateView; the delete handler reloads both lists from it
     * after a file is removed.
     */
    String outputFolder;
    MediaPlayer mediaPlayer;
    RecyclerView recyclerView;
    /**
     * Adapter built by the latest populateList that found files; handleMenuItem resolves row
     * positions through it. When the folder becomes empty, the recycler view's adapter is cleared,
     * but this field keeps the old one.
     */
    private ResultSonglistRecyclerAdapter adapter;

    /**
     * Runs the popup action chosen for the row at position. It returns true for each of the six
     * handled ids and false for any other id. The path is read before the switch and kept final so
     * the delete dialog's listener can still use it when OK is pressed.
     */
    private boolean handleMenuItem(MenuItem menuItem, int position) {
        // The cast relies on the row being a SongItem, the only item type populateList creates.
        SongItem item = (SongItem) adapter.getItem(position);
        final String path = item.getPath();

        switch(menuItem.getItemId()) {
            case R.id.menu_cut:
                // Cut and convert both start an activity with the file path in the "url" extra. An
                // exception while starting it is caught, and the click still counts as handled.
                try {
                    Intent intent = new Intent(getActivity(), ActivityAudioEditorLLP.class);
                    Bundle extras = new Bundle();
                    extras.putString("url", path);
                    intent.putExtras(extras);
                    startActivity(intent);
                } catch (Exception e) {

                }
                return true;
            case R.id.menu_convert:
                try {
                    Intent intent = new Intent(getActivity(), AudioConverter.class);
                    Bundle extras = new Bundle();
                    extras.putString("url", path);
                    intent.putExtras(extras);
                    startActivity(intent);
                } catch (Exception e) {

                }
                return true;
            case R.id.menu_share:
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // The stored path is shared as a file:// URI.
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                share.setType("audio/*");
                startActivity(Intent.createChooser(share, getResources().getString(R.string.share_file)));
                return true;

            // Shows only the file name, in a dialog that back or an outside touch cannot dismiss;
            // it closes only through its single cancel button.
            case R.id.menu_info:
                File file = new File(path);
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                alertDialogBuilder.setTitle(getString(R.string.info));
                alertDialogBuilder
                        .setMessage(file.getName())
                        .setCancelable(false)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
                return true;


            // Adds the file to the media store as a ringtone row and, if the insert gives back a
            // URI, makes that row the default phone ringtone.
            case R.id.menu_set_as_ring_tone:
                File ringtoneFile = new File(path);

                long size = ringtoneFile.length();
                String name = ringtoneFile.getName();
                // Drops the last extension from the title, so "track.final.mp3" becomes
                // "track.final".
                String fileNameWithOutExt = name.substring(0, name.lastIndexOf("."));

                String mimeType;
                // The suffix checks run in order and are case-sensitive, so "a.wav" gives
                // "audio/wav" while "a.WAV" falls through to "audio/mpeg".
                if (path.endsWith(".m4a"))  mimeType = "audio/mp4a-latm";
                else if (path.endsWith(".wav")) mimeType = "audio/wav";
                else if (path.endsWith(".mp3")) mimeType = "audio/mp3";
                else if (path.endsWith(".aac")) mimeType = "audio/aac";
                else mimeType = "audio/mpeg";

                // Concatenating with an empty string turns the CharSequence resource text into a
                // String.
                String artist = "" + getResources().getText(R.string.artist_name);

                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, path);
                values.put(MediaStore.MediaColumns.TITLE, fileNameWithOutExt);
                values.put(MediaStore.MediaColumns.SIZE, size);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
                values.put(MediaStore.Audio.AudioColumns.DURATION, 230);
                // The row is flagged as a ringtone and as music, but not as a notification or
                // alarm sound.
                values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
                values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);

                // The file's own path selects the media store content URI.
                Uri uri = MediaStore.Audio.Media.getContentUriForPath( ringtoneFile.getAbsolutePath());
                // insert may return null; then the ringtone stays as it was and the toast says so.
                Uri newUri = getActivity().getContentResolver().insert(uri, values);
                if (newUri != null)
                    RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);

                Toast toast = Toast.makeText(getActivity(), getString(newUri != null ? R.string.ringtone_changed : R.string.try_again), Toast.LENGTH_SHORT);
                toast.show();
                return true;

            // Deleting needs confirmation; nothing changes on disk unless the OK button is
            // pressed.
            case R.id.menu_delete:
                final AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(getActivity());

                alertDialogBuilder2.setTitle(getString(R.string.are_you_sure));

                alertDialogBuilder2
                        .setMessage(getString(R.string.delete_the_file))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                File file = new File(path);
                                // Only a delete that returns true leads to cleanup; on false the
                                // file, the media store and the list are left unchanged.
                                boolean deleted = file.delete();
                                if (deleted) {
                                    Toast fileDeleted = Toast.makeText(getActivity(), getString(R.string.file_deleted), Toast.LENGTH_SHORT);
                                    fileDeleted.show();
                                    ContentResolver resolver = getActivity().getApplicationContext().getContentResolver();
                                    // Removes the media store row as well, so other apps stop
                                    // listing the deleted file.
                                    deleteFileFromMediaStore(getActivity(), resolver, file);
                                    // Both lists are re-read from the folder, and populateList
                                    // pairs them by index, so they must come back in the same
                                    // order.
                                    fileNames = FileUtils.getFileList(outputFolder);
                                    filePaths = FileUtils.getFilePathList(outputFolder);
                                    populateList();
                                } else {
                                    Toast unable = Toast.makeText(getActivity(), getString(R.string.sorry_unable_to_delete), Toast.LENGTH_SHORT);
                                    unable.show();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog2 = alertDialogBuilder2.create();

                // show it
                alertDialog2.show();
                return true;

            default:
                return false;
        }
    }

    /**
     * Deletes the media store Files rows whose DATA column equals the file's path. It tries the
     * canonical path first and the absolute path second, because a stored row may use either form,
     * for example when a symbolic link leads to the folder.
     */
    public static void deleteFileFromMediaStore (FragmentActivity activity, final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            // Resolves "." and ".." segments and symbolic links. If that throws an IOException,
            // the absolute path is used instead, the two strings are then equal, and the second
            // attempt below is skipped.
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        // The Files content URI exists from Honeycomb on; below that level nothing is removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final Uri uri = MediaStore.Files.getContentUri("external");
            final int result = contentResolver.delete(uri,
                    MediaStore.Files.FileColumns.DATA + "=?", new String[] { canonicalPath });
            // delete returns the number of rows removed. Zero means no row was stored under the
            // canonical form, so the absolute form is tried, but only if it is a different string.
            if (result == 0) {
                final String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    contentResolver.delete(uri,
                            MediaStore.Files.FileColumns.DATA + "=?", new String[] { absolutePath });
                }
            }
        }
    }

    /**
     * Returns true when any network reported by ConnectivityManager has the type name WIFI or
     * MOBILE, matched in any case, and is connected. Other network types are ignored. The result
     * only decides whether populateList calls adapter.setAdd.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivitymanager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo[] nwInfoArray = connectivitymanager.getAllNetworkInfo();
        final int infoArraySize = nwInfoArray.length;
        boolean mobile = false;
        boolean wifi = false;

        for(int i=0; i<infoArraySize ; ++i){
            //checking if type is wifi
            if(nwInfoArray[i].getTypeName().equalsIgnoreCase("WIFI")){
                if(nwInfoArray[i].isConnected())wifi=true;
            }

            //checking if type is mobile
            if(nwInfoArray[i].getTypeName().equalsIgnoreCase("MOBILE")){
                if(nwInfoArray[i].isConnected())mobile=true;
            }
        }
        return wifi || mobile;
    }

    /**
     * Rebuilds the adapter from fileNames and filePaths, pairing entries by index, so filePaths
     * must be at least as long as fileNames. When fileNames is empty the list is cleared. Any
     * exception is only printed, leaving the previous adapter in place.
     */
    private void populateList() {
        ArrayList<ListItem> items = new ArrayList<>();
        try {
            if (fileNames.size() > 0) {
                int flength = fileNames.size();
                for (int i = 0; i < flength; i++) {
                    items.add(new SongItem(fileNames.get(i), filePaths.get(i)));
                }
                // A new adapter replaces the old one on each call. It receives this fragment along
                // with the activity and the new items.
                adapter = new ResultSonglistRecyclerAdapter(ResultConvAudio.this, getActivity(), items);
                recyclerView.setAdapter(adapter);
                // setAdd is called only when a WIFI or MOBILE network is connected at the time the
                // list is built.
                if (isNetworkAvailable()) {
                    adapter.setAdd();
                }
            } else {
                recyclerView.setAdapter(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry point that shows the result-audio menu anchored at the given view. The position
     * is captured as final, so the chosen action applies to the row that was pressed even though
     * the listener runs later.
     */
    @SuppressLint("NewApi")
    public void onContextPopupMenu(View anchor, final int position) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
        popupMenu.getMenuInflater().inflate(R.menu.menu_result_audio, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return handleMenuItem(item, position);
            }
        });
        popupMenu.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The path is the external storage root, "/", the output_folder string and "/converted
        // audio"; for a root R and a folder string N, that gives R/N/converted audio.
        outputFolder = Environment.getExternalStorageDirectory().toString() + "/"
                +getContext().getResources().getString(R.string.output_folder)+"/converted audio";

        View rootView = inflater.inflate(R.layout.result_ex_audio, container, false);

        recyclerView = rootView.findViewById(R.id.ex_audio_listview);
        // The recycler view and its layout manager must exist before populateList, which sets the
        // adapter on it.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        fileNames = FileUtils.getFileList(outputFolder);
        filePaths = FileUtils.getFilePathList(outputFolder);
        // A MediaPlayer is created here, but nothing shown in this class uses it; onDestroyView
        // releases it.
        mediaPlayer = new MediaPlayer();
        populateList();

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The adapter is taken from the recycler view when the tap happens, so after a
                // delete it is the rebuilt one.
                ResultSonglistRecyclerAdapter adapter = (ResultSonglistRecyclerAdapter) recyclerView.getAdapter();
                ListItem item = adapter.getItem(position);
                // Only rows of type 0 are opened; a tap on a row of any other type does nothing.
                switch(item.getType()) {
                    case 0:
                        SongItem song = (SongItem) item;
                        final String path = song.getPath();

                        final Uri selectedUri = Uri.fromFile(new File(path));

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // setPackage limits the VIEW intent to this app's own activities, so no
                        // outside player is offered.
                        intent.setPackage(getActivity().getPackageName());
                        intent.setDataAndType(selectedUri, "audio/*");
                        startActivity(intent);
                        break;
                }
            }
        });
        return rootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the player created in onCreateView; each new view creates a new player, and
        // each destroyed view releases its own.
        mediaPlayer.release();
    }
}
