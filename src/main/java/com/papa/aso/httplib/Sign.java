package com.papa.aso.httplib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The device and app fields of a config request. */
public class Sign {

	public static String getDviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The app's versionName, or "" when the package manager does not know the app. */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The MD5 digest, in 32 hex digits, of the package name followed by the version. */
	public static String getSign(Context context) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					(context.getPackageName() + getVersion(context)).getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
