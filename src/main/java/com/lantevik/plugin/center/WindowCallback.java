/*
 * Overrides nothing, so the wrapped callback handles every event; StartTest expects one installed.
 */
package com.lantevik.plugin.center;

import android.view.Window;
import android.view.WindowCallbackWrapper;

/**
 * Hands every call on to the game window's own callback.
 */
class WindowCallback extends WindowCallbackWrapper {

	WindowCallback(Window.Callback wrapped) {
		super(wrapped);
	}
}
