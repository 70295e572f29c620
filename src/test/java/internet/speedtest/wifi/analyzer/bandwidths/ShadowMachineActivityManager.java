/*
 * Robolectric shadow for ActivityManager used by the boost tests: memory queries return figures
 * read from /proc on the host, and each kill request is recorded in a static list after the
 * inherited handling.
 */
package internet.speedtest.wifi.analyzer.bandwidths;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Robolectric answers getProcessMemoryInfo with null; this shadow reads each process's private
 * dirty memory (KB) off this machine, and keeps every package that killBackgroundProcesses gets.
 */
@Implements(ActivityManager.class)
public class ShadowMachineActivityManager extends ShadowActivityManager {
    /**
     * Static and shared across instances, so tests clear it themselves; the copy-on-write list
     * lets a test scan it while another thread adds to it.
     */
    static final List<String> killed = new CopyOnWriteArrayList<>();

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        // One entry per pid and never null, so callers can read results by the same position.
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            try {
                String rollup = new String(Files.readAllBytes(Paths.get("/proc/" + pids[i] + "/smaps_rollup")));
                Matcher m = Pattern.compile("Private_Dirty:\\s+(\\d+) kB").matcher(rollup);
                // A line such as Private_Dirty: 1234 kB gives 1234; if no line matches, the value
                // is 0.
                infos[i].otherPrivateDirty = m.find() ? Integer.parseInt(m.group(1)) : 0;
            } catch (java.io.IOException e) {
                // The process has ended: no memory.
            }
        }
        return infos;
    }

    @Implementation
    @Override
    protected void killBackgroundProcesses(String packageName) {
        super.killBackgroundProcesses(packageName);
        killed.add(packageName);
    }
}
