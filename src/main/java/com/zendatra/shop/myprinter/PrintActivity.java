/*
 * Binds to the printer service on create and unbinds on destroy. The test button builds a short
 * ticket from the stored printer name and the current time and sends it through EscUtils. Toasts
 * tell the user whether the service was not yet bound, the printer took the ticket or it did not.
 */
package com.zendatra.shop.myprinter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.gprinter.aidl.GpService;
import com.gprinter.service.GpPrintService;
import com.zendatra.shop.R;
import com.zendatra.shop.myprinter.utils.EscUtils;
import com.zendatra.shop.myprinter.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 打印测试: prints a test ticket on the connected printer.
 */
public class PrintActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton mBackBtn;
    /**
     * Set only once the bind completes and cleared on disconnect, so a click can arrive while it
     * is still null.
     */
    private GpService mGpService;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mGpService = GpService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mGpService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_print);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);
        findViewById(R.id.print_test_btn).setOnClickListener(this);
        // BIND_AUTO_CREATE starts the service if it is not running, and the binder arrives later
        // through mConnection rather than during this call.
        bindService(new Intent(this, GpPrintService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.print_test_btn:
                // A click before onServiceConnected has run lands here; the user is told the
                // service is starting and nothing is sent.
                if (mGpService == null) {
                    Toast.makeText(this, "服务正在开启", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    String iText = "打印测试\n打印机：" + SharedPreferencesUtils.getDevice("name", "")
                            + "\n时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                    // Any non-zero result from the service is reported as no Bluetooth printer
                    // being connected.
                    if (EscUtils.print(mGpService, iText) == 0) {
                        Toast.makeText(this, "已发送到打印机", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "未连接蓝牙打印机", Toast.LENGTH_SHORT).show();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService in onCreate, so the connection does not outlive the activity.
        unbindService(mConnection);
    }
}
