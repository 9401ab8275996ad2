/*
 * STAND-IN for the app's native I/O binding library, which is not rebuilt here. The handles the
 * native side gave out for input delegates and output streams are kept in a Java table.
 */
package de.brilaro.android_native;

import de.brilaro.io_binding.NativeInputDelegate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The I/O side of the native binding: handles for inputs and outputs. An input is read in full on
 * first use and kept, so it can be decoded more than once, as the native side allowed.
 */
public final class wdyIoLoader {
    private static volatile boolean sLoaded;
    private static final AtomicLong sNextHandle = new AtomicLong(1);
    private static final Map<Long, Object> sHandles = new HashMap<>();
    private static final Map<Long, byte[]> sInputData = new HashMap<>();

    private wdyIoLoader() {
    }

    public static synchronized void load() {
        sLoaded = true;
    }

    private static void check() {
        wdyJniLoader.check("I/O binding");
        if (!sLoaded) {
            throw new UnsatisfiedLinkError("I/O binding used before it was loaded");
        }
    }

    private static long register(Object target) {
        check();
        long handle = sNextHandle.getAndIncrement();
        synchronized (sHandles) {
            sHandles.put(handle, target);
        }
        return handle;
    }

    public static long createInput(NativeInputDelegate delegate) {
        return register(delegate);
    }

    public static long createOutput(OutputStream out) {
        return register(out);
    }

    /**
     * Frees a handle; unknown handles are ignored.
     */
    public static void release(long handle) {
        synchronized (sHandles) {
            sHandles.remove(handle);
            sInputData.remove(handle);
        }
    }

    /**
     * All bytes of an input handle, read through its delegate on the first call.
     */
    public static byte[] readInput(long handle) throws IOException {
        NativeInputDelegate delegate;
        synchronized (sHandles) {
            byte[] cached = sInputData.get(handle);
            if (cached != null) {
                return cached;
            }
            Object target = sHandles.get(handle);
            if (!(target instanceof NativeInputDelegate)) {
                throw new IOException("no input handle " + handle);
            }
            delegate = (NativeInputDelegate) target;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int n;
        while ((n = delegate.read(buffer, buffer.length)) != -1) {
            bos.write(buffer, 0, n);
        }
        byte[] data = bos.toByteArray();
        synchronized (sHandles) {
            sInputData.put(handle, data);
        }
        return data;
    }

    public static OutputStream getOutput(long handle) throws IOException {
        synchronized (sHandles) {
            Object target = sHandles.get(handle);
            if (!(target instanceof OutputStream)) {
                throw new IOException("no output handle " + handle);
            }
            return (OutputStream) target;
        }
    }
}
