/*
 * Prepares an Android app for a plain Maven build and Robolectric tests by copying sources,
 * unpacking AAR libraries, linking resources with the aapt v1 tool and generating R classes and a
 * test configuration. main runs the steps in a fixed order, and each one feeds the next. The
 * unpacked AARs supply the manifests merged into one, that manifest and their res folders go to
 * aapt, aapt's R.txt drives the R classes, and the merged manifest's path goes into the test
 * properties. The static paths base, target and m2 are set first in main and read by the steps
 * that follow. Generated files are rewritten only when their text changes, and each AAR is
 * unpacked once, so repeated runs leave unchanged outputs untouched.
 */
import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step, run by exec-maven-plugin in generate-sources (java build/Prepare.java BASEDIR TARGET M2REPO):
 * 1. stages src/main/java less the files listed in pending-sources.txt into target/staged-src, and the
 *    stand-ins of stubs/ (one folder per library) into target/stubs-src;
 * 2. unpacks the AARs that the dependency plugin copied (classes.jar and libs/*.jar onto the class path,
 *    res/ made readable for aapt v1, manifests merged into the app's);
 * 3. links src/main/res with the AARs' res through Debian's aapt, writing target/resources.ap_ and R.txt;
 * 4. writes R classes: the app's, one for each package that the sources import R from, one per AAR;
 * 5. writes the test_config.properties through which Robolectric finds the manifest and resources.
 */
public class Prepare {
    /**
     * Has three uses: the package of the main R class, the text put in place of ${applicationId}
     * in manifests, and android_custom_package in the test properties.
     */
    static final String APP_PACKAGE = "de.brilaro.cewe.cewefotowelt";
    /** Packages whose R the sources use besides the app's; each extends the app's R types. */
    static final String[] SOURCE_R_PACKAGES = {
            "de.brilaro.cewe.applib.core", "de.brilaro.cewe.applib.print", "de.brilaro.cewe.applib.book",
            "de.brilaro.cewe.applib.eventbox", "de.brilaro.cewe.applib.postcard", "de.brilaro.cewe.applib.calendar",
            "de.brilaro.cewe.applib.card", "de.brilaro.cewe.grendelppm", "de.brilaro.applib_mobilecase",
            "de.brilaro.android.core", "de.brilaro.android.emojicompat", "de.brilaro.android.views",
            "de.brilaro.uni_image"};
    /**
     * An absolute path on the build machine; every aapt run includes it with -I and
     * frameworkExtension dumps its names.
     */
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    /**
     * Assigned once at the start of main; the other methods resolve their paths against them, so
     * none of them can run before main has set them.
     */
    static Path base, target, m2;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        // The third argument is optional; without it the usual local Maven repository under the
        // user's home is used, and frameworkExtension looks there for the android-all jar.
        m2 = Paths.get(args.length > 2 ? args[2] : System.getProperty("user.home") + "/.m2/repository");
        stageSources();
        stageStubs();
        // Only the main AARs are kept, and their res, manifests and R.txt feed every later step;
        // the test AARs on the next line only add classes to test-classes.
        List<Aar> aars = unpackAars(target.resolve("aars/main"), target.resolve("classes"));
        unpackAars(target.resolve("aars/test"), target.resolve("test-classes"));
        // This order is required: the merged manifest needs the unpacked AARs, aapt needs that
        // manifest, and the R classes read the R.txt that aapt writes.
        Path manifest = mergeManifest(aars);
        Path rTxt = runAapt(manifest, aars);
        writeRClasses(rTxt, aars);
        writeTestConfig(manifest);
    }

    // ---------------------------------------------------------------- staged sources

    static void stageSources() throws IOException {
        Path src = base.resolve("src/main/java");
        Path staged = target.resolve("staged-src");
        Set<String> pending = new HashSet<>();
        // Each non-blank line that does not start with # names a file to leave out, relative to
        // base, e.g. src/main/java/a/B.java; surrounding whitespace is trimmed.
        Path list = base.resolve("pending-sources.txt");
        if (Files.exists(list)) {
            for (String line : Files.readAllLines(list)) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) pending.add(line);
            }
        }
        Set<Path> wanted = new HashSet<>();
        try (Stream<Path> files = Files.walk(src)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Taken relative to base, not src, so it has the same form as the pending list;
                // backslashes become slashes so one list serves both path styles.
                String rel = base.relativize(f).toString().replace('\\', '/');
                if (pending.contains(rel)) continue;
                Path out = staged.resolve(src.relativize(f));
                wanted.add(out);
                // Skips files whose size and modification time already match; COPY_ATTRIBUTES
                // below carries the source's time over, which is what lets this check hold on the
                // next run.
                if (Files.exists(out) && Files.size(out) == Files.size(f)
                        && Files.getLastModifiedTime(out).equals(Files.getLastModifiedTime(f))) continue;
                Files.createDirectories(out.getParent());
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        // Deletes any staged file that was neither copied nor kept in this run, such as one whose
        // source was removed or newly listed as pending.
        if (Files.exists(staged)) {
            try (Stream<Path> files = Files.walk(staged)) {
                for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    if (!wanted.contains(f)) Files.delete(f);
                }
            }
        }
    }

    /** stubs/ holds one folder per library, each a source root: they are merged into target/stubs-src. */
    static void stageStubs() throws IOException {
        Path stubs = base.resolve("stubs");
        Path staged = target.resolve("stubs-src");
        // Unlike the sources, the stubs are rebuilt from nothing on each run; only .java and .kt
        // files are copied, and files with the same relative path in two libraries overwrite one
        // another.
        deleteTree(staged);
        Files.createDirectories(staged);
        if (!Files.isDirectory(stubs)) return;
        try (Stream<Path> libs = Files.list(stubs)) {
            for (Path lib : libs.filter(Files::isDirectory).collect(Collectors.toList())) {
                try (Stream<Path> files = Files.walk(lib)) {
                    for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                        String n = f.getFileName().toString();
                        if (!n.endsWith(".java") && !n.endsWith(".kt")) continue;
                        // Taken relative to the library folder, so each folder acts as its own
                        // source root and all of them merge into one tree.
                        Path out = staged.resolve(lib.relativize(f));
                        Files.createDirectories(out.getParent());
                        Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- AARs

    static class Aar {
        /**
         * The file name without .aar, which is also the folder name under aar-exploded.
         */
        String name;
        /**
         * Read from the first package="..." in the AAR's manifest; it stays null when there is
         * none, and then writeRClasses writes no R for it.
         */
        String pkg;
        Path dir;
        /**
         * These three paths are set whether or not they exist, so each caller checks for existence
         * itself.
         */
        Path res;
        Path manifest;
        Path rTxt;
    }

    /**
     * Returns one Aar per .aar file found anywhere under from, in sorted path order; that order
     * sets aapt's -S order and decides which AAR first claims a package in writeRClasses.
     */
    static List<Aar> unpackAars(Path from, Path classes) throws IOException {
        List<Aar> result = new ArrayList<>();
        if (!Files.isDirectory(from)) return result;
        List<Path> files;
        try (Stream<Path> s = Files.walk(from)) {
            files = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        Path exploded = target.resolve("aar-exploded");
        for (Path aarFile : files) {
            Aar aar = new Aar();
            aar.name = aarFile.getFileName().toString().replaceAll("\\.aar$", "");
            aar.dir = exploded.resolve(aar.name);
            // The stamp is written last, so an interrupted unpack leaves none and the folder is
            // wiped and unpacked again on the next run; with a stamp present, the AAR is neither
            // unzipped nor patched again.
            Path stamp = aar.dir.resolve(".unpacked");
            if (!Files.exists(stamp)) {
                deleteTree(aar.dir);
                unzip(aarFile, aar.dir);
                Path resDir = aar.dir.resolve("res");
                // res is patched in place only right after unzipping, so later runs see the
                // already patched files.
                if (Files.isDirectory(resDir)) fixResForAapt1(resDir);
                Files.createDirectories(classes);
                Path classesJar = aar.dir.resolve("classes.jar");
                // All AARs share one classes folder, so a class file with the same name is
                // overwritten by the AAR that comes later in sorted order.
                if (Files.exists(classesJar)) unzipClasses(classesJar, classes);
                Path libs = aar.dir.resolve("libs");
                if (Files.isDirectory(libs)) {
                    try (Stream<Path> s = Files.list(libs)) {
                        for (Path jar : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) {
                            unzipClasses(jar, classes);
                        }
                    }
                }
                Files.writeString(stamp, aarFile.toString());
            }
            aar.res = aar.dir.resolve("res");
            aar.manifest = aar.dir.resolve("AndroidManifest.xml");
            aar.rTxt = aar.dir.resolve("R.txt");
            if (Files.exists(aar.manifest)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(aar.manifest));
                if (m.find()) aar.pkg = m.group(1);
            }
            result.add(aar);
        }
        return result;
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Each entry path is normalized, and an entry that would land outside dir, e.g.
                // ../x.xml, is dropped.
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void unzipClasses(Path jar, Path classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || n.startsWith("META-INF/") && n.endsWith(".SF")) continue;
                // module-info.class and multi-release entries under META-INF/versions/ are left
                // out, so only base-version classes reach the class path.
                if (n.equals("module-info.class") || n.startsWith("META-INF/versions/")) continue;
                Path out = classes.resolve(n).normalize();
                if (!out.startsWith(classes)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts each child before its parent, e.g. a/b/c before a/b before
            // a, so each directory is already empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    /** Rewrites what aapt v1 can't read in an AAR's res (see BUILD-NOTES.md). */
    static void fixResForAapt1(Path res) throws IOException {
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) {
            xmls = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        // macros: <macro name="m">value</macro>, used as @macro/m
        Map<String, String> macros = new HashMap<>();
        // Gathers the macros of all XML files of this AAR into one map; a name defined twice keeps
        // the last value read.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path x : xmls) {
            Matcher m = macro.matcher(Files.readString(x));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        Set<String> ids = new TreeSet<>();
        Set<String> declared = new HashSet<>();
        Pattern idRef = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)");
        for (Path x : xmls) {
            String text = Files.readString(x);
            String orig = text;
            // The macro definitions themselves are removed from the text before their uses are
            // replaced.
            text = text.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
            // Up to five passes replace @macro/name with its value, so a macro whose value names
            // another macro is resolved too; an unknown name is left as written, as is any
            // reference still present after five passes.
            for (int i = 0; i < 5 && text.contains("@macro/"); i++) {
                Matcher m = Pattern.compile("@macro/([A-Za-z0-9_]+)").matcher(text);
                StringBuilder sb = new StringBuilder();
                while (m.find()) {
                    String v = macros.getOrDefault(m.group(1), m.group());
                    m.appendReplacement(sb, Matcher.quoteReplacement(v));
                }
                m.appendTail(sb);
                text = sb.toString();
            }
            // A bare <id name="x"/> becomes the equivalent <item type="id" name="x"/>.
            text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            // A percentage dimen such as <dimen name="w">50%</dimen> becomes <item type="dimen"
            // format="fraction" name="w">50%</item>.
            text = text.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>",
                    "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            if (text.contains("<declare-styleable")) text = fixStyleables(text);
            String dirName = x.getParent().getFileName().toString();
            // Ids written as @id/x or @+id/x in layouts and other non-values files are collected
            // here; the values files supply the declared ids below.
            if (!dirName.startsWith("values")) {
                Matcher m = idRef.matcher(text);
                while (m.find()) ids.add(m.group(1));
            }
            if (dirName.startsWith("values")) {
                // Matches an id item with type before or after name; only one of the two groups is
                // set for each match.
                Matcher m = Pattern.compile("<item\\s+type=\"id\"\\s+name=\"([^\"]+)\"|<item\\s+name=\"([^\"]+)\"\\s+type=\"id\"").matcher(text);
                while (m.find()) declared.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            // A file is rewritten only when one of the steps above changed its text.
            if (!text.equals(orig)) Files.writeString(x, text);
        }
        // Each id that is used but never declared in a values file gets an item in one generated
        // values file, e.g. @+id/title in a layout with no matching id item anywhere.
        ids.removeAll(declared);
        if (!ids.isEmpty()) {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
            sb.append("</resources>\n");
            Files.createDirectories(res.resolve("values"));
            Files.writeString(res.resolve("values/zz_prepare_ids.xml"), sb.toString());
        }
    }

    /** In a declare-styleable, an attr named android:x carries no format, and each name stands once. */
    static String fixStyleables(String text) {
        // (?s) lets .*? span lines, and the lazy match takes each declare-styleable block on its
        // own; text outside the blocks is kept by appendTail.
        Matcher m = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String block = m.group();
            // The two replacements cover format written before or after name; only attrs in the
            // android: namespace lose their format.
            block = block.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
            block = block.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
            Set<String> seen = new HashSet<>();
            // Within one block, a repeated android: attr is removed together with its trailing
            // whitespace and the first occurrence stays, e.g. two <attr name="android:text"/>
            // lines become one.
            Matcher a = Pattern.compile("<attr name=\"(android:[^\"]+)\"\\s*/>\\s*").matcher(block);
            StringBuilder b = new StringBuilder();
            while (a.find()) a.appendReplacement(b, seen.add(a.group(1)) ? Matcher.quoteReplacement(a.group()) : "");
            a.appendTail(b);
            // quoteReplacement keeps any $ or \ in the block literal.
            m.appendReplacement(sb, Matcher.quoteReplacement(b.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    // ---------------------------------------------------------------- manifest

    static Path mergeManifest(List<Aar> aars) throws IOException {
        String app = Files.readString(base.resolve("src/main/AndroidManifest.xml"));
        StringBuilder appChildren = new StringBuilder();
        StringBuilder topChildren = new StringBuilder();
        Set<String> permissions = new HashSet<>();
        // The app's own permissions are seeded first, so an AAR that repeats one adds nothing; a
        // later AAR likewise skips any permission an earlier one added.
        Matcher own = Pattern.compile("<uses-permission[^>]*android:name=\"([^\"]+)\"").matcher(app);
        while (own.find()) permissions.add(own.group(1));
        for (Aar aar : aars) {
            if (!Files.exists(aar.manifest)) continue;
            // Comments are stripped first so that commented-out elements are not copied.
            String text = Files.readString(aar.manifest).replaceAll("(?s)<!--.*?-->", "");
            // Takes the whole element, either self-closing or with a body up to
            // </uses-permission>, so any nested elements come along with it.
            Matcher p = Pattern.compile("(?s)<uses-permission\\b[^>]*?android:name=\"([^\"]+)\"[^>]*?(/>|>.*?</uses-permission>)").matcher(text);
            while (p.find()) {
                if (permissions.add(p.group(1))) topChildren.append("    ").append(p.group()).append('\n');
            }
            Matcher a = Pattern.compile("(?s)<application[^>]*?(/>|>(.*?)</application>)").matcher(text);
            // Only the children of the AAR's <application> are copied; a self-closing
            // <application/> leaves group 2 null and adds nothing.
            if (a.find() && a.group(2) != null) appChildren.append(a.group(2)).append('\n');
        }
        String merged = app;
        String children = appChildren.toString()
                .replace("${applicationId}", APP_PACKAGE)
                .replaceAll("\\s+tools:[A-Za-z]+=\"[^\"]*\"", "");
        // The app manifest must contain both <application and </application>; if either is
        // missing, indexOf returns -1 and substring throws. The AAR children go just before the
        // closing tag, and the permissions just before the opening one, so they sit at manifest
        // level.
        int close = merged.lastIndexOf("</application>");
        merged = merged.substring(0, close) + children + merged.substring(close);
        int appStart = merged.indexOf("<application");
        merged = merged.substring(0, appStart) + topChildren + "    " + merged.substring(appStart);
        // This pass covers the placeholders in the app's own text.
        merged = merged.replace("${applicationId}", APP_PACKAGE);
        Path out = target.resolve("merged/AndroidManifest.xml");
        Files.createDirectories(out.getParent());
        writeIfChanged(out, merged);
        return out;
    }

    // ---------------------------------------------------------------- aapt

    static Path runAapt(Path manifest, List<Aar> aars) throws Exception {
        Path out = target.resolve("aapt");
        Files.createDirectories(out.resolve("gen"));
        Path ext = frameworkExtension(aars);
        // -f overwrites existing output, --auto-add-overlay lets later res folders add resources
        // the earlier ones lack, and -0 tflite stores .tflite files uncompressed.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                "--no-version-vectors", "-0", "tflite", "-M", manifest.toString()));
        Path res = base.resolve("src/main/res");
        if (Files.isDirectory(res)) cmd.addAll(List.of("-S", res.toString()));
        // The app's res comes first; with several -S folders, aapt v1 gives precedence to the
        // first one that defines a resource, so the app's values override those of the AARs.
        for (Aar aar : aars) if (Files.isDirectory(aar.res)) cmd.addAll(List.of("-S", aar.res.toString()));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        cmd.addAll(List.of("-I", FRAMEWORK_RES));
        // When it is built, the extension apk is a second include that holds the newer framework
        // names.
        if (ext != null) cmd.addAll(List.of("-I", ext.toString()));
        // -m with -J writes R.java under gen, --output-text-symbols writes the R.txt returned
        // below into out, and -F names the resource file that the test properties point to.
        cmd.addAll(List.of("-m", "-J", out.resolve("gen").toString(), "--output-text-symbols", out.toString(), "-F", target.resolve("resources.ap_").toString()));
        run(cmd);
        return out.resolve("R.txt");
    }

    /**
     * aapt v1 knows the framework's resources of API 29 only; the AARs name some that came later
     * (android:lStar...). This makes a small "android" package holding those, with their ids read from
     * android.R of the android-all jar, for a second -I.
     */
    static Path frameworkExtension(List<Aar> aars) throws Exception {
        Path dir = target.resolve("framework-ext");
        Path apk = dir.resolve("framework-ext.apk");
        // A built apk is reused as it is on later runs, without scanning the AARs again.
        if (Files.exists(apk)) return apk;
        Path jar = m2.resolve("org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar");
        // Without the android-all jar no ids can be read, so no extension is made and aapt links
        // against the base framework only.
        if (!Files.exists(jar)) return null;
        // names the framework of API 29 holds
        Set<String> known = new HashSet<>();
        // Each spec line of the dump yields a type/name key such as attr/colorPrimary, the same
        // form as the keys of used below.
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK_RES).redirectErrorStream(true).start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+)/([A-Za-z0-9_.]+):");
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = spec.matcher(line);
                if (m.find()) known.add(m.group(1) + "/" + m.group(2));
            }
        }
        p.waitFor();
        // names the AARs use
        Set<String> used = new TreeSet<>();
        // The four alternatives catch android:x=, name="android:x", ?android:attr/x and
        // ?android:x, and each is stored as attr/x; resources of other types come only from the
        // @android: references below.
        Pattern attr = Pattern.compile("android:([A-Za-z0-9_]+)\\s*=|name=\"android:([A-Za-z0-9_]+)\"|\\?android:attr/([A-Za-z0-9_]+)|\\?android:([A-Za-z0-9_]+)\\b");
        Pattern ref = Pattern.compile("@android:([a-z]+)/([A-Za-z0-9_.]+)");
        for (Aar aar : aars) {
            if (!Files.isDirectory(aar.res)) continue;
            try (Stream<Path> s = Files.walk(aar.res)) {
                for (Path x : s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    String text = Files.readString(x);
                    Matcher m = attr.matcher(text);
                    while (m.find()) {
                        for (int g = 1; g <= 4; g++) if (m.group(g) != null) used.add("attr/" + m.group(g));
                    }
                    m = ref.matcher(text);
                    while (m.find()) used.add(m.group(1) + "/" + m.group(2));
                }
            }
        }
        // What remains are names the AARs use that the framework apk does not define.
        used.removeAll(known);
        Map<String, Integer> ids = new TreeMap<>();
        // A null parent limits lookup to the jar, so android.R is read from android-all and not
        // from this build's own class path.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{jar.toUri().toURL()}, null)) {
            for (String u : used) {
                String type = u.substring(0, u.indexOf('/'));
                // Dots in resource names become underscores in R field names, e.g. style/Theme.X
                // is looked up as the field Theme_X, while the map key keeps the dots.
                String name = u.substring(u.indexOf('/') + 1).replace('.', '_');
                try {
                    Class<?> c = Class.forName("android.R$" + type, false, cl);
                    Field f = c.getField(name);
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
                        int id = f.getInt(null);
                        // aapt v1 can place only ids of the types that API 29 has, at their entry positions
                        ids.put(u, id);
                    }
                } catch (ReflectiveOperationException | LinkageError ignored) {
                    // not a framework resource at all: aapt reports it
                }
            }
        }
        // Returning null tells runAapt to add no second include.
        if (ids.isEmpty()) return null;
        Path res = dir.resolve("res/values");
        Files.createDirectories(res);
        StringBuilder values = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, Integer> e : ids.entrySet()) {
            String type = e.getKey().substring(0, e.getKey().indexOf('/'));
            String name = e.getKey().substring(e.getKey().indexOf('/') + 1);
            // Bits 16 to 23 of an id laid out as 0xPPTTEEEE are its type byte; e.g. 0x01010000
            // gives 0x01.
            int typeId = (e.getValue() >> 16) & 0xff;
            if (typeId > 0x15) continue;
            // Only six types get a definition; any other type hits continue and so gets no public
            // line either.
            switch (type) {
                case "attr": values.append("  <attr name=\"").append(name).append("\" format=\"float|reference|color|dimension|integer|string|boolean|enum|flags\"/>\n"); break;
                case "color": values.append("  <color name=\"").append(name).append("\">#ff000000</color>\n"); break;
                case "dimen": values.append("  <dimen name=\"").append(name).append("\">0dp</dimen>\n"); break;
                case "string": values.append("  <string name=\"").append(name).append("\"></string>\n"); break;
                case "style": values.append("  <style name=\"").append(name).append("\"/>\n"); break;
                case "id": values.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n"); break;
                default: continue;
            }
            // public.xml pins each name to the id read from android-all's android.R, so references
            // resolved through this apk carry those same ids.
            pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, e.getValue()));
        }
        values.append("</resources>\n");
        pub.append("</resources>\n");
        // The attr format is written without enum and flags in the file on disk.
        Files.writeString(res.resolve("values.xml"), values.toString().replace("format=\"float|reference|color|dimension|integer|string|boolean|enum|flags\"", "format=\"float|reference|color|dimension|integer|string|boolean\""));
        Files.writeString(res.resolve("public.xml"), pub.toString());
        // package="android" makes the new resources answer to the android: prefix.
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        // -x asks aapt for ids of an extending, non-application package, and the base framework is
        // included so these definitions can link against it.
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-I", FRAMEWORK_RES, "-F", apk.toString()));
        return apk;
    }

    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The output is read to the end before waitFor, so a process that writes a lot cannot
        // stall on a full pipe; it is printed only on a non-zero exit, and the message names the
        // first two words, e.g. failed (1): aapt package.
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        if (rc != 0) {
            System.err.println(output);
            throw new IllegalStateException("failed (" + rc + "): " + String.join(" ", cmd.subList(0, 2)));
        }
    }

    // ---------------------------------------------------------------- R classes

    static void writeRClasses(Path rTxt, List<Aar> aars) throws IOException {
        Path gen = target.resolve("generated-sources/r");
        // type -> lines, from the app's table
        Map<String, Map<String, String>> table = new TreeMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            // R.txt lines look like int string app_name 0x7f0f0001 or int[] styleable View {
            // 0x7f010000, 0x7f010001 }; splitting into at most four parts keeps the value whole,
            // and shorter lines are skipped.
            String[] parts = line.split(" ", 4);
            if (parts.length < 4) continue;
            // The TreeMap sorts the types, and names keep their R.txt order; a repeated name keeps
            // its first position but takes the last line.
            table.computeIfAbsent(parts[1], k -> new LinkedHashMap<>()).put(parts[2], line);
        }
        // Only the app's R gets static final fields.
        writeIfChanged(gen.resolve(APP_PACKAGE.replace('.', '/') + "/R.java"), rClass(APP_PACKAGE, table, true));
        for (String pkg : SOURCE_R_PACKAGES) {
            StringBuilder sb = new StringBuilder("package " + pkg + ";\n\n/** The app's resources under this package's name. */\n");
            sb.append("public final class R {\n    private R() {\n    }\n");
            for (String type : table.keySet()) {
                // Each nested class extends the app's class of the same type, so a reference like
                // pkg.R.string.x reaches the app's inherited static field; every type in the app's
                // table gets such a class.
                sb.append("    public static class ").append(type).append(" extends ").append(APP_PACKAGE)
                        .append(".R.").append(type).append(" {\n    }\n");
            }
            sb.append("}\n");
            writeIfChanged(gen.resolve(pkg.replace('.', '/') + "/R.java"), sb.toString());
        }
        // Packages that already have an R are marked, so an AAR using one of them, or the same
        // package as an earlier AAR, gets no R of its own.
        Set<String> done = new HashSet<>(Arrays.asList(SOURCE_R_PACKAGES));
        done.add(APP_PACKAGE);
        for (Aar aar : aars) {
            if (aar.pkg == null || !Files.exists(aar.rTxt) || !done.add(aar.pkg)) continue;
            Map<String, Map<String, String>> own = new TreeMap<>();
            for (String line : Files.readAllLines(aar.rTxt)) {
                String[] parts = line.split(" ", 4);
                if (parts.length < 4) continue;
                // An AAR's R lists only the names that also appear in the app's table, and it uses
                // the app's line, so its values are the ids from the app's single link.
                Map<String, String> t = table.get(parts[1]);
                String appLine = t == null ? null : t.get(parts[2]);
                if (appLine != null) own.computeIfAbsent(parts[1], k -> new LinkedHashMap<>()).put(parts[2], appLine);
            }
            // Passing false writes non-final fields, which Java does not treat as constant
            // expressions, so they cannot be used as case labels.
            writeIfChanged(gen.resolve(aar.pkg.replace('.', '/') + "/R.java"), rClass(aar.pkg, own, false));
        }
    }

    static String rClass(String pkg, Map<String, Map<String, String>> table, boolean constants) {
        StringBuilder sb = new StringBuilder("package ").append(pkg).append(";\n\n");
        sb.append("/** Resource ids, written from aapt's R.txt by build/Prepare.java. */\n");
        sb.append("public final class R {\n    private R() {\n    }\n");
        String mod = constants ? "public static final " : "public static ";
        for (Map.Entry<String, Map<String, String>> type : table.entrySet()) {
            sb.append("    public static class ").append(type.getKey()).append(" {\n");
            for (String line : type.getValue().values()) {
                String[] parts = line.split(" ", 4);
                // trim drops trailing whitespace; an int[] value keeps aapt's braces, e.g. {
                // 0x7f010000, 0x7f010001 }, which is a valid Java array initializer.
                String value = parts[3].trim();
                if (parts[0].equals("int[]")) {
                    sb.append("        ").append(mod).append("int[] ").append(parts[2]).append(" = ")
                            .append(value).append(";\n");
                } else {
                    sb.append("        ").append(mod).append("int ").append(parts[2]).append(" = ").append(value).append(";\n");
                }
            }
            sb.append("    }\n");
        }
        sb.append("}\n");
        return sb.toString();
    }

    // ---------------------------------------------------------------- Robolectric

    static void writeTestConfig(Path manifest) throws IOException {
        // Robolectric reads com/android/tools/test_config.properties from the test class path; the
        // three keys name the merged manifest, the linked resource file and the package of the R
        // classes.
        Path f = target.resolve("generated-test-resources/com/android/tools/test_config.properties");
        Files.createDirectories(f.getParent());
        writeIfChanged(f, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /**
     * Leaving an identical file untouched keeps its modification time, so incremental compilation
     * does not see it as changed.
     */
    static void writeIfChanged(Path f, String text) throws IOException {
        Files.createDirectories(f.getParent());
        if (Files.exists(f) && Files.readString(f).equals(text)) return;
        Files.writeString(f, text);
    }
}
