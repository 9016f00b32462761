/*
 * Defines the Binder callback through which the EasyLink service hands the client each report of
 * the terminal and receives the reply bytes. The client subclasses ReportStub and passes it to
 * registerReportCallback; the service, in its own process, gets a Proxy that parcels each onReport
 * call back into the client. Unlike IEasyLinkService, every call here carries a single byte array
 * in each direction.
 */
package com.tortebex.easylink.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Called by the EasyLink service with each report of the terminal; returns the reply.
 */
public interface IReportCallback extends IInterface {
    byte[] onReport(byte[] data) throws RemoteException;

    abstract class ReportStub extends Binder implements IReportCallback {
        /**
         * The proxy writes this token and the stub checks it, so the same string must appear on
         * both sides.
         */
        private static final String DESCRIPTOR = "com.tortebex.easylink.aidl.IReportCallback";
        static final int TRANSACTION_onReport = IBinder.FIRST_CALL_TRANSACTION;

        public ReportStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IReportCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IReportCallback) {
                return (IReportCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only one code is served; any other goes to Binder's default handling.
            if (code == TRANSACTION_onReport) {
                data.enforceInterface(DESCRIPTOR);
                // onReport runs on a Binder thread of the client's process, and its return value
                // goes back to the service as the reply.
                byte[] result = onReport(data.createByteArray());
                reply.writeNoException();
                reply.writeByteArray(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IReportCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public byte[] onReport(byte[] data) throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    in.writeByteArray(data);
                    remote.transact(TRANSACTION_onReport, in, out, 0);
                    out.readException();
                    // Binder carries a null result from onReport as a null array.
                    return out.createByteArray();
                } finally {
                    // Both Parcels are released whether the call returned or threw.
                    out.recycle();
                    in.recycle();
                }
            }
        }
    }
}
