package com.lorrenia.mgps.Util;

import android.bluetooth.BluetoothProfile;

public class ClassUtil {

	/**
	 * The Bluetooth input-device profile constant, which BluetoothProfile hides from apps:
	 * INPUT_DEVICE up to API 27, HID_HOST from API 28.
	 */
	public static int getInputDeviceHiddenConstant() throws Exception {
		try {
			return BluetoothProfile.class.getField("INPUT_DEVICE").getInt(null);
		} catch (NoSuchFieldException e) {
			return BluetoothProfile.class.getField("HID_HOST").getInt(null);
		}
	}
}
