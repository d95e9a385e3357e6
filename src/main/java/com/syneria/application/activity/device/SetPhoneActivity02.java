/*
 * Edits the number of one alarm phone entry on a gateway and sends the change as a binary frame.
 * onCreate takes the device and the raw entry from the intent and shows the entry's current
 * number. onClick checks the new number, then editCommand builds and writes the frame. The screen
 * closes without waiting for the gateway's answer.
 */
package com.syneria.application.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syneria.application.R;
import com.syneria.application.activity.BaseActivity;
import com.syneria.application.utils.InterceptArrayUtil;
import com.syneria.application.utils.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Changes the number of one alarm phone entry. Opened by SetPhoneActivity's edit button with the
 * extras "GizWifiDevice" and "editPhone" (the 17-byte entry: [0] index, [1] flags, [2..17)
 * number). The gateway's 0x0c answer reaches SetPhoneActivity's listener, which queries again.
 */
public class SetPhoneActivity02 extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SetPhoneActivity02";
    private GizWifiDevice device;
    /**
     * The raw entry from the intent needs at least 2 bytes for the reads below. Arrays.copyOfRange
     * fills any number bytes past the array's end with zeros.
     */
    private byte[] editPhone;
    private TextView tv_back;
    private EditText et_edit_phone;
    private Button bt_save_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alarm_phone02);
        Intent intent = getIntent();
        device = (GizWifiDevice) intent.getParcelableExtra("GizWifiDevice");
        editPhone = intent.getByteArrayExtra("editPhone");

        tv_back = (TextView) findViewById(R.id.tv_back);
        et_edit_phone = (EditText) findViewById(R.id.et_edit_phone);
        bt_save_phone = (Button) findViewById(R.id.bt_save_phone);
        // Bytes 2 to 16 hold the number field. setString stops at the first zero byte, so the zero
        // padding is never shown in the field.
        et_edit_phone.setText(InterceptArrayUtil.setString(Arrays.copyOfRange(editPhone, 2, 17)));
        tv_back.setOnClickListener(this);
        bt_save_phone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                overridePendingTransition(R.anim.anim_back_in, R.anim.anim_back_out);
                break;
            case R.id.bt_save_phone:
                // The same checks as SetPhoneActivity's add dialog.
                String s = et_edit_phone.getText().toString().trim();
                if (TextUtils.isEmpty(s)) {
                    ToastUtil.showToast(this, getString(R.string.phone_hint));
                } else if (s.getBytes().length > 15) {
                    ToastUtil.showToast(this, getString(R.string.phone_tolong));
                } else {
                    editCommand(s);
                    // finish runs straight after the write, so a write that fails shows no message
                    // on this screen.
                    finish();
                    overridePendingTransition(R.anim.anim_back_in, R.anim.anim_back_out);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes 0x0b with the entry's own index and flags and the new number, zero-padded to 15
     * bytes: 18 bytes, as SetPhoneActivity's add frame.
     */
    private void editCommand(String s) {
        // Byte 0 is the command, bytes 1 and 2 are the entry's index and flags, and bytes 3 to 17
        // hold the number. A new Java array starts zero-filled, so a 10-byte number fills bytes 3
        // to 12 and leaves bytes 13 to 17 at zero.
        byte[] input = new byte[18];
        input[0] = 0x0b;
        input[1] = editPhone[0];
        input[2] = editPhone[1];
        // This uses the same default-charset encoding as the length check in onClick. That check
        // allows at most 15 bytes, which land at offsets 3 to 17 and keep the loop inside the
        // 18-byte array.
        byte[] bytes = s.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            input[i + 3] = bytes[i];
        }
        Log.i(TAG, "修改的电话号码:" + InterceptArrayUtil.bytesToHex(input));
        ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<>();
        // The frame is handed to the device under the map key "binary".
        dataMap.put("binary", input);
        device.write(dataMap, 0);
    }
}
