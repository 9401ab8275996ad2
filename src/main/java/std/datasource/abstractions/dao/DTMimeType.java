package std.datasource.abstractions.dao;

import java.util.Locale;

/**
 * The kind of content of an entry.
 */
public class DTMimeType extends ImmutableDataTransfer<DTMimeType.MimeType> {

    public enum MimeType {
        Image,
        Video,
        /**
         * Visual content: an image or a video.
         */
        VImage,
        /**
         * Any other content.
         */
        Other;

        /**
         * @return true if content of the given type is of this type too, e.g. VImage contains
         * Image
         */
        public boolean contains(MimeType other) {
            return this == other || (this == VImage && (other == Image || other == Video));
        }

        /**
         * @return the type of a file, guessed from the extension of its name or path
         */
        public static MimeType guess(String fileName) {
            final int dot = fileName.lastIndexOf('.');
            if (dot < 0 || dot < fileName.lastIndexOf('/')) {
                return Other;
            }
            switch (fileName.substring(dot + 1).toLowerCase(Locale.ROOT)) {
                case "jpg":
                case "jpeg":
                case "png":
                case "gif":
                case "bmp":
                case "webp":
                case "heic":
                case "heif":
                case "dng":
                    return Image;
                case "mp4":
                case "m4v":
                case "mov":
                case "3gp":
                case "webm":
                case "mkv":
                case "avi":
                    return Video;
                default:
                    return Other;
            }
        }

        /**
         * Selects the entries of a type.
         */
        public static final class Filter {
            private final MimeType mMimeType;

            private Filter(MimeType mimeType) {
                mMimeType = mimeType;
            }

            /**
             * @return a filter passing content of the type, or of a type it contains
             */
            public static Filter is(MimeType mimeType) {
                return new Filter(mimeType);
            }

            public MimeType getMimeType() {
                return mMimeType;
            }

            public boolean matches(MimeType mimeType) {
                return mMimeType.contains(mimeType);
            }

            /**
             * @return the filter passing what both pass: the narrower one if one contains the
             * other, else this
             */
            public Filter and(Filter other) {
                return mMimeType.contains(other.mMimeType) ? other : this;
            }

            @Override
            public String toString() {
                return "Filter(" + mMimeType + ")";
            }
        }
    }

    public DTMimeType(MimeType value) {
        super(value);
    }

    @Override
    public DTMimeType setValue(MimeType newValue) {
        return new DTMimeType(newValue);
    }
}
