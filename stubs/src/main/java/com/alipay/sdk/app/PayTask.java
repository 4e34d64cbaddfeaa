/*
 * Stand-in for the payment SDK's PayTask. There is no payment service here, so pay() answers
 * unpaid: resultStatus 6001 with a memo saying no payment service is available, in the form
 * "resultStatus={...};memo={...};result={...}". Only a test's own call to
 * setTestResultPaid(true) makes it answer paid (resultStatus 9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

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
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={没有可用的支付服务};result={}";
	}
}
