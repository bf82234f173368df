/*
 * Runs PluginManagerView's deferred work on the main looper. MSG_SHOW_PLUGINMANAGER polls every
 * 500 ms until the current activity is resumed and its decor view has a width. It then adds the
 * overlay to a window manager, retrying once through a system alert window if adding fails,
 * restores the dragged position, collapses to the handle and shows a tip image once. HIDE_TIP
 * closes that tip.
 */
package com.lantevik.plugin.center;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.lantevik.plugin.b;
import com.lantevik.plugin.toolbox.terra.R;

class PluginManagerViewHandler extends Handler{
	
	final PluginManagerView owner;
	
	PluginManagerViewHandler(PluginManagerView paramPluginManagerView, Looper paramLooper)
	{
		super(paramLooper);
		owner = paramPluginManagerView;
	}
	
	public void handleMessage(Message paramMessage)
    {
      // The show case breaks out to the shared tail after the switch, while the default and
      // HIDE_TIP cases return early.
      switch (paramMessage.what)
      {
      default:
        return;
      case PluginManagerView.MSG_SHOW_PLUGINMANAGER:
        if (PluginManagerView.currentActivity == null)
          return;
        // Wait until the activity is resumed and laid out
        if ((!owner.resumed) || (PluginManagerView.currentActivity.getWindow().getDecorView().getWidth() == 0))
        {
          sendEmptyMessageDelayed(PluginManagerView.MSG_SHOW_PLUGINMANAGER, 500L);
          return;
        }
        try
        {
          // The fallback is taken after one failed add or for one specific activity class. Its
          // toast appears when the overlay permission is missing. With the permission granted, it
          // appears only if a particular package is installed, because getPackageInfo throws
          // otherwise.
          owner.wm = PluginManagerView.currentActivity.getWindowManager();
          // Fall back to a system alert window when the activity window can't host the view
          if ((owner.add_error) || (PluginManagerView.currentActivity.getClass().getName().equals("com.apportable.activity.VerdeActivity")))
          {
            if (owner.targetContext.checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED)
            {
              try
              {
                PluginManagerView.currentActivity.getPackageManager().getPackageInfo("miui", 0);
                Toast.makeText(PluginManagerView.currentActivity, owner.selfContext.getResources().getText(R.string.float_tip), Toast.LENGTH_LONG).show();
              }
              catch (Exception localException)
              {
              }
            }
            else
            {
              Toast.makeText(PluginManagerView.currentActivity, owner.selfContext.getResources().getText(R.string.float_tip), Toast.LENGTH_LONG).show();
            }
            // Changing the type also makes updateLayout and onActivityPaused use the system window
            // manager for this view from now on.
            owner.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            owner.wm = owner.sysWindowManager;
            b.a(" <PluginManagerView.MSG_SHOW_PLUGINMANAGER> add TYPE_SYSTEM_ALERT to system window ... ");
          }
          owner.wm.addView(owner, owner.layoutParams);
          if (PluginEntry.countdownView != null)
          PluginEntry.countdownView.addView();
        }
        catch (Exception localException)
        {
          // The first failure sets add_error and retries in 500 ms through the system alert path.
          // A later failure falls through to the rest of the case.
          b.b(" <PluginManagerView.MSG_SHOW_PLUGINMANAGER> addviewException  " + localException.toString());
          if (!owner.add_error)
          {
            owner.add_error = true;
            sendEmptyMessageDelayed(PluginManagerView.MSG_SHOW_PLUGINMANAGER, 500L);
            return;
          }
        }
        // Restores the dragged position only when both coordinates exist; otherwise break goes
        // straight to the shared tail.
        if ((PluginManagerView.prevX == null) || (PluginManagerView.prevY == null))
          break;
        WindowManager.LayoutParams localLayoutParams2 = (WindowManager.LayoutParams)owner.getLayoutParams();
        localLayoutParams2.x = PluginManagerView.prevX;
        localLayoutParams2.y = PluginManagerView.prevY;
        
        owner.updateLayout(localLayoutParams2);
        break;
      case PluginManagerView.HIDE_TIP:
        // removeMessages drops any further HIDE_TIP still queued.
        owner.alertDialog.dismiss();
        removeMessages(PluginManagerView.HIDE_TIP);
        return;
      }
      // After every show the overlay is made visible and put in the ShowDrag state, so it always
      // appears collapsed to the handle.
      owner.setVisibility(View.VISIBLE);
      owner.switchShowState(ShowState.ShowPlugView, ShowState.ShowDrag, true);
      // Built only while alertDialog is null; it stays set after dismissal, so the tip appears
      // once per view.
      if (owner.alertDialog == null)
      {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(PluginManagerView.currentActivity);
ImageView info = new ImageView(owner.selfContext);
info.setImageResource(R.drawable.gg_tips);
        owner.alertDialog = localBuilder.create();
        owner.alertDialog.setView(info,0,0,0,0);
        owner.alertDialog.show();
        sendEmptyMessageDelayed(PluginManagerView.HIDE_TIP, 3000L);
      }
      b.b("<MSG_SHOW_PLUGINMANAGER> %s %s(%s,%s)", PluginManagerView.currentActivity, owner, PluginManagerView.currentActivity.getWindow(), PluginManagerView.currentActivity.getWindowManager());
    }
}
