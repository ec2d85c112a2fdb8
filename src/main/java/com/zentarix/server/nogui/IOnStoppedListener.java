/*
 * Defines a Binder interface with one call, onStopped, that reports a stopped server to a
 * listener, following the usual AIDL stub and proxy shape. A listener extends Stub and implements
 * onStopped, and whoever holds its binder gets an IOnStoppedListener through asInterface. Calls
 * within the same process reach the Stub directly. Calls from another process go through Proxy,
 * whose transaction Stub.onTransact turns back into onStopped.
 */
package com.zentarix.server.nogui;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Listens when server is stopped.
 */
public interface IOnStoppedListener extends IInterface {

	/**
	 * Server has been stopped
	 */
	void onStopped() throws RemoteException;

	abstract class Stub extends Binder implements IOnStoppedListener {
		/**
		 * The proxy writes this string and enforceInterface checks it, so both sides must use the
		 * same value.
		 */
		private static final String DESCRIPTOR = "com.zentarix.server.nogui.IOnStoppedListener";

		static final int TRANSACTION_onStopped = (IBinder.FIRST_CALL_TRANSACTION + 0);

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IOnStoppedListener asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IOnStoppedListener))) {
				return ((IOnStoppedListener) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
				default:
					return super.onTransact(code, data, reply, flags);

				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;

				case TRANSACTION_onStopped:
					data.enforceInterface(DESCRIPTOR);
					this.onStopped();
					return true;

			}
		}

		private static class Proxy implements IOnStoppedListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void onStopped() throws RemoteException {
				final Parcel _data = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);

					// FLAG_ONEWAY with a null reply makes the call return without waiting for the
					// listener to run.
					mRemote.transact(Stub.TRANSACTION_onStopped, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}
}
