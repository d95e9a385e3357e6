package com.syneria.application.activity.add;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syneria.application.R;
import com.syneria.application.activity.BaseActivity;
import com.syneria.application.utils.ToastUtil;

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

        // The Wi-Fi the phone is on, if any.
        et_wifi_ssid.setText(getConnectWifiSsid());

        tv_back.setOnClickListener(this);
        bt_wifi_next.setOnClickListener(this);
    }

    /**
     * The SSID of the Wi-Fi the phone is on, without its quotes; empty when there is none.
     */
    private String getConnectWifiSsid() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getSSID() == null) {
            return "";
        }
        String ssid = wifiInfo.getSSID();
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        // Android answers "<unknown ssid>" when it has no Wi-Fi or may not tell its name.
        if (ssid.equals("<unknown ssid>")) {
            return "";
        }
        return ssid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                overridePendingTransition(R.anim.anim_back_in, R.anim.anim_back_out);
                break;
            case R.id.bt_wifi_next:
                String ssid = et_wifi_ssid.getText().toString().trim();
                String psw = et_wifi_psw.getText().toString();
                if (TextUtils.isEmpty(ssid)) {
                    ToastUtil.showToast(this, getString(R.string.wifi_ssid_hint));
                    break;
                }
                spf.edit().putString("workSSID", ssid).putString("workSSIDPsw", psw).commit();
                Intent intent = new Intent(this, AddDeviceActivity2.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                finish();
                break;
            default:
                break;
        }
    }
}
