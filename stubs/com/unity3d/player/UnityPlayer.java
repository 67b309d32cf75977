/*
 * Stand-in for Unity's player (the engine is a host that is not rebuilt here). It holds only the
 * members this project calls: UnitySendMessage prints "object.method(message)" and keeps each call
 * in SENT for a run to read; the player's settings are empty, so callers' defaults apply; the view
 * is the player itself; the lifecycle and input calls do nothing.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    /** Every message sent to Unity, as "object.method(message)", in order. */
    public static final List<String> SENT = new CopyOnWriteArrayList<String>();

    private final Bundle settings = new Bundle();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String object, String method, String message) {
        String call = object + "." + method + "(" + message + ")";
        System.out.println(call);
        SENT.add(call);
    }

    public Bundle getSettings() {
        return settings;
    }

    public View getView() {
        return this;
    }

    public void init(int glesMode, boolean trueColor8888) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void quit() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(InputEvent event) {
        return false;
    }

    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }
}
