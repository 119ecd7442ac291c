/*
 * Stand-in for the Gprinter Bluetooth receipt printer SDK (com.gprinter), a device that can't be
 * had here: a bound service for printer 1, in receipt (ESC) mode. It "connects" to the Bluetooth
 * address it is given and keeps the text of each ticket sent to it in the file
 * files/gprinter/printed.txt, where a run can read it.
 */
package com.gprinter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface GpService extends IInterface {
    String DESCRIPTOR = "com.gprinter.aidl.GpService";

    /** Connects printer 1 to the device at address; 0 when it is connected. */
    int openPort(int printerId, int portType, String address, int port) throws RemoteException;

    /** 0 for receipt (ESC) commands, 1 for label (TSC) commands. */
    int getPrinterCommandType(int printerId) throws RemoteException;

    /** Answers with a GpCom.ACTION_DEVICE_REAL_STATUS broadcast that carries requestCode. */
    void queryPrinterStatus(int printerId, int timeout, int requestCode) throws RemoteException;

    /** Prints ESC commands given in Base64; 0 when they were printed. */
    int sendReceiptCommand(int printerId, String base64Commands) throws RemoteException;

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
