/*
 * Starts the AutostartServer service from the receiving context for whatever broadcast arrives,
 * without looking at the intent's action.
 */
package cn.quarelor.data_nantong.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutostartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, AutostartServer.class);
		context.startService(i);
	}

}
