/*
 * Looks up one application meta-data entry through the package manager with GET_META_DATA. The
 * value keeps the type the manifest gave it. An absent key, absent meta-data or an unknown package
 * all give null.
 */
package net.zaltetia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the application's meta-data from AndroidManifest.xml.
 */
public class ManifestManagerUtil {

	private Context context;

	public ManifestManagerUtil(Context context) {
		this.context = context;
	}

	/**
	 * Returns the value under key, or null when the manifest has none.
	 */
	public Object getMetaData(String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.get(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
