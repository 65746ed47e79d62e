package audio.converter.video.cutter.mp3.cutter.config;

import audio.converter.video.cutter.mp3.cutter.MyApplication;
import audio.converter.video.cutter.mp3.cutter.act.MainActivityLLPVC;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import d.f.d.t.g_2;

/**
 * Applies the remote-config switches once the main screen's fetch completes. A failed fetch still
 * leaves the defaults of res/xml/config_def.xml, so the values are read either way.
 */
public class ConfigListener implements OnCompleteListener<Boolean> {
    public static final String KEY_SERVICE_ENABLED = "service_enabled";
    public static final String KEY_PRO_AUDIO = "pro_audio";

    public final MainActivityLLPVC activity;
    public final g_2 remoteConfig;

    public ConfigListener(MainActivityLLPVC activity, g_2 remoteConfig) {
        this.activity = activity;
        this.remoteConfig = remoteConfig;
    }

    /**
     * The task's result is not used; the values are read whether the fetch succeeded or not.
     */
    @Override
    public void onComplete(Task<Boolean> task) {
        // These static flags keep their values for the process until the next completed fetch.
        MyApplication.serviceEnabled = remoteConfig.getBoolean(KEY_SERVICE_ENABLED);
        MyApplication.proAudio = remoteConfig.getBoolean(KEY_PRO_AUDIO);
    }
}
