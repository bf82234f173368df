/*
 * Gives the tests their setup and helpers. newProcess clears the static fields of PluginEntry and
 * PluginManagerView, and one private field of c, before each test. startGame launches the plug-in
 * through HostExample and starts a game activity. The helpers find mods and panel rows and advance
 * or drain the main looper.
 */
package com.lantevik.plugin.center;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantevik.plugin.a;
import com.lantevik.plugin.host.HostExample;
import com.lantevik.plugin.host.ToolboxProvider;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Each test is a new game process: the plug-in's static state starts empty. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {

	PluginEntry plugin;
	ActivityController<HostExample.GameActivity> game;

	@Before
	public void newProcess() throws Exception {
		// Static fields outlive a test in the same JVM, so without this reset one test's views and
		// settings would carry into the next.
		PluginEntry.pluginEntryView = null;
		PluginEntry.pmView = null;
		PluginEntry.countdownView = null;
		PluginEntry.supportPayType.clear();
		PluginEntry.buy = false;
		PluginManagerView.currentActivity = null;
		PluginManagerView.prevX = PluginManagerView.prevY = null;
		PluginManagerView.currentShow = ShowState.ShowDrag;
		// The field is private, so reflection is the only way to reset it.
		java.lang.reflect.Field throttle = com.lantevik.plugin.c.class.getDeclaredField("lastCallTime");
		throttle.setAccessible(true);
		throttle.setLong(null, Long.MIN_VALUE / 2);
	}

	void startGame() throws Exception {
		plugin = HostExample.launch(HostExample.GAME_PACKAGE, 1);
		game = HostExample.startGame();
	}

	ToolboxProvider host() {
		return HostExample.provider;
	}

	a mod(String id) {
		// Null when no mod has that id.
		for (Object item : plugin.listinfo)
			if (((a) item).e().equals(id))
				return (a) item;
		return null;
	}

	TextView row(int i) {
		// Child 1 is the rows layout, since PluginEntryView adds its readme text first.
		ViewGroup rows = (ViewGroup) ((ViewGroup) plugin.OnPluginUIShow()).getChildAt(1);
		return (TextView) rows.getChildAt(i);
	}

	static void idle(long seconds) {
		// Advances the main looper's clock and runs every delayed task that falls due, so
		// CountdownView ticks once per second idled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the main looper until the host has recorded the event, or fails after 5 s. */
	boolean eventSent(String text) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (host().eventActions().toString().contains(text))
				return true;
			Thread.sleep(50);
		}
		return false;
	}
}
