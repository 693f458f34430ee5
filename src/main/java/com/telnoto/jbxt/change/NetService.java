/*
 * Keeps a NetReceiver registered for CONNECTIVITY_ACTION while the service lives, so "isConn" is
 * updated only between onCreate and onDestroy; binding is not supported.
 */
package com.telnoto.jbxt.change;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

//开启后台服务,监听网络改变
public class NetService extends Service {
	private NetReceiver receiver;
	private IntentFilter filter;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	 
	@Override
	public void onCreate() {	
		receiver = new NetReceiver();
		filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Runtime registration ties the receiver to this service, and onDestroy must unregister
		// the same instance.
		registerReceiver(receiver, filter);
		super.onCreate();
	}
	 
	@Override
	public void onDestroy() {
		//取消注册广播及释放资源
		unregisterReceiver(receiver);
		receiver = null;
		filter = null;
		super.onDestroy();
	}
}
