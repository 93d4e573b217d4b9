// Stand-in for the phone's IR emitter (a device this machine lacks): a Robolectric shadow of
// ConsumerIrManager that reports an emitter and records and prints each transmit. It is in force
// where a test or the launcher names it in @Config(shadows = ...); without it the service is null.
package stubs;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(ConsumerIrManager.class)
public class ShadowConsumerIrManager {
    public record Transmission(int carrierFrequency, int[] pattern) {
    }

    public static final List<Transmission> transmissions = new CopyOnWriteArrayList<>();

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected boolean hasIrEmitter() {
        // Always true here, unlike the platform's ConsumerIrManager, which reports whether the
        // device really has an emitter.
        return true;
    }

    @Implementation
    protected void transmit(int carrierFrequency, int[] pattern) {
        transmissions.add(new Transmission(carrierFrequency, pattern));
        System.out.println("IR transmit at " + carrierFrequency + " Hz: " + Arrays.toString(pattern));
    }
}
