/*
 * Builds the mod panel from the plug-in's assets under mod: the text from c.readAssetText on top,
 * then one tappable row per .lua asset. Each row is backed by an a whose commodity id is the file
 * name without its extension. setListinfo rebuilds every row from listinfo, so a change to a mod's
 * state shows only after it runs again.
 */
package com.lantevik.plugin.entry;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantevik.plugin.a;
import com.lantevik.plugin.b;
import com.lantevik.plugin.c;
import com.lantevik.plugin.d;
import com.lantevik.plugin.center.BuildConfig;
import com.lantevik.plugin.toolbox.terra.R;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Vector;

/**
 * The mod panel: the readme of the game's mods and a row for each mod.
 */
public class PluginEntryView extends LinearLayout {

	private static final String MOD_DIR = "mod";

	private final Context gameContext;
	private final d owner;
	private final LinearLayout rows;
	/**
	 * A raw Vector of a; any other element fails the cast in setListinfo.
	 */
	private Vector listinfo = new Vector();
	private final HashSet<String> functionsOn = new HashSet<String>();
	/**
	 * Becomes 1 on the first resumed activity outside the toolbox and is never reset.
	 */
	private int inGame = 0;

	public PluginEntryView(Context plugin, Context game, d owner) {
		super(plugin);
		this.gameContext = game;
		this.owner = owner;
		setOrientation(VERTICAL);
		c.copyAssets(plugin, MOD_DIR, new File(game.getFilesDir(), MOD_DIR).getPath());
		TextView readme = new TextView(plugin);
		readme.setText(c.readAssetText(plugin, MOD_DIR, game.getPackageName()));
		addView(readme);
		rows = new LinearLayout(plugin);
		rows.setOrientation(VERTICAL);
		addView(rows);
		try {
			for (String fileName : plugin.getAssets().list(MOD_DIR)) {
				if (fileName.endsWith(".lua")) {
					// invincible.lua becomes commodity id invincible; other assets are skipped.
					listinfo.add(new a(fileName.substring(0, fileName.length() - 4)));
				}
			}
		} catch (IOException e) {
			b.a(e);
		}
		setListinfo(listinfo);
	}

	public Vector getListinfo() {
		return listinfo;
	}

	public void setListinfo(Vector listinfo) {
		this.listinfo = listinfo;
		rows.removeAllViews();
		for (Object item : listinfo) {
			final a info = (a) item;
			TextView row = new TextView(getContext());
			row.setText((info.f().isEmpty() ? info.e() : info.f()) + "  " + state(info));
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A refused tap changes nothing here; an allowed tap marks the mod on and
					// redraws from the current list.
					if (owner.getIsOwned(info.e())) {
						functionsOn.add(info.e());
						setListinfo(PluginEntryView.this.listinfo);
					}
				}
			});
			rows.addView(row);
		}
	}

	private String state(a info) {
		// On outranks Owned, which outranks the tries count, shown for example as "1 tries left".
		if (functionsOn.contains(info.e())) {
			return getResources().getString(R.string.mod_on);
		}
		if (info.h()) {
			return getResources().getString(R.string.mod_owned);
		}
		return String.format(getResources().getString(R.string.mod_tries), info.b());
	}

	public void closeFunction(a info) {
		functionsOn.remove(info.e());
		setListinfo(listinfo);
	}

	/** True for a screen of the host toolbox shown in the game, which gets no overlay. */
	public boolean OnActivityResumeFilter(Activity activity) {
		if (activity.getClass().getName().startsWith(BuildConfig.toolbox_pkgname)) {
			return true;
		}
		inGame = 1;
		return false;
	}

	public int isInGame() {
		return inGame;
	}

	public Bitmap getIcon() {
		return c.loadBitmap(gameContext, MOD_DIR + "/icon.png");
	}

	public void attachAd() {
		// Posted so that the rebuild runs on the view's UI thread.
		post(new Runnable() {
			@Override
			public void run() {
				setListinfo(listinfo);
			}
		});
	}
}
