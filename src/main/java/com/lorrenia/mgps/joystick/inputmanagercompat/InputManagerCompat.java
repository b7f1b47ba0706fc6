package com.lorrenia.mgps.joystick.inputmanagercompat;

import android.content.Context;
import android.os.Handler;
import android.view.InputDevice;

/** The input devices and their add, change and remove events. */
public interface InputManagerCompat {

	InputDevice getInputDevice(int id);

	int[] getInputDeviceIds();

	/** The listener is called on the handler's thread. */
	void registerInputDeviceListener(InputDeviceListener listener, Handler handler);

	void unregisterInputDeviceListener(InputDeviceListener listener);

	interface InputDeviceListener {
		void onInputDeviceAdded(int deviceId);

		void onInputDeviceChanged(int deviceId);

		void onInputDeviceRemoved(int deviceId);
	}

	class Factory {
		public static InputManagerCompat getInputManager(Context context) {
			return new InputManagerV16(context);
		}
	}
}
