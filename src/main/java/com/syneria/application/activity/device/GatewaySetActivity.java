/*
 * Builds a settings screen for one gateway device taken from the launching intent. initDevice
 * reads the device, registers deviceListener and asks for status. Reports arriving in
 * didReceiveData fill the siren switch, the three arm-mode buttons and the three time fields. User
 * changes go back through isIn, which parses and range-checks the fields, and then through
 * device.write with sn 5. The screen also offers hardware info, which comes back through
 * didGetHardwareInfo and the handler into a dialog, plus rename, alarm phone and unbind.
 * initDevice must run before initView because initView reads the device's product name.
 */
package com.syneria.application.activity.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.syneria.application.R;
import com.syneria.application.utils.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All clicks on the icon, name row, delete row, phone row, back text and the three mode buttons go
 * to onClick. The device listener and the focus listener feed the same fields and write helpers.
 */
public class GatewaySetActivity extends DeviceBaseActivity implements View.OnClickListener {

    private static final String TAG = "GatewaySetActivity";
    private TextView tv_set_name;
    private TextView tv_back;
    private ImageView iv_gate_icon;
    private RadioButton bt_set_cf, bt_set_in, bt_set_out;
    private EditText et_set01, et_set02, et_set03;
    /**
     * uid and token come from the intent and are used only for the unbind call in
     * showNotifyDialog.
     */
    private String uid;
    private String token;
    private GizWifiDevice device;
    /**
     * did is cached in initDevice and passed to unbindDevice. ip is captured once and shown by
     * initData only when it is non-empty.
     */
    private String did, ip;
    private LinearLayout ll_gate_delete, ll_device_name, ll_set_phone, ll_blank;
    private Switch set_swbt;
    private TextView tv_set_ip, tv_set_wifi, tv_set_mac, tv_set_pk;
    /**
     * alias is re-read in onResume so a name changed in RenameActivity shows on return. mac and
     * pkNumber are captured once in initDevice.
     */
    private String alias, mac, pkNumber;

    /**
     * STATE holds the last arm mode: 0, 1 or 2 for bt_set_cf, bt_set_in and bt_set_out. It starts
     * at 0, so tapping bt_set_cf before any report writes nothing.
     */
    public int STATE = 0;
    /**
     * NEWSTATE is the mode just tapped; it stays -1 until the first mode tap.
     */
    public int NEWSTATE = -1;

