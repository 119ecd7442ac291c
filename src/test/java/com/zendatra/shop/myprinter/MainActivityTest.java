/*
 * Robolectric test of the printer home screen, opened from a launcher intent, with Bluetooth
 * simulated through shadows. Setup starts the stub server and TestSupport's printer, then pairs
 * one named device on an enabled adapter. The test moves through the print screen, the settings
 * screen reached by startActivityForResult, and back to home with the chosen printer. It checks
 * that a test page is refused before a connection and sent after one.
 */
package com.zendatra.shop.myprinter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void pairAPrinter() throws Exception {
        TestSupport.server();
        // The printer is prepared before any activity starts; what reaches it is read back later
        // through TestSupport.printed().
        TestSupport.printer();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("GP-58小票机");
        // Exactly one paired device, so the settings list below has a single row.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    @Test
    public void theLauncherOpensThePrinterHomeWhereAConnectedPrinterShowsAndPrintsATestPage() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, TestSupport.launcher(MainActivity.class)).setup().get();
        TextView text = home.findViewById(R.id.text);
        assertEquals("未连接蓝牙打印机", text.getText().toString());

        home.findViewById(R.id.main_printer).performClick();
        // The print screen stays alive while home connects, so the second test-page tap on this
        // same instance checks that it picks up the new connection.
        PrintActivity print = Robolectric.buildActivity(PrintActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print.findViewById(R.id.print_test_btn).performClick();
        assertEquals("未连接蓝牙打印机", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.main_setting).performClick();
        ShadowActivity.IntentForResult setting = shadowOf(home).getNextStartedActivityForResult();
        // Home starts the settings screen for a result with request code 11.
        assertEquals(11, setting.requestCode);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, setting.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView devices = settings.findViewById(R.id.printer_device_list);
        assertEquals(1, devices.getAdapter().getItemCount());
        // Choosing the only device finishes the settings screen with its result.
        TestSupport.row(devices, 0).performClick();
        assertEquals(true, settings.isFinishing());
        // Results don't pass between activities by themselves here, so the test hands the settings
        // screen's result code to home, with no data.
        shadowOf(home).receiveResult(setting.intent, shadowOf(settings).getResultCode(), null);
        assertEquals("GP-58小票机", text.getText().toString());

        print.findViewById(R.id.print_test_btn).performClick();
        assertEquals("已发送到打印机", ShadowToast.getTextOfLatestToast());
        // The test page starts with its title line and then the connected printer's name.
        assertEquals(true, TestSupport.printed().startsWith("打印测试\n打印机：GP-58小票机"));
    }
}
