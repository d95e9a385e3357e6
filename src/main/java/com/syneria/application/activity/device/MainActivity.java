/*
 * Main device-list screen: a two-page ViewPager of online and offline pagers sits inside a
 * DragLayout side menu, and the device list from GizWifiSDK is kept in the static deviceslist.
 * That list is refreshed at creation, on every resume and in didDiscovered, and each refresh is
 * posted on the EventBus for subscribers. Bind requests queued in boundMessage are sent on resume
 * and cleared on pause, and their results arrive in the didBindDevice callbacks. The "more" button
 * checks the camera permission and then opens a dialog whose four entries start the scan, add,
 * unbind and login screens.
 */
package com.syneria.application.activity.device;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syneria.application.Api;
import com.syneria.application.R;
import com.syneria.application.activity.add.AddDeviceActivity;
import com.syneria.application.activity.add.UnBindActivity;
import com.syneria.application.activity.user.LoginActivity;
import com.syneria.application.adapter.MyLeftAdapter;
import com.syneria.application.adapter.MyLeftItemClickListener;
import com.syneria.application.adapter.MyOnPageChangeListener;
import com.syneria.application.adapter.MyPagerAdapter;
import com.syneria.application.base.BasePager;
import com.syneria.application.base.imp.OfflinePager;
import com.syneria.application.base.imp.OnlinePager;
import com.syneria.application.bean.JadeWifiDevice;
import com.syneria.application.jpush.ExampleUtil;
import com.syneria.application.ui.DragLayout;
import com.syneria.application.ui.MainContentLayout;
import com.syneria.application.ui.MyLinearLayout;
import com.syneria.application.utils.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.nineoldandroids.view.ViewHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import zxing.CaptureActivity;

/**
 * 设备列表
 */

public class MainActivity extends DeviceBaseActivity implements View.OnClickListener {


    private static final String TAG = "MainActivity";
    /**
     * Request code matched in doNext to tell the camera permission result apart from other
     * requests.
     */
    protected int CAMERA_REQUEST_CODE = 2;   //扫描二维码的相机权限回调

    private ViewPager vp_main;
    private ArrayList<BasePager> list;

    /**
     * Static, so every instance shares the last list read from the SDK; it is replaced wholesale
     * rather than edited.
     */
    protected static List<GizWifiDevice> deviceslist = new ArrayList<GizWifiDevice>();
    protected static List<JadeWifiDevice> jadelist = new ArrayList<JadeWifiDevice>();
    String uid;
    String token;
    //已绑定列表
    List<GizWifiDevice> boundDevicesList;
    //未绑定列表
    List<GizWifiDevice> foundDevicesList;
    //离线列表
    List<GizWifiDevice> offlineDevicesList;
    /**
     * Set to 0 here only when both the stored uid and token are empty; nothing in this class sets
     * another value.
     */
    public static int loginStatus;

    private ImageView iv_my_catalog;
    private DragLayout dl;
    private MyLinearLayout ll_main;
    private MyLeftAdapter myLeftAdapter;
    private ListView lv_left;
    private MyPagerAdapter myPagerAdapter;

    // 底部小圆点图片
    private ImageView iv_online;
    private TextView tv_online;
    private ImageView iv_offline;
    private TextView tv_offline;

    private MainContentLayout ll_main02;
    private LinearLayout ll_online;
    private LinearLayout ll_offline;
    private ImageView iv_main_more;
    private Dialog dialog; //主界面的按钮对话框


    private TextView tv_left_username;
    private ImageView left_head;
    private LinearLayout ll_left2;

    /**
     * 判断是否退出
     */
    private static Boolean isExit = false;

    /**
     * Parallel to arrIma: the same index pairs a side-menu label with its icon, so both arrays
     * must keep the same length and order (four entries each).
     */
    private int[] arrtext = {
            R.string.user_center,
            R.string.settings,
            R.string.introduction,
            R.string.about,
    };

    private int[] arrIma = {
            R.drawable.user_usercenter,
            R.drawable.user_setting,
            R.drawable.user_productproduce,
            R.drawable.user_about,
    };

