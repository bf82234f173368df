/*
 * Tests start-up. On the supported game the plug-in starts without a toast and keeps its overlay
 * attached only while an activity is resumed. On another package or version it names the failed
 * check in a toast, and a Chinese locale is switched to English.
 */
package com.lantevik.plugin.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.lantevik.plugin.host.HostExample;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends PluginTestBase {

	@Test
	public void startsOnSupportedGameAndAttachesOverlayWhileResumed() throws Exception {
		startGame();
		assertNull(toast());
		assertEquals("Invincible  1 tries left", row(0).getText().toString());
		assertTrue(plugin.pluginManagerMap.containsKey(game.get()));
		assertTrue(game.get().getWindow().getCallback() instanceof WindowCallback);
		assertSame(PluginEntry.pmView, HostExample.overlay());
		// A dialog shows at start and has closed three seconds later; pausing and resuming do not
		// show it again.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		idle(3);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Pausing detaches the overlay and resuming reattaches it, each once the main looper has
		// run.
		game.pause();
		idle(1);
		assertNull(HostExample.overlay());
		game.resume();
		idle(1);
		assertNotNull(HostExample.overlay());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void unsupportedPackageOrVersionShowsWhich() throws Exception {
		HostExample.launch("com.other.game", 1);
		assertEquals("This game is not supported PackageName", toast());

		Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
		// GameInfoList in the plug-in's own meta-data lists the supported packages and versions;
		// version 1 is not among 7 and 8.
		meta.putString("GameInfoList", "[{\"pkgName\":\"" + HostExample.GAME_PACKAGE + "\",\"supportVerCode\":\"7,8\"}]");
		HostExample.launch(HostExample.GAME_PACKAGE, 1);
		assertEquals("This game is not supported VersionCode", toast());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void chineseLocaleIsSwitchedToEnglish() throws Exception {
		startGame();
		assertEquals(Locale.ENGLISH, plugin.getContext().getResources().getConfiguration().locale);
	}
}
