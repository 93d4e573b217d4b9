package org.melnotra.irremotemag250trial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** IrTransmitter.convertSignal, which every IR key goes through. */
@RunWith(RobolectricTestRunner.class)
public class IrTransmitterTest {

    @Test
    public void prontoBecomesTheFrequencyAndTheTimingsInCyclesWhileAConvertedCodeStays() {
        IrTransmitter ir = new IrTransmitter(RuntimeEnvironment.getApplication());
        assertEquals("38028,34,33,68,3444,", ir.convertSignal("0000 006d 0002 0000 0022 0021 0044 0d74"));
        assertEquals("38028,34,33,68,3444,", ir.convertSignal("38028,34,33,68,3444,"));
    }
}
