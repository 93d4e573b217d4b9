/*
 * Test helpers that play a finger and the main thread. Touches are delivered as single-pointer
 * MotionEvents through each view's own dispatchTouchEvent. up() and startMain() then drain the
 * main looper, so clicks and callbacks that were posted have run before the caller asserts.
 */
package org.melnotra.irremotemag250trial;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** A finger on the screen: touches go through the views' own dispatch, as on a phone. */
final class Touch {
    private Touch() {
    }

    static void down(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event uses the same timestamp for down time and event time, with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    static void up(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // A view posts its click after ACTION_UP instead of running it at once, so the click only
        // happens during this idle.
        idle();
    }

    /** The first key is held, the second pressed and let go with another finger, then the first let go. */
    static void twoFingers(View first, View second) {
        down(first, 5, 5);
        // Each view gets its own single-pointer stream. The "second finger" is a separate
        // ACTION_DOWN on another view, not an ACTION_POINTER_DOWN.
        down(second, 5, 5);
        up(second, 5, 5);
        up(first, 5, 5);
    }

    /** A short tap in the middle of the view: press, release and the click that follows. */
    static void tap(View view) {
        down(view, view.getWidth() / 2f, view.getHeight() / 2f);
        up(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity startMain() {
        // Idling after setup runs whatever the activity posted while starting, such as the consent
        // stub's onConsentFormLoaded.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }
}
