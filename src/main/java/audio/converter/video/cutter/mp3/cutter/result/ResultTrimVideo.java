/*
 * Lists the videos that MediaStore records under a folder named by the output_trim_video string,
 * and offers actions for each video. loadVideoList runs a LoadVideosTask. Its background step
 * stores a query cursor in the shared field, and its onPostExecute turns each row into a
 * VideoItem, closes the cursor and installs a new adapter. A tap or the play entry opens the video
 * in ActivityVideoPlaybackLLP; the popup menu can also share it, show its name, extract its audio
 * or delete it. A confirmed delete removes the file, then its MediaStore row if the file is gone,
 * and reloads the list through loadVideoList.
 */
package audio.converter.video.cutter.mp3.cutter.result;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import audio.converter.video.cutter.mp3.cutter.activity.ExtractAudio;
import audio.converter.video.cutter.mp3.cutter.adapter.ItemClickSupport;
import audio.converter.video.cutter.mp3.cutter.adapter.ResultTrimVideoRecyclerAdapter;
import audio.converter.video.cutter.mp3.cutter.data.ListItem;
import audio.converter.video.cutter.mp3.cutter.data.VideoItem;
import audio.converter.video.cutter.mp3.cutter.util.TimerUtils;
import audio.converter.video.cutter.mp3.cutter.video.activity.ActivityVideoPlaybackLLP;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ResultTrimVideo extends Fragment {


	/**
	 * Replaced by each finished load; handleMenuAction looks up items in it by the popup position.
	 */
	private ResultTrimVideoRecyclerAdapter videoAdapter;
	private RecyclerView videoListView;


	/**
	 * Shared between the background query and onPostExecute, so only one load task may be using it
	 * at a time; loadVideoList cancels the previous task before starting a new one.
	 */
	private Cursor cursor = null;

	/**
	 * True when any network with type name WIFI or MOBILE is connected, e.g. Wi-Fi off and mobile
	 * connected gives true. It only decides whether onPostExecute calls setAdd on the new adapter.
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
	 * Deletes the external MediaStore Files row whose DATA equals the canonical path, or the
	 * absolute path if canonicalisation throws. When nothing matched and the absolute path
	 * differs, it retries with the absolute path. The file on disk is left alone, and below
	 * Honeycomb nothing happens.
	 */
	public static void deleteFileFromMediaStore( final FragmentActivity activity, final ContentResolver contentResolver,
                                                 File file) {
		String canonicalPath;
		try {
			canonicalPath = file.getCanonicalPath();
		} catch (IOException e) {
			canonicalPath = file.getAbsolutePath();
		}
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
	 * The most recently started load; loadVideoList uses it to cancel one that is still running.
	 */
	private LoadVideosTask loadTask;

	/**
	 * A task cancelled this way does not run onPostExecute, so only the latest load replaces the
	 * adapter. The folder argument is the bucket name to query, not a full path.
	 */
	public void loadVideoList(String folder) {
		if (loadTask != null
				&& loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}

		loadTask = new LoadVideosTask();
		loadTask.execute(folder);

	}

	/**
	 * The position is captured here and resolved to a VideoItem only once an entry is picked from
	 * menu_result_trim_video.
	 */
	public void onContextPopupMenu(View view, final int position) {

		PopupMenu popup = new PopupMenu(getActivity(), view);
		MenuInflater menuInflater = popup.getMenuInflater();
		menuInflater.inflate(R.menu.menu_result_trim_video, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {


				return handleMenuAction(item, position);
			}
		});
		popup.show();

	}

	/**
	 * Returns false for any menu id not handled here. The item at position is cast to VideoItem,
	 * so position must point at a video entry.
	 */
	private boolean handleMenuAction(MenuItem menuItem, int position) {
		boolean result = true;
		VideoItem value = (VideoItem) videoAdapter.getItem(position);
		final String filepath = value.getPath();

		switch(menuItem.getItemId()) {
			case R.id.menu_play:
				// An explicit intent: the ACTION_VIEW data is the file Uri, but the target is
				// always ActivityVideoPlaybackLLP.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(filepath)), getActivity(), ActivityVideoPlaybackLLP.class);
				startActivity(i);

				break;

			case R.id.menu_share:

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);

				final String playfilepath;

				if (filepath.startsWith("file") || filepath.startsWith("content") || filepath.startsWith("FILE") || filepath.startsWith("CONTENT"))
				{
					playfilepath = filepath;
				}
				else
				{
					playfilepath = "file://" + filepath; /* for file */

				}
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(playfilepath));
				intent.setType("video/*");
				startActivity(Intent.createChooser(
						intent,
						getResources().getString(
								R.string.share_file)));

				break;



			case R.id.menu_info:
				File file = new File(filepath);
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.info));
				// Not cancelable by the back key; only the cancel button closes it.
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


			case R.id.menu_delete:

				AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
				builder1.setTitle(getString(R.string.are_you_sure));
				builder1.setMessage(getString(R.string.delete_the_file))
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int id) {
								// Built before removeFile so that the exists() check afterwards
								// tells whether the delete took effect.
								File file = new File(filepath);
								// The MediaStore row is deleted only if the file is gone;
								// removeFile shows a toast with the outcome.
								removeFile(filepath);
								final ContentResolver resolver = getActivity().getApplicationContext().getContentResolver();
								if (!file.exists())
									deleteFileFromMediaStore(getActivity(),
										resolver, file);

								// Reloads the same bucket that onCreateView loads, cancelling any
								// load still running.
								loadVideoList(getResources().getString(R.string.output_trim_video));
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


			case R.id.menu_extract:
				Intent intentconvert = new Intent(getActivity(), ExtractAudio.class);
				// ExtractAudio receives the path under the key "videofilename".
				intentconvert.putExtra("videofilename", filepath);
				startActivity(intentconvert);

				break;

			default:
				result = false;

		}

		return result;

			}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.result_trim_video, container, false);

		videoListView = rootView.findViewById(R.id.trim_video_listview);
		videoListView.setLayoutManager(new LinearLayoutManager(getActivity()));
		ItemClickSupport.addTo(videoListView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
			@Override
			public void onItemClicked(RecyclerView recyclerView, int position, View v) {
				ResultTrimVideoRecyclerAdapter adapter = (ResultTrimVideoRecyclerAdapter) recyclerView.getAdapter();
				ListItem item = adapter.getItem(position);
				if(item.getType()== 0) {
					VideoItem video = (VideoItem) item;

					Intent i = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(video.getPath())), getContext(), ActivityVideoPlaybackLLP.class);
					startActivity(i);
				}
			}
		});
		// The list has no adapter until this first load finishes.
		loadVideoList(getResources().getString(R.string.output_trim_video));
		return rootView;
	}

	/**
	 * Reports the outcome only by toast and returns nothing, so callers must check the file
	 * afterwards.
	 */
	public void removeFile(String filepath) {
		File file = new File(filepath);
		if (file.delete()) {
			Toast.makeText(getActivity(), getString(R.string.file_deleted),
					Toast.LENGTH_SHORT).show();

		} else {
			Toast.makeText(getActivity(),
					getString(R.string.sorry_unable_to_delete),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The task's result is always null; the query result travels through the cursor field instead.
	 */
	private final class LoadVideosTask extends AsyncTask<String, Void, Object> {

		@Override
		protected Object doInBackground(final String... params)
		{

			// Runs on a worker thread, so the MediaStore query stays off the main thread.
			return queryVideos(params);
		}

		/**
		 * Matches on the MediaStore bucket display name, which is the name of the folder alone, so
		 * any other folder with the same name on storage also matches. Results are sorted by
		 * title. On failure the cursor is null.
		 */
		private Void queryVideos(String... param) {
			String folder = param[0];

			try {
                String selection = "bucket_display_name = ?";

                cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
								selection, new String[] { folder },
                        MediaStore.Video.Media.TITLE + " ASC");



			} catch (Exception e) {
				cursor = null;
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected final void onPostExecute(final Object result) {
			super.onPostExecute(result);

			ArrayList<ListItem> arraylistVideo = new ArrayList<ListItem>();

			// The cursor is null if the query threw or returned null; the list is then empty.
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						// Each row yields title, path, duration and _id; if a column is missing,
						// getColumnIndexOrThrow throws.
						String title = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
						String path = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
						String duration = cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
						int id = cursor.getInt(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
						String durationstr = "00:00";

						// Duration is read as text and parsed with Integer.parseInt before
						// formatting; a null duration keeps "00:00".
						if (duration != null) {

							durationstr = TimerUtils
									.toFormattedTime(Integer.parseInt(duration));
						}
						// The thumbnail reference is the video's own content Uri, e.g. id 42 gives
						// the external video Uri with "/42" appended.
						String thumbpath = ContentUris
								.withAppendedId(
										MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
										id).toString();

						arraylistVideo.add(new VideoItem(title,durationstr,thumbpath,path));
					} while (cursor.moveToNext());
				}

				// The cursor is closed on both non-null branches, so each load frees its own
				// cursor.
				cursor.close();

			} else if (cursor != null) {
				cursor.close();
			}
			// A new adapter is built on every load, even for an empty list, so a deleted video
			// drops out of the list.
			videoAdapter=new ResultTrimVideoRecyclerAdapter(getActivity(), arraylistVideo, ResultTrimVideo.this);
			videoListView.setAdapter(videoAdapter);

			if(isNetworkAvailable())
			{

				videoAdapter.setAdd();
				// Called after setAdd so the attached list redraws with its change.
				videoAdapter.notifyDataSetChanged();
			}
		}
	}

}
