/*
 * Stand-in for the Gprinter Bluetooth receipt printer SDK (com.gprinter), a device that can't be
 * had here: the bound print service behind GpService. The connected address is kept in the
 * preferences file "gprinter"; printed text goes to files/gprinter/printed.txt.
 */
package com.gprinter.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Base64;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class GpPrintService extends Service {

    private SharedPreferences prefs() {
        return getSharedPreferences("gprinter", Context.MODE_PRIVATE);
    }

    private boolean connected() {
        return prefs().getString("address", null) != null;
    }

    private final GpService.Stub binder = new GpService.Stub() {
        @Override
        public int openPort(int printerId, int portType, String address, int port) {
            if (address == null || address.isEmpty()) {
                return 1;
            }
            prefs().edit().putString("address", address).commit();
            return 0;
        }

        @Override
        public int getPrinterCommandType(int printerId) {
            return 0;
        }

        @Override
        public void queryPrinterStatus(int printerId, int timeout, int requestCode) {
            // The timeout is ignored and the answer goes out at once, reporting only connected or
            // offline, never a paper or cover fault as a real printer can.
            sendBroadcast(new Intent(GpCom.ACTION_DEVICE_REAL_STATUS)
                    .putExtra(GpCom.EXTRA_PRINTER_REQUEST_CODE, requestCode)
                    .putExtra(GpCom.EXTRA_PRINTER_REAL_STATUS, connected() ? GpCom.STATE_NO_ERR : GpCom.STATE_OFFLINE));
        }

        @Override
        public int sendReceiptCommand(int printerId, String base64Commands) {
            if (!connected()) {
                return 1;
            }
            byte[] commands = Base64.decode(base64Commands, Base64.DEFAULT);
            // the text between the commands: ESC @ (initialise) is dropped, GS V n (cut) ends a ticket
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            // Only ESC @ and GS V n are recognised here; bytes of any other command land in the
            // text, where a printer would act on them.
            for (int i = 0; i < commands.length; i++) {
                if (commands[i] == 0x1B && i + 1 < commands.length && commands[i + 1] == '@') {
                    i++;
                } else if (commands[i] == 0x1D && i + 2 < commands.length && commands[i + 1] == 'V') {
                    i += 2;
                    text.write('\f');
                } else {
                    text.write(commands[i]);
                }
            }
            File out = new File(getFilesDir(), "gprinter/printed.txt");
            out.getParentFile().mkdirs();
            try (FileOutputStream file = new FileOutputStream(out, true)) {
                file.write(new String(text.toByteArray(), Charset.forName("GBK")).getBytes("UTF-8"));
            } catch (IOException e) {
                return 2;
            }
            return 0;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
