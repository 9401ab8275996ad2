package de.brilaro.cewe.resources;

/**
 * The resource database that this version of the app ships: src/main/assets/resources.zip holds
 * resources.db (built from src/main/db/resources.sql) and beside it the resource files (the
 * calendar style catalogue calendar_style_catalog.xml; the partner's logo keyaccount/8001/logo_square.png,
 * a plain blue square standing in for the missing art; in backgrounds/ the pictures of the
 * plain-coloured backgrounds of the palette, each named by its colour's id). The figures let the
 * app check the copy of the database it installs.
 */
public final class Version {

    private static final String ZIP_FILENAME = "resources.zip";
    private static final String DATABASE_FILENAME = "resources.db";
    private static final String DATABASE_MD5 = "5dae7dd26e167c325356e389ac49b162";
    private static final long DATABASE_SIZE = 114688L;
    private static final long DATABASE_COMPRESSED_SIZE = 6540L;

    private Version() {
    }

    public static String getZipFilename() {
        return ZIP_FILENAME;
    }

    public static String getDatabaseFilename() {
        return DATABASE_FILENAME;
    }

    public static String getDatabaseMD5() {
        return DATABASE_MD5;
    }

    public static long getDatabaseSize() {
        return DATABASE_SIZE;
    }

    public static long getDatabaseCompressedSize() {
        return DATABASE_COMPRESSED_SIZE;
    }
}
