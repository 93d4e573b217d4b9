/*
 * Checks that convertSignal turns a Pronto hex code into a comma list of carrier frequency and
 * timings in carrier cycles, and leaves such a list unchanged. It also checks that transmit then
 * sends cycles or microseconds depending on the Android 4.4 release string.
 * ShadowConsumerIrManager replaces ConsumerIrManager, and its static transmissions list, cleared
 * first, records each send.
 */
package org.melnotra.irremotemag250trial;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import stubs.ShadowConsumerIrManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** IrTransmitter.convertSignal, which every IR key goes through, and the timing unit it sends. */
@RunWith(RobolectricTestRunner.class)
public class IrTransmitterTest {

    @Test
    public void prontoBecomesTheFrequencyAndTheTimingsInCyclesWhileAConvertedCodeStays() {
        IrTransmitter ir = new IrTransmitter(RuntimeEnvironment.getApplication());
        // 006d (109) gives the 38028 Hz carrier and 0002 is the pair count. The timings are hex:
        // 0x22 is 34, 0x21 is 33, 0x44 is 68 and 0xd74 is 3444.
        assertEquals("38028,34,33,68,3444,", ir.convertSignal("0000 006d 0002 0000 0022 0021 0044 0d74"));
        assertEquals("38028,34,33,68,3444,", ir.convertSignal("38028,34,33,68,3444,"));
    }

    @Test
    @Config(shadows = ShadowConsumerIrManager.class)
    public void android44WithoutAPatchLevelGetsCarrierCyclesAnd443GetsMicroseconds() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static and shared by every test, so the finally block puts it back.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            ShadowConsumerIrManager.transmissions.clear();
            IrTransmitter ir = new IrTransmitter(RuntimeEnvironment.getApplication());
            ShadowBuild.setVersionRelease("4.4");
            ir.transmit("0000 006d 0002 0000 0022 0021 0044 0d74");
            ShadowBuild.setVersionRelease("4.4.3");
            ir.transmit("0000 006d 0002 0000 0022 0021 0044 0d74");

            assertArrayEquals(new int[] {34, 33, 68, 3444}, ShadowConsumerIrManager.transmissions.get(0).pattern());
            // Microseconds are cycles times 1000000 divided by 38028, rounded: 34 gives 894 and
            // 3444 gives 90565.
            assertArrayEquals(new int[] {894, 868, 1788, 90565}, ShadowConsumerIrManager.transmissions.get(1).pattern());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
