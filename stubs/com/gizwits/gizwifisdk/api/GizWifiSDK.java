/*
 * Stand-in for the Gizwits Wi-Fi SDK. No package registry serves that SDK, and what it talks to
 * (its cloud account and binding service, and the gateways themselves) is a sign-in service and
 * devices, so this plain stand-in does the work from what it is given. Written from the calls
 * this project makes; it holds only the members the project uses.
 */
package com.gizwits.gizwifisdk.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The account side: one shared list of devices, binding, onboarding and sign-in.
 * <p>
 * Every result is posted to the main looper and never given inside the call. It goes to the
 * listener set at the moment it is delivered (the field is read inside the posted Runnable).
 * <p>
 * didDiscovered and getDeviceList give the devices that an account can see: those with one of
 * the product keys of the last getBoundDevices (any key when none are given) that are bound or
 * online. An offline, unbound device is a gateway that is not on the network yet: it stays in
 * getKnownDevices' list, waiting for onboarding, but the account does not see it.
 */
public class GizWifiSDK {

    private static GizWifiSDK instance;

    private final List<GizWifiDevice> devices = new ArrayList<GizWifiDevice>();
    private GizWifiSDKListener listener;
    /** The keys of the last getBoundDevices, used again for the reports after bind and unbind. */
    private List<String> productKeys;

    public static synchronized GizWifiSDK sharedInstance() {
        if (instance == null) {
            instance = new GizWifiSDK();
        }
        return instance;
    }

    public void setListener(GizWifiSDKListener listener) {
        this.listener = listener;
    }

    /** The devices the account sees now, in a new list. */
    public List<GizWifiDevice> getDeviceList() {
        List<GizWifiDevice> list = new ArrayList<GizWifiDevice>();
        for (GizWifiDevice device : devices) {
            boolean keyMatches = productKeys == null || productKeys.isEmpty()
                    || productKeys.contains(device.getProductKey());
            if (keyMatches && (device.bound || device.netStatus != GizWifiDeviceNetStatus.GizDeviceOffline)) {
                list.add(device);
            }
        }
        return list;
    }

    /** The live list of every device the stand-in knows; add devices to it to make them known. */
    public List<GizWifiDevice> getKnownDevices() {
        return devices;
    }

    public void getBoundDevices(String uid, String token, List<String> productKeys) {
        this.productKeys = productKeys;
        reportDevices();
    }

    /** Binds the device of that did (the pass code is not checked); reports the int form. */
    public void bindDevice(String uid, String token, final String did, String passCode, String remark) {
        GizWifiDevice device = find(did);
        final GizWifiErrorCode code = device == null
                ? GizWifiErrorCode.GIZ_SDK_DEVICE_DID_INVALID : GizWifiErrorCode.GIZ_SDK_SUCCESS;
        if (device != null) {
            device.bound = true;
            if (remark != null) {
                device.remark = remark;
            }
        }
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.didBindDevice(code.ordinal(), code.name(), did);
                }
            }
        });
        if (device != null) {
            reportDevices();
        }
    }

    /**
     * Binds the device the QR content names: the value of a "did=" pair when the content holds
     * pairs split by '&' or '?' (as in "did=X&passcode=Y"), else the whole content as the did.
     */
    public void bindDeviceByQRCode(String uid, String token, String content) {
        String did = content == null ? null : content.trim();
        if (content != null) {
            for (String pair : content.split("[&?]")) {
                if (pair.trim().startsWith("did=")) {
                    did = pair.trim().substring(4);
                }
            }
        }
        GizWifiDevice device = find(did);
        if (device != null) {
            device.bound = true;
        }
        postBindResult(device == null
                ? GizWifiErrorCode.GIZ_SDK_DEVICE_DID_INVALID : GizWifiErrorCode.GIZ_SDK_SUCCESS, did, false);
    }

    public void unbindDevice(String uid, String token, String did) {
        GizWifiDevice device = find(did);
        if (device != null) {
            device.bound = false;
            device.subscribed = false;
        }
        postBindResult(device == null
                ? GizWifiErrorCode.GIZ_SDK_DEVICE_DID_INVALID : GizWifiErrorCode.GIZ_SDK_SUCCESS, did, true);
    }

    /**
     * The first offline, unbound device of the list joins the Wi-Fi and comes online; with none a
     * time-out is reported. Mode, prefix, timeout and module types do not change the outcome.
     */
    public void setDeviceOnboarding(String ssid, String key, GizWifiConfigureMode mode, String softAPPrefix,
                                    int timeout, List<GizWifiGAgentType> types) {
        GizWifiDevice found = null;
        GizWifiErrorCode code;
        if (TextUtils.isEmpty(ssid)) {
            code = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
        } else {
            for (GizWifiDevice device : devices) {
                if (device.netStatus == GizWifiDeviceNetStatus.GizDeviceOffline && !device.bound) {
                    found = device;
                    break;
                }
            }
            if (found != null) {
                found.netStatus = GizWifiDeviceNetStatus.GizDeviceOnline;
                code = GizWifiErrorCode.GIZ_SDK_SUCCESS;
            } else {
                code = GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_TIMEOUT;
            }
        }
        final GizWifiErrorCode result = code;
        final GizWifiDevice device = found;
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.didSetDeviceOnboarding(result, device == null ? null : device.getMacAddress(),
                            device == null ? null : device.getDid(), device == null ? null : device.getProductKey());
                }
            }
        });
    }

    /** Any non-empty name and password sign in; uid and token are made from the name. */
    public void userLogin(String name, String password) {
        final boolean ok = !TextUtils.isEmpty(name) && !TextUtils.isEmpty(password);
        final String uid = ok ? "uid-" + name : null;
        final String token = ok ? "token-" + Integer.toHexString(name.hashCode()) : null;
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.didUserLogin(ok ? GizWifiErrorCode.GIZ_SDK_SUCCESS : GizWifiErrorCode.GIZ_SDK_PARAM_INVALID,
                            uid, token);
                }
            }
        });
    }

    /** Reports didBindDevice (QR form) or didUnbindDevice, then the list again on success. */
    private void postBindResult(final GizWifiErrorCode code, final String did, final boolean unbind) {
        post(new Runnable() {
            public void run() {
                if (listener == null) {
                    return;
                }
                if (unbind) {
                    listener.didUnbindDevice(code, did);
                } else {
                    listener.didBindDevice(code, did);
                }
            }
        });
        if (code == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            reportDevices();
        }
    }

    private void reportDevices() {
        final List<GizWifiDevice> list = getDeviceList();
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.didDiscovered(GizWifiErrorCode.GIZ_SDK_SUCCESS, list);
                }
            }
        });
    }

    GizWifiDevice find(String did) {
        for (GizWifiDevice device : devices) {
            if (did != null && did.equals(device.getDid())) {
                return device;
            }
        }
        return null;
    }

    /** Delivers later on the main thread, as the SDK does. */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
