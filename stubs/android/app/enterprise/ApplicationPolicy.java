// Stand-in for Samsung Knox's ApplicationPolicy: the members the app calls, doing the work on the
// host's PackageManager and ActivityManager.
package android.app.enterprise;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Nothing in this stub checks the caller's rights, whereas Knox's ApplicationPolicy throws
 * SecurityException to an app lacking its app-management permission. Here the calls go straight to
 * the host's PackageManager and ActivityManager.
 */
public class ApplicationPolicy {
    private final Context context;
    private final PackageManager packageManager;

    ApplicationPolicy(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    public boolean setDisableApplication(String packageName) {
        return setApplicationState(packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    public boolean setEnableApplication(String packageName) {
        return setApplicationState(packageName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    private boolean setApplicationState(String packageName, int state) {
        try {
            packageManager.getApplicationInfo(packageName, PackageManager.MATCH_DISABLED_COMPONENTS);
            packageManager.setApplicationEnabledSetting(packageName, state, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            return false;
        }
    }

    public boolean getApplicationStateEnabled(String packageName) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName,
                    PackageManager.MATCH_DISABLED_COMPONENTS);
            int state = packageManager.getApplicationEnabledSetting(packageName);
            return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    || (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && info.enabled);
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            return false;
        }
    }

    public boolean getApplicationComponentState(ComponentName component) {
        int state = packageManager.getComponentEnabledSetting(component);
        return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    public boolean setApplicationComponentState(ComponentName component, boolean enable) {
        packageManager.setComponentEnabledSetting(component, enable
                        ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        return getApplicationComponentState(component) == enable;
    }

    /** Bytes of the package's code and data files. */
    public long getApplicationTotalSize(String packageName) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName,
                    PackageManager.MATCH_DISABLED_COMPONENTS);
            return sizeOf(info.sourceDir) + sizeOf(info.dataDir);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static long sizeOf(String path) {
        return path == null ? 0 : sizeOf(new File(path));
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /** Bytes of proportional memory used by the package's running processes. */
    public long getApplicationMemoryUsage(String packageName) {
        List<Integer> pids = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo process : runningProcesses(packageName)) {
            pids.add(process.pid);
        }
        int[] pidArray = new int[pids.size()];
        for (int i = 0; i < pidArray.length; i++) {
            pidArray[i] = pids.get(i);
        }
        long size = 0;
        Debug.MemoryInfo[] infos = activityManager().getProcessMemoryInfo(pidArray);
        if (infos != null) {
            for (Debug.MemoryInfo info : infos) {
                size += info.getTotalPss() * 1024L;
            }
        }
        return size;
    }

    public boolean isApplicationRunning(String packageName) {
        return !runningProcesses(packageName).isEmpty();
    }

    public boolean stopApp(String packageName) {
        if (!isApplicationRunning(packageName)) {
            return false;
        }
        // killBackgroundProcesses leaves foreground processes running, yet true is still returned;
        // Knox's stopApp force-stops the whole package.
        activityManager().killBackgroundProcesses(packageName);
        return true;
    }

    private ActivityManager activityManager() {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private List<ActivityManager.RunningAppProcessInfo> runningProcesses(String packageName) {
        List<ActivityManager.RunningAppProcessInfo> result = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager().getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (packageName.equals(process.processName) || (process.pkgList != null
                        && Arrays.asList(process.pkgList).contains(packageName))) {
                    result.add(process);
                }
            }
        }
        return result;
    }
}
