// Stand-in of the ODX checker host, which is not part of this project (see README.md).
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.checker.IF_Rule;
import com.tsystems.odx.V201.OdxDataStorage;

import java.io.File;
import java.net.URL;
import java.util.List;

import odx201.ODX;

/**
 * Stand-in of the ODX checker host's start: loads the given .odx and .pdx files, loads the rules of its own
 * jar, runs every rule on every ODX document, then resets the rules, and prints each message as it arrives.
 * Usage: java -cp "target/bmwrules-1.0.jar:target/lib/*" Checker FILE...
 */
public class Checker
{
    public static void main(String[] args) throws Exception
    {
        File[] files = new File[args.length];
        for (int i = 0; i < args.length; i++) {
            files[i] = new File(args[i]);
        }
        OdxDataStorage storage = new OdxDataStorage(files);
        URL jar = Checker.class.getProtectionDomain().getCodeSource().getLocation();
        List rules = new RuleLoader().loadRules(new URL[] { jar });
        IF_MessageQueue mq = (rule, id, text, level, rt, element) ->
            System.out.println(id + " [level " + level + "] " + text + " (" + rule + ")");
        for (Object rule : rules) {
            for (ODX odx : storage.getAllOdx()) {
                try {
                    ((IF_Rule) rule).execute(odx, storage, mq, 0);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        for (Object rule : rules) {
            ((IF_Rule) rule).reset();
        }
    }
}
