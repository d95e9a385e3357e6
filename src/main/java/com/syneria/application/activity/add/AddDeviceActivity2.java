/*
 * Runs AirLink Wi-Fi onboarding for a new device with the network name and password stored under
 * "workSSID" and "workSSIDPsw", while a one-second countdown from 60 pulses two ring images in
 * turn. onCreate starts onboarding, builds the animations and starts the timer. The Timer thread
 * only posts TICK_TIME messages, and the main-thread Handler updates the countdown; at zero it
 * cancels the timer and enables the retry and SoftAP buttons. The inherited onboarding callback
 * cancels the timer, then opens UnBindActivity on success or forces the countdown to its end on
 * failure.
 */
package com.syneria.application.activity.add;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syneria.application.R;
import com.syneria.application.utils.DensityUtil;
import com.syneria.application.utils.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddDeviceActivity2 extends AddBaseActivity implements View.OnClickListener {

    private TextView tv_back;
    private TextView tv_countdown;
    private ImageView iv_yuan;
    private ImageView iv_yuan2;
    private Button bt_research;
    private Button bt_goto;

    /**
     * Replaced by each startTimer call; the onboarding callback, the Handler's zero branch and
     * onDestroy cancel whichever instance is current.
     */
    Timer timer;
    private AnimationSet set;
    private AnimationSet set2;

    /**
     * All twelve module types; only the retry button passes this list, while the first attempt in
     * initAirlink passes just two.
     */
    List<GizWifiGAgentType> modeDataList;

    /**
     * Serves both as the Handler message code and as the timer period in seconds, so delay and
     * period are 1 * 1000 = 1000 ms.
     */
    public static final int TICK_TIME = 1;

    List<GizWifiGAgentType> modeList;

    /**
     * The Handler decrements this once per tick, and its parity picks which ring image animates.
     */
    int secondleft = 60;

    String workSSID;
    String workSSIDPsw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.activity_add2);
        initView();
        initAirlink();
        setAnimation();
        startTimer();
    }

    private void initView() {

        tv_countdown = (TextView) findViewById(R.id.tv_countdown);
        bt_research = (Button) findViewById(R.id.bt_research);
        bt_goto = (Button) findViewById(R.id.bt_goto);
        tv_back = (TextView) findViewById(R.id.tv_back);
        iv_yuan = (ImageView) findViewById(R.id.iv_yuan);
        iv_yuan2 = (ImageView) findViewById(R.id.iv_yuan2);

        tv_back.setOnClickListener(this);

        bt_research.setOnClickListener(this);
        bt_goto.setOnClickListener(this);
    }

    /**
     * Reads the stored credentials from spf, defaulting to empty strings, and starts AirLink
     * onboarding with a 60-second timeout that matches the countdown; the full mode list built
     * first is kept for retries.
     */
    private void initAirlink() {
        //设置配置模式
        workSSID = spf.getString("workSSID", "");
        workSSIDPsw = spf.getString("workSSIDPsw", "");

        modeDataList = new ArrayList<GizWifiGAgentType>();
        modeDataList.add(GizWifiGAgentType.GizGAgentESP);
        modeDataList.add(GizWifiGAgentType.GizGAgentMXCHIP);
        modeDataList.add(GizWifiGAgentType.GizGAgentHF);
        modeDataList.add(GizWifiGAgentType.GizGAgentRTK);
        modeDataList.add(GizWifiGAgentType.GizGAgentWM);
        modeDataList.add(GizWifiGAgentType.GizGAgentQCA);
        modeDataList.add(GizWifiGAgentType.GizGAgentTI);
        modeDataList.add(GizWifiGAgentType.GizGAgentFSK);
        modeDataList.add(GizWifiGAgentType.GizGAgentMXCHIP3);
        modeDataList.add(GizWifiGAgentType.GizGAgentBL);
        modeDataList.add(GizWifiGAgentType.GizGAgentAtmelEE);
        modeDataList.add(GizWifiGAgentType.GizGAgentOther);

        // The first attempt limits the module types to ESP and RTK.
        List<GizWifiGAgentType> types = new ArrayList<GizWifiGAgentType>();
        types.add(GizWifiGAgentType.GizGAgentESP);
        types.add(GizWifiGAgentType.GizGAgentRTK);

        GizWifiSDK.sharedInstance().setDeviceOnboarding(workSSID, workSSIDPsw, GizWifiConfigureMode.GizWifiAirLink, null, 60, types);

    }


    @Override
    public void didSetDeviceOnboarding(GizWifiErrorCode result, String mac, String did, String productKey) {
        // Cancelled first so no further ticks change the countdown while the result is handled.
        timer.cancel();
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            ToastUtil.showToast(this, "配置成功");
            Intent intent = new Intent(this, UnBindActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
            finish();
        } else if (result == GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_IS_RUNNING) {
            ToastUtil.showToast(this, "正在配置");
        } else {
            ToastUtil.showToast(this, getString(R.string.configuration_failed) + ":" + toastError(result));
            // Forcing secondleft to 0 and posting one tick reuses the Handler's end path: it
            // decrements to -1, takes the <= 0 branch, re-enables both buttons and shows the
            // reconnection text.
            secondleft = 0;
            Message msg = new Message();
            msg.what = TICK_TIME;
            handler.sendMessage(msg);
        }
        Log.i("Apptest", result.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so it no longer posts ticks after the screen is destroyed.
        timer.cancel();
    }

    /**
     * Builds two identical 2-second sets that scale a ring about its centre and fade it from
     * opaque to clear, ending enlarged and invisible because of fillAfter. The end scale is (x /
     * y) / 2 + 0.1, where x and y are the screen width and 120 passed through dip2px; if x were
     * nine times y, the ring grows to 4.5 + 0.1 = 4.6 times its size.
     */
    public void setAnimation() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;
        float x = DensityUtil.dip2px(this, screenWidth);
        float y = DensityUtil.dip2px(this, 120);
        ScaleAnimation animScale01 = new ScaleAnimation(1, (x / y) / 2 + 0.1f, 1, (x / y) / 2 + 0.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animScale01.setDuration(2000);
        animScale01.setFillAfter(true);
        AlphaAnimation animAlpha01 = new AlphaAnimation(1, 0);
        animAlpha01.setDuration(2000);
        animAlpha01.setFillAfter(true);
        set = new AnimationSet(true);
        set.addAnimation(animScale01);
        set.addAnimation(animAlpha01);
        set.setFillAfter(true);

        // A separate set for iv_yuan2: the rings start one tick apart and each run lasts two
        // ticks, so both animations are live at once.
        ScaleAnimation animScale02 = new ScaleAnimation(1, (x / y) / 2 + 0.1f, 1, (x / y) / 2 + 0.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animScale02.setDuration(2000);
        animScale02.setFillAfter(true);
        AlphaAnimation animAlpha02 = new AlphaAnimation(1, 0f);
        animAlpha02.setDuration(2000);
        animAlpha02.setFillAfter(true);

        set2 = new AnimationSet(true);

        set2.addAnimation(animScale02);
        set2.addAnimation(animAlpha02);
        set2.setFillAfter(true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回 关闭当前页面
            case R.id.tv_back:
                finish();
                overridePendingTransition(R.anim.anim_back_in, R.anim.anim_back_out);
                break;
            // Retry resets the display to 60, disables both buttons until the new countdown ends,
            // and restarts onboarding with all twelve module types.
            case R.id.bt_research:
                tv_countdown.setText("60");
                tv_countdown.setTextSize(25);
                bt_research.setEnabled(false);
                bt_goto.setEnabled(false);
                GizWifiSDK.sharedInstance().setDeviceOnboarding(workSSID, workSSIDPsw, GizWifiConfigureMode.GizWifiAirLink, null, 60, modeDataList);
                startTimer();
                break;
            // Falls back to SoftAP onboarding and closes this screen.
            case R.id.bt_goto:
                Intent intent = new Intent(this, SoftAPActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                finish();
                break;
        }
    }

    /**
     * Counting disables tv_countdown and the Handler's zero branch enables it again. The first
     * tick comes one second after scheduling, then every second; the task only posts a message
     * because views may be changed only on the main thread, where the Handler runs.
     */
    public void startTimer() {
        tv_countdown.setEnabled(false);
        secondleft = 60;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = TICK_TIME;
                handler.sendMessage(msg);
            }
        }, TICK_TIME * 1000, TICK_TIME * 1000);    //这里是计时器  定时1000毫秒  执行1000毫秒
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TICK_TIME:
                    // From a fresh start: at 60 (even) iv_yuan animates and the text becomes 59;
                    // at 59 (odd) iv_yuan2 animates; at 1 iv_yuan2 animates, the count reaches 0
                    // and the end branch runs.
                    if (secondleft % 2 == 0) {
                        iv_yuan.startAnimation(set);
                    } else {
                        iv_yuan2.startAnimation(set2);
                    }

                    String timerMessage = getString(R.string.reconnection);
                    secondleft--;
                    if (secondleft <= 0) {
                        timer.cancel();
                        bt_research.setEnabled(true);
                        bt_goto.setEnabled(true);
                        tv_countdown.setEnabled(true);
                        tv_countdown.setText(timerMessage);
                        tv_countdown.setTextSize(20);
                    } else {
                        tv_countdown.setText(secondleft + "");
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
