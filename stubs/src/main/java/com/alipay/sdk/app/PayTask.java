/*
 * Stand-in for the payment SDK's PayTask. There is no payment service here, so pay() answers
 * unpaid: resultStatus 6001 with a memo saying no payment service is available, in the form
 * "resultStatus={...};memo={...};result={...}". Only a test's own call to
 * setTestResultPaid(true) makes it answer paid (resultStatus 9000); then, as the payment service
 * would, it first tells the merchant's server of the paid order: a POST of out_trade_no,
 * total_fee and trade_status=TRADE_SUCCESS to the order's notify_url, when the order has one.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PayTask {

	private static volatile boolean testResultPaid;

	public PayTask(Activity activity) {
	}

	/** For tests only: makes every later pay() answer paid (true) or unpaid (false, the default). */
	public static void setTestResultPaid(boolean paid) {
		testResultPaid = paid;
	}

	public String pay(String orderInfo, boolean showLoading) {
		if (testResultPaid) {
			notifyServer(orderInfo);
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={没有可用的支付服务};result={}";
	}

	private static void notifyServer(String orderInfo) {
		String url = value(orderInfo, "notify_url");
		if (url.length() == 0) {
			return;
		}
		try {
			String body = "out_trade_no=" + URLEncoder.encode(value(orderInfo, "out_trade_no"), "UTF-8")
					+ "&total_fee=" + URLEncoder.encode(value(orderInfo, "total_fee"), "UTF-8")
					+ "&trade_status=TRADE_SUCCESS";
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream o = c.getOutputStream();
			o.write(body.getBytes("UTF-8"));
			o.close();
			InputStream in = c.getInputStream();
			while (in.read() >= 0) {
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The value of key="value" in an order string of such pairs joined by '&'. */
	private static String value(String orderInfo, String key) {
		for (String pair : orderInfo.split("&")) {
			if (pair.startsWith(key + "=")) {
				return pair.substring(key.length() + 1).replace("\"", "");
			}
		}
		return "";
	}
}
