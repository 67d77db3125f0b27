/*
 * Declares the controller service's Binder interface, with four calls: register or unregister a
 * game callback, start autoconnect and query current bindings. Stub is the service side; a
 * subclass implements the four methods. Its onTransact checks the interface token, unpacks the
 * callback binder where there is one, calls the method and writes a no-exception reply.
 * asInterface gives a caller the Stub itself when the binder is local, or else a Proxy. The Proxy
 * packs each call into a Parcel and transacts it with the same code and token that onTransact
 * expects.
 */
package com.alnofen.gcs.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGTController extends IInterface
{
    abstract class Stub extends Binder implements IGTController
    {
        /**
         * The Proxy writes this token first in every call, enforceInterface checks it and
         * INTERFACE_TRANSACTION answers with it, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.alnofen.gcs.api.IGTController";
        /**
         * Proxy.call sends these codes and onTransact switches on them; renumbering only one side
         * would send calls to the wrong method.
         */
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_unregisterCallback = 2;
        static final int TRANSACTION_startAutoconnect = 3;
        static final int TRANSACTION_queryCurrentBindings = 4;

        public Stub()
        {
            // Registering the descriptor makes queryLocalInterface return this object, which lets
            // asInterface hand back the Stub itself to in-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the object itself for a local Stub. Any other binder
         * gets a new Proxy on each call.
         */
        public static IGTController asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IGTController )
            {
                return ((IGTController)iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // Binder's descriptor query is answered without a token check, since the caller is
                // asking for the token.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback:
                {
                    // Rejects a parcel whose interface token differs from DESCRIPTOR before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    IGTControllerCallback _arg0;
                    // The callback crosses as its binder; a null binder gives a null callback.
                    _arg0 = IGTControllerCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    // Proxy.call reads this with readException, so every case must write it after
                    // the method returns.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    IGTControllerCallback _arg0;
                    _arg0 = IGTControllerCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startAutoconnect:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.startAutoconnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryCurrentBindings:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.queryCurrentBindings();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes outside the four go to Binder.onTransact, which returns false for codes it
            // doesn't know.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGTController
        {
            /**
             * The remote binder that every transact goes through; asBinder returns it.
             */
            private IBinder mRemote;
            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void registerCallback(IGTControllerCallback callback) throws RemoteException
            {
                call(TRANSACTION_registerCallback, callback, true);
            }

            @Override
            public void unregisterCallback(IGTControllerCallback callback) throws RemoteException
            {
                call(TRANSACTION_unregisterCallback, callback, true);
            }

            @Override
            public void startAutoconnect() throws RemoteException
            {
                call(TRANSACTION_startAutoconnect, null, false);
            }

            @Override
            public void queryCurrentBindings() throws RemoteException
            {
                call(TRANSACTION_queryCurrentBindings, null, false);
            }

            /**
             * Calls wait for the service's reply, so an exception it reports is thrown here.
             * Only the two callback calls write a binder after the token.
             */
            private void call(int code, IGTControllerCallback callback, boolean withCallback) throws RemoteException
            {
                // Both parcels come from Parcel's pool and are recycled in finally, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (withCallback) {
                        // A null callback is written as a null binder, which the Stub side turns
                        // back into a null callback.
                        _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    }
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * On the Proxy these throw RemoteException when the transaction fails or the reply carries an
     * exception.
     */
    void registerCallback(IGTControllerCallback callback) throws RemoteException;
    void unregisterCallback(IGTControllerCallback callback) throws RemoteException;
    void startAutoconnect() throws RemoteException;
    void queryCurrentBindings() throws RemoteException;

}
