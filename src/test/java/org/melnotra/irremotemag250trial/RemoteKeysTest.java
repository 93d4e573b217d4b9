/*
 * Starts MainActivity on the new layout and presses its keys. Sends are read over Wi-Fi from a
 * BoxSocket, or by IR from ShadowConsumerIrManager, and one case uses neither. Over Wi-Fi, each
 * key press arrives as one JSON datagram whose keycode, metaState and unicode nextKey joins as
 * "keycode,metaState,unicode". The dialpad, apps and keyboard keys open dialogs whose own keys
 * send the same way, and the dialog fragments are found by the empty tag they are shown with.
 */
package org.melnotra.irremotemag250trial;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.ShadowConsumerIrManager;
import stubs.ShadowConsumerIrManager.Transmission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The keys of fragment_main on page 0, by Wi-Fi and by IR, and the dialogs they open. */
@RunWith(RobolectricTestRunner.class)
public class RemoteKeysTest {

    @Test
    public void volumeUpSendsOneEncryptedKeyPressToTheBox() throws Exception {
        try (BoxSocket box = new BoxSocket()) {
            MainActivity main = Touch.startMain();
            Touch.tap(main.findViewById(R.id.btnVolplus));

            // Volume up arrives as a keyboardKey press message whose keycode and unicode are both
            // 43.
            JSONObject key = box.next(3000);
            assertEquals("keyboardKey", key.getString("msgType"));
            assertEquals("press", key.getString("action"));
            assertEquals(43, key.getInt("keycode"));
            assertEquals(0, key.getInt("metaState"));
            assertEquals(43, key.getInt("unicode"));
            // No second packet comes within 500 ms, so a tap sends once with no repeat.
            assertNull(box.next(500));
        }
    }

    @Test
    public void heldArrowRepeatsFrom500MsAndSendsOnceMoreOnReleaseWhileATapSendsOnce() throws Exception {
        try (BoxSocket box = new BoxSocket()) {
            View up = Touch.startMain().findViewById(R.id.btnUp);
            Touch.down(up, 5, 5);
            int whileHeld = box.count(950); // repeats at 500 and 800 ms, the next would be at 1100
            Touch.up(up, 5, 5);
            assertEquals(2, whileHeld);
            // The release sends one more key within 700 ms, and no repeat follows it.
            assertEquals(1, box.count(700));

            Touch.tap(up);
            // A tap sends one key, and nothing follows within the next 800 ms.
            assertEquals("16777235,0,38", box.nextKey());
            assertNull(box.next(800));
        }
    }

    @Test
    public void twoPressesMadeBeforeEitherIsSentBothGoOutInOrder() throws Exception {
        List<Runnable> sendTasks = new ArrayList<>();
        try (BoxSocket box = new BoxSocket()) {
            MainActivity main = Touch.startMain();
            // Collecting the send tasks instead of running them keeps both presses queued. Running
            // them afterwards shows both go out in press order, 43 then 45.
            ShadowPausedAsyncTask.overrideExecutor(sendTasks::add);
            Touch.tap(main.findViewById(R.id.btnVolplus));
            Touch.tap(main.findViewById(R.id.btnVolminus));
            sendTasks.forEach(Runnable::run);
            assertEquals("43,0,43", box.nextKey());
            assertEquals("45,0,45", box.nextKey());
        }
    }

    @Test
    public void aKeyHeldWhileAnotherIsPressedStopsRepeatingOnceBothAreLetGo() throws Exception {
        try (BoxSocket box = new BoxSocket()) {
            MainActivity main = Touch.startMain();
            Touch.twoFingers(main.findViewById(R.id.btnUp), main.findViewById(R.id.btnDown));
            // The same holds inside the apps dialog: each of two held keys sends once on release,
            // with no repeats.
            assertEquals(2, box.count(1000)); // one send per release, no repeats

            Touch.tap(main.findViewById(R.id.btnApps));
            // Dialog fragments are shown with an empty tag, which findFragmentByTag("") finds.
            AppsFragment apps = (AppsFragment) main.getSupportFragmentManager().findFragmentByTag("");
            Touch.twoFingers(apps.getDialog().findViewById(R.id.btnRew), apps.getDialog().findViewById(R.id.btnFfwd));
            assertEquals(2, box.count(1000));
        }
    }

