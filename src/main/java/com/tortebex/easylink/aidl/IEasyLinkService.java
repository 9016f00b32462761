/*
 * Defines the Binder interface to the EasyLink service along with its stub and proxy, written out
 * by hand in the shape AIDL generates. A client calls EasyLinkStub.asInterface on the IBinder it
 * receives when it binds. In another process this yields a Proxy, which packs each call into a
 * Parcel and sends it under a fixed transaction code. The service's EasyLinkStub.onTransact reads
 * the Parcel back in the same order and calls the matching method. Report callbacks travel as
 * strong binders, so the service can later call IReportCallback in the client's process.
 */
package com.tortebex.easylink.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The EasyLink service: passes frames to the terminal and reports of the terminal back.
 */
public interface IEasyLinkService extends IInterface {
    byte[] transmit(ClientInfo clientInfo, byte[] data) throws RemoteException;

    boolean isConnected(ClientInfo clientInfo) throws RemoteException;

    void registerReportCallback(IReportCallback callback) throws RemoteException;

    void unregisterReportCallback(IReportCallback callback) throws RemoteException;

    abstract class EasyLinkStub extends Binder implements IEasyLinkService {
        /**
         * Both ends write and check this token; enforceInterface throws SecurityException if a
         * caller sent a different one.
         */
        private static final String DESCRIPTOR = "com.tortebex.easylink.aidl.IEasyLinkService";
        /**
         * Proxy and stub share these codes; the numbers and the order of arguments under each must
         * match on both sides.
         */
        static final int TRANSACTION_transmit = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_isConnected = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_registerReportCallback = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_unregisterReportCallback = IBinder.FIRST_CALL_TRANSACTION + 3;

        public EasyLinkStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it when the
            // caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IEasyLinkService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process this returns the service object itself, so calls skip parceling
            // altogether; otherwise the Proxy below wraps the binder.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IEasyLinkService) {
                return (IEasyLinkService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_transmit: {
                    data.enforceInterface(DESCRIPTOR);
                    // A presence int comes first, where 0 means null; only a non-zero int is
                    // followed by the ClientInfo's two strings.
                    ClientInfo info = data.readInt() != 0 ? ClientInfo.CREATOR.createFromParcel(data) : null;
                    // The byte array follows the ClientInfo because Proxy.call writes them in that
                    // order.
                    byte[] result = transmit(info, data.createByteArray());
                    // The status goes before the result so the proxy's readException reads it
                    // first.
                    reply.writeNoException();
                    reply.writeByteArray(result);
                    return true;
                }
                case TRANSACTION_isConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    ClientInfo info = data.readInt() != 0 ? ClientInfo.CREATOR.createFromParcel(data) : null;
                    boolean result = isConnected(info);
                    reply.writeNoException();
                    // A boolean is carried as an int, 1 or 0, which the proxy compares against 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerReportCallback:
                case TRANSACTION_unregisterReportCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder gives a null callback; a binder from another process is
                    // wrapped in IReportCallback's Proxy.
                    IReportCallback callback = IReportCallback.ReportStub.asInterface(data.readStrongBinder());
                    if (code == TRANSACTION_registerReportCallback) {
                        registerReportCallback(callback);
                    } else {
                        unregisterReportCallback(callback);
                    }
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Binder's default handles the system codes and returns false for any other
                    // unknown code.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IEasyLinkService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public byte[] transmit(ClientInfo clientInfo, byte[] data) throws RemoteException {
                Parcel out = call(TRANSACTION_transmit, clientInfo, data, null);
                try {
                    return out.createByteArray();
                } finally {
                    // The caller of call owns the reply Parcel, so it is recycled here once the
                    // result has been copied out.
                    out.recycle();
                }
            }

            @Override
            public boolean isConnected(ClientInfo clientInfo) throws RemoteException {
                Parcel out = call(TRANSACTION_isConnected, clientInfo, null, null);
                try {
                    return out.readInt() != 0;
                } finally {
                    out.recycle();
                }
            }

            @Override
            public void registerReportCallback(IReportCallback callback) throws RemoteException {
                // Register and unregister send no payload back, so the checked reply is recycled
                // at once.
                call(TRANSACTION_registerReportCallback, null, null, callback).recycle();
            }

            @Override
            public void unregisterReportCallback(IReportCallback callback) throws RemoteException {
                call(TRANSACTION_unregisterReportCallback, null, null, callback).recycle();
            }

            /** Writes the arguments the transaction takes, sends it and returns the checked reply. */
            private Parcel call(int code, ClientInfo clientInfo, byte[] data, IReportCallback callback) throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_transmit || code == TRANSACTION_isConnected) {
                        if (clientInfo != null) {
                            in.writeInt(1);
                            clientInfo.writeToParcel(in, 0);
                        } else {
                            in.writeInt(0);
                        }
                    }
                    if (code == TRANSACTION_transmit) {
                        in.writeByteArray(data);
                    }
                    if (callback != null) {
                        in.writeStrongBinder(callback.asBinder());
                    } else if (code == TRANSACTION_registerReportCallback || code == TRANSACTION_unregisterReportCallback) {
                        in.writeStrongBinder(null);
                    }
                    remote.transact(code, in, out, 0);
                    // If the service threw, readException rethrows that exception here; on success
                    // the reading position is left at the result.
                    out.readException();
                    return out;
                } catch (RemoteException | RuntimeException e) {
                    out.recycle();
                    throw e;
                } finally {
                    in.recycle();
                }
            }
        }
    }
}
