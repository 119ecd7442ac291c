/*
 * Lists the phone's bonded Bluetooth devices, first asking the user to turn Bluetooth on when it
 * is off. A tap asks the bound printer service to open port 1 to that device. On success it stores
 * the device with the connected flag and finishes with RESULT_OK.
 */
package com.zendatra.shop.myprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gprinter.aidl.GpService;
import com.gprinter.service.GpPrintService;
import com.zendatra.shop.R;
import com.zendatra.shop.adapter.BaseRecyclerAdapter;
import com.zendatra.shop.holder.RecyclerViewHolder;
import com.zendatra.shop.myprinter.utils.ResultCode;
import com.zendatra.shop.myprinter.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印机设置: lists the paired Bluetooth devices; a tap connects the receipt printer to one and
 * keeps it as the shop's printer.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int PORT_BLUETOOTH = 4;

    private ImageButton mBackBtn;
    private TextView mPrinterText;
    private RecyclerView mDeviceRecyclerView;
    private BaseRecyclerAdapter mDeviceRecyclerAdapter;
    /**
     * The adapter wraps this same list, so getDeviceList refills it in place and a click position
     * indexes it directly.
     */
    private List<BluetoothDevice> mDeviceList;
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
        setContentView(R.layout.activity_printer_setting);
        initView();
        // The binding completes later, so connect checks mGpService for null because a tap may
        // come first.
        bindService(new Intent(this, GpPrintService.class), mConnection, Context.BIND_AUTO_CREATE);
        BluetoothAdapter iAdapter = BluetoothAdapter.getDefaultAdapter();
        if (iAdapter.isEnabled()) {
            getDeviceList();
        } else {
            // The outcome of the system prompt returns in onActivityResult under
            // ResultCode.BLUETOOTH.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), ResultCode.BLUETOOTH);
        }
    }

    private void initView() {
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);
        mPrinterText = (TextView) findViewById(R.id.printer_name_text);
        // The cast relies on getDevice returning a Boolean when given a Boolean default.
        boolean iFlag = (boolean) SharedPreferencesUtils.getDevice("flag", false);
        // A stored name is shown only when the flag marks it as connected.
        mPrinterText.setText(iFlag ? (String) SharedPreferencesUtils.getDevice("name", "") : "未连接蓝牙打印机");

        mDeviceList = new ArrayList<>();
        mDeviceRecyclerView = (RecyclerView) findViewById(R.id.printer_device_list);
        mDeviceRecyclerAdapter = new BaseRecyclerAdapter<BluetoothDevice>(this, mDeviceList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.list_detail_area;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, BluetoothDevice item) {
                holder.setText(R.id.area_text, item.getName() + "  " + item.getAddress());
            }
        };
        mDeviceRecyclerView.setAdapter(mDeviceRecyclerAdapter);
        mDeviceRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mDeviceRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                connect(mDeviceList.get(pos));
            }
        });
    }

    private void getDeviceList() {
        mDeviceList.clear();
        // getBondedDevices gives only paired devices, so a printer must be paired before it
        // appears. The clear above keeps a second call from duplicating rows.
        mDeviceList.addAll(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        mDeviceRecyclerAdapter.notifyDataSetChanged();
    }

    private void connect(BluetoothDevice vDevice) {
        if (mGpService == null) {
            Toast.makeText(this, "服务正在开启", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Printer index 1 is the same one EscUtils.print sends to. A result of 0 is taken as
            // success.
            if (mGpService.openPort(1, PORT_BLUETOOTH, vDevice.getAddress(), 0) == 0) {
                // initView shows this name next time, and PrintActivity prints it on the test
                // ticket.
                SharedPreferencesUtils.setDevice(1, vDevice.getName(), vDevice.getAddress());
                Toast.makeText(this, "已连接" + vDevice.getName(), Toast.LENGTH_SHORT).show();
                // Tells a caller that started this screen for a result that a printer was
                // connected.
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(this, "连接失败", Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refusal leaves the list empty and shows a prompt to turn Bluetooth on.
        if (requestCode == ResultCode.BLUETOOTH) {
            if (resultCode == RESULT_OK) {
                getDeviceList();
            } else {
                Toast.makeText(this, "请打开蓝牙", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mConnection);
    }
}
