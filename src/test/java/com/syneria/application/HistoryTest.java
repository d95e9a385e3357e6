package com.syneria.application;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.syneria.application.activity.HistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Set up again in every setUp after Gateways.reset, so each test starts with one online, bound
     * gateway and no frames or subscribers left from earlier tests.
     */
    private GizWifiDevice gateway;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Gateways.reset();
        gateway = Gateways.add("gw1", "Gateway", true, true);
    }

    /** Opens the history screen from the Online page's history button. */
    private Activity open() {
        Activity main = Gateways.startMain();
        main.findViewById(R.id.rb_history).performClick();
        Gateways.idle();
        // Robolectric records the start instead of launching, so the history screen is built from
        // the intent the main screen started; the gateway reaches it only through that intent's
        // extras.
        Activity history = Robolectric.buildActivity(HistoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Gateways.idle();
        list = (ListView) history.findViewById(R.id.lv_history);
        return history;
    }

    /** A 22-byte history record: time in seconds, type bytes 17-18, state, change, alarm. */
    private static byte[] record(long time, int t0, int t1, int state, int change, int alarm) {
        // Bytes 4 to 16 stay zero, so only the time, the two type bytes and the three trailing
        // bytes vary between records.
        byte[] r = new byte[22];
        for (int i = 0; i < 4; i++) {
            // The time goes in big-endian, high byte first: a time of 258 gives bytes 0, 0, 1, 2.
            r[i] = (byte) (time >> (24 - 8 * i));
        }
        r[17] = (byte) t0;
        r[18] = (byte) t1;
        r[19] = (byte) state;
        r[20] = (byte) change;
        r[21] = (byte) alarm;
        return r;
    }

    private void answer(byte[]... records) {
        // A 4-byte head plus 22 bytes per record, with the count in byte 3; two records make a
        // 48-byte frame whose byte 3 is 2.
        byte[] frame = new byte[4 + 22 * records.length];
        frame[0] = 0x08;
        frame[3] = (byte) records.length;
        for (int i = 0; i < records.length; i++) {
            System.arraycopy(records[i], 0, frame, 4 + 22 * i, 22);
        }
        Gateways.reportBinary(gateway, frame);
    }

    /** Row i (after the header): name, time, tv01, tv02 texts joined by "|". */
    private String row(int i) {
        // Adapter position 0 is the pull-down header, so row 0 is position 1; with two records
        // getCount is 4 because a footer follows them.
        View v = list.getAdapter().getView(i + 1, null, list);
        return text(v, R.id.tv_item_history) + "|" + text(v, R.id.tv_time) + "|"
                + text(v, R.id.tv01) + "|" + text(v, R.id.tv02);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String time(long seconds) {
        // Date takes milliseconds, hence the factor of 1000; the text is formatted in the JVM's
        // default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    @Test
    public void showingTheScreenQueriesAndListsTheRecords() {
        open();
        assertArrayEquals(new byte[]{0x07, 0x00, 0x01}, Gateways.lastFrame(gateway));
        answer(record(1700000000L, 0x00, 0x00, 1, 0, 0), record(1700003600L, 0x15, 0x00, 1, 1, 0));
        assertEquals(4, list.getCount());
        assertEquals("App|" + time(1700000000L) + "|Home arm|", row(0));
        assertEquals("Door sensor|" + time(1700003600L) + "|Open|", row(1));
        // Rows are expected to alternate white and light grey by position.
        assertEquals(0xFFFFFFFF, background(0));
        assertEquals(0xFFEEEEEE, background(1));
    }

    private int background(int i) {
        return ((ColorDrawable) list.getAdapter().getView(i + 1, null, list).getBackground()).getColor();
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
    }

    private void drag(float from, float to) {
        touch(MotionEvent.ACTION_DOWN, from);
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps, so drag(10, 400) moves 39 px at a time and the list sees a gradual
            // pull rather than one jump.
            touch(MotionEvent.ACTION_MOVE, from + (to - from) * i / 10);
        }
        touch(MotionEvent.ACTION_UP, to);
        Gateways.idle();
    }

    @Test
    public void pullingDownRefreshesAndPullingUpLoadsMore() {
        open();
        answer(record(1700000000L, 0x00, 0x00, 0, 0, 0));
        // Counting the frames before the drag proves that the pull writes exactly one new query.
        int frames = gateway.getWrittenFrames().size();
        drag(10, 400);
        assertEquals(frames + 1, gateway.getWrittenFrames().size());
        assertArrayEquals(new byte[]{0x07, 0x00, 0x01}, Gateways.lastFrame(gateway));
        View header = list.getAdapter().getView(0, null, list);
        // The header's padding is 0 while a refresh waits for its answer and negative once the
        // answer arrives; the refreshed record replaces the first answer's row.
        assertEquals(0, header.getPaddingTop());
        answer(record(1700000000L, 0x15, 0x01, 2, 0, 0));
        assertTrue(header.getPaddingTop() < 0);
        assertEquals("Remote control|" + time(1700000000L) + "|Away arm|", row(0));

        drag(400, 100);
        // Pulling up from 400 to 100 asks for more records; the query's last byte is expected to
        // change from 1 to 21.
        assertArrayEquals(new byte[]{0x07, 0x00, 21}, Gateways.lastFrame(gateway));
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        assertEquals(0, footer.getPaddingTop());
        answer(record(1700000000L, 0x0d, 0x00, 0, 1, 0));
        assertTrue(footer.getPaddingTop() < 0);
        // The loaded record is added after the refreshed one, so the list again holds the header,
        // two rows and the footer.
        assertEquals(4, list.getCount());
        assertEquals("Motion sensor|" + time(1700000000L) + "|Nobody there|", row(1));
    }

    @Test
    public void typeAndBitsGiveTheRowTexts() {
        open();
        answer(record(0, 0x00, 0x00, 2, 0, 1),       // App, away arm, but alarm wins
                record(0, 0x0d, 0x00, 1, 1, 1),       // body sensor: someone, with alarm
                record(0, 0x28, 0x00, 0x05, 0x05, 0), // smoke: low battery change, then triggered
                record(0, 0x2b, 0x00, 0x40, 0x40, 0), // gas: went offline
                record(0, 0x25, 0x02, 0, 0, 1));      // siren, no change: alarm only
        // Rows 0 and 4 show that a record whose alarm byte is set but that has no state text gets
        // only the " [Alarm]" suffix.
        assertEquals("App|" + time(0) + "| [Alarm]|", row(0));
        assertEquals("Motion sensor|" + time(0) + "|Someone there [Alarm]|", row(1));
        assertEquals("Smoke sensor|" + time(0) + "|Low battery|Triggered", row(2));
        assertEquals("Gas sensor|" + time(0) + "|Went offline|", row(3));
        assertEquals("Siren|" + time(0) + "| [Alarm]|", row(4));
    }
}
