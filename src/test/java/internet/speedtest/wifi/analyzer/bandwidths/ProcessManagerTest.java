/*
 * Checks ProcessManager against real machine processes: every named process is listed, but only
 * those whose names look like packages count as apps, with the package taken from before the
 * colon.
 */
package internet.speedtest.wifi.analyzer.bandwidths;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static internet.speedtest.wifi.analyzer.bandwidths.TestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ProcessManagerTest {

    private static List<String> names(List<ProcessManager.Process> processes) {
        List<String> names = new ArrayList<>();
        for (ProcessManager.Process p : processes) {
            // Package name plus pid keeps apart entries from different processes of one name.
            names.add(p.getPackageName() + "@" + p.pid);
        }
        return names;
    }

    @Test
    public void appsAreProcessesNamedLikePackages() throws Exception {
        Process service = startProcess("org.example.mail:sync");
        Process plain = startProcess("mailer");
        try {
            List<String> processes = names(ProcessManager.getRunningProcesses());
            List<ProcessManager.Process> running = ProcessManager.getRunningApps();
            List<String> apps = names(running);

            assertTrue(processes.contains("mailer@" + plain.pid()));
            // mailer has no dot, so it fails the app name pattern.
            assertFalse(apps.contains("mailer@" + plain.pid()));
            // The :sync suffix is cut off when the package name is built.
            assertTrue(apps.contains("org.example.mail@" + service.pid()));

            ProcessManager.Process mail = null;
            for (ProcessManager.Process p : running) {
                if (p.pid == service.pid()) {
                    mail = p;
                }
            }
            try {
                // Nothing named org.example.mail is installed, so the lookup must throw.
                mail.getApplicationInfo(context(), 0);
                fail("not installed");
            } catch (PackageManager.NameNotFoundException expected) {
            }
        } finally {
            service.destroy();
            plain.destroy();
        }
    }
}
