/*
 * Declares native methods that return the SDK's base and payment addresses and build request
 * parameter strings from game, channel and device values plus the game key. Calling them before
 * their library is loaded throws UnsatisfiedLinkError.
 */
package com.talrarel.talrarel.core;

/**
 * The SDK's addresses and request parameters, from the native library gcsdkurl that TalraRel
 * loads.
 */
public class TalraRelUrl {

	public static native String getUrl();

	public static native String getParam(String gameId, String channelNum, String androidId,
			String simSerial, String imei, String model, String gameKey);

	public static native String getPayUrl();

	public static native String getPayParam(String gameId, String channelNum, String androidId,
			String simSerial, String imei, String model, String type, String posId, String sdkId,
			String price, String gameKey);
}
