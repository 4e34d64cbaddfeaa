package com.solbenix.cshcar.net;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Callbacks receive the body already parsed as JSON, never a raw string; onFailure gets null
 * when the body is missing or not JSON.
 */
public interface ResponseInterface {
	void onSuccess(int statusCode, Header[] headers, JSONObject response);
	void onFailure(int statusCode, Header[] headers, JSONObject responseString, Throwable error);

}
