package com.papa.aso.httplib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Reads the ad channel that the manifest carries as application meta-data. */
public class MetaUtils {

	private static final String AD_CHANNEL = "AD_CHANNEL";

	/** The channel, or "" when the manifest has none. */
	public static String getAd(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? "" : info.metaData.getString(AD_CHANNEL, "");
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
