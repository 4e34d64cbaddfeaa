package com.solbenix.cshcar.wallet;

/**
 * 支付结果: reads resultStatus and memo out of "resultStatus={..};memo={..};result={..}".
 */
public class PayResult {

	private String resultStatus;
	private String memo;

	public PayResult(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		memo = getValue(rawResult, "memo");
	}

	/** The text between key={ and the next "};" (or the last "}"); "" when the key is absent. */
	private String getValue(String raw, String key) {
		if (raw == null) {
			return "";
		}
		String prefix = key + "={";
		// The first occurrence of the key anywhere in the text is used.
		int start = raw.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		// Example: "resultStatus={9000};memo={};result={}" gives "9000" for resultStatus and ""
		// for memo.
		int end = raw.indexOf("};", start);
		if (end < 0) {
			// The last field has no ";" after its "}", so the last "}" ends it.
			end = raw.lastIndexOf("}");
		}
		// An unclosed last value, such as a trailing "memo={", gives "".
		if (end < start) {
			return "";
		}
		return raw.substring(start, end);
	}

	/** "9000" 表示支付成功 */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}
}
