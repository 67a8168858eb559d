/*
 * Packs compiled classes from target/classes into three jars in the RULES folder, one jar with no
 * classes, and runs a new RuleWrapper on the four unchanged ODX files through RuleTestBase. The
 * expected ids are those of the packed rule classes. removeJars then deletes the jars and any
 * folders the test created.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.After;
import org.junit.Test;

/**
 * RuleWrapper collects the documents and runs the rules of its rule jars on them when it is reset.
 */
public class RuleWrapperTest extends RuleTestBase
{
    /** The folder of file:/C:/Programme/T-Systems/TxToolbox/rules/ on this machine. */
    private static final File RULES = new File("/C:/Programme/T-Systems/TxToolbox/rules");

    /** The first folder of RULES that this test made, removed afterwards. */
    private File made;

    @Test
    public void runsTheRulesOfItsJarsOnTheCollectedDocuments() throws Exception
    {
        // made ends as the topmost folder on RULES's path that did not exist, or stays null when
        // RULES exists, so removeJars deletes no folder that was already there.
        for (File dir = RULES; !dir.exists(); dir = dir.getParentFile()) made = dir;
        RULES.mkdirs();
        jar("asamrules.jar", "BMW_OB_017", "BMW_OB_020", "BMWAbstractRule");
        jar("checkRulesBMWCommon.jar");
        jar("checkRulesBMWDiag.jar", "BMW_OB_046");
        assertEquals(ids("BMW_OB_017-02", "BMW_OB_020-01", "BMW_OB_020-02", "BMW_OB_046-01"),
                     run(new RuleWrapper(), allOdx("")));
    }

    private void jar(String name, String... classes) throws IOException
    {
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(RULES, name)))) {
            for (String c : classes) {
                jar.putNextEntry(new JarEntry(c + ".class"));
                // Each class goes to the jar root under its bare name, so the classes must be
                // compiled into target/classes before this test runs.
                jar.write(Files.readAllBytes(Path.of("target/classes", c + ".class")));
            }
        }
    }

    @After
    public void removeJars() throws IOException
    {
        for (String name : new String[] {"asamrules.jar", "checkRulesBMWCommon.jar", "checkRulesBMWDiag.jar"}) {
            Files.deleteIfExists(new File(RULES, name).toPath());
        }
        // Walks from RULES up to made and stops at made's parent; File.delete removes only empty
        // folders, so a folder that holds other files stays.
        for (File dir = RULES; made != null && dir != null && !dir.equals(made.getParentFile()); dir = dir.getParentFile()) {
            dir.delete();
        }
    }
}
