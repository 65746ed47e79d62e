package com.admob.ads;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.HashMap;

/**
 * Binds screens to CmdService. The service is started as well as bound, so a running command
 * goes on after its screen unbinds; each token unbinds only its own connection.
 */
public class ServiceUtils {
    /**
     * Keyed by the wrapper made for each bind, so two binds from one context get separate entries.
     */
    private static HashMap<Context, ServiceConnection> connections = new HashMap<Context, ServiceConnection>();

    public static class ServiceToken {
        ContextWrapper context;

        ServiceToken(ContextWrapper context) {
            this.context = context;
        }
    }

    /** Returns null when the bind fails. */
    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        // A new wrapper for each call makes each token's key unique, because a ContextWrapper
        // compares by identity.
        ContextWrapper contextWrapper = new ContextWrapper(context);
        contextWrapper.startService(new Intent(contextWrapper, CmdService.class));
        // Flag 0 does not create the service, so the bind relies on the startService above.
        if (contextWrapper.bindService(new Intent().setClass(contextWrapper, CmdService.class), callback, 0)) {
            connections.put(contextWrapper, callback);
            return new ServiceToken(contextWrapper);
        }
        // startService has already run, so the service may be running even when the bind fails.
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        if (token == null) {
            return;
        }
        // Removed first, so unbinding the same token twice does nothing the second time.
        ServiceConnection callback = connections.remove(token.context);
        if (callback != null) {
            token.context.unbindService(callback);
        }
    }
}
