/*
 * STAND-IN part: makes an in-process binder behave as one of another process. It forwards each
 * transact to the target and hides the target's local interface, so asInterface hands out the
 * Proxy and every argument is parcelled, as between the game and the controller service app.
 */
package com.alnofen.gcs.standin;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class CrossProcessBinder extends Binder {
    private final IBinder m_target;

    public CrossProcessBinder(IBinder target) {
        m_target = target;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return m_target.transact(code, data, reply, flags);
    }
}
