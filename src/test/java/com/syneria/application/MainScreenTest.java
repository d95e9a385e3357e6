package com.syneria.application;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.syneria.application.activity.HistoryActivity;
import com.syneria.application.activity.add.AddDeviceActivity;
import com.syneria.application.activity.add.UnBindActivity;
import com.syneria.application.activity.device.ChildsDeciceActivity;
import com.syneria.application.activity.device.GatewaySetActivity;
import com.syneria.application.activity.device.MainActivity;
import com.syneria.application.activity.device.SearchChildsDeciceActivity;
import com.syneria.application.activity.others.AboutActivity;
import com.syneria.application.activity.others.JadeInforActivity;
import com.syneria.application.activity.others.SettingsActivity;
import com.syneria.application.activity.others.UserCentreActivity;
import com.syneria.application.activity.user.LoginActivity;
import com.syneria.application.ui.DragLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;

import zxing.CaptureActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs, run from MainActivity with stand-in gateways. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity m;

    @Before
    public void setUp() throws Exception {
        Gateways.reset();
        // isExit is static, so it outlives the activity; it is cleared so that a back press from
        // an earlier test cannot make the first press here count as the second.
        Field exit = MainActivity.class.getDeclaredField("isExit");
        exit.setAccessible(true);
        exit.set(null, false);
    }

    private View page(int i) {
        // Pages are reached by child index, which matches page order only while both pages stay
        // attached to the ViewPager.
        return ((ViewPager) m.findViewById(R.id.vp_main)).getChildAt(i);
    }

    private ListView list(int i) {
        return (ListView) page(i).findViewById(i == 0 ? R.id.lv_pager01 : R.id.lv_pager02);
    }

    private View row(int i, int r) {
        // getChildAt returns laid-out rows only, so a row index past the visible rows gives null;
        // the tests keep their lists short.
        return list(i).getChildAt(r);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int shown(View v, int id) {
        return v.findViewById(id).getVisibility();
    }

    private static int resOf(View v, int id) {
        // Robolectric's drawable shadow keeps the resource id the drawable was built from, which
        // lets the tests compare icons by id.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent next(Class<?> screen) {
        // Takes the next recorded start off the application's queue, so each call consumes one
        // intent, and fails if that screen is not the expected one.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void discover() {
        GizWifiSDK.sharedInstance().getBoundDevices("", "", null);
        Gateways.idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Drags the main content right by 60 px and cancels; gives the catalogue icon's alpha mid-drag. */
    private float drag() {
        View dl = m.findViewById(R.id.dl);
        // Moves 20 to 50 to 80 px along one row and then cancels, so the layout never settles
        // open; the alpha is read while the drag is still under way.
        touch(dl, MotionEvent.ACTION_DOWN, 20, 200);
        touch(dl, MotionEvent.ACTION_MOVE, 50, 200);
        touch(dl, MotionEvent.ACTION_MOVE, 80, 200);
        float alpha = m.findViewById(R.id.iv_my_catalog).getAlpha();
        touch(dl, MotionEvent.ACTION_CANCEL, 80, 200);
        Gateways.idle();
        return alpha;
    }

    private AlertDialog plusDialog() {
        // The permission is granted first so the click opens the dialog directly, without waiting
        // on a permission result.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        m.findViewById(R.id.iv_main_more).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void listsShowGatewaysAndFollowDiscoveryAndReturn() {
        GizWifiDevice a = Gateways.add("A", "Alpha", true, true);
        GizWifiDevice b = Gateways.add("B", "Beta", false, true);
        // A remark of null with alias "Home" is expected to show as the product name followed by
        // the alias in parentheses.
        b.setCustomInfo("Home", null);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        m = c.get();
        assertEquals("Alpha", text(row(0, 0), R.id.item_name));
        assertEquals("Child devices: 0", text(row(0, 0), R.id.tv_childs));
        assertEquals("Beta(Home)", text(row(1, 0), R.id.item_name));
        assertEquals("Child devices: 0", text(row(1, 0), R.id.tv_childs));
        assertEquals(View.GONE, shown(page(1), R.id.fl_none_device));

        // C is added and B removed after the activity is built, so only the discovery callback can
        // bring the lists up to date.
        Gateways.add("C", "Gamma", true, true);
        GizWifiSDK.sharedInstance().getKnownDevices().remove(b);
        discover();
        assertEquals("Gamma", text(row(0, 1), R.id.item_name));
        assertEquals(View.VISIBLE, shown(page(1), R.id.fl_none_device));

        // armState 1 is expected to read as home arm, and srnOn to start the row's animated icon;
        // turning srnOn off hides that icon.
        Gateways.reportData(a, "armState", 1, "srnOn", true);
        assertEquals("Home arm", text(row(0, 0), R.id.tv_item_defend));
        assertNotNull(row(0, 0).findViewById(R.id.iv_item_jh).getAnimation());
        Gateways.reportData(a, "armState", 1, "srnOn", false);
        assertEquals(View.GONE, shown(row(0, 0), R.id.iv_item_jh));

        GizWifiSDK.sharedInstance().getKnownDevices().clear();
        // A pause and resume with no known devices is expected to empty page 0 and swap its
        // controls for the empty-list view.
        c.pause().resume();
        Gateways.idle();
        assertEquals(0, list(0).getChildCount());
        assertEquals(View.VISIBLE, shown(page(0), R.id.fl_none_device));
        assertEquals(View.GONE, shown(page(0), R.id.rg_group));
    }

    @Test
    public void tabsChangePageRecolourAndAllowDragOnPageZeroOnly() {
        m = Gateways.startMain();
        ViewPager vp = (ViewPager) m.findViewById(R.id.vp_main);
        TextView online = (TextView) m.findViewById(R.id.tv_online);
        TextView offline = (TextView) m.findViewById(R.id.tv_offline);
        m.findViewById(R.id.ll_offline).performClick();
        Gateways.idle();
        assertEquals(1, vp.getCurrentItem());
        assertEquals(Color.RED, offline.getCurrentTextColor());
        assertEquals(Color.BLACK, online.getCurrentTextColor());
        // On page 1 the drag is expected to leave the catalogue icon fully opaque, so the side
        // menu does not follow drags there.
        assertEquals(1f, drag(), 0f);
        m.findViewById(R.id.ll_online).performClick();
        Gateways.idle();
        assertEquals(0, vp.getCurrentItem());
        assertEquals(Color.RED, online.getCurrentTextColor());
        assertEquals(Color.BLACK, offline.getCurrentTextColor());
        assertTrue(drag() < 1f);
    }

    @Test
    public void pullingDownAsksForTheBoundDevicesAgain() throws Exception {
        Gateways.add("A", "Alpha", true, true);
        m = Gateways.startMain();
        // C is added after startup, so only the refresh's new query can make the list grow from
        // one row to two.
        Gateways.add("C", "Gamma", true, true);
        SwipeRefreshLayout srl = (SwipeRefreshLayout) page(0).findViewById(R.id.refreshable_view);
        touch(srl, MotionEvent.ACTION_DOWN, 100, 20);
        touch(srl, MotionEvent.ACTION_MOVE, 100, 40);
        // The touch jumps 300 px in one move so that the pull passes the refresh layout's trigger
        // distance.
        touch(srl, MotionEvent.ACTION_MOVE, 100, 340);
        touch(srl, MotionEvent.ACTION_UP, 100, 340);
        assertTrue(srl.isRefreshing());
        Gateways.idle();
        // Robolectric runs view animations without drawing them; the draw pass would end the
        // spinner's move with the circle's onAnimationEnd, played here.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(srl.getChildAt(1));
        Gateways.idle();
        // Two rows show that the answer to the refresh was applied once the spinner finished.
        assertEquals(2, list(0).getChildCount());
        assertFalse(srl.isRefreshing());
    }

    @Test
    public void armButtonsWriteArmStateToTheChosenGateway() {
        Gateways.add("A", "Alpha", true, true);
        Gateways.add("C", "Gamma", true, true);
        m = Gateways.startMain();
        page(0).findViewById(R.id.rb_indefend).performClick();
        Gateways.idle();
        // With no row clicked yet, the arm button acts on row 0, and row 1 keeps the text for an
        // unknown mode.
        assertEquals("Home arm", text(row(0, 0), R.id.tv_item_defend));
        assertEquals("Unknown mode", text(row(0, 1), R.id.tv_item_defend));
        // Clicking row 1 picks that gateway, so the next two buttons change row 1 only while row 0
        // keeps home arm.
        list(0).performItemClick(row(0, 1), 1, 0);
        page(0).findViewById(R.id.rb_outdefend).performClick();
        Gateways.idle();
        assertEquals("Away arm", text(row(0, 1), R.id.tv_item_defend));
        page(0).findViewById(R.id.rb_undefend).performClick();
        Gateways.idle();
        assertEquals("Disarmed", text(row(0, 1), R.id.tv_item_defend));
        assertEquals("Home arm", text(row(0, 0), R.id.tv_item_defend));
    }

    @Test
    public void rowClickQueriesAndTheReportFillsItsChildren() {
        GizWifiDevice a = Gateways.add("A", "Alpha", true, true);
        m = Gateways.startMain();
        int written = a.getWrittenFrames().size();
        list(0).performItemClick(row(0, 0), 0, 0);
        // One row click writes exactly one frame, the child query {3, 1}.
        assertEquals(written + 1, a.getWrittenFrames().size());
        assertArrayEquals(new byte[]{3, 1}, Gateways.lastFrame(a));
        // The second record has an empty alias, so the row is expected to show its type name in
        // its place.
        Gateways.reportBinary(a, Gateways.childReport(Gateways.childRecord(1, 0x15, 0, "Door", 0x80),
                Gateways.childRecord(2, 0x0d, 0, "", 0x40)));
        assertEquals(View.VISIBLE, shown(row(0, 0), R.id.row_content));
        assertEquals("Child devices: 2", text(row(0, 0), R.id.tv_childs));
        ViewGroup content = (ViewGroup) row(0, 0).findViewById(R.id.ll_content);
        // The child views asserted here sit at indices 1 and 3 of ll_content, one per record in
        // report order.
        View door = content.getChildAt(1);
        View motion = content.getChildAt(3);
        assertEquals("Door", text(door, R.id.tv_item_childs));
        assertEquals("Door sensor", text(door, R.id.tv_item_childs_tp));
        assertEquals(R.drawable.item_menci, resOf(door, R.id.iv_item_childs));
        // The first record is expected to show as online with its alarm backdrop visible, and the
        // second as offline with the backdrop invisible.
        assertEquals("Online", text(door, R.id.tv_child_onoff));
        assertEquals(View.VISIBLE, shown(door, R.id.ll_child_alarm_bak));
        assertEquals("Motion sensor", text(motion, R.id.tv_item_childs));
        assertEquals(R.drawable.item_hongwai, resOf(motion, R.id.iv_item_childs));
        assertEquals("Offline", text(motion, R.id.tv_child_onoff));
        assertEquals(View.INVISIBLE, shown(motion, R.id.ll_child_alarm_bak));
    }

    @Test
    public void sideMenuOpensFadesClosesAndShowsTheUser() {
        // The side menu reads the user name from the "set" preferences, so it is stored before the
        // activity is built.
        app().getSharedPreferences("set", 0).edit().putString("UserName", "ann").commit();
        m = Gateways.startMain();
        DragLayout dl = (DragLayout) m.findViewById(R.id.dl);
        assertEquals("ann", text(dl, R.id.tv_left_username));
        assertTrue(drag() < 1f);
        m.findViewById(R.id.iv_my_catalog).performClick();
        Gateways.idle();
        assertEquals(DragLayout.Status.Open, dl.getStatus());
        // When open, the catalogue icon is expected to be fully faded; a tap at x = 250 closes the
        // menu and restores its alpha to 1.
        assertEquals(0f, m.findViewById(R.id.iv_my_catalog).getAlpha(), 0f);
        touch(dl, MotionEvent.ACTION_DOWN, 250, 200);
        touch(dl, MotionEvent.ACTION_UP, 250, 200);
        Gateways.idle();
        assertEquals(DragLayout.Status.Close, dl.getStatus());
        assertEquals(1f, m.findViewById(R.id.iv_my_catalog).getAlpha(), 0f);
    }

    @Test
    public void menuRowsOpenTheFourScreens() throws Exception {
        app().getSharedPreferences("set", 0).edit().putString("UserName", "ann").commit();
        m = Gateways.startMain();
        Field sdkListener = GizWifiSDK.class.getDeclaredField("listener");
        sdkListener.setAccessible(true);
        ((GizWifiSDKListener) sdkListener.get(GizWifiSDK.sharedInstance()))
                .didChannelIDBind(GizWifiErrorCode.GIZ_SDK_SUCCESS);
        Class<? extends android.app.Activity>[] screens = new Class[]{UserCentreActivity.class, SettingsActivity.class, JadeInforActivity.class,
                AboutActivity.class};
        int[] ids = {R.id.tv_user_name, R.id.tv_push_state, R.id.tv_intro, R.id.tv_about_version};
        String[] texts = {"ann", "Push notifications: on", m.getString(R.string.intro_text), "Version 1.0"};
        ListView left = (ListView) m.findViewById(R.id.lv_left);
        for (int i = 0; i < 4; i++) {
            // Each menu row is expected to start one screen; that screen is built from the
            // recorded intent so its text and back button can be checked.
            left.performItemClick(left.getChildAt(i), i, 0);
            android.app.Activity s = Robolectric.buildActivity(screens[i], next(screens[i])).setup().get();
            assertEquals(texts[i], text(s.getWindow().getDecorView(), ids[i]));
            if (i == 0) {
                s.findViewById(R.id.bt_user_login).performClick();
                // Only the user centre has a login button, and it is expected to start the login
                // screen.
                next(LoginActivity.class);
            }
            s.findViewById(R.id.tv_back).performClick();
            assertTrue(s.isFinishing());
        }
    }

    @Test
    public void signInStoresTheAccountAndOpensMainAnew() {
        m = Gateways.startMain();
        plusDialog().findViewById(R.id.tv_dl04).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.et_login_name)).setText("ann");
        login.findViewById(R.id.bt_login).performClick();
        Gateways.idle();
        // With no password, login is expected to fail with a toast and leave loginStatus at 0;
        // loginStatus is static, so it is checked on the class.
        assertEquals("Param invalid", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MainActivity.loginStatus);
        ((EditText) login.findViewById(R.id.et_login_psw)).setText("pw");
        login.findViewById(R.id.bt_login).performClick();
        Gateways.idle();
        assertEquals("uid-ann", login.spf.getString("Uid", ""));
        assertFalse(login.spf.getString("Token", "").isEmpty());
        assertEquals(1, MainActivity.loginStatus);
        assertTrue(login.isFinishing());
        // Login is expected to start a fresh MainActivity, and that new instance should show the
        // stored user name.
        m = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup().get();
        assertEquals("ann", text(m.findViewById(R.id.dl), R.id.tv_left_username));
        assertEquals(1, MainActivity.loginStatus);
    }

    @Test
    public void firstRunPictureShowsOnceAndATapHidesIt() {
        m = Gateways.startMain();
        View back = m.findViewById(R.id.fl_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(R.drawable.first_show_en, resOf(back, R.id.iv_first_show));
        back.performClick();
        assertEquals(View.GONE, back.getVisibility());
        // A second MainActivity in the same test keeps the picture hidden, so the first-run flag
        // survives the activity.
        assertEquals(View.GONE, Gateways.startMain().findViewById(R.id.fl_back).getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        m = Gateways.startMain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        m.dispatchKeyEvent(back);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        // Sleeping past the two-second window makes the next press count as a first press again,
        // so only the third press, within the window, finishes.
        Thread.sleep(2200);
        m.dispatchKeyEvent(back);
        assertFalse(m.isFinishing());
        m.dispatchKeyEvent(back);
        assertTrue(m.isFinishing());
    }

    @Test
    public void offlineDeleteAsksThenUnbindsForGood() {
        GizWifiDevice b = Gateways.add("B", "Beta", false, true);
        // W is offline and not bound, and it is expected to stay off the offline page, which
        // leaves one row.
        Gateways.add("W", "Waiting", false, false);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        m = c.get();
        Gateways.idle();
        assertEquals(1, list(1).getChildCount());
        row(1, 0).findViewById(R.id.item_set).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this device?", shadowOf(ask).getTitle());
        // The negative button must leave the gateway bound; only the positive button unbinds it.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Gateways.idle();
        assertTrue(b.isBind());
        row(1, 0).findViewById(R.id.item_set).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Gateways.idle();
        assertFalse(b.isBind());
        assertEquals(0, list(1).getChildCount());
        // A pause and resume must not bring the unbound gateway back.
        c.pause().resume();
        Gateways.idle();
        assertEquals(0, list(1).getChildCount());
        assertEquals(View.VISIBLE, shown(page(1), R.id.fl_none_device));
    }

    @Test
    public void entriesOpenTheOtherScreens() {
        GizWifiDevice a = Gateways.add("A", "Alpha", true, true);
        m = Gateways.startMain();
        list(0).performItemClick(row(0, 0), 0, 0);
        Gateways.reportBinary(a, Gateways.childReport(Gateways.childRecord(1, 0x15, 0, "Door", 0)));
        page(0).findViewById(R.id.rb_history).performClick();
        Gateways.idle();
        // assertSame shows that the intent carries the same device object, not a copy, to each
        // screen.
        assertSame(a, next(HistoryActivity.class).getParcelableExtra("GizWifiDevice"));
        row(0, 0).findViewById(R.id.item_set).performClick();
        Gateways.idle();
        assertSame(a, next(GatewaySetActivity.class).getParcelableExtra("GizWifiDevice"));
        row(0, 0).findViewById(R.id.bt_tosear).performClick();
        // Searching for child devices asks first; only the positive button starts the search
        // screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Gateways.idle();
        next(SearchChildsDeciceActivity.class);
        ((ViewGroup) row(0, 0).findViewById(R.id.ll_content)).getChildAt(1).performClick();
        // The first child's view is at index 1 of ll_content, and it is expected to pass child
        // index 0.
        assertEquals(0, next(ChildsDeciceActivity.class).getIntExtra("childAt", -1));

        // without the camera permission the dialog still opens, after a hint
        m.findViewById(R.id.iv_main_more).performClick();
        // Request code 2 with a denial is fed straight to the callback, and the dialog is still
        // expected to open after the hint toast.
        m.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(m.getString(R.string.qr_permission), ShadowToast.getTextOfLatestToast());
        int[] entries = {R.id.tv_dl01, R.id.tv_dl02, R.id.tv_dl03};
        Class<?>[] screens = {CaptureActivity.class, AddDeviceActivity.class, UnBindActivity.class};
        for (int i = 0; i < 3; i++) {
            ShadowAlertDialog.getLatestAlertDialog().findViewById(entries[i]).performClick();
            next(screens[i]);
            // Each entry starts its screen, so the dialog is opened again before the next entry is
            // tried.
            plusDialog();
        }
    }

    @Test
    public void namesFollowAliasAndRemarkRules() {
        Gateways.add("A", "Alpha", true, true).setCustomInfo("Home", "Kitchen");
        Gateways.add("B", "Beta", false, true);
        Gateways.add("BB", "Beta", false, true).setCustomInfo(null, "Hall");
        Gateways.add("BBB", "Beta", false, true).setCustomInfo("Home", "Hall");
        m = Gateways.startMain();
        // Offline rows are expected to show the remark, or the product name when there is none,
        // with the alias in parentheses after the name only when it is set.
        assertEquals("Beta", text(row(1, 0), R.id.item_name));
        assertEquals("Hall", text(row(1, 1), R.id.item_name));
        assertEquals("Hall(Home)", text(row(1, 2), R.id.item_name));
        // On the online page, A shows only its remark, without its alias.
        assertEquals("Kitchen", text(row(0, 0), R.id.item_name));
    }

    @Test
    public void aRowClickKeepsTheOtherRowsChildrenAndAnEmptyReportEmptiesTheRow() {
        GizWifiDevice a = Gateways.add("A", "Alpha", true, true);
        GizWifiDevice c = Gateways.add("C", "Gamma", true, true);
        m = Gateways.startMain();
        byte[] door = Gateways.childRecord(1, 0x15, 0, "", 0);
        // Before any row click, each gateway's report fills its own row: A with one child and C
        // with two.
        Gateways.reportBinary(a, Gateways.childReport(door));
        Gateways.reportBinary(c, Gateways.childReport(door, Gateways.childRecord(2, 0x15, 0, "", 0)));
        list(0).performItemClick(row(0, 0), 0, 0);
        // After A is clicked, an empty report from A is expected to empty A's row while C's row
        // keeps its two children.
        Gateways.reportBinary(a, Gateways.childReport());
        assertEquals("Child devices: 0", text(row(0, 0), R.id.tv_childs));
        assertEquals("Child devices: 2", text(row(0, 1), R.id.tv_childs));
        Gateways.reportBinary(c, Gateways.childReport(door));
        assertEquals("Child devices: 1", text(row(0, 1), R.id.tv_childs));
    }

    @Test
    public void leavingTheMainScreenReleasesItsReceiverAndPagers() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Intent push = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
        // The push receiver and the EventBus subscriber for ArrayList exist while the activity
        // lives and are expected to be gone after destroy.
        assertTrue(shadowOf(app()).hasReceiverForIntent(push));
        assertTrue(EventBus.getDefault().hasSubscriberForEvent(ArrayList.class));
        c.pause().stop().destroy();
        assertFalse(shadowOf(app()).hasReceiverForIntent(push));
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(ArrayList.class));
    }

    @Test
    public void childReportsGoToTheReportingOrTheClickedGateway() {
        GizWifiDevice a = Gateways.add("A", "Alpha", true, true);
        GizWifiDevice c = Gateways.add("C", "Gamma", true, true);
        m = Gateways.startMain();
        // The type bytes 0x99, 0x99 match no known type here, and the row is expected to show them
        // as an unknown device.
        byte[] one = Gateways.childReport(Gateways.childRecord(1, 0x99, 0x99, "", 0));
        Gateways.reportBinary(c, one);
        assertEquals("Child devices: 1", text(row(0, 1), R.id.tv_childs));
        list(0).performItemClick(row(0, 0), 0, 0);
        Gateways.reportBinary(c, Gateways.childReport(Gateways.childRecord(1, 0x15, 0, "", 0),
                Gateways.childRecord(2, 0x15, 0, "", 0)));
        // After A is clicked, the report from C is expected to change neither row, so C stays at
        // one child and A at zero.
        assertEquals("Child devices: 1", text(row(0, 1), R.id.tv_childs));
        assertEquals("Child devices: 0", text(row(0, 0), R.id.tv_childs));
        // A's own report is then applied to A's row, which shows the new child.
        Gateways.reportBinary(a, one);
        assertEquals("Child devices: 1", text(row(0, 0), R.id.tv_childs));
        View child = ((ViewGroup) row(0, 0).findViewById(R.id.ll_content)).getChildAt(1);
        assertEquals("Unknown device", text(child, R.id.tv_item_childs));
    }
}
