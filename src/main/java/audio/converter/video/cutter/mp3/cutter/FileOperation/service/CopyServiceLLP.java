package audio.converter.video.cutter.mp3.cutter.FileOperation.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Service that is both bound and started. Copy and move requests record the source files in
 * copiedFiles and copy or move them, on a worker thread, into the folder named by the data URI.
 */
public class CopyServiceLLP extends Service {

    public final IBinder binder = new LocalBinder();
    public int startId = -1;

    public List<File> copiedFiles;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the newest startId, so stopSelf(startId) stops the service only if no later start
        // request arrived.
        this.startId = startId;
        // A null intent or a missing action is ignored. START_NOT_STICKY means the system does not
        // recreate the service for it.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }

        String action = intent.getAction();
        if (action == null) {

            return Service.START_NOT_STICKY;
        }

        switch (action) {
            case "video.player.music.action_close": {
                synchronized (this) {
                    stopSelf(this.startId);
                }
                return Service.START_NOT_STICKY;
            }
            case "com.uplayer.action.COPY": {
                // The data URI and the files extra must be present here, or this throws.
                File target = new File(intent.getData().getPath());
                List<String> files = intent.getStringArrayListExtra("com.uplayer.action.FILES");
                // Each request replaces the previous list instead of adding to it.
                copiedFiles = new ArrayList<>();
                for (String path : files) {
                    copiedFiles.add(new File(path));
                }
                transfer(new ArrayList<>(copiedFiles), target, false);
                return Service.START_NOT_STICKY;
            }
            case "com.uplayer.action.MOVE": {
                File target = new File(intent.getData().getPath());
                List<String> files = intent.getStringArrayListExtra("com.uplayer.action.FILES");
                copiedFiles = new ArrayList<>();
                for (String path : files) {
                    copiedFiles.add(new File(path));
                }
                transfer(new ArrayList<>(copiedFiles), target, true);
                return Service.START_NOT_STICKY;
            }
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        synchronized (this) {
            stopSelf(startId);
        }
        // Returning true makes the system call onRebind, not onBind, when a client binds again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    /**
     * Copies each file into the target folder under its own name (made if missing), on a worker
     * thread; a move then removes the source, or renames it outright when both are on one volume.
     */
    private void transfer(final List<File> sources, final File target, final boolean move) {
        new Thread(() -> {
            target.mkdirs();
            for (File source : sources) {
                File dest = new File(target, source.getName());
                // A file already in the target folder is its own destination: writing it would empty it.
                if (dest.getAbsoluteFile().equals(source.getAbsoluteFile())) {
                    continue;
                }
                if (move && source.renameTo(dest)) {
                    continue;
                }
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
                if (move) {
                    source.delete();
                }
            }
        }).start();
    }

    public class LocalBinder extends Binder {
    }

}
