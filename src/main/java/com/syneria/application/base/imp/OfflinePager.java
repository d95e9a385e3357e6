/*
 * Shows the offline devices as a list page. initView inflates the layout and registers the pager
 * with EventBus. initData then calls the inherited upData, reads jadeOfflineList and binds a
 * PagerLvAdapter to the list view. The adapter and onEvent share the inherited jadeOfflineList, so
 * a device list posted on the bus is redrawn through notifyDataSetChanged. Each row's delete
 * button opens a confirmation dialog that unbinds the device by its did, using the inherited uid
 * and token. An empty-state frame is shown whenever jadeOfflineList is empty after a refresh.
 */
package com.syneria.application.base.imp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syneria.application.R;
import com.syneria.application.base.BasePager;
import com.syneria.application.bean.BaseChildsDevice;
import com.syneria.application.bean.JadeWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;

import de.greenrobot.event.EventBus;

import java.util.List;

public class OfflinePager extends BasePager {
    private ListView lv_pager02;
    private PagerLvAdapter adapter;
    private FrameLayout fl_none_device;

    public OfflinePager(Activity mActivity, List<GizWifiDevice> deviceslist, SharedPreferences spf, List<String> productKeyList) {
        super(mActivity, deviceslist, spf, productKeyList);
    }

    @Override
    public View initView() {
        View view = View.inflate(mActivity, R.layout.pager_offline, null);
        fl_none_device = (FrameLayout) view.findViewById(R.id.fl_none_device);
        lv_pager02 = (ListView) view.findViewById(R.id.lv_pager02);
        // Registering here lets onEvent arrive as soon as the view exists. onEvent touches
        // fl_none_device, so initView must have run before any event is posted.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        // upData runs first because both the empty-state check and the new adapter read
        // jadeOfflineList right after it.
        upData();
        if (jadeOfflineList.isEmpty()) {
            fl_none_device.setVisibility(View.VISIBLE);
        } else {
            fl_none_device.setVisibility(View.GONE);
        }
        Log.i("MainActivity", "在OfflinePagerOfflinePager里的已绑定的设备:" + offlineDevicesList);
        adapter = new PagerLvAdapter();
        // Each initData call builds a fresh adapter, and onEvent notifies whichever adapter is
        // current.
        lv_pager02.setAdapter(adapter);
    }


    /**
     * Each row is the JadeWifiDevice at the same index in jadeOfflineList, and the row count
     * follows that list's current size.
     */
    private class PagerLvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return jadeOfflineList.size();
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
            Holder holder;
            // A recycled row already carries its Holder in the tag set below, so the view lookups
            // run only once per inflated row.
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                convertView = View.inflate(mActivity, R.layout.item_pager01, null);
                holder = new Holder();
                holder.item_wg = (ImageView) convertView.findViewById(R.id.item_wg);
                holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
                holder.tv_childs = (TextView) convertView.findViewById(R.id.tv_childs);
                holder.item_set = (Button) convertView.findViewById(R.id.item_set);
                holder.iv_item_alarm = (ImageView) convertView.findViewById(R.id.iv_item_alarm);
                holder.tv_item_defend = (TextView) convertView.findViewById(R.id.tv_item_defend);
                convertView.setTag(holder);
            }
            //  设置一些默认的view属性
            holder.item_name.setTextColor(Color.BLACK);
            // These defaults are reset on every bind because a recycled row may keep state from
            // the device it showed before.
            holder.tv_item_defend.setVisibility(View.GONE);
            holder.item_set.setText(R.string.item_delete);

            // 取出当前位置的设备并显示子设备数量
            JadeWifiDevice jadeWifiDevice = jadeOfflineList.get(position);

            List<BaseChildsDevice> list = jadeWifiDevice.getChildsDeviceList();
            // A null child list is shown as a count of 0. A device with three children shows the
            // label followed by 3.
            if (list != null) {
                holder.tv_childs.setText(mActivity.getString(R.string.item_childs) + list.size());
            } else {
                holder.tv_childs.setText(mActivity.getString(R.string.item_childs) + "0");
            }


            //删除设备的点击事件
            holder.item_set.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The device is looked up again when the button is clicked, using the captured
                    // position. The dialog therefore gets the did of whatever entry sits at that
                    // index at click time.
                    GizWifiDevice mGizWifiDevice = jadeOfflineList.get(position).getGizWifiDevice();

                    showNotifyDialog(mGizWifiDevice.getDid());

                }
            });

            holder.item_name.setText(jadeWifiDevice.getGizWifiDevice().getProductName());
            GizWifiDevice gizWifiDevice = jadeWifiDevice.getGizWifiDevice();
            // setName replaces the product name set just above with the final label.
            setName(gizWifiDevice, holder);

            return convertView;
        }
    }

    /**
     * Caches one row's child views so getView does not repeat findViewById on recycled rows.
     */
    private class Holder {
        TextView tv_item_defend;
        ImageView item_wg, iv_item_alarm;
        Button item_set;
        TextView item_name;
        TextView tv_childs;
    }

    /**
     * Builds the row label from remark and alias. Both empty gives the product name. Alias "Hub"
     * with an empty remark gives "Hub". Alias "Hub" with remark "Kitchen" gives "Hub(Kitchen)". An
     * empty alias with remark "Kitchen" gives the product name followed by "(Kitchen)".
     */
    private void setName(GizWifiDevice mDevice, Holder viewHolder) {
        String remark = mDevice.getRemark();
        String alias = mDevice.getAlias();
        if (TextUtils.isEmpty(remark) && TextUtils.isEmpty(alias)) {
            viewHolder.item_name.setText(mDevice.getProductName());
        } else if (TextUtils.isEmpty(remark)) {
            if (!TextUtils.isEmpty(alias)) {
                viewHolder.item_name.setText(alias);
            } else {
                viewHolder.item_name.setText(mDevice.getProductName());
            }
        } else {
            if (!TextUtils.isEmpty(alias)) {
                viewHolder.item_name.setText(alias + "(" + remark + ")");
            } else {
                viewHolder.item_name.setText(mDevice.getProductName() + "(" + remark + ")");
            }
        }
    }

    /**
     * 删除设备时弹出提示框
     */
    public void showNotifyDialog(final String did) {
        // The positive button passes did together with the inherited uid and token to the SDK's
        // unbindDevice. The negative button only lets the dialog close.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getString(R.string.delete_tos));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                GizWifiSDK.sharedInstance().unbindDevice(uid, token, did);
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // With the dialog not cancelable, back or an outside tap cannot dismiss it, so it closes
        // only through OK or CANCEL.
        builder.setCancelable(false);

        builder.show();
    }

    /**
     * EventBus calls this for any posted object. It dismisses the progress dialog for every event,
     * but only a List replaces deviceslist and refreshes the page.
     */
    public void onEvent(Object event) {
        progressDialog.cancel();
        if (event instanceof List<?>) {
            // Any posted List is taken as the new device list without checking its element type.
            deviceslist = (List<GizWifiDevice>) event;
            upData();
            if (jadeOfflineList.isEmpty()) {
                fl_none_device.setVisibility(View.VISIBLE);
            } else {
                fl_none_device.setVisibility(View.GONE);
            }
            // The adapter is still null until initData has run, so this skips the notify in that
            // case.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }


}
