package com.zentarix.server.nogui;

// Stand-in for the AIDL interface of the outside ZentaRix camera-server app
// (action "com.zentarix.server.nogui.IRemoteControl"). That app is not part of this
// project and is not on Maven Central; only the members ZentaRixControl calls are here,
// written the way the AIDL tool writes an interface (Stub + Proxy over a Binder).

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zentarix.server.CameraTools.CameraProfileInfo;

import java.util.ArrayList;
import java.util.List;

public interface IRemoteControl extends IInterface {

	void setCameraProfile(int index) throws RemoteException;

	void setMotionDetectorEnabled(boolean enabled) throws RemoteException;

	void setMotionDetectorSensetivity(int sensetivity) throws RemoteException;

	void setFramesCaptureMethod(int method) throws RemoteException;

	void setFrameRate(int rate) throws RemoteException;

	void setCredentials(long uin, String password) throws RemoteException;

	void start() throws RemoteException;

	void stop(IOnStoppedListener listener) throws RemoteException;

	boolean isOnline() throws RemoteException;

	List<CameraProfileInfo> cameraProfiles() throws RemoteException;

	abstract class Stub extends Binder implements IRemoteControl {
		private static final String DESCRIPTOR = "com.zentarix.server.nogui.IRemoteControl";

		static final int TRANSACTION_setCameraProfile = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_setMotionDetectorEnabled = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_setMotionDetectorSensetivity = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_setFramesCaptureMethod = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_setFrameRate = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_setCredentials = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_isOnline = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_cameraProfiles = (IBinder.FIRST_CALL_TRANSACTION + 9);

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IRemoteControl asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && (iin instanceof IRemoteControl)) {
				return (IRemoteControl) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static class Proxy implements IRemoteControl {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/** Sends one call and returns the reply positioned after the exception header. */
			private Parcel call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} catch (RuntimeException e) {
					reply.recycle();
					throw e;
				} catch (RemoteException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
				return reply;
			}

			private Parcel request() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			@Override
			public void setCameraProfile(int index) throws RemoteException {
				Parcel data = request();
				data.writeInt(index);
				call(TRANSACTION_setCameraProfile, data).recycle();
			}

			@Override
			public void setMotionDetectorEnabled(boolean enabled) throws RemoteException {
				Parcel data = request();
				data.writeInt(enabled ? 1 : 0);
				call(TRANSACTION_setMotionDetectorEnabled, data).recycle();
			}

			@Override
			public void setMotionDetectorSensetivity(int sensetivity) throws RemoteException {
				Parcel data = request();
				data.writeInt(sensetivity);
				call(TRANSACTION_setMotionDetectorSensetivity, data).recycle();
			}

			@Override
			public void setFramesCaptureMethod(int method) throws RemoteException {
				Parcel data = request();
				data.writeInt(method);
				call(TRANSACTION_setFramesCaptureMethod, data).recycle();
			}

			@Override
			public void setFrameRate(int rate) throws RemoteException {
				Parcel data = request();
				data.writeInt(rate);
				call(TRANSACTION_setFrameRate, data).recycle();
			}

			@Override
			public void setCredentials(long uin, String password) throws RemoteException {
				Parcel data = request();
				data.writeLong(uin);
				data.writeString(password);
				call(TRANSACTION_setCredentials, data).recycle();
			}

			@Override
			public void start() throws RemoteException {
				call(TRANSACTION_start, request()).recycle();
			}

			@Override
			public void stop(IOnStoppedListener listener) throws RemoteException {
				Parcel data = request();
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				call(TRANSACTION_stop, data).recycle();
			}

			@Override
			public boolean isOnline() throws RemoteException {
				Parcel reply = call(TRANSACTION_isOnline, request());
				try {
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
				}
			}

			@Override
			public List<CameraProfileInfo> cameraProfiles() throws RemoteException {
				Parcel reply = call(TRANSACTION_cameraProfiles, request());
				try {
					ArrayList<CameraProfileInfo> list = new ArrayList<CameraProfileInfo>();
					reply.readTypedList(list, CameraProfileInfo.CREATOR);
					return list;
				} finally {
					reply.recycle();
				}
			}
		}
	}
}
