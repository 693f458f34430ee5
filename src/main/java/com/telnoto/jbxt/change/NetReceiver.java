/*
 * Each connectivity broadcast writes "isConn" into the "config" preferences: true only when an
 * active network exists and is available, false otherwise, including when there is no active
 * network at all.
 */
package com.telnoto.jbxt.change;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

//网络改变广播接收者
public class NetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		SharedPreferences.Editor editor = Utils.getEditor(context, "config");
		if (info != null && info.isAvailable()) {
			editor.putBoolean("isConn", true);
		} else {
			editor.putBoolean("isConn", false);
		}
		editor.commit();
	}
}
