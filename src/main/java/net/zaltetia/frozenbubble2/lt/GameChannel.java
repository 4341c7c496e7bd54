/*
 * Returns the manifest meta-data UMENG_CHANNEL as text; an absent key comes back as the string
 * "null", through String.valueOf.
 */
package net.zaltetia.frozenbubble2.lt;

import android.content.Context;

import net.zaltetia.util.ManifestManagerUtil;

/**
 * The distribution channel, as the manifest's UMENG_CHANNEL meta-data names it.
 */
public class GameChannel {

	public static String getChannelName(Context context) {
		return String.valueOf(new ManifestManagerUtil(context).getMetaData("UMENG_CHANNEL"));
	}
}
