package com.gc.gmonline.common;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.gc.gmonline.net.NetUtil;

public final class DeviceInit {
	public static final DeviceInfo deviceInfo = new DeviceInfo();

	public static final NetUtil netUtil = new NetUtil();

	/**
	 * Synchronized so two callers cannot interleave writes to the shared deviceInfo. netUtil is
	 * initialised last, after the device fields are set.
	 */
	public static final synchronized void initDevice(final Context context, final String appId, final String appKey, final String channel) {
		// 初始化设备信息
		deviceInfo.model = NetUtil.getDeviceModel();
		String simNo = NetUtil.getSubscriberId(NetUtil.getTelephonyManager(context));
		deviceInfo.simSerial = TextUtils.isEmpty(simNo) ? "111111111111111" : simNo;
		String imei = NetUtil.getDeviceId(NetUtil.getTelephonyManager(context));
		// A missing IMEI becomes fifteen '1' characters. A longer one keeps only its last 15
		// characters, so a 16-character value drops its first.
		if (TextUtils.isEmpty(imei))
			imei = "111111111111111";
		else if (imei.length() > 15)
			imei = imei.substring(imei.length() - 15);
		deviceInfo.imei = imei;
		ContentResolver contResolver = context.getContentResolver();
		String androidId = Settings.Secure.getString(contResolver, Settings.Secure.ANDROID_ID);
		deviceInfo.androidId = androidId;
		netUtil.init(context, appId, appKey, channel);
	}

}
