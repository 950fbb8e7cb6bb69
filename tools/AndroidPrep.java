import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Build step run by exec-maven-plugin as a JDK single-file program: {@code java tools/AndroidPrep.java k=v ...}.
 *
 * <ol>
 *   <li>unpacks every AAR listed in {@code aars} (written by dependency:build-classpath): res/, assets/,
 *       AndroidManifest.xml into {@code out}/aars/NAME/, and the classes of classes.jar + libs/*.jar into
 *       {@code classes} (test-only AARs from {@code testAars} into {@code testClasses});</li>
 *   <li>builds the framework shim (package id 0x01: framework symbols newer than Debian's API 29
 *       framework-res.apk) with {@code aapt package -x};</li>
 *   <li>runs {@code aapt package -m} once: R.java for the app package into {@code gen}, and all resources
 *       (app first, then AARs as overlays) into {@code out}/resources.ap_; then an R class for every AAR
 *       package whose nested classes extend the app's (see {@link #writeThinR}; thinR=false instead passes
 *       --extra-packages so that aapt writes a full R per package);</li>
 *   <li>writes {@code testClasses}/com/android/tools/test_config.properties for Robolectric.</li>
 * </ol>
 * Does nothing when no input changed since the last run (so javac is not forced to recompile).
 */
public class AndroidPrep {
    /**
     * Arguments as key=value; a later duplicate key wins, and an argument without '=' makes
     * substring throw.
     */
    static Map<String, String> a = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String s : args) {
            int i = s.indexOf('=');
            a.put(s.substring(0, i), s.substring(i + 1));
        }
        Path out = p("out"), gen = p("gen"), classes = p("classes"), testClasses = p("testClasses");
        List<Path> aars = list(p("aars")), testAars = list(p("testAars"));
        Path manifest = p("manifest"), res = p("res"), assets = p("assets"), shim = p("shim");
        Path apk = out.resolve("resources.ap_");
        Path config = testClasses.resolve("com/android/tools/test_config.properties");

        // ---- up-to-date check ------------------------------------------------------------------
        List<Path> inputs = new ArrayList<>(aars);
        inputs.addAll(testAars);
        for (Path dir : List.of(res, assets, shim)) inputs.addAll(tree(dir));
        inputs.add(manifest);
        inputs.add(p("self"));
        // The fingerprint holds the arguments plus the path, size and modification time of every
        // input that exists. A missing input adds nothing, so creating or removing one changes the
        // stamp, but an edit that keeps both size and time goes unseen.
        StringBuilder fp = new StringBuilder(String.join("|", args));
        for (Path f : inputs) {
            if (Files.exists(f)) fp.append('|').append(f).append(':').append(Files.size(f)).append(':')
                    .append(Files.getLastModifiedTime(f).toMillis());
        }
        String stamp = hex(MessageDigest.getInstance("SHA-256").digest(fp.toString().getBytes(StandardCharsets.UTF_8)));
        Path stampFile = out.resolve("inputs.sha256");
        // Outputs are checked as well as the stamp, so deleting gen, the apk, the config or the
        // .aar-classes marker forces a full run even with unchanged inputs.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp) && Files.exists(apk)
                && Files.exists(config) && Files.exists(gen) && Files.exists(classes.resolve(".aar-classes"))) {
            return; // up to date
        }

        // ---- 1. unpack AARs ----------------------------------------------------------------------
        Path aarDir = out.resolve("aars");
        // Cleared so that AARs dropped since the last run leave no res behind and the -2, -3
        // suffixes start afresh. The classes directory is not cleared, so their classes stay.
        deleteTree(aarDir);
        List<Path> resDirs = new ArrayList<>();
        List<Path> assetDirs = new ArrayList<>();
        LinkedHashSet<String> packages = new LinkedHashSet<>();
        int fixes = 0;
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = aarDir.resolve(name);
            // E.g. two core-1.0.aar files unpack to core-1.0 and core-1.0-2; the sorted list keeps
            // which gets which stable.
            for (int i = 2; Files.exists(dir); i++) dir = aarDir.resolve(name + "-" + i); // same file name, other group
            unpackAar(aar, dir, classes);
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            if (Files.isDirectory(dir.resolve("assets"))) assetDirs.add(dir.resolve("assets"));
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            if (pkg != null) packages.add(pkg);
        }
        // Runs once every AAR is unpacked, because macros are pooled across all res dirs. Test
        // AARs are unpacked after this and get no rewriting.
        fixes = aapt1Compat(resDirs);
        for (Path aar : testAars) unpackAar(aar, aarDir.resolve("test").resolve(aar.getFileName().toString()), testClasses);
        Files.createDirectories(classes);
        Files.writeString(classes.resolve(".aar-classes"), "classes of " + aars.size() + " AARs\n");

        // ---- 2. framework shim -------------------------------------------------------------------
        Path shimApk = out.resolve("framework-shim.apk");
        // This -x call must stay the first aapt call of a run: aapt() clears the log when it sees
        // -x.
        aapt(List.of("package", "-f", "-x", "-M", shim.resolve("AndroidManifest.xml").toString(),
                "-S", shim.resolve("res").toString(), "-F", shimApk.toString()));

        // ---- 3. R.java + resources.ap_ -----------------------------------------------------------
        deleteTree(gen);
        Files.createDirectories(gen);
        // --auto-add-overlay lets a later -S dir add resources missing from earlier ones instead
        // of failing; the app's res goes first, the AAR dirs after it.
        List<String> cmd = new ArrayList<>(List.of("package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", a.get("framework"), "-I", shimApk.toString(),
                "-J", gen.toString(), "-F", apk.toString()));
        if (Files.isDirectory(res)) cmd.addAll(List.of("-S", res.toString()));
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        for (Path r : assetDirs) cmd.addAll(List.of("-A", r.toString()));
        String appPackage = manifestPackage(manifest);
        // The app's own R comes from aapt; without this removal a thin R in the app package would
        // overwrite it.
        packages.remove(appPackage);
        for (String s : a.getOrDefault("skipR", "").split(",")) packages.remove(s); // R.java kept in the sources
        // Only the exact value false turns thin R classes off; absent or any other value keeps
        // them.
        boolean thinR = !"false".equals(a.get("thinR"));
        if (!thinR && !packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        aapt(cmd);
        if (thinR) writeThinR(gen, appPackage, packages);

        // ---- 4. Robolectric build-system config ------------------------------------------------
        Files.createDirectories(config.getParent());
        Properties props = new Properties();
        props.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
        props.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
        props.setProperty("android_custom_package", a.getOrDefault("package", manifestPackage(manifest)));
        try (Writer w = Files.newBufferedWriter(config)) {
            props.store(w, "generated by tools/AndroidPrep.java");
        }
        // Written only after every step succeeded, so a run that throws keeps the old stamp and is
        // redone next time.
        Files.writeString(stampFile, stamp);
        System.out.println("[android-prep] " + aars.size() + " AARs (" + resDirs.size() + " with res), "
                + (packages.size() + 1) + " R classes, " + fixes + " AAR res files rewritten for aapt1, " + apk);
    }

    static final java.util.regex.Pattern MACRO =
            java.util.regex.Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*", java.util.regex.Pattern.DOTALL);
    static final java.util.regex.Pattern MACRO_REF = java.util.regex.Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    static final java.util.regex.Pattern PLUS_ID = java.util.regex.Pattern.compile("\"@\\+id/([A-Za-z0-9_.]+)\"");
    static final java.util.regex.Pattern DECLARED_ID = java.util.regex.Pattern.compile(
            "<(?:id\\s[^>]*?name=\"([^\"]+)\"|item\\s(?=[^>]*type=\"id\")[^>]*?name=\"([^\"]+)\")");
    static final java.util.regex.Pattern FRAMEWORK_ATTR_TAG =
            java.util.regex.Pattern.compile("<attr\\s[^>]*name=\"android:[^\"]*\"[^>]*>");

    /**
     * AAR resources are written for aapt2; Debian's aapt is aapt1. In the AARs' res/ XML files this:
     * <ul>
     *   <li>rewrites {@code <id name="x"/>} to {@code <item type="id" name="x"/>} ("Found tag id where item is expected");</li>
     *   <li>drops {@code format="..."} from {@code <attr name="android:...">} (a framework attr re-declared in a
     *       declare-styleable: "Attribute "android:x" has already been defined");</li>
     *   <li>expands aapt2 macros: removes {@code <macro name="m">body</macro>} and replaces every {@code @macro/m}
     *       by its body (material 1.11: "Found tag macro where item is expected");</li>
     *   <li>rewrites a fraction dimen {@code <dimen name="x">30%</dimen>} to
     *       {@code <item name="x" type="dimen" format="fraction">30%</item>} ("Fraction types not allowed");</li>
     *   <li>declares every {@code @+id/x} of a res dir in res/values/aapt1-ids.xml: aapt2 accepts {@code @id/x}
     *       before the {@code @+id/x} that defines it, aapt1 does not ("No resource found ... '@id/x'").</li>
     * </ul>
     * Returns the number of files changed.
     */
    static int aapt1Compat(List<Path> resDirs) throws IOException {
        // Collected before any aapt1-ids.xml is written, so the generated files are never
        // rewritten below.
        List<Path> files = new ArrayList<>();
        for (Path res : resDirs) {
            for (Path f : tree(res)) if (f.toString().endsWith(".xml")) files.add(f);
        }
        for (Path res : resDirs) {
            // Ids are gathered per res dir: an @+id of one AAR does not count as declared for
            // another.
            TreeSet<String> ids = new TreeSet<>();
            Set<String> declared = new HashSet<>();
            for (Path f : tree(res)) {
                if (!f.toString().endsWith(".xml")) continue;
                String text = Files.readString(f);
                java.util.regex.Matcher m = PLUS_ID.matcher(text);
                while (m.find()) ids.add(m.group(1));
                m = DECLARED_ID.matcher(text);
                while (m.find()) declared.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            // Ids already declared are dropped so the new file does not declare them a second
            // time.
            ids.removeAll(declared);
            if (ids.isEmpty()) continue;
            StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (String id : ids) x.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
            Files.createDirectories(res.resolve("values"));
            Files.writeString(res.resolve("values/aapt1-ids.xml"), x.append("</resources>\n"));
        }
        Map<String, String> macros = new HashMap<>();
        // Every macro of every AAR is read before any file changes, so a reference can use a macro
        // from another AAR. On a repeated name the file read last wins.
        for (Path f : files) {
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            java.util.regex.Matcher m = MACRO.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        int n = 0;
        for (Path f : files) {
            String s = Files.readString(f), t = s;
            // Tag rewrites touch only values* files; macro references are expanded in every XML
            // file.
            if (f.getParent().getFileName().toString().startsWith("values")) {
                t = t.replaceAll("<id(\\s[^>]*?)/>", "<item type=\"id\"$1/>");
                t = t.replaceAll("<id(\\s[^>]*?)>([^<]*)</id>", "<item type=\"id\"$1>$2</item>");
                t = replace(FRAMEWORK_ATTR_TAG, t, m -> m.group().replaceAll("\\sformat=\"[^\"]*\"", ""));
                t = MACRO.matcher(t).replaceAll("");
                t = t.replaceAll("<dimen(\\s+name=\"[^\"]+\")\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>",
                        "<item$1 type=\"dimen\" format=\"fraction\">$2</item>");
            }
            // Repeated passes expand macros whose bodies use other macros. A chain deeper than
            // ten, or a cycle, leaves @macro/ text in the file.
            for (int depth = 0; depth < 10 && t.contains("@macro/"); depth++) {
                t = replace(MACRO_REF, t, m -> {
                    String body = macros.get(m.group(1));
                    if (body == null) throw new IllegalStateException("undefined @macro/" + m.group(1) + " in " + f);
                    return body;
                });
            }
            if (!t.equals(s)) {
                Files.writeString(f, t);
                n++;
            }
        }
        return n;
    }

    static String replace(java.util.regex.Pattern p, String s, java.util.function.Function<java.util.regex.Matcher, String> f) {
        java.util.regex.Matcher m = p.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(f.apply(m)));
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * aapt's --extra-packages writes, for every AAR package, a full copy of the app's R (all resources of the
     * app and every AAR): 48 copies of 45k lines with material, 16 s of javac at every recompile. The same
     * ids are reached through thin subclasses instead: {@code androidx.core.R.attr extends <app>.R.attr}. AAR
     * bytecode's {@code getstatic androidx/core/R$attr.lStar} resolves through the superclass (JVMS 5.4.3.2),
     * and javac accepts {@code androidx.core.R.id.x} as a constant. Pass thinR=false for aapt's full copies.
     */
    static void writeThinR(Path gen, String appPackage, Collection<String> packages) throws IOException {
        Path appR = gen.resolve(appPackage.replace('.', '/')).resolve("R.java");
        String src = Files.readString(appR);
        List<String> types = new ArrayList<>();
        // Nested class names are taken from aapt's text before final is removed from it.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("public static final class (\\w+) \\{").matcher(src);
        while (m.find()) types.add(m.group(1));
        // The app's nested R classes lose final so the thin classes can extend them; their fields
        // stay static final and so remain constants.
        Files.writeString(appR, src.replaceAll("public static final class (\\w+) \\{", "public static class $1 {"));
        for (String pkg : packages) {
            StringBuilder r = new StringBuilder("/* generated by tools/AndroidPrep.java: ids of ").append(appPackage)
                    .append(".R */\npackage ").append(pkg).append(";\n\npublic final class R {\n");
            for (String t : types) {
                // E.g. in package androidx.core: public static final class attr extends
                // com.example.app.R.attr {}
                r.append("    public static final class ").append(t).append(" extends ").append(appPackage)
                        .append(".R.").append(t).append(" {}\n");
            }
            Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, r.append("}\n"));
        }
    }

    static Path p(String key) {
        String v = a.get(key);
        // A missing key gives a path that normally does not exist, so list, tree and Files.exists
        // treat that input as absent instead of failing on null.
        return v == null ? Paths.get("/nonexistent-" + key) : Paths.get(v).toAbsolutePath().normalize();
    }

    /** Path list file written by dependency:build-classpath (may be absent or empty). */
    static List<Path> list(Path file) throws IOException {
        List<Path> r = new ArrayList<>();
        if (!Files.exists(file)) return r;
        for (String s : Files.readString(file).trim().split(File.pathSeparator)) {
            if (!s.isBlank()) r.add(Paths.get(s.trim()));
        }
        // Sorted so the fingerprint, the unpack order and the -N suffixes do not depend on the
        // order in the file.
        Collections.sort(r);
        return r;
    }

    static void unpackAar(Path aar, Path dir, Path classes) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // Classes of all AARs share one directory; with REPLACE_EXISTING the AAR later in
                // sorted order wins a clash.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    // The nested stream reads the current entry of zin as a jar. close is
                    // overridden so nothing closing it can end the outer AAR stream.
                    unpackJar(new ZipInputStream(zin) {
                        @Override public void close() { /* keep the outer stream open */ }
                    }, classes);
                } else if (n.startsWith("res/") || n.startsWith("assets/") || n.equals("AndroidManifest.xml")) {
                    Path t = safe(dir, n);
                    Files.createDirectories(t.getParent());
                    Files.copy(zin, t, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void unpackJar(ZipInputStream jar, Path classes) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            // These are skipped: copies from different jars would overwrite one another in the
            // shared directory, and only the base classes are kept.
            if (e.isDirectory() || n.equals("module-info.class") || n.startsWith("META-INF/versions/")
                    || n.equals("META-INF/MANIFEST.MF")) continue;
            Path t = safe(classes, n);
            Files.createDirectories(t.getParent());
            Files.copy(jar, t, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static Path safe(Path dir, String name) {
        // Normalizing first makes a name with .. point outside dir, which startsWith then rejects.
        // dir must itself be normalized for that test to hold.
        Path t = dir.resolve(name).normalize();
        if (!t.startsWith(dir)) throw new IllegalArgumentException("bad zip entry " + name);
        return t;
    }

    static String manifestPackage(Path manifest) {
        if (!Files.exists(manifest)) return null;
        try {
            String pkg = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(manifest.toFile())
                    .getDocumentElement().getAttribute("package");
            return pkg.isEmpty() ? null : pkg;
        } catch (Exception e) {
            throw new RuntimeException("cannot read " + manifest, e);
        }
    }

    static void aapt(List<String> args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(a.getOrDefault("aapt", "aapt"));
        cmd.addAll(args);
        Path log = p("out").resolve("aapt.log");
        // Cleared only on the shim call, so the log holds every command and output of the latest
        // run.
        if (args.contains("-x")) Files.deleteIfExists(log); // first aapt call of a run
        Files.createDirectories(log.getParent());
        Files.writeString(log, String.join(" ", cmd) + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output is read to the end before waitFor, so aapt cannot block on a full pipe.
        String output = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = pr.waitFor();
        Files.writeString(log, output, StandardOpenOption.APPEND);
        // Harmless noise from symbols that live in the framework shim (see src/main/aapt-shim):
        //   "ResourceType W ... entry index(1607) is beyond type entryCount(1543)"  (lookups fall through to the shim)
        //   "warning: Package not found for resource #01010647"  (android:lStar="94" in a color XML: aapt keeps
        //   the attribute with its id and stores 94 as an int, which TypedArray.getFloat reads back as 94.0)
        // Everything else is shown; the full output is in target/aapt/aapt.log.
        StringBuilder shown = new StringBuilder();
        for (String line : output.split("\n")) {
            if (line.isBlank() || line.contains("ResourceType W")
                    || line.startsWith("warning: Package not found for resource #0101")) continue;
            shown.append(line).append('\n');
        }
        if (shown.length() > 0) System.out.print(shown);
        if (rc != 0) throw new IllegalStateException("aapt failed (" + rc + "): " + String.join(" ", cmd));
    }

    static List<Path> tree(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (var s = Files.walk(dir)) {
            return s.filter(Files::isRegularFile).sorted().toList();
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var s = Files.walk(dir)) {
            // Reverse order deletes children before the directory that holds them.
            for (Path f : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(f);
        }
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        // A negative byte formats as unsigned: -1 gives ff, so each byte gives exactly two digits.
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
