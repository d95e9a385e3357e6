/*
 * Exercises the gateway's child-device screens under Robolectric. A test adds one online gateway,
 * opens its row on the main screen and plays a child report into it. It then clicks child rows and
 * starts the screens they lead to from the intents they fired. Assertions compare the binary
 * frames the app writes and the datapoints it sets with what each screen shows after further
 * reports. Reflection reaches private state: the gateway's datapoints, the search screen's timer
 * and countdown, and the ring's progress. search is kept in a field so tearDown can stop its
 * timer.
 */
package com.syneria.application;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.syneria.application.activity.add.ChooseChildsTypeActivity;
import com.syneria.application.activity.device.ChildsDeciceActivity;
import com.syneria.application.activity.device.ChildsRenameActivity;
import com.syneria.application.activity.device.ChildsSettingActivity;
import com.syneria.application.activity.device.MainActivity;
import com.syneria.application.activity.device.SearchChildsDeciceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Timer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChildDevicesTest {

    /**
     * gw, main and list are set only by showChildren, which every test calls before using them.
     */
    private GizWifiDevice gw;
    private MainActivity main;
    private ListView list;

    /** The search screen's ring runs on a real Timer that only stops at 60 s. */
    private SearchChildsDeciceActivity search;

    @Before
    public void setUp() throws Exception {
        Gateways.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Cancelling the timer keeps its ticks from running after the test ends. search stays null
        // in tests that never open the search screen.
        if (search != null) {
            ((Timer) field(search, "timer")).cancel();
        }
    }

    /** Main screen with one online gateway; its row is opened and a 0x04 report played. */
    private void showChildren(String productName, byte[]... records) {
        gw = Gateways.add("gw1", productName, true, true);
        main = Gateways.startMain();
        list = main.findViewById(R.id.lv_pager01);
        // Clicking the gateway row opens it so its child rows are drawn. The report is played only
        // after Gateways.idle has run what the click posted.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Gateways.idle();
        Gateways.reportBinary(gw, Gateways.childReport(records));
    }

    /** Clicks child row childAt of the open gateway row; gives the intent it started. */
    private Intent clickChild(int childAt) {
        ViewGroup content = list.getChildAt(0).findViewById(R.id.ll_content);
        // Child rows sit at odd positions of ll_content: child 0 at 1, child 3 at 7.
        content.getChildAt(2 * childAt + 1).performClick();
        // The click's effect is read as the next activity the main screen started. Its Intent is
        // later used to start that screen.
        return shadowOf(main).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume. The idle that follows runs
        // what those steps posted before the test looks at the screen.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Gateways.idle();
        return activity;
    }

    private ChildsDeciceActivity openChild(int childAt) {
        return start(ChildsDeciceActivity.class, clickChild(childAt));
    }

    /** Opens the child screen's menu and gives the view of the entry asked for. */
    private static View menu(Activity child, int id) {
        child.findViewById(R.id.iv_gate_icon).performClick();
        // The menu is a popup window, so its entries are found through the application's latest
        // popup, not the activity's own views.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(View image) {
        // Gives the resource id the drawable was created from, so icons can be checked against
        // R.drawable ids.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static int[] shown(Activity activity, int[] ids) {
        // Visibility values are returned in the order of ids, for comparison with arrays of
        // View.VISIBLE and View.GONE.
        int[] visibility = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            visibility[i] = activity.findViewById(ids[i]).getVisibility();
        }
        return visibility;
    }

    private static boolean[] switches(Activity set) {
        // Switches are read in order 1 to 5, the order the boolean arrays in the settings
        // assertions follow.
        int[] ids = {R.id.sw_set_01, R.id.sw_set_02, R.id.sw_set_03, R.id.sw_set_04, R.id.sw_set_05};
        boolean[] on = new boolean[5];
        for (int i = 0; i < 5; i++) {
            on[i] = ((Switch) set.findViewById(ids[i])).isChecked();
        }
        return on;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's runtime class, so the named field must be
        // declared there and not inherited.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** A datapoint the gateway holds (written by the app). */
    private Object datapoint(String key) throws Exception {
        return ((Map<?, ?>) field(gw, "datapoints")).get(key);
    }

    @Test
    public void childRowClearsAlarmThenShowsTheChildAndFollowsItsReports() {
        byte[] door = Gateways.childRecord(1, 0x15, 0x00, "Door", 0x85);
        showChildren("Gateway", door);
        Intent intent = clickChild(0);
        // The expected clear frame is 0x05 followed by the first 52 record bytes, with frame byte
        // 50 then overwritten to 0x05. The click alone writes it, before the child screen is
        // started.
        byte[] clear = new byte[53];
        clear[0] = 0x05;
        System.arraycopy(door, 0, clear, 1, 52);
        clear[50] = 0x05;
        assertArrayEquals(clear, Gateways.lastFrame(gw));

        // The child screen, started from the intent the click fired, shows the record's name, its
        // state texts and the gateway's name.
        ChildsDeciceActivity child = start(ChildsDeciceActivity.class, intent);
        assertEquals(R.drawable.item_menci, icon(child.findViewById(R.id.iv_ch)));
        assertEquals("Door", text(child, R.id.tv_child_name));
        assertEquals(child.getString(R.string.online), text(child, R.id.tv_child_state01));
        assertEquals(child.getString(R.string.open), text(child, R.id.tv_child_state02));
        assertEquals(child.getString(R.string.low_power), text(child, R.id.tv_child_state03));
        assertEquals(child.getString(R.string.tamper_normal), text(child, R.id.tv_child_state04));
        assertEquals("Gateway", text(child, R.id.tv_child_gat));

        // A later report for the same child, with an empty name and a different last argument,
        // redraws the open screen. The empty name falls back to the type's default name, mckg.
        Gateways.reportBinary(gw, Gateways.childReport(Gateways.childRecord(1, 0x15, 0, "", 0x42)));
        assertEquals(child.getString(R.string.mckg), text(child, R.id.tv_child_name));
        assertEquals(child.getString(R.string.offline), text(child, R.id.tv_child_state01));
        assertEquals(child.getString(R.string.close), text(child, R.id.tv_child_state02));
        assertEquals(child.getString(R.string.tamper_happen), text(child, R.id.tv_child_state04));
    }

    @Test
    public void renameWritesTheNameRefusesOver32BytesAndShowsItOnReturn() {
        showChildren("Gateway", Gateways.childRecord(1, 0x15, 0, "Door", 0));
        ChildsDeciceActivity child = openChild(0);
        child.findViewById(R.id.rl_ch_name).performClick();
        // Rename is opened for a result, so the captured request is what is later handed back to
        // the child screen.
        ShadowActivity.IntentForResult asked = shadowOf(child).getNextStartedActivityForResult();
        ChildsRenameActivity rename = start(ChildsRenameActivity.class, asked.intent);
        EditText name = rename.findViewById(R.id.cet_rename);
        int written = gw.getWrittenFrames().size();
        // 33 characters is one over the limit: it is refused with a toast and no frame is written.
        name.setText("123456789012345678901234567890123");
        rename.findViewById(R.id.tv_save).performClick();
        assertEquals(rename.getString(R.string.tolong), ShadowToast.getTextOfLatestToast());
        assertEquals(written, gw.getWrittenFrames().size());

        // Exactly 32 characters, the longest name the screen accepts.
        String back = "Back door 6789012345678901234567";
        name.setText(back);
        rename.findViewById(R.id.tv_save).performClick();
        byte[] frame = Gateways.lastFrame(gw);
        assertEquals(53, frame.length);
        assertEquals(0x05, frame[0]);
        // The name fills frame bytes 18 to 49, and byte 50 is written as 0.
        assertEquals(back, new String(frame, 18, 32));
        assertEquals(0, frame[50]);
        // Robolectric does not deliver results on its own, so the rename screen's result code and
        // intent are passed to the child screen by hand.
        shadowOf(child).receiveResult(asked.intent, shadowOf(rename).getResultCode(),
                shadowOf(rename).getResultIntent());
        assertEquals(back, text(child, R.id.tv_child_name));
    }

    @Test
    public void settingsShowByte50WriteItAndRedrawFromTheAnswer() {
        byte[] door = Gateways.childRecord(1, 0x15, 0, "Door", 0);
        // Byte 50 of the record feeds the settings switches; 0x41 turns on switches 1 and 5.
        door[50] = 0x41;
        showChildren("Gateway", door);
        ChildsDeciceActivity child = openChild(0);
        menu(child, R.id.ll_child_set).performClick();
        ChildsSettingActivity set = start(ChildsSettingActivity.class,
                shadowOf(child).getNextStartedActivity());
        assertArrayEquals(new boolean[]{true, false, false, false, true}, switches(set));

        ((Switch) set.findViewById(R.id.sw_set_03)).setChecked(true);
        set.findViewById(R.id.tv_save).performClick();
        byte[] frame = Gateways.lastFrame(gw);
        assertEquals(0x05, frame[0]);
        // With switch 3 also on, the written byte becomes 0x45, which is 0x41 plus 0x04. It sits
        // at frame byte 51 because the frame starts with the 0x05 head.
        assertEquals(0x45, frame[51]);

        // A 0x06 answer carries 1 in byte 8, matching the first childRecord argument, and 0x20 in
        // byte 51. It confirms the save, and 0x20 alone leaves only switch 4 on.
        byte[] answer = new byte[53];
        answer[0] = 0x06;
        answer[8] = 1;
        answer[51] = 0x20;
        Gateways.reportBinary(gw, answer);
        assertEquals(set.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new boolean[]{false, false, false, true, false}, switches(set));
    }

    @Test
    public void screenAndMenuFollowTheChildType() {
        // Four records: type 0x15 with third argument 0x01, then 0x2a, 0x28, and 0x0d with a final
        // argument of 0x01.
        showChildren("Gateway", Gateways.childRecord(1, 0x15, 0x01, "", 0),
                Gateways.childRecord(2, 0x2a, 0, "", 0), Gateways.childRecord(3, 0x28, 0, "", 0),
                Gateways.childRecord(4, 0x0d, 0, "", 0x01));
        Intent first = clickChild(0);
        // no alarm: nothing is cleared
        assertArrayEquals(new byte[]{0x03, 0x01}, Gateways.lastFrame(gw));
        ChildsDeciceActivity remote = start(ChildsDeciceActivity.class, first);
        int[] states = {R.id.ll_ch_state01, R.id.ll_ch_state02, R.id.ll_ch_state03, R.id.ll_ch_state04};
        // For the first record only state row 3 is shown, and its menu hides the settings entry.
        assertArrayEquals(new int[]{View.GONE, View.GONE, View.VISIBLE, View.GONE}, shown(remote, states));
        assertEquals(View.GONE, menu(remote, R.id.ll_child_set).getVisibility());
        ChildsDeciceActivity unknown = openChild(1);
        // Type 0x2a shows no state row at all.
        assertArrayEquals(new int[]{View.GONE, View.GONE, View.GONE, View.GONE}, shown(unknown, states));
        assertEquals(View.GONE, menu(unknown, R.id.ll_child_set).getVisibility());
        // Type 0x28 also hides the settings entry.
        assertEquals(View.GONE, menu(openChild(2), R.id.ll_child_set).getVisibility());

        ChildsDeciceActivity body = openChild(3);
        assertEquals(View.VISIBLE, menu(body, R.id.ll_child_set).getVisibility());
        // The 0x0d record's final 0x01 reads as someone. A report with 0 there turns the text to
        // on_body.
        assertEquals(body.getString(R.string.someone), text(body, R.id.tv_child_state02));
        Gateways.reportBinary(gw, Gateways.childReport(Gateways.childRecord(4, 0x0d, 0, "", 0)));
        assertEquals(body.getString(R.string.on_body), text(body, R.id.tv_child_state02));
    }

    @Test
    public void onlyTheChildsOwnRecordsCountAndTheLastOneIsHandedOn() {
        byte[] door = Gateways.childRecord(1, 0x15, 0, "Door", 0);
        door[50] = 0x41;
        showChildren("Gateway", door);
        ChildsDeciceActivity child = openChild(0);
        // A record whose first argument is 2 must leave the screen opened for record 1 unchanged.
        Gateways.reportBinary(gw, Gateways.childReport(Gateways.childRecord(2, 0x15, 0, "Other", 0)));
        assertEquals("Door", text(child, R.id.tv_child_name));
        byte[] newer = Gateways.childRecord(1, 0x15, 0, "Door", 0);
        newer[50] = 0x20;
        // The newer record replaces the stored one, so the settings opened below show 0x20 rather
        // than 0x41.
        Gateways.reportBinary(gw, Gateways.childReport(newer));

        menu(child, R.id.ll_child_set).performClick();
        ChildsSettingActivity set = start(ChildsSettingActivity.class,
                shadowOf(child).getNextStartedActivity());
        assertArrayEquals(new boolean[]{false, false, false, true, false}, switches(set));
        byte[] answer = new byte[53];
        answer[0] = 0x06;
        // An answer with 2 in byte 8 belongs to another child, so no save toast is shown.
        answer[8] = 2;
        Gateways.reportBinary(gw, answer);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksWritesTheIeeeAndCloses() {
        showChildren("Gateway", Gateways.childRecord(7, 0x0d, 0, "Hall", 0));
        ChildsDeciceActivity child = openChild(0);
        menu(child, R.id.ll_child_del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Gateways.idle();
        // The delete frame is 0x02 followed by eight bytes, and the first childRecord argument, 7,
        // lands in the last of them.
        assertArrayEquals(new byte[]{0x02, 0, 0, 0, 0, 0, 0, 0, 7}, Gateways.lastFrame(gw));
        assertTrue(child.isFinishing());
    }

    @Test
    public void addChildrenEnrolsFillsTheRingAndListsEveryRecord() throws Exception {
        showChildren("Gateway");
        // With product name "Gateway", add asks through a dialog. Confirming sets the enrolling
        // datapoint and opens the search screen.
        list.getChildAt(0).findViewById(R.id.bt_tosear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Gateways.idle();
        search = start(SearchChildsDeciceActivity.class,
                shadowOf(main).getNextStartedActivity());
        assertEquals(1, datapoint("enrolling"));

        // two whole records and a partial one, then one more record
        byte[] report = new byte[1 + 49 * 2 + 20];
        report[0] = 0x01;
        // Record byte 15 is 0x15 for the first record and 0x0d for the second.
        report[1 + 15] = 0x15;
        report[50 + 15] = 0x0d;
        Gateways.reportBinary(gw, report);
        byte[] more = new byte[50];
        more[0] = 0x01;
        more[1 + 15] = 0x15;
        // Byte 16 set to 0x01 makes this 0x15 record list under sbykq with item_remot, rather than
        // under mckg with item_menci.
        more[1 + 16] = 0x01;
        Gateways.reportBinary(gw, more);
        // Three are found: the two whole records and the later one. The 20 trailing bytes add
        // none.
        assertEquals("3", text(search, R.id.tv_number));
        ListView found = search.findViewById(R.id.lv_serach_childs);
        int[] names = {R.string.mckg, R.string.rtgyq, R.string.sbykq};
        int[] icons = {R.drawable.item_menci, R.drawable.item_hongwai, R.drawable.item_remot};
        for (int i = 0; i < 3; i++) {
            View row = found.getAdapter().getView(i, null, found);
            assertEquals(search.getString(names[i]),
                    ((TextView) row.findViewById(R.id.tv_item_childs)).getText().toString());
            assertEquals(icons[i], icon(row.findViewById(R.id.iv_item_childs)));
        }

        // the ring shows the share of the 60 s gone, a tick a second (a real Timer)
        Thread.sleep(1100);
        Gateways.idle();
        View ring = search.findViewById(R.id.rpbConfig);
        // After one tick, for example, left is 59 and the progress is 1 × 100 / 60 ≈ 1.667.
        int left = (Integer) field(search, "secondleft");
        assertTrue(left < 60);
        assertEquals((60 - left) * 100d / 60, (Double) field(ring, "mProgress"), 1e-9);
    }

    @Test
    public void typeChoiceWritesTheTypeCodeAndOpensTheSearch() throws Exception {
        // With this product name the add button opens the type choice screen instead of a dialog.
        showChildren("YOUR_PRODUCT_KEY gateway");
        list.getChildAt(0).findViewById(R.id.bt_tosear).performClick();
        ChooseChildsTypeActivity choose = start(ChooseChildsTypeActivity.class,
                shadowOf(main).getNextStartedActivity());
        GridView grid = choose.findViewById(R.id.gd_type);
        assertEquals(5, grid.getCount());
        // Choosing item 2 of the five types writes the frame below at once and moves on to the
        // search screen.
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        byte f = (byte) 0xff;
        assertArrayEquals(new byte[]{0x0D, f, f, f, f, f, f, f, f, 0x0D, 0x00}, Gateways.lastFrame(gw));
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(SearchChildsDeciceActivity.class.getName(), next.getComponent().getClassName());
        search = start(SearchChildsDeciceActivity.class, next);
        // The search screen started from the choice also sets enrolling to 1.
        assertEquals(1, datapoint("enrolling"));
    }
}
