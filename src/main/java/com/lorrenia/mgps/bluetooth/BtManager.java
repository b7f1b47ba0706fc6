package com.lorrenia.mgps.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/** Holds one Bluetooth profile's proxy and tells its observers when connections change. */
public class BtManager {

	private Context mContext;
	private int mProfile;
	private BluetoothProfile mProxy;
	private BroadcastReceiver mReceiver;
	private final List<BtObserver> mObservers = new ArrayList<BtObserver>();

	/** Asks the adapter for the profile's proxy; it may arrive later, see isEstablishProxy. */
	public void establish(Context context, int profile) {
		this.mContext = context;
		this.mProfile = profile;
		BluetoothAdapter.getDefaultAdapter().getProfileProxy(context,
				new BluetoothProfile.ServiceListener() {
					@Override
					public void onServiceConnected(int profile, BluetoothProfile proxy) {
						mProxy = proxy;
					}

					@Override
					public void onServiceDisconnected(int profile) {
						mProxy = null;
					}
				}, profile);
	}

	public boolean isEstablishProxy() {
		return this.mProxy != null;
	}

	/** The profile's connected devices; empty while there is no proxy. */
	public List<BluetoothDevice> getConnectedDevices() {
		if (this.mProxy == null) {
			return new ArrayList<BluetoothDevice>();
		}
		return this.mProxy.getConnectedDevices();
	}

	/** Listens for connection changes and tells every observer the profile's connected devices. */
	public void registerBtReceiver() {
		this.mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				List<BluetoothDevice> devices = getConnectedDevices();
				for (BtObserver observer : new ArrayList<BtObserver>(mObservers)) {
					observer.onConnectionChanged(mProfile, devices);
				}
			}
		};
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		this.mContext.registerReceiver(this.mReceiver, filter);
	}

	public void addBtObserver(BtObserver observer) {
		this.mObservers.add(observer);
	}

	public void removeBtObserver(BtObserver observer) {
		this.mObservers.remove(observer);
	}

	/** Stops listening and gives the proxy back to the adapter. */
	public void close() {
		if (this.mReceiver != null) {
			this.mContext.unregisterReceiver(this.mReceiver);
			this.mReceiver = null;
		}
		if (this.mProxy != null) {
			BluetoothAdapter.getDefaultAdapter().closeProfileProxy(this.mProfile, this.mProxy);
			this.mProxy = null;
		}
	}
}
