// Stand-in for lastfm-java's Caller (obfuscated de.b.a.d). Its web service can't be had, so lookups
// answer from a folder of this machine named by the system property "beat.art.folder" (unset: nothing
// is found, as offline). The folder holds "<artist> - <album>.jpg" per album and "<artist>.jpg" per
// artist (.jpeg and .png also count; names match ignoring case; a '/' in a name is written '_').
package de.b.a;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class d {
    private static final d instance = new d();

    /** User agent; a folder lookup sends no requests. */
    public String a_4 = "";
    /** Cache of the folder's images, filled on the first lookup; null lists the folder every time. */
    public List<File> b_3 = new ArrayList<File>();

    public static d a() {
        return instance;
    }

    /** The image whose name without extension equals name, ignoring case, or null. */
    File find(String name) {
        for (File image : images()) {
            if (baseName(image).equalsIgnoreCase(name.replace('/', '_'))) {
                return image;
            }
        }
        return null;
    }

    List<File> images() {
        List<File> cache = b_3;
        if (cache != null && !cache.isEmpty()) {
            return cache;
        }
        List<File> images = new ArrayList<File>();
        String folder = System.getProperty("beat.art.folder");
        File[] files = folder == null ? null : new File(folder).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    images.add(file);
                }
            }
        }
        if (cache != null) {
            cache.addAll(images);
        }
        return images;
    }

    static String baseName(File image) {
        String name = image.getName();
        return name.substring(0, name.lastIndexOf('.'));
    }

    static String url(File image) {
        return image == null ? null : "file://" + image.getAbsolutePath();
    }
}
