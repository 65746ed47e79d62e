package d.d.a.d;

import java.util.Collections;

/** Libraries the app lists in its open-source libraries dialog; u is each one's attribution. */
public enum b_2 {
    EVENT_BUS("EventBus", "Copyright (C) 2012-2020 Markus Junginger, greenrobot", c_2.APACHE,
            "https://github.com/greenrobot/EventBus"),
    AUDIO_TAGGER("Jaudiotagger", "Copyright (C) Paul Taylor and contributors", c_2.LGPL_2_1,
            "http://www.jthink.net/jaudiotagger/"),
    RIPPLE_BG("Android Ripple Background", "Copyright (C) 2014 skyfishjy", c_2.MIT,
            "https://github.com/skyfishjy/android-ripple-background"),
    IMAGE_LOADER("Universal Image Loader", "Copyright 2011-2015 Sergey Tarasevich", c_2.APACHE,
            "https://github.com/nostra13/Android-Universal-Image-Loader"),
    COMMON_IO("Apache Commons IO", "Copyright 2002-2020 The Apache Software Foundation", c_2.APACHE,
            "https://commons.apache.org/proper/commons-io/"),
    PERMISSION("EasyPermissions", "Copyright 2017 Google", c_2.APACHE,
            "https://github.com/googlesamples/easypermissions"),
    RINGDROID("Ringdroid", "Copyright (C) 2008 Google Inc.", c_2.APACHE,
            "https://github.com/google/ringdroid"),
    RIPPLE("Material Ripple Layout", "Copyright 2015 Balys Valentukevicius", c_2.APACHE,
            "https://github.com/balysv/material-ripple"),
    FFMPEG("FFmpeg", "Copyright (c) the FFmpeg developers", c_2.LGPL_2_1,
            "https://ffmpeg.org"),
    LIBMP3LAME("LAME", "Copyright (c) the LAME developers", c_2.LGPL_2_1,
            "https://lame.sourceforge.io"),
    WAVELOADINGVIEW("WaveLoadingView", "Copyright 2016 tangqi92", c_2.APACHE,
            "https://github.com/tangqi92/WaveLoadingView"),
    ANDROID("Android Open Source Project", "Copyright (C) The Android Open Source Project", c_2.APACHE,
            "https://source.android.com");

    /**
     * Built once per constant and shared by every reader. The attribution constructor copies the
     * lists it is given.
     */
    public final a u;

    b_2(String name, String copyright, c_2 licence, String website) {
        this.u = new a(name, Collections.singletonList(copyright), Collections.singletonList(licence.n),
                website, null);
    }
}
