/*
 * Shows one child device of a parent Gizwits device and lets the user rename it, open its settings
 * or delete it. The parent arrives as a sticky JadeWifiDevice event. onEvent picks the child at
 * the intent's childAt index, takes its byte record (inform), derives a bit string from byte 49,
 * and fills the title, icon, name and status rows. On each resume the activity writes a query to
 * the parent, and deviceListener scans the reply for the record whose first eight bytes match the
 * child's IEEE, then updates inform and state and redraws. Rename returns its new name through
 * onActivityResult; delete writes a command and closes the screen.
 */
package com.syneria.application.activity.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syneria.application.R;
import com.syneria.application.activity.BaseActivity;
import com.syneria.application.bean.BaseChildsDevice;
import com.syneria.application.bean.FireSensorDevice;
import com.syneria.application.bean.GasSensingDevice;
import com.syneria.application.bean.HumanBodySensorDevice;
import com.syneria.application.bean.JadeWifiDevice;
import com.syneria.application.bean.MagnetometerDevice;
import com.syneria.application.bean.RemoteControlDevice;
import com.syneria.application.utils.InterceptArrayUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public class ChildsDeciceActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "ChildsDeciceActivity";
    /**
     * Request code for the rename screen, matched in onActivityResult.
     */
    private static final int RENAME = 1;
    private TextView tv_child_tittle;
    private FrameLayout fl_back;
    private RelativeLayout rl_tittle;
    private TextView history_back;
    private ImageView iv_gate_icon;
    private JadeWifiDevice jadeDevice;
    private ImageView iv_ch;
    private TextView tv_child_name;
    private RelativeLayout rl_ch_name;
    private LinearLayout ll_ch_state01;
    private LinearLayout ll_ch_state02;
    private LinearLayout ll_ch_state03;
    private LinearLayout ll_ch_state04;
    private LinearLayout ll_ch_style;
    private LinearLayout ll_ch_gat;
    private TextView tv_child_state01;
    private TextView tv_child_state02;
    private TextView tv_child_state03;
    private TextView tv_child_state04;
    private TextView tv_child_style;
    private TextView tv_child_gat;
    private PopupWindow popupWindow;
    private LinearLayout ll_child_set;
    private LinearLayout ll_child_del;
    private int childAt;
    private BaseChildsDevice baseChildsDevice;
    /**
     * Raw record of the shown child. It is replaced whenever a matching record arrives, and the
     * current copy is what the rename and settings screens receive.
     */
    private byte[] inform;
    /**
     * Bit string derived from byte 49 of inform. initData reads its characters 1, 5, 6 and 7, so
     * it needs at least eight characters.
     */
    private String state;
    private GizWifiDevice gzDevice;
    private View view_pop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_child);
        // registerSticky hands over the last posted JadeWifiDevice, which triggers onEvent and
        // with it all view lookup and filling. Nothing else here calls initView.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
            // gzDevice stays null until onEvent has run, so a resume before the event skips the
            // query. Otherwise deviceListener is reattached before the query so that the reply is
            // handled here.
            if(gzDevice!=null) {
                gzDevice.setListener(deviceListener);
                findCommand();
            }
    }

    private void initDevice() {
        // childAt must be a valid index into getChildsDeviceList(). The -1 default for a missing
        // extra is not one.
        childAt = getIntent().getIntExtra("childAt", -1);
        // The listener is attached here as well, so replies that arrive before the first resume
        // are already handled.
        gzDevice=jadeDevice.getGizWifiDevice();
        gzDevice.setListener(deviceListener);
        baseChildsDevice= jadeDevice.getChildsDeviceList().get(childAt);
        // inform should have at least 50 bytes. With exactly 49 bytes, copyOfRange pads the
        // missing byte with zero; with fewer, it throws.
        inform=baseChildsDevice.getInform();
        Log.i(TAG, "initDevice:" + InterceptArrayUtil.bytesToHex(inform));
        // Byte 49 of the record holds the status bits
        state= InterceptArrayUtil.hexStringToBinary(InterceptArrayUtil.bytesToHex(Arrays.copyOfRange(inform,49,50)));
    }

    private void initView() {
         tv_child_tittle= ((TextView) findViewById(R.id.tv_child_tittle));
         fl_back= ((FrameLayout) findViewById(R.id.fl_back));
         rl_tittle= ((RelativeLayout) findViewById(R.id.rl_tittle));
         history_back=((TextView) findViewById(R.id.history_back));
         iv_gate_icon= ((ImageView) findViewById(R.id.iv_gate_icon));
         iv_ch= ((ImageView) findViewById(R.id.iv_ch));
         tv_child_name=((TextView) findViewById(R.id.tv_child_name));
         rl_ch_name= ((RelativeLayout) findViewById(R.id.rl_ch_name));
         ll_ch_state01= ((LinearLayout) findViewById(R.id.ll_ch_state01));
         ll_ch_state02= ((LinearLayout) findViewById(R.id.ll_ch_state02));
         ll_ch_state03= ((LinearLayout) findViewById(R.id.ll_ch_state03));
         ll_ch_state04= ((LinearLayout) findViewById(R.id.ll_ch_state04));
         ll_ch_style= ((LinearLayout) findViewById(R.id.ll_ch_style));
         ll_ch_gat= ((LinearLayout) findViewById(R.id.ll_ch_gat));
         tv_child_state01= ((TextView) findViewById(R.id.tv_child_state01));
         tv_child_state02= ((TextView) findViewById(R.id.tv_child_state02));
         tv_child_state03= ((TextView) findViewById(R.id.tv_child_state03));
         tv_child_state04= ((TextView) findViewById(R.id.tv_child_state04));
         tv_child_style= ((TextView) findViewById(R.id.tv_child_style));
         tv_child_gat= ((TextView) findViewById(R.id.tv_child_gat));
        // Unknown children hide the four status rows and the type label. Remote controls keep only
        // status row 3, the power row. The two checks are independent, so both can apply to one
        // child.
        if(baseChildsDevice.isUnknown){
            ll_ch_state01.setVisibility(View.GONE);
            ll_ch_state02.setVisibility(View.GONE);
            ll_ch_state03.setVisibility(View.GONE);
            ll_ch_state04.setVisibility(View.GONE);
            tv_child_style.setVisibility(View.GONE);
        }
        if(baseChildsDevice instanceof RemoteControlDevice){
            ll_ch_state01.setVisibility(View.GONE);
            ll_ch_state02.setVisibility(View.GONE);
            ll_ch_state04.setVisibility(View.GONE);
        }
        rl_ch_name.setOnClickListener(this);
        history_back.setOnClickListener(this);
        iv_gate_icon.setOnClickListener(this);
    }

    /**
     * Five child classes get the same treatment: icon and type label from the device, and the
     * alias for title and name when it is non-empty, otherwise the type name. A child of none of
     * these classes keeps the layout's defaults for those views but still gets its status rows and
     * parent label.
     */
    private void initData() {
        if(baseChildsDevice instanceof HumanBodySensorDevice){
            HumanBodySensorDevice sensorDevice= (HumanBodySensorDevice) baseChildsDevice;
            iv_ch.setImageResource(sensorDevice.getImage());
            tv_child_style.setText(sensorDevice.getName());
            if(!TextUtils.isEmpty(sensorDevice.getAlias())){
                tv_child_tittle.setText(sensorDevice.getAlias());
                tv_child_name.setText(sensorDevice.getAlias());
            }else{
                tv_child_tittle.setText(sensorDevice.getName());
                tv_child_name.setText(sensorDevice.getName());
            }

        }else if(baseChildsDevice instanceof MagnetometerDevice){
            MagnetometerDevice magnetometerDevice= (MagnetometerDevice) baseChildsDevice;
            iv_ch.setImageResource(magnetometerDevice.getImage());
            tv_child_style.setText(magnetometerDevice.getName());
            if(!TextUtils.isEmpty(magnetometerDevice.getAlias())){
                tv_child_tittle.setText(magnetometerDevice.getAlias());
                tv_child_name.setText(magnetometerDevice.getAlias());
            }else{
                tv_child_tittle.setText(magnetometerDevice.getName());
                tv_child_name.setText(magnetometerDevice.getName());
            }
        }else if(baseChildsDevice instanceof RemoteControlDevice){
            RemoteControlDevice controlDevice= (RemoteControlDevice) baseChildsDevice;
            iv_ch.setImageResource(controlDevice.getImage());
            tv_child_style.setText(controlDevice.getName());
            if(!TextUtils.isEmpty(controlDevice.getAlias())){
                tv_child_tittle.setText(controlDevice.getAlias());
                tv_child_name.setText(controlDevice.getAlias());
            }else{
                tv_child_tittle.setText(controlDevice.getName());
                tv_child_name.setText(controlDevice.getName());
            }
        }else if(baseChildsDevice instanceof FireSensorDevice){
            FireSensorDevice fireSensorDevice= (FireSensorDevice) baseChildsDevice;
            iv_ch.setImageResource(fireSensorDevice.getImage());
            tv_child_style.setText(fireSensorDevice.getName());
            if(!TextUtils.isEmpty(fireSensorDevice.getAlias())){
                tv_child_tittle.setText(fireSensorDevice.getAlias());
                tv_child_name.setText(fireSensorDevice.getAlias());
            }else{
                tv_child_tittle.setText(fireSensorDevice.getName());
                tv_child_name.setText(fireSensorDevice.getName());
            }
        }else if(baseChildsDevice instanceof GasSensingDevice){
            GasSensingDevice gasSensingDevice= (GasSensingDevice) baseChildsDevice;
            iv_ch.setImageResource(gasSensingDevice.getImage());
            tv_child_style.setText(gasSensingDevice.getName());
            if(!TextUtils.isEmpty(gasSensingDevice.getAlias())){
                tv_child_tittle.setText(gasSensingDevice.getAlias());
                tv_child_name.setText(gasSensingDevice.getAlias());
            }else{
                tv_child_tittle.setText(gasSensingDevice.getName());
                tv_child_name.setText(gasSensingDevice.getName());
            }
        }
        // Each flag is one character of state. A '1' uses the tittle color and a '0' uses bt_bule.
        // A '1' at index 1 shows offline, at 5 low power, at 6 tamper, and at 7 "someone" for body
        // sensors or "open" for the others. For example, 01000001 shows offline, high power and
        // tamper normal, plus "open" for a non-body sensor.
        if(state.charAt(1)=='1'){
            tv_child_state01.setText(getString(R.string.offline));
            tv_child_state01.setTextColor(getResources().getColor(R.color.tittle));
        }else{
            tv_child_state01.setText(getString(R.string.online));
            tv_child_state01.setTextColor(getResources().getColor(R.color.bt_bule));
        }
        if(state.charAt(5)=='1'){
            tv_child_state03.setText(getString(R.string.low_power));
            tv_child_state03.setTextColor(getResources().getColor(R.color.tittle));
        }else {
            tv_child_state03.setText(getString(R.string.high_power));
            tv_child_state03.setTextColor(getResources().getColor(R.color.bt_bule));
        }
        if(state.charAt(6)=='1'){
            tv_child_state04.setText(getString(R.string.tamper_happen));
            tv_child_state04.setTextColor(getResources().getColor(R.color.tittle));
        }else {
            tv_child_state04.setText(getString(R.string.tamper_normal));
            tv_child_state04.setTextColor(getResources().getColor(R.color.bt_bule));
        }
        if(state.charAt(7)=='1'){
            if(baseChildsDevice instanceof HumanBodySensorDevice) {
                tv_child_state02.setText(getString(R.string.someone));
                tv_child_state02.setTextColor(getResources().getColor(R.color.tittle));
            }else{
                tv_child_state02.setText(getString(R.string.open));
                tv_child_state02.setTextColor(getResources().getColor(R.color.tittle));
            }
        }else {
            if(baseChildsDevice instanceof HumanBodySensorDevice){
                tv_child_state02.setText(getString(R.string.on_body));
                tv_child_state02.setTextColor(getResources().getColor(R.color.bt_bule));
            }else {
                tv_child_state02.setText(getString(R.string.close));
                tv_child_state02.setTextColor(getResources().getColor(R.color.bt_bule));
            }
        }

        // The parent label prefers the parent's alias and falls back to its product name.
        if(!TextUtils.isEmpty(gzDevice.getAlias())){
            tv_child_gat.setText(gzDevice.getAlias());
        }else {
            tv_child_gat.setText(gzDevice.getProductName());
        }
    }
    /**
     * Writes a fixed two-byte command to the parent under the binary key. The answer arrives later
     * in deviceListener.didReceiveData, not as a return value.
     */
    private void findCommand() {
        ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<String, Object>();
        dataMap.put("binary", new byte[]{0x03,0x01});
        gzDevice.write(dataMap, 0);
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.history_back:
                finish();
                overridePendingTransition(R.anim.anim_back_in, R.anim.anim_back_out);
                break;
            case R.id.iv_gate_icon:
                dialogShow();
                break;
            // The rename screen gets the parent device and this child's current record. Its new
            // name comes back under "return" with request code RENAME.
            case R.id.rl_ch_name:
                Intent intent=new Intent(this,ChildsRenameActivity.class);
                Bundle bundle=new Bundle();
                bundle.putParcelable("device",gzDevice);
                intent.putExtra("reNameInform",inform);
                intent.putExtras(bundle);
                startActivityForResult(intent,RENAME);
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                break;
            // The settings and delete rows belong to the popup, not the activity layout, so the
            // popup is dismissed first. Settings opens with startActivity, so any changes it makes
            // only show here through the query repeated in onResume.
            case R.id.ll_child_set:
                popupWindow.dismiss();
                Intent intentSet=new Intent(this,ChildsSettingActivity.class);
                Bundle bundleSet=new Bundle();
                bundleSet.putParcelable("gzDevice",gzDevice);
                intentSet.putExtra("inform", inform);
                intentSet.putExtras(bundleSet);
                startActivity(intentSet);
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                break;
            case R.id.ll_child_del:
                popupWindow.dismiss();
                showNotifyDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the rename screen updates the title and name, and a canceled rename
        // leaves them as they were. The alias stored on baseChildsDevice is refreshed from the
        // next matching record, through childsSetAlias.
        if(resultCode == RESULT_OK) {
            switch(requestCode) {
                case RENAME:
                    Log.i(TAG, "onActivityResult:" + data.getStringExtra("return"));
                    tv_child_tittle.setText(data.getStringExtra("return"));
                    tv_child_name.setText(data.getStringExtra("return"));
                    break;
            }
        }
    }
    /**
     * Builds the delete command as 0x02 followed by the child's IEEE bytes. An 8-byte IEEE, the
     * length the reply matching compares, gives a 9-byte array: index 0 holds the command and
     * index i holds ieee[i-1].
     */
    private void sendDeleteCommend() {
        byte[] ieee=baseChildsDevice.getIeee();
        byte[] input = new byte[ieee.length+1];
        for(int i=0;i<input.length;i++){
            if(i==0) {
                input[i] = 0x02;
            }else {
                input[i]=ieee[i-1];
            }
        }
        ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<String, Object>();
        dataMap.put("binary", input);
        gzDevice.write(dataMap, 0);
    }

    public void showNotifyDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_tos));
        // The delete command is written and the screen closed without waiting for an answer.
        // deviceListener acts only on command 4, so no confirmation is handled here.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sendDeleteCommend();
                finish();
                overridePendingTransition(R.anim.anim_back_in, R.anim.anim_back_out);
            }
        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
                    // With setCancelable(false), back or an outside tap cannot dismiss the dialog.
                    // The empty CANCEL handler still closes it, because dialog buttons dismiss on
                    // click.
                    builder.setCancelable(false);
                    builder.show();
        }

    /**
     * The order matters. initDevice sets baseChildsDevice and state, initView reads isUnknown, and
     * initData fills the views that initView found. EventBus 2.4 hands a sticky event only to an
     * onEvent taking its own class, so the parameter is a JadeWifiDevice.
     */
    public void onEvent(JadeWifiDevice event) {
        if(event instanceof JadeWifiDevice) {
            jadeDevice = event;
            Log.i(TAG, "onEvent:" + jadeDevice);
            initDevice();
            initView();
            initData();
        }
    }
    /**
     * The menu is a third of the display wide and drops below the title bar, shifted right by two
     * thirds of the width. On a 1080-pixel display that is 360 wide at x offset 720.
     */
    public void dialogShow() {
        view_pop = LayoutInflater.from(this).inflate(R.layout.pop_menu, null);
        ll_child_set = (LinearLayout) view_pop.findViewById(R.id.ll_child_set);
        ll_child_del = (LinearLayout) view_pop.findViewById(R.id.ll_child_del);
        // Remote controls, fire sensors and unknown children get no settings entry, so the
        // settings row is hidden for them.
        if(baseChildsDevice instanceof RemoteControlDevice||
                baseChildsDevice instanceof FireSensorDevice||baseChildsDevice.isUnknown){
                ll_child_set.setVisibility(View.GONE);
        }
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view_pop, width / 3, WindowManager.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
        popupWindow.showAsDropDown(rl_tittle, width / 3 * 2, 0);
        ll_child_set.setOnClickListener(this);
        ll_child_del.setOnClickListener(this);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                fl_back.setVisibility(View.GONE);
            }
        });
        // fl_back is shown while the menu is open. The dismiss listener set just above hides it
        // again however the popup closes.
        fl_back.setVisibility(View.VISIBLE);
    }

    private GizWifiDeviceListener deviceListener = new GizWifiDeviceListener() {
        public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                // Replies without a binary payload, or from a device whose id differs from
                // gzDevice, are dropped.
                if (dataMap.get("binary") != null &&
                        TextUtils.equals(device.getDid(), gzDevice.getDid())) {
                    byte[] binary = (byte[]) dataMap.get("binary");
                    Log.i(TAG, "Binary data:" + InterceptArrayUtil.bytesToHex(binary));
                    // The first byte, read unsigned, selects the reply type. Only type 4 carries
                    // child records.
                    int cmd=binary[0]&0xff;
                    Log.i(TAG, "是不是得到44444444iiiiiiii:::" + cmd);
                    int lenth;
                    switch (cmd) {
                        case 4:
                            // Child device records of 52 bytes each follow a 3-byte header
                            lenth=binary[2]&0xff;
                            Log.i(TAG, "长度长度长度:" + lenth);
                            if(lenth!=0) {
                                // binary[2] is the record count, and record j spans bytes 3+52j up
                                // to 3+52(j+1). With a count of 2 the records are bytes 3..54 and
                                // 55..106, so the payload needs 107 bytes. A shorter payload gives
                                // zero-padded records from copyOfRange, or an exception once a
                                // start index passes the end.
                                for (int j = 0; j < lenth; j++) {
                                    byte[] childs = Arrays.copyOfRange(binary, 3 + j * 52, 3 + (j + 1) * 52);
                                    // The first eight bytes of a record are the IEEE. Only the
                                    // record for the shown child is applied, and the others are
                                    // skipped.
                                    if(Arrays.equals(Arrays.copyOfRange(childs,0,8),baseChildsDevice.getIeee())){
                                        Log.i(TAG, "IEEE是否是一样的，是一样的");
                                        // The record replaces the child's inform (and the one
                                        // handed to rename and settings), state is recomputed
                                        // from byte 49, the alias is refreshed, and the screen is
                                        // redrawn.
                                        baseChildsDevice.setInform(childs);
                                        inform = childs;
                                        state = InterceptArrayUtil.hexStringToBinary(InterceptArrayUtil.bytesToHex(Arrays.copyOfRange(childs, 49, 50)));
                                        InterceptArrayUtil.childsSetAlias(childs, baseChildsDevice);
                                        initData();
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        }
    };
      @Override
    protected void onDestroy() {
          // Unregistering stops the bus from holding this activity after it is destroyed. The
          // sticky event itself stays posted for the next registration.
          EventBus.getDefault().unregister(this);
          super.onDestroy();

      }

}
