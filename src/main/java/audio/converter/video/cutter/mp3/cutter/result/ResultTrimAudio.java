/*
 * Lists the audio files found in a fixed "trimmed audio" folder under the app's output folder on
 * external storage, and offers actions for each file. onCreateView builds folderPath, reads the
 * parallel fileNames and filePaths lists through FileUtils, and hands them to refreshSongList,
 * which wraps each pair in a SongItem inside a new adapter. A tap opens the file with an
 * ACTION_VIEW intent kept inside this app. onContextPopupMenu shows a menu, and handleMenuAction
 * resolves the chosen entry against the current adapter. A confirmed delete removes the file and
 * its MediaStore row, then re-reads both lists and rebuilds the adapter.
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
import android.view.MenuInflater;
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

public class ResultTrimAudio extends Fragment {


	RecyclerView songListView;
	/**
	 * Set in onCreateView and read again by the delete handler to re-list the folder after a file
	 * is removed.
	 */
	String folderPath;

	/**
	 * Parallel to filePaths: refreshSongList pairs the two by index, so both must be replaced
	 * together from the same folder listing.
	 */
	ArrayList<String> fileNames = new ArrayList<String>();
	ArrayList<String> filePaths = new ArrayList<String>();

	MediaPlayer mediaPlayer;
	/**
	 * Replaced by each refreshSongList call; handleMenuAction looks up items in it by the popup's
	 * position.
	 */
	private ResultSonglistRecyclerAdapter adapter;

	/**
	 * True when any network reported with type name WIFI or MOBILE is connected; other network
	 * types do not count. For example, Wi-Fi down and mobile connected gives true. The result only
	 * decides whether refreshSongList calls setAdd on the new adapter.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean isWifiConn = false;
		boolean isMobileConn = false;
		for (NetworkInfo networkInfo : connectivityManager.getAllNetworkInfo()) {
			if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
				if (networkInfo.isConnected())
					isWifiConn = true;
			}
			if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
				if (networkInfo.isConnected())
					isMobileConn = true;
			}
		}
		return isWifiConn || isMobileConn;
	}

	/**
	 * Rebuilds the adapter from fileNames and filePaths; an emptied folder clears the list. Any exception,
	 * such as the two lists differing in length, is only logged.
	 */
	private void refreshSongList() {
		ArrayList<ListItem> arraylistSong = new ArrayList<ListItem>();
		try {
			if (fileNames.size() > 0) {
				int len = fileNames.size();
				for (int i = 0; i < len; i++) {
					arraylistSong.add(new SongItem(fileNames.get(i),
							filePaths.get(i)));
				}
				adapter = new ResultSonglistRecyclerAdapter(this, getActivity(), arraylistSong);
				songListView.setAdapter(adapter);
				if (isNetworkAvailable()) {

					adapter.setAdd();

				}
			} else {
				songListView.setAdapter(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the MediaStore Files row whose DATA column equals the file's canonical path, or its
	 * absolute path if canonicalisation throws. If that deletes nothing and the absolute path
	 * differs, for instance when the file was reached through a symbolic link, a second delete
	 * matches the absolute path instead. The file on disk is not touched; the caller in this
	 * fragment deletes it first.
	 */
	public static void deleteFileFromMediaStore( final FragmentActivity activity, final ContentResolver contentResolver,
                                                 File file) {
		String canonicalPath;
		try {
			canonicalPath = file.getCanonicalPath();
		} catch (IOException e) {
			canonicalPath = file.getAbsolutePath();
		}
		// Below Honeycomb no row is removed at all.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final Uri uri = MediaStore.Files.getContentUri("external");
			final int result = contentResolver.delete(uri,
					MediaStore.Files.FileColumns.DATA + "=?", new String[] { canonicalPath });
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
	 * The clicked position is captured by the listener and resolved to an item only when a menu
	 * entry is chosen.
	 */
	@SuppressLint("NewApi")
	public void onContextPopupMenu(View view, final int position) {

		PopupMenu popup = new PopupMenu(getActivity(), view);
		MenuInflater menuInflater = popup.getMenuInflater();
		menuInflater.inflate(R.menu.menu_result_audio, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {


				return handleMenuAction( item, position);
			}
		});
		popup.show();

	}

	/**
	 * Returns true for each handled menu id and false for any other, so unknown entries are left
	 * unconsumed. The adapter item at position is cast to SongItem, so position must point at a
	 * song entry or the cast throws.
	 */
	private boolean handleMenuAction(MenuItem menuItem, int position) {
		boolean result = true;
		SongItem value = (SongItem) adapter.getItem(position);
		final String path = value.getPath();
		switch (menuItem.getItemId()) {
			case R.id.menu_cut:

				// Any failure to start the editor is swallowed, and nothing is shown to the user.
				try {
					Intent intentCutter = new Intent(getActivity(), ActivityAudioEditorLLP.class);
					Bundle bundleCutter = new Bundle();
					// Both the editor and the converter read the file path under the key "url".
					bundleCutter.putString("url", path);
					intentCutter.putExtras(bundleCutter);
					startActivity(intentCutter);
				} catch (Exception ex) {
				}

				break;


			case R.id.menu_convert:
				try {
					Intent intentConvert = new Intent(getActivity(), AudioConverter.class);
					Bundle bundleConvert = new Bundle();
					bundleConvert.putString("url", path);
					intentConvert.putExtras(bundleConvert);
					startActivity(intentConvert);
				} catch (Exception ex) {
				}

				break;



			case R.id.menu_share:
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				intent.setType("audio/*");
				startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_file)));
				break;


			case R.id.menu_info:
				File file = new File(path);
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.info));
				// Not cancelable, so the back key does not close it; only the cancel button
				// dismisses it.
				builder.setMessage(file.getName())
						.setCancelable(false)

						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
							}
						});
				builder.create().show();
				break;


			case R.id.menu_set_as_ring_tone:
				File ringtoneFile = new File(path);

				long length = ringtoneFile.length();
				String name = ringtoneFile.getName();


				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA, path);
				// The title is the name before its last dot, e.g. "clip.v2.mp3" gives "clip.v2"; a
				// name with no dot makes lastIndexOf return -1 and substring throw.
				String filename = name.substring(0, name.lastIndexOf("."));
				values.put(MediaStore.MediaColumns.TITLE, filename);

				values.put(MediaStore.MediaColumns.SIZE, length);
				String mimetype;
				// The extension check is case-sensitive, e.g. "tone.MP3" matches none of these
				// cases and is stored as audio/mpeg.
				if(path.endsWith(".m4a")){
					mimetype = "audio/mp4a-latm";
				}
				else if(path.endsWith(".wav")){
					mimetype = "audio/wav";
				}
				else if(path.endsWith(".mp3")){
					mimetype = "audio/mp3";
				}
				else if(path.endsWith(".aac")){
					mimetype = "audio/aac";
				}
				else{
					mimetype = "audio/mpeg";
				}
				values.put(MediaStore.MediaColumns.MIME_TYPE, mimetype);
				String myArtist = getResources().getText(R.string.artist_name) + "";
				values.put(MediaStore.Audio.Media.ARTIST, myArtist);
				values.put(MediaStore.Audio.Media.DURATION, 230);
				// The row is flagged as ringtone and music, but not as notification or alarm
				// sound.
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				values.put(MediaStore.Audio.Media.IS_ALARM, false);
				values.put(MediaStore.Audio.Media.IS_MUSIC, true);

				// The file's own path picks the internal or external content Uri.
				Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
				// insert may return null, for example when a row for this path already exists;
				// the ringtone then stays as it was and the toast says so.
				Uri newUri = getActivity().getContentResolver().insert(uri, values);
				if (newUri != null)
					RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);
				Toast.makeText(getActivity(),
						getString(newUri != null ? R.string.ringtone_changed : R.string.try_again),
						Toast.LENGTH_SHORT).show();

				break;


			// Nothing is deleted until the user confirms with OK.
			case R.id.menu_delete:

				final AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
				builder1.setTitle(getString(R.string.are_you_sure));
				builder1.setMessage(getString(R.string.delete_the_file))
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int id) {
								File file = new File(path);
								// The MediaStore row is removed and the list rebuilt only when the
								// file delete succeeds; otherwise the list stays as it was.
								if (file.delete()) {
									Toast.makeText(
											getActivity(),
											getString(R.string.file_deleted),
											Toast.LENGTH_SHORT).show();
									final ContentResolver resolver = getActivity().getApplicationContext().getContentResolver();
									deleteFileFromMediaStore(getActivity(),
											resolver, file);
									// Both lists are re-read from the folder together so they stay
									// index-aligned for refreshSongList.
									fileNames = FileUtils.getFileList(folderPath);
									filePaths = FileUtils
											.getFilePathList(folderPath);
									refreshSongList();
								} else {
									Toast.makeText(
											getActivity(),
											getString(R.string.sorry_unable_to_delete),
											Toast.LENGTH_SHORT).show();
								}

							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
							}
						});
				builder1.create().show();


				break;




			default:
				result = false;

		}

		return result;




	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		// For example, with output_folder "Out" and external storage at "/storage/emulated/0",
		// this yields "/storage/emulated/0/Out/trimmed audio". It must be set before the lists are
		// read below.
		folderPath = Environment.getExternalStorageDirectory().toString()
				+ "/"
				+ getContext().getResources().getString(R.string.output_folder)
				+ "/" + "trimmed audio";

		View rootView = inflater.inflate(R.layout.result_ex_audio, container, false);


		songListView = rootView.findViewById(R.id.ex_audio_listview);
		songListView.setLayoutManager(new LinearLayoutManager(getActivity()));

		fileNames = FileUtils.getFileList(folderPath);
		filePaths = FileUtils.getFilePathList(folderPath);

		// This player is created on every view creation but is not used in this fragment;
		// onDestroyView releases it.
		mediaPlayer = new MediaPlayer();
		refreshSongList();

		// The listener asks the RecyclerView for its adapter at click time, so it sees the one
		// installed by the latest refreshSongList.
		ItemClickSupport.addTo(songListView)
				.setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
					@Override
					public void onItemClicked(RecyclerView recyclerView, int position, View v) {
						ResultSonglistRecyclerAdapter adapter= (ResultSonglistRecyclerAdapter) recyclerView.getAdapter();
						ListItem item = adapter.getItem(position);
						// Only items of type 0 are treated as songs; taps on any other item type
						// do nothing.
						if(item.getType()== 0) {
							SongItem song = (SongItem) item;
							String filepath = song.getPath();

							Uri myUri = Uri.fromFile(new File(filepath));
							Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
							// Setting the package means only an activity of this app can receive
							// the view intent.
							myIntent.setPackage(getActivity().getPackageName());
							myIntent.setDataAndType(myUri, "audio/*");
							startActivity(myIntent);
						}
					}
				})
				;

		return rootView;
	}

	/**
	 * Releases the player made in onCreateView; each recreated view makes a new one.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mediaPlayer.release();
	}
}
