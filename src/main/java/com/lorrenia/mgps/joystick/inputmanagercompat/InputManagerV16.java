/*
 * Adapts the platform InputManager to InputManagerCompat: device queries pass straight through,
 * while each caller's listener is wrapped in a platform listener that relays the three device
 * events. mListeners keeps that wrapper so that unregistering can hand the same object back to
 * InputManager.
 */
package com.lorrenia.mgps.joystick.inputmanagercompat;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.view.InputDevice;

import java.util.HashMap;
import java.util.Map;

/** InputManagerCompat over Android's InputManager (API 16 and up). */
class InputManagerV16 implements InputManagerCompat {

	private final InputManager mInputManager;
	/** Each caller's listener and the InputManager listener that hands its events on. */
	private final Map<InputDeviceListener, InputManager.InputDeviceListener> mListeners =
			new HashMap<InputDeviceListener, InputManager.InputDeviceListener>();

	InputManagerV16(Context context) {
		// getSystemService with INPUT_SERVICE returns the platform InputManager.
		mInputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
	}

	@Override
	public InputDevice getInputDevice(int id) {
		return mInputManager.getInputDevice(id);
	}

	@Override
	public int[] getInputDeviceIds() {
		return mInputManager.getInputDeviceIds();
	}

	@Override
	public void registerInputDeviceListener(final InputDeviceListener listener, Handler handler) {
		InputManager.InputDeviceListener forward = new InputManager.InputDeviceListener() {
			@Override
			public void onInputDeviceAdded(int deviceId) {
				listener.onInputDeviceAdded(deviceId);
			}

			@Override
			public void onInputDeviceChanged(int deviceId) {
				listener.onInputDeviceChanged(deviceId);
			}

			@Override
			public void onInputDeviceRemoved(int deviceId) {
				listener.onInputDeviceRemoved(deviceId);
			}
		};
		// The wrapper is stored before it is registered, and a listener already in the map has its
		// entry replaced.
		mListeners.put(listener, forward);
		mInputManager.registerInputDeviceListener(forward, handler);
	}

	@Override
	public void unregisterInputDeviceListener(InputDeviceListener listener) {
		// A listener that was never registered, or was already removed, finds no wrapper, so
		// nothing is unregistered.
		InputManager.InputDeviceListener forward = mListeners.remove(listener);
		if (forward != null) {
			mInputManager.unregisterInputDeviceListener(forward);
		}
	}
}
