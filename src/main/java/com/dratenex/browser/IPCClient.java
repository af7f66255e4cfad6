/*
 * Defines a Binder callback with one call, onResponse, which carries an int, a command string and
 * a byte array between processes. Stub receives transaction 1, unpacks the arguments in the order
 * they were written and passes them to the implementation. Proxy packs the same arguments into a
 * Parcel and sends them over a remote IBinder. The byte array travels both ways: the stub writes
 * it back into the reply, and the proxy copies those bytes into the caller's array.
 */
package com.dratenex.browser;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPCClient extends IInterface {
    /**
     * Interface token that Proxy writes and Stub checks; both sides must use this exact string.
     */
    String DESCRIPTOR = "com.dratenex.browser.IPCClient";

    void onResponse(int who, String cmd, byte[] loadData) throws RemoteException;

    public abstract static class Stub extends Binder implements IPCClient {
        static final int TRANSACTION_onResponse = 1;

        public Stub() {
            this.attachInterface(this, "com.dratenex.browser.IPCClient");
        }

        /**
         * Gives null for a null binder and the local object when the binder belongs to this
         * process and implements IPCClient. Otherwise it gives a Proxy that forwards calls across
         * the binder.
         */
        public static IPCClient asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface("com.dratenex.browser.IPCClient");
                return (IPCClient)(iInterface != null && iInterface instanceof IPCClient ? (IPCClient)iInterface : new Proxy(binder));
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes 1 through 16777215 must start with the interface token; other codes, such
            // as the one answered next, skip the check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.dratenex.browser.IPCClient");
            }

            if (code == 1598968902) {
                reply.writeString("com.dratenex.browser.IPCClient");
                return true;
            } else if (code == 1) {
                int _arg0 = data.readInt();
                String _arg1 = data.readString();
                byte[] _arg2 = data.createByteArray();
                this.onResponse(_arg0, _arg1, _arg2);
                reply.writeNoException();
                // Sends the array back after onResponse, so Proxy can copy any changes the
                // implementation made into the caller's array.
                reply.writeByteArray(_arg2);
                return true;
            } else {
                return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IPCClient {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.dratenex.browser.IPCClient";
            }

            public void onResponse(int who, String cmd, byte[] loadData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.dratenex.browser.IPCClient");
                    _data.writeInt(who);
                    _data.writeString(cmd);
                    _data.writeByteArray(loadData);
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    // Fills the caller's loadData in place instead of returning a new array.
                    _reply.readByteArray(loadData);
                } finally {
                    // The parcels are recycled in finally, so both return to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    public static class Default implements IPCClient {
        public Default() {
        }

        public IBinder asBinder() {
            return null;
        }

        public void onResponse(int who, String cmd, byte[] loadData) throws RemoteException {
        }
    }
}
