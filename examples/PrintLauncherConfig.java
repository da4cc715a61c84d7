import java.io.File;
import java.util.Iterator;

import org.objectweb.util.launcher.launcherConfig.LauncherConfig;
import org.objectweb.util.launcher.launcherConfig.LauncherConfigUnmarshaller;
import org.objectweb.util.launcher.launcherConfig.Run;

/**
 * Reads the launcherConfig document named by its argument, prints each run, then writes the
 * whole config back to standard output.
 */
public class PrintLauncherConfig {
    public static void main(String[] args) throws Exception {
        // Needs the path as its first argument; with none, args[0] throws
        // ArrayIndexOutOfBoundsException.
        LauncherConfig config = LauncherConfigUnmarshaller.unmarshal(new File(args[0]));

        for (Iterator it = config.getRunList().iterator(); it.hasNext(); ) {
            Run run = (Run) it.next();
            // Attributes missing from the run print as null.
            System.out.println("run " + run.getId() + ": " + run.getMainclassname()
                + " classpath=" + run.getClasspath() + " properties=" + run.getProperties()
                + " arguments=" + run.getArguments());
        }
        // The blank line separates the run list from the XML that follows.
        System.out.println();

        // Last: marshal closes the stream it writes to.
        config.marshal(System.out);
    }
}
