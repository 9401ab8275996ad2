package de.brilaro.core.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public final class UtilIO {

    private UtilIO() {
    }

    /**
     * Copies the stream into the file, which is created or overwritten; the stream is not closed.
     * Returns the number of bytes copied.
     */
    public static long transfer(InputStream in, File file) throws java.io.IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            return io.Streams.transfer(in, out);
        }
    }
}
