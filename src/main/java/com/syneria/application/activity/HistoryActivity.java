/*
 * Shows a device's history records in a pull-to-refresh list, working asynchronously through the
 * device's SDK connection. onCreate and onDownPullRefresh send a query with searchHistory, and
 * onLoadingMore sends one with loadMoreHistory. Replies arrive in deviceListener, which splits
 * each reply into 22-byte records and appends them to baseDevices. It then refreshes the adapter
 * and hides the list's header or footer. The adapter's getView passes each record to setItem,
 * which picks an icon and name from two type bytes. It fills up to three text lines from the
 * state, change and alarm bytes, using setTrigger to place each message in the first free line.
 */
package com.syneria.application.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syneria.application.R;
import com.syneria.application.utils.InterceptArrayUtil;
import com.syneria.application.view.mylistview.OnRefreshListener;
import com.syneria.application.view.mylistview.RefreshListView;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class HistoryActivity extends BaseActivity  implements View.OnClickListener,OnRefreshListener {
    private static final String TAG = "HistoryActivity";
    private GizWifiDevice device;
    private String did;
    private MyHistoryLvAdapter adapter;
    private TextView history_back;
    private RefreshListView lv_history;//自定义刷新的listview
    /**
     * Static, so its value is shared by every instance of this activity; the listener resets it to
     * -1 after hiding the header or footer.
     */
    private static int MODEL = -1;//-1初始，0下拉；1上拉
    /**
     * Lets the adapter be notified only once per request, so later packets before the next request
     * are added to the list without a redraw.
     */
    private boolean canNotify = true;
    /**
     * When true, the next reply replaces baseDevices with a new list; a pull-down sets it, while
     * load-more leaves it false so records are appended.
     */
    private boolean isFirst = true;//自定义baseDevices为重新装入数而重新初始化
    private int days = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_history);
        device = this.getIntent().getParcelableExtra("GizWifiDevice");
        // The listener must be set before searchHistory runs, or the reply to the first query
        // would not reach deviceListener; the intent must carry a non-null device.
        device.setListener(deviceListener);
        did = device.getDid();
        history_back = (TextView) findViewById(R.id.history_back);
        lv_history = (RefreshListView) findViewById(R.id.lv_history);
        adapter = new MyHistoryLvAdapter();
        lv_history.setAdapter(adapter);
        lv_history.setOnRefreshListener(this);
        history_back.setOnClickListener(this);
        // The first query sends the same request as a pull-down refresh.
        searchHistory();
    }
    @Override
    public void onDownPullRefresh() {
        // 下拉刷新
        canNotify = true;
        isFirst = true;
        MODEL = 0;
        searchHistory();
        Log.i(TAG, "onDownPullRefresh:下拉刷新");
    }

    @Override
    public void onLoadingMore() {
        // 上拉加载更多
        canNotify = true;
        MODEL = 1;
        // loadTime is raised before the request is built, so the first load-more asks with
        // loadTime 1.
        loadTime++;
        loadMoreHistory();
        Log.i(TAG, "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.history_back:
                finish();
                break;
        }

    }
    private class Holder {
        ImageView iv_item_history;
        TextView tv_item_history;
        TextView tv_time;
        TextView tv01;
        TextView tv02;
        TextView tv03;
    }
    /**
     * Each row is drawn straight from baseDevices; getItem and getItemId return placeholders and
     * are not used by getView.
     */
    private class MyHistoryLvAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // baseDevices stays null until the first reply, so the list is empty until then.
            return baseDevices == null ? 0 : baseDevices.size();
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
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(HistoryActivity.this, R.layout.item_history, null);
                holder = new Holder();
                holder.iv_item_history = (ImageView) convertView.findViewById(R.id.iv_item_history);
                holder.tv_item_history = (TextView) convertView.findViewById(R.id.tv_item_history);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv01 = (TextView) convertView.findViewById(R.id.tv01);
                holder.tv02 = (TextView) convertView.findViewById(R.id.tv02);
                holder.tv03 = (TextView) convertView.findViewById(R.id.tv03);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Odd rows get a gray background and even rows a white one, giving alternating
            // stripes.
            if (position % 2 == 1) {
                convertView.setBackgroundResource(R.color.gray02);
            } else {
                convertView.setBackgroundResource(R.color.white);
            }
            byte[] child = baseDevices.get(position);
            // Reused rows keep their old text, so the three status lines are cleared before
            // setItem fills them.
            holder.tv01.setText(null);
            holder.tv02.setText(null);
            holder.tv03.setText(null);
            // Bytes 17 and 18 of the record become a lowercase hex string, which is matched in
            // order below; the first match wins, and a record with no match keeps the icon and
            // name of its reused row.
            String type = InterceptArrayUtil.bytesToHex(Arrays.copyOfRange(child, 17, 19)).toLowerCase();
            if (type.contains("00 00")) {
                setItem(child, R.drawable.item_app, R.string.app, holder, true, type);
            } else if (type.contains("15 01")) {
                setItem(child, R.drawable.item_remot, R.string.sbykq, holder, true, type);
            } else if (type.contains("15 00")) {
                setItem(child, R.drawable.item_menci, R.string.mckg, holder, false, type);
            } else if (type.contains("0d 00")) {
                setItem(child, R.drawable.item_hongwai, R.string.rtgyq, holder, false, type);
            } else if (type.contains("28 00")) {
                setItem(child, R.drawable.item_yangan, R.string.ywcgq, holder, false, type);
            } else if (type.contains("2a 00")) {
                setItem(child, R.drawable.item_unknow, R.string.jscgq, holder, false, type);
            } else if (type.contains("2b 00")) {
                setItem(child, R.drawable.item_qigan, R.string.qtcgq, holder, false, type);
            } else if (type.contains("2c 00")) {
                setItem(child, R.drawable.item_unknow, R.string.jjcgq, holder, false, type);
            } else if (type.contains("2d 00")) {
                setItem(child, R.drawable.item_unknow, R.string.zdcgq, holder, false, type);
            }else if (type.contains("0f 01")) {
                setItem(child, R.drawable.item_remot, R.string.sbykq, holder, true, type);
            }else if (type.contains("1d 02")) {
                setItem(child, R.drawable.item_remot, R.string.sbykq, holder, true, type);
            }else if (type.contains("25 02")) {
                setItem(child, R.drawable.item_unknow, R.string.jh, holder, false, type);
            }
            return convertView;
        }
    }

    private List<byte[]> baseDevices;

    /**
     * Handles replies from the device: only successful binary data from the device whose did this
     * screen was opened with is used.
     */
    private GizWifiDeviceListener deviceListener = new GizWifiDeviceListener() {
        /** 用于设备接收订阅设备的数据 */
        @Override
        public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                if (dataMap.get("binary") != null) {
                    byte[] binary = (byte[]) dataMap.get("binary");
                    Log.i(TAG, "Binary data:" + InterceptArrayUtil.bytesToHex(binary));
                    if (TextUtils.equals(did, device.getDid())) {
                        // Masking with 0xFF reads the command byte as unsigned.
                        int cmd = binary[0] & 0xFF;
                        Log.i(TAG, "" + cmd + cmd + cmd + cmd + cmd);
                        switch (cmd) {
                            //如果接收到cmd=08的历史数据
                            case 8:
                                // Byte 3 holds the record count; records start at offset 4 and are
                                // 22 bytes each, e.g. with num 2 they are bytes 4–25 and 26–47.
                                byte num = binary[3];
                                // The first reply after onCreate or a pull-down replaces the list;
                                // later replies append to it.
                                if (isFirst) {
                                    baseDevices = new ArrayList<>();
                                    isFirst = false;
                                }
                                for (int j = 0; j < num; j++) {
                                    byte[] childs = Arrays.copyOfRange(binary, j * 22 + 4, (j + 1) * 22 + 4);
                                    baseDevices.add(childs);
                                    Log.i(TAG, j + "" + InterceptArrayUtil.bytesToHex(childs));
                                }
                                if (canNotify) {
                                    adapter.notifyDataSetChanged();
                                    canNotify = false;
                                }
                                // The header or footer is hidden only for the refresh mode that
                                // was started, and the mode is then cleared.
                                switch (MODEL) {
                                    case 0:
                                        lv_history.hideHeaderView();
                                        MODEL = -1;
                                        break;
                                    case 1:
                                        lv_history.hideFooterView();
                                        MODEL = -1;
                                        break;
                                }
                                break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Bit strings of the current record, rewritten by each setItem call and read only within it.
     */
    private String alarm;
    private String state;
    private String change;
    private int loadTime = 0;

    /**
     * Fills one row from one 22-byte record, setting the icon, name and time, then the status
     * lines. isSpecial picks between a byte-19 value lookup and bit-by-bit handling of bytes 19 to
     * 21.
     */
    private void setItem(byte[] child, int image, int name, Holder holder, boolean isSpecial, String type) {
        holder.iv_item_history.setImageResource(image);
        holder.tv_item_history.setText(name);
        // The record's time in seconds is read with byte4ToInt; because seconds is a long, seconds
        // * 1000 gives milliseconds without int overflow.
        long seconds = InterceptArrayUtil.byte4ToInt(child);
        // Bytes 21, 19 and 20 become alarm, state and change bit strings, read by character
        // position; index 7 is read, so each string must be at least 8 characters long.
        alarm = InterceptArrayUtil.hexStringToBinary(InterceptArrayUtil.bytesToHex(Arrays.copyOfRange(child, 21, 22)));
        state = InterceptArrayUtil.hexStringToBinary(InterceptArrayUtil.bytesToHex(Arrays.copyOfRange(child, 19, 20)));
        change = InterceptArrayUtil.hexStringToBinary(InterceptArrayUtil.bytesToHex(Arrays.copyOfRange(child, 20, 21)));
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
        holder.tv_time.setText(date);
        if (isSpecial) {
            // Byte 19 read as unsigned: values 0, 1 and 2 choose a text, and any other value
            // leaves tv01 empty unless the alarm bit is set.
            int t = child[19] & 0xff;
            switch (t) {
                case 0:
                    holder.tv01.setText(getString(R.string.set_cf));
                    break;
                case 1:
                    holder.tv01.setText(getString(R.string.set_in));
                    break;
                case 2:
                    holder.tv01.setText(getString(R.string.set_out));
                    break;
            }
            // A set alarm bit replaces whatever text the switch chose.
            if (alarm.charAt(7) == '1') {
                holder.tv01.setText(getString(R.string.alarm));
            }
        } else {
            Log.i(TAG, "setItem:" + change);
            // When none of the four watched change bits (1, 5, 6, 7) is set, only the alarm text
            // can appear.
            if ((change.charAt(1) == '0') && (change.charAt(5) == '0') && (change.charAt(6) == '0') && (change.charAt(7) == '0')) {
                if (alarm.charAt(7) == '1') {
                    holder.tv01.setText(getString(R.string.alarm));
                }
            }
            if (change.charAt(1) == '1') {  //如果当前布防状态变化了
                if (state.charAt(1) == '1') {
                    if (alarm.charAt(7) == '1') {
                        StringBuilder sb = new StringBuilder();
                        sb.append(getString(R.string.device_offline) + "" + getString(R.string.alarm));
                        holder.tv01.setText(sb);
                    } else {
                        holder.tv01.setText(getString(R.string.device_offline));
                    }
                }
                if (state.charAt(1) == '0') {
                    if (alarm.charAt(7) == '1') {
                        StringBuilder sb = new StringBuilder();
                        sb.append(getString(R.string.device_online) + "" + getString(R.string.alarm));
                        holder.tv01.setText(sb);
                    } else {
                        holder.tv01.setText(getString(R.string.device_online));
                    }
                }
            }
            if (change.charAt(5) == '1') {//如果当前电压状态变化了
                if (state.charAt(5) == '1') {
                    // If an earlier step already filled tv01, the voltage text goes to tv02;
                    // otherwise it takes tv01, with the alarm text added when the alarm bit is
                    // set.
                    if (!TextUtils.isEmpty(holder.tv01.getText().toString())) {
                        holder.tv02.setText(getString(R.string.device_low));
                        holder.tv02.setVisibility(View.VISIBLE);
                    } else {
                        if (alarm.charAt(7) == '1') {
                            StringBuilder sb = new StringBuilder();
                            sb.append(getString(R.string.device_low) + "" + getString(R.string.alarm));
                            holder.tv01.setText(sb);
                        } else {
                            holder.tv01.setText(getString(R.string.device_low));
                        }
                    }
                }
                if (state.charAt(5) == '0') {
                    if (!TextUtils.isEmpty(holder.tv01.getText().toString())) {
                        holder.tv02.setText(getString(R.string.device_high));
                        holder.tv02.setVisibility(View.VISIBLE);
                    } else {
                        if (alarm.charAt(7) == '1') {
                            StringBuilder sb = new StringBuilder();
                            sb.append(getString(R.string.device_high) + "" + getString(R.string.alarm));
                            holder.tv01.setText(sb);
                        } else {
                            holder.tv01.setText(getString(R.string.device_high));
                        }
                    }
                }
            }
            // The tamper and alarm-state texts go through setTrigger, which places them in the
            // first free line after any online or voltage text.
            if (change.charAt(6) == '1') {//如果当前防拆状态变化了
                if (state.charAt(6) == '1') {
                    setTrigger(getString(R.string.tamper_happen), holder, child);
                }
                if (state.charAt(6) == '0') {
                    setTrigger(getString(R.string.tamper_normal), holder, child);
                }
            }
            // Which text appears depends on the same type string as the row name; types with empty
            // branches add no text here.
            if (change.charAt(7) == '1') {//如果当前警报状态变化了
                if (state.charAt(7) == '1') {
                    if (type.contains("15 00")) {
                        setTrigger(getString(R.string.open), holder, child);
                    } else if (type.contains("0d 00")) {
                        setTrigger(getString(R.string.someone), holder, child);
                    } else if (type.contains("28 00")) {
                        setTrigger(getString(R.string.trigger), holder, child);
                    } else if (type.contains("2a 00")) {

                    }else if (type.contains("2b 00")) {
                        setTrigger(getString(R.string.trigger), holder, child);
                    } else if (type.contains("2c 00")) {

                    }else if (type.contains("2d 00")) {

                    }else if (type.contains("25 02")) {

                    }else if (type.contains("00 00")) {

                    }
                }
                if (state.charAt(7) == '0') {
                    if (type.contains("15 00")) {
                        setTrigger(getString(R.string.close), holder, child);
                    } else if (type.contains("0d 00")) {
                        setTrigger(getString(R.string.on_body), holder, child);
                    } else if (type.contains("28 00")) {
                        setTrigger(getString(R.string.untrigger), holder, child);
                    } else if (type.contains("2a 00")) {

                    }else if (type.contains("2b 00")) {
                        setTrigger(getString(R.string.untrigger), holder, child);
                    } else if (type.contains("2c 00")) {

                    }else if (type.contains("2d 00")) {

                    }else if (type.contains("25 02")) {

                    }else if (type.contains("00 00")) {

                    }
                }

            }
        }
    }

    /**
     * Puts text in tv01 if it is empty, else in tv02 if that is empty, else in tv03, overwriting
     * it. Only in the tv01 case is the alarm text added, when byte 21 equals exactly 1.
     */
    public void setTrigger(String text, Holder holder, byte[] child) {
        if (!TextUtils.isEmpty(holder.tv01.getText().toString())) {
            if (!TextUtils.isEmpty(holder.tv02.getText().toString())) {
                holder.tv03.setText(text);
                holder.tv03.setVisibility(View.VISIBLE);
            } else {
                holder.tv02.setText(text);
                holder.tv02.setVisibility(View.VISIBLE);
            }
        } else {
            if ((child[21] & 0xFF) == 1) {
                StringBuilder sb = new StringBuilder();
                sb.append(text + "" + getString(R.string.alarm));
                holder.tv01.setText(sb);
            } else {
                holder.tv01.setText(text);
            }
        }
    }

    /**
     * Sends the same request as searchHistory.
     */
    public void search(View view) {
        ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<>();
        dataMap.put("binary", new byte[]{0x07, 0x00, 0x01});
        device.write(dataMap, 0);
    }

    /**
     * Asks the device for history with bytes 0x07, 0x00, 0x01; the reply is handled in
     * deviceListener as command 8.
     */
    public void searchHistory() {
        ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<>();
        dataMap.put("binary", new byte[]{0x07, 0x00, 0x01});
        device.write(dataMap, 0);
    }

    /**
     * Builds the load-more request from loadTime: num = loadTime * 20 + 1. For example, loadTime 1
     * gives 21 in byte 2. loadTime 13 gives 261, which puts 261 - 255 = 6 in byte 1 and 255 in
     * byte 2.
     */
    public void loadMoreHistory() {
        byte[] input = new byte[]{0x07, 0x00, 0x00};
        int num = loadTime*20+1;
        if (num<=255){
            input[2] = (byte) num;
        }else {
            input[1] = (byte) (num-255);
            input[2] = (byte) 255;
        }
        ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<>();
        dataMap.put("binary", input);
        device.write(dataMap, 0);

    }
    /**
     * Every call to finish plays the back transition animations.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_back_in,R.anim.anim_back_out);
    }
}
