/*
 * Drives the gateway's alarm-phone list screen end to end under Robolectric. Each test starts on a
 * fresh gateway, opens its settings and then the phone list, plays binary answers into the
 * gateway, and checks both the rows drawn and the frames the screen writes back. entry builds the
 * byte layout shared by the list answer and the write frame, so each expected write is compared
 * against the same encoding the answers use. Writes are read with Gateways.lastFrame, so each
 * assertion sees only the latest frame.
 */
package com.syneria.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.syneria.application.activity.device.GatewaySetActivity;
import com.syneria.application.activity.device.SetPhoneActivity;
import com.syneria.application.activity.device.SetPhoneActivity02;
import com.syneria.application.view.swipe.SwipeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlarmPhoneTest {

    private GizWifiDevice gw;
    private Activity phones;

    @Before
    public void setUp() throws Exception {
        Gateways.reset();
        // The gateway added here is the one whose frames every test reads and into which answer
        // plays its reports.
        gw = Gateways.add("gw1", "WG-200", true, true);
        // Settings are opened from the main screen's first row, and the phone list is reached by
        // clicking its entry. follow fails the test if the started activity is not
        // SetPhoneActivity.
        Activity set = GatewaySettingsTest.open(Gateways.startMain(), GatewaySetActivity.class);
        set.findViewById(R.id.ll_set_phone).performClick();
        phones = GatewaySettingsTest.follow(set, SetPhoneActivity.class);
    }

    /**
     * An entry of the 0x0a answer: index, flags, number zero-padded to 15 bytes. With head 0x0b
     * before it, the 18-byte set frame.
     */
    static byte[] entry(int head, int index, int flags, String number) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Head 0 writes no head byte, giving the 17-byte list entry; any other head gives 18
        // bytes.
        if (head != 0) {
            out.write(head);
        }
        out.write(index);
        out.write(flags);
        // The string length is used both for getBytes and for the padding, so the layout holds for
        // single-byte characters. A number longer than 15 characters makes the padding size
        // negative and throws. Example: entry(0x0b, 2, 0x01, "555") gives 0x0b, 2, 0x01, three '5'
        // bytes and 12 zero bytes, 18 in all.
        out.write(number.getBytes(), 0, number.length());
        out.write(new byte[15 - number.length()], 0, 15 - number.length());
        return out.toByteArray();
    }

    /** The gateway's 0x0a answer: 0x0a, 0, count, then the entries. */
    void answer(byte[]... entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x0a);
        out.write(0);
        // The count byte is the number of entries passed, so answer(six) announces 6.
        out.write(entries.length);
        for (byte[] e : entries) {
            out.write(e, 0, e.length);
        }
        Gateways.reportBinary(gw, out.toByteArray());
    }

    View row(int i) {
        // Reads the row views the list has laid out, so i must be a row currently on screen.
        return ((ListView) phones.findViewById(R.id.lv_alarm_phone)).getChildAt(i);
    }

    @Test
    public void listsTheNumbersAddsOneAndQueriesAgainOnTheAnswer() {
        // Opening the list has already written the one-byte query 0x09.
        assertArrayEquals(new byte[]{0x09}, Gateways.lastFrame(gw));
        // Flags 0x01 leave the phone box off and the sms box on, while 0x03 also ticks the phone
        // box.
        answer(entry(0, 1, 0x01, "13800000001"), entry(0, 3, 0x03, "13800000003"));
        assertEquals("13800000001", GatewaySettingsTest.text(phones, R.id.tv_item_phone));
        assertFalse(((CheckBox) row(0).findViewById(R.id.cb_phone)).isChecked());
        assertTrue(((CheckBox) row(0).findViewById(R.id.cb_sms)).isChecked());
        assertTrue(((CheckBox) row(1).findViewById(R.id.cb_phone)).isChecked());
        phones.findViewById(R.id.ll_add_phone).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_add_phone)).setText("555");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Gateways.idle();
        // The new entry takes index 2, which neither listed entry (1 and 3) holds, with flags 0x01
        // and the typed number.
        assertArrayEquals(entry(0x0b, 2, 0x01, "555"), Gateways.lastFrame(gw));
        // A one-byte 0x0c answer makes the screen send the 0x09 query again.
        Gateways.reportBinary(gw, new byte[]{0x0c});
        assertArrayEquals(new byte[]{0x09}, Gateways.lastFrame(gw));
    }

    @Test
    public void addRefusesAnEmptyOrLongNumberAndASeventhEntry() {
        String[] numbers = {"", "1234567890123456"};
        int[] toasts = {R.string.phone_hint, R.string.phone_tolong};
        for (int i = 0; i < 2; i++) {
            phones.findViewById(R.id.ll_add_phone).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.et_add_phone)).setText(numbers[i]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Gateways.idle();
            assertEquals(phones.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            // A refused number writes nothing, so the last frame is still the opening query.
            assertArrayEquals(new byte[]{0x09}, Gateways.lastFrame(gw));
        }
        // Six entries with indices 1 to 6 fill the list, so a seventh add must be refused before
        // any dialog opens.
        byte[][] six = new byte[6][];
        for (int i = 0; i < 6; i++) {
            six[i] = entry(0, i + 1, 0x01, "10" + i);
        }
        answer(six);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        phones.findViewById(R.id.ll_add_phone).performClick();
        assertEquals(phones.getString(R.string.tomore), ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the one from before, which proves the click opened none.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aBoxChangeWritesTheNewFlagsAndDeleteTheDeleteFrame() {
        answer(entry(0, 1, 0x01, "111"), entry(0, 4, 0x02, "444"));
        // Ticking the phone box on flags 0x01 writes the same entry with 0x03, keeping its index
        // and number.
        row(0).findViewById(R.id.cb_phone).performClick();
        assertArrayEquals(entry(0x0b, 1, 0x03, "111"), Gateways.lastFrame(gw));
        row(1).findViewById(R.id.bt_delete).performClick();
        // Delete writes a set frame for that index with its flags unchanged and a number of
        // fifteen '1' characters in place of the stored one.
        assertArrayEquals(entry(0x0b, 4, 0x02, "111111111111111"), Gateways.lastFrame(gw));
    }

    @Test
    public void aTapOrASwipeOpensOneRowAndClosesTheOther() {
        answer(entry(0, 1, 0x01, "111"), entry(0, 2, 0x01, "222"));
        SwipeLayout first = (SwipeLayout) row(0);
        SwipeLayout second = (SwipeLayout) row(1);
        first.getFrontView().performClick();
        Gateways.idle();
        assertEquals(SwipeLayout.Status.Open, first.getCurrentStatus());
        // The finger moves left from x 300 to 60 in steps of 40: one down, five moves and one up,
        // with event times 0 to 240 ms.
        for (int x = 300; x >= 60; x -= 40) {
            int action = x == 300 ? MotionEvent.ACTION_DOWN : x == 60 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // the front follows the finger (no tap)
            assertTrue(action != MotionEvent.ACTION_UP || second.getFrontView().getLeft() < 0);
            MotionEvent event = MotionEvent.obtain(0, 300 - x, action, x, 10, 0);
            second.dispatchTouchEvent(event);
            event.recycle();
        }
        Gateways.idle();
        assertEquals(SwipeLayout.Status.Open, second.getCurrentStatus());
        // Opening the second row by swipe closed the first one, which the tap had opened.
        assertEquals(SwipeLayout.Status.Close, first.getCurrentStatus());
    }

    @Test
    public void editChangesTheNumberOfThatEntryWithOneWrite() {
        answer(entry(0, 1, 0x01, "111"), entry(0, 5, 0x03, "555"));
        row(1).findViewById(R.id.bt_edit).performClick();
        Activity edit = GatewaySettingsTest.follow(phones, SetPhoneActivity02.class);
        EditText number = (EditText) edit.findViewById(R.id.et_edit_phone);
        assertEquals("555", number.getText().toString());
        // Counting the writes before saving lets the test prove that a save sends exactly one
        // frame.
        int written = gw.getWrittenFrames().size();
        number.setText("");
        edit.findViewById(R.id.bt_save_phone).performClick();
        assertEquals(edit.getString(R.string.phone_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // A valid number is saved only after the empty attempt was refused and the screen stayed
        // open.
        number.setText("5550123");
        edit.findViewById(R.id.bt_save_phone).performClick();
        assertEquals(written + 1, gw.getWrittenFrames().size());
        // The written frame keeps the entry's index 5 and flags 0x03 and only swaps the number.
        assertArrayEquals(entry(0x0b, 5, 0x03, "5550123"), Gateways.lastFrame(gw));
        assertTrue(edit.isFinishing());
    }
}
