/*
 * Merges an app's Android resources with those of library archives (.aar, .apklib) through one
 * external aapt run, and unpacks the archives' class jars. main reads --key value pairs and then
 * takes one of two paths. The classes-only path just unpacks jars. The resource path runs a
 * fingerprint check, unpacks every archive into a work tree, rewrites library XML into what aapt
 * v1 accepts, links once, may swap a type byte in the linked output, then writes R.java sources
 * and checks them. Two static sets carry state between stages: R_REFS collects R field reads found
 * while jars are unpacked, and DROPPED collects removed framework names. The binary helpers read
 * resources.arsc, binary XML and class-file constant pools directly.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * JDK-only single-file program, run by exec-maven-plugin: {@code java AarResources.java --key value ...}.
 *
 * <p>Resource mode (with --manifest), in generate-sources. For the AAR files listed in --aar-list
 * (a dependency:build-classpath output; list order = overlay priority, first wins):
 * <ol>
 *   <li>writes classes.jar and libs/*.jar of each AAR into --classes; classes of non-androidx AARs
 *       that still name android.support.* classes are rewritten to the androidx names (mini Jetifier);
 *   <li>copies each AAR's res/ into --work/lib/NAME/res, rewriting the aapt2-only syntax that Debian's
 *       aapt (v1) rejects, and assets/ into --work/assets (the app's own assets win);
 *   <li>runs aapt once: app res (-S first) + every library res (overlays, --auto-add-overlay) + a
 *       generated ids overlay, against the framework-res.apk, giving the resource package and R.txt;
 *   <li>if public.xml pins the attr type to a byte other than 0x01 (aapt v1 aborts with
 *       "First type is not attr!"), links with attr at 0x01 and then swaps the type bytes in
 *       resources.arsc, in every compiled XML file of the package and in R.txt;
 *   <li>writes R.java for the app package (every symbol) and for every library package that has an
 *       R.txt (only that library's symbols, with the merged values) into --gen;
 *   <li>checks that every id pinned in the app's values/public.xml came out as pinned.
 * </ol>
 * Skips all of it when no input changed since the last run (stamp file in --work).
 *
 * <p>An apklib in the list counts as an AAR with res only; its src/ goes to --work/apklib-src (and
 * its package needs --extra-packages, as it has no R.txt).
 *
 * <p>Classes-only mode (no --manifest), for test-scope AARs: step 1 only; --skip-list names a list
 * whose AARs are left out.
 */
public class AarResources {
  /**
   * Finds the first package="..." by plain text search, not by XML parsing. It is used on library
   * manifests read from inside the archives and on the app's own manifest.
   */
  static final Pattern PACKAGE_ATTR = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");

