/*
 * Runs as a started service that builds its receiver once in onCreate and calls its run on every
 * start request. If it is destroyed while MyApp.IS_LOGIN is true, it sends
 * MyApp.OPEN_SERVICE_INTENT as a broadcast.
 */
package cn.quarelor.data_nantong.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.quarelor.data_nantong.MyApp;

public class AutostartServer extends Service {
    private static final String TAG = "AutostartServer";
	private RemoteReceive receive;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "OnCreate");
		receive = new RemoteReceive(this);
	}

	@Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.d(TAG, "OnStart");
        // Called on every start request, including repeats after the service already exists.
        receive.run();
    }

	
	@Override 
	public void onDestroy() {
	    super.onDestroy();
	    Log.d(TAG, "destory");
	    if (MyApp.IS_LOGIN) {
		    //已登录时发送开启服务的广播
	        Intent intent2 = new Intent(MyApp.OPEN_SERVICE_INTENT);
	        sendBroadcast(intent2);
		}
	}


}
