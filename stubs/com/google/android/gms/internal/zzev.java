// Stand-in for the ad SDK's internal type.
package com.google.android.gms.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class zzev {
    public final IBinder binder;
    public final String descriptor;

    public zzev(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    public Parcel zzbc() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    public Parcel zza(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        this.binder.transact(code, data, reply, 0);
        data.recycle();
        return reply;
    }

    public void zzb(int code, Parcel data) throws RemoteException {
        zza(code, data).recycle();
    }
}
