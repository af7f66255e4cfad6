/*
 * Defines the Binder interface a client calls across processes. registeClient hands over an
 * IPCClient callback, request sends an action, a command and a byte array, and query sends the
 * same and returns bytes. Stub decodes transactions 1 to 3 and dispatches them to the
 * implementation. Proxy encodes each call into a Parcel and blocks on transact until the reply
 * arrives. As in IPCClient, the byte array argument is written back in the reply and copied into
 * the caller's array. Default does nothing, and its query returns null.
 */
package com.dratenex.browser;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPCServer extends IInterface {
    String DESCRIPTOR = "com.dratenex.browser.IPCServer";

    void registeClient(IPCClient client) throws RemoteException;

    void request(int action, String cmd, byte[] data) throws RemoteException;

    byte[] query(int action, String cmd, byte[] data) throws RemoteException;

    public abstract static class Stub extends Binder implements IPCServer {
        /**
         * These transaction codes must match between Stub.onTransact and Proxy; changing one side
         * breaks calls from the other.
         */
        static final int TRANSACTION_registeClient = 1;
        static final int TRANSACTION_request = 2;
        static final int TRANSACTION_query = 3;

        public Stub() {
            this.attachInterface(this, "com.dratenex.browser.IPCServer");
        }

        /**
         * Returns null for a null binder and the local Stub when it lives in this process.
         * Otherwise it returns a Proxy that wraps the binder.
         */
        public static IPCServer asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface("com.dratenex.browser.IPCServer");
                return (IPCServer)(iInterface != null && iInterface instanceof IPCServer ? (IPCServer)iInterface : new Proxy(binder));
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 through 16777215 must carry this interface token; a parcel written for
            // another descriptor makes enforceInterface throw.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.dratenex.browser.IPCServer");
            }

            if (code == 1598968902) {
                reply.writeString("com.dratenex.browser.IPCServer");
                return true;
            } else {
                IBinder _arg1;
                int _arg0;
                String _arg2;
                byte[] _arg3;
                switch(code) {
                    case 1:
                        // The client arrives as a binder and is wrapped by
                        // IPCClient.Stub.asInterface. The implementation therefore gets a Proxy
                        // when the client is in another process, or null when a null interface was
                        // sent.
                        _arg1 = data.readStrongBinder();
                        this.registeClient(IPCClient.Stub.asInterface(_arg1));
                        reply.writeNoException();
                        return true;
                    case 2:
                        _arg0 = data.readInt();
                        _arg2 = data.readString();
                        _arg3 = data.createByteArray();
                        this.request(_arg0, _arg2, _arg3);
                        reply.writeNoException();
                        // Writes the possibly changed array back; Proxy.request reads it with
                        // readByteArray into the caller's array.
                        reply.writeByteArray(_arg3);
                        return true;
                    case 3:
                        _arg0 = data.readInt();
                        _arg2 = data.readString();
                        _arg3 = data.createByteArray();
                        byte[] _result = this.query(_arg0, _arg2, _arg3);
                        reply.writeNoException();
                        // The reply holds the result first and then the in-out array. Proxy.query
                        // reads them in that same order, so both sides must change together.
                        reply.writeByteArray(_result);
                        reply.writeByteArray(_arg3);
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IPCServer {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.dratenex.browser.IPCServer";
            }

            public void registeClient(IPCClient client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.dratenex.browser.IPCServer");
                    // Sends the callback as a binder, so the server side gets a handle it can call
                    // onResponse through.
                    _data.writeStrongInterface(client);
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void request(int action, String cmd, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.dratenex.browser.IPCServer");
                    _data.writeInt(action);
                    _data.writeString(cmd);
                    _data.writeByteArray(data);
                    this.mRemote.transact(2, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply; the payload is
                    // read only when there was none.
                    _reply.readException();
                    _reply.readByteArray(data);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public byte[] query(int action, String cmd, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                byte[] _result;
                try {
                    _data.writeInterfaceToken("com.dratenex.browser.IPCServer");
                    _data.writeInt(action);
                    _data.writeString(cmd);
                    _data.writeByteArray(data);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // createByteArray allocates a new array for the result, while readByteArray
                    // below fills the caller's data array in place.
                    _result = _reply.createByteArray();
                    _reply.readByteArray(data);
                } finally {
                    // The parcels are recycled in finally, so they are released even when transact
                    // or readException throws; in that case no result is returned.
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }

    public static class Default implements IPCServer {
        public Default() {
        }

        public IBinder asBinder() {
            return null;
        }

        public void registeClient(IPCClient client) throws RemoteException {
        }

        public void request(int action, String cmd, byte[] data) throws RemoteException {
        }

        /**
         * Returns null, so a caller holding a Default gets no data from query.
         */
        public byte[] query(int action, String cmd, byte[] data) throws RemoteException {
            return null;
        }
    }
}
