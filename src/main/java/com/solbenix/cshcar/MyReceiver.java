package com.solbenix.cshcar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class MyReceiver extends BroadcastReceiver {
private static final String TAG = "JeepSale";
 

Context ctx;
	@Override
	public void onReceive(Context context, Intent intent) {
		ctx = context;
		// A pushed message names the new-message dots it raises ("MCnews" = "1", ...): they are
		// kept in "UserMsg.Config", which MainActivity reads when the broadcast reaches it.
		Bundle bundle = intent.getExtras();
		for (String key : bundle.keySet()) {
			if (key.startsWith("MC")) {
				BaseActivity.setFlag(context, key, bundle.getString(key));
			}
		}
		processReceivedMessage(context, bundle);
	}
 
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		return sb.toString();
	}

	//send msg to MainActivity
	private void processReceivedMessage(Context context, Bundle bundle) {
		// The broadcast is sent only while MainActivity is in the foreground; otherwise the
		// message is dropped.
		if (MainActivity.isForeground) {
			Intent msgIntent = new Intent("com.example.jeep.MESSAGE_NEWMESSAGE_ACTION");
			msgIntent.putExtras(bundle);
			context.sendBroadcast(msgIntent);
		}
	}
	
	/**
	 * Returns the text between the first 【 and the first 】, or an empty string if either is
	 * missing or they are out of order.
	 */
	public String getCarNumber(String msg){
		String carNumber="";
		try{
			int index1=msg.indexOf("【");
			int index2=msg.indexOf("】");
			carNumber=msg.substring(index1+1, index2);
		}catch(Exception e){
			
		}
		
		return carNumber;
	}

}
