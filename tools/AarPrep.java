/*
 * Prepares Android library artifacts for a plain Java build and runs aapt once to produce R.java
 * and the resource apk. It first fingerprints its inputs and returns early if nothing changed.
 * Otherwise it clears the generated outputs, jetifies the listed artifacts, and unpacks classes
 * from every jar and AAR into the class directories. Along the way it gathers resources and assets
 * into the work directory, rewrites apklib sources, and builds the aapt command as it goes. The
 * key=value arguments live in the static map a, which every step reads, and the static services
 * set is shared by all unpackJar calls. The marker and stamp files are written only after aapt
 * succeeds, so a failed run is fully redone next time.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The build's own helper (see README): prepares what Gradle's Android plugin would.
 * - jetifies the support-library jars/AARs listed in the jetify dir (Glide 3.7.0, Ion 2.2.1) to AndroidX;
 * - unpacks each AAR's classes into the class dir (test AARs into the test class dir) and collects its res/ and assets/;
 * - ports the ViewPagerIndicator apklib to AndroidX (sources into a generated source dir, res linked);
 * - runs Debian's aapt once: R.java for the app and every library package, and the resource apk Robolectric reads.
 * Run by exec-maven-plugin: java -cp jetifier-jars tools/AarPrep.java key=value...
 */
public class AarPrep {
    /**
     * Arguments by key; a required key that was not passed gives null here, and Paths.get then
     * throws at startup.
     */
    static Map<String, String> a = new HashMap<>();
    /**
     * Paths of META-INF/services files already written in this run, so a later jar carrying the
     * same service file appends to it instead of replacing it.
     */
    static Set<Path> services = new HashSet<>();

    public static void main(String[] args) throws Exception {
        for (String s : args) {
            int i = s.indexOf('=');
            // Splits at the first '=', so values may themselves contain '='; an argument with no
            // '=' makes substring throw.
            a.put(s.substring(0, i), s.substring(i + 1));
        }
        Path work = Paths.get(a.get("work"));
        Path classes = Paths.get(a.get("classes"));
        Path testClasses = Paths.get(a.get("testClasses"));
        Path manifest = Paths.get(a.get("manifest"));
        Path appRes = Paths.get(a.get("res"));
        Path appAssets = Paths.get(a.get("assets"));
        Path rDir = Paths.get(a.get("rDir"));
        Path vpiDir = Paths.get(a.get("vpiDir"));
        Path apk = Paths.get(a.get("apk"));
        Path jetifyDir = Paths.get(a.get("jetify"));
        // Null when the manifest has no package attribute; no library package then matches it in
        // the exclusion below.
        String appPackage = packageOf(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));

        List<Path> mainAars = readList(work.resolve("main-aars.txt"));
        List<Path> testAars = readList(work.resolve("test-aars.txt"));
        List<Path> toJetify = list(jetifyDir);
        List<Path> apklibs = toJetify.stream().filter(p -> p.toString().endsWith(".apklib")).collect(Collectors.toList());
        // Apklibs are handled by hand further down; everything else left in the jetify dir goes
        // through the jetifier.
        toJetify.removeAll(apklibs);

        // The fingerprint is the exact argument line plus path, size and modification millis of
        // each input, one per line, e.g. "/w/lib.aar 2048 5000".
        StringBuilder fp = new StringBuilder(String.join(" ", args));
        for (Path p : concat(mainAars, testAars, toJetify, apklibs)) fp.append('\n').append(stamp(p));
        // Files under these roots are walked in sorted order so the fingerprint text stays
        // identical between unchanged runs.
        for (Path root : Arrays.asList(manifest, appRes, appAssets, Paths.get(a.get("self")))) {
            if (!Files.exists(root)) continue;
            try (Stream<Path> s = Files.walk(root)) {
                for (Path p : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) fp.append('\n').append(stamp(p));
            }
        }
        Path stampFile = work.resolve("stamp.txt");
        Path marker = work.resolve("marker.txt");
        // Skips only when the fingerprint matches exactly and the outputs still exist, including
        // the first class file named in the marker, which catches a class dir that was wiped.
        if (Files.exists(stampFile) && new String(Files.readAllBytes(stampFile), StandardCharsets.UTF_8).equals(fp.toString())
                && Files.exists(apk) && Files.isDirectory(rDir) && Files.exists(marker)
                && Files.exists(classes.resolve(new String(Files.readAllBytes(marker), StandardCharsets.UTF_8)))) {
            System.out.println("[aar-prep] up to date");
            return;
        }
        Path workRes = work.resolve("res");
        Path workAssets = work.resolve("assets");
        // Clears generated resource, asset, R and source dirs so files from removed artifacts do
        // not linger; the class dir is only created, not cleared.
        delete(workRes);
        delete(workAssets);
        delete(rDir);
        delete(vpiDir);
        Files.createDirectories(workAssets);
        Files.createDirectories(rDir);
        Files.createDirectories(classes);
        // App assets are copied first; library assets are written only where no file exists yet,
        // so the app's files and earlier artifacts win.
        if (Files.isDirectory(appAssets)) copyTree(appAssets, workAssets);

