/*
 * Copies a source folder tree into a content-addressed "assets" folder and records it in
 * index.json. Each plain file is stored once under the MD5 of its bytes. A folder with no
 * subfolders is packed into one zip named by the MD5 of its files' bytes. Folders that have
 * subfolders are walked further. Every stored item gets an index entry with its id and its path
 * relative to the import root. The folder is read back through the zip-reading data source
 * returned by getRoot.
 */
package de.brilaro.cewe.resources.provider.assetprovider;

import de.brilaro.core.collections.Arrays;
import de.brilaro.core.io.UtilFile;
import de.brilaro.core.io.UtilHash;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.lang.Hex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.LoggerFactory;

import std.datasource.DataSource;

public class ImplAssetProvider implements AssetProvider {

    private File zipRoot;
    private VFSReadZipResources vfsZip;

    public ImplAssetProvider(File dataFolder) {
        this.zipRoot = new File(dataFolder, "assets");

        // mkdir returns false when the folder already exists or cannot be created; only the latter
        // throws.
        if (!this.zipRoot.mkdir() && !this.zipRoot.isDirectory()) {
            throw new RuntimeException("failed to create directory for assets");
        }

        this.vfsZip = new VFSReadZipResources(this.zipRoot);
    }

    /**
     * Deletes everything already in the assets folder, so each import replaces the previous one
     * completely rather than merging.
     */
    public void importData(File from, String... ignorePaths) throws IOException {

        File[] files = zipRoot.listFiles();

        //clear the previous content
        if (files != null) {
            for (File f : files) {
                UtilFile.deleteRecursive(f);
            }
        }

        JSONArray jsonRoot = new JSONArray();
        importRecursive(from, from.getPath(), jsonRoot, ignorePaths);

        File indexFile = new File(zipRoot, "index.json");

        InputStream is = null;
        try {
            is = new ByteArrayInputStream(jsonRoot.toString(1).getBytes("UTF-8"));
            UtilFile.transfer(is, indexFile);
        } finally {

            if (is != null) {
                is.close();
            }
        }
    }


    /**
     * Imports all file contents into the vfs of this asset provider
     */
    private void importRecursive(File currentFile, String rootPath, JSONArray root, String... ignorePaths) throws IOException {


        LoggerFactory.getLogger(ImplAssetProvider.class).debug("Root is: {}, currentFile is {}", rootPath, currentFile.getPath());

        File[] files = currentFile.listFiles();

        // listFiles returns null for a non-directory or an unreadable folder, which then adds
        // nothing.
        if (files == null) {
            return;
        }


        for (File f : files) {
            if (f.isDirectory()) {

                if (Arrays.contains(ignorePaths, f.getName())) {
                    LoggerFactory.getLogger(ImplAssetProvider.class).warn("folder is ignored due to policy {}", f);
                    continue;
                }
                // Only leaf folders are zipped; a folder with subfolders is walked instead, so its
                // direct files are stored one by one.
                if (dirHasSubdirectories(f)) {
                    importRecursive(f, rootPath, root, ignorePaths);

                } else {
                    zipChildren(f, rootPath, root);

                }
            } else {
                if (f.getName().contains("DS_Store")) {
                    continue;
                }
                String md5 = UtilHash.getMD5(f);

                JSONObject fileObject = new JSONObject();
                fileObject.put("id", md5);
                // Cuts off the root prefix, e.g. root /data/src and file /data/src/img/a.png give
                // /img/a.png.
                fileObject.put("path", f.getPath().substring(rootPath.length()));

                root.put(fileObject);

                String[] fileNames = zipRoot.list();

                if (fileNames != null) {
                    // Identical content appears only once on disk, while each occurrence still
                    // gets its own index entry.
                    if (!Arrays.contains(fileNames, md5)) {
                        File storedFile = new File(zipRoot, md5);
                        FileInputStream fis = new FileInputStream(f);

                        try {
                            UtilFile.transfer(fis, storedFile);
                        } finally {
                            fis.close();
                        }


                    }
                } else {
                    LoggerFactory.getLogger(ImplAssetProvider.class).debug("file {} duplicated", f.getName());
                }
            }
        }
    }

    /**
     * Streams every direct child into a deflated zip at best compression, feeding the same 32 KiB
     * chunks into the digest when one is given.
     */
    private void zipChildrenGenerateHash(File output, File inputFolder, MessageDigest digest, boolean deleteRaw) throws IOException, NoSuchAlgorithmException {
        FileOutputStream dest = new FileOutputStream(output);
        ZipOutputStream out = new ZipOutputStream(dest);
        out.setLevel(Deflater.BEST_COMPRESSION);

        // Reset so the digest covers only this folder's bytes.
        if (digest != null) {
            digest.reset();
        }

        try {

            byte data[] = new byte[32 * 1024];

            for (File child : inputFolder.listFiles()) {

                // Skips any child whose name contains the output file's name.
                if (!child.getName().contains(output.getName())) {

                    ZipEntry entry = new ZipEntry(child.getName());
                    entry.setMethod(ZipOutputStream.DEFLATED);
                    out.putNextEntry(entry);

                    FileInputStream fi = new FileInputStream(child);

                    try {
                        int count;

                        while ((count = fi.read(data)) != -1) {
                            if (digest != null) {
                                digest.update(data, 0, count);
                            }
                            out.write(data, 0, count);
                        }
                    } finally {
                        fi.close();
                    }

                    // When deleteRaw is set, each source file is removed once it has been copied
                    // into the zip.
                    if (deleteRaw) {
                        child.delete();
                    }
                }
            }
        } finally {
            out.closeEntry();
            out.close();
            dest.close();
        }
    }

    /**
     * Failures are logged and not thrown, so an import goes on without this folder's zip or index
     * entry.
     */
    private void zipChildren(File inputFolder, String rootPath, JSONArray root) {
        try {
            File output = new File(zipRoot, inputFolder.getName() + ".zip");

            MessageDigest md = MessageDigest.getInstance("MD5");
            zipChildrenGenerateHash(output, inputFolder, md, false);

            // The id hashes the raw file bytes in listing order, not the zip bytes or the file
            // names.
            byte[] result = md.digest();

            String md5 = new String(Hex.encodeHex(result));

            JSONObject zipFileObject = new JSONObject();
            zipFileObject.put("id", md5);
            zipFileObject.put("path", inputFolder.getPath().substring(rootPath.length()));

            root.put(zipFileObject);

            String[] fileNames = zipRoot.list();

            if (fileNames != null) {

                // If a zip with the same id already exists, the new one is dropped; otherwise the
                // temporary name.zip is renamed to its id.
                if (Arrays.contains(fileNames, md5)) {
                    UtilFile.delete(output);
                } else {
                    UtilFile.verifiedRename(output, new File(zipRoot, md5));
                }
            } else {
                UtilFile.verifiedRename(output, new File(zipRoot, md5));
            }

        } catch (IOException e) {
            LoggerFactory.getLogger(ImplAssetProvider.class).warn("failed to create zip", e);
        } catch (NoSuchAlgorithmException e) {
            LoggerFactory.getLogger(ImplAssetProvider.class).warn("failed to create zip", e);
        }
    }

    /**
     * Stops at the first child that is a directory.
     */
    private boolean dirHasSubdirectories(File dir) {
        boolean hasSubdircetories = false;

        if (dir.isDirectory()) {
            File[] children = dir.listFiles();

            for (File child : children) {
                if (child.isDirectory()) {
                    hasSubdircetories = true;
                    break;
                }
            }
        }

        return hasSubdircetories;
    }

    @Override
    public DataSource getRoot() {
        return vfsZip;
    }
}
