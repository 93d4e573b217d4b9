/*
 * Checks the switch to the old layout and the old layout's keys. The menu item sets oldlayout and
 * restarts through SplashActivity, and oldLayoutMain follows that path into a MainActivity whose
 * first page is OldStbFragment. Keys are checked over Wi-Fi, by reading what a BoxSocket receives,
 * or by IR, through ShadowConsumerIrManager's recorded transmissions. Native graphics mode gives
 * bitmaps real pixels, which the joystick's colour lookup under the finger relies on.
 */
package org.melnotra.irremotemag250trial;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ShadowConsumerIrManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu's layout switch and the old layout's keys and joystick. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldLayoutTest {

    @Test
    public void layoutSwitchRestartsThroughSplashIntoTheOldLayout() {
        MainActivity main = Touch.startMain();
        shadowOf(main).clickMenuItem(R.id.action_layout);

        // The switch is saved before the restart, so the splash that follows reads the old layout.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("oldlayout", false));
        assertEquals(main.getString(R.string.oldlayout_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        // The splash intent started by the menu leads through oldLayoutMain to the old remote
        // page.
        assertTrue(oldLayoutMain(splash).getSupportFragmentManager().getFragments().get(0) instanceof OldStbFragment);
    }

    @Test
    public void keyboardAsFirstKeyOpensTheDialogAndOtherKeysSend() throws Exception {
        try (BoxSocket box = new BoxSocket()) {
            MainActivity main = oldLayoutMain(new Intent());
            Touch.tap(main.findViewById(R.id.btnKeyboard));
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.editText));
            // The first keyboard press only opens the text dialog, so nothing reaches the box
            // within 300 ms.
            assertEquals(null, box.next(300));

            Touch.tap(main.findViewById(R.id.btnMute));
            // A key pressed after the dialog opens is sent as usual.
            assertEquals("96,134217728,96", box.nextKey());
        }
    }

    @Test
    @Config(shadows = ShadowConsumerIrManager.class)
    public void byIrTheKeyboardKeyAfterAnotherKeyTransmitsOnlyItsOwnCode() {
        ShadowConsumerIrManager.transmissions.clear();
        MainActivity main = oldLayoutMain(new Intent());
        Touch.tap(main.findViewById(R.id.btnMute));
        Touch.tap(main.findViewById(R.id.btnKeyboard));
        // Two transmissions means one per press: mute's code, then the keyboard key's own.
        assertEquals(2, ShadowConsumerIrManager.transmissions.size());
    }

    @Test
    public void joystickSendsTheDirectionOfTheOverlayColourUnderTheFinger() throws Exception {
        try (BoxSocket box = new BoxSocket()) {
            View joystick = oldLayoutMain(new Intent()).findViewById(R.id.joystiq);
            // The image is split into a 3 by 3 grid of thirds, and each point below is the centre
            // of a cell; for example, 1.5 thirds across and down is the middle cell.
            float third = joystick.getWidth() / 3f;
            Touch.down(joystick, 1.5f * third, 1.5f * third); // let go past the image's edge: no direction
            // Releasing 3.5 thirds across lies past the image's right edge, so the press sends
            // nothing.
            Touch.up(joystick, 3.5f * third, 1.5f * third);
            assertNull(box.next(300));
            // The codes follow the points: centre, top, bottom, left, right. The top cell sends
            // the same code as btnUp in RemoteKeysTest.
            String[] expected = {"16777220,0,13", "16777235,0,38", "16777237,0,40", "16777234,0,37", "16777236,0,39"};
            float[][] points = {{1.5f, 1.5f}, {1.5f, 0.5f}, {1.5f, 2.5f}, {0.5f, 1.5f}, {2.5f, 1.5f}};
            for (int i = 0; i < points.length; i++) {
                Touch.down(joystick, points[i][0] * third, points[i][1] * third);
                Touch.up(joystick, points[i][0] * third, points[i][1] * third);
                assertEquals(expected[i], box.nextKey());
            }
        }
    }

    @Test
    public void aKeyHeldWhileAnotherIsPressedStopsRepeatingOnceBothAreLetGo() throws Exception {
        try (BoxSocket box = new BoxSocket()) {
            MainActivity main = oldLayoutMain(new Intent());
            Touch.twoFingers(main.findViewById(R.id.btnChplus), main.findViewById(R.id.btnVolplus));
            assertEquals(2, box.count(1000)); // one send per release, no repeats
        }
    }

    /** Starts SplashActivity with oldlayout on and follows it to MainActivity once the ad closes. */
    private static MainActivity oldLayoutMain(Intent splash) {
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putBoolean("oldlayout", true).commit();
        // The splash starts with the given intent; a plain Intent serves when no extras are
        // needed.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // idle lets the splash's interstitial close, so the splash starts MainActivity.
        Touch.idle();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity is built from the intent the splash started, then idled so its pages exist
        // before the caller looks up views.
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Touch.idle();
        return mainActivity;
    }
}
