/*
 * Starts and binds the conversion service for an activity, and publishes the bound service's
 * interface in the static sService field. bindToService uses the parent activity when there is
 * one, starts the service so it runs apart from the binding, then binds through a
 * ConnectionWrapper that is recorded per context. unbindFromService looks that wrapper up by the
 * token's context and unbinds it. ConnectionWrapper sets sService before forwarding a connect and
 * clears it after forwarding a disconnect.
 */
package audio.converter.video.cutter.mp3.cutter.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashMap;

public class JithinUtils {
	
	
	public JithinUtils() {
		
	}
	/**
	 * Keyed by the ContextWrapper instance that a ServiceToken carries, so unbinding needs the
	 * token returned by bindToService.
	 */
	private static HashMap<Context, ConnectionWrapper> connections = new HashMap<Context, ConnectionWrapper>();
	public static VideoToAudioInterface sService = null;

	
	public static class ServiceToken {
		ContextWrapper context;
		
		ServiceToken(ContextWrapper context) {
			this.context = context;
		}
	}
	 
	/**
	 * Returns null when bindService reports failure, and then nothing is recorded, although the
	 * service was already started.
	 */
	public static ServiceToken bindToService(Activity context, ServiceConnection callback) {
		Activity realActivity = context.getParent();
		if (realActivity == null) {
			realActivity = context;
		}
		
		ContextWrapper contextWrapper = new ContextWrapper(realActivity);
		contextWrapper.startService(new Intent(contextWrapper, VideoToAudioService.class));
		
		ConnectionWrapper connectionWrapper = new ConnectionWrapper(callback);
		// Flags 0 means the bind does not create the service by itself; the startService call
		// above is what brings it up.
		if (contextWrapper.bindService((new Intent()).setClass(contextWrapper, VideoToAudioService.class), connectionWrapper, 0)) {
			connections.put(contextWrapper, connectionWrapper);
			return new ServiceToken(contextWrapper);
		}
		return null;
	}
	public static void unbindFromService(ServiceToken token) {
		if (token == null) {
            return;
        }
		ContextWrapper contextWrapper = token.context;
        ConnectionWrapper connectionWrapper = connections.remove(contextWrapper);
        if (connectionWrapper == null) {
            return;
        }
        contextWrapper.unbindService(connectionWrapper);
        // sService is shared by every binding, so it is cleared only once no tracked connection
        // remains.
        if (connections.isEmpty()) {
            sService = null;
        }
	}
	private static final class ConnectionWrapper implements ServiceConnection {
        ServiceConnection delegate;

        ConnectionWrapper(ServiceConnection connection) {
            delegate = connection;
        }

        public final void onServiceConnected(ComponentName name, IBinder binder) {
        	sService = VideoToAudioInterface.Stub.asInterface(binder);
            if (delegate != null) {
                delegate.onServiceConnected(name, binder);
            }
        }

        public final void onServiceDisconnected(ComponentName name) {
            if (delegate != null) {
                delegate.onServiceDisconnected(name);
            }
            sService = null;
        }
    }
}
