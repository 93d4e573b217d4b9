/*
 * Treats two packed colors as similar when red, green and blue each differ by at most the
 * tolerance, ignoring alpha; with tolerance 10, red 100 against 110 passes and 111 fails.
 */
package org.melnotra.irremotemag250trial;

import android.graphics.Color;

public class ColorMatcher {
    public boolean isSimilarColor(int color1, int color2, int tolerance) {
        if (Math.abs(Color.red(color1) - Color.red(color2)) > tolerance)
            return false;
        if (Math.abs(Color.green(color1) - Color.green(color2)) > tolerance)
            return false;
        if (Math.abs(Color.blue(color1) - Color.blue(color2)) > tolerance)
            return false;
        return true;
    }

}
