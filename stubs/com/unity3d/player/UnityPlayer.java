// Stand-in for the Unity engine's player view, which can't be had here. It draws nothing and runs
// no game: each call the host activity makes is logged under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        currentActivity = (Activity) context;
    }

    public void quit() {
        Log.i("Unity", "quit");
    }

    public void pause() {
        Log.i("Unity", "pause");
    }

    public void resume() {
        Log.i("Unity", "resume");
    }

    public void lowMemory() {
        Log.i("Unity", "lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.i("Unity", "configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i("Unity", "windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(InputEvent event) {
        Log.i("Unity", "injectEvent " + event.getClass().getSimpleName());
        // Always returns true here; the real player returns whether the engine took the event.
        return true;
    }
}
