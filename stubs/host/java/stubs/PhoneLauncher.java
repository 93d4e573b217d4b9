// Plays the phone for the README's start command, with Robolectric's runtime as the Android host:
// starts the manifest's launcher activity, follows it to the activity that comes up, prints which
// screen is showing and saves a screenshot of it as target/screen.png, then taps the keys named.
// Arguments: [--ir] [--wifi <ip> <password> | --find <password>] [key ...]
//   --ir    the phone has an IR emitter (ShadowConsumerIrManager); without it, none
//   --wifi  first switches Wi-Fi control on in SettingsActivity and enters the box by hand in
//           DiscoveryActivity's "manual" entry (key port 7666)
//   --find  the same, but the phone is on Wi-Fi with this machine's address, so the search
//           broadcasts, and the first box that answers is picked and given the password
//   key     a view id of the page showing, e.g. btnPower; "swipe" picks the menu's action_swipe
package stubs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.melnotra.irremotemag250trial.DiscoveryActivity;
import org.melnotra.irremotemag250trial.R;
import org.melnotra.irremotemag250trial.SettingsActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileOutputStream;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneLauncher {
    private Activity finder;

    public static void main(String[] args) {
        // The test method runs in Robolectric's own class loader, so the arguments go by property.
        System.setProperty("phone.args", String.join(" ", args));
        String method = Arrays.asList(args).contains("--ir") ? "phoneWithIr" : "phone";
        Result result = new JUnitCore().run(Request.method(PhoneLauncher.class, method));
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @Config(shadows = ShadowConsumerIrManager.class)
    public void phoneWithIr() throws Exception {
        run();
    }

    @Test
    public void phone() throws Exception {
        run();
    }

    private void run() throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList(System.getProperty("phone.args", "").split(" +")));
        args.removeIf(arg -> arg.isEmpty() || arg.equals("--ir"));
        int wifi = args.indexOf("--wifi");
        if (wifi >= 0) {
            enterBoxByHand(args.get(wifi + 1), args.get(wifi + 2));
            args.subList(wifi, wifi + 3).clear();
        }
        int find = args.indexOf("--find");
        if (find >= 0) {
            findBox(args.get(find + 1));
            args.subList(find, find + 2).clear();
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = start(launch);
        show(screen);
        save(screen, "target/screen.png");
        for (String key : args) {
            if (key.equals("swipe")) {
                shadowOf(screen).clickMenuItem(R.id.action_swipe);
            } else {
                tap(pageShowing(screen).findViewById(screen.getResources().getIdentifier(key, "id", screen.getPackageName())));
            }
            idle();
            System.out.println("tapped " + key);
            show(screen);
        }
        Thread.sleep(500); // Wi-Fi keys leave from AsyncTask threads
    }

    /** Starts the activity the intent names and follows each one that finishes to the one it starts. */
    private Activity start(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return activity.isFinishing() && next != null ? start(next) : activity;
    }

    private void enterBoxByHand(String ip, String password) throws Exception {
        ListView list = openFinder();
        shadowOf(list).performItemClick(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtIp)).setText(ip);
        enterPassword(dialog, password);
        System.out.println("Wi-Fi control on, box entered by hand: " + ip + ":7666");
    }

    /** With Wi-Fi on, the search broadcasts its request and the first box that answers is picked. */
    private void findBox(String password) throws Exception {
        joinWifi();
        ListView list = openFinder();
        waitFor(() -> list.getCount() > 1 || finder.findViewById(R.id.fab).isEnabled());
        if (list.getCount() < 2) throw new IllegalStateException("no box answered the search");
        System.out.println("Wi-Fi control on, box found: " + list.getItemAtPosition(1));
        shadowOf(list).performItemClick(1);
        enterPassword((AlertDialog) ShadowDialog.getLatestDialog(), password);
    }

    /** Puts the phone on Wi-Fi with the address of this machine's interface that has a broadcast address. */
    private static void joinWifi() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        for (NetworkInterface card : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InterfaceAddress address : card.getInterfaceAddresses()) {
                if (address.getBroadcast() != null) shadowOf(wifi).setInetAddress(address.getAddress());
            }
        }
        Context phone = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) phone.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((ConnectivityManager) phone.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    /** Switches Wi-Fi control on in the settings, which opens "Find the box"; its list once the search has begun. */
    private ListView openFinder() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        fragment.findPreference("usewifi").performClick(fragment.getPreferenceScreen());
        Intent discovery = shadowOf(settings).getNextStartedActivity();
        finder = Robolectric.buildActivity(DiscoveryActivity.class, discovery).setup().get();
        ListView list = finder.findViewById(R.id.lstDiscovery);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private void enterPassword(AlertDialog dialog, String password) throws Exception {
        ((EditText) dialog.findViewById(R.id.newPass)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Keys leave through AsyncTask's serial executor, behind the search, which ends when no
        // more boxes answer for 5 s.
        waitFor(() -> finder.findViewById(R.id.fab).isEnabled());
    }

    /** The page the pager shows, or the whole window where there is no pager. */
    private static View pageShowing(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.container);
        if (pager == null) return activity.getWindow().getDecorView();
        return ((AppCompatActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + pager.getCurrentItem()).getView();
    }

    private static void show(Activity activity) {
        String screen = activity.getClass().getSimpleName();
        ViewPager pager = activity.findViewById(R.id.container);
        if (pager != null) {
            screen += " \"" + ((AppCompatActivity) activity).getSupportActionBar().getTitle() + "\", page "
                    + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount() + ": "
                    + activity.getResources().getResourceEntryName(pageShowing(activity).getSourceLayoutResId());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) screen += "; dialog \"" + shadowOf(dialog).getTitle() + "\"";
        System.out.println("Screen: " + screen);
    }

    private static void save(Activity activity, String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f, (bitmap.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static void tap(View key) {
        long now = SystemClock.uptimeMillis();
        float x = key.getWidth() / 2f, y = key.getHeight() / 2f;
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the main thread until the condition holds, which background work brings about. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        while (!condition.getAsBoolean()) {
            Thread.sleep(50);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
