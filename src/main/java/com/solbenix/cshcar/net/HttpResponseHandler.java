package com.solbenix.cshcar.net;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a ResponseInterface so that a body whose "c" field is 401 shows a session-expired toast
 * instead of reaching the callback.
 */
public class HttpResponseHandler extends AsyncHttpResponseHandler {

	ResponseInterface ri;
	Context context;
	public HttpResponseHandler(Context context, ResponseInterface ri) {
		this.ri = ri;
		this.context = context;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {

			// The body is parsed as JSON; if it is missing, not JSON or lacks an integer "c", the
			// exception is printed and ri.onFailure is called without a parsed body.
			String strres = responseBody == null ? "" : new String(responseBody);
			try{
				JSONObject res = new JSONObject(strres);
				int code = res.getInt("c");
				// A 401 in "c" is consumed here, so ri.onFailure never sees expired sessions.
				if(code == 401){
					Toast toast =Toast.makeText(context, "您的会话过期,请重新登录！", Toast.LENGTH_LONG);
					toast.show();
				}else{
					ri.onFailure(statusCode, headers, res, error);
				}
			}catch (JSONException e){
				e.printStackTrace();
				ri.onFailure(statusCode, headers, null, error);
			}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		String strres = responseBody == null ? "" : new String(responseBody);
		try{
			JSONObject res = new JSONObject(strres);
			int code = res.getInt("c");
			// Same 401 check as onFailure; any parse error below is reported through
			// ri.onFailure instead of ri.onSuccess.
			if(code == 401){
				Toast toast =Toast.makeText(context, "您的会话过期,请重新登录！", Toast.LENGTH_LONG);
				toast.show();
			}else{
				ri.onSuccess(statusCode, headers, res);
			}
		}catch(Exception e){
			ri.onFailure(statusCode, headers, null, e);
		}
	}
	
}
