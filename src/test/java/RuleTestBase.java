import com.tsystems.checker.IF_Rule;
import com.tsystems.odx.V201.OdxDataStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import odx201.ODX;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs rules the way the checker host does, on the shared test data (src/test/resources/pdx) or on copies of
 * it changed by regular expression replacements.
 */
public abstract class RuleTestBase
{
    static final Path PDX = Path.of("src/test/resources/pdx");
    static final String ROOT = "F001_12_03_500_E_001_000_000";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The messages of the last run: "id text". */
    List<String> messages = new ArrayList<>();

    /** Copies an ODX file of the test data, applying the (regex, replacement) pairs to its text. */
    File odx(String name, String... replacements) throws IOException
    {
        File file = new File(tmp.getRoot(), name);
        // One flag per pair, kept at the even index of its regex.
        boolean[] matched = new boolean[replacements.length];
        Files.writeString(file.toPath(), replace(PDX.resolve(ROOT + "/odx/" + name), matched, replacements));
        checkMatched(matched, replacements);
        return file;
    }

    /** The four ODX files of the test data, the one named first changed by the replacements. */
    File[] allOdx(String name, String... replacements) throws IOException
    {
        List<File> files = new ArrayList<>();
        for (String n : new String[] {"FLASH.odx", "DLC.odx", "VIS.odx", "COMPARAM.odx"}) {
            // Only the named file is a changed copy; the others are the originals.
            files.add(n.equals(name) ? odx(n, replacements) : PDX.resolve(ROOT + "/odx/" + n).toFile());
        }
        return files.toArray(new File[0]);
    }

    /** Zips the PDX folder of the test data to a .pdx of that name, applying the replacements to its files. */
    File pdx(String fileName, String... replacements) throws IOException
    {
        File file = new File(tmp.getRoot(), fileName);
        boolean[] matched = new boolean[replacements.length];
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
             Stream<Path> paths = Files.walk(PDX)) {
            // Sorted so each directory entry comes before its files and the zip order is stable.
            for (Path p : (Iterable<Path>) paths.sorted()::iterator) {
                // Zip entry names use '/' on every platform.
                String name = PDX.relativize(p).toString().replace('\\', '/');
                // The walk starts with PDX itself, whose relative name is empty.
                if (name.isEmpty()) continue;
                zip.putNextEntry(new ZipEntry(Files.isDirectory(p) ? name + "/" : name));
                // The pairs run on every file, so a pair counts as matched when it changed any of
                // them.
                if (!Files.isDirectory(p)) zip.write(replace(p, matched, replacements).getBytes(StandardCharsets.UTF_8));
            }
        }
        checkMatched(matched, replacements);
        return file;
    }

    private static String replace(Path file, boolean[] matched, String... replacements) throws IOException
    {
        String text = Files.readString(file);
        for (int i = 0; i < replacements.length; i += 2) {
            String changed = text.replaceAll(replacements[i], replacements[i + 1]);
            matched[i] |= !changed.equals(text);
            text = changed;
        }
        return text;
    }

    private static void checkMatched(boolean[] matched, String... replacements)
    {
        for (int i = 0; i < matched.length; i += 2) {
            // A pattern that changes nothing would let a test pass on unchanged data, so it fails
            // here.
            if (!matched[i]) throw new IllegalArgumentException("no match: " + replacements[i]);
        }
    }

    /** Runs the rule as the host does: init, execute on every document, reset; returns the sorted message ids. */
    List<String> run(IF_Rule rule, File... files) throws Exception
    {
        return run(rule, new OdxDataStorage(files));
    }

    List<String> run(IF_Rule rule, OdxDataStorage storage)
    {
        messages.clear();
        // The temporary root is the rule's folder, so a test can place a configuration there.
        if (!rule.init(tmp.getRoot())) throw new IllegalStateException("init failed");
        for (ODX odx : storage.getAllOdx()) {
            // Only id and text are kept from each message.
            rule.execute(odx, storage, (r, id, text, level, rt, element) -> messages.add(id + " " + text), 0);
        }
        // Messages raised in reset are collected as well.
        rule.reset();
        List<String> ids = new ArrayList<>();
        for (String m : messages) {
            // The id is everything before the first space, so an id must not contain one.
            ids.add(m.substring(0, m.indexOf(' ')));
        }
        // Sorted so tests compare ids regardless of report order; duplicates stay.
        Collections.sort(ids);
        return ids;
    }

    /** The message of the last run with this id. */
    String text(String id)
    {
        for (String m : messages) {
            // With several messages of one id, the first is returned.
            if (m.startsWith(id + " ")) return m.substring(id.length() + 1);
        }
        return null;
    }

    static List<String> ids(String... ids)
    {
        return List.of(ids);
    }
}
