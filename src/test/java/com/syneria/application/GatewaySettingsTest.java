/*
 * Tests the gateway settings screen and the rename screen it leads to, and shares helpers with the
 * other screen tests. open reaches a screen through the first Online row's set button. follow
 * starts whichever activity was last requested and keeps its controller in last. points exposes
 * the datapoints the app has written, and tap sends a down and an up touch at one point. Tests
 * report datapoints into the gateway, act on the views, then compare what the app wrote or
 * toasted. points is cleared before an action so that only its writes remain.
 */
package com.syneria.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.syneria.application.activity.device.GatewaySetActivity;
import com.syneria.application.activity.device.RenameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GatewaySettingsTest {

    private GizWifiDevice gw;

    @Before
    public void setUp() throws Exception {
        Gateways.reset();
        gw = Gateways.add("gw1", "WG-200", true, true);
    }

    /** Opens the settings from the Online page's set button of the first row. */
    static Activity open(Activity main, Class<?> cls) {
        ListView list = (ListView) main.findViewById(R.id.lv_pager01);
        // The set button of the first row starts the screen; follow then checks which screen it is
        // and builds it.
        list.getChildAt(0).findViewById(R.id.item_set).performClick();
        Gateways.idle();
        return follow(main, cls);
    }

    /**
     * Holds the controller of the last screen follow built, so a test can pause and resume it.
     * Each follow call replaces it.
     */
    static ActivityController<?> last;

    static Activity follow(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test at once if the click started any other screen.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        last = Robolectric.buildActivity((Class) cls, intent).setup();
        Gateways.idle();
        return (Activity) last.get();
    }

    /** The datapoints the gateway holds (what the app wrote). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> points(GizWifiDevice device) throws Exception {
        // Reads the field declared on GizWifiDevice itself. The map returned is the device's own,
        // so clearing it clears what the device holds.
        Field field = GizWifiDevice.class.getDeclaredField("datapoints");
        field.setAccessible(true);
        return (Map<String, Object>) field.get(device);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheGatewayAsReported() {
        Activity set = open(Gateways.startMain(), GatewaySetActivity.class);
        // armState 2 is expected to select bt_set_out, and the AP bytes appear as the wifi name.
        Gateways.reportData(gw, "armState", 2, "srnOn", true, "setTimeSrnOn", 60, "armDly", 30,
                "almDly", 10, "AP", "HomeNet".getBytes());
        assertEquals("WG-200", text(set, R.id.tv_set_name));
        assertEquals(gw.getMacAddress(), text(set, R.id.tv_set_mac));
        // The product key shown is the first entry of Api.AppProductkey.
        assertEquals(Api.AppProductkey[0], text(set, R.id.tv_set_pk));
        assertEquals("192.168.1.20", text(set, R.id.tv_set_ip));
        assertEquals("HomeNet", text(set, R.id.tv_set_wifi));
        assertTrue(((RadioButton) set.findViewById(R.id.bt_set_out)).isChecked());
        assertTrue(((Switch) set.findViewById(R.id.set_swbt)).isChecked());
        assertEquals("60", text(set, R.id.et_set01));
        assertEquals("30", text(set, R.id.et_set02));
        assertEquals("10", text(set, R.id.et_set03));
    }

    @Test
    public void modesDelaysAndSirenWriteOnlyWhatChanged() throws Exception {
        Activity set = open(Gateways.startMain(), GatewaySetActivity.class);
        Gateways.reportData(gw, "armState", 1);
        Map<String, Object> points = points(gw);
        // Clearing leaves only the writes made by the actions below.
        points.clear();
        set.findViewById(R.id.bt_set_in).performClick();
        // Clicking bt_set_in right after armState 1 was reported writes nothing.
        assertTrue(points.isEmpty());
        ((EditText) set.findViewById(R.id.et_set01)).setText("120");
        set.findViewById(R.id.bt_set_out).performClick();
        Gateways.idle();
        // A mode change writes the three delay fields along with armState. The text typed into
        // et_set01 goes out as 120 and the other two as 0. TreeMap sorts the keys so the string is
        // fixed.
        assertEquals("{almDly=0, armDly=0, armState=2, setTimeSrnOn=120}", new TreeMap<>(points).toString());
        points.clear();
        EditText delay = (EditText) set.findViewById(R.id.et_set02);
        // Focus moves from et_set02 to et_set03, and leaving et_set02 writes the delays without
        // rewriting armState.
        delay.requestFocus();
        delay.setText("45");
        set.findViewById(R.id.et_set03).requestFocus();
        assertEquals("{almDly=0, armDly=45, setTimeSrnOn=120}", new TreeMap<>(points).toString());
        points.clear();
        set.findViewById(R.id.set_swbt).performClick();
        // The siren switch writes only srnOn.
        assertEquals("{srnOn=true}", points.toString());
    }

    @Test
    public void aBadDelayShowsItsToastAndWritesNothing() throws Exception {
        Activity set = open(Gateways.startMain(), GatewaySetActivity.class);
        Map<String, Object> points = points(gw);
        // Each case puts one out-of-range value in one field: 1801 in the first, 361 in the
        // second, a nine-digit value in the third. Fields before it hold 0 and fields after it are
        // empty.
        String[][] cases = {{"1801", "", ""}, {"0", "361", ""}, {"0", "0", "123456789"}};
        int[] toasts = {R.string.text_alarmtime, R.string.text_alarmdelay, R.string.text_delay};
        int[] fields = {R.id.et_set01, R.id.et_set02, R.id.et_set03};
        for (int i = 0; i < 3; i++) {
            for (int f = 0; f < 3; f++) {
                ((EditText) set.findViewById(fields[f])).setText(cases[i][f]);
            }
            points.clear();
            // Focusing et_set01 and then et_set02 makes et_set01 lose focus, which triggers the
            // check.
            set.findViewById(R.id.et_set01).requestFocus();
            set.findViewById(R.id.et_set02).requestFocus();
            assertEquals(set.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertTrue(points.isEmpty());
        }
        Switch siren = (Switch) set.findViewById(R.id.set_swbt);
        siren.performClick();
        // While et_set03 is still bad, the siren stays off and nothing is written.
        assertFalse(siren.isChecked());
        assertTrue(points.isEmpty());
        // a mode refused for a bad field is sent once the field is mended
        set.findViewById(R.id.bt_set_out).performClick();
        assertTrue(points.isEmpty());
        ((EditText) set.findViewById(R.id.et_set03)).setText("5");
        // Once et_set03 holds 5, the same mode click writes armState 2.
        set.findViewById(R.id.bt_set_out).performClick();
        assertEquals(2, points.get("armState"));
    }

    @Test
    public void gatewayIconShowsTheHardwareInfo() {
        Activity set = open(Gateways.startMain(), GatewaySetActivity.class);
        set.findViewById(R.id.iv_gate_icon).performClick();
        Gateways.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(set.getString(R.string.device_info), shadowOf(dialog).getTitle().toString());
        // The info dialog's message carries the product key right after the literal Product Key:
        // label.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Product Key:" + Api.AppProductkey[0]));
    }

    @Test
    public void renameSavesTheAliasAndTheScreenShowsItOnReturn() throws Exception {
        Activity set = open(Gateways.startMain(), GatewaySetActivity.class);
        // Pausing the settings screen before leaving lets its resume below redraw the name from
        // the saved alias.
        ActivityController<?> setScreen = last.pause();
        set.findViewById(R.id.ll_device_name).performClick();
        Activity rename = follow(set, RenameActivity.class);
        EditText name = (EditText) rename.findViewById(R.id.cet_rename);
        assertEquals("WG-200", name.getText().toString());
        name.setText("Hall");
        rename.findViewById(R.id.tv_save).performClick();
        Gateways.idle();
        // A successful save toasts reset_success and closes the rename screen.
        assertEquals(rename.getString(R.string.reset_success), ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isFinishing());
        setScreen.resume();
        assertEquals("Hall", text(set, R.id.tv_set_name));
        // The info icon still opens the device info dialog after the rename.
        set.findViewById(R.id.iv_gate_icon).performClick();
        Gateways.idle();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(set.getString(R.string.device_info), shadowOf(info).getTitle().toString());
    }

    @Test
    public void aFailedRenameStaysAndTheClearMarkEmptiesTheField() throws Exception {
        Activity set = open(Gateways.startMain(), GatewaySetActivity.class);
        set.findViewById(R.id.ll_device_name).performClick();
        Activity rename = follow(set, RenameActivity.class);
        Field field = RenameActivity.class.getDeclaredField("mListener");
        field.setAccessible(true);
        ((GizWifiDeviceListener) field.get(rename)).didSetCustomInfo(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID, gw);
        assertEquals(rename.getString(R.string.reset_default), ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());
        EditText name = (EditText) rename.findViewById(R.id.cet_rename);
        name.requestFocus();
        // A tap near the left edge leaves the text as it is.
        tap(name, 10);
        assertEquals("WG-200", name.getText().toString());
        // A tap two pixels inside the right padding hits the clear mark and empties the field.
        tap(name, name.getWidth() - name.getPaddingRight() - 2);
        assertEquals("", name.getText().toString());
    }

    static void tap(View view, float x) {
        // Down then up at the same point and time, at y 10, so the view sees a tap and not a drag.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, 10, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void deleteAsksUnbindsAndCloses() {
        Activity set = open(Gateways.startMain(), GatewaySetActivity.class);
        set.findViewById(R.id.ll_gate_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(set.getString(R.string.delete_tos), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Gateways.idle();
        // Confirming unbinds the gateway, toasts delete_success and finishes the screen.
        assertFalse(gw.isBind());
        assertEquals(set.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
    }

    @Test
    public void aFailedDeleteToastsAndStays() {
        Activity set = open(Gateways.startMain(), GatewaySetActivity.class);
        set.findViewById(R.id.ll_gate_delete).performClick();
        // Removing the gateway from the SDK's known devices before confirming makes the delete
        // fail.
        GizWifiSDK.sharedInstance().getKnownDevices().remove(gw);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Gateways.idle();
        assertEquals(set.getString(R.string.delete_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
    }
}
