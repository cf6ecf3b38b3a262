// Host stand-in, the host's part of the start and not app code: Android is Robolectric here, so
// the app is started the way a launcher would start it, inside Robolectric, by running
// MainScreenRun through JUnit.
package launcher;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

public class AppLauncher {
    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = JUnitCore.runClasses(MainScreenRun.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
