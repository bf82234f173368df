/*
 * Handles the confirm button of the dialog from PluginManagerView.openDialog. For an "obb" request
 * it deletes the host app's databases directory and one shared-preferences file, and shows a toast
 * with the result. For any request it then dismisses the dialog and ends the process two seconds
 * later.
 */
package com.lantevik.plugin.center;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.lantevik.plugin.b;
import com.lantevik.plugin.c;
import com.lantevik.plugin.toolbox.terra.R;

import java.io.File;
import java.util.HashMap;

class ConfirmClickListener implements View.OnClickListener{

	final PluginManagerView owner;
	final HashMap map;
	final AlertDialog dialog;
	
	ConfirmClickListener(PluginManagerView paramPluginManagerView, HashMap paramHashMap, AlertDialog paramAlertDialog)
	{
		owner = paramPluginManagerView;
		map = paramHashMap;
		dialog = paramAlertDialog;
	}
	
	public void onClick(View paramView)
    {
      // A map whose "type" is missing makes get return null, so the equals call throws before the
      // dialog is dismissed.
      if (map.get("type").equals("obb"))
      {
        File databases = new File(PluginEntry.targetContext.getFilesDir().getParent() + "/databases");
        File prefs = new File(PluginEntry.targetContext.getFilesDir().getParent() + "/shared_prefs/" + "com.codeglue.terraria.Terraria.xml");
        c.deleteRecursive(databases);
        // The toast reports success based only on this preferences delete; the outcome of the
        // databases removal is not part of it.
        boolean deleted = prefs.delete();
        b.b("shared_prefs" + prefs.exists());
        b.b("databases" + databases.exists());
        Toast.makeText(owner.getContext(), owner.getResources().getString(deleted ? R.string.success : R.string.error), Toast.LENGTH_SHORT).show();
      }
      // The exit is scheduled whatever the type, so every confirm ends the process.
      dialog.dismiss();
      // Exit once the toast has been shown (Toast.LENGTH_SHORT is 2 s)
      new Handler(Looper.getMainLooper()).postDelayed(() -> System.exit(0), 2000L);
    }
}
