package com.tq.shequ.pay;

import android.text.TextUtils;

/**
 * The answer of Alipay's PayTask.pay, a text such as resultStatus={9000};memo={...};result={...}.
 * Each part's value is the text between its braces; a missing part gives null (memo is not kept).
 * resultStatus 9000 means paid, 8000 being processed, anything else (6001 cancelled, 4000
 * failed...) not paid.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		String[] parts = rawResult.split(";");
		for (String part : parts) {
			if (part.startsWith("resultStatus")) {
				resultStatus = valueOf(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = valueOf(part, "result");
			}
		}
	}

	/**
	 * "key={value}" gives value.
	 */
	private static String valueOf(String part, String key) {
		String prefix = key + "={";
		if (!part.startsWith(prefix) || !part.endsWith("}")) {
			return null;
		}
		return part.substring(prefix.length(), part.length() - 1);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
