/*
 * Lists and edits the alarm phone numbers stored on a device, trading raw binary frames through
 * the device listener. Each time the screen resumes it writes a query (0x09). The device answers
 * with 0x0a, carrying a count and 17-byte records that replace phones and redraw the list. Adding,
 * deleting and changing the call/SMS flags each write an 18-byte 0x0b frame, and a 0x0c answer
 * triggers a fresh query so the list shows what the device holds. Swipe rows share
 * mUnClosedLayouts so that opening one row closes the others.
 */
package com.syneria.application.activity.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syneria.application.R;
import com.syneria.application.activity.BaseActivity;
import com.syneria.application.utils.InterceptArrayUtil;
import com.syneria.application.utils.ToastUtil;
import com.syneria.application.view.swipe.SwipeLayout;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 接收告警电话设置
 *
 */
public class SetPhoneActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SetPhontActivity";
    private TextView back;
    private GizWifiDevice device;
    private LinearLayout ll_add_phone;
    private ListView lv_alarm_phone;
    /**
     * Each entry is one 17-byte record as sent by the device: byte 0 is its index, byte 1 the
     * alert flags (0 none, 1 SMS, 2 call, 3 both) and bytes 2..16 the number.
     */
    private List<byte[]> phones = new ArrayList<>();
    private MyPhoneAdapter adapter;
    /**
     * Flag byte of the row last bound in getView; it is overwritten for every row.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alarm_phone);

        initDevices();
        initView();
    }

    @Override
    protected void onResume() {
        // Querying in onResume rather than onCreate reloads the list each time the screen returns
        // to the front, for example after the edit screen started below.
        super.onResume();
        // 查询指令
        findCommand();
    }

    // 初始化外部传进来的GizWifiDevice
    private void initDevices() {
        // The caller must pass the device under the extra GizWifiDevice; the listener is set here,
        // before onResume sends the first query.
        device = (GizWifiDevice) getIntent().getParcelableExtra("GizWifiDevice");
        device.setListener(deviceListener);
    }

    // Device的反馈
    private GizWifiDeviceListener deviceListener = new GizWifiDeviceListener() {
        @SuppressWarnings("unchecked")
        public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                // Only replies from this activity's device, matched by did, are handled; replies
                // from any other device are ignored.
                if (dataMap.get("binary") != null && TextUtils.equals(device.getDid(), SetPhoneActivity.this.device.getDid())) {
                    byte[] binary = (byte[]) dataMap.get("binary");
                    Log.i(TAG, "Binary data:" + InterceptArrayUtil.bytesToHex(binary));
                    int cmd = binary[0] & 0xff;
                    Log.i(TAG, "Binary data::" + cmd);
                    switch (cmd) {
                        // 电话信息
                        case 0x0a:
                            // Byte 2 is the number of records, which start at byte 3 and take 17
                            // bytes each: with a count of 2 the records are bytes 3..19 and
                            // 20..36. The list is cleared first, so the reply replaces what is
                            // shown rather than adding to it.
                            int leng = binary[2] & 0xff;
                            phones.clear();
                            // 解析电话个数
                            for (int j = 0; j < leng; j++) {
                                phones.add(Arrays.copyOfRange(binary, j * 17 + 3, (j + 1) * 17 + 3));
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        // 电话更改成功
                        case 0x0c:
                            // 查询电话指令
                            findCommand();
                            break;
                    }
                }
            }
        }
    };

    // 查询指令
    private void findCommand() {
        // A one-byte frame, 0x09, asks the device for its stored numbers; the answer arrives as
        // 0x0a in the listener.
        byte[] input = new byte[1];
        input[0] = 0x09;
        ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<String, Object>();
        dataMap.put("binary", input);
        device.write(dataMap, 0);
    }

    // 更改指令
    private void changeCommand(CheckBox cb_phone, CheckBox cb_sms, int position){
        // The flag byte is written into the stored record itself, so phones holds the new flags
        // before the device confirms them. The frame is 0x0b followed by the 17-byte record, 18
        // bytes in all; with call checked and SMS unchecked, byte 1 becomes 0x02.
        byte[] phone = phones.get(position);
        byte[] input = new byte[phones.get(position).length + 1];
        if (cb_phone.isChecked()) {
            if (cb_sms.isChecked()) {
                phone[1] = 0x03;
            } else {
                phone[1] = 0x02;
            }
        } else {
            if (cb_sms.isChecked()) {
                phone[1] = 0x01;
            } else {
                phone[1] = 0x00;
            }
        }
        for (int i = 0; i < input.length; i++) {
            if (i == 0) {
                input[i] = 0x0b;
            } else {
                input[i] = phone[i - 1];
            }
        }
        Log.i(TAG, "要更改的号码:" + InterceptArrayUtil.bytesToHex(input));
        ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<>();
        dataMap.put("binary", input);
        device.write(dataMap, 0);
    }

    // 新添加的电话号码
    private void addCommand(String s){
        // Frame for a new entry: 0x0b, the index at byte 1, flags 0x01 (SMS only) at byte 2, then
        // 15 zeroed bytes for the number.
        byte[] input = new byte[]{0x0b, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00};
        // index  序号
        // 序号尽量使用最小的未使用的序号
        int num = 0;
        // Picks the smallest index from 1 to 6 that no record uses: with records at indexes 1 and
        // 3 the result is 2. If all six are taken num stays 0, but onClick does not open the
        // dialog once six numbers exist.
        for (int i = 1; i <= 6; i++) {
            boolean used = false;
            for (int j = 0; j < phones.size(); j++) {
                int index = phones.get(j)[0];
                if (i == index) {
                    used = true;
                    break;
                }
            }
            if (used) {
                continue;
            } else {
                num = i;
                break;
            }
        }
        input[1] = (byte) num;
        // 复制电话号码
        byte[] bytes = s.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            input[i + 3] = bytes[i];
        }
        Log.i(TAG, "增加的电话号码:" + InterceptArrayUtil.bytesToHex(input));
        ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<>();
        dataMap.put("binary", input);
        device.write(dataMap, 0);
    }

    //删除指令
    private void deleteCommand(int position){
        byte[] bytes = phones.get(position);
        // Deletion uses the same 0x0b frame with the record's index and flags and a fixed filler
        // in the number field; the device's 0x0c answer then triggers a new query that reloads the
        // list.
        byte[] input = new byte[]{0x0b, 0x00, 0x00, 0x31, 0x31, 0x31, 0x31, 0x31, 0x31, 0x31, 0x31, 0x31, 0x31, 0x31, 0x31, 0x31, 0x31, 0x31};
        input[1] = bytes[0];
        input[2] = bytes[1];
        Log.i(TAG, "删除的电话号码:" + InterceptArrayUtil.bytesToHex(input));
        ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<>();
        dataMap.put("binary", input);
        device.write(dataMap, 0);
    }

    public void initView() {
        lv_alarm_phone = (ListView) findViewById(R.id.lv_alarm_phone);
        back = (TextView) findViewById(R.id.back);
        ll_add_phone = (LinearLayout) findViewById(R.id.ll_add_phone);
        adapter = new MyPhoneAdapter(this);
        lv_alarm_phone.setAdapter(adapter);

        back.setOnClickListener(this);
        ll_add_phone.setOnClickListener(this);
    }

    /**
     * Swipe rows that are open or opening; the listener below keeps this set so that opening one
     * row closes the others.
     */
    HashSet<SwipeLayout> mUnClosedLayouts = new HashSet<>();

    // 获取未关闭的数量
    public int getUnClosedCount() {
        return mUnClosedLayouts.size();
    }

    // 关闭所有的
    public void closeAllLayout() {
        // Closes each tracked row, then empties the set.
        if (mUnClosedLayouts.size() != 0) {
            for (SwipeLayout s : mUnClosedLayouts) {
                // 关闭
                s.close(true, false);
            }
            mUnClosedLayouts.clear();
        }
    }

    // item 滑动监听
    SwipeLayout.SwipeListener mSwipeListener = new SwipeLayout.SwipeListener() {
        @Override
        public void onStartOpen(SwipeLayout swipeLayout) {
            // Closing the other rows first keeps only one open at a time.
            closeAllLayout();
            mUnClosedLayouts.add(swipeLayout);
        }

        @Override
        public void onOpen(SwipeLayout swipeLayout) {
            mUnClosedLayouts.add(swipeLayout);
        }

        @Override
        public void onStartClose(SwipeLayout swipeLayout) {

        }

        @Override
        public void onClose(SwipeLayout swipeLayout) {
            mUnClosedLayouts.remove(swipeLayout);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.anim_back_in, R.anim.anim_back_out);
                break;
            // 设置发送消息的电话号码
            case R.id.ll_add_phone:
                // Six is the limit, which matches the index range 1..6 that addCommand picks from.
                if (phones.size() >= 6) {
                    ToastUtil.showToast(SetPhoneActivity.this, getString(R.string.tomore));
                } else {
                    // 添加新的电话
                    initDialog();
                }
                break;
        }
    }

    public void initDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_dialog_phone, (ViewGroup) findViewById(R.id.layout_dialog_phone));
        final EditText et_add_phone = (EditText) layout.findViewById(R.id.et_add_phone);
        builder.setView(layout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The trimmed input must be non-empty and at most 15 bytes, the size of a record's
                // number field; only then is the add frame written. The dialog closes in every
                // case.
                String s = et_add_phone.getText().toString().trim();
                if (TextUtils.isEmpty(s)) {
                    ToastUtil.showToast(SetPhoneActivity.this, getString(R.string.phone_hint));
                } else {
                    if (s.getBytes().length > 15) {
                        ToastUtil.showToast(SetPhoneActivity.this, getString(R.string.phone_tolong));
                    } else {
                        addCommand(s);
                    }
                }
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Rows come straight from phones by position; getItem and getItemId return fixed placeholders.
     */
    private class MyPhoneAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;

        public MyPhoneAdapter(Context context) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return phones != null ? phones.size() : 0;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SwipeLayout view;
            Holder holder = null;
            if (convertView == null) {
                convertView = View.inflate(SetPhoneActivity.this, R.layout.item_alarm_phone, null);
                holder = new Holder();
                holder.tv_item_phone = (TextView) convertView.findViewById(R.id.tv_item_phone);
                holder.cb_phone = (CheckBox) convertView.findViewById(R.id.cb_phone);
                holder.cb_sms = (CheckBox) convertView.findViewById(R.id.cb_sms);
                holder.bt_edit = (Button) convertView.findViewById(R.id.bt_edit);
                holder.bt_delete = (Button) convertView.findViewById(R.id.bt_delete);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // The root of item_alarm_phone is used as a SwipeLayout, so the row layout must keep
            // that type.
            view = (SwipeLayout) convertView;
            // Listeners are set on every bind and not only when a row is inflated, so a recycled
            // view acts on its current position. The close without animation below clears any open
            // state left from the row's earlier use.
            view.getFrontView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (view.getCurrentStatus() == SwipeLayout.Status.Close) {
                        view.open();
                    } else if (view.getCurrentStatus() == SwipeLayout.Status.Open) {
                        view.close();
                    }
                }
            });
            // 还原关闭状态
            view.close(false, false);
            // 添加SwipeListener监听
            view.setSwipeListener(mSwipeListener);

            final byte[] phone = phones.get(position);
            // Bytes 2..16 of the record hold the number shown as text.
            holder.tv_item_phone.setText(InterceptArrayUtil.setString(Arrays.copyOfRange(phone, 2, 17)));
            type = phone[1] & 0xff;

            // Flag values outside 0..3 match no case and leave the boxes as the recycled view had
            // them.
            switch (type) {
                case 0x01:
                    holder.cb_phone.setChecked(false);
                    holder.cb_sms.setChecked(true);
                    break;
                case 0x02:
                    holder.cb_phone.setChecked(true);
                    holder.cb_sms.setChecked(false);
                    break;
                case 0x03:
                    holder.cb_phone.setChecked(true);
                    holder.cb_sms.setChecked(true);
                    break;
                case 0x00:
                    holder.cb_phone.setChecked(false);
                    holder.cb_sms.setChecked(false);
                    break;
            }
            // 编辑
            holder.bt_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SetPhoneActivity.this, SetPhoneActivity02.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("GizWifiDevice", device);
                    intent.putExtras(bundle);
                    // The raw 17-byte record goes to the edit screen along with the device.
                    intent.putExtra("editPhone", phone);
                    startActivity(intent);
                }
            });
            // A final copy of the holder, for use inside the listeners below.
            final Holder capturedHolder = holder;
            // 接电话
            holder.cb_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time the click listener runs the box has already toggled, so both
                    // branches send the new state of both boxes.
                    if ( capturedHolder.cb_phone.isChecked()) {
                        changeCommand(capturedHolder.cb_phone, capturedHolder.cb_sms, position);
                    } else {
                        changeCommand(capturedHolder.cb_phone, capturedHolder.cb_sms, position);
                    }
                }
            });
            // 接信息
            holder.cb_sms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (capturedHolder.cb_sms.isChecked()) {
                        changeCommand(capturedHolder.cb_phone, capturedHolder.cb_sms, position);
                    } else {
                        changeCommand(capturedHolder.cb_phone, capturedHolder.cb_sms, position);
                    }
                }
            });
            // 删除
            holder.bt_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the delete frame for this row; the row stays until the device's 0x0c
                    // answer reloads the list.
                    deleteCommand(position);
                }
            });

            return view;
        }
    }

    /**
     * Caches a row's views so that recycled rows skip findViewById.
     */
    private class Holder {
        TextView tv_item_phone;
        CheckBox cb_phone;
        CheckBox cb_sms;
        Button bt_edit;
        Button bt_delete ;
    }

}
