package com.solbenix.cshcar.upload;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片上传: a multipart POST with userID, version, mcode and the images as "file" parts. The
 * server's answer goes to the UploadObserve on the main thread.
 */
public class FileUpload {

	/**
	 * Handed to the observer for every failure. It has the shape of a server answer whose result
	 * is "0".
	 */
	private static final String FAILED = "{\"result\":\"0\"}";

	private Context context;

	public FileUpload(Context context) {
		this.context = context;
	}

	/**
	 * 上传车辆/意见/头像/凭证图片 (postUploadCarimg).
	 */
	public void uploadFilebycar(JSONObject user, List<String> files, UploadObserve observer) {
		upload("http://api.example:7778/csi/common/postUploadCarimg.shtml", user, files, null, observer);
	}

	/**
	 * 上传实名认证图片 (postUploadPersonalimg). guids names the new images, comma-joined; paths of
	 * images already on the server (http...) are not sent again.
	 */
	public void uploadFilebypersonal(JSONObject user, List<String> files, String guids, UploadObserve observer) {
		upload("http://if.autoportal.example:7778/csi/common/postUploadPersonalimg.shtml", user, files, guids, observer);
	}

	private void upload(String url, JSONObject user, List<String> files, String guids, final UploadObserve observer) {
		RequestParams rp = new RequestParams();
		try {
			String userID = user.getString("userID");
			rp.put("userID", userID);
			rp.put("version", AppUtils.getVersionName(context));
			// The hashed text spells the key "userid" in lowercase, although the parameter itself
			// is "userID".
			rp.put("mcode", MD5.getMD5("userid=" + userID + "&token=" + user.getString("token")));
			if (guids != null) {
				rp.put("guids", guids);
			}
			List<File> list = new ArrayList<File>();
			for (String path : files) {
				// Paths starting with "http" are already on the server and are skipped. If every
				// path is skipped, an empty "file" array is sent.
				if (!path.startsWith("http")) {
					list.add(new File(path));
				}
			}
			rp.put("file", list.toArray(new File[list.size()]), "image/jpeg", null);
		} catch (Exception e) {
			// a missing image file or a user without userID/token
			e.printStackTrace();
			observer.handleEvent(FAILED, 1);
			return;
		}
		// A new client for each upload, on the default HTTP and HTTPS ports.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		// Bound to the main looper, so the callbacks reach the observer on the main thread even
		// when upload is called from a worker.
		client.post(url, rp, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				observer.handleEvent(new String(responseBody), 0);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Any error status or network failure gives the same FAILED text with event 1. The
				// server's body is dropped.
				observer.handleEvent(FAILED, 1);
			}
		});
	}
}
