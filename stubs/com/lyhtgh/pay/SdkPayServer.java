package com.lyhtgh.pay;

import android.app.Activity;
import android.os.Handler;

import java.security.MessageDigest;

/**
 * Stand-in for the billing SDK's SdkPayServer; no payment is made. Every payment answers unpaid
 * (result_status 1 with a failed_code) unless a test's own call to setPaying has set it to pay.
 */
public class SdkPayServer {

	private static SdkPayServer instance;
	private boolean initialised;
	private boolean paying;

	public static synchronized SdkPayServer getInstance() {
		if (instance == null) {
			instance = new SdkPayServer();
		}
		return instance;
	}

	public int initSdkPayServer() {
		initialised = true;
		return 0;
	}

	public int unInitSdkPayServer() {
		initialised = false;
		return 0;
	}

	/**
	 * For tests only: whether payments succeed.
	 */
	public void setPaying(boolean paying) {
		this.paying = paying;
	}

	/**
	 * MD5, in hex, of the "key=value" pairs joined with '&', then '&' and the merchant key.
	 */
	public String getSignature(String merchantKey, Object... keysAndValues) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			text.append(keysAndValues[i]).append('=').append(keysAndValues[i + 1]).append('&');
		}
		text.append(merchantKey);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Answers the handler with what 1000 and "result_status=...".
	 */
	public int startSdkServerPay(Activity activity, Handler handler, String orderInfo) {
		String result = paying && initialised ? "result_status=0"
				: "result_status=1&failed_code=" + (initialised ? "unpaid" : "not_initialised");
		handler.sendMessage(handler.obtainMessage(1000, result));
		return 0;
	}
}
