/*
 * Collects the Wi-Fi network that the gateway should join and then moves on to the next setup
 * step. initView connects the back label and the next button to onClick. The next button saves the
 * network name and password into the preferences and replaces this screen with AddDeviceActivity2.
 * The back label only closes this screen.
 */
package com.syneria.application.activity.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syneria.application.R;
import com.syneria.application.activity.BaseActivity;

/**
 * First step of adding a gateway: the Wi-Fi name and password the gateway is to join. They are
 * stored as workSSID and workSSIDPsw, which AddDeviceActivity2 and SoftAPActivity read.
 */
public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_back;
    private EditText et_wifi_ssid;
    private EditText et_wifi_psw;
    private Button bt_wifi_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_device);
        initView();
    }

    private void initView() {
        tv_back = (TextView) findViewById(R.id.tv_back);
        et_wifi_ssid = (EditText) findViewById(R.id.et_wifi_ssid);
        et_wifi_psw = (EditText) findViewById(R.id.et_wifi_psw);
        bt_wifi_next = (Button) findViewById(R.id.bt_wifi_next);

        tv_back.setOnClickListener(this);
        bt_wifi_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                // overridePendingTransition is called after finish so that it applies to the
                // transition of this closing screen.
                overridePendingTransition(R.anim.anim_back_in, R.anim.anim_back_out);
                break;
            case R.id.bt_wifi_next:
                // The name is trimmed of blanks at both ends, but the password is kept exactly as
                // typed, so any leading or trailing spaces stay part of it.
                String ssid = et_wifi_ssid.getText().toString().trim();
                String psw = et_wifi_psw.getText().toString();
                // commit writes synchronously, so both values are saved before the next screen
                // starts. Empty fields are not checked here and are stored as empty strings.
                spf.edit().putString("workSSID", ssid).putString("workSSIDPsw", psw).commit();
                Intent intent = new Intent(this, AddDeviceActivity2.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                // Calling finish after starting the next step takes this screen off the back
                // stack, so going back from AddDeviceActivity2 does not return here.
                finish();
                break;
            default:
                break;
        }
    }
}
