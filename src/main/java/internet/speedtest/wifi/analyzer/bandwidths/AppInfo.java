/*
 * Plain data holder for one app row: a label, an icon and a memory size, filled through setters
 * with no checks, so unset fields stay null or zero.
 */
package internet.speedtest.wifi.analyzer.bandwidths;

import android.graphics.drawable.Drawable;

/**
 * One running app as listed on the boost screen. vsize is its memory in bytes.
 */
public class AppInfo {
    private String name;
    private Drawable icon;
    private long vsize;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public long getVsize() {
        return vsize;
    }

    public void setVsize(long vsize) {
        this.vsize = vsize;
    }
}
