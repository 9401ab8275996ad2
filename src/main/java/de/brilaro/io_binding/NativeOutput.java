/*
 * Owns a native output handle built directly from an OutputStream, with the same lifetime rules as
 * NativeInput. A handle of 0 means none. release frees it once and sets it to 0, and both close
 * and finalize call release. The synchronized getter and release keep readers from seeing a handle
 * while it is being freed.
 */
package de.brilaro.io_binding;

import de.brilaro.android_native.wdyIoLoader;
import de.brilaro.android_native.wdyJniLoader;
import de.brilaro.sohandler.SoContext;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

public class NativeOutput implements Closeable {

	static {
		wdyJniLoader.load();
		wdyIoLoader.load();
	}

	long m_SharedPtr;

	public NativeOutput(OutputStream outputStream) {
		m_SharedPtr = createNative(outputStream);
	}

	public synchronized long getSharedPtr() {
		return m_SharedPtr;
	}

	public synchronized void release() {
		if (m_SharedPtr != 0) {
			releaseNative(m_SharedPtr);
			// Zeroing the handle makes repeated release calls do nothing, and encode then rejects
			// this output.
			m_SharedPtr = 0;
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

	static long createNative(OutputStream outputStream) {
		return wdyIoLoader.createOutput(outputStream);
	}

	static void releaseNative(long sharedPtr) {
		wdyIoLoader.release(sharedPtr);
	}
}
