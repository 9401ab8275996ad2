/*
 * Copies one stream into another and offers pass-through stream wrappers. transfer reads through a
 * 16 KiB buffer until end of stream and writes each chunk as it comes. DelegatedInputStream and
 * DelegatedOutputStream forward every call to the wrapped stream, so a subclass overrides only the
 * calls it needs to change.
 */
package io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public final class Streams {

    private Streams() {
    }

    /**
     * Copies everything from in to out; neither is closed. Returns the number of bytes copied.
     */
    public static long transfer(InputStream in, OutputStream out) throws IOException {
        // A read may fill less than the buffer, so only the n bytes it returns are written.
        byte[] buf = new byte[16384];
        long total = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            // The total is a long, so streams over 2 GiB are counted without overflow.
            total += n;
        }
        return total;
    }

    /**
     * An input stream that hands every call to another; subclasses change single calls.
     */
    public static class DelegatedInputStream extends InputStream {
        /**
         * Protected, so subclasses can reach the wrapped stream without going through their own
         * overrides.
         */
        protected final InputStream mDelegate;

        public DelegatedInputStream(InputStream delegate) {
            mDelegate = delegate;
        }

        @Override
        public int read() throws IOException {
            return mDelegate.read();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            // Forwarding the bulk read matters: InputStream's default version would fall back to
            // read() one byte at a time.
            return mDelegate.read(b, off, len);
        }

        @Override
        public long skip(long n) throws IOException {
            return mDelegate.skip(n);
        }

        @Override
        public int available() throws IOException {
            return mDelegate.available();
        }

        @Override
        public void close() throws IOException {
            mDelegate.close();
        }

        @Override
        public synchronized void mark(int readlimit) {
            mDelegate.mark(readlimit);
        }

        @Override
        public synchronized void reset() throws IOException {
            mDelegate.reset();
        }

        @Override
        public boolean markSupported() {
            return mDelegate.markSupported();
        }
    }

    /**
     * An output stream that hands every call to another; subclasses change single calls.
     */
    public static class DelegatedOutputStream extends OutputStream {
        protected final OutputStream mDelegate;

        public DelegatedOutputStream(OutputStream delegate) {
            mDelegate = delegate;
        }

        @Override
        public void write(int b) throws IOException {
            mDelegate.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Forwarded for the same reason as the bulk read: OutputStream's default writes byte
            // by byte.
            mDelegate.write(b, off, len);
        }

        @Override
        public void flush() throws IOException {
            mDelegate.flush();
        }

        @Override
        public void close() throws IOException {
            mDelegate.close();
        }
    }
}
