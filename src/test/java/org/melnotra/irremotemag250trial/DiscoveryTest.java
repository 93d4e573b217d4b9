package org.melnotra.irremotemag250trial;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import stubs.PhoneLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DiscoveryActivity: the search's request to UDP 6000, the replies on 8777 and the entries it lists. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    private static final String BOX = "{\"name\":\"Living room\",\"port\":\"7777\",\"serialNumber\":\"SN42\",\"type\":\"stb\"}";

    @Test
    public void theSearchBroadcastsItsRequestListsABoxThatAnswersAtOnceAndSavesItsPasswordOnOk() throws Exception {
        PhoneLauncher.joinWifi();
        try (DatagramSocket box = new DatagramSocket(6000)) {
            box.setSoTimeout(3000);
            DatagramPacket request = new DatagramPacket(new byte[1024], 1024);
            Future<?> answered = Executors.newSingleThreadExecutor().submit(() -> {
                box.receive(request);
                answer(box, request, BOX); // at once, as a box does
                return null;
            });
            DiscoveryActivity discovery = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
            answered.get();
            JSONObject json = new JSONObject(new String(request.getData(), 0, request.getLength(), "UTF-8"));
            assertEquals("remote_stb_1.0", json.getString("protocol"));
            assertEquals(8777, json.getInt("port"));
            ListView list = discovery.findViewById(R.id.lstDiscovery);
            waitFor(() -> list.getCount() == 2);
            assertEquals(discovery.getString(R.string.manual), list.getItemAtPosition(0));
            assertEquals("Living room", list.getItemAtPosition(1));

            // A reply that is not JSON ends the search; the list keeps what it had.
            answer(box, request, "not json");
            waitFor(() -> discovery.findViewById(R.id.fab).isEnabled());
            assertEquals(2, list.getCount());

            shadowOf(list).performItemClick(1);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.newPass)).setText("pw42");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Touch.idle();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(discovery);
            assertEquals("pw42", prefs.getString("SN42", ""));
            assertEquals("SN42", prefs.getString("active_stb", ""));
            assertEquals(request.getAddress().getHostAddress(), prefs.getString("active_ip", ""));
            assertEquals("7777", prefs.getString("active_port", ""));
        }
    }

    @Test
    public void manualEntrySavesItsAddressAndASearchWithNoReplyEndsWithTheToast() throws Exception {
        DiscoveryActivity discovery = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        ListView list = discovery.findViewById(R.id.lstDiscovery);
        waitFor(() -> list.getCount() == 1);

        shadowOf(list).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtIp)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.newPass)).setText("pw");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Touch.idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(discovery);
        assertEquals("127.0.0.1", prefs.getString("manual_ip", ""));
        assertEquals("127.0.0.1", prefs.getString("active_ip", ""));
        assertEquals("7666", prefs.getString("active_port", ""));
        assertEquals("1111111111111", prefs.getString("active_stb", ""));
        assertEquals("pw", prefs.getString("1111111111111", ""));

        waitFor(() -> discovery.findViewById(R.id.fab).isEnabled());
        assertEquals(discovery.getString(R.string.repeat_search), ShadowToast.getTextOfLatestToast());
    }

    /** Answers to the port the request names, 8777, from where the request went. */
    private static void answer(DatagramSocket box, DatagramPacket request, String message) throws Exception {
        byte[] data = message.getBytes("UTF-8");
        box.send(new DatagramPacket(data, data.length, request.getAddress(), 8777));
    }

    /** Runs the main thread until the condition holds; the search itself gives up after 5 s. */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 160 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            Touch.idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
