/*
 * Stand-in for the host toolbox's plug-in API (not part of this plug-in): the base class of a
 * plug-in, holding what the host hands in and forwarding the game's activities to the plug-in.
 */
package com.lantevik.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

public abstract class Plugin {

    private Context context;
    private Application targetApplication;
    private PackageInfo pluginInfo;
    private String pluginName;
    private Object pluginManager;

    /** The host hands the plug-in its own context, the game's application, its name and the plug-in manager. */
    public final void attach(Context context, Application targetApplication, String pluginName, Object pluginManager)
            throws PackageManager.NameNotFoundException {
        this.context = context;
        this.targetApplication = targetApplication;
        this.pluginName = pluginName;
        this.pluginManager = pluginManager;
        pluginInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    }

    public Context getContext() {
        return context;
    }

    public Application getTargetApplication() {
        return targetApplication;
    }

    public PackageInfo getPluginInfo() {
        return pluginInfo;
    }

    public String getPluginName() {
        return pluginName;
    }

    public Object getPluginManager() {
        return pluginManager;
    }

    public void registerActivityCallback(final ActivityCallback callback) {
        targetApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                callback.OnActivityCreate(activity, savedInstanceState);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
                callback.OnActivityResume(activity);
            }

            public void onActivityPaused(Activity activity) {
                callback.OnActivityPause(activity);
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
                callback.OnActivityDestroy(activity);
            }
        });
    }

    public abstract boolean OnPluginCreate();

    public abstract void OnPlguinDestroy();

    public abstract View OnPluginUIShow();

    public abstract void OnPluginUIHide();

    public abstract boolean pluginAutoHide();

    public abstract boolean pluginHasUI();
}
