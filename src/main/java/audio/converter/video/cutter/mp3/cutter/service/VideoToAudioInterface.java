/*
 * Defines a hand-written Binder interface for the conversion service with four calls: start, stop,
 * isProcessing and getOutputPath. Each call travels as a Parcel that carries a numbered
 * transaction code and starts with the interface token. A client gets an implementation through
 * Stub.asInterface, which returns the local object when the binder is in the same process and
 * otherwise wraps the binder in BinderProxy. BinderProxy writes the arguments, calls transact and
 * reads the reply. On the service side, Stub.onTransact checks the token, reads the arguments in
 * the same order, calls the abstract method and writes the result, so the order and codes must
 * match on both sides.
 */
package audio.converter.video.cutter.mp3.cutter.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VideoToAudioInterface extends IInterface {

	abstract class Stub extends Binder implements VideoToAudioInterface {

		private static final class BinderProxy implements VideoToAudioInterface {

			private IBinder remote;

			BinderProxy(IBinder binder) {
				remote = binder;

			}

			@Override
			public final IBinder asBinder() {
				return remote;
			}

			/**
			 * Parcels come from a pool and are recycled in finally, so they are returned even when
			 * transact or readException throws.
			 */
			@Override
			public final String getOutputPath() throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				String result = null;
				data = Parcel.obtain();
				reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(interface_token);
					remote.transact(TRANSACTION_getOutputPath, data, reply, 0);
					// readException rethrows an exception that the remote side wrote, and it must
					// come before the result because that header precedes the result in the reply.
					reply.readException();
					result = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public final boolean isProcessing() throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				boolean result = false;
				data = Parcel.obtain();
				reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(interface_token);
					remote.transact(TRANSACTION_isProcessing, data, reply, 0);
					reply.readException();
					// Booleans travel as ints: onTransact writes 1 or 0, and any nonzero value
					// reads as true.
					result = reply.readInt() != 0 ? true : false;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public final void start(String input, String output,
					String format, String quality, String bitrate, int vbr,
					int duration) throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				data = Parcel.obtain();
				reply = Parcel.obtain();
				try {
					// The seven arguments are written in the exact order onTransact reads them,
					// with vbr and duration as ints and the rest as strings; for example, swapping
					// format and quality here would swap them in the service.
					data.writeInterfaceToken(interface_token);
					data.writeString(input);
					data.writeString(output);
					data.writeString(format);
					data.writeString(quality);
					data.writeString(bitrate);
					data.writeInt(vbr);
					data.writeInt(duration);
					remote.transact(TRANSACTION_start, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void stop() throws RemoteException {
				Parcel data = null;
				Parcel reply = null;

				data = Parcel.obtain();
				reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(interface_token);
					remote.transact(TRANSACTION_stop, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		public Stub() {
			// Registers this object under the token, so queryLocalInterface in the same process
			// returns it directly instead of a proxy.
			attachInterface(this, interface_token);
		}

		/**
		 * Returns null for a null binder. For example, the service's own binder seen in its own
		 * process comes back as itself, while a binder from another process becomes a new
		 * BinderProxy.
		 */
		public static VideoToAudioInterface asInterface(IBinder binder) {
			IInterface localIInterface = null;
			if (binder == null)
				localIInterface = null;
			else {
				localIInterface = binder.queryLocalInterface(interface_token);
				if ((localIInterface != null)
						&& ((localIInterface instanceof VideoToAudioInterface)))
					localIInterface = (VideoToAudioInterface) localIInterface;
				else {
					localIInterface = new BinderProxy(binder);
				}
			}
			return (VideoToAudioInterface) localIInterface;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			boolean result = true;
			switch (code) {
			// Answers the framework's descriptor query with the token.
			case INTERFACE_TRANSACTION: {
				reply.writeString(interface_token);
				break;
			}
			case TRANSACTION_start: {
				// enforceInterface throws SecurityException when the caller wrote a different
				// token, so a mismatched client fails before any argument is read.
				data.enforceInterface(interface_token);
				String input = data.readString();
				String output = data.readString();
				String format = data.readString();
				String quality = data.readString();
				String bitrate = data.readString();
				int vbr = data.readInt();
				int duration = data.readInt();
			  	this.start(input, output, format, quality, bitrate, vbr, duration);
				reply.writeNoException();
				break;
			}
			case TRANSACTION_stop: {
				data.enforceInterface(interface_token);
				this.stop();
				reply.writeNoException();
			}
				// This break sits outside the braces but still ends the stop case.
				break;
			case TRANSACTION_isProcessing: {
				data.enforceInterface(interface_token);
				boolean isProcessing = isProcessing();
				reply.writeNoException();
				reply.writeInt(isProcessing ? 1 : 0);
				break;
			}
			case TRANSACTION_getOutputPath: {
				data.enforceInterface(interface_token);
				String outputPath = getOutputPath();
				reply.writeNoException();
				reply.writeString(outputPath);
				break;
			}
			default:
				// Codes not listed here go to Binder's own handling, which returns false for codes
				// it does not know.
				result = super.onTransact(code, data, reply, flags);
				break;
			}
			return result;
		}
	}

	public abstract void start(String input, String output, String format,
			String quality, String bitrate, int vbr, int duration)
			throws RemoteException;

	public abstract void stop() throws RemoteException;

	public abstract boolean isProcessing() throws RemoteException;

	public abstract String getOutputPath() throws RemoteException;

	/**
	 * Codes count up from FIRST_CALL_TRANSACTION, and proxy and stub look each other up only by
	 * these numbers.
	 */
	static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION;
	static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_isProcessing = IBinder.FIRST_CALL_TRANSACTION + 2;
	static final int TRANSACTION_getOutputPath = IBinder.FIRST_CALL_TRANSACTION + 3;

	/**
	 * Written first in every request, checked by enforceInterface, and used by attachInterface as
	 * the key for local lookup.
	 */
	public static final String interface_token = "audio.converter.video.cutter.mp3.cutter.service.VideoToAudioInterface";

}
