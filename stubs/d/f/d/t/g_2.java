/*
 * Stand-in for the remote-config instance (stubs/). It keeps the in-app defaults read from an XML
 * resource (<defaultsMap><entry><key/><value/></entry>...</defaultsMap>); the fetch never reaches a
 * server and completes unsuccessfully, so the values read are always the defaults.
 */
package d.f.d.t;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class g_2 {
    /** Executor for the instance's background work. */
    public final Executor c = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "remote-config");
        t.setDaemon(true);
        return t;
    });
    public volatile l settings;
    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();

    g_2(Context context) {
        this.context = context;
    }

    /** setDefaults: reads the key/value entries of the given XML resource. */
    public void d(int xmlResId) {
        Map<String, String> read = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            String tag = null, key = null, value = null;
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (ev == XmlPullParser.TEXT) {
                    if ("key".equals(tag))
                        key = parser.getText().trim();
                    else if ("value".equals(tag))
                        value = parser.getText().trim();
                } else if (ev == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        read.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad remote-config defaults", e);
        } finally {
            parser.close();
        }
        synchronized (defaults) {
            defaults.putAll(read);
        }
    }

    /** fetchAndActivate: no server can be reached, so the task fails and nothing is activated. */
    public Task<Boolean> a() {
        return Tasks.forException(new IOException("Remote config is not reachable"));
    }

    /** The value for key as a boolean ("true", "1", "yes", "on"); false when there is none. */
    public boolean getBoolean(String key) {
        String v = getString(key);
        return v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on");
    }

    /** The value for key; "" when there is none. */
    public String getString(String key) {
        synchronized (defaults) {
            String v = defaults.get(key);
            return v == null ? "" : v;
        }
    }
}
