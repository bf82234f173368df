/*
 * Shows a translucent floating panel, in the handle's window manager, that counts down running
 * trials and cooldowns once a second on the main thread. Adding an item sets its secondsLeft and
 * restarts the tick. Each tick lowers every item and hands finished trials to
 * PluginEntry.trialEnd; a finished trial with no tries left moves into the cooldown list, whose
 * finished items go to cooldownEnd. Only the first item of one list shows at a time, and a tap
 * goes to getAllFunction.
 */
package com.lantevik.plugin.center;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantevik.plugin.a;
import com.lantevik.plugin.b;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The small floating window that counts down the running trials and cooldowns.
 */
public class CountdownView extends LinearLayout implements View.OnClickListener {

	enum State {
		COUNT, COOL
	}

	/**
	 * Copy-on-write lists let countDown remove and add items inside its loops, since each loop
	 * walks a snapshot.
	 */
	final List<a> countdown_list = new CopyOnWriteArrayList<a>();
	final List<a> cooldown_list = new CopyOnWriteArrayList<a>();
	final LinearLayout count_ll;
	final LinearLayout cool_ll;
	private final TextView countText;
	private final TextView coolText;
	/**
	 * The line being shown; refresh switches to the other line when this one's list is empty.
	 */
	State currentState = State.COUNT;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			countDown();
		}
	};

	public CountdownView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.argb(200, 0, 0, 0));
		countText = new TextView(context);
		countText.setTextColor(Color.WHITE);
		count_ll = new LinearLayout(context);
		count_ll.addView(countText);
		addView(count_ll);
		coolText = new TextView(context);
		coolText.setTextColor(Color.YELLOW);
		cool_ll = new LinearLayout(context);
		cool_ll.addView(coolText);
		addView(cool_ll);
		setOnClickListener(this);
	}

	public void setHide(boolean hide) {
		setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	public void addDataCountDown(a item) {
		item.b(item.a());
		countdown_list.add(item);
		currentState = State.COUNT;
		start();
	}

	public void addDataCoolDown(a item) {
		item.b(item.c());
		cooldown_list.add(item);
		currentState = State.COOL;
		start();
	}

	private void start() {
		setHide(false);
		addView();
		refresh();
		// Removing first keeps a single tick pending; otherwise each add would post another tick
		// and the count would run faster.
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, 1000L);
	}

	public void addView() {
		// Attaches at most once, and not at all until the handle overlay and its window manager
		// exist.
		if (getParent() != null || PluginEntry.pmView == null || PluginEntry.pmView.wm == null)
			return;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Not focusable, so key input stays with the game.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.format = PluginEntry.pmView.layoutParams.format;
		params.type = PluginEntry.pmView.layoutParams.type;
		try {
			PluginEntry.pmView.wm.addView(this, params);
		} catch (Exception e) {
			b.a(e, "CountdownView addView");
		}
	}

	void countDown() {
		for (a item : countdown_list) {
			item.b(item.u() - 1);
			if (item.u() <= 0) {
				countdown_list.remove(item);
				PluginEntry.getInstance().trialEnd(item);
				// A finished trial with tries left stops here; with none left it starts its
				// cooldown.
				if (item.b() <= 0)
					addDataCoolDown(item);
			}
		}
		// An item moved here during this tick is lowered at once, so a cooldown of 60 first shows
		// 59.
		for (a item : cooldown_list) {
			item.b(item.u() - 1);
			if (item.u() <= 0) {
				cooldown_list.remove(item);
				PluginEntry.getInstance().cooldownEnd(item);
			}
		}
		refresh();
		handler.removeCallbacks(tick);
		// With both lists empty the tick is not posted again, and the panel stays hidden until the
		// next add.
		if (countdown_list.isEmpty() && cooldown_list.isEmpty())
			setHide(true);
		else
			handler.postDelayed(tick, 1000L);
	}

	private void refresh() {
		if (currentState == State.COUNT && countdown_list.isEmpty())
			currentState = State.COOL;
		else if (currentState == State.COOL && cooldown_list.isEmpty())
			currentState = State.COUNT;
		countText.setText(countdown_list.isEmpty() ? "" : line(countdown_list.get(0)));
		coolText.setText(cooldown_list.isEmpty() ? "" : line(cooldown_list.get(0)));
		count_ll.setVisibility(currentState == State.COUNT ? View.VISIBLE : View.GONE);
		cool_ll.setVisibility(currentState == State.COOL ? View.VISIBLE : View.GONE);
	}

	private static String line(a item) {
		int left = Math.max(item.u(), 0);
		// Negative counts show as zero; 125 seconds shows as 02:05 after the mod's name, or after
		// its commodity id when the name is empty.
		return String.format(Locale.ENGLISH, "%s %02d:%02d", item.f().isEmpty() ? item.e() : item.f(), left / 60, left % 60);
	}

	@Override
	public void onClick(View view) {
		PluginEntry.getInstance().getAllFunction(currentState == State.COUNT ? 0 : 1);
	}
}
