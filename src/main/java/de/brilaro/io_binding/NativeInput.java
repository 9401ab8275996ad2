/*
 * Owns a native input handle built from a delegate; a handle value of 0 means none. release frees
 * the handle once and sets it to 0, so calls from close and finalize together, or repeated calls,
 * free it only once. getSharedPtr and release synchronize on this object, so a reader never sees a
 * handle that is part-way through being freed.
 */
package de.brilaro.io_binding;

import de.brilaro.android_native.wdyIoLoader;
import de.brilaro.android_native.wdyJniLoader;
import de.brilaro.sohandler.SoContext;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class NativeInput implements Closeable {

	static {
		wdyJniLoader.load();
		wdyIoLoader.load();
	}

	private long shared_ptr = 0;

	public NativeInput(InputStream inputStream) {
		// An InputStream is adapted through InputStreamDelegate, which cannot seek.
		this(new InputStreamDelegate(inputStream));
	}

	public NativeInput(NativeInputDelegate nativeInputDelegate) {
		shared_ptr = createNative(nativeInputDelegate);
	}

	public synchronized long getSharedPtr() {
		return shared_ptr;
	}

	public synchronized void release() {
		if (shared_ptr != 0) {
			releaseNative(shared_ptr);
			// Zeroing makes later release calls do nothing, and getSharedPtr reports the handle as
			// gone.
			shared_ptr = 0;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			release();
		} finally {
			super.finalize();
		}
	}

	@Override
	public void close() throws IOException {
		release();
	}

	private static long createNative(NativeInputDelegate processor) {
		return wdyIoLoader.createInput(processor);
	}

	private static void releaseNative(long sharedPtr) {
		wdyIoLoader.release(sharedPtr);
	}
}
