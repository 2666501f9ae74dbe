// Build step run by the pom (exec, phase generate-sources) with the JDK's single-file launcher.
// 1. Copies src/main/java into target/app-src, less the files listed in build/excluded.txt.
// 2. Unpacks each AAR listed in target/aars.txt: its classes go into target/classes, its res/ into one aapt run.
// 3. Runs Debian's aapt v1 over src/main/res and the AARs' res/: resources apk, com.zalrano.hydrocoach.R and
//    one R class per library package holding that library's symbols with the final ids.
// 4. Writes com/android/tools/test_config.properties for Robolectric.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class Prep {
    /**
     * All paths are relative to the working directory, so the step has to run from the project
     * root where build/, src/ and target/ sit.
     */
    static final Path TARGET = Paths.get("target");
    static final String APP_PACKAGE = "com.zalrano.hydrocoach";
    /**
     * fixRes deletes resource directories whose -vN qualifier is above this number, so layout-v31
     * goes and values-v29 stays.
     */
    static final int MAX_API = 29;

    public static void main(String[] args) throws Exception {
        // The order matters: unpackAars fills the res directories and library packages that the
        // next two steps take, and writeLibraryRs reads the target/aapt/R.txt that aapt writes.
        copySources();
        List<Path> resDirs = new ArrayList<>();
        Map<Path, String> libPackages = new LinkedHashMap<>();
        unpackAars(resDirs, libPackages);
        runAapt(resDirs);
        writeLibraryRs(libPackages);
        writeTestConfig();
    }

    static void copySources() throws IOException {
        Set<String> excluded = new HashSet<>();
        Path list = Paths.get("build/excluded.txt");
        if (Files.exists(list)) {
            for (String line : Files.readAllLines(list)) {
                // Anything from # to the end of the line is a comment. Entries are paths relative
                // to src/main/java with forward slashes, e.g. com/x/Foo.java.
                String path = line.replaceAll("#.*", "").trim();
                if (!path.isEmpty()) excluded.add(path);
            }
        }
        Path src = Paths.get("src/main/java"), out = TARGET.resolve("app-src");
        // The copy is rebuilt from scratch on every run, so deleted or newly excluded sources do
        // not stay behind.
        deleteTree(out);
        int copied = 0;
        Set<String> seen = new HashSet<>();
        try (Stream<Path> files = Files.walk(src)) {
            for (Path p : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Backslashes become slashes so that Windows paths match the forward-slash entries
                // of the list.
                String rel = src.relativize(p).toString().replace('\\', '/');
                // seen collects the exclusions that matched a real file. The rest are reported
                // below as stale, only as a warning.
                if (excluded.contains(rel)) { seen.add(rel); continue; }
                Path dest = out.resolve(rel);
                Files.createDirectories(dest.getParent());
                Files.copy(p, dest);
                copied++;
            }
        }
        excluded.removeAll(seen);
        for (String stale : excluded) System.out.println("[prep] WARN excluded.txt names a missing file: " + stale);
        System.out.println("[prep] sources: " + copied + " copied, " + seen.size() + " left out (build/excluded.txt)");
    }

    static void unpackAars(List<Path> resDirs, Map<Path, String> libPackages) throws IOException {
        Path listFile = TARGET.resolve("aars.txt");
        // A missing or blank list means no AARs. Entries are joined by the platform path
        // separator, ':' on Unix and ';' on Windows.
        String content = Files.exists(listFile) ? Files.readString(listFile).trim() : "";
        Path aarsDir = TARGET.resolve("aars"), classes = TARGET.resolve("classes");
        Files.createDirectories(classes);
        int n = 0;
        for (String entry : content.isEmpty() ? new String[0] : content.split(File.pathSeparator)) {
            Path aar = Paths.get(entry);
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            // The running index keeps AARs with the same file name apart and follows list order: a
            // third entry foo.aar unpacks to 002-foo.
            Path dir = aarsDir.resolve(String.format("%03d-%s", n++, name));
            Path stamp = dir.resolve(".unpacked");
            // The stamp is written last, so an interrupted unpack has none and is redone from a
            // cleared directory. A stamped directory goes straight to collecting res and the
            // package.
            if (!Files.exists(stamp)) {
                deleteTree(dir);
                unzip(aar, dir, null);
                Path jar = dir.resolve("classes.jar");
                if (Files.exists(jar)) unzip(jar, classes, e -> e.endsWith(".class") || !e.contains("META-INF"));
                Path libs = dir.resolve("libs");
                if (Files.isDirectory(libs)) {
                    try (Stream<Path> s = Files.list(libs)) {
                        for (Path l : s.filter(x -> x.toString().endsWith(".jar")).collect(Collectors.toList()))
                            unzip(l, classes, e -> e.endsWith(".class"));
                    }
                }
                fixRes(dir.resolve("res"));
                Files.writeString(stamp, aar.toString());
            }
            Path res = dir.resolve("res");
            // Only a res tree holding at least one regular file is passed to aapt.
            if (Files.isDirectory(res) && hasFiles(res)) resDirs.add(res);
            Path manifest = dir.resolve("AndroidManifest.xml");
            // A library gets an R only when it has both its manifest and an R.txt. The package is
            // the first package="..." found in the manifest text.
            if (Files.exists(manifest) && Files.exists(dir.resolve("R.txt"))) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                // Keyed by the R.txt path, so two AARs declaring the same package both feed that
                // package's R.
                if (m.find()) libPackages.put(dir.resolve("R.txt"), m.group(1));
            }
        }
        System.out.println("[prep] AARs: " + n + " unpacked, " + resDirs.size() + " with res/");
    }

    /** Rewrites the unpacked copies that aapt v1 can't read. */
    static void fixRes(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> dirs = Files.list(res)) {
            for (Path d : dirs.collect(Collectors.toList())) {
                // Only the first -vN in the directory name is checked. drawable-v21 survives,
                // while layout-v31 is removed with its files.
                Matcher v = Pattern.compile("-v(\\d+)").matcher(d.getFileName().toString());
                if (v.find() && Integer.parseInt(v.group(1)) > MAX_API) { deleteTree(d); continue; }
                // Qualified directories such as values-de count as values directories too.
                boolean values = d.getFileName().toString().startsWith("values");
                try (Stream<Path> files = Files.list(d)) {
                    for (Path f : files.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                        String s = Files.readString(f), t = s;
                        if (values) {
                            // Both forms of a bare id element, self-closed or empty, become an
                            // item of type id.
                            t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                            t = t.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                            // Android attributes that are redeclared lose their format attribute,
                            // in either attribute order.
                            t = t.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"")
                                    .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
                            // A percentage dimen becomes a fraction item: <dimen
                            // name="w">50%</dimen> turns into <item name="w" type="dimen"
                            // format="fraction">50%</item>.
                            t = t.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>",
                                    "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                        } else {
                            // Outside the values directories, every "@id/ reference becomes an
                            // "@+id/ declaration, so aapt creates ids that a file only refers to.
                            t = t.replace("\"@id/", "\"@+id/");
                        }
                        // A file is rewritten only when a replacement matched, so untouched files
                        // stay as unpacked.
                        if (!t.equals(s)) Files.writeString(f, t);
                    }
                }
            }
        }
    }

    static void runAapt(List<Path> libRes) throws Exception {
        Path gen = TARGET.resolve("generated-sources/aapt"), out = TARGET.resolve("aapt");
        // Generated sources are cleared so that R classes of packages no longer present disappear.
        // The apk in target/aapt is overwritten through -f.
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(out);
        // -m puts R.java under package directories in gen. --auto-add-overlay accepts resources
        // found only in later -S directories. --output-text-symbols writes the final R.txt into
        // target/aapt, and --custom-package puts the R class in the app package.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", "src/main/AndroidManifest.xml",
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "--output-text-symbols", out.toString(),
                "-F", out.resolve("resources.ap_").toString(), "--custom-package", APP_PACKAGE));
        // src/main/res is the first -S, and aapt v1 lets the leftmost directory win a name clash.
        // So app resources override library ones, and earlier aars.txt entries override later
        // ones.
        if (Files.isDirectory(Paths.get("src/main/res"))) { cmd.add("-S"); cmd.add("src/main/res"); }
        for (Path r : libRes) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(Paths.get("src/main/assets"))) { cmd.add("-A"); cmd.add("src/main/assets"); }
        // inheritIO shows aapt's messages in the build log. A nonzero exit throws, which stops the
        // step before any library R is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    /** One R class per library package: the symbols of its R.txt, with the ids of the final table. */
    static void writeLibraryRs(Map<Path, String> libPackages) throws IOException {
        Map<String, String> finalIds = new HashMap<>();
        // An R.txt line is type, class, name, value. Splitting into at most four fields keeps an
        // array value in one piece, e.g. int[] styleable Foo { 0x7f010000, 0x7f010001 }.
        for (String line : Files.readAllLines(TARGET.resolve("aapt/R.txt"))) {
            String[] f = line.split(" ", 4);
            // Keyed by class and name, e.g. "string app_name", with the whole final line as the
            // value.
            if (f.length == 4) finalIds.put(f[1] + " " + f[2], line);
        }
        // TreeMaps sort packages and nested classes by name, so each generated file comes out in a
        // fixed order.
        Map<String, Map<String, List<String>>> byPackage = new TreeMap<>();
        for (Map.Entry<Path, String> e : libPackages.entrySet()) {
            // The app package already gets its R from aapt.
            if (e.getValue().equals(APP_PACKAGE)) continue;
            Map<String, List<String>> types = byPackage.computeIfAbsent(e.getValue(), k -> new TreeMap<>());
            for (String line : Files.readAllLines(e.getKey())) {
                String[] f = line.split(" ", 4);
                if (f.length < 4) continue;
                String fin = finalIds.get(f[1] + " " + f[2]);
                // A library symbol missing from the final table is left out of the library R.
                if (fin == null) continue;
                String[] ff = fin.split(" ", 4);
                // Type, class, name and value all come from the final line, so the ids match the
                // resources apk. The array example becomes public static final int[] Foo = new
                // int[]{ 0x7f010000, 0x7f010001 };.
                String decl = "public static final " + ff[0] + " " + ff[2] + " = " + (ff[0].equals("int[]") ? "new int[]" + ff[3] : ff[3]) + ";";
                List<String> list = types.computeIfAbsent(ff[1], k -> new ArrayList<>());
                // Several AARs sharing a package can yield the same declaration, which is kept
                // once.
                if (!list.contains(decl)) list.add(decl);
            }
        }
        for (Map.Entry<String, Map<String, List<String>>> pkg : byPackage.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + pkg.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, List<String>> type : pkg.getValue().entrySet()) {
                sb.append("  public static final class ").append(type.getKey()).append(" {\n");
                for (String d : type.getValue()) sb.append("    ").append(d).append('\n');
                sb.append("  }\n");
            }
            sb.append("}\n");
            // Written under the same generated-sources root that aapt used for the app R.
            Path file = TARGET.resolve("generated-sources/aapt").resolve(pkg.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb.toString());
        }
        System.out.println("[prep] R classes: " + APP_PACKAGE + " and " + byPackage.size() + " library packages");
    }

    static void writeTestConfig() throws IOException {
        Path file = TARGET.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(file.getParent());
        // Absolute paths keep the properties usable whatever directory the tests start in.
        Path base = Paths.get("").toAbsolutePath();
        Files.writeString(file, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + base.resolve("target/aapt/resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    interface NameFilter { boolean accept(String name); }

    /**
     * A null filter takes every file entry. Directory entries are always skipped, and parent
     * directories are created as files need them.
     */
    static void unzip(Path zip, Path dest, NameFilter filter) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || (filter != null && !filter.accept(e.getName()))) continue;
                // Entries whose normalized path resolves outside dest, such as ../x, are skipped.
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) continue;
                Files.createDirectories(out.getParent());
                // Existing files are replaced, so later archives overwrite earlier ones.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static boolean hasFiles(Path dir) throws IOException {
        // True as soon as a regular file is found at any depth.
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order visits children before their parent, so each directory is already
            // empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
