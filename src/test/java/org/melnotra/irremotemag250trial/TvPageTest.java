/*
 * Robolectric tests of MainActivity's pager: with no emitter it offers one page, and with
 * ShadowConsumerIrManager it offers a second, TV page. The TV test switches to that page, changes
 * the tvvendors preference between two power taps and reads the recorded transmissions back.
 * necBytes and sircFields turn the recorded on/off pattern back into protocol fields, so the tests
 * check the meaning of each code rather than raw durations.
 */
package org.melnotra.irremotemag250trial;

import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.ShadowConsumerIrManager;
import stubs.ShadowConsumerIrManager.Transmission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The second page, TvRemoteFragment, which exists only with an IR emitter. */
@RunWith(RobolectricTestRunner.class)
public class TvPageTest {

    @Test
    public void withoutAnEmitterThereIsOnePage() {
        // Without ShadowConsumerIrManager in @Config, this run has no emitter and the adapter
        // counts only the first page.
        assertEquals(1, ((ViewPager) Touch.startMain().findViewById(R.id.container)).getAdapter().getCount());
    }

    @Test
    @Config(shadows = ShadowConsumerIrManager.class)
    public void tvPowerSendsTheCodeOfTheVendorChosenWhenPressed() {
        MainActivity main = Touch.startMain();
        ViewPager pager = main.findViewById(R.id.container);
        assertEquals(2, pager.getAdapter().getCount());
        // The action_swipe menu item moves the pager to the TV page; the title check confirms the
        // switch.
        shadowOf(main).clickMenuItem(R.id.action_swipe);
        Touch.idle();
        assertEquals(main.getString(R.string.tv_remote), main.getSupportActionBar().getTitle());

        // Index 1 relies on the adapter having already created both page fragments, in page order.
        TvRemoteFragment tv = (TvRemoteFragment) main.getSupportFragmentManager().getFragments().get(1);
        // transmissions is static and outlives each test, so it is cleared before anything is
        // counted.
        ShadowConsumerIrManager.transmissions.clear();
        // The vendor is changed between taps, so each transmission shows the vendor that was
        // current when that tap was made.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("tvvendors", "LG").commit();
        Touch.tap(tv.getView().findViewById(R.id.btnPower));
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("tvvendors", "SONY").commit();
        Touch.tap(tv.getView().findViewById(R.id.btnPower));

        Transmission lg = ShadowConsumerIrManager.transmissions.get(0);
        assertEquals(38028, lg.carrierFrequency());
        assertArrayEquals("NEC address 0x04, command 0x08", new int[] {0x04, 0xFB, 0x08, 0xF7}, necBytes(lg.pattern()));
        Transmission sony = ShadowConsumerIrManager.transmissions.get(1);
        assertEquals(39857, sony.carrierFrequency());
        assertArrayEquals("SIRC device 1, command 21", new int[] {21, 1}, sircFields(sony.pattern()));
    }

    /** NEC: a 9 ms mark, then 32 bits, least significant first, a long space meaning 1. */
    private static int[] necBytes(int[] pattern) {
        // The pattern alternates mark and space durations in microseconds: [0] is the header mark
        // and [1] its space, and bit i has its mark at 2+2i and its space at 3+2i. For example,
        // bit 10 is read from pattern[23] and sets bit 2 of byte 1. The expected bytes are the
        // address, its complement, the command and its complement.
        assertEquals(9000, pattern[0], 100);
        int[] bytes = new int[4];
        for (int bit = 0; bit < 32; bit++) {
            if (pattern[3 + 2 * bit] > 1000) bytes[bit / 8] |= 1 << (bit % 8);
        }
        return bytes;
    }

    /** SIRC: a 2.4 ms mark, then 7 command and 5 device bits, least significant first, a long mark meaning 1. */
    private static int[] sircFields(int[] pattern) {
        assertEquals(2400, pattern[0], 100);
        int command = 0, device = 0;
        for (int bit = 0; bit < 12; bit++) {
            // Here the mark carries the bit, so bit i is read from pattern[2+2i]. For example,
            // command 21 is binary 10101, which means long marks at pattern[2], pattern[6] and
            // pattern[10].
            if (pattern[2 + 2 * bit] > 900) {
                if (bit < 7) command |= 1 << bit; else device |= 1 << (bit - 7);
            }
        }
        return new int[] {command, device};
    }
}
