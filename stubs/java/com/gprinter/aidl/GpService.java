/*
 * Stand-in for the Gprinter Bluetooth receipt printer SDK (com.gprinter), a device that can't be
 * had here: a bound service that answers the app's calls for printer 1, in receipt (ESC) mode.
 */
package com.gprinter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface GpService extends IInterface {
    String DESCRIPTOR = "com.gprinter.aidl.GpService";

    /** 0 for receipt (ESC) commands, 1 for label (TSC) commands. */
    int getPrinterCommandType(int printerId) throws RemoteException;

    /** Answers with a broadcast of the printer's status that carries requestCode. */
    void queryPrinterStatus(int printerId, int timeout, int requestCode) throws RemoteException;

    abstract class Stub extends Binder implements GpService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static GpService asInterface(IBinder binder) {
            return binder == null ? null : (GpService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
