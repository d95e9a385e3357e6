package com.syneria.application.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.syneria.application.R;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

/**
 * Base of every screen: the app's one preferences file ("set") and a loading dialog.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Holds Uid, Token, UserName, isPush, isFirstRun, workSSID and workSSIDPsw.
     */
    public SharedPreferences spf;
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the subclass's onCreate goes on, which reads spf at once.
        spf = getSharedPreferences("set", MODE_PRIVATE);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loadingtext));
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * A readable text for an SDK error code, made from its name: GIZ_SDK_DEVICE_CONFIG_TIMEOUT
     * gives "Device config timeout".
     */
    public String toastError(GizWifiErrorCode result) {
        if (result == null) {
            return "Unknown error";
        }
        String name = result.name();
        if (name.startsWith("GIZ_")) {
            name = name.substring(4);
        }
        if (name.startsWith("SDK_")) {
            name = name.substring(4);
        }
        name = name.replace('_', ' ').toLowerCase();
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
