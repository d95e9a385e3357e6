/*
 * Lets the user change a device's name: the device and its current name arrive in the starting
 * intent, and Save sends the edited text with setCustomInfo. The result comes back asynchronously
 * in mListener; on success the screen closes with the back animation, on failure it shows a toast
 * and stays open for another try.
 */
package com.syneria.application.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syneria.application.R;
import com.syneria.application.activity.BaseActivity;
import com.syneria.application.utils.ToastUtil;
import com.syneria.application.view.ClearEditText;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

public class RenameActivity extends BaseActivity implements View.OnClickListener {

    private GizWifiDevice device;
    private ClearEditText cet_rename;
    private TextView tv_cancel;
    private TextView tv_save;
    private String deviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rename);
        Intent intent = getIntent();
        // The intent must carry a parcelable device under "RENAME", since setListener is called on
        // it straight away.
        device = intent.getParcelableExtra("RENAME");
        deviceName = intent.getStringExtra("DeviceName");
        device.setListener(mListener);
        initView();
    }

    private void initView() {
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_save = (TextView) findViewById(R.id.tv_save);
        cet_rename = (ClearEditText) findViewById(R.id.cet_rename);
        cet_rename.setText(deviceName);
        tv_cancel.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    /**
     * Field initializer, so the listener already exists when onCreate hands it to the device.
     */
    GizWifiDeviceListener mListener = new GizWifiDeviceListener() {
        @Override
        public void didSetCustomInfo(GizWifiErrorCode result,
                                     GizWifiDevice device) {
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {

                ToastUtil.showToast(RenameActivity.this,
                        getString(R.string.reset_success));
                finish();
                overridePendingTransition(R.anim.anim_back_in,
                        R.anim.anim_back_out);

            } else {
                ToastUtil.showToast(RenameActivity.this,
                        getString(R.string.reset_default));
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
          case  R.id.tv_cancel:
              finish();
              overridePendingTransition(R.anim.anim_back_in,R.anim.anim_back_out);
              break;
          case R.id.tv_save:  //修改
                String newname=cet_rename.getText().toString();
                // An empty first argument and the edited text as the second; nothing closes here,
                // since didSetCustomInfo decides whether the screen finishes.
                device.setCustomInfo("", newname);
              break;
          default:
              break;
        }

    }
}
