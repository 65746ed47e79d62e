/*
 * Stand-in for the app's native player engine (stubs/): the MediaPlayerApi over android.media.MediaPlayer.
 * The engine's native libraries and profiler are not there; loadLibraries and native_profile* load nothing.
 */
package com.android.media.video.player;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

import media.engine.core.common.shared.api.MediaPlayerApi;
import media.engine.core.common.shared.api.Track;
import media.engine.core.common.shared.misc.TrackInfo;

public class abMediaPlayer implements MediaPlayerApi {

    private final MediaPlayer player = new MediaPlayer();
    private Context context;
    private Uri uri;
    private Map<String, String> headers;
    /** Position and duration are only read from a prepared player; before that they are 0. */
    private boolean prepared;

    public static void loadLibraries(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        this.context = context;
        this.uri = uri;
        this.headers = headers;
        player.setDataSource(context, uri, headers);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void stop() {
        prepared = false;
        player.stop();
    }

    @Override
    public void release() {
        prepared = false;
        player.release();
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public void seekTo(long msec) {
        if (prepared)
            player.seekTo((int) msec);
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    /** MediaPlayer reports sizes in square pixels. */
    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    /** The streams of the data source, in file order, as MediaExtractor reads them. */
    @Override
    public Track[] getTrackInfo() {
        if (uri == null)
            return null;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(context, uri, headers);
            Track[] tracks = new Track[extractor.getTrackCount()];
            for (int i = 0; i < tracks.length; i++)
                tracks[i] = new TrackInfo(extractor.getTrackFormat(i));
            return tracks;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            extractor.release();
        }
    }

    /** Index (in getTrackInfo order) of the selected track of the type, or -1. */
    public int getSelectedTrack(int trackType) {
        try {
            return player.getSelectedTrack(trackType);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void selectTrack(int index) {
        player.selectTrack(index);
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(mp -> {
            prepared = true;
            listener.onPrepared(abMediaPlayer.this);
        });
    }

    @Override
    public void setOnCompletionListener(final CompletionListener listener) {
        player.setOnCompletionListener(mp -> listener.onCompletion(abMediaPlayer.this));
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener((mp, what, extra) -> listener.onError(abMediaPlayer.this, what, extra));
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener((mp, width, height) ->
                listener.onVideoSizeChanged(abMediaPlayer.this, width, height, 1, 1));
    }
}
