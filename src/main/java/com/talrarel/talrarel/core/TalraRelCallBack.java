package com.talrarel.talrarel.core;

import android.os.Handler;
import android.os.Message;

/**
 * Create it on the thread that should receive results, since TalraRel only calls sendMessage on it.
 */
public class TalraRelCallBack extends Handler {

	/**
	 * Subclasses must implement this to receive messages.
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
