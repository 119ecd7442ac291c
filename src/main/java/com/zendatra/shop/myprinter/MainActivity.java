/*
 * Shows the home screen with a print button, a settings button and a label that shows the saved
 * printer name when the stored "flag" value is true, or a not-connected message otherwise.
 * initView wires both buttons to onClick. onClick opens PrintActivity directly, or opens
 * SettingActivity with request code 11. onActivityResult re-reads the same stored values for that
 * code, so the label reflects whatever settings changed. onDestroy overwrites the stored device
 * values with 0 and empty strings.
 */
package com.zendatra.shop.myprinter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.myprinter.utils.SharedPreferencesUtils;

/**
 * 首页
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView setting_tv;
    private TextView print_tv;
    private LinearLayout title_left_ll;
    private TextView title_middle_tv;
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_main);
        initView();
    }

    private void initView() {
        text = (TextView) findViewById(R.id.text);
        setting_tv = (TextView) findViewById(R.id.main_setting);
        print_tv = (TextView) findViewById(R.id.main_printer);

        title_left_ll = (LinearLayout) findViewById(R.id.title_left);
        // The shared title bar's left area is hidden on this screen, and only the middle title is
        // shown.
        title_left_ll.setVisibility(View.GONE);

        title_middle_tv = (TextView) findViewById(R.id.title_text_middle);
        title_middle_tv.setVisibility(View.VISIBLE);
        title_middle_tv.setText("首页");


        setting_tv.setOnClickListener(this);
        print_tv.setOnClickListener(this);

        // getDevice returns an Object, so the value stored under "flag" must be a Boolean or the
        // unboxing cast throws; false is passed as the default.
        boolean flag = (boolean) SharedPreferencesUtils.getDevice("flag", false);

        if (flag == true) {
            text.setText((String) SharedPreferencesUtils.getDevice("name", ""));
        } else {
            text.setText("未连接蓝牙打印机");
        }
    }


    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.main_printer:
                intent.setClass(this, PrintActivity.class);
                startActivity(intent);
                break;
            case R.id.main_setting:
                intent.setClass(this, SettingActivity.class);
                // Request code 11 must match the check in onActivityResult, or the label is not
                // refreshed after returning from settings.
                startActivityForResult(intent, 11);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On Android, destroy also happens when the activity is recreated, not only when the user
        // leaves, and the stored values are overwritten each time.
        SharedPreferencesUtils.setDevice(0, "", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the label is refreshed however SettingActivity finished,
        // including a back press.
        if (requestCode == 11) {
            boolean flag = (boolean) SharedPreferencesUtils.getDevice("flag", false);

            if (flag == true) {
                text.setText((String) SharedPreferencesUtils.getDevice("name", ""));
            } else {
                text.setText("未连接蓝牙打印机");
            }
        }
    }
}
