/*
 * Starts DiscoveryActivity and plays a set-top box by sending its JSON reply from a loopback
 * socket to port 8777, where the activity listens during a search. The checks follow the list from
 * the fixed manual entry at position 0 to the listed box. They then cover the password dialog that
 * makes a box active, the manual entry's dialog, and the end of the search, seen when the fab is
 * enabled again. waitFor runs the main thread's posted work between checks, since the list only
 * changes through that work.
 */
package org.melnotra.irremotemag250trial;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DiscoveryActivity: the replies on 8777 and the entries it lists. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    /**
     * The reply's name is what the list shows, its port becomes active_port, and its serialNumber
     * names the key the password is saved under.
     */
    private static final String BOX = "{\"name\":\"Living room\",\"port\":\"7777\",\"serialNumber\":\"SN42\",\"type\":\"stb\"}";

    @Test
    public void theSearchListsABoxThatAnswersOnPort8777AndSavesItsPasswordOnOk() throws Exception {
        // Off Wi-Fi the app broadcasts no request (see getWifiAddress), but listens on 8777 all
        // the same: the box's reply goes there from loopback, resent until the box is listed.
        try (DatagramSocket box = new DatagramSocket()) {
            DiscoveryActivity discovery = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
            ListView list = discovery.findViewById(R.id.lstDiscovery);
            // Each round first waits up to 5 tries of 50 ms for the box to appear, and only then
            // sends the reply again, for at most 20 sends. A UDP reply sent before the activity
            // listens is simply lost.
            for (int i = 0; i < 20 && !waitFor(5, () -> list.getCount() > 1); i++) answer(box, BOX);
            assertEquals(2, list.getCount());
            assertEquals(discovery.getString(R.string.manual), list.getItemAtPosition(0));
            assertEquals("Living room", list.getItemAtPosition(1));

            // A reply that is not JSON ends the search; the list keeps what it had.
            answer(box, "not json");
            // 160 tries of 50 ms give 8 s, more than the search's 5 s limit.
            assertTrue(waitFor(160, () -> discovery.findViewById(R.id.fab).isEnabled()));
            assertEquals(2, list.getCount());
            // Binding 8777 throws BindException while another socket holds the port, so this line
            // fails the test if the search kept its socket.
            new DatagramSocket(8777).close(); // the ended search has let go of its port

            // Cancelling the password dialog leaves the box inactive; its OK makes it active.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(discovery);
            shadowOf(list).performItemClick(1);
            // Cancelling saves nothing, so active_ip stays absent.
            ShadowAlertDialog.getLatestAlertDialog().cancel();
            assertFalse(prefs.contains("active_ip"));
            shadowOf(list).performItemClick(1);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.newPass)).setText("pw42");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Touch.idle();
            assertEquals("pw42", prefs.getString("SN42", ""));
            assertEquals("SN42", prefs.getString("active_stb", ""));
            // The address is taken from the reply's sender, here loopback, while the port comes
            // from the reply's port field.
            assertEquals("127.0.0.1", prefs.getString("active_ip", ""));
            assertEquals("7777", prefs.getString("active_port", ""));

            // A long click opens the password dialog of entry 1 again, prefilled with the saved
            // password.
            discovery.onItemLongClick(list, null, 1, 1);
            showShortenedPassword(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void manualEntrySavesItsAddressAndASearchWithNoReplyEndsWithTheToast() throws Exception {
        DiscoveryActivity discovery = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        ListView list = discovery.findViewById(R.id.lstDiscovery);
        // A count of 1 means only the manual entry is listed and no box has replied.
        assertTrue(waitFor(160, () -> list.getCount() == 1));

        shadowOf(list).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtIp)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.newPass)).setText("pw");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Touch.idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(discovery);
        assertEquals("127.0.0.1", prefs.getString("manual_ip", ""));
        assertEquals("127.0.0.1", prefs.getString("active_ip", ""));
        // The manual entry gets port 7666 and the serial 1111111111111 as fixed values, and its
        // password is saved under that serial.
        assertEquals("7666", prefs.getString("active_port", ""));
        assertEquals("1111111111111", prefs.getString("active_stb", ""));
        assertEquals("pw", prefs.getString("1111111111111", ""));
        discovery.onItemLongClick(list, null, 0, 0);
        showShortenedPassword(ShadowAlertDialog.getLatestAlertDialog());

        // No box replies in this test, so the search ends on its own time limit and shows the
        // repeat_search toast.
        assertTrue(waitFor(160, () -> discovery.findViewById(R.id.fab).isEnabled()));
        assertEquals(discovery.getString(R.string.repeat_search), ShadowToast.getTextOfLatestToast());
    }

    /** Deletes a character of the prefilled password, then ticks "show password". */
    private static void showShortenedPassword(AlertDialog dialog) {
        EditText password = dialog.findViewById(R.id.newPass);
        password.getText().delete(0, 1);
        ((CheckBox) dialog.findViewById(R.id.checkboxPass)).performClick();
        // A null transformation method means the field shows its text as plain characters.
        assertNull(password.getTransformationMethod());
    }

    /** Sends the box's reply to the port the app listens on, 8777, on this machine. */
    private static void answer(DatagramSocket box, String message) throws Exception {
        byte[] data = message.getBytes("UTF-8");
        box.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 8777));
    }

    /** Runs the main thread until the condition holds or the tries (50 ms each) run out; the search gives up after 5 s. */
    private static boolean waitFor(int tries, BooleanSupplier condition) throws InterruptedException {
        // Each failed check sleeps 50 ms and then runs the main thread's posted work, so a
        // condition that depends on that work can become true.
        for (int i = 0; i < tries && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            Touch.idle();
        }
        // The condition is checked once more after the loop, so work done in the last idle counts;
        // with 0 tries this is the only check.
        return condition.getAsBoolean();
    }
}
