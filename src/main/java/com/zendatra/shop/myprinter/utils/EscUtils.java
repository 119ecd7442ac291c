package com.zendatra.shop.myprinter.utils;

import android.os.RemoteException;
import android.util.Base64;

import com.gprinter.aidl.GpService;

import java.io.ByteArrayOutputStream;

/**
 * Prints text on receipt printer 1 as ESC commands: initialise, the text in GBK, then cut.
 */
public class EscUtils {

    /**
     * Prints vText; 0 when the printer took it.
     */
    public static int print(GpService vGpService, String vText) throws RemoteException {
        ByteArrayOutputStream iCommands = new ByteArrayOutputStream();
        try {
            iCommands.write(new byte[]{0x1B, '@'});
            iCommands.write((vText + "\n\n\n").getBytes("GBK"));
            iCommands.write(new byte[]{0x1D, 'V', 1});
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return vGpService.sendReceiptCommand(1, Base64.encodeToString(iCommands.toByteArray(), Base64.DEFAULT));
    }
}
