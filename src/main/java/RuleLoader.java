import com.tsystems.checker.IF_Rule;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Loads the rules of rule jars: every public concrete class of the jars that implements IF_Rule is created
 * through its constructor without arguments and initialised with the folder of its jar.
 */
public class RuleLoader
{
    /**
     * @param jars The rule jars, loaded by one class loader
     * @return The rules whose init succeeded
     * @throws IOException if a jar can not be read
     */
    public List loadRules(URL[] jars) throws IOException
    {
        // The loader is not closed on success, because the returned rules still load their classes
        // through it; its parent is this class's loader, so IF_Rule is the same type in the jars.
        URLClassLoader loader = new URLClassLoader(jars, getClass().getClassLoader());
        List rules = new ArrayList();
        for (int i = 0; i < jars.length; i++) {
            File jarFile;
            try {
                jarFile = new File(jars[i].toURI());
            } catch (URISyntaxException e) {
                loader.close();
                throw new IOException(e);
            }
            try (JarFile jar = new JarFile(jarFile)) {
                for (Enumeration e = jar.entries(); e.hasMoreElements(); ) {
                    String name = ((JarEntry) e.nextElement()).getName();
                    // Names with '$' are nested or anonymous classes; only top-level classes are
                    // tried.
                    if (!name.endsWith(".class") || name.indexOf('$') >= 0) continue;
                    // Entry path to class name: "a/b/C.class" loses the 6 characters of ".class"
                    // and becomes "a.b.C".
                    IF_Rule rule = createRule(loader, name.substring(0, name.length() - 6).replace('/', '.'));
                    // A rule whose init returns false is dropped; init gets the folder that holds
                    // its jar.
                    if (rule != null && rule.init(jarFile.getParentFile())) rules.add(rule);
                }
            } catch (IOException e) {
                // no rules are returned: release the jars that the class loader has opened
                loader.close();
                throw e;
            }
        }
        return rules;
    }

    /** Creates the rule, or returns null when the class is no public concrete IF_Rule. */
    private IF_Rule createRule(ClassLoader loader, String className)
    {
        try {
            // The class is not initialised here, so a class that turns out to be no rule never
            // runs its static initialiser.
            Class c = Class.forName(className, false, loader);
            if (!IF_Rule.class.isAssignableFrom(c) || !Modifier.isPublic(c.getModifiers())
                    || Modifier.isAbstract(c.getModifiers())) return null;
            return (IF_Rule) c.getConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }
}
