/*
 * Lists the devices the Gizwits SDK reports as online or controlled but not yet bound, and lets
 * the user tap a row's button to subscribe to that device. onCreate takes the SDK device list,
 * filters it once through upData into foundDevicesList, and backs the ListView with UnBindAdapter,
 * which reads that same list for its count and rows. Each tap attaches mListener to the chosen
 * device before subscribing. When the SDK reports a successful subscription, the listener drops
 * that device from foundDevicesList and refreshes the adapter, so it disappears from the screen.
 */
package com.syneria.application.activity.add;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syneria.application.R;
import com.syneria.application.utils.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.util.ArrayList;
import java.util.List;

public class UnBindActivity extends AddBaseActivity {
    private static final String TAG = "UnBindActivity";
    private ListView lv_unbind;
    private TextView tv_back;
    private List<GizWifiDevice> deviceslist = new ArrayList<>();
    private UnBindAdapter adapter;
    List<GizWifiDevice> foundDevicesList;
    private int item;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_unbind);
        // The SDK list is read only here and filtered only once. A device that changes state later
        // is not reflected until the activity is created again.
        deviceslist= GizWifiSDK.sharedInstance().getDeviceList();
        lv_unbind = ((ListView) findViewById(R.id.lv_unbind));
        tv_back= (TextView) findViewById(R.id.tv_back);
        // upData has to run before the adapter is set, because getCount reads foundDevicesList,
        // which stays null until upData creates it.
        upData();
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_back_in, R.anim.anim_back_out);
            }
        });
        adapter= new UnBindAdapter();
        lv_unbind.setAdapter(adapter);
    }


    /**
     * Builds a new list rather than clearing the old one. A device is kept only when its net
     * status is GizDeviceOnline or GizDeviceControlled and isBind is false, so an offline unbound
     * device and an online bound one are both left out. An empty SDK list gives an empty ListView.
     */
    private void upData() {
            foundDevicesList = new ArrayList<GizWifiDevice>();
            for (GizWifiDevice gizWifiDevice : deviceslist) {
                if (GizWifiDeviceNetStatus.GizDeviceOnline == gizWifiDevice.getNetStatus() ||
                        GizWifiDeviceNetStatus.GizDeviceControlled == gizWifiDevice.getNetStatus()) {
                    if(!gizWifiDevice.isBind()) {
                        foundDevicesList.add(gizWifiDevice);
                    }
                }
            }
        Log.i(TAG, "未绑定界面发现的设备:" + foundDevicesList);
    }

    private class UnBindAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows foundDevicesList directly, so every change to that list must
            // be followed by notifyDataSetChanged, as the listener does.
            return foundDevicesList.size();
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
            BindHolder holder;
            // A fresh row is inflated and its three child views are cached in the tag. A recycled
            // row reuses the cached holder instead of looking the views up again.
            if (convertView == null) {
                convertView = View.inflate(UnBindActivity.this, R.layout.item_unbind, null);
                holder = new BindHolder();
                holder.iv_device = ((ImageView) convertView.findViewById(R.id.iv_item_unbind));
                holder.tv_name = ((TextView) convertView.findViewById(R.id.tv_item_unbind));
                holder.bt_bind = ((Button) convertView.findViewById(R.id.bt_item_unbind));
                convertView.setTag(holder);
            } else {
                holder = (BindHolder) convertView.getTag();
            }

            holder.tv_name.setText(foundDevicesList.get(position).getProductName());

            // Each bind sets a new click listener, replacing the one for the row's previous
            // position, so a recycled button acts on the position it now shows.
            holder.bt_bind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GizWifiDevice mDevice= foundDevicesList.get(position);
                    // Only the most recently tapped position is kept. The callback removes the
                    // device it is handed, not the row at this index.
                    item=position;
                    // The listener is attached before setSubscribe so that the subscription result
                    // reaches didSetSubscribe.
                    mDevice.setListener(mListener);
                    mDevice.setSubscribe(true);
                }
                });
            return convertView;
        }
    }

    private class BindHolder {
        ImageView iv_device;
        TextView tv_name;
        Button bt_bind;
    }
    GizWifiDeviceListener mListener = new GizWifiDeviceListener() {
        public void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
            // Only a successful result changes the list. Any other error code just shows a retry
            // toast and leaves the row in place.
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                ToastUtil.showToast(UnBindActivity.this, "绑定成功");
                // Removes the device the answer is for, so two taps before their answers each
                // remove their own row.
                foundDevicesList.remove(device);
                adapter.notifyDataSetChanged();
            }else {
                ToastUtil.showToast(UnBindActivity.this, "绑定失败，请重新绑定");
            }
        }
    };
}
