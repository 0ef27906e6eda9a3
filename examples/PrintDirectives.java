import net.cynono.scfg4j.Config;
import net.cynono.scfg4j.Directive;
import net.cynono.scfg4j.ParseException;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Reads the SCFG file named by the first argument, prints the parameters of every directive named
 * by the second argument, then prints the whole config back as text.
 */
public class PrintDirectives {

    public static void main(String[] args) {
        try {
            Config config = Config.parseFile(new File(args[0]));
            for (Directive d : config.getDirectivesMatching(args[1])) {
                System.out.println(d.getName() + " " + d.getParameters());
            }
            System.out.println();
            System.out.print(config);
        } catch (FileNotFoundException | ParseException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }
}
