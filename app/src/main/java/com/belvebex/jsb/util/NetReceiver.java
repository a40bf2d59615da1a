/*
 * On each broadcast it receives, shows a toast only when no network is connected.
 */
package com.belvebex.jsb.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Tells the user when the network is lost.
 */
public class NetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Utils.checkNetwork(context)) {
			Utils.showToast(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT);
		}
	}
}
