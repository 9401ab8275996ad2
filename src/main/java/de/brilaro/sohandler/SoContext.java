/*
 * Makes an app's native libraries loadable by full path. Construction copies the .so files of one
 * ABI out of the installed APK and its splits into a private wdyLibs directory under the app's
 * files dir, skipping any library the system already installed as executable in nativeLibraryDir.
 * loadJNI then tries nativeLibraryDir, then the wdyLibs copy, then System.loadLibrary by short
 * name, and logs both directory trees if all of them fail. initialize must run before getInstance
 * or loadJNI, and each call to initialize builds a new instance and runs the extraction again.
 */
package de.brilaro.sohandler;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** This handler is designed to deploy all native libraries on demand.
 *   Usage:
 *      1. call SoContext.initialize(context) as soon as you have the context available
 *      2. for each native library, call SoContext.loadJNI("soName")
 *
 */
public class SoContext {
    /**
     * Set only by initialize; getInstance throws while it is null.
     */
    protected static SoContext mInstance;

    static Logger logger = LoggerFactory.getLogger(SoContext.class);
    Context mContext;
    String mNativeLibDir;
    String mWdyLibDir;
    /**
     * Holds every SharedLibrary this instance loaded; keeping them referenced stops their finalize
     * from unloading the native handles. Guarded by this.
     */
    List<SharedLibrary> mLoadedLibs = new ArrayList<>();

    SoContext(Context context) {
        mContext = context;

        mNativeLibDir = context.getApplicationInfo().nativeLibraryDir;

        // Extraction runs synchronously inside the constructor, so initialize blocks on zip
        // reading and file copying, and any failure there surfaces as a RuntimeException from the
        // constructor.
        extractLibraries(context);
    }

    public String getNativeLibDir() {
        return mNativeLibDir;
    }


    /**
     * Loads the library at the absolute path name and throws only if every attempt failed.
     * Attempts do not stop on success: on API 23 a System.load runs first, then the native
     * SharedLibrary loader, then System.load again, so a library can end up loaded through both
     * mechanisms.
     */
    public void loadLib(String name) throws Throwable {
        boolean success = false;
        Throwable lastError = null;

        if (android.os.Build.VERSION.SDK_INT == 23) {
            // on API 23 try a plain System.load first
            try {
                System.load(name);
                success = true;
            } catch (Throwable tt) {
                lastError = tt;
                tt.printStackTrace();
            }
        }

        try {
            // The handle is added under the instance lock because loadLib is public and not itself
            // synchronized.
            SharedLibrary sharedLibrary = new SharedLibrary(name, true);
            synchronized (this) {
                mLoadedLibs.add(sharedLibrary);
            }
            success = true;
        } catch (Throwable t) {
            if (lastError == null) {
                lastError = t;
            }
            t.printStackTrace();
        }

        try {
            System.load(name);
            success = true;
        } catch (Throwable t) {
            t.printStackTrace();
            if (lastError == null) {
                lastError = t;
            }
        }

        if (!success) {
            // lastError holds the earliest recorded failure; on API 23 with all three attempts
            // failing it is the error of the first System.load.
            throw lastError;
        }
    }

    /**
     * Replaces any earlier instance; once nothing else refers to the old one, its SharedLibrary
     * objects become unreachable and their finalize unloads them.
     */
    public synchronized static void initialize(Context context) {
        mInstance = new SoContext(context);
    }

    public synchronized static SoContext getInstance() {
        if (mInstance == null) {
            throw new RuntimeException("SoContext not initialized. Use SoContext.initialize(Context)");
        }
        return mInstance;
    }