  public static void main(String[] args) throws Exception {
    Map<String, String> o = new LinkedHashMap<>();
    // Arguments are taken strictly in pairs, so a flag such as --verbose needs some value after
    // it. A later duplicate key replaces the earlier one. Example: "--aar-list a.txt --verbose 1"
    // gives {aar-list=a.txt, verbose=1}. A bare trailing key, or a key without "--", throws.
    for (int i = 0; i < args.length; i += 2) {
      if (!args[i].startsWith("--") || i + 1 >= args.length) throw new IllegalArgumentException("expected --key value at " + args[i]);
      o.put(args[i].substring(2), args[i + 1]);
    }
    List<Path> aars = readAarList(req(o, "aar-list"));
    // A --skip-list whose file does not exist is ignored without a message. removeAll compares
    // Path objects, so an archive is only removed when both lists spell its path the same way.
    if (o.containsKey("skip-list") && Files.exists(Paths.get(o.get("skip-list")))) {
      aars.removeAll(readAarList(o.get("skip-list")));
    }
    // Without --manifest only aar-list, skip-list and classes are read; every resource step is
    // skipped.
    if (!o.containsKey("manifest")) {
      classesOnly(aars, Paths.get(req(o, "classes")).toAbsolutePath().normalize());
      return;
    }

    Path work = Paths.get(req(o, "work")).toAbsolutePath().normalize();
    Path manifest = Paths.get(req(o, "manifest"));
    Path appRes = Paths.get(req(o, "res"));
    Path appAssets = Paths.get(o.getOrDefault("assets", "src/main/assets"));
    Path apk = Paths.get(req(o, "apk")).toAbsolutePath();
    Path gen = Paths.get(req(o, "gen")).toAbsolutePath();
    // In resource mode, classes may be absent; the class jars are then not unpacked at all.
    Path classes = o.containsKey("classes") ? Paths.get(o.get("classes")).toAbsolutePath().normalize() : null;
    String aapt = o.getOrDefault("aapt", "aapt");
    String framework = o.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk");

    // ---- up-to-date check
    List<Path> fpTrees = new ArrayList<>(List.of(manifest, appRes, appAssets));
    // These trees enter the fingerprint by file size and timestamp. --self adds a further path, so
    // a change under it also forces a rerun.
    if (o.containsKey("self")) fpTrees.add(Paths.get(o.get("self")));
    String stampText = fingerprint(o, aars, fpTrees);
    Path stamp = work.resolve("stamp");
    // Every output must still exist, not just the stamp. Deleting the apk, the gen directory or a
    // requested classes directory forces a full rebuild even when no input changed.
    if (Files.isRegularFile(stamp) && Files.isRegularFile(apk) && Files.isDirectory(gen)
        && Files.readString(stamp).equals(stampText) && (classes == null || Files.isDirectory(classes))) {
      System.out.println("AarResources: up to date (" + aars.size() + " AARs)");
      return;
    }
    // Both trees are wiped, so files from archives that have left the list cannot linger into the
    // link. The classes directory is not wiped here.
    deleteTree(work);
    deleteTree(gen);
    Files.createDirectories(work);
    Files.createDirectories(gen);
    if (apk.getParent() != null) Files.createDirectories(apk.getParent());

    // ---- 1 + 2: unpack every AAR
    R_REFS = new TreeSet<>();
    // R_REFS was just made non-null, so explodeJar records every R field read of the library
    // classes. In classes-only mode it stays null and that scan is skipped. One Jetifier is shared
    // by all archives, so report() sums over them.
    Jetifier jetifier = new Jetifier();
    List<Path> resDirs = new ArrayList<>();
    Map<String, Path> libSymbols = new LinkedHashMap<>(); // library package -> its R.txt
    Path assets = work.resolve("assets");
    // App assets are copied before any archive is read, so the exists check further down lets them
    // win over every library asset.
    if (Files.isDirectory(appAssets)) copyTree(appAssets, assets);
    int rewritten = 0;
    for (Path aar : aars) {
      // Only a ".aar" suffix is stripped; an .apklib keeps its extension in its lib directory
      // name. The directory is keyed by file name alone.
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Path libDir = work.resolve("lib").resolve(name);
      try (ZipFile zip = new ZipFile(aar.toFile())) {
        ZipEntry me = zip.getEntry("AndroidManifest.xml");
        String pkg = null;
        if (me != null) {
          Matcher m = PACKAGE_ATTR.matcher(readString(zip, me));
          if (m.find()) pkg = m.group(1);
        }
        // Class names are rewritten only when the manifest package is known and is neither
        // androidx nor material. An archive without a manifest package is never rewritten.
        boolean jetify = pkg != null && !pkg.startsWith("androidx.") && !pkg.startsWith("com.google.android.material");
        boolean hasRes = false;
        for (ZipEntry e : Collections.list(zip.entries())) {
          String n = e.getName();
          if (e.isDirectory()) continue;
          if (n.equals("R.txt")) {
            Path out = libDir.resolve("R.txt");
            Files.createDirectories(libDir);
            try (InputStream in = zip.getInputStream(e)) {
              Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
            // putIfAbsent keeps the first, highest-priority archive's R.txt for a package. An
            // empty R.txt is not registered, so no empty R class is written for it.
            if (pkg != null && Files.size(out) > 0) libSymbols.putIfAbsent(pkg, out);
          } else if (n.startsWith("res/")) {
            // safe throws when an entry normalizes outside libDir, which aborts the whole run
            // rather than skipping the entry.
            Path out = safe(libDir, n);
            Files.createDirectories(out.getParent());
            try (InputStream in = zip.getInputStream(e)) {
              Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
            hasRes = true;
          } else if (n.startsWith("src/") && aar.toString().endsWith(".apklib")) {
            // an apklib ships Java source, not classes: into --work/apklib-src, compiled with the app
            Path out = safe(work.resolve("apklib-src"), n.substring(4));
            Files.createDirectories(out.getParent());
            try (InputStream in = zip.getInputStream(e)) {
              Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
          } else if (n.startsWith("assets/")) {
            // The entry name already starts with "assets/", so resolving it against work lands it
            // in work/assets next to the app's copy.
            Path out = safe(work, n);
            if (!Files.exists(out)) { // app assets (copied first) and earlier AARs win
              Files.createDirectories(out.getParent());
              try (InputStream in = zip.getInputStream(e)) {
                Files.copy(in, out);
              }
            }
          } else if (classes != null && isClassJar(n)) {
            // All archives unpack into the one classes tree. Files.write replaces a class of the
            // same name, so there a later archive overrides an earlier one.
            explodeJar(zip.getInputStream(e), classes, jetify ? jetifier : null);
          }
        }
        if (hasRes) {
          // resDirs keeps the archive list order. That order becomes the -S order after the app's
          // res, which sets overlay priority.
          rewritten += normalizeResDir(libDir.resolve("res"));
          resDirs.add(libDir.resolve("res"));
        }
      }
    }
    jetifier.report();
    // Macros are expanded only after every archive is unpacked, because a macro defined in one
    // archive's res may be used in another's.
    rewritten += expandMacros(resDirs);
    // These are the public names per resource type of the given framework-res. They decide which
    // android: references the link can resolve.
    Map<String, Set<String>> fw = frameworkPublicNames(Paths.get(framework));
    Set<String> newAttrs = new TreeSet<>();
    // newAttrs fills with attr declarations for styleable attrs that were renamed; they are added
    // to the generated overlay below.
    for (Path d : resDirs) rewritten += dropUnknownFrameworkRefs(d, fw, newAttrs);
    if (!DROPPED.isEmpty()) {
      Files.write(work.resolve("dropped.txt"), DROPPED);
      System.out.println("AarResources: " + DROPPED.size() + " framework names unknown to the framework-res given (newer API) dropped from library res; list in "
          + work.resolve("dropped.txt"));
    }
    if (!newAttrs.isEmpty()) System.out.println("AarResources: styleable android: attrs unknown to API 29, kept as app attrs: " + newAttrs);

    // aapt v1 knows an @+id only once the file declaring it has been compiled (aapt2 does not care):
    // declare every @+id of the app and the libraries up front, in the lowest-priority overlay.
    Set<String> ids = new TreeSet<>();
    // The app's res is scanned for @+id but is never rewritten; only the library copies are.
    List<Path> scan = new ArrayList<>(resDirs);
    if (Files.isDirectory(appRes)) scan.add(appRes);
    // This is a plain text match over every XML file, layouts included, not only values files.
    Pattern plusId = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
    for (Path d : scan) {
      try (Stream<Path> s = Files.walk(d)) {
        for (Path f : s.filter(Files::isRegularFile).filter(x -> x.toString().endsWith(".xml")).toList()) {
          Matcher m = plusId.matcher(Files.readString(f));
          while (m.find()) ids.add(m.group(1));
        }
      }
    }
    // The overlay is written only when it has content. It is appended last to resDirs, so it is
    // the lowest-priority -S and any real declaration of the same id or attr wins.
    if (!ids.isEmpty() || !newAttrs.isEmpty()) {
      Path idsRes = work.resolve("ids").resolve("res");
      StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
      for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
      for (String a : newAttrs) sb.append("  ").append(a).append("\n");
      Files.createDirectories(idsRes.resolve("values"));
      Files.writeString(idsRes.resolve("values").resolve("aar_forward_ids.xml"), sb.append("</resources>\n"));
      resDirs.add(idsRes);
    }

    // ---- public.xml pins; aapt v1 needs attr as type 0x01, so link with a swapped type byte
    List<String[]> pins = readPublicPins(appRes); // {type, name, id}
    // The pins feed both the optional type swap and the final check. Example: attr pinned at
    // 0x7f040000 gives swap = {4}; attr pinned at 0x7f010000 gives null.
    int[] swap = typeSwap(pins);
    Path linkRes = appRes;
    if (swap != null) {
      // The swap is done on a copy, so the app's real public.xml is never changed; only the copy's
      // pinned ids carry the swapped type byte.
      linkRes = work.resolve("app-res");
      copyTree(appRes, linkRes);
      rewritePublicTypeBytes(linkRes, swap);
      System.out.printf("AarResources: attr pinned at 0x%02x; linking with attr=0x01 and type 0x%02x<->0x%02x swapped afterwards%n",
          swap[0], 1, swap[0]);
    }

    // ---- 3: one aapt run over app + library resources
    Path linked = swap == null ? apk : work.resolve("linked.ap_");
    // With a swap, aapt writes an intermediate linked.ap_ and remapApk writes the final apk from
    // it. Without one, aapt writes the apk directly.
    Path aaptR = work.resolve("aapt-r");
    Files.createDirectories(aaptR);
    // -S order is the app res, then the libraries in list order, then the ids overlay.
    // --auto-add-overlay lets overlays add resources the base does not declare.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", framework));
    if (Files.isDirectory(linkRes)) { cmd.add("-S"); cmd.add(linkRes.toString()); }
    for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    // --output-text-symbols makes aapt write work/R.txt, which every later step reads. The Java
    // files aapt writes under aapt-r are not read by this program.
    cmd.addAll(List.of("-F", linked.toString(), "-J", aaptR.toString(), "--output-text-symbols", work.toString()));
    // aapt-extra is split on whitespace with no quoting, so a single argument cannot contain a
    // space.
    if (o.containsKey("aapt-extra")) for (String s : o.get("aapt-extra").trim().split("\\s+")) if (!s.isEmpty()) cmd.add(s);
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // All output is read before waitFor, so aapt cannot stall on a full pipe; stderr is merged
    // into the same stream.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    if (rc != 0) {
      System.err.println(out);
      System.err.println("AarResources: aapt failed (exit " + rc + "): " + String.join(" ", cmd));
      // Exiting here leaves no stamp, so the next run links again even when no input changes.
      System.exit(1);
    }
    if (!out.isBlank() && o.containsKey("verbose")) System.out.println(out);
    Path rTxt = work.resolve("R.txt");
    List<String> symbols = Files.readAllLines(rTxt);

    // ---- 4: type byte swap
    if (swap != null) {
      // The same TypeRemap that rewrote the public.xml copy reverses the swap, because swapping
      // 0x01 and A twice is the identity.
      TypeRemap remap = new TypeRemap(swap[0]);
      remapApk(linked, apk, remap);
      // R.txt is rewritten as well, so the R.java values match the ids in the final apk.
      symbols = remap.remapSymbols(symbols);
      Files.write(rTxt, symbols);
    }

    // ---- 5: R.java for the app and for the libraries
    String appPackage = readManifestPackage(manifest);
    // The key is "type name". Example: "int attr foo 0x7f010000" gives key "attr foo". Lines with
    // fewer than four fields are ignored. A repeated key keeps its first position but takes the
    // later line.
    Map<String, String> merged = new LinkedHashMap<>(); // "type name" -> java declaration
    for (String line : symbols) {
      String[] f = line.split(" ", 4);
      if (f.length == 4) merged.put(f[1] + " " + f[2], line);
    }
    // Each emitted field is recorded in the same "pkg/R$type name" form as R_REFS entries, so the
    // two sets can be compared directly.
    Set<String> generated = new TreeSet<>(); // "pkg/R$type name"
    writeR(gen, appPackage, merged.values(), generated);
    Set<String> generatedPackages = new TreeSet<>(List.of(appPackage.replace('.', '/')));
    // --extra-packages a,b: more packages of the app's own code that read the whole R
    for (String extra : o.getOrDefault("extra-packages", "").split(",")) {
      if (extra.isBlank()) continue;
      // Each extra package gets the full merged symbol set, like the app package.
      writeR(gen, extra.trim(), merged.values(), generated);
      generatedPackages.add(extra.trim().replace('.', '/'));
    }
    int missing = 0;
    // A library's R holds only the symbols its own R.txt lists, but with the values from the
    // merged link. A listed symbol that aapt did not produce is counted and left out.
    for (Map.Entry<String, Path> lib : libSymbols.entrySet()) {
      // A library sharing the app package would overwrite the app's complete R.java with a partial
      // one, so it is skipped.
      if (lib.getKey().equals(appPackage)) continue;
      List<String> mine = new ArrayList<>();
      for (String line : Files.readAllLines(lib.getValue())) {
        String[] f = line.split(" ", 4);
        if (f.length < 4) continue;
        String v = merged.get(f[1] + " " + f[2]);
        if (v == null) missing++;
        else mine.add(v);
      }
      writeR(gen, lib.getKey(), mine, generated);
      generatedPackages.add(lib.getKey().replace('.', '/'));
    }
    if (missing > 0) System.out.println("AarResources: " + missing + " library R.txt symbols are not in the merged table (harmless unless library code reads them; see below)");
    // every R field that the library bytecode reads must exist, else NoSuchFieldError at run time
    Set<String> unresolved = new TreeSet<>();
    // Only reads of R classes written in this run are checked. Example: "com/foo/R$id title" has
    // owner "com/foo" and fails only when com/foo got an R without that field. Reads of R classes
    // in other packages are not checked.
    for (String ref : R_REFS) {
      String owner = ref.substring(0, ref.indexOf("/R$"));
      if (generatedPackages.contains(owner) && !generated.contains(ref)) unresolved.add(ref);
    }
    if (!unresolved.isEmpty()) {
      System.err.println("AarResources: library code reads " + unresolved.size() + " R fields that were not generated: " + unresolved);
      // --allow-missing-r turns this into a warning, and the run goes on to the pin check.
      if (!o.containsKey("allow-missing-r")) System.exit(1);
    }

    // ---- 6: pinned ids must have survived the merge
    List<String> wrong = new ArrayList<>();
    for (String[] pin : pins) {
      // R.txt uses Java identifiers, so a pinned "Theme.App" is looked up as "style Theme_App".
      String line = merged.get(pin[0] + " " + pin[1].replace('.', '_'));
      long want = Long.decode(pin[2]);
      // A pin that did not make it into R.txt gets -1, which never equals a decoded 0x7f... id.
      // Otherwise the fourth field is the value aapt assigned.
      long got = line == null ? -1 : Long.decode(line.split(" ")[3]);
      if (got != want) wrong.add(pin[0] + "/" + pin[1] + " wanted " + pin[2] + " got " + (line == null ? "nothing" : String.format("0x%08x", got)));
    }
    if (!wrong.isEmpty()) {
      System.err.println("AarResources: pinned ids not kept: " + wrong);
      System.exit(1);
    }

    // The stamp is written only after every check has passed, so any earlier exit forces the next
    // run to redo everything.
    Files.writeString(stamp, stampText);
    System.out.println("AarResources: " + aars.size() + " AARs, " + resDirs.size() + " res dirs (" + rewritten
        + " files rewritten for aapt v1), " + pins.size() + " pinned ids kept, R for " + appPackage + " + "
        + libSymbols.size() + " library packages (" + R_REFS.size() + " R field reads of library code checked) -> " + apk);
  }

  static void classesOnly(List<Path> aars, Path classes) throws IOException {
    // Only jars are extracted here. R_REFS stays null, so explodeJar records no R reads in this
    // mode.
    Files.createDirectories(classes);
    Jetifier jetifier = new Jetifier();
    for (Path aar : aars) {
      try (ZipFile zip = new ZipFile(aar.toFile())) {
        ZipEntry me = zip.getEntry("AndroidManifest.xml");
        String pkg = null;
        if (me != null) {
          Matcher m = PACKAGE_ATTR.matcher(readString(zip, me));
          if (m.find()) pkg = m.group(1);
        }
        boolean jetify = pkg != null && !pkg.startsWith("androidx.") && !pkg.startsWith("com.google.android.material");
        for (ZipEntry e : Collections.list(zip.entries())) {
          if (isClassJar(e.getName())) explodeJar(zip.getInputStream(e), classes, jetify ? jetifier : null);
        }
      }
    }
    jetifier.report();
    System.out.println("AarResources: classes of " + aars.size() + " AARs -> " + classes);
  }

  static boolean isClassJar(String n) {
    // libs/ jars are matched at any depth below libs/, not only directly inside it.
    return n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"));
  }

  // ============================================================ public.xml and the attr type byte

  /** {type, name, id} of every &lt;public&gt; with an id in the app's values*&#47;public*.xml. */
  static List<String[]> readPublicPins(Path res) throws Exception {
    // A missing res directory gives no pins, and with no pins typeSwap returns null.
    List<String[]> r = new ArrayList<>();
    if (!Files.isDirectory(res)) return r;
    try (Stream<Path> s = Files.walk(res, 2)) {
      for (Path f : s.filter(x -> x.getFileName().toString().matches("public.*\\.xml"))
          .filter(x -> x.getParent().getFileName().toString().startsWith("values")).sorted().toList()) {
        for (Element e : children(parse(f).getDocumentElement())) {
          // Only direct children of the root are read. A <public> without an id only declares
          // visibility and pins nothing.
          if (e.getTagName().equals("public") && e.hasAttribute("id")) {
            r.add(new String[] {e.getAttribute("type"), e.getAttribute("name"), e.getAttribute("id")});
          }
        }
      }
    }
    return r;
  }

  /** null if aapt can link the pins as they are, else {A}: link with type bytes 0x01 and A swapped. */
  static int[] typeSwap(List<String[]> pins) {
    // The type byte is bits 16 to 23 of the id; 0x7f040001 gives 4. One type pinned at two
    // different bytes throws.
    Map<String, Integer> typeByte = new TreeMap<>();
    for (String[] pin : pins) {
      int t = (int) ((Long.decode(pin[2]) >> 16) & 0xff);
      Integer old = typeByte.put(pin[0], t);
      if (old != null && old != t) throw new IllegalStateException("public.xml pins type " + pin[0] + " at 0x" + Integer.toHexString(old) + " and 0x" + Integer.toHexString(t));
    }
    // Four outcomes. attr pinned at 0x01: nothing to do. attr pinned elsewhere: swap with that
    // byte. attr unpinned and no type at 0x01: nothing to do. attr unpinned but another type holds
    // 0x01: attr must move, so the lowest byte not pinned by any type is chosen.
    Integer attr = typeByte.get("attr");
    if (attr != null) return attr == 1 ? null : new int[] {attr};
    if (!typeByte.containsValue(1)) return null;
    // Example: string pinned at 0x7f01xxxx and color at 0x7f03xxxx gives {2}. The app-side copy
    // then pins string at 0x02, and aapt puts attr first at 0x01.
    for (int a = 2; a < 256; a++) if (!typeByte.containsValue(a)) return new int[] {a}; // attr unpinned: any free byte
    throw new IllegalStateException("no free type byte");
  }

  static void rewritePublicTypeBytes(Path res, int[] swap) throws Exception {
    // After rewriting, pins that held type byte A hold 0x01 and the reverse. Pins outside package
    // 0x7f are left as written.
    TypeRemap r = new TypeRemap(swap[0]);
    try (Stream<Path> s = Files.walk(res, 2)) {
      for (Path f : s.filter(x -> x.getFileName().toString().matches("public.*\\.xml"))
          .filter(x -> x.getParent().getFileName().toString().startsWith("values")).toList()) {
        Document doc = parse(f);
        for (Element e : children(doc.getDocumentElement())) {
          if (e.getTagName().equals("public") && e.hasAttribute("id")) {
            e.setAttribute("id", String.format("0x%08x", r.id((int) (long) Long.decode(e.getAttribute("id")))));
          }
        }
        write(doc, f);
      }
    }
  }

  /** Swaps type byte 0x01 and A of package 0x7f ids, in resources.arsc, binary XML and R.txt. */
  static final class TypeRemap {
    /**
     * Identity except that entries 1 and A are exchanged, so the map is its own inverse. typeSwap
     * never returns 1, so the two writes below never cancel.
     */
    final int[] map = new int[256];

    TypeRemap(int a) {
      for (int i = 0; i < 256; i++) map[i] = i;
      map[1] = a;
      map[a] = 1;
    }

    /**
     * Only ids of package 0x7f change, and only their type byte. With A = 4: 0x7f040002 becomes
     * 0x7f010002, 0x7f010005 becomes 0x7f040005, and 0x01010000 stays.
     */
    int id(int v) {
      if ((v >>> 24) != 0x7f) return v;
      return (v & 0xff00ffff) | (map[(v >>> 16) & 0xff] << 16);
    }

    List<String> remapSymbols(List<String> lines) {
      // Every literal of exactly eight hex digits is remapped, which covers plain int values and
      // the elements of styleable arrays. Styleable indices such as "3" have no 0x prefix and stay
      // as they are.
      Pattern hex = Pattern.compile("0x[0-9a-fA-F]{8}");
      List<String> r = new ArrayList<>();
      for (String line : lines) {
        Matcher m = hex.matcher(line);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, String.format("0x%08x", id((int) Long.parseLong(m.group().substring(2), 16))));
        m.appendTail(sb);
        r.add(sb.toString());
      }
      return r;
    }

    void value(ByteBuffer b, int v) { // Res_value at v: size(2) res0(1) dataType(1) data(4)
      // Only the data types that hold a resource id are remapped: reference, attribute and their
      // dynamic forms. A color or integer whose bits happen to look like 0x7f... stays untouched.
      int type = b.get(v + 3) & 0xff;
      if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) b.putInt(v + 4, id(b.getInt(v + 4)));
    }

    void arsc(byte[] bytes) {
      ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
      if (u16(b, 0) != 0x0002) throw new IllegalStateException("not a resource table");
      // Top-level chunks start after the table header and follow one another by their size fields.
      // Only package 0x7f is rewritten; framework references are handled value by value through
      // id().
      for (int pos = u16(b, 2); pos < b.getInt(4); pos += b.getInt(pos + 4)) {
        if (u16(b, pos) == 0x0200 && b.getInt(pos + 8) == 0x7f) pkg(b, pos);
      }
    }

    void pkg(ByteBuffer b, int p) {
      // end bounds the chunk walk to this package, so chunks after it are not read as if they were
      // its types.
      int end = p + b.getInt(p + 4);
      // ResTable_package: header(8) id(4) name(256) typeStrings(4) lastPublicType(4) keyStrings(4) ...
      int typeStrings = p + b.getInt(p + 268);
      // Type names are listed by type id minus one. The 32-bit string offsets start right after
      // the pool header. Moving offset i to slot map[i+1]-1 makes each name follow its swapped id.
      // The string bytes themselves are never moved.
      int n = b.getInt(typeStrings + 8);
      int offs = typeStrings + u16(b, typeStrings + 2);
      int[] old = new int[n];
      for (int i = 0; i < n; i++) old[i] = b.getInt(offs + 4 * i);
      for (int i = 0; i < n; i++) {
        int to = map[i + 1] - 1;
        // The swapped byte must be a type aapt actually produced. Example: with 5 types and A = 9,
        // to is 8 and the remap fails instead of writing past the offset table.
        if (to >= n) throw new IllegalStateException("type byte 0x" + Integer.toHexString(to + 1) + " beyond the " + n + " types aapt made");
        b.putInt(offs + 4 * to, old[i]);
      }
      // The type id byte sits at offset 8 in both typeSpec and type chunks, so both are remapped
      // the same way.
      for (int pos = p + u16(b, p + 2); pos < end; pos += b.getInt(pos + 4)) {
        int type = u16(b, pos);
        if (type == 0x0202) { // ResTable_typeSpec
          b.put(pos + 8, (byte) map[b.get(pos + 8) & 0xff]);
        } else if (type == 0x0201) { // ResTable_type
          b.put(pos + 8, (byte) map[b.get(pos + 8) & 0xff]);
          // Only the dense layout with 32-bit offsets is walked; any flag in that byte stops the
          // run before entries are misread.
          if ((b.get(pos + 9) & 0xff) != 0) throw new IllegalStateException("sparse/offset16 types not handled");
          int count = b.getInt(pos + 12);
          int entries = pos + b.getInt(pos + 16);
          int offsets = pos + u16(b, pos + 2);
          for (int i = 0; i < count; i++) {
            int off = b.getInt(offsets + 4 * i);
            if (off == -1) continue;
            // An offset of -1 marks an entry missing in this configuration. Otherwise the offset
            // is relative to the entries start read above.
            int e = entries + off;
            int size = u16(b, e);
            if ((u16(b, e + 2) & 0x0001) != 0) { // FLAG_COMPLEX: ResTable_map_entry
              b.putInt(e + 8, id(b.getInt(e + 8))); // parent
              int maps = b.getInt(e + 12);
              // Each map entry is 12 bytes: a 4-byte attr id key, then an 8-byte Res_value whose
              // data starts 4 bytes in. The first entry begins after the entry header of size
              // bytes.
              for (int j = 0, m = e + size; j < maps; j++, m += 12) {
                b.putInt(m, id(b.getInt(m))); // key (attr id)
                value(b, m + 4);
              }
            } else {
              // A simple entry's single Res_value follows its header directly.
              value(b, e + size);
            }
          }
        }
      }
    }

    /** Binary XML (layouts, drawables, the manifest, ...); false if the bytes are not binary XML. */
    boolean xml(byte[] bytes) {
      // Non-binary files are returned untouched and unchanged. This lets remapApk pass every .xml
      // name through without first checking the format.
      if (bytes.length < 8) return false;
      ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
      if (u16(b, 0) != 0x0003) return false;
      for (int pos = u16(b, 2); pos < b.getInt(4); pos += b.getInt(pos + 4)) {
        int type = u16(b, pos);
        int header = u16(b, pos + 2);
        if (type == 0x0180) { // resource map: attr ids of the pool's first strings
          // The resource map lists an attr id for each of the first strings in the pool. Remapping
          // in place keeps every attribute name paired with its new id.
          for (int i = pos + header; i < pos + b.getInt(pos + 4); i += 4) b.putInt(i, id(b.getInt(i)));
        } else if (type == 0x0102) { // start element
          int ext = pos + header;
          // These are the attribute start, size and count of the element header. Each attribute's
          // typed value lies 12 bytes into the attribute, after its namespace, name and raw-value
          // indexes.
          int start = u16(b, ext + 8), size = u16(b, ext + 10), count = u16(b, ext + 12);
          for (int k = 0; k < count; k++) value(b, ext + start + k * size + 12);
        } else if (type == 0x0104) { // CDATA
          value(b, pos + header + 4);
        }
      }
      return true;
    }
  }

