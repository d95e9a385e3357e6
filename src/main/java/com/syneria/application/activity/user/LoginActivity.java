/*
 * Sends the typed name and password to GizWifiSDK and handles the SDK's answer, which arrives
 * later. onClick shows the progress dialog and calls userLogin. The didUserLogin override hides
 * the dialog. On success it stores the account and starts a fresh main screen; on failure it shows
 * the error as a toast.
 */
package com.syneria.application.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syneria.application.R;
import com.syneria.application.activity.device.DeviceBaseActivity;
import com.syneria.application.activity.device.MainActivity;
import com.syneria.application.utils.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

/**
 * Signs in to the cloud account; the result arrives in didUserLogin.
 */
public class LoginActivity extends DeviceBaseActivity implements View.OnClickListener {

    private TextView tv_back;
    private EditText et_login_name;
    private EditText et_login_psw;
    private Button bt_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        tv_back = (TextView) findViewById(R.id.tv_back);
        et_login_name = (EditText) findViewById(R.id.et_login_name);
        et_login_psw = (EditText) findViewById(R.id.et_login_psw);
        bt_login = (Button) findViewById(R.id.bt_login);

        tv_back.setOnClickListener(this);
        bt_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                overridePendingTransition(R.anim.anim_back_in, R.anim.anim_back_out);
                break;
            case R.id.bt_login:
                // BaseActivity sets up this dialog so it does not close on outside touches. It
                // stays on screen until didUserLogin cancels it.
                progressDialog.show();
                // Empty fields are left to the SDK, which answers them with an error.
                GizWifiSDK.sharedInstance().userLogin(et_login_name.getText().toString().trim(),
                        et_login_psw.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    protected void didUserLogin(GizWifiErrorCode result, String uid, String token) {
        // The dialog is cancelled on both success and failure, so after a failed login the form
        // can be used again.
        progressDialog.cancel();
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            // commit writes synchronously, so the uid, token and name are saved before the main
            // screen is started.
            spf.edit().putString("Uid", uid)
                    .putString("Token", token)
                    .putString("UserName", et_login_name.getText().toString().trim())
                    .commit();
            // Set before startActivity, so the value is already in place when the new MainActivity
            // is created.
            MainActivity.loginStatus = 1;
            // CLEAR_TOP closes the old main screen and what lies above it, so the new one reads
            // the new account from spf in its onCreate.
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Finishing removes the login screen too, so going back from the main screen does not
            // return to it.
            finish();
        } else {
            // The dialog is already gone and the fields keep their text, so the user can correct
            // them and try again.
            ToastUtil.showToast(this, toastError(result));
        }
    }
}
