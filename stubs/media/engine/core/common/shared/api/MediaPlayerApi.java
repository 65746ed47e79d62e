/* Stand-in for the native player engine's API (stubs/): implemented by abMediaPlayer over android.media.MediaPlayer. */
package media.engine.core.common.shared.api;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

public interface MediaPlayerApi {

    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException;

    void setDisplay(SurfaceHolder holder);

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void release();

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    void seekTo(long msec);

    int getVideoWidth();

    int getVideoHeight();

    int getVideoSarNum();

    int getVideoSarDen();

    Track[] getTrackInfo();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(CompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    interface OnPreparedListener {
        void onPrepared(MediaPlayerApi mp);
    }

    interface CompletionListener {
        void onCompletion(MediaPlayerApi mp);
    }

    interface OnErrorListener {
        boolean onError(MediaPlayerApi mp, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayerApi mp, int width, int height, int sarNum, int sarDen);
    }
}
