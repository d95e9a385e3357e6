/*
 * Base for the pages of the device screen. A subclass builds its view in initView; initData then
 * loads the stored Uid and Token, and upData splits the shared device list into bound, found and
 * offline lists and converts each into a JadeWifiDevice list. Device SDK callbacks reach the
 * overridable didSetSubscribe and didReceiveData hooks through one listener. The handler runs
 * message-driven UI work: re-rendering via setNotify, opening the gateway or history screen,
 * toasting, and stopping the refresh spinner.
 */
package com.syneria.application.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;

import com.syneria.application.R;
import com.syneria.application.activity.HistoryActivity;
import com.syneria.application.activity.device.GatewaySetActivity;
import com.syneria.application.bean.JadeWifiDevice;
import com.syneria.application.utils.Giz2JadeUtil;
import com.syneria.application.utils.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 子页面的基类
 */
public abstract class BasePager {
    /**
     * Codes for the handler's what field; each selects one branch in handleMessage, and msg.obj
     * must match what that branch expects.
     */
    public static final int NOTIFY = 1;
    public static final int TOCONTROL = 2;
    public static final int TOAST = 3;
    public static final int CANCEL = 4;
    public static final int HISTORY = 5;

    public SharedPreferences spf;
    /**
     * Filled from preferences by initData; empty string when no value is stored.
     */
    public String uid;
    public String token;
    public ArrayList<JadeWifiDevice> jadeFoundList;
    public List<JadeWifiDevice> jadeList;
    public ArrayList<JadeWifiDevice> jadeBoundList;
    public ArrayList<JadeWifiDevice> jadeOfflineList;

    public Intent intent;
    /**
     * Raw SDK devices partitioned by upData, rebuilt as new lists on each call.
     */
    public ArrayList<GizWifiDevice> boundDevicesList;
    public ArrayList<GizWifiDevice> foundDevicesList;
    public ArrayList<GizWifiDevice> offlineDevicesList;
    public ProgressDialog progressDialog;

    /**
     * Left null here; a subclass must set it before the CANCEL branch uses it.
     */
    public SwipeRefreshLayout refreshableView;

    public Activity mActivity;

    public View mRootView;


    /**
     * The shared source that upData partitions; it must be non-null when upData runs.
     */
    public List<GizWifiDevice> deviceslist;
    public List<String> productKeyList;


    public BasePager(Activity activity, List<GizWifiDevice> deviceslist, SharedPreferences spf, List<String> productKeyList) {
        this.mActivity = activity;
        // initView runs before the other constructor fields are set, so a subclass's initView sees
        // deviceslist, spf and productKeyList as null, and the subclass's own field initializers
        // have not run yet either.
        mRootView = initView();
        this.deviceslist = deviceslist;
        this.spf = spf;
        this.productKeyList = productKeyList;
    }

    public abstract View initView();

    /**********************************设备监听**************************************************/
    public GizWifiDeviceListener getGizWifiDeviceListener() {
        // Returns the one listener field created with this pager, so every caller gets the same
        // object and the same hooks.
        return gizWifiDeviceListener;
    }

    /**
     * SDK callbacks are forwarded to the didSetSubscribe and didReceiveData hooks, so subclasses
     * override those instead of registering their own listener.
     */
    public GizWifiDeviceListener gizWifiDeviceListener = new GizWifiDeviceListener() {
        //1.--普通用户订阅消息结果返回
        @Override
        public void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
            //用于子类的回调
            BasePager.this.didSetSubscribe(result, device, isSubscribed);
        }
        //2.--收到用户设备的数据或者状态变化时回调

