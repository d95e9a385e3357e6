/*
 * Builds the page that lists the user's bound devices, each row showing its arm state, an alarm
 * blink and the child devices parsed from that device's binary reports. initView inflates the
 * layout and registers with EventBus. initData then subscribes every bound device, sends each a
 * child-list request and installs the adapter, row-click and swipe-refresh handlers. Replies come
 * back through didReceiveData, which updates arm state, alarm and child lists on the inherited
 * jadeBoundList and posts NOTIFY to the handler. The fields device, record and isItemClick are
 * shared between the click handlers and that callback, and device lists posted on EventBus rerun
 * the same subscribe-and-request sequence.
 */
package com.syneria.application.base.imp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syneria.application.R;
import com.syneria.application.activity.add.ChooseChildsTypeActivity;
import com.syneria.application.activity.device.MainActivity;
import com.syneria.application.activity.device.SearchChildsDeciceActivity;
import com.syneria.application.adapter.MyChildsClickListener;
import com.syneria.application.base.BasePager;
import com.syneria.application.bean.BaseChildsDevice;
import com.syneria.application.bean.FireSensorDevice;
import com.syneria.application.bean.GasSensingDevice;
import com.syneria.application.bean.HumanBodySensorDevice;
import com.syneria.application.bean.JadeWifiDevice;
import com.syneria.application.bean.MagnetometerDevice;
import com.syneria.application.bean.RemoteControlDevice;
import com.syneria.application.bean.SirenDevice;
import com.syneria.application.bean.UnknownDevice;
import com.syneria.application.utils.InterceptArrayUtil;
import com.syneria.application.utils.ListUtils;
import com.syneria.application.view.RefreshableView;
import com.syneria.application.view.expandableLayout.ExpandableLayoutListView;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 页面01的代码
 * */
public class OnlinePager extends BasePager implements View.OnClickListener {

    private static final String TAG = "OnlinePager";
    /**
     * True from a row click until the next command-4 binary report is handled. While it is set,
     * binary reports from devices other than device are dropped and record is not recomputed from
     * the reporting device.
     */
    private boolean isItemClick;
    /**
     * Holds the child list of the row most recently bound in getView; each row overwrites it, so
     * it reflects only the last row drawn.
     */
    private List<BaseChildsDevice> childsDeviceList;
    private Pager01ListViewAdapter adapter;
    /**
     * Arm state written by itemsendCommand: 0 from the undefend button, 1 from indefend, 2 from
     * outdefend. Every armState report in didReceiveData also overwrites it.
     */
    public int STATE=0; 
    private ExpandableLayoutListView lv_pager01;
    private FrameLayout fl_none_device;
    /**
     * Row chosen by the last list click; the child-list request is sent to it.
     */
    private JadeWifiDevice jadeWifiDevice;
    /**
     * Target of arm-state writes and history requests: the first bound device after initData, then
     * the device of the last clicked row. onEvent fills it only while it is still null.
     */
    private GizWifiDevice device;
    private RadioGroup rg_group;
    private RadioButton rb_undefend;
    private RadioButton rb_history;
    private RadioButton rb_outdefend;
    private RadioButton rb_indefend;
    /**
     * Index into jadeBoundList under which the next child-list report is stored, or -1 for none;
     * it is reset to -1 after each command-4 report.
     */
    private int record=-1;

    public OnlinePager(Activity activity, List<GizWifiDevice> deviceslist,
            SharedPreferences spf, List<String> productKeyList) {
        super(activity, deviceslist, spf, productKeyList);
    }

