/*
 * Tests the goods flow against the host's catalogue. After startGame, unlimited_items is owned and
 * invincible has one try with a 60-second trial and a 60-second cooldown. Row taps, looper time
 * and the host's paying switch then drive trials, cooldowns and purchases to their outcomes.
 */
package com.lantevik.plugin.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.lantevik.plugin.a;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GoodsTest extends PluginTestBase {

	@Test
	public void syncMarksOwnedAndTriesAndShowsHostError() throws Exception {
		startGame();
		assertTrue(mod("unlimited_items").h());
		assertFalse(mod("invincible").h());
		assertEquals(1, mod("invincible").b());
		assertEquals(60, mod("invincible").a());
		assertEquals(60, mod("invincible").c());

		// An rc of 7 in the host catalogue, read on the next resume, surfaces as the toast Error7.
		host().catalogue.put("rc", 7);
		game.pause().resume();
		assertEquals("Error7", toast());
	}

	@Test
	public void usingAModFollowsOwnedTrialCooldownAndErrorBranches() throws Exception {
		startGame();
		assertTrue(plugin.getIsOwned("unlimited_items"));

		// Row 0 is invincible; tapping it spends its only try and starts its countdown.
		row(0).performClick();
		assertEquals("Invincible  On", row(0).getText().toString());
		assertEquals(0, mod("invincible").b());
		assertEquals("Trial started, 0 tries left", toast());
		assertTrue(PluginEntry.countdownView.countdown_list.contains(mod("invincible")));

		assertFalse(plugin.getIsOwned("free_craft"));
		assertEquals("Free crafting: no tries left, wait for the cooldown", toast());

		// An unknown id gives a plain error toast and a [MOD]ACTION_ERROR event.
		assertFalse(plugin.getIsOwned("no_such_mod"));
		assertEquals("Error", toast());
		assertTrue(eventSent("[MOD]ACTION_ERROR"));
	}

	@Test
	public void trialThatRunsOutClosesTheModThenCooldownGivesATryBack() throws Exception {
		startGame();
		plugin.getIsOwned("invincible");
		// At 59 of the 60 seconds the trial still holds; two more seconds end it and, with no
		// tries left, start the cooldown.
		idle(59);
		assertTrue(plugin.getIsOwned("invincible"));

		idle(2);
		a invincible = mod("invincible");
		assertFalse(invincible.h());
		assertEquals("Invincible  0 tries left", row(0).getText().toString());
		assertTrue(PluginEntry.countdownView.cooldown_list.contains(invincible));
		assertFalse(plugin.getIsOwned("invincible"));

		// The cooldown is lowered by one in the tick it starts, so 60 seconds clear it and give
		// the try back.
		idle(60);
		assertFalse(PluginEntry.countdownView.cooldown_list.contains(invincible));
		assertEquals(1, invincible.b());
	}

	@Test
	public void buyingOneModNeedsTheBillingToPay() throws Exception {
		startGame();
		// With buy set, refusing a mod opens the purchase dialog.
		PluginEntry.buy = true;
		assertFalse(plugin.getIsOwned("free_craft"));
		AlertDialog dialog = PluginEntry.pmView.purchaseDialog;
		assertTrue(dialog.isShowing());

		// While the host is not paying, the order fails and the dialog stays open.
		payButton().performClick();
		assertTrue(eventSent("PAY_FAIL"));
		assertFalse(mod("free_craft").h());
		assertTrue(dialog.isShowing());

		host().setPaying(true);
		payButton().performClick();
		assertTrue(eventSent("PAY_SUCCESS"));
		waitUntilClosed(dialog);
		assertTrue(mod("free_craft").h());
		assertEquals("Free crafting  Owned", row(2).getText().toString());
		assertFalse(mod("invincible").h());
	}

	@Test
	public void buyingAllModsFromTheCountdownMarksEveryModOwned() throws Exception {
		startGame();
		host().setPaying(true);
		plugin.getIsOwned("invincible");
		// Tapping the countdown while invincible's trial runs offers the all-mods pack.
		PluginEntry.countdownView.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		payButton().performClick();
		waitUntilClosed(dialog);
		for (Object item : plugin.listinfo)
			assertTrue(((a) item).h());
		assertTrue(PluginEntry.countdownView.countdown_list.isEmpty());
	}

	private View payButton() {
		// Child 2 is the first pay button, after the name and price texts.
		return ((ViewGroup) PluginEntry.pmView.purchaseView).getChildAt(2);
	}

	private void waitUntilClosed(AlertDialog dialog) throws InterruptedException {
		for (int i = 0; i < 100 && dialog.isShowing(); i++) {
			Thread.sleep(50);
			idle(0);
		}
		assertFalse(dialog.isShowing());
	}
}