    private Intent intent;
    private List<String> productKeyList;

    //推送
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

    public static boolean isForeground = false;

    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    private MessageReceiver mMessageReceiver;


    private FrameLayout fl_back;
    private ImageView iv_first_show;

    /**
     * Static and public, so other code can queue a bind request; onResume reads it and onPause
     * empties it, so each queued request is sent on one resume only.
     */
    public static List<String> boundMessage;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The calls below must stay in this order: initData attaches the pager adapter to vp_main
        // and a page listener holding dl, both found in initView, and it also loads the uid and
        // token that getBoundDevices then uses.
        setContentView(R.layout.activity_main);
        //注册推送
        registerMessageReceiver();

        //1.初始化控件
        initView();
        //2.初始化数据
        initData();
        //3.设置监听
        setListener();
        //获取产品key列表
        productKeyList = setProductKeyList();
        //获取已经绑定目标的设备
        GizWifiSDK.sharedInstance().getBoundDevices(uid, token, productKeyList);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // decodeFile returns null when the file is absent or cannot be decoded, in which case the
        // current head image is left as it is.
        Bitmap bt = BitmapFactory.decodeFile("/sdcard/DemoHead/jadehead.jpg");
        if (bt != null) {
            left_head.setImageBitmap(bt);
        }
        //数据回显
        tv_left_username.setText(spf.getString("UserName", ""));

        //跳转回界面-获取设备列表
        deviceslist = GizWifiSDK.sharedInstance().getDeviceList();
        Log.i(TAG, "跳转回界面获取到的设备列表initDevices:" + deviceslist);

        //有返回值
        if (boundMessage.size() != 0) {

            // The progress dialog stays up until one of the didBindDevice callbacks cancels it.
            progressDialog.show();

            // The list size picks the bind call: two entries are passed as the two string
            // arguments of bindDevice, one entry goes to bindDeviceByQRCode, and any other size is
            // only logged (the dialog is then left showing).
            if (boundMessage.size() == 2) {
                //旧的接口 图文步骤绑定设备
                GizWifiSDK.sharedInstance().bindDevice(uid, token,
                        boundMessage.get(0), boundMessage.get(1), null);
            } else if (boundMessage.size() == 1) {
                //直接绑定设备
                GizWifiSDK.sharedInstance().bindDeviceByQRCode(uid, token, boundMessage.get(0));

            } else {
                Log.i("Apptest", "ListSize:" + boundMessage.size());
            }
        }