    /**
     * HARDWARE is the Message.what code that didGetHardwareInfo posts and the handler matches.
     */
    public static final int HARDWARE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gateway_set);
        // The progress dialog stays up until a successful didReceiveData or a didUnbindDevice call
        // cancels it.
        progressDialog.show();
        initDevice();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        alias = device.getAlias();
        // RenameActivity and SetPhoneActivity set their own device listener: take it back.
        device.setListener(deviceListener);
        initData();
    }

    private void initView() {
        ll_device_name = (LinearLayout) findViewById(R.id.ll_device_name);
        tv_set_name = (TextView) findViewById(R.id.tv_set_name);
        tv_back = (TextView) findViewById(R.id.tv_back);
        iv_gate_icon = (ImageView) findViewById(R.id.iv_gate_icon);

        bt_set_cf = (RadioButton) findViewById(R.id.bt_set_cf);
        bt_set_in = (RadioButton) findViewById(R.id.bt_set_in);
        bt_set_out = (RadioButton) findViewById(R.id.bt_set_out);

        //EditText
        et_set01 = (EditText) findViewById(R.id.et_set01);
        et_set02 = (EditText) findViewById(R.id.et_set02);
        et_set03 = (EditText) findViewById(R.id.et_set03);

        tv_set_ip = (TextView) findViewById(R.id.tv_set_ip);
        tv_set_wifi = (TextView) findViewById(R.id.tv_set_wifi);
        tv_set_mac = (TextView) findViewById(R.id.tv_set_mac);
        tv_set_pk = (TextView) findViewById(R.id.tv_set_pk);

        ll_gate_delete = (LinearLayout) findViewById(R.id.ll_gate_delete);

        set_swbt = (Switch) findViewById(R.id.set_swbt);
        // Switching on is allowed only when the time fields pass isIn(); otherwise the switch is
        // reset. That reset fires this listener again with isChecked false, and sendSirenCommand
        // then writes nothing because isIn() still fails.
        set_swbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (isIn()) {
                        sendSirenCommand();
                    } else {
                        set_swbt.setChecked(false);
                    }
                } else {
                    sendSirenCommand();
                }
            }
        });

        ll_set_phone = (LinearLayout) findViewById(R.id.ll_set_phone);
        ll_blank = (LinearLayout) findViewById(R.id.ll_blank);
        // Only product names containing "WG" show the alarm-phone row and its blank spacer. Any
        // other product hides both, and the phone row's click is then out of reach.
        if (device.getProductName().contains("WG")) {
            ll_set_phone.setVisibility(View.VISIBLE);
            ll_blank.setVisibility(View.VISIBLE);
        } else {
            ll_set_phone.setVisibility(View.GONE);
            ll_blank.setVisibility(View.GONE);
        }

        //初始化监听事件
        ll_device_name.setOnClickListener(this);
        iv_gate_icon.setOnClickListener(this);
        ll_gate_delete.setOnClickListener(this);
        ll_set_phone.setOnClickListener(this);
        tv_back.setOnClickListener(this);

        bt_set_cf.setOnClickListener(this);
        bt_set_in.setOnClickListener(this);
        bt_set_out.setOnClickListener(this);

        //输入框焦点改变
        MyFocusChangeListener myFocusChangeListener = new MyFocusChangeListener();
        et_set01.setOnFocusChangeListener(myFocusChangeListener);
        et_set02.setOnFocusChangeListener(myFocusChangeListener);
        et_set03.setOnFocusChangeListener(myFocusChangeListener);
    }

    private void initData() {
        // An empty or null ip leaves the layout's own text in tv_set_ip.
        if (!TextUtils.isEmpty(ip)) {
            tv_set_ip.setText(ip);
        }
        //判断名字是否为空，为空就显示产品名
        if (TextUtils.isEmpty(alias)) {
            tv_set_name.setText(device.getProductName());
        } else {
            tv_set_name.setText(alias);
        }
        tv_set_mac.setText(mac);
        tv_set_pk.setText(pkNumber);
    }

    /**
     * Writes the arm mode together with the three time values. isIn runs first, so sirenTime,
     * armDelay and alarmDelay hold freshly parsed values before they go into the map. All writes
     * in this class use sn 5, and the listener ignores sn.
     */
    private void sendCommand() {
        int sn = 5;
        ConcurrentHashMap<String, Object> command = new ConcurrentHashMap<String, Object>();
        if (isIn()) {
            command.put("armState", STATE);
            command.put("setTimeSrnOn", sirenTime);
            command.put("armDly", armDelay);
            command.put("almDly", alarmDelay);
            device.write(command, sn);
        }
    }

    /**
     * Same as sendCommand without armState. It runs on focus loss of any time field and on the
     * back button.
     */
    private void sendCommandTime() {
        int sn = 5;
        ConcurrentHashMap<String, Object> command = new ConcurrentHashMap<String, Object>();
        if (isIn()) {
            command.put("setTimeSrnOn", sirenTime);
            command.put("armDly", armDelay);
            command.put("almDly", alarmDelay);
            device.write(command, sn);
        }
    }

    /**
     * srnOn follows the switch's current state. Because of the isIn gate, turning the siren off is
     * also not written while a time field is out of range.
     */
    private void sendSirenCommand() {
        int sn = 5;
        ConcurrentHashMap<String, Object> command = new ConcurrentHashMap<String, Object>();
        if (isIn()) {
            command.put("srnOn", set_swbt.isChecked());
            device.write(command, sn);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_back_in, R.anim.anim_back_out);
    }

    private void initDevice() {
        Intent intent = getIntent();
        uid = intent.getStringExtra("Uid");
        token = intent.getStringExtra("Token");
        // The caller must put the device under the "GizWifiDevice" extra; the next line
        // dereferences it at once.
        device = intent.getParcelableExtra("GizWifiDevice");
        did = device.getDid();

        // The listener is set before getDeviceStatus so the status reply reaches didReceiveData.
        device.setListener(deviceListener);
        device.getDeviceStatus();

        alias = device.getAlias();
        Log.i(TAG, "设备驱动对象Did：" + device.getDid());
        Log.i(TAG, "设备驱动对象Alias：" + device.getAlias());

        // IP, MAC and product key are read only here, and initData redisplays them on every
        // resume.
        ip = device.getIPAddress();
        mac = device.getMacAddress();
        pkNumber = device.getProductKey();
        Log.i(TAG, "设备驱动对象IPAddress：" + device.getIPAddress());
    }

    @Override
    protected void didUnbindDevice(GizWifiErrorCode result, String did) {
        super.didUnbindDevice(result, did);
        progressDialog.cancel();
        // On success the screen closes after a toast. On failure it stays open with the progress
        // dialog already cancelled.
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            ToastUtil.showToast(this, getString(R.string.delete_success));
            finish();
            overridePendingTransition(R.anim.anim_back_in, R.anim.anim_back_out);
        } else {
            ToastUtil.showToast(this, getString(R.string.delete_failed));
        }
    }

    //焦点改变监听类
    private class MyFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only losing focus triggers a write, so typing alone sends nothing.
            if (!hasFocus) {
                sendCommandTime();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back://返回键
                // The time fields are written before the screen closes.
                sendCommandTime();
                finish();
                overridePendingTransition(R.anim.anim_back_in, R.anim.anim_back_out);
                break;
            case R.id.iv_gate_icon://展开设备具体信息
                // Any alpha set here is reset to 1f at the end of onClick.
                if (iv_gate_icon.isPressed()) {
                    iv_gate_icon.setAlpha(0.3f);
                }
                // The answer arrives asynchronously in didGetHardwareInfo.
                device.getHardwareInfo();
                break;
            case R.id.ll_device_name://设置设备名
                // RenameActivity gets the device under "RENAME" and the name currently shown, not
                // the raw alias, so an empty alias passes the product name.
                Intent intent = new Intent(this, RenameActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("RENAME", device);
                intent.putExtras(bundle);
                intent.putExtra("DeviceName", tv_set_name.getText().toString());
                startActivity(intent);
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                break;
            case R.id.bt_set_cf://撤防模式
                NEWSTATE = 0;
                // A mode is written only when it differs from STATE and isIn() accepts the fields;
                // STATE takes it only then. STATE is also overwritten by armState reports, so
                // tapping the mode the device last reported sends nothing.
                if (NEWSTATE != STATE && isIn()) {
                    STATE = NEWSTATE;
                    sendCommand();
                }
                break;
            case R.id.bt_set_in://在家模式
                NEWSTATE = 1;
                if (NEWSTATE != STATE && isIn()) {
                    STATE = NEWSTATE;
                    sendCommand();
                }
                break;
            case R.id.bt_set_out://外出模式
                NEWSTATE = 2;
                if (NEWSTATE != STATE && isIn()) {
                    STATE = NEWSTATE;
                    sendCommand();
                }
                break;
            case R.id.ll_gate_delete:
                showNotifyDialog();
                break;
            case R.id.ll_set_phone://报警电话
                Intent phoneIntent = new Intent(this, SetPhoneActivity.class);
                // The device goes under the same "GizWifiDevice" key that initDevice reads.
                phoneIntent.putExtra("GizWifiDevice", device);
                startActivity(phoneIntent);
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                break;
            default:
                break;
        }
        // This runs after every click, whatever the view.
        iv_gate_icon.setAlpha(1f);
    }

    /**
     * 更新设备界面，比如状态，提示等
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HARDWARE:
                    // msg.obj is always the String built in didGetHardwareInfo.
                    showDg(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Shows the text as a title-and-message dialog with no buttons, closed by back or an outside
     * tap.
     */
    public void showDg(String info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.device_info));
        builder.setMessage(info);
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Asks before unbinding. The dialog cannot be dismissed by back or an outside tap, so one of
     * the two buttons must be used. OK shows progress and calls unbindDevice with uid, token and
     * did; the result comes back in didUnbindDevice. CANCEL only closes the dialog.
     */
    public void showNotifyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_tos));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                progressDialog.show();
                GizWifiSDK.sharedInstance().unbindDevice(uid, token, did);
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    //设置设备状态监听
    private GizWifiDeviceListener deviceListener = new GizWifiDeviceListener() {
        /** 用于设备向APP发送数据点数据帧时的回调 */
        @Override
        public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
            // A non-success result changes nothing and leaves the progress dialog showing.
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                if (dataMap.get("data") != null) {
                    ConcurrentHashMap<String, Object> map = (ConcurrentHashMap<String, Object>) dataMap.get("data");
                    if (map.get("srnOn") != null) {
                        boolean status = (boolean) map.get("srnOn");
                        // setChecked fires the switch listener as well, so a reported srnOn value
                        // also goes through sendSirenCommand.
                        set_swbt.setChecked(status);
                    }
                    if (map.get("armState") != null) {
                        // An armState outside 0–2 still updates STATE but checks no button. For
                        // example, 3 leaves the previous button checked while STATE is 3, so
                        // tapping that button would then write its mode.
                        STATE = (int) map.get("armState");
                        switch (STATE) {
                            case 0:
                                bt_set_cf.setChecked(true);
                                break;
                            case 1:
                                bt_set_in.setChecked(true);
                                break;
                            case 2:
                                bt_set_out.setChecked(true);
                                break;
                        }
                    }
                    if (map.get("setTimeSrnOn") != null) {
                        // Reported times are shown as they arrive. They are checked by isIn only
                        // at the next write.
                        et_set01.setText(map.get("setTimeSrnOn").toString());
                    }
                    if (map.get("armDly") != null) {
                        et_set02.setText(map.get("armDly").toString());
                    }
                    if (map.get("almDly") != null) {
                        et_set03.setText(map.get("almDly").toString());
                    }
                    if (map.get("AP") != null) {
                        // The AP bytes are decoded as UTF-8 and shown in tv_set_wifi.
                        byte[] ap = (byte[]) map.get("AP");
                        String wifi = null;
                        try {
                            wifi = new String(ap, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        tv_set_wifi.setText(wifi);
                    }
                }
                // Any successful report closes the progress dialog, whether or not it carried a
                // "data" map.
                progressDialog.cancel();

                // A toast is shown per fault key, each one carrying every entry appended so far.
                // With faults a=x and b=y the first toast reads "a  :x" and the second "a  :x"
                // then "b  :y" on the next line.
                if (dataMap.get("faults") != null) {
                    ConcurrentHashMap<String, Object> map = (ConcurrentHashMap<String, Object>) dataMap.get("faults");
                    StringBuilder sb = new StringBuilder();
                    for (String key : map.keySet()) {
                        sb.append(key + "  :" + map.get(key) + "\r\n");
                        Toast.makeText(GatewaySetActivity.this, sb.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void didGetHardwareInfo(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, String> hardwareInfo) {
            // On success ten labelled lines are built: six from hardwareInfo, the product key, and
            // the device's ID, IP and MAC. On failure a single line holds the text from
            // toastError.
            StringBuilder sb = new StringBuilder();
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                sb.append("Wifi Hardware Version:" + hardwareInfo.get("wifiHardVersion") + "\r\n");
                sb.append("Wifi Software Version:" + hardwareInfo.get("wifiSoftVersion") + "\r\n");
                sb.append("MCU Hardware Version:" + hardwareInfo.get("mcuHardVersion") + "\r\n");
                sb.append("MCU Software Version:" + hardwareInfo.get("mcuSoftVersion") + "\r\n");
                sb.append("Firmware Id:" + hardwareInfo.get("wifiFirmwareId") + "\r\n");
                sb.append("Firmware Version:" + hardwareInfo.get("wifiFirmwareVer") + "\r\n");
                sb.append("Product Key:" + hardwareInfo.get("productKey") + "\r\n");
                sb.append("Device ID:" + device.getDid() + "\r\n");
                sb.append("Device IP:" + device.getIPAddress() + "\r\n");
                sb.append("Device MAC:" + device.getMacAddress() + "\r\n");
            } else {
                sb.append("获取失败，错误号：" + toastError(result));
            }
            // A message is posted in both cases, so a dialog always appears.
            Message msg = new Message();
            msg.what = HARDWARE;
            msg.obj = sb.toString();
            handler.sendMessage(msg);
        }

    };

    //容错判定
    private int sirenTime = 0;
    /**
     * These hold the last values parsed by isIn, even out-of-range ones, because parsing happens
     * before the range checks. If et_set01 held "2000" and is then emptied, sirenTime stays 2000
     * and later checks keep failing until a value from 0 to 1800 is entered.
     */
    private int armDelay = 0;
    private int alarmDelay = 0;

    /**
     * Checks the three time fields and copies them into sirenTime, armDelay and alarmDelay. An
     * empty field keeps the previous value, 0 at first. Any field over 8 characters is rejected
     * before parsing, and each range check shows only its own toast. Returns true only when all
     * three values are in range.
     */
    private boolean isIn() {
        // valid stays false on every early return. An entry longer than 8 characters returns at
        // once, so later fields are not parsed on that call.
        boolean valid = false;
        if (!TextUtils.isEmpty(et_set01.getText().toString())) {
            if (et_set01.getText().toString().length() > 8) {
                ToastUtil.showToast(this, getString(R.string.text_alarmtime));
                return valid;
            } else {
                // The length check counts spaces, but parsing uses the trimmed text. For example,
                // " 12" passes the length test and parses as 12.
                sirenTime = Integer.parseInt(et_set01.getText().toString().trim());
            }
        }

        if (!TextUtils.isEmpty(et_set02.getText().toString())) {
            if (et_set02.getText().toString().length() > 8) {
                ToastUtil.showToast(this, getString(R.string.text_alarmdelay));
                return valid;
            } else {
                armDelay = Integer.parseInt(et_set02.getText().toString().trim());
            }

        }

        if (!TextUtils.isEmpty(et_set03.getText().toString())) {
            if (et_set03.getText().toString().length() > 8) {
                ToastUtil.showToast(this, getString(R.string.text_delay));
                return valid;
            } else {
                alarmDelay = Integer.parseInt(et_set03.getText().toString().trim());
            }
        }

        // Limits are 0–1800 for the siren time and 0–360 for each delay. Only the first failing
        // value gets a toast. With sirenTime 2000 and armDelay 500, only the text_alarmtime toast
        // appears.
        if (sirenTime < 0 || sirenTime > 1800) {
            ToastUtil.showToast(this, getString(R.string.text_alarmtime));
        } else if (armDelay < 0 || armDelay > 360) {
            ToastUtil.showToast(this, getString(R.string.text_alarmdelay));
        } else if (alarmDelay < 0 || alarmDelay > 360) {
            ToastUtil.showToast(this, getString(R.string.text_delay));
        } else {
            valid = true;
        }
        return valid;
    }
}
