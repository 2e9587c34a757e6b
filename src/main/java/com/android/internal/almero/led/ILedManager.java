/*
 * Defines a Binder IPC contract with two calls, postEvent and removeEvent. Stub is the receiving
 * side: a subclass implements the two methods, and onTransact decodes each incoming Parcel and
 * dispatches by transaction code. Proxy is the calling side: it writes the interface token and
 * arguments into a Parcel, sends them with transact, and rethrows any exception the reply carries.
 * asInterface chooses between the two. The write order in Proxy must match the read order in
 * onTransact exactly.
 */
package com.android.internal.almero.led;

public interface ILedManager extends android.os.IInterface {
	public static abstract class Stub extends android.os.Binder
			implements
				com.android.internal.almero.led.ILedManager {
		/**
		 * Proxy sends this string as the interface token and onTransact checks it with
		 * enforceInterface, so both sides must use the same value.
		 */
		private static final java.lang.String DESCRIPTOR = "com.android.internal.almero.led.ILedManager";

		/**
		 * Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface finds
		 * it within the same process.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.android.internal.almero.led.ILedManager
		 * interface, generating a proxy if needed.
		 */
		public static com.android.internal.almero.led.ILedManager asInterface(
				android.os.IBinder obj) {
			// A null binder gives null. A binder in the same process returns the Stub itself, so
			// calls skip parceling; any other binder is wrapped in a new Proxy.
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.android.internal.almero.led.ILedManager))) {
				return ((com.android.internal.almero.led.ILedManager) iin);
			}
			return new com.android.internal.almero.led.ILedManager.Stub.Proxy(
					obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION : {
					// Answers the framework's descriptor query with the interface name.
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_postEvent : {
					data.enforceInterface(DESCRIPTOR);
					com.android.internal.almero.led.LedInfo _arg0;
					// The int is a presence flag: 1 means a LedInfo follows and 0 means null,
					// matching what Proxy.postEvent writes.
					if ((0 != data.readInt())) {
						_arg0 = com.android.internal.almero.led.LedInfo.CREATOR
								.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					int _arg1;
					_arg1 = data.readInt();
					android.os.IBinder _arg2;
					_arg2 = data.readStrongBinder();
					// Arguments are read in the order Proxy wrote them: flag plus LedInfo, then
					// eventType, then token.
					this.postEvent(_arg0, _arg1, _arg2);
					// The empty success reply lets Proxy's readException return normally.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_removeEvent : {
					data.enforceInterface(DESCRIPTOR);
					int _arg0;
					_arg0 = data.readInt();
					android.os.IBinder _arg1;
					_arg1 = data.readStrongBinder();
					this.removeEvent(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
			}
			// Any other code falls through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy
				implements
					com.android.internal.almero.led.ILedManager {
			/**
			 * Every call is sent to this remote binder.
			 */
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void postEvent(com.android.internal.almero.led.LedInfo info,
					int eventType, android.os.IBinder token)
					throws android.os.RemoteException {
				// Both Parcels come from a pool and are recycled in finally, even when transact
				// throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null info is sent as a single 0 int with no object data.
					if ((info != null)) {
						_data.writeInt(1);
						info.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeInt(eventType);
					_data.writeStrongBinder(token);
					// Flag 0 is not one-way, so the call blocks until the remote side has replied.
					mRemote.transact(Stub.TRANSACTION_postEvent, _data, _reply,
							0);
					// Rethrows an exception the remote side wrote into the reply.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void removeEvent(int packageId, android.os.IBinder token)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(packageId);
					_data.writeStrongBinder(token);
					mRemote.transact(Stub.TRANSACTION_removeEvent, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * The two codes start at FIRST_CALL_TRANSACTION and must match on both sides, so changing
		 * their order would break peers built against the old values.
		 */
		static final int TRANSACTION_postEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_removeEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
	}

	/**
	 * Declared to throw RemoteException because a Proxy forwards the call across processes.
	 */
	public void postEvent(com.android.internal.almero.led.LedInfo info,
			int eventType, android.os.IBinder token)
			throws android.os.RemoteException;

	public void removeEvent(int packageId, android.os.IBinder token)
			throws android.os.RemoteException;
}
