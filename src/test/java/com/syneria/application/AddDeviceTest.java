/*
 * Runs the add and bind flows under Robolectric. Each one starts from the main screen's '+' dialog
 * and goes through AddDeviceActivity, AddDeviceActivity2, SoftAPActivity, UnBindActivity or
 * CaptureActivity, checking toasts, countdown text, list row counts and MainActivity.boundMessage.
 * setUp gives every test a reset Gateways, a fresh or replaced GizWifiSDK shared instance and
 * gateway b1. Screens are chained with next: it reads the intent the previous screen started,
 * checks its target class, builds that activity and then calls Gateways.idle.
 * MainActivity.boundMessage is a static list that CaptureActivity fills and the main screen reads
 * on resume.
 */
package com.syneria.application;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syneria.application.activity.add.AddDeviceActivity;
import com.syneria.application.activity.add.AddDeviceActivity2;
import com.syneria.application.activity.add.SoftAPActivity;
import com.syneria.application.activity.add.UnBindActivity;
import com.syneria.application.activity.device.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import zxing.CaptureActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Adding and binding gateways from the main screen's '+' dialog. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    private ActivityController<MainActivity> mainCtl;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Gateways.reset();
        sdk(null);
        Gateways.add("b1", "GW", true, true);
    }

    /** Puts in the SDK's shared instance (null: a new one is made). */
    private static void sdk(GizWifiSDK sdk) throws Exception {
        // Writes the static field by reflection, whatever its access, so each test starts from its
        // own SDK instance.
        Field instance = GizWifiSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, sdk);
    }

    private void startMain(boolean camera) {
        // Granting CAMERA before the main screen starts means '+' opens its dialog without asking;
        // the scan test passes false so that it can go through the permission request.
        if (camera) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // setup() takes the activity through create, start, resume and visible.
        mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainCtl.get();
        Gateways.idle();
    }

    /** Clicks an entry of the open '+' dialog and starts what it opens. */
    private <T extends Activity> T entry(int id, Class<T> type) {
        // The latest dialog is the '+' dialog opened by clicking iv_main_more.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        return next(main, type);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric records started intents instead of launching them, so the target activity is
        // built here from the recorded intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Gateways.idle();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Main screen, '+', add with the Wi-Fi home/secret: AirLink times out, as no gateway waits. */
    private AddDeviceActivity2 airLinkTimedOut() {
        startMain(true);
        click(main, R.id.iv_main_more);
        AddDeviceActivity add = entry(R.id.tv_dl02, AddDeviceActivity.class);
        ((TextView) add.findViewById(R.id.et_wifi_ssid)).setText("home");
        ((TextView) add.findViewById(R.id.et_wifi_psw)).setText("secret");
        click(add, R.id.bt_wifi_next);
        // The SSID and password are saved to preferences before the next screen opens.
        assertEquals("home", add.spf.getString("workSSID", null));
        assertEquals("secret", add.spf.getString("workSSIDPsw", null));
        return next(add, AddDeviceActivity2.class);
    }

    private static int rows(Activity activity, int id) {
        return ((ListView) activity.findViewById(id)).getAdapter().getCount();
    }

    @Test
    public void addRunsAirLinkFailsRetriesWithEveryModuleTypeAndListsTheNewGateway() throws Exception {
        final List<List<GizWifiGAgentType>> types = new ArrayList<List<GizWifiGAgentType>>();
        // Records the module types of each onboarding call and then defers to the SDK. It is set
        // before startMain, so the screens use it.
        sdk(new GizWifiSDK() {
            @Override
            public void setDeviceOnboarding(String ssid, String key, GizWifiConfigureMode mode, String prefix,
                                            int timeout, List<GizWifiGAgentType> moduleTypes) {
                types.add(moduleTypes);
                super.setDeviceOnboarding(ssid, key, mode, prefix, timeout, moduleTypes);
            }
        });
        AddDeviceActivity2 a2 = airLinkTimedOut();
        View retry = a2.findViewById(R.id.bt_research);
        // The first, AirLink, attempt has already timed out by the time next returns.
        assertEquals("Configuration failed:Device config timeout", ShadowToast.getTextOfLatestToast());
        assertEquals("Timed out", ((TextView) a2.findViewById(R.id.tv_countdown)).getText().toString());
        assertTrue(retry.isEnabled() && a2.findViewById(R.id.bt_goto).isEnabled());
        assertNotNull(a2.findViewById(R.id.iv_yuan).getAnimation());

        // The new gateway is added before the retry, so the retried onboarding can find it.
        Gateways.add("n1", "NEW", false, false);
        retry.performClick();
        assertEquals("60", ((TextView) a2.findViewById(R.id.tv_countdown)).getText().toString());
        assertFalse(retry.isEnabled());
        // types.get(1) is the second onboarding call, the retry, which passes every
        // GizWifiGAgentType.
        assertEquals(GizWifiGAgentType.values().length, types.get(1).size());
        Gateways.idle();
        UnBindActivity found = next(a2, UnBindActivity.class);
        assertEquals(1, rows(found, R.id.lv_unbind));
    }

    @Test
    public void countdownTicksAndPulsesTheRingsWhileOnboardingRuns() throws Exception {
        // Not resumed, so the stand-in's answer reaches no listener and the countdown goes on.
        AddDeviceActivity2 a2 = Robolectric.buildActivity(AddDeviceActivity2.class).create().get();
        // A real sleep lets the activity's timer tick once, taking the countdown from 60 to 59.
        // The timer is cancelled at the end so its thread does not outlive the test.
        Thread.sleep(1200);
        Gateways.idle();
        assertEquals("59", ((TextView) a2.findViewById(R.id.tv_countdown)).getText().toString());
        assertNotNull(a2.findViewById(R.id.iv_yuan).getAnimation());
        assertNull(a2.findViewById(R.id.iv_yuan2).getAnimation());
        Field timer = AddDeviceActivity2.class.getDeclaredField("timer");
        timer.setAccessible(true);
        ((Timer) timer.get(a2)).cancel();
    }

    private static void joinWifi(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Sets the SSID that WifiManager reports as connected.
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid(ssid.getBytes()).build());
    }

    @Test
    public void softApRunsOnTheGatewayHotspotElseShowsItsDialog() {
        AddDeviceActivity2 a2 = airLinkTimedOut();
        click(a2, R.id.bt_goto);
        SoftAPActivity soft = next(a2, SoftAPActivity.class);
        View hint = soft.findViewById(R.id.tv_connection);
        // A home network is not the gateway hotspot, so the next step shows the tv_dl_soft dialog,
        // and tapping it closes the dialog.
        joinWifi("home");
        click(soft, R.id.tv_soft_next);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dl_soft));
        assertEquals(View.INVISIBLE, hint.getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dl_soft).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // On an XPG-GAgent- SSID the hint shows while onboarding runs; with no new gateway it
        // times out and the hint hides again.
        joinWifi("XPG-GAgent-5C3A");
        click(soft, R.id.tv_soft_next);
        assertEquals(View.VISIBLE, hint.getVisibility());
        Gateways.idle();
        assertEquals("Configuration failed:Device config timeout", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, hint.getVisibility());

        // Once a new gateway exists, the same step succeeds and the found list shows one row.
        Gateways.add("n1", "NEW", false, false);
        click(soft, R.id.tv_soft_next);
        Gateways.idle();
        assertEquals("Configuration successful", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(next(soft, UnBindActivity.class), R.id.lv_unbind));
    }

    @Test
    public void foundDevicesBindsTheTappedRowsAndKeepsOneWhoseSubscriptionFails() {
        Gateways.add("o1", "OFF", false, false);
        Gateways.add("u1", "NEW", true, false);
        Gateways.add("u2", "NEW2", true, false);
        // A known device whose subscription always fails: setSubscribe answers at once with an
        // error through the listener that was set on it.
        GizWifiSDK.sharedInstance().getKnownDevices().add(new GizWifiDevice("r1", "AC", "ip",
                Api.AppProductkey[0], "REFUSES", GizWifiDeviceNetStatus.GizDeviceOnline, false) {
            private GizWifiDeviceListener listener;

            @Override
            public void setListener(GizWifiDeviceListener listener) {
                this.listener = listener;
            }

            @Override
            public void setSubscribe(boolean subscribe) {
                listener.didSetSubscribe(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID, this, false);
            }
        });
        startMain(true);
        click(main, R.id.iv_main_more);
        UnBindActivity found = entry(R.id.tv_dl03, UnBindActivity.class);
        ListView list = (ListView) found.findViewById(R.id.lv_unbind);
        // Three rows are listed; the REFUSES device is at index 2, as the last assertion shows.
        assertEquals(3, list.getAdapter().getCount());
        list.getAdapter().getView(2, null, list).findViewById(R.id.bt_item_unbind).performClick();
        assertEquals("绑定失败，请重新绑定", ShadowToast.getTextOfLatestToast());
        // A failed bind leaves the row in the list.
        assertEquals(3, list.getAdapter().getCount());

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("NEW", ((TextView) row.findViewById(R.id.tv_item_unbind)).getText().toString());
        // both taps come before either answer
        row.findViewById(R.id.bt_item_unbind).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.bt_item_unbind).performClick();
        // After both binds are answered, the two bound rows are gone and only REFUSES remains.
        Gateways.idle();
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("REFUSES", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_item_unbind)).getText().toString());
    }

    /** An NV21 preview frame, white but for a QR code of the content that zxing made. */
    private static byte[] qrFrame(String content, int width, int height) throws Exception {
        // Encodes a height-by-height code, so it fills the leftmost height columns. NV21 takes
        // width*height luminance bytes plus half as many chroma bytes: for 320x240 that is 115200
        // bytes, of which 76800 are luminance and the code takes x 0 to 239.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, height, height);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < height; x++) {
                if (matrix.get(x, y)) {
                    // Dark modules are set to 0 in the luminance plane; every other byte stays
                    // 0xFF.
                    frame[y * width + x] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void scanReadsTheQrCodeAndTheMainScreenBindsIt() throws Exception {
        Gateways.add("q1", "QR", true, false);
        startMain(false);
        assertEquals(1, rows(main, R.id.lv_pager01));
        click(main, R.id.iv_main_more);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Grants the permission and then passes a granted result to the main screen, as the system
        // would.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        CaptureActivity capture = entry(R.id.tv_dl01, CaptureActivity.class);
        // The main screen is paused, so the later resume is what makes it read boundMessage.
        mainCtl.pause();

        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.sv_capture)).getFakeSurfaceHolder();
        // The fake holder creates no surface by itself; calling surfaceCreated on its callbacks is
        // what starts the preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An all-zero frame holds no code, so the screen stays open.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertFalse(capture.isFinishing());
        // Content with both did and passcode is stored as two entries, did first.
        shadowOf(camera).invokePreviewCallback(qrFrame("did=q1&passcode=123", size.width, size.height));
        assertTrue(capture.isFinishing());
        assertEquals(Arrays.asList("q1", "123"), MainActivity.boundMessage);

        // On resume the main screen binds q1, reports it and lists a second row.
        mainCtl.resume();
        Gateways.idle();
        assertEquals("Device bound", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(main, R.id.lv_pager01));
    }

    @Test
    public void aCodeWithoutPasscodeBindsByQrCodeAndAnUnknownDeviceFails() throws Exception {
        Gateways.add("q2", "QR", true, false);
        startMain(true);
        // Each case pairs the QR content with the toast expected after the main screen resumes.
        String[][] cases = {{"did=q2", "Device added"}, {"zz", "Device did invalid"}};
        for (String[] c : cases) {
            mainCtl.pause();
            CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
            // Calls decodeFrame directly with a 320x240 frame, with no camera involved.
            assertTrue(capture.decodeFrame(qrFrame(c[0], 320, 240), 320, 240));
            // The list holds only this case's content, so the earlier resume must have emptied it.
            assertEquals(Arrays.asList(c[0]), MainActivity.boundMessage);
            mainCtl.resume();
            Gateways.idle();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // Only q2 was added, so the main list ends with two rows.
        assertEquals(2, rows(main, R.id.lv_pager01));
    }
}
