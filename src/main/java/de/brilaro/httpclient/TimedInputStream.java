/*
 * Wraps an InputStream so that each read runs as a task on the given executor while the caller
 * waits at most a fixed number of milliseconds for its result. One constructor value sets both the
 * per-read wait and the close wait. A timeout surfaces as SocketTimeoutException, and a failure
 * inside the task surfaces as IOException wrapping the ExecutionException. An interrupt of the
 * waiting thread restores the interrupt flag and throws InterruptedIOException. close acts only
 * when destroyPool is set: it shuts the executor down, waits, then closes the wrapped stream.
 */
package de.brilaro.httpclient;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TimedInputStream extends InputStream {
	private long toClose;
	private long toRead;
	private final ExecutorService exec;
	private final InputStream stream;
	private boolean destroyPool;

	public TimedInputStream(ExecutorService exec, InputStream s, long toClose, boolean destroyPool) {
		this.toClose = toClose;
		// Reads and close share one limit, so a toClose of 500 lets each read wait 500 ms.
		this.toRead = toClose;

		this.exec = exec;
		this.stream = s;
		this.destroyPool = destroyPool;
	}

	@Override
	@SuppressWarnings("all")
	public int read() throws IOException {
		try {
			// The cast selects the Callable overload of submit, so the byte or -1 comes back
			// through the Future instead of being dropped as a Runnable.
			return exec.submit((Callable<Integer>) stream::read).get(toRead, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// Catching InterruptedException clears the flag, so it is set again before converting
			// to the IO exception type.
			Thread.currentThread().interrupt();
			throw new InterruptedIOException();
		} catch (ExecutionException e) {
			throw new IOException(e);
		} catch (TimeoutException e) {
			// Reporting a socket timeout lets callers treat this like a socket read with
			// SO_TIMEOUT.
			throw new SocketTimeoutException();
		}
	}

	@Override
	@SuppressWarnings("all")
	public int read(byte[] buffer) throws IOException {
		try {
			// The task thread reads into the caller's array, and the count it returns is passed
			// back unchanged.
			return exec.submit(() -> stream.read(buffer)).get(toRead, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InterruptedIOException();
		} catch (ExecutionException e) {
			throw new IOException(e);
		} catch (TimeoutException e) {
			throw new SocketTimeoutException();
		}
	}

	@Override
	@SuppressWarnings("all")
	public int read(byte[] buffer, int offset, int length) throws IOException {
		try {
			return exec.submit(() -> stream.read(buffer, offset, length)).get(toRead, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InterruptedIOException();
		} catch (ExecutionException e) {
			throw new IOException(e);
		} catch (TimeoutException e) {
			throw new SocketTimeoutException();
		}
	}

	@Override
	public void close() throws IOException {
		if (!destroyPool) {
			return;
		}

		exec.shutdown();
		try {
			// With destroyPool false, close returns at once and neither the executor nor the
			// wrapped stream is touched; here the finally closes the stream even if this wait is
			// interrupted.
			exec.awaitTermination(toClose, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		} finally {
			stream.close();
		}
	}
}