  static void remapApk(Path in, Path out, TypeRemap r) throws IOException {
    // Writing to a sibling temp file and moving it over out leaves out untouched if rewriting
    // fails partway.
    Path tmp = out.resolveSibling(out.getFileName() + ".tmp");
    try (ZipFile zin = new ZipFile(in.toFile());
         ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(tmp))) {
      for (ZipEntry e : Collections.list(zin.entries())) {
        byte[] bytes;
        try (InputStream is = zin.getInputStream(e)) {
          bytes = is.readAllBytes();
        }
        String n = e.getName();
        // arsc and xml change the byte array in place, so the unchanged write below carries their
        // edits.
        if (n.equals("resources.arsc")) r.arsc(bytes);
        else if (n.endsWith(".xml")) r.xml(bytes);
        ZipEntry ne = new ZipEntry(n);
        ne.setTime(e.getTime());
        // A STORED entry needs its size and CRC set before putNextEntry, and the bytes may have
        // changed. Deflated entries get both computed by ZipOutputStream.
        if (e.getMethod() == ZipEntry.STORED) {
          CRC32 crc = new CRC32();
          crc.update(bytes);
          ne.setMethod(ZipEntry.STORED);
          ne.setSize(bytes.length);
          ne.setCompressedSize(bytes.length);
          ne.setCrc(crc.getValue());
        }
        zout.putNextEntry(ne);
        zout.write(bytes);
        zout.closeEntry();
      }
    }
    Files.move(tmp, out, StandardCopyOption.REPLACE_EXISTING);
  }

  static int u16(ByteBuffer b, int at) {
    // Reads a 16-bit field as unsigned; a plain getShort would turn sizes of 0x8000 and above
    // negative.
    return b.getShort(at) & 0xffff;
  }

  // ============================================================ R.java from R.txt lines

  /** lines: "int type name 0x7f..." or "int[] styleable Name { 0x.., 0x.. }" or "int styleable Name_attr 3". */
  static void writeR(Path gen, String pkg, Iterable<String> lines, Set<String> generated) throws IOException {
    // TreeMap sorts the nested classes by type name; within a class, fields keep input order.
    // Every line must have four space-separated fields.
    Map<String, StringBuilder> byType = new TreeMap<>();
    for (String line : lines) {
      String[] f = line.split(" ", 4);
      generated.add(pkg.replace('.', '/') + "/R$" + f[1] + " " + f[2]);
      String v = f[3].trim();
      StringBuilder sb = byType.computeIfAbsent(f[1], k -> new StringBuilder());
      sb.append("    public static final ").append(f[0]).append(' ').append(f[2]).append(" = ")
          .append(f[0].equals("int[]") ? v.replace("{ ", "{").replace(" }", "}") : v).append(";\n");
    }
    StringBuilder src = new StringBuilder("/* Generated by build-tools/AarResources.java from aapt's R.txt. */\n");
    src.append("package ").append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
    for (Map.Entry<String, StringBuilder> t : byType.entrySet()) {
      src.append("\n  public static final class ").append(t.getKey()).append(" {\n    private ")
          .append(t.getKey()).append("() {}\n").append(t.getValue()).append("  }\n");
    }
    src.append("}\n");
    Path dir = gen.resolve(pkg.replace('.', '/'));
    Files.createDirectories(dir);
    Files.writeString(dir.resolve("R.java"), src);
  }

  // ============================================================ aapt2 -> aapt resource rewriting

  /** Rewrites the aapt2-only syntax found in AAR resources; returns the number of files changed. */
  static int normalizeResDir(Path res) throws Exception {
    // Only files directly inside a values* directory are rewritten here; layout and drawable XML
    // are handled by dropUnknownFrameworkRefs.
    int changed = 0;
    List<Path> files;
    try (Stream<Path> s = Files.walk(res)) {
      files = s.filter(Files::isRegularFile).filter(f -> f.toString().endsWith(".xml")).toList();
    }
    for (Path f : files) {
      String dir = f.getParent().getFileName().toString();
      if (!dir.startsWith("values")) continue;
      Document doc = parse(f);
      boolean dirty = fixValues(doc);
      if (dirty) {
        write(doc, f);
        changed++;
      }
    }
    return changed;
  }

  /** values: &lt;id name=x/&gt; becomes &lt;item type="id" name=x/&gt;; android: attrs in a styleable lose format/enum/flag. */
  static boolean fixValues(Document doc) {
    // Only direct children of the root are checked. Each replacement moves the old element's
    // children into the new item, so any text or content is kept.
    boolean dirty = false;
    Element root = doc.getDocumentElement();
    for (Element e : children(root)) {
      if (e.getTagName().equals("id")) {
        Element item = doc.createElement("item");
        item.setAttribute("type", "id");
        item.setAttribute("name", e.getAttribute("name"));
        while (e.getFirstChild() != null) item.appendChild(e.getFirstChild());
        root.replaceChild(item, e);
        dirty = true;
      } else if (e.getTagName().equals("dimen") && e.getTextContent().trim().endsWith("%")) {
        // aapt2 accepts a fraction in <dimen>; aapt v1 only as an item with format="fraction"
        Element item = doc.createElement("item");
        // Example: <dimen name="w">50%</dimen> becomes <item type="dimen" format="fraction"
        // name="w">50%</item>.
        item.setAttribute("type", "dimen");
        item.setAttribute("format", "fraction");
        item.setAttribute("name", e.getAttribute("name"));
        while (e.getFirstChild() != null) item.appendChild(e.getFirstChild());
        root.replaceChild(item, e);
        dirty = true;
      } else if (e.getTagName().equals("declare-styleable")) {
        for (Element a : children(e)) {
          // An android: attr in a styleable only refers to the framework's attr. Its format and
          // its enum or flag children are therefore removed, leaving a bare reference.
          if (a.getTagName().equals("attr") && a.getAttribute("name").startsWith("android:")) {
            if (a.hasAttribute("format")) {
              a.removeAttribute("format");
              dirty = true;
            }
            for (Element c : children(a)) {
              // children returns a new list, so removing nodes during this loop does not skip
              // siblings.
              a.removeChild(c);
              dirty = true;
            }
          }
        }
      }
    }
    return dirty;
  }

  /**
   * Non-greedy and DOTALL, so each definition ends at its own </macro> even across lines. Trailing
   * whitespace is eaten with it, so no blank line is left behind. Only a <macro> whose sole
   * attribute is name matches.
   */
  static final Pattern MACRO_DEF = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*", Pattern.DOTALL);
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

  /** aapt2 &lt;macro&gt;: removes the definitions and substitutes every @macro/name (aapt v1 has no macros). */
  static int expandMacros(List<Path> resDirs) throws IOException {
    // One macro table is built across all library dirs. The first definition of a name wins by
    // putIfAbsent, in resDirs priority order.
    Map<String, String> macros = new LinkedHashMap<>();
    List<Path> files = new ArrayList<>();
    for (Path d : resDirs) {
      try (Stream<Path> s = Files.walk(d)) {
        files.addAll(s.filter(Files::isRegularFile).filter(f -> f.toString().endsWith(".xml")).toList());
      }
    }
    int changed = 0;
    for (Path f : files) {
      String text = Files.readString(f);
      if (!text.contains("<macro")) continue;
      Matcher m = MACRO_DEF.matcher(text);
      while (m.find()) macros.putIfAbsent(m.group(1), m.group(2).trim());
      // Only files containing "<macro" are rewritten in this pass, and they count as changed even
      // if the regex found nothing to remove.
      Files.writeString(f, MACRO_DEF.matcher(text).replaceAll(""));
      changed++;
    }
    if (macros.isEmpty()) return changed;
    for (Path f : files) {
      String text = Files.readString(f);
      if (!text.contains("@macro/")) continue;
      // Up to ten rounds let a macro whose body names another macro resolve fully. A name with no
      // definition throws with the file and the reference.
      for (int round = 0; round < 10 && text.contains("@macro/"); round++) {
        Matcher m = MACRO_REF.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
          String v = macros.get(m.group(1));
          if (v == null) throw new IllegalStateException(f + ": unknown macro " + m.group());
          m.appendReplacement(sb, Matcher.quoteReplacement(v));
        }
        m.appendTail(sb);
        text = sb.toString();
      }
      Files.writeString(f, text);
      changed++;
    }
    return changed;
  }

  /** type -> public resource names of the framework package (0x01) in framework-res.apk. */
  static Map<String, Set<String>> frameworkPublicNames(Path frameworkApk) throws IOException {
    // Every package chunk in the framework table is read. The resulting map has the type name as
    // key and the public entry names as value.
    byte[] arsc;
    try (ZipFile z = new ZipFile(frameworkApk.toFile())) {
      try (InputStream in = z.getInputStream(z.getEntry("resources.arsc"))) {
        arsc = in.readAllBytes();
      }
    }
    ByteBuffer b = ByteBuffer.wrap(arsc).order(ByteOrder.LITTLE_ENDIAN);
    Map<String, Set<String>> r = new TreeMap<>();
    for (int pos = u16(b, 2); pos < b.getInt(4); pos += b.getInt(pos + 4)) {
      if (u16(b, pos) != 0x0200) continue;
      int p = pos;
      // Offsets 268 and 276 of the package header point to its type-name and key-name string
      // pools.
      List<String> types = stringPool(b, p + b.getInt(p + 268));
      List<String> keys = stringPool(b, p + b.getInt(p + 276));
      Map<Integer, int[]> specFlags = new java.util.HashMap<>();
      for (int c = p + u16(b, p + 2); c < p + b.getInt(p + 4); c += b.getInt(c + 4)) {
        int type = u16(b, c);
        int id = b.get(c + 8) & 0xff;
        if (type == 0x0202) {
          int n = b.getInt(c + 12);
          int[] flags = new int[n];
          for (int i = 0; i < n; i++) flags[i] = b.getInt(c + u16(b, c + 2) + 4 * i);
          // A typeSpec precedes the type chunks of its id, so its per-entry flags are on hand when
          // those entries are read.
          specFlags.put(id, flags);
        } else if (type == 0x0201) {
          int n = b.getInt(c + 12);
          int entries = c + b.getInt(c + 16);
          int offsets = c + u16(b, c + 2);
          int[] flags = specFlags.get(id);
          // Type ids start at 1, so type id 1 names the pool's string 0.
          Set<String> names = r.computeIfAbsent(types.get(id - 1), k -> new TreeSet<>());
          for (int i = 0; i < n; i++) {
            int off = b.getInt(offsets + 4 * i);
            // An entry counts only when present and when its spec flag carries the public bit
            // 0x40000000.
            if (off == -1 || flags == null || (flags[i] & 0x40000000) == 0) continue;
            // The key-string index sits 4 bytes into the entry, after its size and flags.
            names.add(keys.get(b.getInt(entries + off + 4)));
          }
        }
      }
    }
    return r;
  }

  static List<String> stringPool(ByteBuffer b, int sp) {
    // The flags word bit 0x100 marks a UTF-8 pool. Both the offset table and the string data are
    // found from offsets in the pool header.
    int n = b.getInt(sp + 8);
    boolean utf8 = (b.getInt(sp + 16) & 0x100) != 0;
    int strings = sp + b.getInt(sp + 20);
    int offs = sp + u16(b, sp + 2);
    List<String> r = new ArrayList<>(n);
    for (int i = 0; i < n; i++) {
      int at = strings + b.getInt(offs + 4 * i);
      if (utf8) {
        // A UTF-8 string stores its UTF-16 length, then its byte length, each in one byte, or in
        // two when the high bit is set. Example: bytes 0x81 0x05 give (1 << 8) | 5 = 261 bytes.
        at += (b.get(at) & 0x80) != 0 ? 2 : 1; // utf16 length
        int len = b.get(at) & 0xff;
        if ((len & 0x80) != 0) { len = ((len & 0x7f) << 8) | (b.get(at + 1) & 0xff); at += 2; } else at += 1;
        r.add(new String(b.array(), at, len, StandardCharsets.UTF_8));
      } else {
        int len = u16(b, at);
        // UTF-16 strings store a count of 16-bit units, one unit long or two when bit 15 is set.
        // The count is doubled to get a byte length.
        if ((len & 0x8000) != 0) { len = ((len & 0x7fff) << 16) | u16(b, at + 2); at += 4; } else at += 2;
        r.add(new String(b.array(), at, len * 2, StandardCharsets.UTF_16LE));
      }
    }
    return r;
  }

  static final Pattern FW_REF = Pattern.compile("[@?]android:(?:([a-z]+)/)?([A-Za-z0-9_.]+)");

  /**
   * Removes what the API-29 framework-res cannot resolve (newer libraries are built against newer
   * SDKs): style items and XML attributes naming an unknown android: attr, values and attributes
   * referencing an unknown @android:type/name. A styleable's unknown android:X becomes an app attr
   * android_X, so the R field (Styleable_android_X) that library code reads still exists.
   */
  static int dropUnknownFrameworkRefs(Path res, Map<String, Set<String>> fw, Set<String> newAttrs) throws Exception {
    // An empty attr set would make every android: attribute unknown, so the framework table must
    // have public attrs.
    Set<String> attrs = fw.getOrDefault("attr", Set.of());
    int changed = 0;
    List<Path> files;
    try (Stream<Path> s = Files.walk(res)) {
      files = s.filter(Files::isRegularFile).filter(f -> f.toString().endsWith(".xml")).toList();
    }
    for (Path f : files) {
      String text = Files.readString(f);
      // Files with no "android:" text are skipped before parsing.
      if (!text.contains("android:")) continue;
      Document doc = parse(f);
      boolean values = f.getParent().getFileName().toString().startsWith("values");
      // The flag is a one-element array so that the lambda below can set it.
      boolean[] dirty = {false};
      if (values) {
        for (Element e : children(doc.getDocumentElement())) {
          if (e.getTagName().equals("declare-styleable")) {
            for (Element a : children(e)) {
              String n = a.getAttribute("name");
              if (a.getTagName().equals("attr") && n.startsWith("android:") && !attrs.contains(n.substring(8))) {
                // Example: android:fooBar becomes android_fooBar. The declaration kept in newAttrs
                // carries the old format, so the overlay defines the attr and the
                // Styleable_android_fooBar field still exists.
                String local = "android_" + n.substring(8);
                a.setAttribute("name", local);
                newAttrs.add("<attr name=\"" + local + "\"" + (a.hasAttribute("format") ? " format=\"" + a.getAttribute("format") + "\"" : "") + "/>");
                a.removeAttribute("format");
                for (Element c : children(a)) a.removeChild(c);
                dirty[0] = true;
              }
            }
          } else if (e.getTagName().equals("style")) {
            for (Element item : children(e)) {
              String n = item.getAttribute("name");
              if (n.startsWith("android:") && !attrs.contains(n.substring(8))) DROPPED.add(n);
              // A style item is dropped when its name is an unknown framework attr or its value is
              // an unknown framework reference. Only the first case is added to DROPPED here;
              // unknownRef records the second itself.
              if ((n.startsWith("android:") && !attrs.contains(n.substring(8))) || unknownRef(item.getTextContent(), fw)) {
                e.removeChild(item);
                dirty[0] = true;
              }
            }
          } else if (unknownRef(e.getTextContent(), fw)) {
            e.getParentNode().removeChild(e);
            dirty[0] = true;
          }
        }
      } else {
        walk(doc.getDocumentElement(), el -> {
          // Attributes are gathered first and removed after the loop, because removing from the
          // attribute map while indexing it would shift the positions.
          List<Attr> drop = new ArrayList<>();
          for (int i = 0; i < el.getAttributes().getLength(); i++) {
            Attr at = (Attr) el.getAttributes().item(i);
            // The namespace URI is compared rather than the prefix, so an attr bound to a
            // different prefix is still caught; this relies on parse being namespace-aware.
            boolean unknownAttr = "http://schemas.android.com/apk/res/android".equals(at.getNamespaceURI()) && !attrs.contains(at.getLocalName());
            if (unknownAttr) DROPPED.add("android:" + at.getLocalName());
            if (unknownAttr || unknownRef(at.getValue(), fw)) drop.add(at);
          }
          for (Attr at : drop) el.removeAttributeNode(at);
          if (!drop.isEmpty()) dirty[0] = true;
        });
      }
      if (dirty[0]) {
        write(doc, f);
        changed++;
      }
    }
    return changed;
  }

  static final Set<String> DROPPED = new TreeSet<>();

  static boolean unknownRef(String v, Map<String, Set<String>> fw) {
    // A value mentioning android: somewhere but not matching FW_REF as a whole, such as plain
    // text, is left alone.
    if (v == null || !v.contains("android:")) return false;
    Matcher m = FW_REF.matcher(v.trim());
    if (!m.matches()) return false;
    String type = m.group(1) == null ? "attr" : m.group(1);
    Set<String> names = fw.get(type);
    // A type missing from the framework map counts as known. Only a name missing from a type that
    // the framework does list is dropped.
    boolean unknown = names != null && !names.contains(m.group(2));
    if (unknown) DROPPED.add(m.group());
    return unknown;
  }

  static void walk(Element e, java.util.function.Consumer<Element> f) {
    // Visits the element before its descendants, in document order.
    f.accept(e);
    for (Element c : children(e)) walk(c, f);
  }

  static List<Element> children(Element e) {
    List<Element> r = new ArrayList<>();
    // Only elements are kept; text, comments and other nodes between them are skipped.
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) r.add((Element) c);
    return r;
  }

  static Document parse(Path f) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // Namespace awareness gives attributes their URI and local name, which
    // dropUnknownFrameworkRefs compares.
    dbf.setNamespaceAware(true);
    return dbf.newDocumentBuilder().parse(f.toFile());
  }

  static void write(Document doc, Path f) throws Exception {
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    t.transform(new DOMSource(doc), new StreamResult(bo));
    // The whole file is replaced with the serialized DOM in UTF-8; the original formatting is not
    // kept.
    Files.write(f, bo.toByteArray());
  }

  // ============================================================ classes and the mini Jetifier

  static void explodeJar(InputStream in, Path dest, Jetifier jetifier) throws IOException {
    // Jar manifests and signature files are skipped, so they are never written into the shared
    // classes tree.
    try (ZipInputStream jar = new ZipInputStream(in)) {
      for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
        String name = e.getName();
        if (e.isDirectory() || name.equals("META-INF/MANIFEST.MF") || name.matches("META-INF/[^/]*\\.(SF|RSA|DSA|EC)")) continue;
        Path out = dest.resolve(name).normalize();
        // An entry that normalizes outside dest is skipped without a message; safe() throws for
        // resource entries instead.
        if (!out.startsWith(dest)) continue;
        Files.createDirectories(out.getParent());
        byte[] bytes = jar.readAllBytes();
        // Class names are rewritten before the R scan, so recorded reads use the names as written
        // to disk.
        if (jetifier != null && name.endsWith(".class")) bytes = jetifier.rewrite(bytes, name);
        if (R_REFS != null && name.endsWith(".class")) collectRFieldRefs(bytes, R_REFS);
        Files.write(out, bytes);
      }
    }
  }

  /** "pkg/R$type name" of every field reference to an R class, from the exploded library classes. */
  static Set<String> R_REFS;

  /**
   * Parses only the constant pool, following the JVM class-file layout: magic, minor and major
   * version, then the pool count.
   */
  static void collectRFieldRefs(byte[] b, Set<String> into) throws IOException {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
    in.readInt();
    in.readUnsignedShort();
    in.readUnsignedShort();
    int count = in.readUnsignedShort();
    String[] utf = new String[count];
    int[] classIdx = new int[count], natName = new int[count], refClass = new int[count], refNat = new int[count];
    List<Integer> fieldRefs = new ArrayList<>();
    // Pool index 0 is unused. Long and double constants take two slots, hence the extra i++. Each
    // tag consumes exactly its payload so the next tag is read in step.
    for (int i = 1; i < count; i++) {
      int tag = in.readUnsignedByte();
      switch (tag) {
        case 1 -> utf[i] = in.readUTF();
        case 7 -> classIdx[i] = in.readUnsignedShort();
        case 8, 16, 19, 20 -> in.readUnsignedShort();
        case 15 -> { in.readUnsignedByte(); in.readUnsignedShort(); }
        case 9 -> { refClass[i] = in.readUnsignedShort(); refNat[i] = in.readUnsignedShort(); fieldRefs.add(i); }
        case 12 -> { natName[i] = in.readUnsignedShort(); in.readUnsignedShort(); }
        case 3, 4, 10, 11, 17, 18 -> in.readInt();
        case 5, 6 -> { in.readLong(); i++; }
        default -> throw new IOException("unknown constant pool tag " + tag);
      }
    }
    // Field refs are resolved only after the whole pool is read, because their class and
    // name-and-type indexes may point forward.
    for (int i : fieldRefs) {
      String owner = utf[classIdx[refClass[i]]];
      // Only owners ending in "/R$" plus a lowercase type count. Example: owner "com/foo/R$id" and
      // name "title" give "com/foo/R$id title". An R class in the default package has no "/" and
      // is not recorded.
      if (owner != null && owner.matches(".*/R\\$[a-z]+")) into.add(owner + " " + utf[natName[refNat[i]]]);
    }
  }

  /**
   * Rewrites android.support.* class names in a class file's constant pool (Utf8 entries only, so
   * every index stays valid) to their androidx/material names. The table covers the classes met in
   * the AARs used so far (SmartRefreshLayout 2.x, RoundedImageView); others are reported, not guessed.
   */
  static final class Jetifier {
    /**
     * CLASSES maps exact outer class names. PACKAGES maps a prefix, but only for classes directly
     * inside that package.
     */
    static final Map<String, String> CLASSES = new LinkedHashMap<>();
    static final Map<String, String> PACKAGES = new LinkedHashMap<>();
    /**
     * The backreference forces one separator throughout, so both
     * "android/support/v4/view/ViewCompat" and its dotted form match. Requiring a final name
     * character keeps a trailing ";" or "." out of the match.
     */
    static final Pattern NAME = Pattern.compile("android([/.])support\\1[A-Za-z0-9_$/.]*[A-Za-z0-9_$]");

    static {
      PACKAGES.put("android/support/annotation/", "androidx/annotation/");
      String[][] c = {
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
        {"android/support/v4/app/FragmentActivity", "androidx/fragment/app/FragmentActivity"},
        {"android/support/v4/app/FragmentManager", "androidx/fragment/app/FragmentManager"},
        {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
        {"android/support/v4/view/NestedScrollingChild", "androidx/core/view/NestedScrollingChild"},
        {"android/support/v4/view/NestedScrollingChildHelper", "androidx/core/view/NestedScrollingChildHelper"},
        {"android/support/v4/view/NestedScrollingParent", "androidx/core/view/NestedScrollingParent"},
        {"android/support/v4/view/NestedScrollingParentHelper", "androidx/core/view/NestedScrollingParentHelper"},
        {"android/support/v4/view/ScrollingView", "androidx/core/view/ScrollingView"},
        {"android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
      };
      for (String[] m : c) CLASSES.put(m[0], m[1]);
    }

    final Set<String> unmapped = new TreeSet<>();
    int rewritten;

    /**
     * Example: "android.support.v4.app.Fragment$SavedState" is matched dotted. Its outer
     * "android/support/v4/app/Fragment" maps to "androidx/fragment/app/Fragment", the
     * "$SavedState" suffix is put back, and the result is turned back into dots.
     */
    String map(String s) {
      Matcher m = NAME.matcher(s);
      StringBuilder sb = new StringBuilder();
      while (m.find()) {
        boolean dotted = m.group(1).equals(".");
        String n = dotted ? m.group().replace('.', '/') : m.group();
        int dollar = n.indexOf('$');
        String outer = dollar < 0 ? n : n.substring(0, dollar);
        String to = CLASSES.get(outer);
        if (to == null) {
          for (Map.Entry<String, String> p : PACKAGES.entrySet()) {
            // "android/support/annotation/NonNull" becomes "androidx/annotation/NonNull".
            // "android/support/annotation/x/Y" has another "/" after the prefix and is left to the
            // unmapped case.
            if (outer.startsWith(p.getKey()) && outer.indexOf('/', p.getKey().length()) < 0) {
              to = p.getValue() + outer.substring(p.getKey().length());
            }
          }
        }
        if (to == null) {
          // An unknown name is kept as it was and recorded, so the build goes on and report()
          // lists it.
          unmapped.add(outer);
          to = outer;
        }
        String r = to + (dollar < 0 ? "" : n.substring(dollar));
        m.appendReplacement(sb, Matcher.quoteReplacement(dotted ? r.replace('/', '.') : r));
      }
      m.appendTail(sb);
      return sb.toString();
    }

    byte[] rewrite(byte[] b, String entry) throws IOException {
      // A raw byte search skips the parse for classes that never mention the old package in either
      // form.
      if (indexOf(b, "android/support/") < 0 && indexOf(b, "android.support.") < 0) return b;
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
      ByteArrayOutputStream bo = new ByteArrayOutputStream(b.length + 256);
      DataOutputStream out = new DataOutputStream(bo);
      out.writeInt(in.readInt()); // magic
      out.writeShort(in.readUnsignedShort()); // minor
      out.writeShort(in.readUnsignedShort()); // major
      int count = in.readUnsignedShort();
      out.writeShort(count);
      boolean changed = false;
      // Only Utf8 entries change, so the pool keeps its count and every index elsewhere in the
      // class still points at the same entry. Other entries are copied byte for byte.
      for (int i = 1; i < count; i++) {
        int tag = in.readUnsignedByte();
        out.writeByte(tag);
        switch (tag) {
          case 1 -> {
            // readUTF and writeUTF use the same modified UTF-8 with a 2-byte length that class
            // files use. A rewritten string changes only its own entry's length.
            String v = in.readUTF();
            String w = map(v);
            changed |= !w.equals(v);
            out.writeUTF(w);
          }
          case 7, 8, 16, 19, 20 -> out.writeShort(in.readUnsignedShort());
          case 15 -> {
            out.writeByte(in.readUnsignedByte());
            out.writeShort(in.readUnsignedShort());
          }
          case 3, 4, 9, 10, 11, 12, 17, 18 -> out.writeInt(in.readInt());
          case 5, 6 -> {
            out.writeLong(in.readLong());
            i++;
          }
          default -> throw new IOException(entry + ": unknown constant pool tag " + tag);
        }
      }
      // When nothing changed, the original array is returned and not counted. Otherwise the rest
      // of the class after the pool is copied unchanged.
      if (!changed) return b;
      in.transferTo(out);
      out.flush();
      rewritten++;
      return bo.toByteArray();
    }

    static int indexOf(byte[] hay, String s) {
      // A plain scan for an ASCII needle; it finds the text in any part of the file, not only in
      // Utf8 entries.
      byte[] needle = s.getBytes(StandardCharsets.US_ASCII);
      outer:
      for (int i = 0; i + needle.length <= hay.length; i++) {
        for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
        return i;
      }
      return -1;
    }

    void report() {
      // Counts cover every archive that used this Jetifier; one line is printed each for rewritten
      // classes and for unmapped names.
      if (rewritten > 0) System.out.println("AarResources: jetified " + rewritten + " classes (android.support -> androidx)");
      if (!unmapped.isEmpty()) System.out.println("AarResources: WARNING android.support classes with no androidx mapping: " + unmapped);
    }
  }

  // ============================================================ small helpers

  static String readManifestPackage(Path manifest) throws IOException {
    // The manifest must declare a package; it names the app's R.java package and skips a library
    // of the same package.
    Matcher m = PACKAGE_ATTR.matcher(Files.readString(manifest));
    if (!m.find()) throw new IllegalStateException("no package in " + manifest);
    return m.group(1);
  }

  static List<Path> readAarList(String listFile) throws IOException {
    List<Path> r = new ArrayList<>();
    // The list may use the path separator, line breaks, or both. Only .aar and .apklib paths are
    // kept, in file order, which is the overlay priority.
    for (String s : Files.readString(Paths.get(listFile)).trim().split(Pattern.quote(File.pathSeparator) + "|\\R")) {
      if (s.trim().endsWith(".aar") || s.trim().endsWith(".apklib")) r.add(Paths.get(s.trim())); // an apklib: res only (its src is compiled from source)
    }
    return r;
  }

  static String fingerprint(Map<String, String> o, List<Path> aars, List<Path> trees) throws Exception {
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    // Every option, in the order given, enters the hash, so changing any argument forces a rerun.
    md.update(o.toString().getBytes(StandardCharsets.UTF_8));
    // Archives are fingerprinted by path, size and modification time, not by content; a file
    // replaced with equal size and time is not noticed.
    for (Path a : aars) md.update((a + "|" + Files.size(a) + "|" + Files.getLastModifiedTime(a) + "\n").getBytes(StandardCharsets.UTF_8));
    for (Path t : trees) {
      if (!Files.exists(t)) continue;
      try (Stream<Path> s = Files.walk(t)) {
        // Sorting keeps the hash independent of directory walk order. A missing tree adds nothing
        // to the hash.
        for (Path f : s.filter(Files::isRegularFile).sorted().toList()) {
          md.update((f + "|" + Files.size(f) + "|" + Files.getLastModifiedTime(f) + "\n").getBytes(StandardCharsets.UTF_8));
        }
      }
    }
    // The trailing newline is part of the stamp text, and the comparison in main is exact.
    return HexFormat.of().formatHex(md.digest()) + "\n";
  }

  static String readString(ZipFile zip, ZipEntry e) throws IOException {
    try (InputStream in = zip.getInputStream(e)) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  static Path safe(Path root, String entry) {
    // Both sides are normalized, so an entry like "res/../../x" is caught after "..." segments
    // collapse.
    Path out = root.resolve(entry).normalize();
    if (!out.startsWith(root.normalize())) throw new IllegalStateException("bad zip entry " + entry);
    return out;
  }

  static void copyTree(Path from, Path to) throws IOException {
    try (Stream<Path> s = Files.walk(from)) {
      for (Path f : s.filter(Files::isRegularFile).toList()) {
        // The relative path is turned into a string before resolving, so from and to may belong to
        // different file systems. Existing files are overwritten.
        Path out = to.resolve(from.relativize(f).toString());
        Files.createDirectories(out.getParent());
        Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Reverse order puts children before their parent directories, so each directory is empty
      // when it is deleted.
      for (Path f : s.sorted(Collections.reverseOrder()).toList()) Files.delete(f);
    }
  }

  static String req(Map<String, String> o, String k) {
    String v = o.get(k);
    // Only an absent key fails; an empty value passes through.
    if (v == null) throw new IllegalArgumentException("missing --" + k);
    return v;
  }
}
