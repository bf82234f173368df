/*
 * Builds the purchase dialog's column: the name, the price text, and then one button for each pay
 * type found in PluginEntry.supportPayType, in the arrays' fixed order. Each pay button calls
 * ClientInterface.order with the goods and its platform and does not dismiss the dialog. Close
 * dismisses the dialog and reports ACTION_CANCEL with the goods id and commodity id.
 */
package com.lantevik.plugin.center;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantevik.plugin.a;
import com.lantevik.plugin.toolbox.terra.R;

/**
 * The purchase dialog's content: the goods, a button for each pay type the host allows, and close.
 */
class PurchaseView extends LinearLayout {

	/**
	 * The three arrays match by index, so a new pay type needs an entry in all three.
	 */
	private static final String[] PAY_TYPES = { "showAlipay", "showWeChatPay", "showQQPay" };
	private static final String[] PLATFORMS = { "alipay", "wechat", "qq" };
	private static final int[] PAY_LABELS = { R.string.pay_alipay, R.string.pay_wechat, R.string.pay_qq };

	PurchaseView(Context context, final a item, final AlertDialog dialog, int type) {
		super(context);
		setOrientation(VERTICAL);
		TextView name = new TextView(context);
		name.setText(item.f());
		addView(name);
		TextView price = new TextView(context);
		price.setText(item.k());
		addView(price);
		for (int i = 0; i < PAY_TYPES.length; i++) {
			if (!PluginEntry.supportPayType.contains(PAY_TYPES[i]))
				continue;
			final String platform = PLATFORMS[i];
			Button pay = new Button(context);
			pay.setText(PAY_LABELS[i]);
			pay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ClientInterface.order(item, platform);
				}
			});
			addView(pay);
		}
		Button close = new Button(context);
		close.setText(R.string.close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ClientInterface.actionForEvent(ClientInterface.ACTION_CANCEL, item.q(), item.e());
			}
		});
		addView(close);
	}
}