    /**
     * Expects the packed file name, e.g. "libfoo.so": it tries <nativeLibDir>/libfoo.so, then
     * <wdyLibs>/libfoo.so, then System.loadLibrary("foo") after stripping the leading "lib" and
     * the ".so". Static synchronization makes concurrent calls run one at a time. If all three
     * fail, the directories are logged and the RuntimeException wraps the error of the first
     * attempt.
     */
    public synchronized static void loadJNI(String jniName) {
        String jniFullName = getInstance().getNativeLibDir() + "/" + jniName;
        try {
            getInstance().loadLib(jniFullName);
        } catch (Throwable ex) {
            logger.error("load failed", ex);
            try {
                jniFullName = getInstance().mWdyLibDir + "/" + jniName;
                getInstance().loadLib(jniFullName);
            } catch (Throwable ex2) {
                logger.error("backup load failed", ex2);
                ex2.printStackTrace();
                try {
                    System.loadLibrary(jniName.replaceFirst("^lib", "").replace(".so", ""));
                } catch (Throwable ex3) {
                    logger.error("last load failed", ex3);
                    getInstance().dumpLibDirs();
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    /**
     * Copies until read returns -1; closing and flushing are left to the caller's
     * try-with-resources.
     */
    void stream2stream(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[1024];
        int len;
        while ((len = is.read(buf)) > 0) {
            os.write(buf, 0, len);
        }
    }

    /**
     * Deletes every sibling whose name is this file's name plus a dot and more, e.g. for libfoo.so
     * the markers libfoo.so.17 and libfoo.so.42, so only the marker for the fresh CRC remains.
     * libfoo.so itself does not match and is overwritten by the caller instead.
     */
    void removeOldVersions(File file) {

        File[] kids = file.getParentFile().listFiles();
        for (File kid : kids) {
            if (kid.getName().startsWith(file.getName() + ".")) {
                kid.delete();
            }
        }
    }

    void extractLibraries(Context context) {
        File libDir = new File(context.getFilesDir(), "wdyLibs");
        libDir.mkdirs();
        // loadJNI's second attempt builds its path from this field.
        mWdyLibDir = libDir.getAbsolutePath();

        List<String> sources = new ArrayList<>();

        ApplicationInfo ai = context.getApplicationInfo();
        try {
            // A failure to read the split list only logs a warning, and extraction goes on with
            // the base APK, which is added after the splits.
            if (ai.splitSourceDirs != null) {
                sources.addAll(Arrays.asList(ai.splitSourceDirs));
            }
        } catch (Throwable tt) {
            Log.w(SoContext.class.getName(), "Could not get splitSourceDirs from applicationInfo", tt);
        }
        if (ai.sourceDir != null) {
            sources.add(context.getApplicationInfo().sourceDir);
        }

        // An empty result means the ABI could not be read from nativeLibraryDir; the device's
        // preferred ABI is used instead.
        String abiName = getSupportedAbiFromNativLibsDir();

        if (abiName.equals("")) {
            abiName = Build.SUPPORTED_ABIS[0];
        }

        try {
            boolean anyExists = false;

            // Copy the libraries of the detected ABI out of all APKs, unless a usable copy
            // is already present; stop after the first ABI that provided any library.
            for (String abi : Build.SUPPORTED_ABIS) {
                // Only entries under lib/<abiName>/ are copied; for the other ABIs of the outer
                // loop the archives are scanned but nothing is extracted.
                for (String path : sources) {
                    File archive = new File(path);
                    try (final ZipFile apkzip = new ZipFile(archive)) {

                    Enumeration entries = apkzip.entries();
                    while (entries.hasMoreElements()) {
                        final ZipEntry entry = (ZipEntry) entries.nextElement();
                        if (entry.getName().startsWith("lib/" + abi + "/")) {
                            if (abi.equals(abiName)) {
                                File entryPath = new File(entry.getName());
                                // getName drops the lib/<abi>/ prefix, e.g.
                                // lib/arm64-v8a/libfoo.so becomes libfoo.so, the same name used in
                                // both directories.
                                File nativeLibFile = new File(mNativeLibDir, entryPath.getName());
                                // An executable copy installed by the system counts as present and
                                // is not duplicated into wdyLibs.
                                if (!needToUnpack(nativeLibFile)) {
                                    anyExists = true;
                                    continue;
                                }

                                File out = new File(libDir, entryPath.getName());
                                // marker file named after the CRC of the packed library
                                File crcMarker = new File(out.getAbsolutePath() + "." + entry.getCrc());
                                // Extracts again when either the library or the marker for this
                                // entry's CRC is missing, e.g. after an update whose libfoo.so has
                                // a new CRC the old marker name no longer matches.
                                if (!(crcMarker.exists() && out.exists())) {
                                    removeOldVersions(out);

                                    try (FileOutputStream fos = new FileOutputStream(out)) {
                                        try (InputStream inputStream = apkzip.getInputStream(entry)) {
                                            stream2stream(inputStream, fos);
                                        }
                                    }
                                    out.setExecutable(true);
                                    // The marker is created only after the copy completed, so an
                                    // interrupted copy leaves no marker and is redone on the next
                                    // start.
                                    crcMarker.createNewFile();
                                }
                                anyExists = true;
                            }
                        }
                    }
                    }
                }
                if (anyExists) {
                    break;
                }
            }
        } catch (Throwable ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * True when the file is missing or not executable; an existing but non-executable libfoo.so in
     * nativeLibraryDir is therefore extracted into wdyLibs.
     */
    private boolean needToUnpack(File file) {

        if (!file.exists()) {
            return true;
        }
        if (file.canExecute()) {
            return false;
        }
        return true;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Detects which ABI is present in the app's native libs dir
     */
    private String getSupportedAbiFromNativLibsDir() {
        File nativeLibsFolder = new File(mNativeLibDir);
        File[] files = nativeLibsFolder.listFiles();
        if (files == null || files.length == 0) {
            return "";
        } else {
            // Only the first listed file is inspected, and only its path from "/lib/" on is
            // matched, e.g. ".../lib/arm64/libfoo.so" yields "arm64-v8a".
            String nativeLibsFile = files[0].getAbsolutePath();
            int indexOfLib = nativeLibsFile.indexOf("/lib/");
            if (indexOfLib == -1) {
                return "";
            } else {
                String nativeLibsFolderName = nativeLibsFile.substring(indexOfLib);

                // arm64 and x86_64 are tested before their shorter forms because "/lib/arm64" also
                // contains "arm" and "/lib/x86_64" also contains "x86".
                if (nativeLibsFolderName.contains("arm64")) return "arm64-v8a";
                if (nativeLibsFolderName.contains("arm")) return "armeabi-v7a";
                if (nativeLibsFolderName.contains("x86_64")) return "x86_64";
                if (nativeLibsFolderName.contains("x86")) return "x86";
            }
        }
        return "";
    }

    /**
     * Logs the parent of nativeLibraryDir and the wdyLibs tree; loadJNI calls it after all three
     * load attempts failed.
     */
    void dumpLibDirs() {

        File nativeLibs = new File(mNativeLibDir).getParentFile();

        for (File dir : new File[]{nativeLibs, new File(mWdyLibDir)}) {
            dumpRecursive(dir);
        }
    }

    /**
     * Walks depth first, logging each directory path and each file as path, size in bytes and X or
     * - for the executable flag, e.g. ".../libfoo.so 52344 X".
     */
    void dumpRecursive(File file) {
        if (!file.exists()) {
            logger.error("Directory " + file.getAbsolutePath() + " does not exist!?!");
            return;
        }
        logger.info(file.getAbsolutePath());
        String[] names = file.list();
        if (names == null || names.length == 0) {
            return;
        }

        for (String name : names) {

            File f = new File(file, name);
            if (f.isDirectory()) {
                dumpRecursive(f);
            } else {
                boolean canExecute = f.canExecute();
                long length = f.length();
                logger.info(f.getAbsolutePath() + " " + length + ((canExecute) ? " X" : " -"));
            }
        }
    }
}
