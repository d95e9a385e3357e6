/*
 * Stand-in for the Gizwits Wi-Fi SDK. No package registry serves that SDK, and what it talks to
 * (its cloud account and binding service, and the gateways themselves) is a sign-in service and
 * devices, so this plain stand-in does the work from what it is given. Written from the calls
 * this project makes; it holds only the members the project uses.
 */
package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.concurrent.ConcurrentHashMap;

/** Receives one GizWifiDevice's results on the main thread. Every method does nothing here. */
public class GizWifiDeviceListener {

    public void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
    }

    /**
     * dataMap holds "data" (a ConcurrentHashMap<String, Object> of all datapoints) or, for a
     * frame from the gateway, "binary" (byte[]), or whatever the device side reported.
     */
    public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device,
                               ConcurrentHashMap<String, Object> dataMap, int sn) {
    }

    public void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
    }

    public void didGetHardwareInfo(GizWifiErrorCode result, GizWifiDevice device,
                                   ConcurrentHashMap<String, String> hardwareInfo) {
    }
}
