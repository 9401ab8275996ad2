/*
 * Source callbacks that NativeInput passes to native code; InputStreamDelegate implements a
 * read-only version.
 */
package de.brilaro.io_binding;

import java.io.IOException;

public interface NativeInputDelegate {

	int read(byte[] buffer, int bufferSize) throws IOException;

	void seek(long offset, boolean fromCurrent);

	long position();

	boolean canSeek();
}
