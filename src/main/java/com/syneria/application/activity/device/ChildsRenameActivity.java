/*
 * Lets the user rename a child device: onCreate takes the GizWifiDevice and a byte record from the
 * starting Intent and attaches a listener to the device. Tapping save copies the typed name into
 * that record, puts a command byte in front and writes the frame to the device. The activity then
 * returns the new name to its caller with RESULT_OK and closes, while cancel closes without
 * setting a result. The inform array is the shared state that sendCommend edits in place before
 * sending.
 */
package com.syneria.application.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syneria.application.R;
import com.syneria.application.activity.BaseActivity;
import com.syneria.application.utils.InterceptArrayUtil;
import com.syneria.application.utils.ToastUtil;
import com.syneria.application.view.ClearEditText;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 修改设备名称的界面
 */

public class ChildsRenameActivity extends BaseActivity implements View.OnClickListener {

    private String name;
    private ClearEditText cet_rename;
    private TextView tv_save, tv_cancel;
    private GizWifiDevice device;
    private static final String TAG = "ChildsRenameActivity";
    private   byte[] nameBytes;
    private  byte[] newNameBytes;
    private  byte[] inform;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_childs_rename);
        Intent intent = getIntent();
        device = intent.getParcelableExtra("device");
        // The record edited on save; sendCommend writes 32 name bytes at indexes 17 to 48, so it
        // needs at least 49 bytes.
        inform = intent.getByteArrayExtra("reNameInform");
        Log.i(TAG, "inform：：:" + InterceptArrayUtil.bytesToHex(inform));
        // deviceListener is set by a field initializer, which runs before onCreate, so it already
        // exists here.
        device.setListener(deviceListener);
        cet_rename = (ClearEditText) findViewById(R.id.cet_rename);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_save.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);


    }

    /**
     * Receives data callbacks from the device while this screen is registered; no reply is acted
     * on, so the rename is not confirmed here.
     */
    private GizWifiDeviceListener deviceListener = new GizWifiDeviceListener() {
        @Override
        public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                sendCommend();
                break;
            case R.id.tv_cancel:
                finish();
                overridePendingTransition(R.anim.anim_back_in, R.anim.anim_back_out);
                break;
            default:
                break;
        }
    }

    /**
     *  发送重命名的命令
     */

    private void sendCommend() {
        name = cet_rename.getText().toString();
        // The name goes into a fixed 32-byte slot; a new array starts as zeros, so a short name is
        // zero-padded, e.g. "abc" fills bytes 0 to 2 and leaves 29 zeros.
        newNameBytes = new byte[32];
        // getBytes uses the platform default charset, so the limit counts bytes, not characters,
        // and a name with multi-byte characters reaches it sooner.
        nameBytes = name.getBytes();
        if (nameBytes.length <= newNameBytes.length) {
            for (int i = 0; i < nameBytes.length; i++) {
                newNameBytes[i] = nameBytes[i];
            }
        } else {
            ToastUtil.showToast(this, getString(R.string.tolong));
            return;
        }
        Log.i(TAG, "onClick:" + InterceptArrayUtil.bytesToHex(newNameBytes));
        for (int i = 0; i < newNameBytes.length; i++) {
            // Overwrites the whole old name slot, offsets 17 to 48 of inform, including any
            // leftover bytes of a longer previous name.
            inform[i + 17] = newNameBytes[i];

        }
        Log.i(TAG, "informinform:" + InterceptArrayUtil.bytesToHex(inform));
        // The frame is one byte longer than inform: 0x05 at index 0, then inform shifted by one,
        // so record offset n is sent at index n + 1.
        byte[] input = new byte[inform.length + 1];
        for (int i = 0; i < input.length; i++) {
            if (i == 0) {
                input[i] = 0x05;
            } else {
                input[i] = inform[i - 1];
            }
        }
        Log.i(TAG, "inputinput:" + InterceptArrayUtil.bytesToHex(input));
        ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<String, Object>();
        dataMap.put("binary", input);
        device.write(dataMap, 0);
        // Success is shown and the name returned right after write, whatever the device later
        // answers.
        ToastUtil.showToast(this, getString(R.string.save_success));
        Intent intent = new Intent();
        intent.putExtra("return", name);
        setResult(RESULT_OK, intent);
        finish();
    }
}
