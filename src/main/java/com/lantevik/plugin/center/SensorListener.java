/*
 * Toggles the overlay's visibility when the device is turned face down, but only while
 * PluginEntry.isCanHide is set. onActivityResumed registers it for the accelerometer, and
 * onActivityPaused unregisters it.
 */
package com.lantevik.plugin.center;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.View;

class SensorListener implements SensorEventListener {

	final PluginManagerView owner;
	long lastime;

	SensorListener(PluginManagerView ownerview) {
		owner = ownerview;
		lastime = 0;
	}

	public void onAccuracyChanged(Sensor paramSensor, int paramInt) {
	}

	public void onSensorChanged(SensorEvent paramSensorEvent) {
		if (PluginEntry.isCanHide && paramSensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float x = paramSensorEvent.values[0];
			float y = paramSensorEvent.values[1];
			// Face down means gravity lies almost entirely on negative z. For example, (1, -2,
			// -9.7) passes, while (6, 0, -7) fails on both x and z.
			float z = paramSensorEvent.values[2];
			// Turning the device face down toggles the overlay, at most once per 1.5 s
			if ((z < -8.0F) && (x < 5.0F) && (x > -5.0F) && (y < 5.0F)
					&& (y > -5.0F)
					&& (System.currentTimeMillis() - lastime > 1500L)) {
				if (owner.getVisibility() != View.GONE)
					owner.setVisibility(View.GONE);
				else {
					// If the earlier add failed, the view is not in any window, so showing it
					// needs a fresh add through the handler.
					if (owner.add_error)
						this.owner.handler.sendEmptyMessage(PluginManagerView.MSG_SHOW_PLUGINMANAGER);
					owner.setVisibility(View.VISIBLE);
				}
				lastime = System.currentTimeMillis();
			}
		}
	}
}
