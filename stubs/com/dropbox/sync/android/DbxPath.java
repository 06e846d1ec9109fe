// Stand-in for the Dropbox Sync API's DbxPath: a path inside the Dropbox, "/" being its root.
package com.dropbox.sync.android;

public class DbxPath {
    private final String path;

    /**
     * Takes an absolute path such as "/Music/a.mp3"; a missing leading slash is added and a
     * trailing one dropped.
     */
    public DbxPath(String path) {
        String p = path.startsWith("/") ? path : "/" + path;
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        this.path = p;
    }

    @Override
    public String toString() {
        return path;
    }
}
