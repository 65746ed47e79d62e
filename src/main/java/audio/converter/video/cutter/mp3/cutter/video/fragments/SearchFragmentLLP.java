/*
 * Searches the videos found on the device by their path text. When the view is created, a ScanTask
 * walks the primary storage path and the storage mount points listed in /proc/mounts, collects the
 * files the media filter accepts into mediaFiles and sets loaded. Each query of two or more
 * characters runs a SearchTask, which keeps the entries whose lowercased path contains the
 * lowercased query and whose file still exists, then hands them to the VideoAdapter. A query typed
 * before the scan ends is parked in lastQuery with queryPending and run when the scan delivers.
 * The instance is retained across activity recreation. Both tasks are cancelled when the view or
 * the fragment is destroyed.
 */
package audio.converter.video.cutter.mp3.cutter.video.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.objects.MediaWrapperLLP;
import audio.converter.video.cutter.mp3.cutter.video.activity.ActivityVideoSearchLLP;

import audio.converter.video.cutter.mp3.cutter.util.Utils;
import app.core.base.common.shared.lib.media.adapter.VideoAdapter;
import audio.converter.video.cutter.mp3.cutter.util.FileUtils;
import app.core.base.common.shared.lib.media.filter.MediaFileFilter;
import app.core.base.common.shared.lib.ui.BaseFragment;
import audio.converter.video.cutter.mp3.cutter.utils.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Stack;
import java.util.StringTokenizer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchFragmentLLP extends BaseFragment
{
    /**
     * Set by the query listener while the scan is running. SearchTask overwrites it with the
     * lowercased query after filtering a non-empty list.
     */
    public String lastQuery;
    /**
     * -1 means no row. A value of 0 or more makes onResume redraw that adapter row.
     */
    public int changedPosition = -1;
    public ArrayList<MediaWrapperLLP> mediaFiles;
    public SearchTask searchTask;
    public ScanTask scanTask;
    /**
     * Only the ScanTask's onPostExecute sets this to true, for a scan that was neither cancelled
     * nor null. Until then, queries are parked instead of run.
     */
    public boolean loaded;
    public boolean queryPending = false;
    public VideoAdapter adapter;
    public RecyclerView recyclerView;


    /**
     * An unfinished earlier search is cancelled so its results are not applied. A cancelled
     * AsyncTask skips onPostExecute, so only the newest query updates the list.
     */
    public final void runSearch(String query)
    {
        if((this.searchTask != null) && (this.searchTask.getStatus() != AsyncTask.Status.FINISHED))
        {
            this.searchTask.cancel(true);
        }
        this.searchTask = new SearchTask();
        this.searchTask.execute(query);
    }

    /**
     * A task reference is cleared only when that task was still unfinished; a finished task is
     * left in place. The adapter is stopped in both cases.
     */
    public final void cancelTasks()
    {
        if((this.scanTask != null) && (this.scanTask.getStatus() != AsyncTask.Status.FINISHED))
        {
            this.scanTask.cancel(true);
            this.scanTask = null;
        }
        if((this.searchTask != null) && (this.searchTask.getStatus() != AsyncTask.Status.FINISHED))
        {
            this.searchTask.cancel(true);
            this.searchTask = null;
        }
        if(this.adapter != null)
        {
            this.adapter.stop();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built in onCreate, so it exists by now and gets the host's mode. The cast
        // assumes the host is ActivityVideoSearchLLP.
        if(this.adapter != null)
        {
            ActivityVideoSearchLLP vsa = (ActivityVideoSearchLLP) getLifecycleActivity();
            this.adapter.mode = vsa.mode;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The retained instance keeps mediaFiles, loaded, the tasks and the adapter when the
        // activity is recreated, so a finished scan is not repeated.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        this.mediaFiles = new ArrayList<>();
        this.adapter = new VideoAdapter(getContext(), null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.ac_v_search_llp, menu);
        MenuItem myActionMenuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query)
            {
                // Empty and one-character queries are ignored and leave the list as it was. For
                // example, "a" does nothing, while "ab" searches or is parked.
                if((query != null) && (query.length() > 1))
                {
                    if(loaded)
                    {
                        runSearch(query);
                    }
                    else
                    {
                        // the scan is still running, search once it has finished
                        lastQuery = query;
                        queryPending = true;
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String arg0)
            {
                return false;
            }
        });
        // Opens the search field expanded, without a tap on the icon.
        searchView.setIconified(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View V = inflater.inflate(R.layout.album_llp, container, false);
        RecyclerView list = V.findViewById(R.id.rv);
        recyclerView = list;
        LinearLayoutManager lm = new LinearLayoutManager(getLifecycleActivity());
        list.setLayoutManager(lm);
        list.setAdapter(adapter);
        return V;
    }

    @Override
    public void onDestroy()
    {

        cancelTasks();
        // SearchTask checks for this null before it filters.
        this.mediaFiles = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {

        // The view is also destroyed when the activity is recreated. Cancelling here can leave
        // loaded false, and onViewCreated then scans again.
        cancelTasks();
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String Event)
    {
        if(Event != null)
        {
            // Events are dropped while AppUtils.isFinished reports the scan as unfinished.
            if(!AppUtils.isFinished(this.scanTask))
            {
                return;
            }
            switch(Event)
            {
                case "filedel":
                case "fileren":
                    if(lastQuery != null)
                    {
                        // Rerunning the last query refreshes the list, because SearchTask drops
                        // entries whose file no longer exists on disk.
                        runSearch(lastQuery);
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume()
    {

        super.onResume();
        if((this.adapter != null) && (this.changedPosition >= 0))
        {
            // Redraws only the recorded row instead of the whole list.
            this.adapter.notifyItemChanged(this.changedPosition);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Scans on a fresh creation, and on a restore whose scan was cancelled before it
        // finished; otherwise the retained list is reused.
        if((savedInstanceState == null) || (!this.loaded))
        {
            // Any scan still running is cancelled before a new one starts, so only one fills
            // mediaFiles.
            if((this.scanTask != null) && (this.scanTask.getStatus() != AsyncTask.Status.FINISHED))
            {
                this.scanTask.cancel(true);
            }
            this.scanTask = new ScanTask();
            this.scanTask.execute();
        }
    }

    /**
     * Walks the storage folders on a background thread and returns every file the media filter
     * accepts, or null if it is cancelled. Cancellation is checked per mount line, per folder and
     * per entry.
     */
    public class ScanTask extends AsyncTask<Void, Void, ArrayList<MediaWrapperLLP>>
    {
        @Override
        public ArrayList<MediaWrapperLLP> doInBackground(Void... params)
        {
            Context context = getContext();

            String[] extensions = FileUtils.EXTENSIONS;
            ArrayList<String> directories = new ArrayList<>();
            // The primary storage path goes in first, so a mounts line with that same path is
            // passed over by the contains check.
            String primaryExternal = AppUtils.externalStoragePath;
            directories.add(primaryExternal);
            // collect the storage mount points listed in /proc/mounts
            BufferedReader reader = null;
            try
            {
                reader = new BufferedReader(new FileReader("/proc/mounts"));
                String line;
                while((line = reader.readLine()) != null)
                {
                    if(isCancelled())
                    {
                        return null;
                    }
                    // Each /proc/mounts line starts with the device, the mount point and the file
                    // system type, separated by spaces. Only these first three tokens are read.
                    StringTokenizer tokens = new StringTokenizer(line, " ");
                    String device = tokens.nextToken();
                    String mountPoint = tokens.nextToken();
                    String type = tokens.nextToken();
                    if(!directories.contains(mountPoint))
                    {
                        // Excluded file system types and mount paths are skipped before the device
                        // check.
                        if(FileUtils.EXCLUDED_FS_TYPES.contains(type) || Utils.matchesAny(FileUtils.EXCLUDED_MOUNT_PATHS, mountPoint))
                        {
                            continue;
                        }
                        else if(Utils.matchesAny(FileUtils.DEVICE_PREFIXES, device))
                        {
                            // A mount is added only when its device matches a known prefix and
                            // either its type or its path looks like storage.
                            if(FileUtils.STORAGE_FS_TYPES.contains(type) || Utils.matchesAny(FileUtils.STORAGE_MOUNT_PATHS, mountPoint))
                            {
                                // If Utils.indexOfMatch finds an entry in directories for the last
                                // part of this mount point, that entry is replaced by the mount
                                // point itself.
                                int position = Utils.indexOfMatch(directories, Utils.getName(mountPoint));
                                if(position > -1)
                                {
                                    directories.remove(position);
                                }
                                directories.add(mountPoint);
                            }
                        }
                    }
                }
            }
            catch(IOException ignored)
            {
            }
            finally
            {
                // reader is still null if opening the file failed.
                Utils.closeQuietly(reader);
            }
            // A stack makes the walk depth-first: the folder pushed last is listed next.
            Stack<File> dirs = new Stack<>();
            for(String path : directories)
            {
                File file = new File(path);
                // Listed paths that do not exist are never walked.
                if(file.exists())
                {
                    dirs.add(file);
                }
            }
            Context appcontext = context.getApplicationContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appcontext);
            // One preference controls both the filter and whether folders marked with .nomedia are
            // walked.
            boolean hidden = prefs.getBoolean(appcontext.getString(R.string.pref_show_hidenvid), false);
            MediaFileFilter filter = new MediaFileFilter("excludecomon", hidden);
            ArrayList<MediaWrapperLLP> res = new ArrayList<>();
            // Holds canonical paths, so a linked folder and its target collapse to one key.
            HashSet<String> visited = new HashSet<>();
            while(!dirs.isEmpty())
            {
                if(isCancelled())
                {
                    return null;
                }
                File dir = dirs.pop();
                String dirPath = dir.getAbsolutePath();
                // The pseudo file systems are tested on the absolute path, before it is made
                // canonical.
                if(dirPath.startsWith("/proc/") || dirPath.startsWith("/sys/") || dirPath.startsWith("/dev/"))
                {
                    continue;
                }
                try
                {
                    // If canonicalisation fails, the absolute path is kept as the visited key and
                    // as the parent for child paths.
                    dirPath = dir.getCanonicalPath();
                }
                catch(IOException ignored)
                {
                    ignored.printStackTrace();
                }
                // A folder reached again through a link or another mount is walked once.
                if(!visited.add(dirPath))
                {
                    continue;
                }

                // folders marked with .nomedia are skipped unless hidden videos are shown
                if(!hidden && new File(dirPath + "/.nomedia").exists())
                {
                    continue;
                }
                try
                {
                    // list() returns null when the folder cannot be read; such a folder adds
                    // nothing.
                    String[] listFiles = dir.list();
                    if(listFiles != null)
                    {
                        for(String file : listFiles)
                        {
                            if(isCancelled())
                            {
                                return null;
                            }
                            // Children are built from the canonical dirPath, so stored paths and
                            // pushed folders lie under canonical parents.
                            File f = new File(dirPath, file);
                            // The filter decides both which files are kept and which subfolders
                            // are entered; a rejected folder is never walked.
                            if(filter.accept(f))
                            {
                                if(f.isFile())
                                {
                                    res.add(new MediaWrapperLLP(f.getAbsolutePath()));
                                }
                                else if(f.isDirectory())
                                {
                                    dirs.push(f);
                                }
                            }
                        }
                    }
                }
                catch(Exception ignored)
                {
                }
            }
            return res;
        }

        @Override
        public void onPostExecute(ArrayList<MediaWrapperLLP> mediaArray)
        {
            super.onPostExecute(mediaArray);
            // A cancelled or null result leaves loaded unchanged and any pending query still
            // waiting.
            if((!isCancelled()) && (mediaArray != null))
            {
                // ArrayList.clone makes a shallow copy, so the list is new but the wrappers are
                // shared.
                mediaFiles = (ArrayList<MediaWrapperLLP>) mediaArray.clone();
                loaded = true;
                if(queryPending)
                {
                    queryPending = false;
                    if(lastQuery != null)
                    {
                        runSearch(lastQuery);
                    }
                }
            }
        }

        @Override
        public void onPreExecute()
        {

            super.onPreExecute();
            // Runs on the main thread and empties the previous scan's list before the walk starts.
            mediaFiles.clear();
        }
    }

    /**
     * Filters mediaFiles by query on a background thread and puts the matches in the adapter,
     * unless the task was cancelled.
     */
    public class SearchTask extends AsyncTask<String, Void, ArrayList<MediaWrapperLLP>>
    {

        @Override
        public ArrayList<MediaWrapperLLP> doInBackground(String... query)
        {
            ArrayList<MediaWrapperLLP> tempResults = new ArrayList<>();
            // With a null or empty list, the result is empty and lastQuery is left unchanged.
            if((mediaFiles != null) && (mediaFiles.size() > 0))
            {
                for(MediaWrapperLLP file : mediaFiles)
                {
                    if(isCancelled())
                    {
                        return null;
                    }
                    String s = file.uriString;
                    if(s != null)
                    {
                        // The match covers the whole path, not just the file name. For the query
                        // "Cam", "/storage/x/DCIM/Camera/a.mp4" matches because its lowercased
                        // path contains "cam".
                        if(s.toLowerCase().contains(query[0].toLowerCase()))
                        {
                            // check if the file exists
                            File f = new File(s);
                            // A file deleted since the scan is left out even though its path still
                            // matches.
                            if(f.exists())
                            {
                                tempResults.add(file);
                            }
                        }
                    }
                }
                lastQuery = query[0].toLowerCase();
            }
            return tempResults;
        }

        @Override
        public void onPostExecute(ArrayList<MediaWrapperLLP> tempResultList)
        {
            super.onPostExecute(tempResultList);
            try
            {
                // A search replaced by a newer one never reaches the adapter.
                if((!isCancelled()) && (tempResultList != null))
                {
                    // If the RecyclerView is in the middle of a layout pass, the update is skipped
                    // and the previous results stay on screen.
                    if((recyclerView != null) && (!recyclerView.isComputingLayout()))
                    {
                        if(adapter != null)
                        {
                            adapter.setItems(tempResultList);
                        }
                    }
                    tempResultList.size();
                }
            }
            catch(Exception e)
            {
                // A failure while applying the results is logged and the old list is kept.
                e.printStackTrace();
            }
        }
    }
}
