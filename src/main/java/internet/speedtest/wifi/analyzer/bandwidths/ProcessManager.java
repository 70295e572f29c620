/*
 * getRunningApps builds on getRunningProcesses, which scans /proc and calls readName for each
 * process id; each result is a Process pairing the pid with its name, and the package part of that
 * name is what getApplicationInfo looks up in the package manager. Nothing is kept between calls,
 * so each call scans /proc again.
 */
package internet.speedtest.wifi.analyzer.bandwidths;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists processes from /proc: every numeric folder is one, named by the first NUL-separated word
 * of its cmdline. Processes without a name (kernel threads, ended ones) are left out.
 */
public class ProcessManager {
    /**
     * Android names an app's processes after its package, optionally followed by ":name".
     */
    private static final String APP_NAME_PATTERN = "\\w+(\\.\\w+)+(:.+)?";

    public static List<Process> getRunningProcesses() {
        List<Process> processes = new ArrayList<>();
        for (String pid : new File("/proc").list()) {
            // Only numeric entries are process folders; others such as self are skipped.
            if (pid.matches("\\d+")) {
                String name = readName(pid);
                if (!name.isEmpty()) {
                    processes.add(new Process(Integer.parseInt(pid), name));
                }
            }
        }
        return processes;
    }

    public static List<Process> getRunningApps() {
        List<Process> apps = new ArrayList<>();
        for (Process process : getRunningProcesses()) {
            // The match must cover the whole name: com.example.notes:remote passes, while mailer,
            // with no dot, fails.
            if (process.name.matches(APP_NAME_PATTERN)) {
                apps.add(process);
            }
        }
        return apps;
    }

    private static String readName(String pid) {
        StringBuilder name = new StringBuilder();
        try (InputStream in = new FileInputStream("/proc/" + pid + "/cmdline")) {
            int c;
            // read returns 0 at a NUL byte and -1 at the end, so reading stops after the first
            // argument, or at once for an empty cmdline.
            while ((c = in.read()) > 0) {
                name.append((char) c);
            }
        } catch (IOException e) {
            // The process ended while the list was read.
        }
        return name.toString();
    }

    public static class Process {
        public int pid;
        private final String name;

        Process(int pid, String name) {
            this.pid = pid;
            this.name = name;
        }

        public String getPackageName() {
            // Drops everything from the first colon on: com.example.notes:remote gives
            // com.example.notes; a name without a colon is returned whole.
            return name.split(":")[0];
        }

        public ApplicationInfo getApplicationInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
            // Throws NameNotFoundException when no installed package has that name.
            return context.getPackageManager().getApplicationInfo(getPackageName(), flags);
        }
    }
}