        // Jetify the support-library artifacts; their output joins the main AARs.
        Path jetified = work.resolve("jetified");
        delete(jetified);
        Files.createDirectories(jetified);
        if (!toJetify.isEmpty()) {
            Set<FileMapping> mappings = new LinkedHashSet<>();
            List<Path> outs = new ArrayList<>();
            for (Path in : toJetify) {
                Path out = jetified.resolve(in.getFileName());
                mappings.add(new FileMapping(in.toFile(), out.toFile()));
                outs.add(out);
            }
            // Converts each input to its file of the same name under jetified, using the
            // jetifier's default configuration.
            Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
                    .transform2(mappings, true, false);
            // Jetified outputs go ahead of the listed main AARs, so they take the lowest numeric
            // prefixes.
            List<Path> all = new ArrayList<>(outs);
            all.addAll(mainAars);
            mainAars = all;
        }

        // Base command: -f overwrites existing output, -m puts R.java in package directories under
        // -J, and --auto-add-overlay lets later -S dirs add new resources; without an aapt key,
        // aapt is looked up on the PATH.
        List<String> aapt = new ArrayList<>(Arrays.asList(a.getOrDefault("aapt", "aapt"), "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", a.get("framework"), "-S", appRes.toString()));
        Set<String> extraPackages = new LinkedHashSet<>();
        // A one-element array so unpackJar can record the first .class entry written across all
        // calls.
        String[] firstClass = {null};
        int n = 0;
        for (Path aar : mainAars) {
            // A three-digit running index keeps each artifact's resource dir distinct, e.g. the
            // third artifact lib.aar gets "002-lib"; n carries on into the apklib loop.
            String name = String.format("%03d-%s", n++, aar.getFileName().toString().replaceAll("\\.(aar|jar)$", ""));
            // A plain jar only contributes classes, so it gets no resource dir and no -S.
            if (aar.toString().endsWith(".jar")) {
                unpackJar(Files.readAllBytes(aar), classes, firstClass);
                continue;
            }
            Path resOut = workRes.resolve(name);
            boolean hasRes = false;
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String en = e.getName();
                    if (e.isDirectory()) continue;
                    byte[] data = z.getInputStream(e).readAllBytes();
                    // classes.jar and every jar under libs/ are flattened into the same class dir.
                    if (en.equals("classes.jar") || (en.startsWith("libs/") && en.endsWith(".jar"))) {
                        unpackJar(data, classes, firstClass);
                    } else if (en.startsWith("res/")) {
                        hasRes = true;
                        writeRes(resOut.resolve(en.substring(4)), en, data);
                    } else if (en.startsWith("assets/")) {
                        Path t = workAssets.resolve(en.substring(7));
                        if (!Files.exists(t)) write(t, data);
                    } else if (en.equals("AndroidManifest.xml")) {
                        String p = packageOf(new String(data, StandardCharsets.UTF_8));
                        // Skips a library declaring the app's own package, which the main manifest
                        // already covers; the LinkedHashSet drops repeats and keeps first-seen
                        // order.
                        if (p != null && !p.equals(appPackage)) extraPackages.add(p);
                    }
                }
            }
            // -S is added only when the AAR had res entries, since otherwise resOut was never
            // created.
            if (hasRes) {
                aapt.add("-S");
                aapt.add(resOut.toString());
            }
        }
        for (Path aar : testAars) {
            // Test artifacts contribute classes only; a throwaway array keeps their classes out of
            // the marker.
            if (aar.toString().endsWith(".jar")) continue;
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String en = e.getName();
                    if (en.equals("classes.jar") || (en.startsWith("libs/") && en.endsWith(".jar"))) {
                        unpackJar(z.getInputStream(e).readAllBytes(), testClasses, new String[1]);
                    }
                }
            }
        }
        // ViewPagerIndicator: served only as an apklib (source + res) on the support library; moved to AndroidX here.
        for (Path lib : apklibs) {
            Path resOut = workRes.resolve(String.format("%03d-%s", n++, lib.getFileName().toString().replace(".apklib", "")));
            try (ZipFile z = new ZipFile(lib.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String en = e.getName();
                    if (e.isDirectory()) continue;
                    byte[] data = z.getInputStream(e).readAllBytes();
                    if (en.startsWith("src/") && en.endsWith(".java")) {
                        // Moves the support-library imports to their AndroidX packages and renames
                        // the divider method call, so the sources compile against AndroidX.
                        String src = new String(data, StandardCharsets.UTF_8)
                                .replace("android.support.v4.view.ViewPager", "androidx.viewpager.widget.ViewPager")
                                .replace("android.support.v4.view.PagerAdapter", "androidx.viewpager.widget.PagerAdapter")
                                .replace("android.support.v4.view.MotionEventCompat", "androidx.core.view.MotionEventCompat")
                                .replace("android.support.v4.view.ViewConfigurationCompat", "androidx.core.view.ViewConfigurationCompat")
                                .replace("hasDividerBeforeChildAt", "hasIcsDividerBeforeChildAt");
                        write(vpiDir.resolve(en.substring(4)), src.getBytes(StandardCharsets.UTF_8));
                    } else if (en.startsWith("res/")) {
                        writeRes(resOut.resolve(en.substring(4)), en, data);
                    } else if (en.equals("AndroidManifest.xml")) {
                        extraPackages.add(packageOf(new String(data, StandardCharsets.UTF_8)));
                    }
                }
            }
            aapt.add("-S");
            aapt.add(resOut.toString());
        }
        // -A is the merged assets, -J the R.java root, and -F the resource apk to write.
        aapt.addAll(Arrays.asList("-A", workAssets.toString(), "-J", rDir.toString(), "-F", apk.toString()));
        if (!extraPackages.isEmpty()) {
            aapt.add("--extra-packages");
            // aapt takes the library packages as one colon-separated list and writes an R class
            // for each.
            aapt.add(String.join(":", extraPackages));
        }
        // The full command is saved so a failed run can be repeated by hand; the error message
        // points to this file.
        Files.write(work.resolve("aapt-command.txt"), String.join(" ", aapt).getBytes(StandardCharsets.UTF_8));
        Process p;
        try {
            p = new ProcessBuilder(aapt).inheritIO().start();
        } catch (IOException e) {
            throw new IOException("aapt could not be started: install the apt packages aapt and android-framework-res", e);
        }
        if (p.waitFor() != 0) {
            System.err.println("[aar-prep] aapt failed: " + work.resolve("aapt-command.txt"));
            System.exit(1);
        }
        // The marker holds the first class path relative to the class dir, which the up-to-date
        // check looks for.
        Files.write(marker, (firstClass[0] == null ? "" : firstClass[0]).getBytes(StandardCharsets.UTF_8));
        Files.write(stampFile, fp.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("[aar-prep] " + mainAars.size() + " main, " + testAars.size() + " test artifacts; R for "
                + appPackage + " and " + extraPackages.size() + " library packages");
    }

    static void writeRes(Path t, String en, byte[] data) throws IOException {
        if (en.matches("res/values[^/]*/[^/]+\\.xml")) {
            String x = new String(data, StandardCharsets.UTF_8);
            // aapt v1 does not know <id name=".."/> in values files.
            x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            // aapt v1 refuses a format on framework attributes inside declare-styleable.
            x = x.replaceAll("(<attr[^>]*name=\"android:[^\"]+\"[^>]*?)\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("(<attr)\\s+format=\"[^\"]*\"([^>]*name=\"android:[^\"]+\")", "$1$2");
            data = x.getBytes(StandardCharsets.UTF_8);
        }
        write(t, data);
    }

    static void unpackJar(byte[] jar, Path dir, String[] first) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String en = e.getName();
                // Skips jar manifests, module descriptors, multi-release copies and signature
                // files, which would otherwise clash or overwrite each other when jars are
                // flattened together.
                if (e.isDirectory() || en.equals("META-INF/MANIFEST.MF") || en.endsWith("module-info.class")
                        || en.startsWith("META-INF/versions/") || en.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
                byte[] data = z.readAllBytes();
                Path t = dir.resolve(en);
                // The first write of a service path this run replaces any file left from an
                // earlier run; later jars with the same path append after a newline.
                if (en.startsWith("META-INF/services/") && !services.add(t) && Files.exists(t)) {
                    Files.write(t, ("\n" + new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
                } else {
                    write(t, data);
                }
                if (first[0] == null && en.endsWith(".class")) first[0] = en;
            }
        }
    }

    static String packageOf(String manifest) {
        // Takes the first package="..." anywhere in the text, or null if there is none.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
        return m.find() ? m.group(1) : null;
    }

    static List<Path> readList(Path f) throws IOException {
        if (!Files.exists(f)) return new ArrayList<>();
        // Entries are split on the platform path separator, ':' on Unix; empty pieces are skipped,
        // and a missing file means an empty list.
        String s = new String(Files.readAllBytes(f), StandardCharsets.UTF_8).trim();
        List<Path> r = new ArrayList<>();
        for (String p : s.split(File.pathSeparator)) if (!p.isEmpty()) r.add(Paths.get(p));
        return r;
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorted so jetify order, numbering and the fingerprint are stable between runs.
            return s.sorted().collect(Collectors.toList());
        }
    }

    @SafeVarargs
    static List<Path> concat(List<Path>... lists) {
        List<Path> r = new ArrayList<>();
        for (List<Path> l : lists) r.addAll(l);
        return r;
    }

    static String stamp(Path p) throws IOException {
        // Path, size and modification millis; content changes that keep all three the same go
        // unnoticed.
        return p + " " + Files.size(p) + " " + Files.getLastModifiedTime(p).toMillis();
    }

    static void write(Path t, byte[] data) throws IOException {
        Files.createDirectories(t.getParent());
        Files.write(t, data);
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                write(to.resolve(from.relativize(p).toString()), Files.readAllBytes(p));
            }
        }
    }

    static void delete(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order visits children before their parent directory, so each directory is
            // empty when it is deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
