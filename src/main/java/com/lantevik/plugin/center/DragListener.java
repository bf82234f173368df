/*
 * Moves the handle overlay with the finger. DOWN records the raw touch point and the window
 * position. Once the touch slop is passed, MOVE hands the offsets to updateLayout with limits of
 * screen size minus overlay size, and the rest of that gesture is consumed.
 */
package com.lantevik.plugin.center;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The handle's touch listener: a move past the touch slop drags the overlay, a tap is left to onClick.
 */
class DragListener implements View.OnTouchListener {

	final PluginManagerView owner;
	private float downX;
	private float downY;
	private int startX;
	private int startY;
	private boolean dragging;

	DragListener(PluginManagerView ownerview) {
		owner = ownerview;
	}

	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			startX = owner.layoutParams.x;
			startY = owner.layoutParams.y;
			dragging = false;
			// Returning false lets the view's own handling see DOWN, so a tap can still become a
			// click.
			return false;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (event.getRawX() - downX);
			int dy = (int) (event.getRawY() - downY);
			int slop = ViewConfiguration.get(owner.getContext()).getScaledTouchSlop();
			if (Math.abs(dx) > slop || Math.abs(dy) > slop)
				dragging = true;
			if (dragging) {
				DisplayMetrics metrics = owner.getResources().getDisplayMetrics();
				owner.updateLayout(dx, dy, startX, startY, metrics.widthPixels - owner.getWidth(),
						metrics.heightPixels - owner.getHeight());
			}
			return dragging;
		default:
			// The view marked itself pressed on DOWN; because this listener consumes UP, the view
			// never clears that state itself.
			if (dragging)
				view.setPressed(false);
			return dragging;
		}
	}
}
