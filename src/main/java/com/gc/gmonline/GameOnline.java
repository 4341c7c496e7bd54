/*
 * Gives the SDK's two entry points. init passes the game id as text, the app key and the channel
 * to DeviceInit; openChat starts ChatActivity from the given activity. The chat server's address
 * comes from the system property gc.server, with a local default.
 */
package com.gc.gmonline;

import android.app.Activity;
import android.content.Intent;

import com.gc.gmonline.common.DeviceInit;

/**
 * The SDK's entry points: init once from the first activity, then openChat from any.
 */
public class GameOnline {

	/**
	 * The game server's address comes from the setting gc.server.
	 */
	public static String getServerUrl() {
		return System.getProperty("gc.server", "http://127.0.0.1:8765");
	}

	public static void init(Activity activity, int gameId, String channel, String appKey) {
		DeviceInit.initDevice(activity, String.valueOf(gameId), appKey, channel);
	}

	public static void openChat(Activity activity) {
		activity.startActivity(new Intent(activity, ChatActivity.class));
	}
}
