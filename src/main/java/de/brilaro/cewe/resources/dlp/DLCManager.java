package de.brilaro.cewe.resources.dlp;

import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.internal.ConnectionPool;
import de.brilaro.cewe.resources.provider.designsprovider.DesignsProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * The downloadable content: what the content server offers beyond the app, such as the fonts of
 * designs, the design styles of photo books (designstyles/ID.xml) with their previews
 * (designstyles/ID/FILE) and the designs of cards (designs/ID/). Content is read from the
 * content server's data source in the pool and kept in a cache folder, so each file is downloaded
 * once. The resource database names the file that stands for
 * each font (table font; one font may stand in for another).
 */
public class DLCManager {

    /**
     * Content that can't be had.
     */
    public static class DLCManagerException extends Exception {
        public DLCManagerException(String message) {
            super(message);
        }

        public DLCManagerException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * What a design style is, as far as lists of styles need it.
     */
    public static class DesignStyleMeta {
        private final String mDesignElementId;
        private final String mName;
        private final List<String> mTags;

        public DesignStyleMeta(String designElementId, String name) {
            this(designElementId, name, new ArrayList<>());
        }

        public DesignStyleMeta(String designElementId, String name, List<String> tags) {
            mDesignElementId = designElementId;
            mName = name;
            mTags = tags;
        }

        /**
         * @return the themes the style is filed under in the content server's catalogue
         */
        public List<String> getTags() {
            return mTags;
        }

        public String getDesignElementId() {
            return mDesignElementId;
        }

        public String getName() {
            return mName;
        }
    }

    private static final String FOLDER_STYLES = "designstyles";
    private static final String FOLDER_DESIGNS = "designs";

    private final DataSourcePool mPool;
    private final String mSourceId;
    private final ConnectionPool mDatabase;
    private final File mCache;
    /** One lock per font, so a font is downloaded by one task at a time. */
    private final Map<String, Object> mFontLocks = new HashMap<>();
    /** The design styles read so far, by id. */
    private final Map<String, DesignStyleV2> mStyles = new HashMap<>();

    /**
     * @param pool        the data sources, among them the content server's
     * @param sourceId    the id of the content server's data source
     * @param database    the resource database
     * @param cacheFolder where downloaded content is kept
     */
    public DLCManager(DataSourcePool pool, String sourceId, ConnectionPool database, File cacheFolder) {
        mPool = pool;
        mSourceId = sourceId;
        mDatabase = database;
        mCache = cacheFolder;
    }

