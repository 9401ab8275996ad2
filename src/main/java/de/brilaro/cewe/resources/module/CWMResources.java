package de.brilaro.cewe.resources.module;

import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.app.modules.CWMConfiguration;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.provider.assetprovider.ImplAssetProvider;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.core.io.UtilFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.LoggerFactory;

import std.datasource.DataSourcePool;

/**
 * Module that installs the resource database (a SQLite file shipped zipped with the app) in the
 * app's data folder and creates the resource factory on it: articles and prices, layouts,
 * construction manuals, address layouts and the other product resources. The resource files that
 * the zip holds beside the database join the app's data sources as "cw".
 */
public class CWMResources extends CWModule {

    public static final String ID = CWMResources.class.getName();

    /**
     * The resource database that the app ships: the zip that holds it, its file name inside the
     * zip and in the data folder, and the figures that an installed copy must match.
     */
    public static class ResourceDatabase {

        /**
         * Opens a zip that the app ships, e.g. from its assets.
         */
        public interface Source {
            InputStream open(String zipFilename) throws IOException;
        }

        private final String mZipFilename;
        private final String mDatabaseFilename;
        private final String mMD5;
        private final long mSize;
        private final long mCompressedSize;

        public ResourceDatabase(String zipFilename, String databaseFilename, String md5, long size, long compressedSize) {
            mZipFilename = zipFilename;
            mDatabaseFilename = databaseFilename;
            mMD5 = md5;
            mSize = size;
            mCompressedSize = compressedSize;
        }

        public String getZipFilename() {
            return mZipFilename;
        }

        public String getDatabaseFilename() {
            return mDatabaseFilename;
        }

        /**
         * @return true if the file is this database: of its size and with its MD5
         */
        public boolean matches(File file) throws IOException {
            return file.isFile() && file.length() == mSize && mMD5.equalsIgnoreCase(md5(file));
        }

        /**
         * Makes sure the folder holds this database. The installed copy is written to later (the
         * article provider stores the order service's answers in it), so it is recognised by a
         * marker file that names the MD5 it was installed from, not by its own bytes. Without a
         * matching marker, the database is unpacked from its zip, checked against size and MD5,
         * and put in place.
         *
         * @return the database file
         * @throws IOException if the zip lacks the database or what it holds does not match
         */
        public File install(File folder, Source source) throws IOException {
            File target = new File(folder, mDatabaseFilename);
            File marker = new File(folder, mDatabaseFilename + ".installed");
            if (target.isFile() && marker.isFile() && mMD5.equalsIgnoreCase(readMarker(marker))) {
                return target;
            }
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("can't create " + folder);
            }
            File tmp = new File(folder, mDatabaseFilename + ".tmp");
            try (ZipInputStream zip = new ZipInputStream(source.open(mZipFilename))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    if (entry.getName().equals(mDatabaseFilename)) {
                        break;
                    }
                }
                if (entry == null) {
                    throw new IOException(mZipFilename + " does not hold " + mDatabaseFilename);
                }
                try (OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buf = new byte[64 * 1024];
                    int n;
                    while ((n = zip.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
                if (entry.getCompressedSize() >= 0 && entry.getCompressedSize() != mCompressedSize) {
                    tmp.delete();
                    throw new IOException(mDatabaseFilename + " in " + mZipFilename + " has " + entry.getCompressedSize()
                            + " compressed bytes instead of " + mCompressedSize);
                }
            }
            if (!matches(tmp)) {
                String found = tmp.length() + " bytes, MD5 " + md5(tmp);
                tmp.delete();
                throw new IOException(mDatabaseFilename + " is damaged: " + found + " instead of " + mSize + " bytes, MD5 " + mMD5);
            }
            marker.delete();
            if (target.exists() && !target.delete()) {
                throw new IOException("can't replace " + target);
            }
            if (!tmp.renameTo(target)) {
                throw new IOException("can't move " + tmp + " to " + target);
            }
            try (OutputStream out = new FileOutputStream(marker)) {
                out.write(mMD5.getBytes("US-ASCII"));
            }
            LoggerFactory.getLogger(CWMResources.class).info("installed {}", target);
            return target;
        }

        private static String readMarker(File marker) throws IOException {
            try (InputStream in = new FileInputStream(marker)) {
                byte[] buf = new byte[64];
                int n = in.read(buf);
                return n <= 0 ? "" : new String(buf, 0, n, "US-ASCII").trim();
            }
        }

        static String md5(File file) throws IOException {
            try (InputStream in = new FileInputStream(file)) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    md.update(buf, 0, n);
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : md.digest()) {
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
        }
    }

    private final ResourceDatabase mDatabase;
    private final File mDataFolder;
    private final ResourceDatabase.Source mSource;
    private final DataSourcePool mVFSPool;
    private CWResourcesFactory mFactory;

    /**
     * @param database   the shipped resource database
     * @param dataFolder the folder that the database is installed in
     * @param source     opens the zip that the database ships in
     * @param vfsPool    the data sources of the resource files
     */
    public CWMResources(ResourceDatabase database, File dataFolder, ResourceDatabase.Source source, DataSourcePool vfsPool, ModuleDependency... dependencies) {
        // The factory reads the configuration, e.g. the deactivated articles.
        super(ID, ModuleDependency.mergeVar(dependencies, new ModuleDependency(CWMConfiguration.ID)));
        mDatabase = database;
        mDataFolder = dataFolder;
        mSource = source;
        mVFSPool = vfsPool;
    }

    @Override
    protected void cwModuleCreate(CWModuleManager manager) throws Exception {
        File db = mDatabase.install(mDataFolder, mSource);
        if (mVFSPool != null) {
            mVFSPool.add(installFiles().getRoot());
        }
        CWMConfiguration configuration = manager.getModule(CWMConfiguration.class);
        mFactory = new CWResourcesFactory(db, configuration.getConfiguration(), mVFSPool);
    }

    /**
     * Unpacks the resource files that the zip holds beside the database (e.g. the calendar style
     * catalogue) and stores them anew in the asset provider of the data folder, whose root is the
     * data source "cw" of the resource files.
     */
    private ImplAssetProvider installFiles() throws IOException {
        File unpacked = new File(mDataFolder, "resourcefiles");
        UtilFile.deleteRecursive(unpacked);
        try (ZipInputStream zip = new ZipInputStream(mSource.open(mDatabase.getZipFilename()))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory() || entry.getName().equals(mDatabase.getDatabaseFilename())) {
                    continue;
                }
                File file = new File(unpacked, entry.getName());
                if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
                    throw new IOException("can't create " + file.getParentFile());
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[64 * 1024];
                    int n;
                    while ((n = zip.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
            }
        }
        // the asset provider makes its folder itself
        UtilFile.deleteRecursive(new File(mDataFolder, "assets"));
        ImplAssetProvider assets = new ImplAssetProvider(mDataFolder);
        assets.importData(unpacked);
        return assets;
    }

    @Override
    protected void cwModuleDestroy(CWModuleManager manager) {
        CWResourcesFactory factory = mFactory;
        mFactory = null;
        if (factory != null) {
            factory.destroy();
        }
    }

    /**
     * @return the resources, null before the module is created
     */
    public CWResourcesFactory getFactory() {
        return mFactory;
    }
}