    @Test
    @Config(shadows = ShadowConsumerIrManager.class)
    public void withWifiOffThePowerKeyTransmitsItsProntoCodeByIr() {
        // Clearing the static list drops transmissions left by earlier tests.
        ShadowConsumerIrManager.transmissions.clear();
        // No BoxSocket writes the Wi-Fi settings here, so the key goes out by IR.
        Touch.tap(Touch.startMain().findViewById(R.id.btnPower));

        assertEquals(1, ShadowConsumerIrManager.transmissions.size());
        Transmission power = ShadowConsumerIrManager.transmissions.get(0);
        assertEquals(38028, power.carrierFrequency());
        // At 38028 Hz, 894 and 868 µs are 34 and 33 cycles and 1788 µs is 68, so the timings
        // arrive in microseconds.
        assertArrayEquals(new int[] {894, 868, 1788, 868}, Arrays.copyOf(power.pattern(), 4));
    }

    @Test
    public void withoutIrOrWifiTheNoConnectionDialogLeadsToSettings() {
        MainActivity main = Touch.startMain();
        // Without the IR shadow or Wi-Fi settings, the dialog shown at start is the noir_title
        // one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.noir_title), shadowOf(dialog).getTitle());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Touch.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void keyboardKeySendsTypedCharactersAndDeletionsOverWifi() throws Exception {
        try (BoxSocket box = new BoxSocket()) {
            Touch.tap(Touch.startMain().findViewById(R.id.btnKeyboard));
            EditText text = ShadowDialog.getLatestDialog().findViewById(R.id.editText);

            text.append("a");
            // A typed character goes out as keycode 0 with the character as unicode; for example,
            // "a" is sent as 97.
            assertEquals("0,0,97", box.nextKey());
            text.setText("");
            // Clearing the one-character text sends one deletion key.
            assertEquals("16777219,0,8", box.nextKey());
        }
    }

    @Test
    @Config(shadows = ShadowConsumerIrManager.class)
    public void keyboardKeyByIrSendsItsOneFixedCode() {
        ShadowConsumerIrManager.transmissions.clear();
        Touch.tap(Touch.startMain().findViewById(R.id.btnKeyboard));

        assertEquals(1, ShadowConsumerIrManager.transmissions.size());
        // By IR, the keyboard key sends a code of 22 timings and opens no text dialog.
        assertEquals(22, ShadowConsumerIrManager.transmissions.get(0).pattern().length);
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.editText)); // the consent form, no text dialog
    }

    @Test
    public void dialpadAndAppsKeysOpenTheirDialogsThreeButtonWidthsWideAndSend() throws Exception {
        try (BoxSocket box = new BoxSocket()) {
            MainActivity main = Touch.startMain();
            View dialpadKey = main.findViewById(R.id.btnDialpad);
            Touch.tap(dialpadKey);
            DialogFragment dialpad = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("");
            assertTrue(dialpad instanceof DialpadFragment);
            // The dialpad's window width is three widths of the key that opened it.
            assertEquals(3 * dialpadKey.getWidth(), dialpad.getDialog().getWindow().getAttributes().width);
            Touch.tap(dialpad.getDialog().findViewById(R.id.btn5));
            assertEquals("53,0,53", box.nextKey());
            // Dismissing and idling removes the dialpad, so the next findFragmentByTag("") returns
            // the apps dialog.
            dialpad.dismiss();
            Touch.idle();

            View appsKey = main.findViewById(R.id.btnApps);
            Touch.tap(appsKey);
            DialogFragment apps = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("");
            assertTrue(apps instanceof AppsFragment);
            // The apps dialog sets its height, not its width, to three widths of the apps key.
            assertEquals(3 * appsKey.getWidth(), apps.getDialog().getWindow().getAttributes().height);
            Touch.tap(apps.getDialog().findViewById(R.id.btnPlay));
            assertEquals("82,134217728,114", box.nextKey());
        }
    }
}
