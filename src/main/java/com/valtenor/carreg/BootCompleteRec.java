/*
 * Starts RegUpdateNotfSrv whenever a broadcast reaches this receiver.
 */
package com.valtenor.carreg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompleteRec extends BroadcastReceiver
{
	/**
	 * Any delivered broadcast starts the service, because the intent's action and extras are never
	 * read.
	 */
	@Override
	public void onReceive(Context context, Intent intent){
		// start the Reg-Update-Notify-Service
		context.startService(new Intent(context, RegUpdateNotfSrv.class));
	}
	
	
}
