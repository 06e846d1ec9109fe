// Stand-in for lastfm-java's Artist (obfuscated de.b.a.b): an artist known to the art folder (see d),
// either by "<artist>.jpg" or by one of its "<artist> - <album>.jpg" files.
package de.b.a;

import java.io.File;

public class b {
    private final String name;
    private final File image;

    private b(String name, File image) {
        this.name = name;
        this.image = image;
    }

    /** getInfo: the artist named artist (spelled as in the folder), or null if the folder has none. */
    public static b a(String artist, String apiKey) {
        if (artist == null) {
            return null;
        }
        artist = artist.trim();
        File image = d.a().find(artist);
        if (image != null) {
            return new b(d.baseName(image), image);
        }
        String prefix = artist.replace('/', '_') + " - ";
        for (File album : d.a().images()) {
            String base = d.baseName(album);
            if (base.regionMatches(true, 0, prefix, 0, prefix.length())) {
                return new b(base.substring(0, artist.length()), null);
            }
        }
        return null;
    }

    /** getInfo with a second name, which a folder lookup does not use: the same as a(artist, apiKey). */
    public static b a(String artist, String other, String apiKey) {
        return a(artist, apiKey);
    }

    /** The artist's name. */
    public String c() {
        return name;
    }

    /** The artist image's file:// URL, the same for every size, or null if the folder has none. */
    public String a(h size) {
        return d.url(image);
    }
}
