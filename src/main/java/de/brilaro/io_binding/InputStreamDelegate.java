/*
 * Lets native code pull bytes from an InputStream in one direction only: seek and position throw,
 * and canSeek reports false so callers can avoid them.
 */
package de.brilaro.io_binding;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class InputStreamDelegate implements NativeInputDelegate {

	InputStream mInputStream;

	public InputStreamDelegate(InputStream inputStream) {
		mInputStream = inputStream;
	}

	@Override
	public int read(byte[] buffer, int size) throws IOException {
		if (size == 0) {
			// A zero size would make read return 0 every time, and the loop below would never end.
			throw new IllegalArgumentException();
		}

		int bytes = 0;
		// The loop repeats only while 0 bytes arrive, so -1 at end of stream is returned to the
		// caller as is.
		while (bytes == 0) {
			bytes = mInputStream.read(buffer, 0, size);
			if (bytes == 0) {
				//todo ugly busy loop
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
			}
		}

		return bytes;
	}

	@Override
	public void seek(long pos, boolean fromCurrent) {
		throw new IllegalStateException("cannot seek");
	}

	@Override
	public long position() {
		throw new IllegalStateException("cannot do this");
	}

	@Override
	public boolean canSeek() {
		return false;
	}
}
