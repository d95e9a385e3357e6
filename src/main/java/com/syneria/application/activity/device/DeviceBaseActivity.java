/*
 * Forwards callbacks of the shared GizWifiSDK instance to protected hook methods that subclasses
 * override; every hook is empty here, so a callback a subclass does not override is ignored. The
 * listener is registered in onResume, so the SDK callbacks go to the subclass screen that resumed
 * most recently.
 */
package com.syneria.application.activity.device;

import com.syneria.application.activity.BaseActivity;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceBaseActivity extends BaseActivity {

    protected void didDiscovered(GizWifiErrorCode result,
                                 List<GizWifiDevice> deviceList) {
        //Intentionally left blank, customized in subclasses
    }

    protected void didUserLogin(GizWifiErrorCode result, String uid, String token) {
        //Intentional

    }


    protected void didUnbindDevice(GizWifiErrorCode result, String did) {
        //Intentional
    }

    protected void didBindDevice(GizWifiErrorCode result, String did) {
        //Intentional
    }



    protected void didChannelIDBind(GizWifiErrorCode result) {
        //Intentional
    }

    /**
     * Second bind hook, for the callback form that reports an integer error and a message instead
     * of a GizWifiErrorCode; the listener forwards each form to its own overload.
     */
    protected void didBindDevice(int error,String errorMessage,String did){

    }

    protected void didGetCurrentCloudService(GizWifiErrorCode result,  ConcurrentHashMap<String, String> cloudServiceInfo) {
        //Intentional
    }

    /**
     * Each method passes its arguments unchanged to the hook of the same name on the outer
     * activity, so the call reaches whichever override the running subclass provides.
     */
    private GizWifiSDKListener gizWifiSDKListener = new GizWifiSDKListener() {

        @Override
        public void didDiscovered(GizWifiErrorCode result,
                                  List<GizWifiDevice> deviceList) {
            DeviceBaseActivity.this.didDiscovered(result, deviceList);
        };

        @Override
        public void didUserLogin(GizWifiErrorCode result, String uid, String token){
            DeviceBaseActivity.this.didUserLogin(result,uid,token);
        }


        @Override
        public void didUnbindDevice(GizWifiErrorCode result, String did) {
            DeviceBaseActivity.this.didUnbindDevice(result, did);
        };

        @Override
        public void didBindDevice(GizWifiErrorCode result, String did) {
            DeviceBaseActivity.this.didBindDevice(result, did);
        };


        @Override
        public void didBindDevice(int error, String errorMessage, String did){
            DeviceBaseActivity.this.didBindDevice(error, errorMessage,did);
        }



        @Override
        public void didChannelIDBind(GizWifiErrorCode result) {
            DeviceBaseActivity.this.didChannelIDBind(result);
        };

        @Override
        public void didGetCurrentCloudService(GizWifiErrorCode result, ConcurrentHashMap<String, String> cloudServiceInfo) {
            DeviceBaseActivity.this.didGetCurrentCloudService(result, cloudServiceInfo);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume rather than once in onCreate, so this screen takes the SDK callbacks
        // back each time it returns to the foreground after another screen registered its own
        // listener.
        GizWifiSDK.sharedInstance().setListener(gizWifiSDKListener);
    }
}
