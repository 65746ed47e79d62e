/* Stand-in for the remote-config component (stubs/): holds the one remote-config instance. */
package d.f.d.t;

import android.content.Context;

public class o {
    private final Context context;
    private g_2 defaultConfig;

    public o(Context context) {
        this.context = context;
    }

    /** The default remote-config instance. */
    public synchronized g_2 c() {
        if (defaultConfig == null)
            defaultConfig = new g_2(context);
        return defaultConfig;
    }
}
