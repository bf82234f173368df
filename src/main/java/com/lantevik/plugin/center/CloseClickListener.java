/*
 * Closes the dialog built by PluginManagerView.openDialog when its close button is tapped, without
 * touching any files or ending the process.
 */
package com.lantevik.plugin.center;

import android.app.AlertDialog;
import android.view.View;

class CloseClickListener implements View.OnClickListener{

	final PluginManagerView owner;
	final AlertDialog dialog;
	
	CloseClickListener(PluginManagerView paramPluginManagerView, AlertDialog paramAlertDialog)
	{
		this.owner = paramPluginManagerView;
		this.dialog = paramAlertDialog;
	}
	
	public void onClick(View paramView){
		this.dialog.dismiss();
	}
}
