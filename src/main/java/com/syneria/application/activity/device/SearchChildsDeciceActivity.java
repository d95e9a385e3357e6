/*
 * Shows the sub-devices a gateway reports during a 60 second search. On creation it reads the
 * gateway from the intent, sets a listener, subscribes if needed and writes an enrolling command.
 * A Timer then posts one tick per second to a main-thread Handler, which advances a round progress
 * bar until the count reaches zero. Each successful binary reply whose first byte is 1 is split
 * into 49-byte records that are added to childlist, and then the list and the count label refresh.
 * The adapter names each row from two type bytes inside its record.
 */
package com.syneria.application.activity.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syneria.application.R;
import com.syneria.application.activity.BaseActivity;
import com.syneria.application.bean.JadeWifiDevice;
import com.syneria.application.utils.InterceptArrayUtil;
import com.syneria.application.view.RoundProgressBar;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 添加子设备页面
 */
public class SearchChildsDeciceActivity extends BaseActivity {
    
    private static final String TAG = "SearchChildsDeciceActivity";

    /**
     * Message code the timer thread posts to the handler once per second.
     */
    public static final int TICK_TIME = 1;  //计时消息
    private JadeWifiDevice jadeDevice;
    private GizWifiDevice device;
    private TextView back;
    private ListView lv_serach_childs;
    private MyChildAdapter adapter;
    /**
     * One raw 49-byte record per sub-device found, in the order the replies arrived; the listener
     * writes it and the adapter reads it.
     */
    private ArrayList<byte[]> childlist;
    private TextView tv_number;
    private RoundProgressBar rpbConfig;
    /**
     * Seconds left in the search; startTimer resets it to 60 and each tick takes one off.
     */
    int secondleft = 60;
    Timer timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_serach_childs);

        // 初始化View
        back = (TextView)findViewById(R.id.back);
        lv_serach_childs = (ListView)findViewById(R.id.lv_serach_childs);
        tv_number = (TextView)findViewById(R.id.tv_number);
        rpbConfig = (RoundProgressBar) findViewById(R.id.rpbConfig);

        // The list and adapter must exist before initDevice runs, because the listener that
        // initDevice registers writes into both.
        childlist = new ArrayList<>();
        adapter = new MyChildAdapter();
        lv_serach_childs.setAdapter(adapter);

        initDevice();
        startTimer();

        //返回键退出
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_back_in, R.anim.anim_back_out);
            }
        });

    }

    // 初始化外部传进来的Jadedevice
    private void initDevice(){
        // 获取jadeDevice
        jadeDevice = getIntent().getParcelableExtra("JadeDevice");
        // The caller must put a JadeWifiDevice under the extra JadeDevice; without it jadeDevice
        // is null and the lines below throw.
        Log.i(TAG, "initDevice:" + jadeDevice);
        // 获取giwifidevice
        device = jadeDevice.getGizWifiDevice();
        // 设置device监听
        device.setListener(deviceListener);
        // 订阅设备
        if (!device.isSubscribed()) {
            // The listener is already set at this point, so replies to the command written below
            // go to it.
            device.setSubscribe(true);
        }

        // 子设备搜索指令
        childCommand();
    }

    /**
     * Created on the main thread together with the activity, so ticks sent from the Timer's
     * background thread are handled here, where the progress bar may be touched.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TICK_TIME:
                    secondleft--;
                    // Progress is the share of the 60 seconds used, as a percentage: after the
                    // first tick secondleft is 59, giving 1 * 100/60 ≈ 1.67, and at zero it
                    // reaches 100.
                    rpbConfig.setProgress((60 - secondleft) * (100d / 60));
                    // The timer is cancelled here, when the countdown reaches zero, or when the
                    // screen is destroyed.
                    if (secondleft <= 0)
                        timer.cancel();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is created in onCreate, so it is set by now; cancelling it stops ticks once
        // the screen is gone.
        timer.cancel();
    }

    // 子设备搜索指令
    private void childCommand(){
        // Writes a data point map with enrolling set to 1, tagged with sn 7; the answers are read
        // from the binary key in the listener.
        int sn = 7;
        ConcurrentHashMap<String, Object> command = new ConcurrentHashMap<String, Object>();
        command.put("enrolling", 1);
        device.write(command, sn);
    }

    // 反馈监听
    private GizWifiDeviceListener deviceListener = new GizWifiDeviceListener() {
        @SuppressWarnings("unchecked")
        public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                // Replies without a binary entry are ignored; the first byte of the payload
                // selects the command.
                if (dataMap.get("binary") != null){
                    byte[] binary = (byte[]) dataMap.get("binary");
                    Log.i(TAG, "Binary data:" + InterceptArrayUtil.bytesToHex(binary));
                    int cmd = binary[0] & 0xff;
                    Log.i(TAG, "iiiiiiii:::" + cmd);
                    switch (cmd) {
                        case 1:
                            // The bytes after the command byte hold whole 49-byte records, and
                            // integer division drops any tail. A 99-byte reply gives (99 - 1) / 49
                            // = 2 records, at bytes 1..49 and 50..98; a 60-byte reply gives one
                            // record and 10 ignored bytes.
                            int lenth = (binary.length - 1) / 49;
                            // 子设备的长度不为零
                            if (lenth != 0) {
                                // 遍历获取子设置的个数
                                for (int j = 0; j < lenth; j++) {
                                    byte[] bytes = Arrays.copyOfRange(binary, (j * 49) + 1, ((j+1) * 49) + 1);
                                    Log.i(TAG, "bytesbytesbytes:" + InterceptArrayUtil.bytesToHex(bytes));
                                    // Records are only appended here and nothing clears childlist,
                                    // so every reply adds to the rows already shown.
                                    childlist.add(bytes);
                                }
                                adapter.notifyDataSetChanged();
                                tv_number.setText(childlist.size()+"");
                            }
                            break;
                    }
                }
            } else {
                // Failed results are only logged; the list stays as it is.
                Log.i(TAG, "didReceiveData:"+result);
            }
        }

    };

    // 开启定时发送
    public void startTimer(){
        // Resets the countdown before scheduling; the first tick comes one second after this call
        // and then one each second.
        secondleft = 60;
        // 定时
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = TICK_TIME;
                handler.sendMessage(msg);
            }
        }, 1000, 1000);
    }

    /**
     * Rows are identified only by position; getItem and getItemId return fixed placeholders.
     */
    private class MyChildAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return childlist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChildHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(SearchChildsDeciceActivity.this, R.layout.item_search_childs, null);
                holder = new ChildHolder();
                holder.iv_item_childs = (ImageView)convertView.findViewById(R.id.iv_item_childs);
                holder.tv_item_childs = (TextView)convertView.findViewById(R.id.tv_item_childs);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            // Bytes 15 and 16 of a record hold the type code. They are turned into lowercase hex
            // text and checked against the two-byte patterns below in order, so the first pattern
            // found wins.
            byte[] type = Arrays.copyOfRange(childlist.get(position), 15, 17);
            String tp = InterceptArrayUtil.bytesToHex(type).toLowerCase();
            Log.i(TAG, "getView:" + tp);
            // A recycled row is first reset to the unknown text and icon, so a type that matches
            // no branch shows as unknown. The 28..2d, 25 02 and 00 00 branches set only text and
            // keep the unknown icon.
            holder.tv_item_childs.setText(getString(R.string.unknow));
            holder.iv_item_childs.setImageResource(R.drawable.item_unknow);
            if (tp.contains("15 01")){
                holder.tv_item_childs.setText(getString(R.string.sbykq));
                holder.iv_item_childs.setImageResource(R.drawable.item_remot);
            }else if (tp.contains("15 00")) {
                holder.tv_item_childs.setText(getString(R.string.mckg));
                holder.iv_item_childs.setImageResource(R.drawable.item_menci);
            }else if (tp.contains("0d 00")) {
                holder.tv_item_childs.setText(getString(R.string.rtgyq));
                holder.iv_item_childs.setImageResource(R.drawable.item_hongwai);
            }else if (tp.contains("28 00")) {
                holder.tv_item_childs.setText(getString(R.string.ywcgq));
            }else if (tp.contains("2a 00")) {
                holder.tv_item_childs.setText(getString(R.string.jscgq));
            }else if (tp.contains("2b 00")) {
                holder.tv_item_childs.setText(getString(R.string.qtcgq));
            }else if (tp.contains("2c 00")) {
                holder.tv_item_childs.setText(getString(R.string.jjcgq));
            }else if (tp.contains("2d 00")) {
                holder.tv_item_childs.setText(getString(R.string.zdcgq));
            }else if(tp.contains("0f 01")) {
                holder.tv_item_childs.setText(getString(R.string.sbykq));
                holder.iv_item_childs.setImageResource(R.drawable.item_remot);
            }else if (tp.contains("1d 02")) {
                holder.tv_item_childs.setText(getString(R.string.sbykq));
                holder.iv_item_childs.setImageResource(R.drawable.item_remot);
            }else if (tp.contains("25 02")) {
                holder.tv_item_childs.setText(getString(R.string.jh));
            }else if (tp.contains("00 00")){
                holder.tv_item_childs.setText(getString(R.string.unknow));
            }


            return convertView;
        }
    }

    /**
     * Caches a row's icon and label so that recycled rows skip findViewById.
     */
    private class ChildHolder{
        ImageView iv_item_childs;
        TextView tv_item_childs;
    }
}
