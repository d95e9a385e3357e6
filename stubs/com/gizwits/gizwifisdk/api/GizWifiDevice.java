/*
 * Stand-in for the Gizwits Wi-Fi SDK. No package registry serves that SDK, and what it talks to
 * (its cloud account and binding service, and the gateways themselves) is a sign-in service and
 * devices, so this plain stand-in does the work from what it is given. Written from the calls
 * this project makes; it holds only the members the project uses.
 */
package com.gizwits.gizwifisdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One gateway. It keeps its datapoints; a "binary" frame written to it goes to the gateway
 * itself and is kept in getWrittenFrames for the device side, which answers through report.
 * Results are posted to the main looper and go to the listener set when they are delivered.
 * A Parcel carries only the did and gives back GizWifiSDK's device of that did (null if the
 * SDK's list holds none).
 */
public class GizWifiDevice implements Parcelable {

    private final String did;
    private final String macAddress;
    private final String ipAddress;
    private final String productKey;
    private final String productName;
    String remark = "";
    String alias = "";
    GizWifiDeviceNetStatus netStatus;
    boolean bound;
    boolean subscribed;
    private GizWifiDeviceListener listener;
    private final ConcurrentHashMap<String, Object> datapoints = new ConcurrentHashMap<String, Object>();
    private final List<byte[]> writtenFrames = new ArrayList<byte[]>();

    public GizWifiDevice(String did, String mac, String ip, String productKey, String productName,
                         GizWifiDeviceNetStatus netStatus, boolean bound) {
        this.did = did;
        this.macAddress = mac;
        this.ipAddress = ip;
        this.productKey = productKey;
        this.productName = productName;
        this.netStatus = netStatus;
        this.bound = bound;
    }

    public String getDid() {
        return did;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getIPAddress() {
        return ipAddress;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return productName;
    }

    public String getRemark() {
        return remark;
    }

    public String getAlias() {
        return alias;
    }

    public GizWifiDeviceNetStatus getNetStatus() {
        return netStatus;
    }

    public boolean isBind() {
        return bound;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setListener(GizWifiDeviceListener listener) {
        this.listener = listener;
    }

    /** Subscribing an unbound device also binds it to the account (the found-devices "bind"). */
    public void setSubscribe(final boolean subscribe) {
        subscribed = subscribe;
        if (subscribe) {
            bound = true;
        }
        GizWifiSDK.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.didSetSubscribe(GizWifiErrorCode.GIZ_SDK_SUCCESS, GizWifiDevice.this, subscribe);
                }
            }
        });
    }

    /** Reports all datapoints under "data", sn 0. */
    public void getDeviceStatus() {
        reportDatapoints(0);
    }

    /**
     * Stores every key but "binary" into the datapoints and, if there was one, reports all
     * datapoints back under "data" with the sn given. A "binary" byte[] is a frame for the
     * gateway: a copy of it is kept in getWrittenFrames, and the answer is the device side's report.
     */
    public void write(ConcurrentHashMap<String, Object> dataMap, int sn) {
        boolean stored = false;
        for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
            if ("binary".equals(entry.getKey())) {
                writtenFrames.add(((byte[]) entry.getValue()).clone());
            } else {
                datapoints.put(entry.getKey(), entry.getValue());
                stored = true;
            }
        }
        if (stored) {
            reportDatapoints(sn);
        }
    }

    /** The frames written under "binary", oldest first (the live list). */
    public List<byte[]> getWrittenFrames() {
        return writtenFrames;
    }

    /**
     * The device side's report: posts didReceiveData(GIZ_SDK_SUCCESS, this, dataMap, 0) to the
     * listener. A "data" map in it is also stored into the datapoints.
     */
    public void report(final ConcurrentHashMap<String, Object> dataMap) {
        if (dataMap.get("data") instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) dataMap.get("data")).entrySet()) {
                datapoints.put((String) entry.getKey(), entry.getValue());
            }
        }
        GizWifiSDK.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.didReceiveData(GizWifiErrorCode.GIZ_SDK_SUCCESS, GizWifiDevice.this, dataMap, 0);
                }
            }
        });
    }

    /** Stores remark and alias; null leaves that value as it was. */
    public void setCustomInfo(String remark, String alias) {
        if (remark != null) {
            this.remark = remark;
        }
        if (alias != null) {
            this.alias = alias;
        }
        GizWifiSDK.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.didSetCustomInfo(GizWifiErrorCode.GIZ_SDK_SUCCESS, GizWifiDevice.this);
                }
            }
        });
    }

    /** Reports the module and MCU versions of the stand-in and the device's product key. */
    public void getHardwareInfo() {
        final ConcurrentHashMap<String, String> info = new ConcurrentHashMap<String, String>();
        info.put("wifiHardVersion", "1.0");
        info.put("wifiSoftVersion", "1.0");
        info.put("mcuHardVersion", "1.0");
        info.put("mcuSoftVersion", "1.0");
        info.put("wifiFirmwareId", "stand-in");
        info.put("wifiFirmwareVer", "1.0");
        if (productKey != null) {
            info.put("productKey", productKey);
        }
        GizWifiSDK.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.didGetHardwareInfo(GizWifiErrorCode.GIZ_SDK_SUCCESS, GizWifiDevice.this, info);
                }
            }
        });
    }

    private void reportDatapoints(final int sn) {
        final ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<String, Object>();
        dataMap.put("data", new ConcurrentHashMap<String, Object>(datapoints));
        GizWifiSDK.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.didReceiveData(GizWifiErrorCode.GIZ_SDK_SUCCESS, GizWifiDevice.this, dataMap, sn);
                }
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(did);
    }

    public static final Creator<GizWifiDevice> CREATOR = new Creator<GizWifiDevice>() {
        @Override
        public GizWifiDevice createFromParcel(Parcel in) {
            return GizWifiSDK.sharedInstance().find(in.readString());
        }

        @Override
        public GizWifiDevice[] newArray(int size) {
            return new GizWifiDevice[size];
        }
    };
}
