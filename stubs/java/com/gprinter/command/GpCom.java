/*
 * Stand-in for the Gprinter Bluetooth receipt printer SDK (com.gprinter), a device that can't be
 * had here: a bound service that answers the app's calls for printer 1, in receipt (ESC) mode.
 */
package com.gprinter.command;

public class GpCom {
    /** The broadcast that answers queryPrinterStatus. */
    public static final String ACTION_DEVICE_REAL_STATUS = "action.device.real.status";
    public static final String EXTRA_PRINTER_REQUEST_CODE = "printer.request_code";
    public static final String EXTRA_PRINTER_REAL_STATUS = "printer.real.status";
    /** Status of a connected printer with nothing wrong. */
    public static final int STATE_NO_ERR = 0;
    /** Status of a printer that isn't connected. */
    public static final int STATE_OFFLINE = 1;
}
