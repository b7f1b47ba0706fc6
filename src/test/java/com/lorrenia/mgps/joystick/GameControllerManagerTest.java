/*
 * Robolectric tests of GameControllerManager that feed it gamepads through a shadowed InputManager
 * and a shadowed Bluetooth adapter, then check the controllers it lists and the states its
 * observers receive. The input tests add devices to ShadowInputManager. For change events they
 * call InputManagerGlobal's listener dispatch by reflection and idle the main looper so the posted
 * callbacks run. The Bluetooth test installs an HID_HOST profile proxy that reports one connected
 * peripheral, then reads the list between register and unregister.
 */
package com.lorrenia.mgps.joystick;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.IBinder;
import android.os.Looper;
import android.view.InputDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameControllerManagerTest {
	/**
	 * JUnit builds a new instance for each test, so each test takes the shadow of the application
	 * Robolectric set up for that test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowInputManager inputManager = shadowOf(app.getSystemService(InputManager.class));

	/**
	 * Every device gets the gamepad source, so only the external flag and the id differ between
	 * the devices the tests build.
	 */
	private static InputDevice device(int id, String name, boolean external) {
		return new InputDevice.Builder().setId(id).setName(name).setExternal(external)
				.setSources(InputDevice.SOURCE_GAMEPAD).build();
	}

	/** Tells the input manager's listeners what the system would: 1 added, 2 removed. */
	private static void inputEvent(int what, int id) {
		// No public call fires the listeners, so the hidden dispatch method is reached by
		// reflection. The idle that follows runs the callbacks it posts to the main looper before
		// the test goes on.
		ReflectionHelpers.callInstanceMethod(InputManagerGlobal.getInstance(),
				"sendMessageToInputDeviceListenersLocked", ClassParameter.from(int.class, what),
				ClassParameter.from(int.class, id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void externalGamepadIsListedAsOtgAndBuiltInOneIsNot() {
		inputManager.addInputDevice(device(7, "USB Pad", true));
		inputManager.addInputDevice(device(8, "Built-in Pad", false));
		List<GameControllerManager.GameController> controllers =
				new GameControllerManager(app).getGameControllers();
		assertEquals(1, controllers.size());
		assertEquals("USB Pad", controllers.get(0).getName());
		// The address is "OTG" plus a count, and the built-in pad with id 8 is not listed at all.
		assertEquals("OTG1", controllers.get(0).getAddress());
	}

	@Test
	public void everyObserverIsToldWhenAGamepadComesAndGoes() {
		final List<Integer> states = new ArrayList<Integer>();
		GameControllerManager manager = new GameControllerManager(app);
		GameControllerManager.Observer observer = new GameControllerManager.Observer() {
			@Override
			public void onGameControllerChanged(int state,
					List<GameControllerManager.GameController> gameControllers) {
				states.add(state);
			}
		};
		// The same observer is added twice, and every state below is expected twice, so each
		// registration is told separately.
		manager.addObserver(observer);
		manager.addObserver(observer);
		manager.register();
		// The expected list starts with two STATE_NULL entries before any pad exists, so register,
		// once this idle has run, must already notify both registrations.
		shadowOf(Looper.getMainLooper()).idle();
		inputManager.addInputDevice(device(7, "USB Pad", true));
		inputEvent(1, 7);
		// The device leaves the shadow before the remove event is sent, so the manager no longer
		// finds id 7 if it reads the list again.
		inputManager.removeInputDevice(7);
		inputEvent(2, 7);
		manager.unregister();
		assertEquals(Arrays.asList(GameControllerManager.STATE_NULL, GameControllerManager.STATE_NULL,
				GameControllerManager.STATE_ADD, GameControllerManager.STATE_ADD,
				GameControllerManager.STATE_REMOVE, GameControllerManager.STATE_REMOVE), states);
	}

	@Test
	public void connectedBluetoothPeripheralIsListed() {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		final BluetoothDevice pad = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(pad).setName("BT Pad");
		// The PERIPHERAL major class is what makes this device count as a controller here.
		shadowOf(pad).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.Major.PERIPHERAL));
		shadowOf(adapter).setProfileProxy(BluetoothProfile.HID_HOST, new BluetoothProfile() {
			@Override
			public List<BluetoothDevice> getConnectedDevices() {
				return Collections.singletonList(pad);
			}

			@Override
			public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
				return getConnectedDevices();
			}

			@Override
			public int getConnectionState(BluetoothDevice device) {
				return STATE_CONNECTED;
			}

			@Override
			public void onServiceConnected(IBinder service) {
			}

			@Override
			public void onServiceDisconnected() {
			}

			@Override
			public BluetoothAdapter getAdapter() {
				return adapter;
			}
		});
		GameControllerManager manager = new GameControllerManager(app);
		// The proxy is only read while registered, so the list is taken before unregister.
		manager.register();
		List<GameControllerManager.GameController> controllers = manager.getGameControllers();
		manager.unregister();
		assertEquals(1, controllers.size());
		assertEquals("BT Pad", controllers.get(0).getName());
		assertEquals("00:11:22:33:44:55", controllers.get(0).getAddress());
	}
}
