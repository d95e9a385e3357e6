/*
 * Opens the detail screen for one measuring child of a bound gateway when its view is tapped. The
 * constructor fixes which gateway (position in the bound list) and which child (childAt) this
 * listener targets. onClick hands the gateway over by a sticky EventBus post. If the child is
 * alarming, it first writes a command that clears the alarm flag, then starts the activity with a
 * transition animation.
 */
package com.syneria.application.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.syneria.application.R;
import com.syneria.application.activity.device.ChildsDeciceActivity;
import com.syneria.application.bean.BaseChildsDevice;
import com.syneria.application.bean.JadeWifiDevice;
import com.syneria.application.utils.InterceptArrayUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public class MyChildsClickListener implements View.OnClickListener {
    private Activity activity;
    private ArrayList<JadeWifiDevice> jadeBoundList;
    private int position;
    private int childAt;

    public MyChildsClickListener(Activity activity, ArrayList<JadeWifiDevice> jadeBoundList, int position, int childAt) {
        this.activity = activity;
        this.jadeBoundList = jadeBoundList;
        this.position = position;
        this.childAt = childAt;
    }

    @Override
    public void onClick(View v) {
        //1.获取对应的device
        JadeWifiDevice jadeWifiDevice = jadeBoundList.get(position);
        Log.i("ChildsDeciceActivity", "onClick:" + jadeWifiDevice);
        //2.获取对应的测量端
        BaseChildsDevice baseChildsDevice = jadeWifiDevice.getChildsDeviceList().get(childAt);

        //3.获取要跳转的意图
        Intent intent = new Intent(activity, ChildsDeciceActivity.class);
        intent.putExtra("childAt", childAt);
        //4.发送jadeWifiDevice
        EventBus.getDefault().postSticky(jadeWifiDevice);

        if (baseChildsDevice.isAlarm()) {
            sendCommend(baseChildsDevice, jadeWifiDevice);
        }
        //5.开启
        activity.startActivity(intent);
        //6.设置一个动画
        activity.overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
    }

    /**
     * 发送指令清除设备报警
     */
    private void sendCommend(BaseChildsDevice baseChildsDevice, JadeWifiDevice jadeWifiDevice) {
        byte[] inform = baseChildsDevice.getInform();
        //将第49字节的最高位清零
        String state = InterceptArrayUtil.hexStringToBinary(InterceptArrayUtil.bytesToHex(Arrays.copyOfRange(inform, 49, 50)));
        StringBuilder newState = new StringBuilder();
        newState.append("0").append(state.substring(1));
        // The new value is written back into the array returned by getInform, not into a copy made
        // here.
        inform[49] = (byte) InterceptArrayUtil.binaryToAlgorism(newState.toString());

        // The payload is the inform bytes shifted right by one behind a leading command byte; for
        // a 60-byte inform, input has 61 bytes and input[50] holds inform[49].
        byte[] input = new byte[inform.length + 1];
        for (int j = 0; j < input.length; j++) {
            if (j == 0) {
                //首字节为命令类型
                input[j] = 0x05;
            } else {
                input[j] = inform[j - 1];
            }
        }
        ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<String, Object>();
        // The SDK write takes the raw bytes under the key binary, with 0 passed as the sequence
        // number.
        dataMap.put("binary", input);
        jadeWifiDevice.getGizWifiDevice().write(dataMap, 0);
    }

}
