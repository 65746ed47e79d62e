package audio.converter.video.cutter.mp3.cutter.act;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

/// This class/ screen registers for events and includes ads.
/// Extend this class if you want to receive events.
public class ActivityEventCompatLLP extends ActivityAdsLLP {
    @Override
    public void onCreate(Bundle ss) {
        super.onCreate(ss);

        // This call runs after super.onCreate. The call in onDestroy runs before super.onDestroy,
        // so the ad cleanup in the parent comes after it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