    /**
     * @return the name under which the content server offers the font, which may be another font
     * standing in for it; ResourceNotFound if the font is unknown
     */
    public Result<String, DSErr> getFontNameForDownload(String font) {
        try (Connection con = mDatabase.getConnection();
             PreparedStatement st = con.prepareStatement("SELECT download_name FROM font WHERE name = ?")) {
            st.setString(1, font);
            try (ResultSet rs = st.executeQuery()) {
                if (rs.next()) {
                    return Result.ok(rs.getString(1));
                }
            }
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "unknown font: " + font));
        } catch (SQLException e) {
            return Result.err(DSErr.auto(e));
        }
    }

    /**
     * Makes the font available: downloads its file (fonts/&lt;download name&gt;.ttf on the content
     * server) into the cache unless it is there. Tasks for the same font run one after another,
     * so the file is downloaded once; after a failure the next call tries again.
     *
     * @return the task that gives the font file
     */
    public Task<File> ensureFont(String font) {
        final Object lock;
        synchronized (mFontLocks) {
            lock = mFontLocks.computeIfAbsent(font, k -> new Object());
        }
        return Task.create(Exec.inBackground(), () -> {
            synchronized (lock) {
                return downloadFont(font);
            }
        });
    }

    private Result<File, DSErr> downloadFont(String font) {
        Result<String, DSErr> name = getFontNameForDownload(font);
        if (name.hasErr()) {
            return Result.err(name.getErr());
        }
        return download(false, "fonts", name.get() + ".ttf");
    }

    /**
     * Copies the file of the content server into the same place of the cache, unless it is there
     * and force is false.
     */
    private synchronized Result<File, DSErr> download(boolean force, String... path) {
        File target = mCache;
        for (String segment : path) {
            target = new File(target, segment);
        }
        if (target.isFile() && !force) {
            return Result.ok(target);
        }
        File dir = target.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return Result.err(DSErr.auto(new IOException("can't create " + dir)));
        }
        File tmp = new File(dir, target.getName() + ".tmp");
        Result<File, DSErr> copied = DS.read(mPool, Id.create(mSourceId, path), (InputStream in) -> {
            try (OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[32 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return Result.ok(tmp);
        });
        if (copied.hasErr()) {
            tmp.delete();
            return Result.err(copied.getErr());
        }
        if (!tmp.renameTo(target)) {
            tmp.delete();
            return Result.err(DSErr.auto(new IOException("can't move " + tmp + " to " + target)));
        }
        return Result.ok(target);
    }

    /**
     * @return the design style, read from the cache or else downloaded
     * @throws DLCManagerException if the content server has no such style or it can't be read
     */
    public DesignStyleV2 getDesignStyle(String id) throws DLCManagerException, InterruptedException {
        synchronized (mStyles) {
            DesignStyleV2 style = mStyles.get(id);
            if (style != null) {
                return style;
            }
        }
        File file = await(download(false, FOLDER_STYLES, id + ".xml"), "design style " + id);
        final DesignStyleV2 style;
        try (InputStream in = new FileInputStream(file)) {
            style = DesignStyleV2.parse(in);
        } catch (IOException e) {
            file.delete();
            throw new DLCManagerException("can't read design style " + id, e);
        }
        synchronized (mStyles) {
            mStyles.put(id, style);
        }
        return style;
    }

    /**
     * Downloads the previews of the design style that the cache lacks.
     *
     * @throws DLCManagerException if the style or one of its previews can't be had
     */
    public void ensureDesignStylePreviews(String id) throws DLCManagerException, InterruptedException {
        for (String preview : getDesignStyle(id).getPreviews()) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            if (!isInside(new File(new File(mCache, FOLDER_STYLES), id), preview)) {
                throw new DLCManagerException("invalid preview name in design style " + id + ": " + preview);
            }
            await(download(false, FOLDER_STYLES, id, preview), "preview " + preview + " of design style " + id);
        }
    }

    /**
     * @return the cached preview of the design style, null if it is not downloaded
     */
    public File getDesignStylePreview(String id, String preview) {
        File f = new File(new File(new File(mCache, FOLDER_STYLES), id), preview);
        return f.isFile() ? f : null;
    }

    /**
     * @return the design styles in the cache; those that can't be read are left out
     */
    public List<DesignStyleMeta> getAllLocallyPresentDesignStyles() {
        List<DesignStyleMeta> out = new ArrayList<>();
        File[] files = new File(mCache, FOLDER_STYLES).listFiles((dir, name) -> name.endsWith(".xml") && !name.equals("index.xml"));
        if (files == null) {
            return out;
        }
        for (File f : files) {
            try (InputStream in = new FileInputStream(f)) {
                DesignStyleV2 style = DesignStyleV2.parse(in);
                out.add(new DesignStyleMeta(style.getDesignElementId(), style.getName()));
            } catch (IOException e) {
                org.slf4j.LoggerFactory.getLogger(DLCManager.class).warn("can't read cached design style " + f, e);
            }
        }
        return out;
    }

    /**
     * Reads the catalogue of the content server's design styles (designstyles/index.xml:
     * {@code <designstyles><style id="125105" name="Travel" tags="travel,summer"/></designstyles>}).
     *
     * @param refresh download it again rather than use the cached copy
     * @throws DLCManagerException if it can't be had or read
     */
    public List<DesignStyleMeta> getDesignStyleCatalog(boolean refresh) throws DLCManagerException, InterruptedException {
        File file = await(download(refresh, FOLDER_STYLES, "index.xml"), "the design style catalogue");
        try {
            javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (javax.xml.parsers.ParserConfigurationException ignore) {
                // Android's parser knows no such feature; it reads no external entities either.
            }
            org.w3c.dom.NodeList styles = factory.newDocumentBuilder()
                    .parse(file).getDocumentElement().getElementsByTagName("style");
            List<DesignStyleMeta> out = new ArrayList<>();
            for (int i = 0; i < styles.getLength(); i++) {
                org.w3c.dom.Element e = (org.w3c.dom.Element) styles.item(i);
                List<String> tags = new ArrayList<>();
                for (String t : e.getAttribute("tags").split(",")) {
                    if (!t.trim().isEmpty()) {
                        tags.add(t.trim());
                    }
                }
                out.add(new DesignStyleMeta(e.getAttribute("id"), e.getAttribute("name"), tags));
            }
            return out;
        } catch (Exception e) {
            file.delete();
            throw new DLCManagerException("can't read the design style catalogue", e);
        }
    }

    /**
     * @return the id under which the data sources give the preview of the design style
     */
    public Id getDesignStylePreviewId(String styleId, String preview) {
        return Id.create(mSourceId, FOLDER_STYLES, styleId, preview);
    }

    /**
     * @return the design style whose preview the id is, null if it is none
     */
    public String getDesignStyleOfPreview(Id preview) {
        if (preview == null || !mSourceId.equals(preview.getDataSourceId()) || preview.getSegmentCount() != 3
                || !FOLDER_STYLES.equals(preview.getSegment(0))) {
            return null;
        }
        return preview.getSegment(1);
    }

    /**
     * Makes the design available: downloads its description (designs/ID/design.xml) and the
     * graphics it names into the cache unless they are there.
     *
     * @return the task that gives the design in the cache
     */
    public Task<DesignsProvider.DesignDefinition> getDesign(String id) {
        return Task.create(Exec.inBackground(), () -> {
            Result<File, DSErr> description = download(false, FOLDER_DESIGNS, id, DesignsProvider.DESCRIPTION);
            if (description.hasErr()) {
                return Result.err(description.getErr());
            }
            final DesignsProvider.DesignDefinition definition;
            try {
                definition = DesignsProvider.readDefinition(description.get().getParentFile());
            } catch (IOException e) {
                description.get().delete();
                return Result.err(DSErr.auto(e));
            }
            for (String file : definition.getFiles()) {
                if (!isInside(description.get().getParentFile(), file)) {
                    return Result.err(DSErr.auto(new IOException("invalid file name in design " + id + ": " + file)));
                }
                Result<File, DSErr> r = download(false, FOLDER_DESIGNS, id, file);
                if (r.hasErr()) {
                    return Result.err(r.getErr());
                }
            }
            return Result.ok(definition);
        });
    }

    /**
     * @return whether the design and the graphics it names are in the cache, so that
     * {@link #getDesign(String)} gives it without the content server
     */
    public boolean isDesignCached(String id) {
        File folder = new File(new File(mCache, FOLDER_DESIGNS), id);
        if (!new File(folder, DesignsProvider.DESCRIPTION).isFile()) {
            return false;
        }
        try {
            for (String file : DesignsProvider.readDefinition(folder).getFiles()) {
                if (!new File(folder, file).isFile()) {
                    return false;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Makes a font available like {@link #ensureFont(String)}; with force it is downloaded again.
     */
    public Task<File> ensureFont(String font, boolean force) {
        if (!force) {
            return ensureFont(font);
        }
        return Task.create(Exec.inBackground(), () -> getFontNameForDownload(font).ifOk(name -> download(true, "fonts", name + ".ttf")));
    }

    /**
     * Removes the downloaded content from the cache, so that it is downloaded again.
     */
    public void clearCache() {
        synchronized (mStyles) {
            mStyles.clear();
        }
        delete(mCache);
    }

    private static boolean isInside(File folder, String name) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return new File(folder, name).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    private static File await(Result<File, DSErr> result, String what) throws DLCManagerException, InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
        if (result.hasErr()) {
            throw new DLCManagerException("can't download " + what + ": " + result.getErr(), result.getErr().asException());
        }
        return result.get();
    }
}
