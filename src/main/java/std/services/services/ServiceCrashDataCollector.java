package std.services.services;

import std.ExceptionalProcedure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.slf4j.LoggerFactory;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

/**
 * Keeps the data of crashes on disk until it is submitted or dropped. Each crash is an incident,
 * a folder under the folder of its category; each piece of data attached to it is a sub folder
 * (a {@link CrashData}) with the files its {@link DataCollector} wrote. The crash itself is
 * described in the file throwable.json: {"type": class, "msg": message, "thread": name,
 * "trace": [{"c": class, "m": method, "f": file, "l": line}]}.
 */
public class ServiceCrashDataCollector {

    public enum CrashDataCategory {
        /**
         * Not yet handled: to be shown and submitted.
         */
        Active,
        /**
         * The user chose not to submit it.
         */
        Ignored
    }

    /**
     * Where a {@link DataCollector} writes its files.
     */
    public interface CollectorContext {
        void write(String fileName, JSONObject content);
    }

    /**
     * Writes one piece of crash data.
     */
    public interface DataCollector {
        void collect(CollectorContext context);
    }

    /**
     * The files written by one collector.
     */
    public static final class CrashData {
        private final File mDir;

        CrashData(File dir) {
            mDir = dir;
        }

        public List<File> getData() {
            final File[] files = mDir.listFiles(File::isFile);
            if (files == null) {
                return new ArrayList<>();
            }
            Arrays.sort(files);
            return new ArrayList<>(Arrays.asList(files));
        }
    }

    /**
     * One crash with its data.
     */
    public static final class CrashIncident {
        private final File mDir;

        CrashIncident(File dir) {
            mDir = dir;
        }

        public String getId() {
            return mDir.getName();
        }

        public List<CrashData> getCrashData() {
            final File[] dirs = mDir.listFiles(File::isDirectory);
            final List<CrashData> res = new ArrayList<>();
            if (dirs != null) {
                Arrays.sort(dirs);
                for (File d : dirs) {
                    res.add(new CrashData(d));
                }
            }
            return res;
        }

        @Override
        public String toString() {
            return "CrashIncident(" + getId() + ")";
        }
    }

    private final File mDir;

    /**
     * @param dir the folder keeping the crash data, created when needed
     */
    public ServiceCrashDataCollector(File dir) {
        mDir = dir;
    }

    private File categoryDir(CrashDataCategory category) {
        return new File(mDir, category.name());
    }

    /**
     * Records a crash as a new active incident.
     */
    public synchronized CrashIncident notifyCrash(Thread thread, Throwable throwable) {
        // the time first, so the incidents sort by age
        final File dir = new File(categoryDir(CrashDataCategory.Active),
                String.format("%015d-%s", System.currentTimeMillis(), UUID.randomUUID().toString().substring(0, 8)));
        dir.mkdirs();
        final CrashIncident incident = new CrashIncident(dir);
        attach(incident, context -> {
            final JSONObject json = new JSONObject();
            json.put("type", throwable.getClass().getName());
            if (throwable.getMessage() != null) {
                json.put("msg", throwable.getMessage());
            }
            json.put("thread", thread != null ? thread.getName() : "");
            final JSONArray trace = new JSONArray();
            for (StackTraceElement e : throwable.getStackTrace()) {
                final JSONObject frame = new JSONObject();
                frame.put("c", e.getClassName());
                frame.put("m", e.getMethodName());
                frame.put("f", e.getFileName() != null ? e.getFileName() : "");
                frame.put("l", e.getLineNumber());
                trace.put(frame);
            }
            json.put("trace", trace);
            context.write("throwable.json", json);
        });
        return incident;
    }

    /**
     * Writes the collector's data into a new piece of data of the incident. Failures to write are
     * logged.
     */
    public synchronized void attach(CrashIncident incident, DataCollector collector) {
        final File dataDir = new File(incident.mDir, String.format("%03d", incident.getCrashData().size()));
        dataDir.mkdirs();
        collector.collect((fileName, content) -> {
            try (OutputStream out = new FileOutputStream(new File(dataDir, fileName))) {
                out.write(content.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                LoggerFactory.getLogger(ServiceCrashDataCollector.class).error("cannot write crash data " + fileName, e);
            }
        });
    }

    /**
     * Writes a file of any content, e.g. an archive, into a new piece of data of the incident.
     *
     * @throws IOException if it can't be written; the piece of data is then removed
     */
    public synchronized void attachFile(CrashIncident incident, String fileName,
                                        ExceptionalProcedure<OutputStream, IOException> writer) throws IOException {
        final File dataDir = new File(incident.mDir, String.format("%03d", incident.getCrashData().size()));
        dataDir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dataDir, fileName))) {
            writer.apply(out);
        } catch (IOException e) {
            delete(dataDir);
            throw e;
        }
    }

    /**
     * @return the incidents of the category, oldest first
     */
    public synchronized List<CrashIncident> getCrashIncidents(CrashDataCategory category) {
        final File[] dirs = categoryDir(category).listFiles(File::isDirectory);
        final List<CrashIncident> res = new ArrayList<>();
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File d : dirs) {
                res.add(new CrashIncident(d));
            }
        }
        return res;
    }

    /**
     * Deletes the incident, whatever its category.
     */
    public synchronized void deleteCrash(String id) {
        for (CrashDataCategory c : CrashDataCategory.values()) {
            delete(new File(categoryDir(c), id));
        }
    }

    /**
     * Moves the incident into the category.
     */
    public synchronized void changeCategory(String id, CrashDataCategory category) {
        final File target = new File(categoryDir(category), id);
        for (CrashDataCategory c : CrashDataCategory.values()) {
            final File dir = new File(categoryDir(c), id);
            if (c != category && dir.isDirectory()) {
                target.getParentFile().mkdirs();
                if (!dir.renameTo(target)) {
                    LoggerFactory.getLogger(ServiceCrashDataCollector.class).error("cannot move crash " + dir + " to " + target);
                }
            }
        }
    }

    private static void delete(File f) {
        final File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
