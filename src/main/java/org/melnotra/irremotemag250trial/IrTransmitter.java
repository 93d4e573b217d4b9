/*
 * Sends an infrared code through the phone's built-in emitter, choosing the platform interface by
 * Android API level. transmit first checks isIrAvailable, then runs the code through
 * convertSignal, which turns a Pronto hex string into "frequency,timing,timing,..." and returns
 * any other string unchanged. Below API 19 the whole converted string goes to the "irda" service
 * through reflection. From API 19 it is split and sent through ConsumerIrManager. Errors are
 * printed and swallowed, so a failed send returns normally and emits nothing.
 */
package org.melnotra.irremotemag250trial;

import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IrTransmitter {

    Context context;

    public IrTransmitter(Context context) {
        this.context = context;
    }

    public void transmit(String signal) {
        if (isIrAvailable()) {
            if (Build.VERSION.SDK_INT < 19) {
                Object irDaObject = context.getSystemService("irda");
                if (irDaObject == null) {
                    return;
                }

                Class irDaClass = irDaObject.getClass();
                Class[] paramTypes = new Class[1];
                paramTypes[0] = String.class;
                try {
                    Method method = irDaClass.getMethod("write_irsend", paramTypes);
                    signal = convertSignal(signal);

                    for( int i = 0; i < 1; i++)
                      method.invoke(irDaObject, signal);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else {
                try {
                    ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService("consumer_ir");
                    signal = convertSignal(signal);
                    String[] pattern = signal.split(",");
                    // Every entry after the frequency is a carrier-cycle count. The trailing comma
                    // left by convertSignal adds no empty element, because split drops trailing
                    // empty strings.
                    int cycles[] = new int[pattern.length - 1];
                    for (int i = 0, j = 1; i < cycles.length; i++, j++) {
                        cycles[i] = Integer.parseInt(pattern[j]);
                    }
                    // Example: a frequency of 38029 gives about 26.296 µs per cycle, so a count of
                    // 342 becomes round(342 × 26.296) = 8993 µs.
                    float microsPerCycle = 1000000.0f / Float.parseFloat(pattern[0]);
                    int[] micros = new int[cycles.length];
                    for (int i = 0; i < cycles.length; i++) {
                        micros[i] = Math.round(cycles[i] * microsPerCycle);
                    }

                    String verStr = Build.VERSION.RELEASE;
                    int lastDot = verStr.lastIndexOf(".");
                    // The patch level follows the second dot; a release such as "4.4" has none, so 0.
                    String numStr = verStr.indexOf(".") < lastDot ? verStr.substring(lastDot + 1) : "0";
                    // Example: "4.4.2" has dots at 1 and 3, which gives "2", and a release with no
                    // dot also gives "0". A non-numeric tail throws NumberFormatException, which
                    // the catch below absorbs, so nothing is sent.
                    int patchLevel = Integer.valueOf(numStr);

                    // On API 19 and 20 the patch level decides what is sent: raw cycle counts
                    // below 3, microsecond durations from 3 on. API 21 and later always get
                    // microseconds.
                    if (Build.VERSION.SDK_INT < 21) {
                         if (patchLevel < 3) {
                             if (mCIR != null) {
                                 mCIR.transmit(Integer.parseInt(pattern[0]), cycles);
                             }
                         }
                         else {
                             if (mCIR == null) return;
                             mCIR.transmit(Integer.parseInt(pattern[0]), micros);
                         }
                    }
                    else {
                         mCIR.transmit(Integer.parseInt(pattern[0]), micros);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Below API 19 only the presence of the "irda" service counts, while later levels also need
     * hasIrEmitter to be true. A null manager makes that call throw, and the catch turns this into
     * false.
     */
    public boolean isIrAvailable() {
        if (Build.VERSION.SDK_INT < 19) {
            return  (context.getSystemService("irda") != null);
        }
        else {
            ConsumerIrManager mCIR = (ConsumerIrManager) context.getSystemService("consumer_ir");
            boolean isIR;
            try {
                isIR = mCIR.hasIrEmitter();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (!isIR) return false;
        }
        return true;
    }

    /*
    * Converts a Pronto hex code into a comma-separated list: frequency first, then the timings
    */
    protected String convertSignal(String signal) {
        String items[];
        String converted;
        int frequencyCode;

        // Only strings starting with "0000" are converted; anything else must already be
        // comma-separated with the frequency first.
        if (signal.startsWith("0000")) {
            items = signal.split(" ");
            List<String> pTimings = new ArrayList<String>(Arrays.asList(items));
            pTimings.remove(0);
            // The first word is dropped, the second is the hex frequency code, and the next two
            // are dropped, which leaves only the timing words.
            frequencyCode = Integer.parseInt(pTimings.remove(0), 16);
            pTimings.remove(0);
            pTimings.remove(0);

            for (int i = 0; i < pTimings.size(); i++) {
                // Each hex timing becomes its decimal count, for example "0156" → "342". Doubled
                // spaces leave empty words, which make parseInt throw.
                String ch = Integer.toString(Integer.parseInt(pTimings.get(i), 16));
                pTimings.set(i, ch);
            }

            // Example: code 006D = 109 gives 1000000 / (109 × 0.241246) ≈ 38029.6, which the int
            // cast truncates to 38029.
            pTimings.add(0, Integer.toString((int) (1000000 / (frequencyCode * 0.241246))));
            converted = "";

            for (String s: pTimings)
                converted = converted + s + ",";

            signal = converted;
        }

        return  signal;
    }

}
