/*
 * Shows and edits the indicator-light alarm settings of a child device held in a byte record
 * passed by Intent. onCreate pulls the status byte, device type and 8-byte ieee address out of
 * that record, then initData maps bits of the status byte onto five switches. Save packs the
 * switches back into byte 50 of the record, and sendCommend writes the record to the device behind
 * a 0x05 command byte. A 0x06 reply carrying the same ieee address refreshes the status and reruns
 * initData, so the switches show what the device reports.
 */
package com.syneria.application.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Switch;
import android.widget.TextView;

import com.syneria.application.R;
import com.syneria.application.activity.BaseActivity;
import com.syneria.application.bean.BaseChildsDevice;
import com.syneria.application.bean.JadeWifiDevice;
import com.syneria.application.utils.InterceptArrayUtil;
import com.syneria.application.utils.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备的指示灯报警设置界面
 */

public class ChildsSettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ChildsSettingActivity";
    private TextView tv_chlid_tittle;//标题
    private TextView tv_set_inform;//说明信息的内容
    private TextView history_back;//返回
    private TextView tv_save;//保存按钮
    private Switch sw_set_01;
    private Switch sw_set_02;
    private Switch sw_set_03;
    private Switch sw_set_04;
    private Switch sw_set_05;
    private GizWifiDevice device;
    private String did;
    /**
     * Raw record of the child device; offsets used here are 0 to 7 (ieee), 15 and 16 (type) and 50
     * (light status).
     */
    private byte[] inform;
    private JadeWifiDevice jadeDevice;
    private String type;
    private BaseChildsDevice baseChildsDevice;
    /**
     * Status byte as a binary string; characters 1, 2, 5, 6 and 7 drive the switches, so initData
     * needs at least 8 characters.
     */
    private String state;
    private byte[] ieee;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_childs_setting);
        Intent intent = getIntent();
        device = intent.getParcelableExtra("gzDevice");
        inform = intent.getByteArrayExtra("inform");
        Log.i(TAG, "onCreate:" + device + "...inform" + inform.length);
        // mListener is set by a field initializer, which runs before onCreate, so it is not null
        // here.
        device.setListener(mListener);
        did = device.getDid();
        state = InterceptArrayUtil.hexStringToBinary(InterceptArrayUtil.bytesToHex(Arrays.copyOfRange(inform, 50, 51)));//当前的Indicating Light Status数据状态
        // Two type bytes as hex, lowercased so initData can match them against lowercase literals.
        type = InterceptArrayUtil.bytesToHex(Arrays.copyOfRange(inform, 15, 17)).toLowerCase();//当前的设备类型
        ieee = Arrays.copyOfRange(inform, 0, 8);//当前的设备的ieee地址
        initView();
        initData();
    }


    /**
     * 加载界面的一些初始数据
     */
    private void initView() {
        tv_chlid_tittle = (TextView) findViewById(R.id.tv_chlid_tittle);
        tv_set_inform = (TextView) findViewById(R.id.tv_set_inform);
        history_back = (TextView) findViewById(R.id.history_back);
        tv_save = (TextView) findViewById(R.id.tv_save);
        sw_set_01 = (Switch) findViewById(R.id.sw_set_01);
        sw_set_02 = (Switch) findViewById(R.id.sw_set_02);
        sw_set_03 = (Switch) findViewById(R.id.sw_set_03);
        sw_set_04 = (Switch) findViewById(R.id.sw_set_04);
        sw_set_05 = (Switch) findViewById(R.id.sw_set_05);
        history_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    /**
     * 数据的初始化
     */
    private void initData() {
        // The checks match space-separated hex pairs; these three types get every switch cleared
        // and disabled and save turned off, so their settings cannot be changed here.
        if (type.contains("15 01") || type.contains("0f 01") || type.contains("1d 02")) {
            tv_set_inform.setText(getString(R.string.child_set_infor01));
            sw_set_01.setChecked(false);
            sw_set_02.setChecked(false);
            sw_set_03.setChecked(false);
            sw_set_04.setChecked(false);
            sw_set_05.setChecked(false);
            sw_set_01.setEnabled(false);
            sw_set_02.setEnabled(false);
            sw_set_03.setEnabled(false);
            sw_set_04.setEnabled(false);
            sw_set_05.setEnabled(false);
            tv_save.setEnabled(false);
        } else {
            // Bit positions from the left of the string: index 1 drives sw_set_05, 2 sw_set_04, 5
            // sw_set_03, 6 sw_set_02 and 7 sw_set_01; onClick rebuilds the byte with the same
            // positions.
            if (state.charAt(1) == '1') {
                sw_set_05.setChecked(true);
            } else {
                sw_set_05.setChecked(false);
            }
            if (state.charAt(2) == '1') {
                sw_set_04.setChecked(true);
            } else {
                sw_set_04.setChecked(false);
            }
            if (state.charAt(5) == '1') {
                sw_set_03.setChecked(true);
            } else {
                sw_set_03.setChecked(false);
            }
            if (state.charAt(6) == '1') {
                sw_set_02.setChecked(true);
            } else {
                sw_set_02.setChecked(false);
            }
            if (state.charAt(7) == '1') {
                sw_set_01.setChecked(true);
            } else {
                sw_set_01.setChecked(false);
            }
        }
    }

    /**
     * Builds the frame as 0x05 followed by the whole inform record, so record offset n is sent at
     * index n + 1; no toast or close happens here, as the reply handled in mListener reports the
     * outcome.
     */
    private void sendCommend() {
        byte[] input = new byte[inform.length + 1];
        for (int i = 0; i < input.length; i++) {
            if (i == 0) {
                input[i] = 0x05;
            } else {
                input[i] = inform[i - 1];
            }
        }
        Log.i(TAG, "informinform:" + InterceptArrayUtil.bytesToHex(inform));
        Log.i(TAG, "inputinput:" + InterceptArrayUtil.bytesToHex(input));
        ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<String, Object>();
        dataMap.put("binary", input);
        device.write(dataMap, 0);
    }

    private GizWifiDeviceListener mListener = new GizWifiDeviceListener() {
        @Override
        public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                // Only frames for the same did are handled, and a missing binary entry is skipped.
                if (dataMap.get("binary") != null && TextUtils.equals(device.getDid(), did)) {
                    byte[] binary = (byte[]) dataMap.get("binary");
                    Log.i(TAG, "Binary data:" + InterceptArrayUtil.bytesToHex(binary));
                    // The first byte is the command; masking with 0xFF reads it as 0 to 255
                    // instead of a negative value.
                    int cmd = binary[0] & 0xFF;
                    Log.i(TAG, "是不是得到6666666:::" + cmd);
                    switch (cmd) {
                        case 0x06: {
                            // Bytes 1 to 8 of a reply hold the ieee address, one past its offset
                            // in inform because of the leading command byte.
                            byte[] replyIeee = Arrays.copyOfRange(binary, 1, 9);
                            Log.i(TAG, "ieeieeiee:" + InterceptArrayUtil.bytesToHex(replyIeee));
                            Log.i(TAG, "ieeeieeeieeeeee :" + InterceptArrayUtil.bytesToHex(ieee));
                            // Matching the ieee keeps replies about other child devices from being
                            // taken as confirmation of this save.
                            if (Arrays.equals(ieee, replyIeee)) {
                                ToastUtil.showToast(ChildsSettingActivity.this, getString(R.string.save_success));
                                // Reply index 51 is the same field as inform[50], shifted by the
                                // command byte; reading it back makes the switches follow the
                                // device's reported value rather than what the user tapped.
                                state = InterceptArrayUtil.hexStringToBinary(InterceptArrayUtil.bytesToHex(Arrays.copyOfRange(binary, 51, 52)));//返回当前的Indicating Light Status的状态
                                Log.i(TAG, "didReceiv666666666:" + state);
                                initData();
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }

                }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_back:
                finish();
                overridePendingTransition(R.anim.anim_back_in, R.anim.anim_back_out);
                break;
            case R.id.tv_save:
                // Template for the status byte: A to E are replaced by the switch states and
                // positions 0, 3 and 4 stay 0, so those bits are cleared on every save. For
                // example sw_set_05 and sw_set_01 on with the rest off gives "01000001".
                String setState = "0AB00CDE";
                if (sw_set_05.isChecked()) {
                    setState = setState.replace('A', '1');
                } else {
                    setState = setState.replace('A', '0');
                }
                if (sw_set_04.isChecked()) {
                    setState = setState.replace('B', '1');
                } else {
                    setState = setState.replace('B', '0');
                }
                if (sw_set_03.isChecked()) {
                    setState = setState.replace('C', '1');
                } else {
                    setState = setState.replace('C', '0');
                }
                if (sw_set_02.isChecked()) {
                    setState = setState.replace('D', '1');
                } else {
                    setState = setState.replace('D', '0');
                }
                if (sw_set_01.isChecked()) {
                    setState = setState.replace('E', '1');
                } else {
                    setState = setState.replace('E', '0');
                }
                // Only byte 50 of the record changes; the rest of inform is sent back as it was
                // received.
                inform[50] = (byte) InterceptArrayUtil.binaryToAlgorism(setState);
                sendCommend();
                break;
            default:
                break;
        }
    }
}
