package audio.converter.video.cutter.mp3.cutter.act;

import android.os.Bundle;

import i.a.a.c_2;

public class ActivityEventBusCompatLLP extends ActivityAdsLLP {

    @Override
    public void onCreate(Bundle ss) {
        super.onCreate(ss);
        // This activity is passed to c_2.b() after super.onCreate. It is passed again in
        // onDestroy, before super.onDestroy.
        c_2.b().j(this);
    }

    @Override
    public void onDestroy() {

        c_2.b().l(this);
        super.onDestroy();
    }

}
