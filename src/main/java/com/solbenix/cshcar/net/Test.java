/*
 * Sends one GET request with empty parameters and routes the reply through HttpResponseHandler, so
 * the anonymous ResponseInterface gets parsed JSON. Both of its callbacks are empty, so the result
 * is dropped.
 */
package com.solbenix.cshcar.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.BaseActivity;

import org.apache.http.Header;
import org.json.JSONObject;

public class Test extends BaseActivity {

	public void nettest(){
		// The two arguments are the client's HTTP and HTTPS ports.
		AsyncHttpClient client = new AsyncHttpClient(80, 443);
		
		RequestParams params = new RequestParams();
		
		client.get("https://api.autoshop.example:7777/csi/sales/getSalesinfo.shtml", params, new HttpResponseHandler(getApplicationContext(), new ResponseInterface() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, JSONObject responseString,
					Throwable error) {
				
			}
		}));
	}


}
