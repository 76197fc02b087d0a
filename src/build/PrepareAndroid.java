/*
 * Prepares Android library archives for a build that uses aapt v1. Jars of test-only archives go
 * into target/test-classes, jars of main archives go into target/classes, and each main archive's
 * res/ is extracted under target/aar-res. The resource trees are then adjusted in alphabetical
 * order, with state carried from one archive to the next: layout names seen in androidx archives
 * decide which support layouts get renamed, and one set of attr names keeps only the first
 * definition of each. aapt then runs once, and afterwards the generated support R.java files are
 * patched to use the renamed layouts' ids.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build step (generate-sources): unpacks the AAR libraries that Maven copied to target/aar and
 * target/aar-test, puts their classes on the class paths, makes their resources readable by
 * Debian's aapt v1, and runs aapt once to make R and target/resources.ap_.
 */
public class PrepareAndroid {
    /**
     * Relative to the working directory, like the src/main paths below, so the tool must run from
     * the project root.
     */
    static final Path TARGET = Paths.get("target");
    /**
     * Passed to aapt with -I as the platform resource package that the app's and libraries'
     * resources compile against, so this path must exist on the build machine.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Added to the base name of a support layout that an androidx layout with the same file name
     * would override, so foo.xml becomes foo_sup.xml.
     */
    static final String SHADOW_SUFFIX = "_sup";

    public static void main(String[] args) throws Exception {
        // The resource tree is rebuilt on every run, so renamed _sup copies and files from earlier
        // runs cannot linger and block a later move.
        Path resRoot = TARGET.resolve("aar-res");
        deleteTree(resRoot);
        // target/aar-test holds every AAR of the test scope: only those not in target/aar are test-only.
        for (Path aar : aars(TARGET.resolve("aar-test"))) {
            // The check uses the file name only, so an archive with the same file name in both
            // folders counts as a main archive here.
            if (!Files.exists(TARGET.resolve("aar").resolve(aar.getFileName()))) {
                unpackClasses(aar, TARGET.resolve("test-classes"));
            }
        }
        // resDirs becomes aapt's list of -S folders in loop order, and packages becomes the
        // --extra-packages list, so each library gets its own R class.
        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // The loop fills all of these. androidxLayouts must be complete before any support archive
        // is reached, definedAttrs spans every archive, and renamedLayouts is used for the R.java
        // patch after aapt.
        Set<String> androidxLayouts = new HashSet<>();
        Set<String> definedAttrs = new HashSet<>();
        Set<String> renamedLayouts = new HashSet<>();
        // Alphabetical order puts androidx before com.android.support before the rest (uCrop).
        for (Path aar : aars(TARGET.resolve("aar"))) {
            // Only a trailing .aar is removed, so lib.aar gives lib. That name is the folder under
            // aar-res and is checked for the prefixes below.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            unpackClasses(aar, TARGET.resolve("classes"));
            Path res = resRoot.resolve(name).resolve("res");
            // Returns "" when the archive has no manifest; then no package is found and none is
            // added.
            String manifest = unpackRes(aar, res);
            // Takes the first package="..." attribute that appears anywhere in the manifest text.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            if (m.find()) {
                packages.add(m.group(1));
            }
            // An archive with no res/ entries has no folder, so it adds no -S entry and no
            // layouts, though its package was already recorded.
            if (!Files.isDirectory(res)) {
                continue;
            }
            // Only androidx archives record layout names and only support archives rename; all
            // other archives go straight to fixValues.
            if (name.startsWith("androidx.")) {
                androidxLayouts.addAll(layoutNames(res));
            } else if (name.startsWith("com.android.support.")) {
                renamedLayouts.addAll(renameShadowedLayouts(res, androidxLayouts));
            }
            // Runs on every archive that has resources, androidx ones included, so attrs from
            // earlier archives in the sorted order are the ones kept.
            fixValues(res, definedAttrs);
            resDirs.add(res);
        }

