/*
 * Stand-in for the remote-config library's app object (stubs/), under the name the main screen calls.
 * b() is the default instance, a() checks it is usable, g hands out its components. No server is
 * ever reached.
 */
package d.f.d;

import android.content.Context;

import d.f.d.t.o;

public class c_2 {
    private static c_2 instance;

    public final Context context;
    public final Components g;

    private c_2(Context context) {
        this.context = context;
        this.g = new Components(new o(context));
    }

    /** getInstance: the process's default instance, over the running application. */
    public static synchronized c_2 b() {
        Context app;
        try {
            app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No application in this process", e);
        }
        if (app == null)
            throw new IllegalStateException("No application in this process");
        // A host that replaces the application (as Robolectric does per test) gets a fresh instance.
        if (instance == null || instance.context != app.getApplicationContext())
            instance = new c_2(app.getApplicationContext());
        return instance;
    }

    /** checkNotDeleted: this stand-in is never deleted. */
    public void a() {
    }

    /** The components this app object provides. */
    public static class Components {
        private final o remoteConfigComponent;

        Components(o remoteConfigComponent) {
            this.remoteConfigComponent = remoteConfigComponent;
        }

        /** get: the component of the given class. */
        public <T> T a(Class<T> type) {
            if (type == o.class)
                return type.cast(remoteConfigComponent);
            throw new IllegalArgumentException("No component " + type.getName());
        }
    }
}
