/*
 * Robolectric tests of MyWidgetProvider. One creates the widget through the shadow
 * AppWidgetManager and clicks its title. The others broadcast each button action to the provider
 * and check the key string that reaches a BoxSocket, or, when the IR shadow is configured, the
 * recorded IR transmission. Every broadcast is followed by Touch.idle(), because the provider's
 * onReceive runs on the main looper.
 */
package org.melnotra.irremotemag250trial;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import stubs.ShadowConsumerIrManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** MyWidgetProvider: the widget's views and the keys its buttons broadcast. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void updateSetsTheLayoutWhoseTitleOpensMainActivity() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // createWidget runs the provider's update and inflates the RemoteViews it sets, so
        // getViewFor returns real views.
        int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        View widget = widgets.getViewFor(id);

        // Clicking fires the title's PendingIntent; the resulting start is recorded on the
        // application's shadow.
        widget.findViewById(R.id.widgetTitle).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachActionBroadcastSendsItsKeyByWifi() throws Exception {
        // Pairs of an action and the exact key string expected at the box; the string is compared
        // whole.
        String[][] keys = {
                {MyWidgetProvider.actionPower, "85,134217728,117"}, {MyWidgetProvider.actionVolUp, "43,0,43"},
                {MyWidgetProvider.actionVolDown, "45,0,45"}, {MyWidgetProvider.actionChannelUp, "16777217,0,9"},
                {MyWidgetProvider.actionChannelDown, "16777217,33554432,9"}, {MyWidgetProvider.actionMute, "96,134217728,96"},
                {MyWidgetProvider.actionOk, "16777220,0,13"}, {MyWidgetProvider.actionExit, "16777216,0,27"}};
        // try-with-resources closes the socket even when an assertion in the loop fails.
        try (BoxSocket box = new BoxSocket()) {
            for (String[] key : keys) {
                // An explicit component, so only MyWidgetProvider receives the broadcast.
                context.sendBroadcast(new Intent(context, MyWidgetProvider.class).setAction(key[0]));
                Touch.idle();
                // The action is the assertion message, so a failure names the button that sent the
                // wrong key.
                assertEquals(key[0], key[1], box.nextKey());
            }
        }
    }

    @Test
    @Config(shadows = ShadowConsumerIrManager.class)
    public void withWifiOffAnActionSendsItsKeyByIr() {
        // The static list is shared across tests, so it is emptied before counting exactly one
        // transmission.
        ShadowConsumerIrManager.transmissions.clear();
        context.sendBroadcast(new Intent(context, MyWidgetProvider.class).setAction(MyWidgetProvider.actionMute));
        Touch.idle();
        assertEquals(1, ShadowConsumerIrManager.transmissions.size());
        assertEquals(38028, ShadowConsumerIrManager.transmissions.get(0).carrierFrequency());
    }
}
