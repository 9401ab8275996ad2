/*
 * Looks up the running handset's Build.DEVICE and Build.MODEL pair in a SupportedDevices table and
 * returns the matching Device or null, logging when no match is found or the lookup fails.
 * Instances are shared through a weakly held static reference, so one detector is reused while
 * some caller still holds it.
 */
package de.brilaro.applib_mobilecase;

import android.content.Context;
import android.os.Build;

import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.log.Log;
import de.brilaro.device_db.Device;
import de.brilaro.device_db.SupportedDevices;

import java.lang.ref.WeakReference;

public class DeviceDetector {
	SupportedDevices mSupportedDevices;

	protected static WeakReference<DeviceDetector> sDeviceDetector = new WeakReference<>(null);

	protected DeviceDetector(Context ctx) {
		mSupportedDevices = new SupportedDevices(ctx);
	}

	protected void logFail(Throwable e) {
		Log.e(DeviceDetector.class, String.format("Failed device detection for dev: '%s' mdl: '%s'", Build.DEVICE, Build.MODEL), e);
	}

	public Device detectDevice() throws InterruptedException {
		try {
			Device dev = mSupportedDevices.findModel(Build.DEVICE, Build.MODEL);
			if (dev == null) {
				logFail(null);
			}
			return dev;
		} catch (Throwable e) {
			Interrupt.rethrow(e);
			logFail(e);
		}
		return null;
	}

	/**
	 * Synchronized so concurrent callers get the same detector; once the weak reference has been
	 * cleared, the next call builds a fresh detector with a new SupportedDevices.
	 */
	public static synchronized DeviceDetector getInstance(Context context) {
		DeviceDetector detector = sDeviceDetector.get();
		if (detector != null) {
			return detector;
		}
		detector = new DeviceDetector(context);
		sDeviceDetector = new WeakReference<>(detector);
		return detector;
	}
}
