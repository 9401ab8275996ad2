package de.brilaro.core.collections;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * A map of named settings whose values are read and written as typed entries (string, boolean,
 * int, long, float). It is stored as a UTF-8 properties file: one "name=value" line per entry.
 * An entry that is not set reads as null. Thread-safe.
 */
public class TypedMap {
    private final Properties mValues = new Properties();

    public TypedMap() {
    }

    /**
     * Reads the map from the file; a missing file gives an empty map, which is saved to it so the
     * file exists afterwards. An unreadable file is an IllegalStateException.
     */
    public static TypedMap loadOrCreate(File file) {
        TypedMap map = new TypedMap();
        try {
            if (file.exists()) {
                try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    map.mValues.load(in);
                }
            } else {
                map.save(file);
            }
        } catch (IOException e) {
            throw new IllegalStateException("can't load settings " + file, e);
        }
        return map;
    }

    /**
     * Writes all entries to the file, creating its directory if needed.
     */
    public synchronized void save(File file) throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            mValues.store(out, null);
        }
    }

    public Entry getEntry(String name) {
        return new Entry(name);
    }

    public synchronized boolean contains(String name) {
        return mValues.containsKey(name);
    }

    public synchronized Set<String> getNames() {
        return new TreeSet<>(mValues.stringPropertyNames());
    }

    synchronized String get(String name) {
        return mValues.getProperty(name);
    }

    synchronized void set(String name, Object value) {
        if (value == null) {
            mValues.remove(name);
        } else {
            mValues.setProperty(name, value.toString());
        }
    }

    /**
     * One setting of the map, read and written in the type the caller asks for.
     */
    public class Entry {
        private final String mName;

        Entry(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        public boolean isSet() {
            return get(mName) != null;
        }

        public void remove() {
            set(mName, null);
        }

        public String getString() {
            return get(mName);
        }

        public void setString(String value) {
            set(mName, value);
        }

        /**
         * True for "true" (any case), false for any other value and when not set (see isSet).
         */
        public Boolean getBoolean() {
            String v = get(mName);
            return v != null && Boolean.parseBoolean(v.trim());
        }

        public void setBoolean(boolean value) {
            set(mName, value);
        }

        /**
         * Null when not set; a value that is no int is a NumberFormatException.
         */
        public Integer getInt() {
            String v = get(mName);
            return v == null ? null : Integer.valueOf(v.trim());
        }

        public void setInt(int value) {
            set(mName, value);
        }

        public Long getLong() {
            String v = get(mName);
            return v == null ? null : Long.valueOf(v.trim());
        }

        public void setLong(long value) {
            set(mName, value);
        }

        public Float getFloat() {
            String v = get(mName);
            return v == null ? null : Float.valueOf(v.trim());
        }

        public void setFloat(float value) {
            set(mName, value);
        }
    }
}
