/*
 * The overlay's two display states; tests reset PluginManagerView.currentShow to ShowDrag.
 */
package com.lantevik.plugin.center;

public enum ShowState {
	ShowDrag, ShowPlugView
}
