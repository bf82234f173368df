/*
 * Stand-in for the host toolbox's plug-in API (not part of this plug-in): what the host calls
 * when an activity of the game is created, resumed, paused or destroyed.
 */
package com.lantevik.plugin;

import android.app.Activity;
import android.os.Bundle;

public interface ActivityCallback {

    void OnActivityCreate(Activity activity, Bundle savedInstanceState);

    void OnActivityResume(Activity activity);

    void OnActivityPause(Activity activity);

    void OnActivityDestroy(Activity activity);
}
