/*
 * Guides the fallback SoftAP onboarding: the user joins the device's own hotspot, whose SSID must
 * contain "XPG-GAgent", and taps next. The screen then sends the stored network name and password
 * through the SDK in SoftAP mode with that prefix and a 60-second timeout, fading a status label
 * while it waits. On any other network a dialog is shown instead, whose button is handled by the
 * same onClick. The listener registered in onCreate receives the result and opens UnBindActivity
 * on success.
 */
package com.syneria.application.activity.add;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.syneria.application.R;
import com.syneria.application.activity.BaseActivity;
import com.syneria.application.utils.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

public class SoftAPActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_back;
    private TextView tv_soft_next;
    /**
     * Used both as the substring the current SSID must contain and as the hotspot prefix passed to
     * the SDK.
     */
    private static final String prefix = "XPG-GAgent";
    private AlertDialog dialog;
    private TextView tv_connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.activity_softap);
        GizWifiSDK.sharedInstance().setListener(mListener);
        tv_soft_next = (TextView) findViewById(R.id.tv_soft_next);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_connection = (TextView) findViewById(R.id.tv_connection);
        tv_soft_next.setOnClickListener(this);
        tv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                overridePendingTransition(R.anim.anim_back_in, R.anim.anim_back_out);
                break;
            case R.id.tv_soft_next:
                if (getConnectWifiSsid(this).contains(prefix)) {
                    String ssid = spf.getString("workSSID", "");
                    String key = spf.getString("workSSIDPsw", "");
                    // No module-type list is passed here, unlike the AirLink screen.
                    GizWifiSDK.sharedInstance().setDeviceOnboarding(ssid, key, GizWifiConfigureMode.GizWifiSoftAP, prefix, 60, null);
                    tv_connection.setVisibility(View.VISIBLE);
                    starAnimation(tv_connection);
                } else {
                    initDialog();
                }
                break;
            // The dialog's own button; it exists only after initDialog has set dialog, so dismiss
            // has a target.
            case R.id.tv_dl_soft:
                dialog.dismiss();
                break;
        }
    }

    public void initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_dialog_softap,
                (ViewGroup) findViewById(R.id.ll_dialog_soft));
        TextView tv_dl_soft = (TextView) layout.findViewById(R.id.tv_dl_soft);
        tv_dl_soft.setOnClickListener(this);
        builder.setView(layout);
        builder.setCancelable(true);
        // show builds and displays the dialog in one step; each call replaces the stored
        // reference.
        dialog = builder.show();
    }

    GizWifiSDKListener mListener = new GizWifiSDKListener() {
        @Override
        public void didSetDeviceOnboarding(GizWifiErrorCode result, String mac, String did,
                                           String productKey) {
            // The status label is stopped and hidden on every result, so after a failure the user
            // can tap next again.
            tv_connection.clearAnimation();
            tv_connection.setVisibility(View.INVISIBLE);
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                ToastUtil.showToast(SoftAPActivity.this, getString(R.string.configuration_successful));
                Intent intent = new Intent(SoftAPActivity.this, UnBindActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                finish();
            } else {
                ToastUtil.showToast(SoftAPActivity.this, getString(R.string.configuration_failed) + ":" + toastError(result));
            }
        }
    };

    /**
     * Returns the current Wi-Fi SSID, or an empty string when context or connection info is null.
     * Android reports a UTF-8 SSID wrapped in double quotes, so one surrounding pair is stripped,
     * turning "XPG-GAgent-ab" in quotes into XPG-GAgent-ab; quotes are removed only when both ends
     * have one.
     */
    private String getConnectWifiSsid(Context context) {
        String ssid = "";
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                ssid = wifiInfo.getSSID();
                if (ssid.substring(0, 1).equals("\"")
                        && ssid.substring(ssid.length() - 1).equals("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
            }
        }
        return ssid;
    }

    /**
     * 连接动画
     *
     * @param view
     */
    public void starAnimation(View view) {
        // Fades the view from opaque to clear over one second.
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setDuration(1000);
        aa.setRepeatMode(Animation.RESTART);
        view.startAnimation(aa);
    }
}
