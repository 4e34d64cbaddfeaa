package com.solbenix.cshcar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class MyReceiver extends BroadcastReceiver {
private static final String TAG = "JeepSale";
 

Context ctx;
	@Override
	public void onReceive(Context context, Intent intent) {
		ctx = context;
		// A pushed message names the new-message dots it raises ("MCnews" = "1", ...): they are
		// kept in "UserMsg.Config", which MainActivity reads when the broadcast reaches it.
		Bundle bundle = intent.getExtras();
		Properties p = new Properties();
		try {
			FileInputStream in = context.openFileInput("UserMsg.Config");
			p.load(in);
			in.close();
		} catch (Exception e) {
		}
		for (String key : bundle.keySet()) {
			if (key.startsWith("MC")) {
				p.setProperty(key, bundle.getString(key));
			}
		}
		try {
			FileOutputStream out = context.openFileOutput("UserMsg.Config", Context.MODE_PRIVATE);
			p.store(out, null);
			out.close();
		} catch (Exception e) {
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
