package com.brilaro.wdg;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Facts about the memory of the device.
 */
public final class MemoryManager {
    private MemoryManager() {
    }

    /**
     * The physical memory of the device in bytes, from /proc/meminfo (MemTotal); where that cannot
     * be read, the most memory this VM may use.
     */
    public static long getPhysicalMemorySize() {
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    String kb = line.substring("MemTotal:".length()).replace("kB", "").trim();
                    return Long.parseLong(kb) * 1024L;
                }
            }
        } catch (IOException | NumberFormatException e) {
            // falls back below
        }
        return Runtime.getRuntime().maxMemory();
    }
}
