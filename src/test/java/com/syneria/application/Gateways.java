package com.syneria.application;

import android.os.Looper;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.syneria.application.activity.device.MainActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import de.greenrobot.event.EventBus;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test side of the stand-in gateways: puts them in the SDK's list, plays the gateway's reports
 * and reads the frames the app wrote.
 */
public final class Gateways {

    private Gateways() {
    }

    /** Forgets the devices and the pagers registered by earlier tests in this sandbox. */
    public static void reset() throws Exception {
        GizWifiSDK.sharedInstance().getKnownDevices().clear();
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    public static GizWifiDevice add(String did, String productName, boolean online, boolean bound) {
        GizWifiDevice device = new GizWifiDevice(did, "AC:CF:23:00:00:0" + did.length(), "192.168.1.20",
                Api.AppProductkey[0], productName,
                online ? GizWifiDeviceNetStatus.GizDeviceOnline : GizWifiDeviceNetStatus.GizDeviceOffline, bound);
        GizWifiSDK.sharedInstance().getKnownDevices().add(device);
        return device;
    }

    /** Runs the main looper, with its clock, so posted callbacks and animations finish. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static byte[] lastFrame(GizWifiDevice device) {
        List<byte[]> frames = device.getWrittenFrames();
        return frames.isEmpty() ? null : frames.get(frames.size() - 1);
    }

    /** The gateway sends a binary frame. */
    public static void reportBinary(GizWifiDevice device, byte[] frame) {
        ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();
        map.put("binary", frame);
        device.report(map);
        idle();
    }

    /** The gateway reports datapoints, given as key, value pairs. */
    public static void reportData(GizWifiDevice device, Object... pairs) {
        ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put((String) pairs[i], pairs[i + 1]);
        }
        ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();
        map.put("data", data);
        device.report(map);
        idle();
    }

    /** A 52-byte child record as the 0x04 report carries it. */
    public static byte[] childRecord(int ieee, int type0, int type1, String alias, int state) {
        byte[] record = new byte[52];
        record[7] = (byte) ieee;
        record[15] = (byte) type0;
        record[16] = (byte) type1;
        byte[] name = alias.getBytes();
        System.arraycopy(name, 0, record, 17, name.length);
        record[49] = (byte) state;
        return record;
    }

    /** A 0x04 report holding the given child records. */
    public static byte[] childReport(byte[]... records) {
        byte[] frame = new byte[3 + 52 * records.length];
        frame[0] = 0x04;
        frame[2] = (byte) records.length;
        for (int i = 0; i < records.length; i++) {
            System.arraycopy(records[i], 0, frame, 3 + 52 * i, 52);
        }
        return frame;
    }
}
