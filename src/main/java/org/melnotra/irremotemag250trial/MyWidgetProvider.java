/*
 * A home-screen widget whose buttons send remote-control key presses to a set-top box. onUpdate
 * gives each button a broadcast pending intent aimed back at this class with its own action
 * string, and points the title at MainActivity. When a tap comes back, onReceive reloads the
 * preferences, maps the action to a pair of Wi-Fi key code and IR pattern, and hands both to
 * sendCommand. The usewifi preference decides whether RemoteKeySender sends the key code or
 * IrTransmitter sends the IR pattern. sendCommand reads the context and preferences fields, which
 * only onReceive sets, so it must run after them.
 */
package org.melnotra.irremotemag250trial;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

public class MyWidgetProvider extends AppWidgetProvider {
    public static String widgetReceiverAction = "ActionReceiverWidget";
    /**
     * Each action string is both the intent action set in onUpdate and the value compared in
     * onReceive, so a change must be made on both sides; a tap whose action matches none of them
     * is only passed to the base class.
     */
    public static String actionPower = "ActionPower";
    public static String actionVolUp = "ActionVolUp";
    public static String actionVolDown = "ActionVolDown";
    public static String actionChannelUp = "ActionChannelUp";
    public static String actionChannelDown = "ActionChannelDown";
    public static String actionMute = "ActionMute";
    public static String actionOk = "ActionOk";
    public static String actionExit = "ActionExit";


    /**
     * These fields are refilled from preferences at the start of every onReceive, so nothing in
     * them is relied on from one tap to the next.
     */
    Boolean useWifi;
    String activeIp;
    String activePort;
    String activeStb;
    String stbPassword;
    String expiredMarker = "expired";

    /**
     * Null until onReceive has run; sendCommand dereferences both.
     */
    SharedPreferences preferences;

    Context context;

    /**
     * Reads ip, port and password again from preferences instead of using the fields. wifiKeycode
     * must hold three comma-separated integers: "43,0,43" splits into 43, 0 and 43, which go to
     * sendKeyPress in that order. Fewer than three parts throws ArrayIndexOutOfBoundsException and
     * a non-number throws NumberFormatException.
     */
    private void sendCommand(String wifiKeycode, String irCode) {

        // Load ip and port from preferences
        String ip = preferences.getString("active_ip", "");
        String port = preferences.getString("active_port", "");
        // Two-step lookup: active_stb holds the key of another preference, and that preference's
        // value is the box's password.
        stbPassword = preferences.getString(preferences.getString("active_stb", ""), "");

        IrTransmitter irTransmitter = new IrTransmitter(context);

        // Create connection
        RemoteKeySender remoteKeySender = new RemoteKeySender(ip, stbPassword, port);

        // useWifi is a Boolean set in onReceive; it is unboxed here.
        if (useWifi) {
            String[] array = wifiKeycode.split(",");
            remoteKeySender.sendKeyPress(Integer.parseInt(array[0]),
                    Integer.parseInt(array[1]), Integer.parseInt(array[2]));
        }
        else {
            irTransmitter.transmit(irCode);
        }
    }


