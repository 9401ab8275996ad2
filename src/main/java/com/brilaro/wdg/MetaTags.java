package com.brilaro.wdg;

import androidx.exifinterface.media.ExifInterface;

import de.brilaro.core.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import std.Optional;

/**
 * The EXIF tags of an image, by tag name (e.g. "DateTimeOriginal", "Orientation"), as text.
 */
public class MetaTags {

    /**
     * The date formats EXIF dates are written in, most common first.
     */
    public static final String[] DATE_FORMATS = {
            "yyyy:MM:dd HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy:MM:dd HH:mm",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy:MM:dd",
            "yyyy-MM-dd"
    };

    /**
     * Every tag name ExifInterface knows, read once from its TAG_ constants.
     */
    private static final List<String> ALL_TAGS;

    static {
        List<String> tags = new ArrayList<>();
        for (Field f : ExifInterface.class.getFields()) {
            if (f.getName().startsWith("TAG_") && f.getType() == String.class
                    && Modifier.isStatic(f.getModifiers())) {
                try {
                    String tag = (String) f.get(null);
                    if (!tags.contains(tag)) {
                        tags.add(tag);
                    }
                } catch (IllegalAccessException e) {
                    // not readable: skipped
                }
            }
        }
        ALL_TAGS = Collections.unmodifiableList(tags);
    }

    private final Map<String, String> mEntries;

    private MetaTags(Map<String, String> entries) {
        mEntries = entries;
    }

    private static MetaTags read(ExifInterface exif) {
        Map<String, String> entries = new LinkedHashMap<>();
        for (String tag : ALL_TAGS) {
            String value = exif.getAttribute(tag);
            // ExifInterface also gives values that no EXIF data holds (the size of the image's
            // frame, a default orientation and light source): they have no place in the data
            if (value != null && exif.getAttributeRange(tag)[0] >= 0) {
                entries.put(tag, value);
            }
        }
        return new MetaTags(entries);
    }

    /**
     * Reads the tags of the image data; the stream is read but not closed. An image without EXIF
     * data gives no tags.
     */
    public static MetaTags loadFromStream(InputStream in) throws IOException {
        return read(new ExifInterface(in));
    }

    /**
     * Reads the tags of an image file; a file that cannot be read gives no tags.
     */
    public static MetaTags loadFromFile(String path) {
        try {
            return read(new ExifInterface(path));
        } catch (IOException | RuntimeException e) {
            return new MetaTags(new LinkedHashMap<>());
        }
    }

    /**
     * Copies the named tags that the image in src has into the image file dst, which is rewritten.
     * Returns false if src has none of them or dst cannot be written. src is not closed.
     */
    public static boolean transferTags(InputStream src, File dst, String... tags) {
        try {
            ExifInterface in = new ExifInterface(src);
            ExifInterface out = new ExifInterface(dst.getAbsolutePath());
            boolean any = false;
            for (String tag : tags) {
                String value = in.getAttribute(tag);
                if (value != null) {
                    out.setAttribute(tag, value);
                    any = true;
                }
            }
            if (any) {
                out.saveAttributes();
            }
            return any;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /**
     * The value of a tag, or null.
     */
    public String get(String tag) {
        return mEntries.get(tag);
    }

    /**
     * All tags that have a value; read-only.
     */
    public Map<String, String> getEntries() {
        return Collections.unmodifiableMap(mEntries);
    }

    /**
     * The tags as EXIF data; null for an image without EXIF data.
     */
    public IExifRead toExifRead() {
        return mEntries.isEmpty() ? null : new TypedExif(new Exif(mEntries));
    }

    @Override
    public String toString() {
        return "MetaTags" + mEntries;
    }

    /**
     * Read access to the EXIF data of an image.
     */
    public interface IExifRead {
        /**
         * The moment the photo was taken (DateTimeOriginal, else DateTime) in milliseconds since
         * 1970, read in the device's time zone; -1 if the image has no readable date.
         */
        long getDateTimeOriginal();

        /**
         * The value of a tag, or null.
         */
        String get(String tag);
    }

    /**
     * An immutable set of EXIF tags.
     */
    public static final class Exif {
        private final Map<String, String> mTags;

        public Exif(Map<String, String> tags) {
            mTags = Collections.unmodifiableMap(new LinkedHashMap<>(tags));
        }

        public Map<String, String> getTags() {
            return mTags;
        }
    }

    /**
     * EXIF data that is kept with an image entry of a data source (as JSON) and can be written
     * back into image files.
     */
    public static final class TypedExif implements IExifRead {

        public enum WriteMode {
            /** sets the kept tags in the file and leaves its other tags as they are */
            UPDATE_EXISTING
        }

        private final Exif mExif;

        public TypedExif(Exif exif) {
            mExif = exif;
        }

        public Exif getExif() {
            return mExif;
        }

        @Override
        public String get(String tag) {
            return mExif.getTags().get(tag);
        }

        @Override
        public long getDateTimeOriginal() {
            String date = get(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (date == null) {
                date = get(ExifInterface.TAG_DATETIME);
            }
            if (date == null) {
                return -1;
            }
            for (String f : DATE_FORMATS) {
                try {
                    return new SimpleDateFormat(f, Locale.US).parse(date.trim()).getTime();
                } catch (ParseException e) {
                    // next format
                }
            }
            return -1;
        }

        /**
         * Writes the kept tags into the image file dst.
         */
        public void writeTags(File dst, WriteMode mode) throws IOException {
            ExifInterface out = new ExifInterface(dst.getAbsolutePath());
            for (Map.Entry<String, String> e : mExif.getTags().entrySet()) {
                out.setAttribute(e.getKey(), e.getValue());
            }
            out.saveAttributes();
        }

        /**
         * Puts every tag as a string member of json.
         */
        public void toJson(JSONObject json) {
            for (Map.Entry<String, String> e : mExif.getTags().entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
        }

        /**
         * The known EXIF tags that json holds, as written by toJson; none if it holds none.
         */
        public static Optional<Exif> fromJson(JSONObject json) {
            Map<String, String> tags = new LinkedHashMap<>();
            for (String tag : ALL_TAGS) {
                if (json.has(tag)) {
                    tags.put(tag, json.optString(tag));
                }
            }
            if (tags.isEmpty()) {
                return Optional.none();
            }
            return Optional.some(new Exif(tags));
        }
    }
}
