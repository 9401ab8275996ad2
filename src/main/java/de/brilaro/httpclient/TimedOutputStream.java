/*
 * Wraps an OutputStream so that each write runs as a task on the given executor while the caller
 * waits at most a fixed number of milliseconds for it to finish. The write wait and the close wait
 * both come from one constructor value. Write failures inside the task come back as IOException
 * wrapping the ExecutionException. A wait past the limit throws SocketTimeoutException, and an
 * interrupted wait sets the interrupt flag again and throws InterruptedIOException. close does
 * anything only when destroyPool is set, shutting the executor down before closing the wrapped
 * stream.
 */
package de.brilaro.httpclient;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TimedOutputStream extends OutputStream {
	private long toClose;
	private long toWrite;
	private final ExecutorService exec;
	private final OutputStream stream;
	private boolean destroyPool;

	public TimedOutputStream(ExecutorService exec, OutputStream s, long toClose, boolean destroyPool) {
		this.toClose = toClose;
		// Writes and close share the same millisecond limit.
		this.toWrite = toClose;

		this.exec = exec;
		this.stream = s;
		this.destroyPool = destroyPool;
	}

	@Override
	@SuppressWarnings("all")
	public void write(int b) throws IOException {
		try {
			// Returning null turns the block into a Callable, so get can wait for completion and
			// rethrow an IOException from write wrapped in ExecutionException.
			exec.submit(() -> {
				stream.write(b);
				return null;
			}).get(toWrite, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// The flag is restored because catching InterruptedException clears it.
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
	public void write(byte[] buffer) throws IOException {
		try {
			exec.submit(() -> {
				stream.write(buffer);
				return null;
			}).get(toWrite, TimeUnit.MILLISECONDS);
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
	public void write(byte[] buffer, int offset, int length) throws IOException {
		try {
			exec.submit(() -> {
				// The task thread reads the caller's array, so the caller must not change the
				// bytes in offset to offset plus length until this call returns.
				stream.write(buffer, offset, length);
				return null;
			}).get(toWrite, TimeUnit.MILLISECONDS);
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
			// Waits up to toClose ms for queued writes to drain; the finally still closes the
			// stream if the wait is interrupted.
			exec.awaitTermination(toClose, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		} finally {
			stream.close();
		}
	}
}