    /**
     * Handles both the button taps and the system widget broadcasts. The first comparison calls
     * equals on getAction(), so a broadcast with a null action throws a NullPointerException.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        // Preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        useWifi = preferences.getBoolean("usewifi", false);
        activeStb = preferences.getString("active_stb", "");
        activeIp = preferences.getString("active_ip", "");
        activePort = preferences.getString("active_port", "");
        stbPassword = preferences.getString(activeStb, "");

            // Each matched branch assigns both codes, and the unmatched branch returns, so
            // sendCommand never runs with an unassigned value.
            String wifiCode;
            String irCode;

            // Power
            if (intent.getAction().equals(actionPower)) {
                Log.i("DEBUG", actionPower);
                wifiCode = "85,134217728,117";
                irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0022 0021 0044 0021 0022 0d74";
            }

            // Volume Up
            else if (intent.getAction().equals(actionVolUp)) {
                Log.i("DEBUG", actionVolUp);
                wifiCode = "43,0,43";
                irCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0021 0022 0043 0044 0d74";
            }

            // Volume Down
            else if (intent.getAction().equals(actionVolDown)) {
                Log.i("DEBUG", actionVolDown);
                wifiCode = "45,0,45";
                irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0021 0022 0043 0022 0021 0022 0d53";
            }

            // Channel Up
            else if (intent.getAction().equals(actionChannelUp)) {
                Log.i("DEBUG", actionChannelUp);
                wifiCode = "16777217,0,9";
                irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0022 0021 0044 0021 0022 0d74";
            }

            // Channel Down
            else if (intent.getAction().equals(actionChannelDown)) {
                Log.i("DEBUG", actionChannelDown);
                wifiCode = "16777217,33554432,9";
                irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0021 0022 0021 0022 0043 0022 0d53";
            }

            // Mute
            else if (intent.getAction().equals(actionMute)) {
                Log.i("DEBUG", actionMute);
                wifiCode = "96,134217728,96";
                irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0021 0022 0021 0022 0021 0022 0d74";
            }

            // Ok
            else if (intent.getAction().equals(actionOk)) {
                Log.i("DEBUG", actionOk);
                wifiCode = "16777220,0,13";
                irCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0044 0043 0022 0021 0044 0021 0022 0d74";
            }

            // Exit
            else if (intent.getAction().equals(actionExit)) {
                Log.i("DEBUG", actionExit);
                wifiCode = "16777216,0,27";
                irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0022 0021 0044 0043 0022 0d53";
            }

            else {
                // Anything that is not a button action, such as the system's widget update
                // broadcast, goes to AppWidgetProvider, which turns it into calls like onUpdate.
                super.onReceive(context, intent);
                return;
            }

            sendCommand(wifiCode, irCode);
            // Passed on after a matched action too; the base class acts only on the system widget
            // actions, so this adds nothing for a button tap.
            super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // Every button intent is explicit to this class and uses request code 0 and flags 0. The
        // PendingIntents still stay apart because Intent equality compares actions. Two buttons
        // given the same action would share one PendingIntent.
        this.context = context;

         /* Get the layout for the App Widget and attach an on-click listener
           to the button */
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        /* Start main activity when title is pressed */
        views.setOnClickPendingIntent(R.id.widgetTitle, PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), 0));

        /* Power */
        Intent powerIntent = new Intent(context, MyWidgetProvider.class);
        // The action set here is what onReceive compares against actionPower; the same pattern
        // repeats for each button below.
        powerIntent.setAction(actionPower);
        views.setOnClickPendingIntent(R.id.widgetPower, PendingIntent.getBroadcast(context, 0, powerIntent, 0));

        /* Volume Up */
        Intent volUpIntent = new Intent(context, MyWidgetProvider.class);
        volUpIntent.setAction(actionVolUp);
        views.setOnClickPendingIntent(R.id.widgetVolUp, PendingIntent.getBroadcast(context, 0, volUpIntent, 0));

        /* Volume Down */
        Intent volDownIntent = new Intent(context, MyWidgetProvider.class);
        volDownIntent.setAction(actionVolDown);
        views.setOnClickPendingIntent(R.id.widgetVolDown, PendingIntent.getBroadcast(context, 0, volDownIntent, 0));

        /* Channel Up */
        Intent channelUpIntent = new Intent(context, MyWidgetProvider.class);
        channelUpIntent.setAction(actionChannelUp);
        views.setOnClickPendingIntent(R.id.widgetChannelUp, PendingIntent.getBroadcast(context, 0, channelUpIntent, 0));

        /* Channel Down */
        Intent channelDownIntent = new Intent(context, MyWidgetProvider.class);
        channelDownIntent.setAction(actionChannelDown);
        views.setOnClickPendingIntent(R.id.widgetChannelDown, PendingIntent.getBroadcast(context, 0, channelDownIntent, 0));

        /* Mute */
        Intent muteIntent = new Intent(context, MyWidgetProvider.class);
        muteIntent.setAction(actionMute);
        views.setOnClickPendingIntent(R.id.widgetMute, PendingIntent.getBroadcast(context, 0, muteIntent, 0));

        /* Ok */
        Intent okIntent = new Intent(context, MyWidgetProvider.class);
        okIntent.setAction(actionOk);
        views.setOnClickPendingIntent(R.id.widgetOk, PendingIntent.getBroadcast(context, 0, okIntent, 0));

        /* Exit */
        Intent exitIntent = new Intent(context, MyWidgetProvider.class);
        exitIntent.setAction(actionExit);
        views.setOnClickPendingIntent(R.id.widgetExit, PendingIntent.getBroadcast(context, 0, exitIntent, 0));

        // Tell the AppWidgetManager to perform an update on the current app widget
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }



}
