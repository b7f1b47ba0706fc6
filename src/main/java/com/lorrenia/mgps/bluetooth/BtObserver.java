package com.lorrenia.mgps.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/** Told by BtManager when a connection changes, with the profile's connected devices. */
public interface BtObserver {
	void onConnectionChanged(int profile, List<BluetoothDevice> devices);
}
