package com.lorrenia.mgps.wrapper;

import android.bluetooth.BluetoothAdapter;

public class Wrapper {

	public static class MGBtManager {

		/** Whether the device has Bluetooth at all. */
		public static boolean isSupport() {
			return BluetoothAdapter.getDefaultAdapter() != null;
		}
	}
}
