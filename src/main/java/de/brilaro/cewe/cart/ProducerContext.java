package de.brilaro.cewe.cart;

import com.brilaro.wdg.Scalar;

import de.brilaro.cewe.ordertxt.model.TxTObject;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.xtci.model.Splits;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * What a producer of order files works with: the project, its data sources, the directory the
 * files go to, a cache of objects already produced (same key, same object), the production
 * density and hints, and the channel that reports progress and tells of a cancelled purchase.
 */
public class ProducerContext {

    /**
     * Parts that large media files are cut into for the upload.
     */
    public static final long SPLIT_SIZE = 20L * 1024 * 1024;

    /**
     * The kinds of files a producer writes, with their extension.
     */
    public enum FileType {
        PDF("pdf"),
        JPG("jpg"),
        PNG("png"),
        SVG("svg"),
        RCWX("rcwx");

        private final String mExtension;

        FileType(String extension) {
            mExtension = extension;
        }

        public String getExtension() {
            return mExtension;
        }
    }

    /**
     * Receives the progress of the production and tells whether it is to stop.
     */
    public interface Listener {
        void notifyProgress(XTCIFulfillmentProcessor.FulfillmentProgress progress);

        boolean isInterrupted();
    }

    private final CWProject<?> mProject;
    private final File mDirectory;
    private final Map<String, TxTObject> mProductionCache;
    private final Listener mListener;
    private final Scalar<Scalar.UnitDensity> mProductionDensity;
    private final HtmlProductionType mProductionType;
    private final AtomicInteger mFileCounter = new AtomicInteger();

    /**
     * @param directory       where the files go; created when missing
     * @param productionCache shared by the projects of one purchase
     */
    public ProducerContext(CWProject<?> project, File directory, Map<String, TxTObject> productionCache, Listener listener,
                           Scalar<Scalar.UnitDensity> productionDensity, HtmlProductionType productionType) {
        mProject = project;
        mDirectory = directory;
        mProductionCache = productionCache != null ? productionCache : new ConcurrentHashMap<>();
        mListener = listener;
        mProductionDensity = productionDensity;
        mProductionType = productionType;
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IllegalStateException("cannot create " + directory);
        }
    }

    public CWProject<?> getProject() {
        return mProject;
    }

    public CWResources getCWResources() {
        return mProject.getCWResources();
    }

    /**
     * The data sources that the project's images, videos and resources are read from.
     */
    public DataSourcePool getVFSPool() {
        return mProject.getDSPool();
    }

    public File getDirectory() {
        return mDirectory;
    }

    /**
     * A new, not yet existing file of the given type in the order's directory.
     */
    public File newFile(FileType type) {
        return newFile("." + type.getExtension());
    }

    /**
     * A new, not yet existing file with the given extension (".mp4") in the order's directory.
     */
    public File newFile(String extension) {
        String ext = extension.startsWith(".") ? extension : "." + extension;
        File f;
        do {
            f = new File(mDirectory, "f" + mFileCounter.incrementAndGet() + ext);
        } while (f.exists());
        return f;
    }

    /**
     * The file that stands for the given key: produced before when it exists, else to be written
     * by the caller. Equal keys of one purchase give the same file.
     */
    public File reuseFile(String key, FileType type) {
        File dir = new File(mDirectory.getParentFile() != null ? mDirectory.getParentFile() : mDirectory, "reuse");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        return new File(dir, sha1(key) + "." + type.getExtension());
    }

    private static String sha1(String key) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Objects produced so far by key, so equal content (the same image in the same size) is
     * produced once.
     */
    public Map<String, TxTObject> getProductionCache() {
        return mProductionCache;
    }

    public Scalar<Scalar.UnitDensity> getProductionDensity() {
        return mProductionDensity;
    }

    /**
     * Factor by which images are rendered above the production density.
     */
    public float getHintOverscale() {
        return 1f;
    }

    /**
     * JPEG quality of produced images, 0..100.
     */
    public int getHintCompressionQuality() {
        return 95;
    }

    public HtmlProductionType getProductionType() {
        return mProductionType;
    }

    public void notifyProgress(XTCIFulfillmentProcessor.FulfillmentProgress progress) {
        if (mListener != null) {
            mListener.notifyProgress(progress);
        }
    }

    public boolean isInterrupted() {
        return Thread.currentThread().isInterrupted() || (mListener != null && mListener.isInterrupted());
    }

    /**
     * The readable name of a data source entry, its last path segment when it has none.
     */
    public String getName(Id id) {
        Result<DTO, DSErr> dto = DS.get(getVFSPool(), id);
        if (dto.isOk()) {
            String name = DS.getReadableName(dto.get());
            if (name != null) {
                return name;
            }
        }
        return id.getLastSegment();
    }

    /**
     * Cuts the file behind id into parts of at most SPLIT_SIZE bytes in the order's directory;
     * progress, if given, gets the share done in percent.
     */
    public Splits newSplitFile(Id id, XTCIFulfillmentProcessor.VideoProducerProgress progress) throws IOException {
        File source = DS.provideLocalFile(getVFSPool(), id);
        if (source == null || !source.isFile()) {
            throw new IOException("no local file for " + id);
        }
        long size = source.length();
        List<File> parts = new ArrayList<>();
        byte[] buf = new byte[64 * 1024];
        long done = 0;
        try (InputStream in = new FileInputStream(source)) {
            while (done < size || parts.isEmpty()) {
                File part = newFile(".part" + (parts.size() + 1));
                long written = 0;
                try (OutputStream out = new FileOutputStream(part)) {
                    int n;
                    while (written < SPLIT_SIZE && (n = in.read(buf, 0, (int) Math.min(buf.length, SPLIT_SIZE - written))) > 0) {
                        out.write(buf, 0, n);
                        written += n;
                    }
                }
                parts.add(part);
                done += written;
                if (isInterrupted()) {
                    throw new IOException(new InterruptedException("splitting cancelled"));
                }
                if (progress != null && size > 0) {
                    notifyProgress(progress.setProgress(100f * done / size));
                }
                if (written == 0) {
                    break;
                }
            }
        }
        return new Splits(source.getName(), size, parts);
    }
}
