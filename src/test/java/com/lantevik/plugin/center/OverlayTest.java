/*
 * Tests the handle overlay through PluginEntry.pmView after startGame: handle taps and drags,
 * face-down accelerometer readings, the error and promo dialogs, the keypad focus flag and the
 * host's function lookup. Drags are sent as raw touch sequences, and dialogs are read back through
 * ShadowDialog.
 */
package com.lantevik.plugin.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lantevik.plugin.host.HostExample;
import com.lantevik.plugin.toolbox.terra.R;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

public class OverlayTest extends PluginTestBase {

	@Test
	public void handleTapTogglesPanelAndDragMovesOverlayWithinScreen() throws Exception {
		startGame();
		PluginManagerView overlay = PluginEntry.pmView;
		View panel = overlay.findViewById(R.id.pluginView);
		// Each tap on the handle flips the panel between shown and gone.
		overlay.dragView.performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		overlay.dragView.performClick();
		assertEquals(View.GONE, panel.getVisibility());

		// From the top-left origin, a drag of 100, 150 puts the overlay at exactly those
		// coordinates.
		drag(overlay.dragView, 100, 150);
		assertEquals(100, overlay.layoutParams.x);
		assertEquals(150, overlay.layoutParams.y);
		// An oversized drag is clamped to the right edge, screen width minus overlay width, and to
		// y 0; because the drag is consumed, it never toggles the panel.
		drag(overlay.dragView, 100000, -100000);
		int maxX = overlay.getResources().getDisplayMetrics().widthPixels - overlay.getWidth();
		assertEquals(maxX, overlay.layoutParams.x);
		assertEquals(0, overlay.layoutParams.y);
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void faceDownHidesThenShowsOverlay() throws Exception {
		startGame();
		PluginManagerView overlay = PluginEntry.pmView;
		// A z reading of -9.8 with x and y at zero is the screen facing down: the first such
		// reading hides the overlay, and another two seconds later shows it again.
		float[] faceDown = { 0f, 0f, -9.8f };
		idle(1);
		overlay.sensorEventListener.onSensorChanged(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(faceDown).build());
		assertEquals(View.GONE, overlay.getVisibility());
		idle(2);
		overlay.sensorEventListener.onSensorChanged(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(faceDown).build());
		assertEquals(View.VISIBLE, overlay.getVisibility());
	}

	@Test
	public void errorDialogShowsTextsAndCloses() throws Exception {
		startGame();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("title", "Data error");
		map.put("msg", "Clear the game's data?");
		map.put("close", "No");
		map.put("confirm", "Yes");
		map.put("type", "obb");
		// msg and confirm from the map land in the dialog's named views.
		PluginEntry.pmView.openDialog(map);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Clear the game's data?", ((TextView) dialog.findViewById(R.id.error_msg)).getText().toString());
		assertEquals("Yes", ((TextView) dialog.findViewById(R.id.error_confirm)).getText().toString());
		dialog.findViewById(R.id.error_close).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void promoDialogTakesTheListedSizeOrWrapsAndOpensItsUrl() throws Exception {
		startGame();
		// A listed size such as 720*1400 becomes the dialog's width and height; 100*100 leaves the
		// width to wrap its content.
		WindowManager.LayoutParams screen1 = promo("720*1400");
		assertEquals(720, screen1.width);
		assertEquals(1400, screen1.height);
		WindowManager.LayoutParams other = promo("100*100");
		assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, other.width);

		Dialog dialog = ShadowDialog.getLatestDialog();
		((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0).performClick();
		Intent opened = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.org/promo", opened.getDataString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void keypadFocusAndHostFunctionLookup() throws Exception {
		startGame();
		plugin.enableKeypad(true);
		// Enabling the keypad clears FLAG_NOT_FOCUSABLE so the overlay can take keys; disabling it
		// sets the flag again.
		assertEquals(0, PluginEntry.pmView.layoutParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		plugin.enableKeypad(false);
		assertTrue((PluginEntry.pmView.layoutParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);

		// getPlugin returns the entry of the table handed to the host's PluginManager, and 0 for
		// an index past its end.
		assertEquals(HostExample.FUNC_TABLE[3], plugin.getPlugin(3));
		assertEquals(0, plugin.getPlugin(HostExample.FUNC_TABLE.length));
	}

	private WindowManager.LayoutParams promo(String size) {
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("size", size);
		info.put("url", "https://example.org/promo");
		info.put("thumb", "mod/icon.png");
		plugin.dialog(info);
		// Running the looper at zero time performs the work the dialog call posted before the
		// window is read.
		idle(0);
		return ShadowDialog.getLatestDialog().getWindow().getAttributes();
	}

	private static void drag(View handle, float dx, float dy) {
		// DOWN at 10, 10, MOVE by the offsets 50 ms later, then UP at the same place; DragListener
		// uses only the differences.
		long t = SystemClock.uptimeMillis();
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
	}
}
