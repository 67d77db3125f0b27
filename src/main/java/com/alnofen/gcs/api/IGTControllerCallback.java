/*
 * Defines a Binder callback interface with four one-way calls, which carry service status events,
 * controller events, controller info arrays and command acknowledgements. Stub is the receiving
 * side: onTransact selects the call by transaction code, rebuilds its arguments from the incoming
 * Parcel and dispatches to the abstract methods. Proxy is the sending side: each method writes the
 * interface token and then its arguments in the order Stub reads them. It transacts with
 * FLAG_ONEWAY and no reply parcel, so the caller never waits for the callee and gets no result
 * back. Both ends must agree on the descriptor, the transaction codes and each argument layout.
 */
package com.alnofen.gcs.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGTControllerCallback extends IInterface
{
    /**
     * Subclasses implement the four callbacks; the constructor registers the instance under
     * DESCRIPTOR so asInterface can hand it back directly within the same process.
     */
    abstract class Stub extends Binder implements IGTControllerCallback
    {
        /**
         * Each Proxy call writes this as its interface token, and enforceInterface checks it on
         * receipt; it is also the answer to INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.alnofen.gcs.api.IGTControllerCallback";
        /**
         * These codes are the switch keys in onTransact, so sender and receiver must use the same
         * numbering or calls reach the wrong method.
         */
        static final int TRANSACTION_serviceStatusUpdateEvent = 1;
        static final int TRANSACTION_controllerEvent = 2;
        static final int TRANSACTION_controllerInfo = 3;
        static final int TRANSACTION_commandAck = 4;
        
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null, and a binder whose local interface is a callback object is
         * returned as is, without marshalling. Any other binder is wrapped in a new Proxy, so its
         * calls go through Parcels.
         */
        public static IGTControllerCallback asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IGTControllerCallback )
            {
                return ((IGTControllerCallback)iin);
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
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_serviceStatusUpdateEvent:
                {
                    data.enforceInterface(DESCRIPTOR);
                    ServiceStatusEvent _arg0;
                    // A leading 0 marks a null argument, and any other value means the object's
                    // fields follow; this matches the 1 or 0 that Proxy writes.
                    if ((0!=data.readInt())) {
                        _arg0 = ServiceStatusEvent.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.serviceStatusUpdateEvent(_arg0);
                    return true;
                }
                case TRANSACTION_controllerEvent:
                {
                    data.enforceInterface(DESCRIPTOR);
                    ControllerEvent _arg0;
                    if ((0!=data.readInt())) {
                        // Fields are read in the order ControllerEvent.writeToParcel wrote them,
                        // so of the analog map only X_DATA and Y_DATA arrive on this side.
                        _arg0 = ControllerEvent.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.controllerEvent(_arg0);
                    return true;
                }
                case TRANSACTION_controllerInfo:
                {
                    data.enforceInterface(DESCRIPTOR);
                    ControllerInfo[] _arg0;
                    // Reads the length and per-element null markers that writeTypedArray wrote; a
                    // null array sent by the Proxy arrives as null.
                    _arg0 = data.createTypedArray(ControllerInfo.CREATOR);
                    this.controllerInfo(_arg0);
                    return true;
                }
                case TRANSACTION_commandAck:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    this.commandAck(_arg0, _arg1);
                    return true;
                }
            }
            // Codes not matched above are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGTControllerCallback
        {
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
            public void serviceStatusUpdateEvent(ServiceStatusEvent event) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (event!=null) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // One-way transact returns without waiting for the receiver, so exceptions
                    // thrown inside the callback are not reported back to this caller.
                    mRemote.transact(TRANSACTION_serviceStatusUpdateEvent, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to its pool even when transact
                    // throws RemoteException.
                    _data.recycle();
                }
            }

            @Override
            public void controllerEvent(ControllerEvent event) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (event!=null) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_controllerEvent, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void controllerInfo(ControllerInfo[] infos) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedArray(infos, 0);
                    mRemote.transact(TRANSACTION_controllerInfo, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void commandAck(String response, String extended_response) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The order here must match Stub, which reads the first string as response and
                    // the second as extended_response.
                    _data.writeString(response);
                    _data.writeString(extended_response);
                    mRemote.transact(TRANSACTION_commandAck, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    void serviceStatusUpdateEvent(ServiceStatusEvent event) throws RemoteException;
    void controllerEvent(ControllerEvent event) throws RemoteException;
    void controllerInfo(ControllerInfo[] infos) throws RemoteException;
    void commandAck(String response, String extended_response) throws RemoteException;

}
