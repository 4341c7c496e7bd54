package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the self-update service's UmengUpdateAgent; it never finds an update.
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
	}

	/**
	 * The flag is ignored here; the real agent uses it to choose whether an update dialog pops up.
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}
}
