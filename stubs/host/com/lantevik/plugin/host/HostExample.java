/*
 * Stand-in for the host toolbox app and the game (not part of this plug-in): the start. Under Robolectric
 * it registers the toolbox's provider, installs the game, hands the plug-in its contexts, info and manager,
 * creates it, starts a game activity, and prints what the game's screen then holds; then it plays the
 * player, who opens the mod panel and taps each mod.
 */
package com.lantevik.plugin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.lantevik.plugin.b;
import com.lantevik.plugin.center.BuildConfig;
import com.lantevik.plugin.center.CountdownView;
import com.lantevik.plugin.center.PluginEntry;
import com.lantevik.plugin.center.PluginManagerView;
import com.lantevik.plugin.toolbox.terra.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HostExample {

    public static final String GAME_PACKAGE = "com.codeglue.terraria";
    public static final int[] FUNC_TABLE = {0x7f001000, 0x7f001100, 0x7f001200, 0x7f001300, 0x7f001400,
            0x7f001500, 0x7f001600, 0x7f001700, 0x7f001800, 0x7f001900};

    public static ToolboxProvider provider;

    /** The game's application: Robolectric's, seen under the game's package name. */
    public static class GameApplication extends Application {
        private final String packageName;

        GameApplication(Context base, String packageName) {
            attachBaseContext(base);
            this.packageName = packageName;
        }

        @Override
        public String getPackageName() {
            return packageName;
        }

        @Override
        public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
            ((Application) getBaseContext()).registerActivityLifecycleCallbacks(callback);
        }
    }

    /** A screen of the game. */
    public static class GameActivity extends Activity {
    }

    /** Does the host's part: the provider, the game installed, and the plug-in created on it. */
    public static PluginEntry launch(String gamePackage, int gameVersionCode) throws Exception {
        provider = Robolectric.setupContentProvider(ToolboxProvider.class, BuildConfig.toolbox_pkgname + ".plugin.PluginProvider");
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo game = new PackageInfo();
        game.packageName = gamePackage;
        game.versionCode = gameVersionCode;
        shadowOf(app.getPackageManager()).installPackage(game);
        PluginEntry plugin = new PluginEntry();
        plugin.attach(app, new GameApplication(app, gamePackage), "toolbox-terra", new PluginManager(FUNC_TABLE));
        plugin.OnPluginCreate();
        return plugin;
    }

    /** Starts a game activity and lets the main looper run past the overlay's delay. */
    public static ActivityController<GameActivity> startGame() {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return game;
    }

    public static PluginManagerView overlay() {
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof PluginManagerView) {
                return (PluginManagerView) view;
            }
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        PluginEntry plugin = launch(GAME_PACKAGE, 1);
        startGame();
        System.out.println("== plug-in log ==");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(b.TAG)) {
            System.out.println(item.type + " " + item.msg);
        }
        System.out.println("== the game's screen ==");
        System.out.println("handle attached: " + (overlay() != null));
        ViewGroup rows = (ViewGroup) ((ViewGroup) plugin.OnPluginUIShow()).getChildAt(1);
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println("mod: " + ((TextView) rows.getChildAt(i)).getText());
        }
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("== the player taps the handle, then each mod ==");
        PluginManagerView handle = overlay();
        handle.findViewById(R.id.dragbar).performClick();
        System.out.println("panel shown: " + (handle.findViewById(R.id.pluginView).getVisibility() == View.VISIBLE));
        for (int i = 0; i < rows.getChildCount(); i++) {
            ShadowToast.reset();
            rows.getChildAt(i).performClick();
            System.out.println("mod: " + ((TextView) rows.getChildAt(i)).getText() + " / toast: " + ShadowToast.getTextOfLatestToast());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof CountdownView) {
                System.out.println("countdown after 10 s: " + ((TextView) ((ViewGroup) ((ViewGroup) view).getChildAt(0)).getChildAt(0)).getText());
            }
        }
    }
}
