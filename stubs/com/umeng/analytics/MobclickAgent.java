package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service's MobclickAgent; it sends nothing and only lets the calls run.
 */
public class MobclickAgent {

	/**
	 * The body is empty here, so no session is timed, unlike the real agent.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
