/*
 * Keeps a list of connected game controllers by merging Bluetooth devices from BtManager with
 * gamepad or joystick input devices from InputManagerCompat, and tells registered observers when
 * that list changes. register() hooks Bluetooth connection changes and input-device add, change
 * and remove events, and each one calls notifyObserver(). notifyObserver() posts to the handler,
 * which rebuilds the list with getGameControllers() and compares its size with the cached
 * mGameControllers to pick a state code for each observer. Observers must be added before events
 * arrive, or notifications do nothing, and unregister() undoes the listeners that register() set
 * up.
 */
package com.lorrenia.mgps.joystick;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.InputDevice;

import com.lorrenia.mgps.Util.ClassUtil;
import com.lorrenia.mgps.bluetooth.BtManager;
import com.lorrenia.mgps.bluetooth.BtObserver;
import com.lorrenia.mgps.joystick.inputmanagercompat.InputManagerCompat;
import com.lorrenia.mgps.wrapper.Wrapper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GameControllerManager {

	/**
	 * State codes passed to onGameControllerChanged: NULL when the old and new lists are both
	 * empty, ADD when the new list is longer, REMOVE when it is shorter, REFRESH when both are the
	 * same nonzero size.
	 */
	public static final int STATE_NULL = 0;
	public static final int STATE_ADD = 1;
	public static final int STATE_REMOVE = 2;
	public static final int STATE_REFRESH = 3;

	private final String TAG = "GameControllerManager";

	private Context mContext;
	/**
	 * Created in initialize() with the no-argument constructor, so it is bound to the Looper of
	 * the thread that builds the manager, and all observer callbacks run there.
	 */
	private Handler mHandler;

	private List<Observer> mObservers;
	/**
	 * The list last delivered to observers, which notifyChanged() uses as the baseline for the
	 * size comparison.
	 */
	private List<GameController> mGameControllers;

	private BtManager mBtManager;
	private BtObserver mBtObserver;
	private InputManagerCompat mInputManagerCompact;
	private InputManagerCompat.InputDeviceListener mInputDeviceListener;

	private static GameControllerManager instance;

	/**
	 * The first context passed in builds the single instance, and contexts passed on later calls
	 * are ignored.
	 */
	public static GameControllerManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new GameControllerManager(ctx);
		}
		return instance;
	}

	/**
	 * Exceptions from initialize() are only printed, so a null context yields a manager with a
	 * list and handler but no input manager or BtManager.
	 */
	public GameControllerManager(Context mContext) {
		this.mContext = mContext;
		try {
			initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The list and handler are created before the context check, so they exist even when the
	 * exception is thrown.
	 */
	private void initialize() throws Exception {
		if (this.mGameControllers == null) {
			this.mGameControllers = new ArrayList<GameController>();
		}
		this.mHandler = new Handler();

		if (this.mContext == null) {
			throw new GameControllerManagerException("Context is required!");
		}
		this.mInputManagerCompact = InputManagerCompat.Factory
				.getInputManager(mContext);
		this.mBtManager = new BtManager();
	}

	/**
	 * Context is required.
	 */
	public void register() {
		if (this.mContext == null) {
			Log.d(TAG, "GameController register method call failed.");
			return;
		}
		// register BT Profile proxy
		try {

			final boolean isSupport = Wrapper.MGBtManager.isSupport();
			if (isSupport && this.mBtManager != null) {
				// The proxy is established first, then the receiver is registered and the observer
				// attached, and any Bluetooth connection change triggers a full rescan through
				// notifyObserver().
				this.mBtManager.establish(this.mContext,
						ClassUtil.getInputDeviceHiddenConstant());
				this.mBtManager.registerBtReceiver();
				this.mBtObserver = new BtObserver() {
					@Override
					public void onConnectionChanged(int profile,
							List<BluetoothDevice> newState) {
						notifyObserver();
					}
				};
				this.mBtManager.addBtObserver(this.mBtObserver);
			} else {
				Log.d(TAG, "mobile device not support Bluetooth.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// register OTG listener
		try {
			if (this.mInputManagerCompact != null) {
				// The device id is ignored and every add, change or remove event causes the same
				// full rescan.
				this.mInputDeviceListener = new InputManagerCompat.InputDeviceListener() {
					@Override
					public void onInputDeviceAdded(int deviceId) {
						notifyObserver();
					}

					@Override
					public void onInputDeviceChanged(int deviceId) {
						notifyObserver();
					}

					@Override
					public void onInputDeviceRemoved(int deviceId) {
						notifyObserver();
					}
				};
				this.mInputManagerCompact.registerInputDeviceListener(
						this.mInputDeviceListener, mHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Posts one notification straight away so observers get the current controller state right
		// after registering.
		notifyObserver();
	}

	public void unregister() {
		// The Bluetooth observer is removed and the manager closed only when a proxy was
		// established, while the input listener is unregistered whenever an input manager exists.
		if (this.mBtManager != null && this.mBtManager.isEstablishProxy()) {
			this.mBtManager.removeBtObserver(mBtObserver);
			this.mBtManager.close();
		}
		if (this.mInputManagerCompact != null) {
			this.mInputManagerCompact
					.unregisterInputDeviceListener(this.mInputDeviceListener);
		}
	}

	/**
	 * The list is created lazily and duplicates are allowed, so an observer added twice is
	 * notified twice.
	 */
	public void addObserver(Observer observer) {
		if (this.mObservers == null) {
			this.mObservers = new ArrayList<Observer>();
		}
		this.mObservers.add(observer);
	}

	public void removeObserver(Observer observer) {
		if (this.mObservers != null) {
			this.mObservers.remove(observer);
		}
	}

	public void clearObserver() {
		if (this.mObservers != null) {
			this.mObservers.clear();
		}
	}

	public void notifyObserver() {
		// Posting defers notifyChanged() to the handler thread, after the current listener
		// callback returns.
		this.mHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyChanged();
			}
		});
	}

	private void notifyChanged() {
		// With no observers ever added, no rescan happens and the cache keeps its old contents.
		if (this.mObservers == null) {
			return;
		}
		Iterator<Observer> ite = this.mObservers.iterator();
		// The controller list is rebuilt once and compared with the cached list before any
		// observer is told, so every observer gets the same state.
		List<GameController> gcs = getGameControllers();
		int cur_size = this.mGameControllers.size();
		int purpose_size = gcs.size();
		while (ite.hasNext()) {
			Observer observer = ite.next();
			// For example, with a cache of 2 and a rescan of 0 the state is REMOVE, and STATE_NULL
			// is sent only when both sizes are zero.
			if (purpose_size == 0 && cur_size == 0) {
				this.mGameControllers.clear();
				observer.onGameControllerChanged(STATE_NULL, gcs);
				continue;
			}
			if (purpose_size > cur_size) {
				// add
				observer.onGameControllerChanged(STATE_ADD, gcs);
			} else if (purpose_size < cur_size) {
				// remove
				observer.onGameControllerChanged(STATE_REMOVE, gcs);
			} else {
				// refresh
				observer.onGameControllerChanged(STATE_REFRESH, gcs);
			}
			// cur_size was read before the loop, so replacing the cache after each observer does
			// not change the state code that later observers get.
			this.mGameControllers.clear();
			this.mGameControllers.addAll(gcs);
		}
	}

	/**
	 * Bluetooth peripherals are added first, then input controllers that are external, and the two
	 * are reconciled by device name to avoid listing a Bluetooth pad twice; the result is a new
	 * list each call.
	 */
	public List<GameController> getGameControllers() {
		List<GameController> ret = new ArrayList<GameController>();
		if (this.mGameControllers == null) {
			this.mGameControllers = new ArrayList<GameController>();
		}
		int internalDeviceCount = 0;

		List<BluetoothDevice> btGameControllerDevices = new ArrayList<BluetoothDevice>();
		HashMap<String, BluetoothDevice> btGameControllersMap = new HashMap<String, BluetoothDevice>();
		List<InputDevice> gameControllers = new ArrayList<InputDevice>();
		HashMap<String, InputDevice> gameControllersMap = new HashMap<String, InputDevice>();
		try {
			if (this.mBtManager != null
					&& Wrapper.MGBtManager.isSupport()) {
				List<BluetoothDevice> devices = this.mBtManager
						.getConnectedDevices();
				if (devices != null && devices.size() != 0) {
					for (BluetoothDevice device : devices) {
						int majorClass = device.getBluetoothClass()
								.getMajorDeviceClass();
						// Only Bluetooth devices whose major class is PERIPHERAL count as
						// controllers.
						if (majorClass == BluetoothClass.Device.Major.PERIPHERAL) {
							btGameControllerDevices.add(device);
							btGameControllersMap.put(device.getName(), device);
							String name = device.getName();
							String address = device.getAddress();
							GameController gameController = new GameController();
							gameController.setDevice(device);
							gameController.setName(name);

							gameController.setAddress(address);
							ret.add(gameController);
						}
					}
				}
			}
			// Below Jelly Bean the result holds Bluetooth controllers only, because the
			// external-device check used below is not applied there.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (this.mInputManagerCompact != null) {
			int[] ids = this.mInputManagerCompact.getInputDeviceIds();
			for (int deviceId : ids) {
				InputDevice device = this.mInputManagerCompact
						.getInputDevice(deviceId);
				String name = device.getName();
				int sources = device.getSources();
				try {
					// Non-external input devices are counted and skipped. If invoke returns null,
					// the unboxing throws, the exception is caught, and the device goes on to the
					// gamepad check.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
							&& !(Boolean) invoke(device, "isExternal", null)) {
						internalDeviceCount++;
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isGameController(sources)) {
					gameControllers.add(device);
					// Keyed by name, so two devices with the same name leave only the last one in
					// the map, while the list keeps both.
					gameControllersMap.put(name, device);
				}
			}
		}
		int gcs = gameControllers.size();
		int btGcs = btGameControllerDevices.size();
		// Becomes false when any Bluetooth controller's name has no matching input-device name.
		boolean isNameRefCorrect = true;
		for (BluetoothDevice device : btGameControllerDevices) {
			String name = device.getName();
			if (!gameControllersMap.containsKey(name)) {
				isNameRefCorrect = false;
				break;
			}
		}
		List<InputDevice> otgGameControllerDevices = new ArrayList<InputDevice>();
		// Input controllers are added only when there are more of them than Bluetooth controllers.
		if (gcs > btGcs) {
			if (!isNameRefCorrect && btGcs != 0) {
				// For example, with gcs = 3 and btGcs = 1, nums is 2 and the entries "OTG" and
				// "OTG1" are added with no device attached.
				int nums = gcs - btGcs;
				for (int i = 0; i < nums; i++) {
					String otgName = "OTG" + (i == 0 ? "" : i);
					String address = "OTG" + (i == 0 ? "" : i);
					GameController gameController = new GameController();
					gameController.setName(otgName);
					gameController.setAddress(address);
					ret.add(gameController);
				}
			} else {
				// Each input controller whose name is not a Bluetooth controller name is added
				// under its own name, and i is read after adding, so the first gets address "OTG1"
				// and the second "OTG2".
				for (InputDevice device : gameControllers) {
					String name = device.getName();
					if (!btGameControllersMap.containsKey(name)) {
						otgGameControllerDevices.add(device);
						int i = otgGameControllerDevices.size();
						String otgName = device.getName();
						String address = "OTG" + (i == 0 ? "" : i);
						GameController gameController = new GameController();
						gameController.setDevice(device);
						gameController.setName(otgName);
						gameController.setAddress(address);
						ret.add(gameController);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Each mask test needs every bit of the source constant to be set, not just an overlap.
	 */
	private boolean isGameController(int sources) {
		// Verify that the device has gamepad buttons, control sticks, or
		// both.
		return (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
				|| (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
	}

	/**
	 * If you want to call the hidden method to get a hidden message from
	 * Android.
	 * 
	 * @param obj
	 *            a object with hidden message which you want to get.
	 * 
	 * @param methodName
	 *            the name of the hidden method
	 * 
	 * @param patterns
	 * 
	 *            the pattern of the hidden method
	 * 
	 * @param receivers
	 * 
	 *            the param of the hidden method
	 * 
	 * @return return Object if success, if not return null.
	 */
	public static Object invoke(Object obj, String methodName,
			Class<?>[] patterns, Object... receivers) {
		// getDeclaredMethod searches only the runtime class itself, not its superclasses, and any
		// failure is printed and leaves null as the result. Passing null patterns looks up a
		// method with no parameters.
		Class<?> clazz = obj.getClass();
		Object message = null;
		try {
			Method method = clazz.getDeclaredMethod(methodName, patterns);
			message = method.invoke(obj, receivers);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * Base observer with an empty callback, so callers subclass it and override only
	 * onGameControllerChanged.
	 */
	public static class Observer {

		public void onGameControllerChanged(int state,
				List<GameController> gameControllers) {
		}

	}

	public static class GameController {

		private int device_id;
		private String name;
		private String address;
		/**
		 * Holds a BluetoothDevice for Bluetooth entries and an InputDevice for matched OTG
		 * entries, and stays null for the numbered OTG entries built without a device.
		 */
		private Object device;

		public int getDevice_id() {
			return device_id;
		}

		public void setDevice_id(int device_id) {
			this.device_id = device_id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Object getDevice() {
			return device;
		}

		public void setDevice(Object device) {
			this.device = device;
		}

	}

	private class GameControllerManagerException extends Exception {

		public GameControllerManagerException(String detailMessage) {
			super(detailMessage);
		}
	}
}
