/*
 * Stand-in for the Gprinter Bluetooth receipt printer SDK (com.gprinter), a device that can't be
 * had here: a bound service that answers the app's calls for printer 1, in receipt (ESC) mode.
 */
package com.gprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gprinter.aidl.GpService;

public class GpPrintService extends Service {
    /** The status answer: extras "printer.request_code" and "printer.real.status" (0 is ready). */
    public static final String ACTION_DEVICE_REAL_STATUS = "action.device.real.status";

    private final GpService.Stub binder = new GpService.Stub() {
        @Override
        public int getPrinterCommandType(int printerId) {
            return 0;
        }

        @Override
        public void queryPrinterStatus(int printerId, int timeout, int requestCode) {
            sendBroadcast(new Intent(ACTION_DEVICE_REAL_STATUS)
                    .putExtra("printer.request_code", requestCode)
                    .putExtra("printer.real.status", 0));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
