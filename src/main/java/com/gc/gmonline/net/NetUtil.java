package com.gc.gmonline.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.gc.gmonline.common.DeviceInit;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the values set by init. buildSign reads the app key through the shared DeviceInit.netUtil,
 * so init must run before any request is signed.
 */
public class NetUtil {
	private String channel;
	private String appId;
	private String appKey;
	private String appIdAlias;
	
	public String versionName;
	public String packageName;
	

	/**
	 * 获取设备型号，最多32位，转为大写
	 */
	public static String getDeviceModel() {
		// Returns "" if reading or converting the model throws.
		String model = "";
		try {
			String buildModel = Build.MODEL;
			// A 40-character model keeps its first 32 characters, and the result is always upper
			// case.
			if (buildModel.length() > 32)
				buildModel = buildModel.substring(0, 32).toUpperCase();
			model = buildModel.toUpperCase();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return model;
	}

	/**
	 * Returns the digest as lower-case hex, two characters per byte, so 32 characters in all.
	 * Returns null if MD5 or UTF-8 is unavailable.
	 */
	private static String md5(String data) {
		StringBuilder sb = null;
		byte[] array = null;
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			array = md5.digest(data.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		sb = new StringBuilder(array.length << 1);
		for (byte item : array) {
			// Pads small bytes, so 0x0a gives "0a" rather than "a".
			if ((item & 0xff) < 0x10)
				sb.append("0");
			sb.append(Integer.toHexString(item & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Always sends POST, whatever isPost says. Any failure, checked or not, is rethrown unwrapped
	 * through sneakyThrow.
	 */
	public static String post(String url, String params, boolean isPost) {
		HttpURLConnection httpURLConnection = null;
		URL aURL;
		
		try {
			aURL = new URL(url);
			
			httpURLConnection = (HttpURLConnection) aURL.openConnection();
			httpURLConnection.setRequestProperty("Content-type",
					"text/html; charset=utf-8");
			if (params != null && params.length() > 0)
				httpURLConnection.setRequestProperty("Content-Length",
						Integer.toString(params.getBytes("utf-8").length));
			// Gives up after 10 s when connecting and after 30 s when waiting on a read.
			httpURLConnection.setConnectTimeout(10000);
			httpURLConnection.setReadTimeout(30000);
			httpURLConnection.setRequestMethod("POST");

			httpURLConnection.setDoOutput(true);

			httpURLConnection.connect();

			if (params != null && params.length() > 0) {
				OutputStream out = httpURLConnection.getOutputStream();
				OutputStreamWriter writer = new OutputStreamWriter(out, "utf-8");
				writer.write(params);
				writer.flush();
				writer.close();
			}

			InputStream is = httpURLConnection.getInputStream();
			// The body is unzipped when the server reports gzip, matched case-insensitively.
			if (httpURLConnection.getContentEncoding() != null
					&& httpURLConnection.getContentEncoding().toLowerCase()
							.indexOf("gzip") >= 0) {
				is = new GZIPInputStream(is);
			}
			BufferedReader in = null;
			StringBuilder strBuilder = new StringBuilder();
			String line = null;
			String result;

			try {
				in = new BufferedReader(new InputStreamReader(is));
				// readLine drops line breaks, so a multi-line body comes back as one line. A read
				// error is thrown like any other failure.
				while ((line = in.readLine()) != null) {
					strBuilder.append(line);
				}
				result = strBuilder.toString();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				if (in != null)
					in.close();
			}
			httpURLConnection.disconnect();
			return result;
		} catch (Throwable e) {
			if (httpURLConnection != null)
				httpURLConnection.disconnect();
			throw sneakyThrow(e);
		}
	}

	/**
	 * 不包装地重新抛出异常（包括受检异常）
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Joins entries as "k=v" with "&", keys sorted, then appends the app key with no separator.
	 * For example {b=2, a=1} with app key "k" gives "a=1&b=2k". Values must be Strings.
	 */
	private static String buildSign(Map params) {
		Object[] key_arr = params.keySet().toArray();
		Arrays.sort(key_arr);
		StringBuffer str = new StringBuffer();

		for (Object key : key_arr) {
			str.append(String.valueOf(key)).append("=")
					.append((String) params.get(String.valueOf(key)))
					.append("&");
		}
		String s = str.toString();
		if (s.endsWith("&"))
			s = s.substring(0, s.length() - 1);

		s += DeviceInit.netUtil.getAppKey();
		return s;
	}

	/**
	 * 获取URL connection参数
	 * 
	 * @param params
	 *            需要转化成json的参数
	 * @param service
	 *            具体用户请求接口名
	 * @param encode
	 *            是否对数据做Base64和URL编码
	 * @return 参数为空时返回null
	 */
	@SuppressWarnings("deprecation")
	public static String buildParams(Map params, String service, boolean encode) {
		if (params == null || params.isEmpty())
			return null;

		JSONObject js = new JSONObject();
		for (String key : (Set<String>) params.keySet()) {
			String v = (String) params.get(key);
			try {
				js.put(key, v);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		// The sign covers the raw values, not the encoded data field.
		String sign = md5(buildSign(params));

		StringBuilder sbData = new StringBuilder();
		String data = "";
		byte[] bytes = null;
		if (encode) {
			try {
				bytes = js.toString().getBytes("utf-8");
				// Base64.DEFAULT adds line breaks. URL encoding then escapes them along with '+',
				// '/' and '='.
				bytes = Base64.encode(bytes, Base64.DEFAULT);

				data = new String(bytes);
				data = URLEncoder.encode(data);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// On failure the request carries "data=null".
				data = null;
			}
		} else {
			data = js.toString();
		}
		sbData.append("data=" + data);
		sbData.append("&func=" + service);
		sbData.append("&sign=" + sign);
		if (encode)
			sbData.append("&encode=1");

		return sbData.toString();
	}
	
	/**
	 * 获取versionCode
	 * 
	 * @return 失败返回-1
	 */
	public static int getVersionCode(Context act) {
		int versionCode = -1;
		try {
			versionCode = getPkgManager(act).getPackageInfo(act.getPackageName(), 0).versionCode;
		} catch (Exception e1) {
			// ignore
		}
		return versionCode;
	}

	/**
	 * 获取versionName
	 * 
	 * @return 失败返回null
	 */
	public static String getVersionName(Context act) {
		String versionName = null;
		try {
			versionName = getPkgManager(act).getPackageInfo(act.getPackageName(), 0).versionName;
		} catch (Exception e1) {
			// ignore
		}
		return versionName;
	}
	
	/**
	 * 获取TelephonyManager
	 */
	public static TelephonyManager getTelephonyManager(final Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 获取IMEI，没有或缺少读取手机状态的权限时返回null
	 */
	public static String getDeviceId(final TelephonyManager telephonyManager) {
		try {
			return telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * 获取IMSI，没有或缺少读取手机状态的权限时返回null
	 */
	public static String getSubscriberId(final TelephonyManager telephonyManager) {
		try {
			return telephonyManager.getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}
	
	/**
	 * 显示错误界面
	 */
	public static void showErrorDialog(final Context ctx) {
		new AlertDialog.Builder(ctx)
				.setTitle(ctx.getString(DialogStrings.title))
				.setMessage(ctx.getString(DialogStrings.message))
				.setNegativeButton("确定", new DialogClickListener()).show();
	}

	/**
	 * Returns null if the lookup throws. Callers then fail inside their own try and return their
	 * default.
	 */
	private static PackageManager getPkgManager(Context act) {
		PackageManager pm;
		try {
			pm = act.getPackageManager();
		} catch (Exception e1) {
			pm = null;
		}
		return pm;
	}
	
	/**
	 * The appId is also stored as the alias. The app key stored here ends every later sign.
	 */
	public void init(final Context context, final String appId, final String appKey, final String channel) {
		this.appId = appId;
		this.appKey = appKey;
		this.channel = channel;
		appIdAlias = appId;
		this.packageName = context.getPackageName();
		if (this.packageName == null || this.packageName == "")
			this.packageName = "";
		this.getVersionCode(context);
		this.versionName = this.getVersionName(context);
	}

	public String getChannel() {
		return channel;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppIdAlias() {
		return appIdAlias;
	}
}