    @Override
    public View initView() {
        //获取主页面
        View view=View.inflate(mActivity, R.layout.pager_online, null);
        fl_none_device = (FrameLayout) view.findViewById(R.id.fl_none_device);
        lv_pager01 = (ExpandableLayoutListView) view.findViewById(R.id.lv_pager01);
        refreshableView = (SwipeRefreshLayout)  view.findViewById(R.id.refreshable_view);
        rg_group = (RadioGroup) view.findViewById(R.id.rg_group);
        rb_undefend = (RadioButton) view.findViewById(R.id.rb_undefend);
        rb_outdefend = (RadioButton) view.findViewById(R.id.rb_outdefend);
        rb_indefend = (RadioButton) view.findViewById(R.id.rb_indefend);
        rb_history = (RadioButton) view.findViewById(R.id.rb_history);
        rb_undefend.setOnClickListener(this);
        rb_outdefend.setOnClickListener(this);
        rb_indefend.setOnClickListener(this);
        rb_history.setOnClickListener(this);
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        upData();
        if(jadeBoundList.isEmpty()){
            fl_none_device.setVisibility(View.VISIBLE);
            rg_group.setVisibility(View.GONE);
        }else{
            fl_none_device.setVisibility(View.GONE);
            rg_group.setVisibility(View.VISIBLE);
            device = this.jadeBoundList.get(0).getGizWifiDevice();
        }
        // Listeners and subscriptions must be set before findChilds writes, so that the replies
        // reach didReceiveData.
        setSubscription(jadeBoundList);
        findChilds(jadeBoundList);
        Log.i("MainActivity", "在OnlinePagerOnlinePager里"
                + "的已绑定的设备:" + jadeBoundList.size());
        // The adapter reads jadeBoundList directly, so changes to that list appear on the next
        // notifyDataSetChanged.
        adapter = new Pager01ListViewAdapter();
        lv_pager01.setAdapter(adapter);
        lv_pager01.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Emptying the stored child list in place before the request makes any non-empty
                // reply differ in size, so didReceiveData replaces the list and posts NOTIFY. For
                // example, a row holding 3 children is cleared to 0, and a reply of 3 gives sizes
                // 0 and 3, so the new list is stored. A null list stays null.
                if(jadeBoundList.get(position).getChildsDeviceList()!=null){
                jadeBoundList.get(position).getChildsDeviceList().clear();
                }
                // Marks the clicked row as the target for the next child-list report. isItemClick
                // makes didReceiveData ignore reports from other devices until then.
                record=position;
                isItemClick=true;
                jadeWifiDevice = jadeBoundList.get(position);
                // device is switched to the clicked row right after the request is written, so
                // later arm and history commands go to this row as well.
                findCommand(jadeWifiDevice);
                device = jadeWifiDevice.getGizWifiDevice();
            }
        });
        // Both scheme colors use the same resource, so the refresh indicator shows one color.
        refreshableView.setColorSchemeColors(mActivity.getResources().getColor(R.color.tittle),mActivity.getResources().getColor(R.color.tittle));
        refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Asks the SDK for the bound list again. CANCEL is posted 2.5 s later whether
                // or not the list has arrived.
                GizWifiSDK.sharedInstance().getBoundDevices(uid, token,productKeyList);
                handler.sendEmptyMessageDelayed(CANCEL, 2500);
            }
        });

    }

    @Override
    public void setNotify() {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
        
    }
    @Override
    public void onClick(View v) {
        // Each arm button stores its own value in STATE immediately before writing, so the value
        // sent is always the tapped button's even if a report has changed STATE since.
        switch (v.getId()) {
            case R.id.rb_undefend:
                STATE=0;
                itemsendCommand();
                break;
            case R.id.rb_outdefend:
                STATE=2;
                itemsendCommand();
                break;
            case R.id.rb_indefend:
                STATE=1;
                itemsendCommand();
                break;
            case R.id.rb_history:
                // The history request carries the currently chosen device in msg.obj, with what
                // HISTORY.
                Message msg = new Message();
                msg.obj=device;
                msg.what=HISTORY;
                handler.sendMessage(msg);
                break;
            default:
                break;
        }
    }
    /**
     * Requests the bound list and then blocks the calling thread for 500 ms; exceptions from
     * either call are printed and swallowed.
     */
    private class MyPullToRefreshListener implements RefreshableView.PullToRefreshListener {

        @Override
        public void onRefresh() {


            try {
                // The request result is not read here; it is only the SDK call.
                GizWifiSDK.sharedInstance().getBoundDevices(uid, token, productKeyList);
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * A single holder reference kept on the pager and reassigned by every getView call; it is
     * valid only for the row currently being bound.
     */
    Holder holder;
    /**
     * 适配器
     * */
    private class Pager01ListViewAdapter extends BaseAdapter {
        /**
         * Shadows the pager's jadeWifiDevice: it holds the row being bound, not the clicked row.
         */
        private JadeWifiDevice jadeWifiDevice;

        @Override
        public int getCount() {
            return jadeBoundList.size();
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
        public View getView(final int position, View convertView,
                final ViewGroup parent) {
            // A recycled row keeps its Holder in its view tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                convertView = View.inflate(mActivity, R.layout.view_row, null);
                holder = new Holder();
                holder.item_wg = (ImageView) convertView.findViewById(R.id.item_wg);
                holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
                holder.tv_childs = (TextView) convertView.findViewById(R.id.tv_childs);
                holder.item_set = (Button) convertView.findViewById(R.id.item_set);
                holder.iv_item_jh = (ImageView)convertView.findViewById(R.id.iv_item_jh);
                holder.tv_item_defend = (TextView) convertView.findViewById(R.id.tv_item_defend);
                holder.bt_tosear = (LinearLayout) convertView.findViewById(R.id.bt_tosear);
                holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
                holder.tv_divider= (TextView) convertView.findViewById(R.id.tv_divider);
                convertView.setTag(holder);
            }
            // Every view in the row is set on each call, because a recycled view still carries the
            // previous row's texts, visibility and animation.
            jadeWifiDevice = jadeBoundList.get(position);
            GizWifiDevice device = jadeWifiDevice.getGizWifiDevice();
            setName(device,holder);
            // A recycled row may still be blinking from an alarmed device, so the no-alarm branch
            // clears the animation as well as hiding the icon.
            if(jadeWifiDevice.isAlarm()){
                holder.iv_item_jh.setVisibility(View.VISIBLE);
                //启动闪动动画
                starAnimation(jadeWifiDevice.isAlarm(),holder.iv_item_jh);
            }else{
                holder.iv_item_jh.setVisibility(View.GONE);
                //关闭闪动动画
                starAnimation(jadeWifiDevice.isAlarm(),holder.iv_item_jh);
            }
                // getTYPE values 0, 1 and 2 match the armState values stored by didReceiveData;
                // any other value shows the unknown label.
                switch (jadeWifiDevice.getTYPE()) {
                case 0:
                        holder.tv_item_defend.setText(mActivity.getString(R.string.set_cf));
                    break;
                case 1:
                        holder.tv_item_defend.setText(mActivity.getString(R.string.set_in));
                   break;
                case 2:
                        holder.tv_item_defend.setText(mActivity.getString(R.string.set_out));
                    break;
                default:
                        holder.tv_item_defend.setText(mActivity.getString(R.string.set_unknow));
                    break;
                }
            childsDeviceList = jadeWifiDevice.getChildsDeviceList();
            if (childsDeviceList != null) {
                holder.tv_childs.setText(mActivity.getString(R.string.item_childs)
                        + childsDeviceList.size());
                    // The child section is rebuilt from scratch on each call: old views are
                    // removed, then one divider and one inflated item are added per child, so 2
                    // children give 4 views in ll_content.
                    holder.ll_content.removeAllViews();
                    for (int i = 0; i < childsDeviceList.size(); i++) {
                        View chidls_item = View.inflate(mActivity, R.layout.item_childs_lv, null);
                        ImageView iv_item_childs = (ImageView) chidls_item
                                .findViewById(R.id.iv_item_childs);
                        TextView tv_item_childs = (TextView) chidls_item
                                .findViewById(R.id.tv_item_childs);
                        TextView tv_item_childs_tp = (TextView) chidls_item
                                .findViewById(R.id.tv_item_childs_tp);
                        TextView tv_child_onoff = (TextView) chidls_item
                                .findViewById(R.id.tv_child_onoff);
                        LinearLayout ll_child_alarm_bak = (LinearLayout)
                                chidls_item.findViewById(R.id.ll_child_alarm_bak);
                        BaseChildsDevice baseChildsDevice =childsDeviceList.get(i);
                        //在线离线的修改
                        if (baseChildsDevice.isOnline) {
                            tv_child_onoff.setText(mActivity.getString(R.string.online));
                            tv_child_onoff.setBackgroundResource(R.drawable.tv_child_item01);
                        } else {
                            tv_child_onoff.setText(mActivity.getString(R.string.offline));
                            tv_child_onoff.setBackgroundResource(R.drawable.tv_child_item02);
                        }
                        // Child alarm areas use INVISIBLE rather than GONE, so they keep their
                        // space when no alarm is present.
                        if (baseChildsDevice.isAlarm()) {
                            ll_child_alarm_bak.setVisibility(View.VISIBLE);
                            //启动闪动动画
                            starAnimation(baseChildsDevice.isAlarm(),
                                    ll_child_alarm_bak);
                        } else {
                            ll_child_alarm_bak.setVisibility(View.INVISIBLE);
                            //关闭闪动动画
                            starAnimation(baseChildsDevice.isAlarm(),
                                    ll_child_alarm_bak);
                        }
                        // Each subclass branch passes the same image, name and alias getters. A
                        // child of any other class gets no icon or text set and shows the inflated
                        // layout's defaults.
                        if (baseChildsDevice instanceof HumanBodySensorDevice) {
                            HumanBodySensorDevice baseChildsDevice1 = (HumanBodySensorDevice) baseChildsDevice;
                            setChildsItem(iv_item_childs, tv_item_childs_tp, tv_item_childs,
                                    baseChildsDevice1.getImage(),baseChildsDevice1.getName(), baseChildsDevice1.getAlias());
                        } else if (baseChildsDevice instanceof MagnetometerDevice) {
                            MagnetometerDevice baseChildsDevice1 = (MagnetometerDevice) baseChildsDevice;
                            setChildsItem(iv_item_childs, tv_item_childs_tp, tv_item_childs,
                                    baseChildsDevice1.getImage(),baseChildsDevice1.getName(), baseChildsDevice1.getAlias());
                        }else if (baseChildsDevice instanceof RemoteControlDevice) {
                            RemoteControlDevice baseChildsDevice1 = (RemoteControlDevice) baseChildsDevice;
                            setChildsItem(iv_item_childs, tv_item_childs_tp, tv_item_childs,
                                    baseChildsDevice1.getImage(),baseChildsDevice1.getName(), baseChildsDevice1.getAlias());
                        }else if (baseChildsDevice instanceof GasSensingDevice) {
                            GasSensingDevice baseChildsDevice1 = (GasSensingDevice) baseChildsDevice;
                            setChildsItem(iv_item_childs, tv_item_childs_tp, tv_item_childs,
                                    baseChildsDevice1.getImage(),baseChildsDevice1.getName(), baseChildsDevice1.getAlias());
                        }else if (baseChildsDevice instanceof FireSensorDevice) {
                            FireSensorDevice baseChildsDevice1 = (FireSensorDevice) baseChildsDevice;
                            setChildsItem(iv_item_childs, tv_item_childs_tp, tv_item_childs,
                                    baseChildsDevice1.getImage(),baseChildsDevice1.getName(), baseChildsDevice1.getAlias());
                        }else if (baseChildsDevice instanceof SirenDevice) {
                            SirenDevice baseChildsDevice1 = (SirenDevice) baseChildsDevice;
                            setChildsItem(iv_item_childs, tv_item_childs_tp, tv_item_childs,
                                    baseChildsDevice1.getImage(),baseChildsDevice1.getName(), baseChildsDevice1.getAlias());
                        }else if (baseChildsDevice instanceof UnknownDevice) {
                            UnknownDevice baseChildsDevice1 = (UnknownDevice) baseChildsDevice;
                            setChildsItem(iv_item_childs, tv_item_childs_tp, tv_item_childs,
                                    baseChildsDevice1.getImage(),baseChildsDevice1.getName(), baseChildsDevice1.getAlias());
                        }
                        // Each child is stamped with its index, and the listener receives the row
                        // and child index so it can locate the child through jadeBoundList.
                        childsDeviceList.get(i).setPosition(i);
                        View divider = View.inflate(mActivity, R.layout.listview_divider, null);
                        holder.ll_content.addView(divider);
                        holder.ll_content.addView(chidls_item);
                        chidls_item.setOnClickListener(new MyChildsClickListener(mActivity, jadeBoundList, position,i));
                    }
            }else {
                // With no child list, the section is emptied and the count shows 0.
                holder.ll_content.removeAllViews();
                holder.tv_childs.setText(mActivity.getString(R.string.item_childs)
                        + "0");
            }
            holder.item_set.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The device is looked up by position when the button is clicked, not when the
                    // row is bound.
                    GizWifiDevice device = jadeBoundList.get(position)
                            .getGizWifiDevice();
                    // The device is subscribed before TOCONTROL is sent, so its settings screen
                    // can receive data.
                    if (! device.isSubscribed()) {
                        device.setSubscribe(true);
                        Log.i(TAG, "onClick:里面设置了订阅");
                    }
                    Message msg =new Message();
                    msg.what=TOCONTROL;
                    msg.obj=device;
                    handler.sendMessage(msg);
                }
            });

            holder.bt_tosear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // device here is the row's GizWifiDevice captured from getView, not the pager
                    // field. When its product name contains the compared text,
                    // ChooseChildsTypeActivity opens directly; otherwise the confirm dialog leads
                    // to SearchChildsDeciceActivity. Both receive the row's JadeWifiDevice as the
                    // parcelable extra JadeDevice.
                    if(device.getProductName().contains("YOUR_PRODUCT_KEY")){
                        Intent intent = new Intent
                                (mActivity,ChooseChildsTypeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("JadeDevice", jadeBoundList.get(position));
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.anim_in,
                                R.anim.anim_out);
                    }else{
                        showDg(position);
                    }
                }
            });
            return convertView;
        }
    }
    /**
     * The dialog is not cancelable, so the user must choose OK or CANCEL, and CANCEL only
     * dismisses it.
     */
    private void showDg(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                mActivity);
        builder.setTitle(mActivity.getString(R.string.add_childs));
        builder.setMessage(mActivity.getString(R.string.add_childs_info));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row is read from jadeBoundList when OK is pressed, so a list change while
                // the dialog is open yields whichever device is then at that index.
                JadeWifiDevice device = jadeBoundList.get(position);
                Intent intent = new Intent
                        (mActivity,SearchChildsDeciceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("JadeDevice", device);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.anim_in,
                        R.anim.anim_out);
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(false);
        builder.show();
    }
    /**
     * 获取子设备个数
     * */
    private void findChilds(ArrayList<JadeWifiDevice> jadeBoundList) {
        for (int i = 0; i < jadeBoundList.size(); i++) {
            JadeWifiDevice jadeWifiDevice = jadeBoundList.get(i);
            findCommand(jadeWifiDevice);
        }
    }

    /**
     * Views of one list row, stored in the row's tag so they can be reused when the row is
     * recycled.
     */
    private class Holder {
        LinearLayout ll_content;
        LinearLayout bt_tosear;
        TextView tv_childs;
        ImageView item_wg;
        TextView item_name;
        ImageView iv_item_jh;

        TextView tv_divider;
        Button item_set;
        TextView tv_item_defend;
    }

    /**
     * 设置子设备条目的图标和名称
     * */
    public void setChildsItem(ImageView iv_item_childs,
            TextView tv_item_childs_tp, TextView tv_item_childs, int image,
            String name, String alias) {
        // The type label always shows name. The main label shows alias, falling back to name when
        // alias is null or empty.
        iv_item_childs.setImageResource(image);
        tv_item_childs_tp.setText(name);
        if (TextUtils.isEmpty(alias)) {
            tv_item_childs.setText(name);
        } else
            tv_item_childs.setText(alias);
    }
    /**
     * 回调数据
     * */
    @Override
    public void didReceiveData(GizWifiErrorCode result,
            GizWifiDevice device,
            ConcurrentHashMap<String, Object> dataMap, int sn) {
        // Only successful callbacks are handled. One map may carry alerts, data and binary
        // together; they are processed in that order, with alerts logged first and shown as toasts
        // at the end.
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            if(dataMap.get("alerts") != null){
                ConcurrentHashMap<String, Object> alterMap = (ConcurrentHashMap<String, Object>) dataMap
                        .get("alerts");
                StringBuilder sb = new StringBuilder();
                // sb grows with every key and is logged after each append, so each log line
                // repeats the earlier keys.
                for (String key : alterMap.keySet()) {
                    sb.append(key + "  :" + alterMap.get(key) + "\r\n");
                    Log.i(TAG, "设备报警数据点didReceiveData1:" + sb.toString());
                }
            }
            // Only armState triggers an update from the data points, and srnOn is read only
            // alongside it.
            if (dataMap.get("data") != null) {
                String did = device.getDid();
                ConcurrentHashMap<String, Object> dataMap1 = (ConcurrentHashMap<String, Object>) dataMap
                        .get("data");
                if (dataMap1.get("armState") != null) {
                    // armState must be an Integer and srnOn a Boolean, or the casts throw. STATE
                    // is updated for whichever device reports, not only for device.
                    STATE = (Integer) dataMap1.get("armState");
                    for (int i = 0; i < jadeBoundList.size(); i++) {
                        if (TextUtils.equals
                                (did, jadeBoundList.get(i).getGizWifiDevice()
                                        .getDid())) {
                            // Values outside 0 to 2 leave the row's TYPE unchanged. Every row
                            // whose did matches is updated, and NOTIFY is sent once after the
                            // loop.
                            switch (STATE) {
                                case 0:
                                    jadeBoundList.get(i).setTYPE(0);
                                    break;
                                case 1:
                                    jadeBoundList.get(i).setTYPE(1);
                                    break;
                                case 2:
                                    jadeBoundList.get(i).setTYPE(2);
                                    break;
                            }
                            if(dataMap1.get("srnOn") != null){
                               boolean alter = (Boolean) dataMap1.get("srnOn");
                               jadeBoundList.get(i).setAlarm(alter);
                            }
                        }
                    }
                    handler.sendEmptyMessage(NOTIFY);
                }
            }
            if (dataMap.get("binary") != null) {
                // Outside a click cycle, the reporting device's row is found by did. With
                // duplicate dids the last match wins; with no match record keeps its current
                // value, so -1 causes the report to be ignored.
                if(!isItemClick){
                    String did = device.getDid();
                    for (int i = 0; i < jadeBoundList.size(); i++) {
                        if (TextUtils.equals
                                (did, jadeBoundList.get(i).getGizWifiDevice()
                                .getDid())) {
                            record =i;
                        }
                    }
                }
                // During a click cycle, a binary report from any device other than the chosen one
                // ends the callback here, which also skips the alert toasts below.
                if(isItemClick && !TextUtils.equals(this.device.getDid(), device.getDid())){
                    return;
                }
                if(record!=-1){
                    byte[] binary1 = 
                            (byte[]) dataMap.get("binary");
                    Log.i(TAG, "Binary data:"+InterceptArrayUtil.bytesToHex(binary1));
                    // The first byte selects the command. Only 4 is handled; other values do
                    // nothing and leave record and isItemClick unchanged.
                    int cmd = binary1[0] & 0xff;
                    Log.i(TAG, "是不是得到44444444iiiiiiii:::"+cmd);
                    switch (cmd) {
                        case 4://通讯节点上的有多少子设备
                            // In a command-4 report, byte 2 holds the child count and 52-byte
                            // records start at byte 3, so child j spans 3+52j up to 3+52(j+1);
                            // child 1 is bytes 55 to 106. If the array is shorter, copyOfRange
                            // pads the missing bytes with zeros.
                            int len = binary1[2] & 0xff;//子设备的个数
                            Log.i
                                    (TAG, "长度长度长度:"+len);
                            // With no children the loop below adds none, and the empty list
                            // replaces the row's stored one.
                            if(len==0){
                                handler.sendEmptyMessage(NOTIFY);
                            }
                            // A new list is built for each report so it can be compared with the
                            // stored one before replacing it.
                            List<BaseChildsDevice> childsDeviceList = new ArrayList<>();
                            for (int j = 0; j < len; j++) {
                                byte[] bytes = Arrays.copyOfRange(binary1,
                                        3+j*52, 3+(j+1)*52);
                                Log.i(TAG,"bytesbytesbytes:"+InterceptArrayUtil.bytesToHex(bytes));
                                // Bytes 15 and 16 of the record form the type code, as lowercase
                                // hex pairs that the contains checks below match against.
                                String deviceId = InterceptArrayUtil.
                                        bytesToHex(Arrays.copyOfRange(bytes, 15, 17)).toLowerCase();
                                if (deviceId.contains("15 01")) {//遥控器
                                    RemoteControlDevice remoteControlDevice =
                                            new RemoteControlDevice(mActivity);
                                    childsDeviceList.add(remoteControlDevice);
                                } else if (deviceId.contains("15 00"))
                                {//磁性门窗
                                    MagnetometerDevice magnetometerDevice =
                                            new MagnetometerDevice(mActivity);
                                    childsDeviceList.add(magnetometerDevice);
                                } else if (deviceId.contains("0d 00"))//人体红外
                                {
                                    HumanBodySensorDevice sensorDevice =
                                            new HumanBodySensorDevice(mActivity);
                                    childsDeviceList.add(sensorDevice);
                                } else if (deviceId.contains("28 00"))//火焰探测
                                {
                                    FireSensorDevice fireSensorDevice =
                                            new FireSensorDevice(mActivity);
                                    childsDeviceList.add(fireSensorDevice);
                                } else if (deviceId.contains("2a 00"))
                                {
                                    
                                } else if (deviceId.contains("2b 00"))//煤气探测
                                {
                                    GasSensingDevice gasSensingDevice =
                                            new GasSensingDevice(mActivity);
                                    childsDeviceList.add(gasSensingDevice);
                                } else if (deviceId.contains("2c 00"))
                                {
                                    
                                } else if (deviceId.contains("2d 00"))
                                {
                                    
                                } else if (deviceId.contains("0f 01"))//遥控器
                                {
                                    RemoteControlDevice remoteControlDevice =
                                            new RemoteControlDevice(mActivity);
                                    childsDeviceList.add(remoteControlDevice);
                                } else if (deviceId.contains("1d 02"))//遥控器
                                {
                                    RemoteControlDevice remoteControlDevice =
                                            new RemoteControlDevice(mActivity);
                                    childsDeviceList.add(remoteControlDevice);
                                } else if (deviceId.contains("25 02"))
                                {
                                    SirenDevice sirenDevice = new SirenDevice(mActivity);
                                    childsDeviceList.add(sirenDevice);
                                } 
                                // At most one device is added per pass before this check. When no
                                // branch added one, including the empty branches, the size is
                                // still j, so an UnknownDevice fills slot j and keeps index j
                                // aligned with record j.
                                if (childsDeviceList.size()<j+1) {//在这里处理未知设备
                                    UnknownDevice unknownDevice = 
                                            new UnknownDevice(mActivity);
                                    unknownDevice.setUnknown(true);
                                    childsDeviceList.add(unknownDevice);
                                }
                                BaseChildsDevice baseChildsDevice
                                    = childsDeviceList.get(j);
                                //处理是否在线
                                String binaryString = 
                                InterceptArrayUtil.hexStringToBinary
                                (InterceptArrayUtil.bytesToHex(Arrays.copyOfRange
                                        (bytes, 49,50)));
                                // Byte 49 is converted to a binary string. Its first character is
                                // the alarm flag and its second the offline flag, where 1 means
                                // offline.
                                char offlineBit = binaryString.charAt(1);
                                Log.i(TAG, "childsDeviceList的长度：" + childsDeviceList.size()
                                        +".....didReceiveData..:"+j+j+j+"..."+binaryString+"..."+offlineBit);
                                // 1为离线
                                if (offlineBit == '1') {
                                    baseChildsDevice.setOnline(false);
                                } else {//在线
                                    baseChildsDevice.setOnline(true);
                                }
                                //处理是否在报警
                                if(binaryString.charAt(0)=='0'){
                                    //没有报警
                                    baseChildsDevice.setAlarm(false);
                                }else{
                                    //有报警
                                    baseChildsDevice.setAlarm(true);
                                }
                                //处理ieee
                                baseChildsDevice.setIeee(Arrays.copyOfRange
                                        (bytes, 0, 8));
                                //设置别名
                                InterceptArrayUtil.childsSetAlias
                                   (bytes,baseChildsDevice);
                                // setIeee takes the record's first 8 bytes, while the whole
                                // 52-byte record is also handed over here.
                                baseChildsDevice.setInform(bytes);
                            }
                            // The stored list is replaced, and the UI refreshed through NOTIFY,
                            // only when none exists, the size differs, or ListUtils reports a
                            // content difference. An identical report causes no redraw.
                            if (jadeBoundList.get(record).getChildsDeviceList()==null) {
                                jadeBoundList.get(record).setChildsDeviceList(childsDeviceList);
                                handler.sendEmptyMessage(NOTIFY);
                            }else{
                                List<BaseChildsDevice> oldChildsDeviceList = 
                                    jadeBoundList.get(record).getChildsDeviceList();
                              
                                if (oldChildsDeviceList.size()!=childsDeviceList.size()) {
                                    jadeBoundList.get(record).setChildsDeviceList(childsDeviceList);
                                    handler.sendEmptyMessage(NOTIFY);
                                }else{
                                    if(!ListUtils.isEqual(oldChildsDeviceList, childsDeviceList)){
                                        jadeBoundList.get(record).setChildsDeviceList(childsDeviceList);
                                        handler.sendEmptyMessage(NOTIFY);
                                    }
                                }
                            }
                            // Ending the click cycle here means later reports are routed by did
                            // again; the pull-to-refresh spinner is also stopped.
                            isItemClick=false;
                            record=-1;
                            refreshableView.setRefreshing(false);
                            break;
                    }
                    
                }
            }
            // Shows one toast per key, each holding every line appended so far: two keys give two
            // toasts, and the second contains both lines.
            if(dataMap.get("alerts") != null){
                ConcurrentHashMap<String, Object> alterMap = (ConcurrentHashMap<String, Object>) dataMap
                        .get("alerts");
                StringBuilder sb = new StringBuilder();
                for (String key : alterMap.keySet()) {
                    sb.append(key + "  :" + alterMap.get(key) + "\r\n");
                    Toast.makeText(mActivity, sb.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }
    /**
     * subscribe 方法的回调
     * */
    @Override
    public void didSetSubscribe
        (GizWifiErrorCode result,
                    GizWifiDevice device,
                    boolean isSubscribed) {
            Message msg =new Message();
            // A failed subscribe on a bound device posts TOAST with the error text. In every
            // other case an empty message with what 0 is still sent. The cast requires mActivity
            // to be a MainActivity.
            if (GizWifiErrorCode.GIZ_SDK_SUCCESS != result && device.isBind())
            {
                msg.what=TOAST;
                msg.obj=((MainActivity) mActivity).toastError(result);
            }
            handler.sendMessage(msg);
    }
    /**
     * 设置订阅
     * */
    private void setSubscription(ArrayList<JadeWifiDevice> jadeBoundList) {
        // Every bound device gets the listener from getGizWifiDeviceListener and is subscribed if
        // it is not already. The inner loop runs on every outer pass, so with 3 devices
        // getDeviceStatus is called 9 times, 3 per device.
        for (int i = 0; i < jadeBoundList.size(); i++) {
            jadeBoundList.get(i).getGizWifiDevice()
                    .setListener(getGizWifiDeviceListener());
            if (! jadeBoundList.get(i).getGizWifiDevice().isSubscribed()) {
                jadeBoundList.get(i).getGizWifiDevice().setSubscribe(true);
            }
            for (int j = 0; j < jadeBoundList.size(); j++) {
                jadeBoundList.get(j).getGizWifiDevice().getDeviceStatus();
            }
        }
    }
    /**
     * 获取命令
     * */
    private void findCommand(JadeWifiDevice device) {
        // The request is written with sn 0, while arm-state writes use 7.
        ConcurrentHashMap<String, Object> map3 = new ConcurrentHashMap<String, Object>();
        // Binary replies to this write arrive in didReceiveData and are parsed there by their
        // first byte.
        byte[] binary = { (byte) 0x03, (byte) 0x01 };
        map3.put("binary", binary);
        device.getGizWifiDevice().write(map3, 0);

    }
    /**
     * 设置中心命令
     * */
    private void itemsendCommand(){
        // Writes STATE as armState to device with sn 7. device must already be set, which happens
        // only once a bound device exists.
        int sn1=7;
        ConcurrentHashMap<String, Object> map3 = new ConcurrentHashMap<String, Object>();
        map3.put("armState", STATE);
        device.write(map3, sn1);
    }
    /**
     * 接收EventBus发送的设备列表
     * */
    public void onEvent(Object event) {
        // Any List posted on EventBus is taken as the new device list; the cast is unchecked, so
        // the elements must be GizWifiDevice. Unlike initData, an already chosen device is kept
        // before every device is subscribed and asked for its children again.
        if (event instanceof List) {
            deviceslist = (List<GizWifiDevice>) event;
            upData();
            if(jadeBoundList.isEmpty()){
                fl_none_device.setVisibility(View.VISIBLE);
                rg_group.setVisibility(View.GONE);
            }else{
                fl_none_device.setVisibility(View.GONE);
                rg_group.setVisibility(View.VISIBLE);
                if(device==null){
                    device = this.jadeBoundList.get(0).getGizWifiDevice();
                }
            }
            setSubscription(jadeBoundList);
            findChilds(jadeBoundList);
            adapter.notifyDataSetChanged();
        }
    }
    private void setName(GizWifiDevice device,Holder holder) {
        // Shows the alias, or the product name when the alias is null or empty.
        String alias = device.getAlias();
        if (TextUtils.isEmpty(alias)) {
            holder.item_name.setText(device.getProductName());
        } else {
            holder.item_name.setText(alias);
        }
    }
    /**
     * 启动动画
     * */
    public void  starAnimation(boolean isAlarm,View view){
        // Fades from opaque to transparent over 1000 ms. The animation is built on every call but
        // started only for an alarm; otherwise any running animation on the view is cleared.
        AlphaAnimation aa = new AlphaAnimation(1f, 0f);
        aa.setDuration(1000);
        // Each cycle restarts from full opacity, and the blink repeats forever.
        aa.setRepeatMode(Animation.RESTART);
        aa.setRepeatCount(Animation.INFINITE);
        if(isAlarm){
            view.startAnimation(aa);
        }else{
            view.clearAnimation();
        }
    }
}