        @Override
        public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
            //用于子类的回调
            BasePager.this.didReceiveData(result, device, dataMap, sn);
        }
    };

    public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
        // The default does nothing; subclasses override it to handle device data arriving through
        // the listener.
        return;
    }

    public void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
        return;
    }

    /**********************初始化dialog*******************************/
    public void setProgressDialog() {
        progressDialog = new ProgressDialog(mActivity);
        String loadingText = mActivity.getString(R.string.loadingtext);
        progressDialog.setMessage(loadingText);
        // Only touches outside are blocked here; cancelability is left at its default.
        progressDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Unlike the no-argument form, this one takes its message text directly and sets cancelability
     * explicitly.
     */
    public void setProgressDialog(String Message, boolean Cancelable, boolean CanceledOnTouchOutside) {
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(Message);
        progressDialog.setCancelable(Cancelable);
        progressDialog.setCanceledOnTouchOutside(CanceledOnTouchOutside);
    }

    /****************************进行初始化数据**********************************************/
    public void initData() {
        // The dialog is created here, so progressDialog stays null until initData or a
        // setProgressDialog overload runs.
        setProgressDialog();
        uid = spf.getString("Uid", "");
        token = spf.getString("Token", "");
    }

    /*****************************启动handler机制**********************************************/
    public Handler handler = new Handler() {

        // Shared across branches; a fresh Bundle is assigned before each use, so extras from one
        // jump never carry into the next.
        private Bundle bundle;

        // Runs on the looper of the thread that constructed the pager, because the Handler was
        // created without an explicit Looper.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case NOTIFY:
                    //rerender view data
                    setNotify();
                    break;
                case TOCONTROL:
                    //jump interface
                    intent = new Intent(mActivity, GatewaySetActivity.class);
                    bundle = new Bundle();
                    // msg.obj must be a GizWifiDevice, passed on as a Parcelable; Uid and Token
                    // are re-read from preferences rather than taken from the fields.
                    bundle.putParcelable("GizWifiDevice", (GizWifiDevice) msg.obj);
                    intent.putExtras(bundle);
                    intent.putExtra("Uid", spf.getString("Uid", ""));
                    intent.putExtra("Token", spf.getString("Token", ""));
                    mActivity.startActivity(intent);
                    //进入子级页面动画
                    mActivity.overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                    break;
                case TOAST://跳出提示
                    // Only the toString text of msg.obj is shown.
                    ToastUtil.showToast(mActivity, msg.obj.toString());
                    break;
                case CANCEL:
                    //取消下拉刷新进度条,在刷新时，修改UI
                    if (refreshableView.isRefreshing()) {
                        refreshableView.setRefreshing(false);
                    }
                    break;
                case HISTORY:
                    // Unlike TOCONTROL, no Uid or Token extras are added here.
                    intent = new Intent(mActivity, HistoryActivity.class);
                    bundle = new Bundle();
                    bundle.putParcelable("GizWifiDevice", (GizWifiDevice) msg.obj);
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                    //进入子级页面动画
                    mActivity.overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                    break;
            }
        }

    };

    /**
     * 用于子类的实现
     * 数据更新完毕，UI 展示时使用
     */
    public void setNotify() {
    }

    /**
     * 进行数据的更新
     */
    public void upData() {
        //一. 将搜索设备过滤为 已绑定设备
        boundDevicesList = new ArrayList<GizWifiDevice>();
        //二. 将搜索设备过滤为 发现设备
        foundDevicesList = new ArrayList<GizWifiDevice>();
        //三. 将搜索设备过滤为 离线设备
        offlineDevicesList = new ArrayList<GizWifiDevice>();

        //四. 获取过滤后的数据
        for (GizWifiDevice gizWifiDevice : deviceslist) {
            // Online and Controlled both count as reachable, and every other net status goes to
            // the offline list regardless of binding. Example: a Controlled device that is not
            // bound goes to foundDevicesList.
            if (GizWifiDeviceNetStatus.GizDeviceOnline == gizWifiDevice.getNetStatus() ||
                    GizWifiDeviceNetStatus.GizDeviceControlled == gizWifiDevice.getNetStatus()) {
                if (gizWifiDevice.isBind()) {//已绑定
                    boundDevicesList.add(gizWifiDevice);
                } else {//未绑定
                    //未绑定并且状态正常
                    foundDevicesList.add(gizWifiDevice);
                }
            } else {//离线
                offlineDevicesList.add(gizWifiDevice);
            }
        }

        // The three jade lists are assigned only here, so they are null before the first upData
        // call.
        jadeBoundList = Giz2JadeUtil.boundTransform(boundDevicesList);
        jadeFoundList = Giz2JadeUtil.foundTransform(foundDevicesList);
        jadeOfflineList = Giz2JadeUtil.offlineTransform(offlineDevicesList);
        Log.i("MainActivity", "转换成jade的已绑定的设备:" + jadeBoundList);
        Log.i("MainActivity", "转换成jade的发现的设备:" + jadeFoundList);
        Log.i("MainActivity", "转换成jade的离线的设备:" + jadeOfflineList);

    }

}
