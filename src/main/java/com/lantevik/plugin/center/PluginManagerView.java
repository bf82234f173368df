/*
 * A floating overlay attached to whichever activity is in front: a small drag handle that expands
 * into a panel hosting PluginEntry.pluginEntryView. Activity callbacks drive it. onActivityResumed
 * records the activity and posts MSG_SHOW_PLUGINMANAGER to PluginManagerViewHandler, which adds
 * the view once the activity is laid out. onActivityPaused removes the view and the countdown view
 * again. Show state and dragged position live in static fields so they carry over to the next
 * activity, and every layout change goes through updateLayout. It also opens the error, purchase
 * and image dialogs on the current activity.
 */
package com.lantevik.plugin.center;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantevik.plugin.a;
import com.lantevik.plugin.b;
import com.lantevik.plugin.c;
import com.lantevik.plugin.toolbox.terra.R;

import java.util.HashMap;

public class PluginManagerView extends LinearLayout implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * resumed gates the handler's polling loop; add_error records that adding to the activity
	 * window failed once, so the next attempt uses a system alert window.
	 */
	boolean resumed = false;
	boolean add_error = false;
	/**
	 * Message codes for PluginManagerViewHandler: 0 adds and shows the overlay, 1 dismisses the
	 * tip dialog.
	 */
	static final int MSG_SHOW_PLUGINMANAGER = 0;
	static final int HIDE_TIP = 1;
	private FrameLayout pluginContainerView;
	ImageView dragView;
	/**
	 * Static, so the panel state survives re-creation of this view; onClick toggles between
	 * ShowDrag and ShowPlugView.
	 */
	public static ShowState currentShow = ShowState.ShowDrag;
	public static Activity currentActivity;
	/**
	 * Position last set by the first updateLayout overload; both stay null until then, and the
	 * handler reapplies them after each re-add.
	 */
	static Integer prevX = null;
	static Integer prevY = null;
	PluginManagerViewHandler handler;
	public WindowManager.LayoutParams layoutParams;
	private WindowManager.LayoutParams layoutParams_dialog;
	public WindowManager wm;
	private SensorManager sensorManager;

	/**
	 * Registered only between onActivityResumed and onActivityPaused.
	 */
	protected SensorEventListener sensorEventListener = new SensorListener(this);
	/**
	 * selfContext supplies this plugin's layouts and strings, while targetContext is used for
	 * files and bitmaps.
	 */
	Context selfContext = PluginEntry.selfContext;
	Context targetContext = PluginEntry.targetContext;
	/**
	 * The tip dialog, created on the first successful show and closed three seconds later by
	 * HIDE_TIP.
	 */
	AlertDialog alertDialog;
	WindowManager sysWindowManager;
	AlertDialog purchaseDialog;
	PurchaseView purchaseView;

	/**
	 * Fixed pixel sizes for openAdDialog's window, applied after show; Ad keeps the wrap-content
	 * size of the image.
	 */
	public enum Ad_dialog {
		Screen1(720, 1400), Screen2(804, 1200), Screen3(864, 1000), Screen4(840, 780), Ad(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

		final int width;
		final int height;

		Ad_dialog(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * Removes a view added through wm and shrinks the overlay back to wrap content; any exception,
	 * such as for a view that was never added, is swallowed.
	 */
	public void closeDialog(View view) {
		try {
			wm.removeViewImmediate(view);
			updateLayoutMatchParent(false);
		} catch (Exception e) {
		}
	}

	/**
	 * Clearing FLAG_NOT_FOCUSABLE lets the overlay window receive key input, and setting it hands
	 * input back to the activity. Before the view is added, getLayoutParams is not a
	 * WindowManager.LayoutParams, and the resulting exception is printed.
	 */
	public void enableKeypadFocus(boolean enable) {
		try {
			WindowManager.LayoutParams localLayoutParams = (WindowManager.LayoutParams) getLayoutParams();
			if (enable)
				localLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			else
				localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			updateLayout(localLayoutParams);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * Clamps each axis into [0, max] and stores the result in prevX/prevY as well. Example: startX
	 * 100, dx -150 gives max(0, -50) = 0; with maxX 600, dx +700 gives min(600, 800) = 600.
	 */
	final void updateLayout(int dx, int dy, int startX,
			int startY, int maxX, int maxY) {
		prevX = layoutParams.x = Math.min(maxX,
				Math.max(0, startX + dx));
		prevY = layoutParams.y = Math.min(maxY,
				Math.max(0, startY + dy));
		updateLayout(layoutParams);
	}

	/**
	 * The window manager must match how the view was added: TYPE_SYSTEM_ALERT windows went through
	 * the system service, all others through the activity. With no current activity, or a view
	 * that isn't attached, only invalidate takes effect.
	 */
	final void updateLayout(WindowManager.LayoutParams paramLayoutParams) {
		if (currentActivity != null)
			try {
				WindowManager localWindowManager = currentActivity
						.getWindowManager();
				if (layoutParams.type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
					localWindowManager = (WindowManager) currentActivity
							.getSystemService(Context.WINDOW_SERVICE);
				localWindowManager.updateViewLayout(this, paramLayoutParams);
			} catch (Exception localException) {
			}
		invalidate();
	}

	public void onActivityCreate(Activity paramActivity,
			Bundle paramBundle) {
		b.a("《onActivityCreate》%s（%s） %s, %s",
				paramActivity, paramActivity.getParent(),
						paramActivity.getWindow(),
						paramActivity.getWindowManager());
	}

	/**
	 * Drops any pending show or tip message so none of them runs against a destroyed activity.
	 */
	public void onActivityDestroy(Activity paramActivity) {
		this.handler.removeCallbacksAndMessages(null);
		b.b("《onActivityDestroy》---" + paramActivity.toString());
	}

	/**
	 * Pending messages are cleared first so a queued show cannot re-add the view right after it is
	 * removed. currentActivity still refers to the activity being paused here. Removal errors are
	 * caught, and accelerometer updates stop until the next resume.
	 */
	public void onActivityPaused(Activity paramActivity) {
		this.resumed = false;
		this.handler.removeCallbacksAndMessages(null);
		WindowManager localWindowManager = currentActivity
				.getWindowManager();
		if (this.layoutParams.type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
			localWindowManager = (WindowManager) paramActivity
					.getSystemService(Context.WINDOW_SERVICE);
		try {
			localWindowManager.removeView(this);
			if (PluginEntry.countdownView != null) {
				localWindowManager.removeView(PluginEntry.countdownView);
			}
			b.a("《onActivityPaused》 remove view... %s, %s",
					paramActivity, this);
		} catch (Exception localException) {
			b.a(localException,
					"《onActivityPaused》---" + localException.toString());
		}
		if (this.sensorManager != null)
			this.sensorManager.unregisterListener(this.sensorEventListener);
		b.b("《onActivityPaused》---" + paramActivity.toString());
	}

	/**
	 * Must run before the overlay can appear. It sets currentActivity and resumed, clears
	 * add_error so the activity window is tried first again, re-registers the accelerometer and
	 * posts the first show attempt 600 ms later.
	 */
	public void onActivityResumed(Activity paramActivity) {
		this.resumed = true;
		this.add_error = false;
		currentActivity = paramActivity;
		if (this.sensorManager != null)
			this.sensorManager.registerListener(this.sensorEventListener,
					this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		this.handler.sendEmptyMessageDelayed(MSG_SHOW_PLUGINMANAGER, 600L);
		b.a("《onActivityResumed》%s（%s） %s, %s",
				paramActivity, paramActivity.getParent(),
						paramActivity.getWindow(),
						paramActivity.getWindowManager());
	}

	/**
	 * Only taps on the drag handle toggle the panel, and switchShowState ignores them while not in
	 * game.
	 */
	public void onClick(View paramView) {
		if (paramView.getId() == R.id.dragbar)
			if (currentShow == ShowState.ShowPlugView)
				switchShowState(ShowState.ShowPlugView, ShowState.ShowDrag,
						true);
			else
				switchShowState(ShowState.ShowDrag, ShowState.ShowPlugView,
						true);
	}

	/**
	 * ACTION_OUTSIDE arrives because the window sets FLAG_WATCH_OUTSIDE_TOUCH. Inside taps and
	 * moves keep the panel open. Every event finally goes to the LinearLayout's own onTouchEvent.
	 */
	public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
		if ((paramMotionEvent.getAction() == MotionEvent.ACTION_OUTSIDE)
				&& (PluginEntry.countdownView != null))
			PluginEntry.countdownView.setHide(true);
		if (currentShow == ShowState.ShowPlugView) {
			int i = (int) paramMotionEvent.getX();
			int j = (int) paramMotionEvent.getY();
			// Collapse the panel on a tap outside of it
			if (((paramMotionEvent.getAction() != MotionEvent.ACTION_DOWN) || ((i >= 0) && (i < paramView
					.getWidth()) && (j >= 0) && (j < paramView.getHeight())))
					&& (paramMotionEvent.getAction() != MotionEvent.ACTION_OUTSIDE))
				return super.onTouchEvent(paramMotionEvent);
			switchShowState(ShowState.ShowPlugView, ShowState.ShowDrag, true);
		}
		return super.onTouchEvent(paramMotionEvent);
	}

	/**
	 * Nothing opens while c.checkThrottle() returns true. The "title", "msg", "close" and
	 * "confirm" values are cast to CharSequence, so each must be one. The whole map goes to
	 * ConfirmClickListener, which reads its "type".
	 */
	public void openDialog(HashMap paramMap) {
		if (!c.checkThrottle()) {
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(currentActivity);
			View dialogView = inflate(this.selfContext,
					R.layout.plugin_dialog_error, null);
			((TextView) dialogView.findViewById(R.id.error_tile))
					.setText((CharSequence) paramMap.get("title"));
			((TextView) dialogView.findViewById(R.id.error_msg))
					.setText((CharSequence) paramMap.get("msg"));
			TextView closeView = (TextView) dialogView
					.findViewById(R.id.error_close);
			closeView.setText((CharSequence) paramMap.get("close"));
			TextView confirmView = (TextView) dialogView
					.findViewById(R.id.error_confirm);
			confirmView.setText((CharSequence) paramMap.get("confirm"));
			localBuilder.setView(dialogView);
			// Not cancelable, so only the close or confirm button dismisses it.
			localBuilder.setCancelable(false);
			final AlertDialog localAlertDialog = localBuilder.create();
			confirmView.setOnClickListener(new ConfirmClickListener(this,
					paramMap, localAlertDialog));
			closeView.setOnClickListener(new CloseClickListener(this,
					localAlertDialog));
			localAlertDialog.show();
			b.b("dialogView");
		}
	}

	/**
	 * Nothing opens while c.checkThrottle() returns true, and when item.h() is true only a toast
	 * appears. Otherwise a non-cancelable PurchaseView dialog is shown and kept in purchaseDialog
	 * and purchaseView, and exactly one event is reported. When item.p() is true, type 2, type 1
	 * and any other value each select a different final tag.
	 */
	@SuppressWarnings("deprecation")
	public void openPurchaseDialog(a item, int type) {
		if (!c.checkThrottle()) {
			if (item.h()) {
				Toast.makeText(PluginEntry.targetContext,
						this.selfContext.getString(R.string.purchase_owned), Toast.LENGTH_SHORT)
						.show();
			} else {
				AlertDialog localAlertDialog = new AlertDialog.Builder(
						currentActivity,
						getResources().getIdentifier("MyDialog", "styles",
								this.selfContext.getPackageName())).create();
				PurchaseView view = new PurchaseView(
						this.selfContext, item, localAlertDialog, type);
				localAlertDialog.setView(view);
				localAlertDialog.setCancelable(false);
				localAlertDialog.show();
				purchaseDialog = localAlertDialog;
				purchaseView = view;
				if (item.p()) {
					if (type == 2)
						ClientInterface.actionForEvent("[MOD]ACTION_SHOWALL",
								item.q(), item.e(), "[MOD]ACTION_BIGGIFT");
					else if (type == 1)
						ClientInterface.actionForEvent("[MOD]ACTION_SHOWALL",
								item.q(), item.e(), "[MOD]ACTION_SHOWMOD");
					else
						ClientInterface.actionForEvent("[MOD]ACTION_SHOWALL",
								item.q(), item.e(), "[MOD]ACTION_SHOWTIME");
				} else {
					ClientInterface.actionForEvent("[MOD]ACTION_SHOWMOD",
							item.q(), item.e());
				}
			}
		}
	}

	/**
	 * Shows the bitmap loaded from thumb in a borderless dialog; tapping it starts ACTION_VIEW on
	 * url and closes the dialog.
	 */
	public void openAdDialog(Ad_dialog size, final String url, String thumb) {
		final AlertDialog dialog = new AlertDialog.Builder(currentActivity).create();
		ImageView image = new ImageView(this.selfContext);
		image.setImageBitmap(c.loadBitmap(this.targetContext, thumb));
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				dialog.dismiss();
			}
		});
		dialog.setView(image, 0, 0, 0, 0);
		dialog.show();
		// setLayout runs after show because the dialog's window only gets its final size once
		// shown.
		dialog.getWindow().setLayout(size.width, size.height);
	}

	/**
	 * While pluginEntryView.isInGame() returns 0, only a toast appears and the state stays as it
	 * was. ShowPlugView reveals the panel, and ShowDrag hides it and wraps the window to the
	 * handle. Any other state stretches the window to match its parent.
	 */
	public void switchShowState(ShowState from,
			ShowState to, boolean paramBoolean) {
		if (PluginEntry.pluginEntryView.isInGame() == 0)
			Toast
					.makeText(
							this.selfContext,
							this.selfContext.getResources().getString(
									R.string.mod_tip), Toast.LENGTH_SHORT).show();
		else {
			currentShow = to;
			if (currentShow == ShowState.ShowPlugView) {
				this.pluginContainerView.setVisibility(View.VISIBLE);
				updateLayoutMatchParent(false);
			} else if (currentShow == ShowState.ShowDrag) {
				FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams) this.dragView
						.getLayoutParams();
				// Tuck half of the handle behind the left edge
				if (this.layoutParams.x == 0)
					localLayoutParams.leftMargin = (-this.dragView.getWidth() / 2);
				this.dragView.setLayoutParams(localLayoutParams);
				this.pluginContainerView.setVisibility(View.GONE);
				updateLayoutMatchParent(false);
			} else {
				updateLayoutMatchParent(true);
			}
			b.b("switchShowState--"
					+ currentShow.name());
		}
	}

	/**
	 * Changes only width and height on the shared layoutParams, so the dragged x and y are kept.
	 */
	public void updateLayoutMatchParent(boolean matchParent) {
		if (matchParent) {
			this.layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			this.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		} else {
			this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		updateLayout(this.layoutParams);
	}

	/**
	 * The layout is inflated with selfContext so the plugin's own resources resolve, while the
	 * window manager and sensor manager come from the passed context. The shared pluginEntryView
	 * becomes the container's only child, hidden until the panel opens. The default window is
	 * anchored top-left, wraps its content, is translucent, stays unfocusable and watches outside
	 * touches. It starts as a sub window, and the handler switches it to a system alert on
	 * fallback.
	 */
	public PluginManagerView(Context paramContext) {
		super(paramContext);
		this.sysWindowManager = (WindowManager) paramContext.getSystemService(Context.WINDOW_SERVICE);
		handler = new PluginManagerViewHandler(this, Looper.getMainLooper());
		LayoutInflater.from(this.selfContext).inflate(R.layout.plugin_center_main, this);
		pluginContainerView = ((FrameLayout) findViewById(R.id.pluginView));
		pluginContainerView.removeAllViews();
		pluginContainerView.addView(PluginEntry.pluginEntryView);
		pluginContainerView.setVisibility(View.GONE);
		dragView = ((ImageView) findViewById(R.id.dragbar));
		dragView.setOnTouchListener(new DragListener(this));
		dragView.setOnClickListener(this);
		dragView.setImageBitmap(PluginEntry.pluginEntryView.getIcon());
		setOnTouchListener(this);
		if (layoutParams == null) {
			layoutParams = new WindowManager.LayoutParams();
			layoutParams.gravity = (Gravity.LEFT | Gravity.TOP);
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			layoutParams.format = PixelFormat.TRANSLUCENT;
			layoutParams.type = WindowManager.LayoutParams.LAST_SUB_WINDOW;
		}
		// The view is not added yet, so the update is skipped without a current activity or fails
		// inside updateLayout's catch; only invalidate takes effect.
		updateLayout(layoutParams);
		this.sensorManager = ((SensorManager) paramContext
				.getSystemService(Context.SENSOR_SERVICE));
		b.b("end - view");
	}
}