        // The generated R tree is cleared, so R.java files for packages no longer present are
        // removed.
        Path gen = TARGET.resolve("generated-sources").resolve("r");
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m makes package folders under -J, -F writes the packaged resources, and
        // --auto-add-overlay lets a later -S folder add resources that are not in earlier ones.
        // src/main/res is listed first, so the app's own resources win over a library's resources
        // with the same name.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-J", gen.toString(),
                "-F", TARGET.resolve("resources.ap_").toString(), "-S", "src/main/res"));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        // The assets folder is passed only when it exists.
        if (Files.isDirectory(Paths.get("src/main/assets"))) {
            cmd.add("-A");
            cmd.add("src/main/assets");
        }
        cmd.add("--extra-packages");
        // The packages are joined with colons; the list is empty when no manifest declared a
        // package.
        cmd.add(String.join(":", packages));
        // inheritIO sends aapt's output to this process's console, and a non-zero exit stops the
        // build with an exception.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        // This must come after aapt, because it edits the R.java files that aapt has just written.
        pointSupportLayoutsAtRenamedCopies(gen, renamedLayouts);
    }

    static List<Path> aars(Path dir) throws IOException {
        // A missing folder yields no archives, so that stage is skipped instead of failing.
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> s = Files.list(dir)) {
            // Within one folder, sorting the paths gives file-name order, which sets the
            // processing order in main.
            return s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    /** Copies the contents of classes.jar and libs/*.jar into the given class folder. */
    static void unpackClasses(Path aar, Path out) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                String n = e.getName();
                // Matches the top-level classes.jar plus any jar under libs/. unzip reads the
                // nested jar straight from the current entry's stream.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    unzip(zin, out);
                }
            }
        }
    }

    /** Extracts res/ of the AAR into res and returns the text of its AndroidManifest.xml. */
    static String unpackRes(Path aar, Path res) throws IOException {
        // Stays "" if the archive has no AndroidManifest.xml entry.
        String manifest = "";
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                String n = e.getName();
                if (n.equals("AndroidManifest.xml")) {
                    // readAllBytes reads only the current entry, because ZipInputStream ends each
                    // entry's stream at its boundary.
                    manifest = new String(zin.readAllBytes(), StandardCharsets.UTF_8);
                } else if (n.startsWith("res/") && !e.isDirectory()) {
                    // Removes the four characters of "res/", so res/layout/a.xml lands at
                    // <res>/layout/a.xml.
                    Path f = res.resolve(n.substring(4));
                    Files.createDirectories(f.getParent());
                    Files.copy(zin, f, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return manifest;
    }

    /**
     * This stream is not closed, because closing it would also close the outer archive stream that
     * unpackClasses is still reading.
     */
    static void unzip(InputStream in, Path out) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // META-INF entries are skipped, so jar manifests and signature files never land in the
            // class folder.
            if (e.isDirectory() || n.startsWith("META-INF/")) {
                continue;
            }
            Path f = out.resolve(n);
            Files.createDirectories(f.getParent());
            Files.copy(zin, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static Set<String> layoutNames(Path res) throws IOException {
        Set<String> names = new HashSet<>();
        for (Path f : files(res)) {
            // Any folder whose name starts with layout counts, layout-land or layout-v21 included.
            // The stored name keeps its .xml extension, and the qualifier is ignored.
            if (f.getParent().getFileName().toString().startsWith("layout")) {
                names.add(f.getFileName().toString());
            }
        }
        return names;
    }

    /**
     * aapt v1 has one namespace, so AndroidX's abc_* layouts would replace the support library's
     * own, which name the support widget classes. Those are renamed and referred to by new names.
     */
    static Set<String> renameShadowedLayouts(Path res, Set<String> androidxLayouts) throws IOException {
        Set<String> renamed = new HashSet<>();
        for (Path f : files(res)) {
            String file = f.getFileName().toString();
            // Matches by file name in any layout folder, so layout-v21/x.xml is renamed if any
            // androidx layout folder has x.xml.
            if (f.getParent().getFileName().toString().startsWith("layout") && androidxLayouts.contains(file)) {
                String base = file.replaceAll("\\.xml$", "");
                renamed.add(base);
                // Files.move throws if x_sup.xml already exists; the tree is deleted at the start
                // of each run, so that copy cannot be there.
                Files.move(f, f.resolveSibling(base + SHADOW_SUFFIX + ".xml"));
            }
        }
        // With nothing renamed, no references need rewriting.
        if (renamed.isEmpty()) {
            return renamed;
        }
        // References are rewritten in every XML file of this archive, not only in layouts, so
        // @layout/x becomes @layout/x_sup wherever x was renamed.
        Pattern ref = Pattern.compile("@layout/([A-Za-z0-9_]+)");
        for (Path f : files(res)) {
            if (!f.toString().endsWith(".xml")) {
                continue;
            }
            String text = Files.readString(f);
            Matcher m = ref.matcher(text);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                String target = renamed.contains(m.group(1)) ? m.group(1) + SHADOW_SUFFIX : m.group(1);
                // The matched names contain only letters, digits and underscores, so the
                // replacement never holds the $ or \ that appendReplacement treats specially.
                m.appendReplacement(sb, "@layout/" + target);
            }
            m.appendTail(sb);
            // Every XML file is written back, including those without a match.
            Files.writeString(f, sb.toString());
        }
        return renamed;
    }

    /**
     * Rewrites &lt;id name="x"/&gt; as &lt;item type="id"/&gt;, and keeps only the first
     * definition of each attr across all libraries: later ones inside a declare-styleable become
     * bare references and later top-level ones are dropped.
     */
    static void fixValues(Path res, Set<String> definedAttrs) throws Exception {
        for (Path f : files(res)) {
            if (!f.getParent().getFileName().toString().startsWith("values") || !f.toString().endsWith(".xml")) {
                continue;
            }
            // children returns a snapshot list, so renaming or removing elements during the loop
            // does not shift positions the way a live NodeList would.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile());
            Element root = doc.getDocumentElement();
            boolean changed = false;
            for (Element el : children(root)) {
                if (el.getTagName().equals("id")) {
                    ((Element) doc.renameNode(el, null, "item")).setAttribute("type", "id");
                    changed = true;
                } else if (el.getTagName().equals("attr")) {
                    // add returns false for a name already seen in this or an earlier archive, and
                    // that later top-level definition is removed.
                    if (!definedAttrs.add(el.getAttribute("name"))) {
                        root.removeChild(el);
                        changed = true;
                    }
                } else if (el.getTagName().equals("declare-styleable")) {
                    for (Element attr : children(el)) {
                        String name = attr.getAttribute("name");
                        // An attr counts as a definition if it has a format or any child nodes,
                        // such as enum or flag values; a bare attr is only a reference.
                        boolean definition = attr.hasAttribute("format") || attr.hasChildNodes();
                        // android: attrs are never recorded, and bare references are left as they
                        // are.
                        if (!name.startsWith("android:") && definition && !definedAttrs.add(name)) {
                            Element bare = doc.createElement("attr");
                            bare.setAttribute("name", name);
                            el.replaceChild(bare, attr);
                            changed = true;
                        }
                    }
                }
            }
            // Only changed files are written back, through a default Transformer.
            if (changed) {
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(f.toFile()));
            }
        }
    }

    /** After aapt, the support packages' R.layout fields point at the renamed copies. */
    static void pointSupportLayoutsAtRenamedCopies(Path gen, Set<String> renamed) throws IOException {
        // Only R.java files under the generated android/support tree are patched.
        Path support = gen.resolve("android").resolve("support");
        if (renamed.isEmpty() || !Files.isDirectory(support)) {
            return;
        }
        for (Path f : files(support)) {
            if (!f.getFileName().toString().equals("R.java")) {
                continue;
            }
            String text = Files.readString(f);
            int layoutStart = text.indexOf("public static final class layout {");
            // The nested layout class holds only int fields, so the first closing brace after its
            // header ends it.
            int layoutEnd = text.indexOf("}", layoutStart);
            String layout = text.substring(layoutStart, layoutEnd);
            // Captures each layout constant's name and hex id as aapt wrote them.
            Matcher m = Pattern.compile("public static final int ([A-Za-z0-9_]+)=(0x[0-9a-f]+);").matcher(layout);
            Map<String, String> ids = new LinkedHashMap<>();
            while (m.find()) {
                ids.put(m.group(1), m.group(2));
            }
            for (String name : renamed) {
                // If abc_x=0x7f0b0001 and abc_x_sup=0x7f0b0005, the line becomes abc_x=0x7f0b0005,
                // so support code that inflates R.layout.abc_x loads the support copy.
                layout = layout.replace("int " + name + "=" + ids.get(name) + ";",
                        "int " + name + "=" + ids.get(name + SHADOW_SUFFIX) + ";");
            }
            // Rebuilds the file from the untouched prefix, the edited layout body and the
            // untouched suffix.
            Files.writeString(f, text.substring(0, layoutStart) + layout + text.substring(layoutEnd));
        }
    }

    /**
     * Collects only element children, skipping text and comments, into a new list that callers can
     * safely change the DOM under.
     */
    static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    static List<Path> files(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            // Walks recursively and keeps regular files only. Sorting makes the processing order
            // the same on every run.
            return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> s = Files.walk(dir)) {
                // Reverse order puts children before their parents, so each directory is already
                // empty when it is deleted.
                for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                    Files.delete(p);
                }
            }
        }
    }
}
