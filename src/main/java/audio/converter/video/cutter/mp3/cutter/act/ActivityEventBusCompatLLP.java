package audio.converter.video.cutter.mp3.cutter.act;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

public class ActivityEventBusCompatLLP extends ActivityAdsLLP {

    @Override
    public void onCreate(Bundle ss) {
        super.onCreate(ss);
        // This activity is registered on the event bus after super.onCreate, and unregistered in
        // onDestroy, before super.onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