        // Posted even when nothing changed, so subscribers redraw with the list just read on
        // resume.
        EventBus.getDefault().post(deviceslist);
    }

    @Override
    public void onPause() {
        super.onPause();
        boundMessage.clear();
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // Created here, before onResume first reads it, so the size checks there never see null.
        boundMessage = new ArrayList<String>();  //绑定
        uid = spf.getString("Uid", "");
        token = spf.getString("Token", "");

        if (uid.isEmpty() && token.isEmpty()) {
            loginStatus = 0;
        }

        /*
         * 得到设备的列表
         */
        deviceslist = GizWifiSDK.sharedInstance().getDeviceList();
        Log.i(TAG, "创建时获取的驱动列表 initDevices:" + deviceslist);

        list = new ArrayList<BasePager>();

        // Both pagers get the same device list instance.
        list.add(new OnlinePager(this, deviceslist, spf, productKeyList));   //在线
        list.add(new OfflinePager(this, deviceslist, spf, productKeyList));   //断开

        myPagerAdapter = new MyPagerAdapter(list);
        vp_main.setAdapter(myPagerAdapter);

        // 实现viewpager的滑动事件
        vp_main.setOnPageChangeListener(new MyOnPageChangeListener(this, dl));

    }

    @Override
    protected void didDiscovered(GizWifiErrorCode result,
                                 List<GizWifiDevice> deviceList) {
        Log.i(TAG, "变化后的设备列表discovered deviceList: " + deviceList);
        // The SDK's new list replaces the static one before it is split by upData and posted to
        // subscribers.
        deviceslist = deviceList;
        upData();
        EventBus.getDefault().post(deviceslist);//发送设备
    }

    @Override
    protected void didBindDevice(int error, String errorMessage, String did) {
        // Overload with an int error code, where 0 means success; any other value shows the
        // failure toast followed by the SDK message on a new line.
        progressDialog.cancel();
        if (error != 0) {
            ToastUtil.showToast(MainActivity.this, getString(R.string.bound_failed) + "\n"
                    + errorMessage);
            Log.i(TAG, "旧的失败didBindDevice:" + R.string.bound_failed + "\n" + errorMessage);
        } else {
            ToastUtil.showToast(MainActivity.this,
                    getString(R.string.bound_successful));
            Log.i(TAG, "旧的成功didBindDevice:" + R.string.bound_successful);
        }
    }


    @Override
    protected void didBindDevice(GizWifiErrorCode result, String did) {
        // Overload with a GizWifiErrorCode: anything but GIZ_SDK_SUCCESS is turned into a message
        // by toastError, otherwise the add-successful toast is shown.
        progressDialog.cancel();

        if (result != GizWifiErrorCode.GIZ_SDK_SUCCESS) {

            ToastUtil.showToast(MainActivity.this, toastError(result));
        } else {

            ToastUtil.showToast(this, getString(R.string.add_successful));
        }
    }

    @Override
    protected void didChannelIDBind(GizWifiErrorCode result) {
        Log.i("ApptestBIND", result.toString());

        // isPush in the preferences records whether the last push channel binding succeeded: true
        // on GIZ_SDK_SUCCESS, false on any other result.
        if (GizWifiErrorCode.GIZ_SDK_SUCCESS == result) {
            //绑定数据修改
            spf.edit().putBoolean("isPush", true).commit();
        }

        if (GizWifiErrorCode.GIZ_SDK_SUCCESS != result) {
            //绑定数据修改
            spf.edit().putBoolean("isPush", false).commit();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        fl_back = (FrameLayout) findViewById(R.id.fl_back);
        iv_first_show = (ImageView) findViewById(R.id.iv_first_show);
        // Defaults to true, so the overlay appears on a fresh install; the flag is written false
        // at once, so it shows only once even if the user never taps it.
        boolean isFirstRun = spf.getBoolean("isFirstRun", true);

        if (isFirstRun) {
            if (isZh()) {
                iv_first_show.setImageResource(R.drawable.first_show_zh);
            } else {
                iv_first_show.setImageResource(R.drawable.first_show_en);
            }
            fl_back.setVisibility(View.VISIBLE); //进入界面
            spf.edit().putBoolean("isFirstRun", false).commit(); //只显示一次
        } else {
            fl_back.setVisibility(View.GONE);
        }
        fl_back.setOnClickListener(this);

        lv_left = (ListView) findViewById(R.id.lv_left);
        ll_left2 = (LinearLayout) findViewById(R.id.ll_left2);
        dl = (DragLayout) findViewById(R.id.dl);
        iv_my_catalog = (ImageView) findViewById(R.id.iv_my_catalog);
        left_head = (ImageView) findViewById(R.id.left_head);
        iv_main_more = (ImageView) findViewById(R.id.iv_main_more);
        tv_left_username = (TextView) findViewById(R.id.tv_left_username);
        iv_main_more.setOnClickListener(this);

        vp_main = (ViewPager) findViewById(R.id.vp_main);

        iv_online = (ImageView) findViewById(R.id.iv_online);
        tv_online = (TextView) findViewById(R.id.tv_online);
        iv_offline = (ImageView) findViewById(R.id.iv_offline);
        tv_offline = (TextView) findViewById(R.id.tv_offline);

        ll_online = (LinearLayout) findViewById(R.id.ll_online);
        ll_offline = (LinearLayout) findViewById(R.id.ll_offline);
        ll_online.setOnClickListener(this);
        ll_offline.setOnClickListener(this);

        ll_main02 = (MainContentLayout) findViewById(R.id.ll_main);
        ll_main02.setDragLayout(dl);

        //获取屏幕的高度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenHeigh = dm.heightPixels;
        // 30% of the screen height, in px as setMargins takes it. For example, 1920 px gives 576.
        int margintop = (int) (screenHeigh * 0.3);
        // Reuses the existing LinearLayout params so only the top margin changes; the cast holds
        // only while ll_left2 sits in a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_left2.getLayoutParams();
        lp.setMargins(0, margintop, 0, 0);
        ll_left2.setLayoutParams(lp);
    }

    /**
     * 将设备列表重新放到已绑定、未绑定和离线列表中
     */
    private void upData() {
        // Three fresh lists on each call, so a device is never counted twice across refreshes.
        boundDevicesList = new ArrayList<GizWifiDevice>();
        foundDevicesList = new ArrayList<GizWifiDevice>();
        offlineDevicesList = new ArrayList<GizWifiDevice>();

        // Online or controlled devices are split by isBind into bound and found; any other net
        // status goes to offline whatever its bind state. For example, a bound device that drops
        // offline moves from the bound list to the offline list.
        for (GizWifiDevice device : deviceslist) {
            //只要数据上过有正常工作的设备
            if (GizWifiDeviceNetStatus.GizDeviceOnline == device.getNetStatus() ||
                    GizWifiDeviceNetStatus.GizDeviceControlled == device.getNetStatus()) {

                if (device.isBind()) {
                    boundDevicesList.add(device);
                } else {
                    foundDevicesList.add(device);
                }
            } else {
                offlineDevicesList.add(device);
            }
        }
    }

    /**
     * 实现dragLayout的监听
     */
    private void setListener() {
        iv_my_catalog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dl.open();
            }
        });
        dl.setOnDragChangeListener(new DragLayout.OnDragChangeListener() {

            @Override
            public void onOpen() {

            }
            @Override
            public void onClose() {
            }

            @Override
            public void onDraging(float percent) {
                // The menu icon fades as the drawer opens: a percent of 0.25 gives alpha 0.75.
                ViewHelper.setAlpha(iv_my_catalog, 1 - percent);
            }
        });

        // 左边显示内容设置listview,按钮
        myLeftAdapter = new MyLeftAdapter(this, arrtext, arrIma);
        lv_left.setAdapter(myLeftAdapter);
        // The item click listener gets dl, so picking an entry can act on the drawer.
        lv_left.setOnItemClickListener(new MyLeftItemClickListener(this, dl));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_back:
                //隐藏提示界面
                fl_back.setVisibility(View.GONE);
                break;

            case R.id.iv_main_more:  //主界面按钮
                // Dims the button while pressed; the last line of onClick sets alpha back to 1.0
                // after every click, whichever view was tapped.
                if (iv_main_more.isPressed()) {
                    iv_main_more.setAlpha(0.3f);
                }

                // Without camera permission the dialog is not opened here; doNext opens it once
                // the permission result comes back.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    //申请CAMERA权限
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            CAMERA_REQUEST_CODE);

                } else {

                    initDialog();
                }

                break;
            case R.id.ll_online:  //左右滑
                vp_main.setCurrentItem(0);
                break;

            case R.id.ll_offline:
                vp_main.setCurrentItem(1);
                break;
            case R.id.tv_dl01:  //扫描二维码
                // The four dialog entries come back through this same onClick; each dismisses the
                // dialog stored by initDialog before starting its screen.
                dialog.dismiss();
                intent = new Intent(MainActivity.this, CaptureActivity.class);

                startActivity(intent);
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);

                break;
            case R.id.tv_dl02:  //添加设备
                dialog.dismiss();
                intent = new Intent(MainActivity.this, AddDeviceActivity.class);

                startActivity(intent);
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);

                break;
            case R.id.tv_dl03:  //重置
                dialog.dismiss();

                intent = new Intent(MainActivity.this, UnBindActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);

                break;
            case R.id.tv_dl04:  //云端配置需要 换账号登录
                dialog.dismiss();
                intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_y2_in, R.anim.anim_y2_out);

                break;

            default:
                break;
        }

        iv_main_more.setAlpha(1.0f);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {

        if (requestCode == this.CAMERA_REQUEST_CODE) {
            // An empty grantResults occurs when the request is interrupted and counts as a denial;
            // the dialog still opens after the warning toast, since only the scan entry needs the
            // camera.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                ToastUtil.showToast(this, getString(R.string.qr_permission));
            }
            initDialog();
        }
    }

    /******
     * 初始化dialog
     ******/
    public void initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        // Builds a new dialog view on each call, wires its four entries to this activity's onClick
        // and keeps the shown dialog in the field so onClick can dismiss it.
        View layout = inflater.inflate(R.layout.layout_dialog,
                (ViewGroup) findViewById(R.id.ll_dialog));

        TextView tv_dl01 = (TextView) layout.findViewById(R.id.tv_dl01);
        TextView tv_dl02 = (TextView) layout.findViewById(R.id.tv_dl02);
        TextView tv_dl03 = (TextView) layout.findViewById(R.id.tv_dl03);
        TextView tv_dl04 = (TextView) layout.findViewById(R.id.tv_dl04);

        tv_dl01.setOnClickListener(this);
        tv_dl02.setOnClickListener(this);
        tv_dl03.setOnClickListener(this);

        tv_dl04.setOnClickListener(this);
        builder.setView(layout);
        builder.setCancelable(true);
        dialog = builder.show();

    }

    public void setTabColor(Boolean b) {

        // true highlights the online tab in red with the offline tab black; false does the
        // reverse.
        if (b) {
            iv_online.setImageResource(R.drawable.rb_online_check);
            tv_online.setTextColor(Color.RED);
            iv_offline.setImageResource(R.drawable.rb_offline);
            tv_offline.setTextColor(Color.BLACK);

        } else {
            iv_online.setImageResource(R.drawable.rb_online);
            tv_online.setTextColor(Color.BLACK);
            iv_offline.setImageResource(R.drawable.rb_offline_check);
            tv_offline.setTextColor(Color.RED);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to exitBy2Click and super is not called, so the system back handling does not
        // run; other keys fall through with false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click(); //调用双击退出函数
        }
        return false;
    }

    private void exitBy2Click() {
        // isExit is static, so the two-press window is shared by every instance. The first press
        // arms it and a Timer thread clears it after 2000 ms; a second press within that time
        // finishes the activity.
        if (!isExit) {
            isExit = true; //准备退出

            ToastUtil.showToast(this, getString(R.string.sure_back));

            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    //取消退出
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
        }
    }


    //推送注册
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();

        // Registered in onCreate with high priority for MESSAGE_RECEIVED_ACTION and unregistered
        // in onDestroy, so it lives for the lifetime of this activity.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what onCreate registered: the push receiver and the pagers on the event bus.
        unregisterReceiver(mMessageReceiver);
        for (BasePager pager : list) {
            EventBus.getDefault().unregister(pager);
        }
    }


    /**
     * 获得对应的产品key列表
     *
     * @return
     */
    public static List<String> setProductKeyList() {
        // Copies Api.AppProductkey into a new list in array order, logging each key; an empty
        // array gives an empty list.
        List<String> productKeyList = new ArrayList<String>();
        //productkey
        for (int i = 0; i < Api.AppProductkey.length; i++) {
            productKeyList.add(Api.AppProductkey[i]);
            Log.i("Apptest", Api.AppProductkey[i]);
        }
        return productKeyList;
    }


    /*
     * 实现推送的接口二
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores every action except MESSAGE_RECEIVED_ACTION; extras are appended only when
            // ExampleUtil.isEmpty says they are not empty.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String message = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + message + "\n");

                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");

                }
            }
        }
    }

    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Matches on the language code's ending, so "zh" gives true and "en" gives false.
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

}
