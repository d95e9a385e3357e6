/*
 * Forwards Gizwits SDK onboarding results to subclasses: on every resume it registers its own
 * listener with the shared SDK instance, and that listener passes each didSetDeviceOnboarding call
 * to an overridable method that does nothing here.
 */
package com.syneria.application.activity.add;

import com.syneria.application.activity.BaseActivity;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

/**
 * 监听设备配网结果并转交给子类处理
 */
public class AddBaseActivity extends BaseActivity {

    private GizWifiSDKListener gizWifiSDKListener = new GizWifiSDKListener() {
        @Override
        public void didSetDeviceOnboarding(GizWifiErrorCode result, String mac, String did,
                                           String productKey) {
            AddBaseActivity.this.didSetDeviceOnboarding(result, mac, did, productKey);
        }
    };

    /**
     * Subclasses override this to act on the result; it receives the listener's arguments
     * unchanged.
     */
    protected void didSetDeviceOnboarding(GizWifiErrorCode result, String mac, String did,
                                          String productKey) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        GizWifiSDK.sharedInstance().setListener(gizWifiSDKListener);
    }
}
