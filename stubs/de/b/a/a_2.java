// Stand-in for lastfm-java's Album (obfuscated de.b.a.a_2): an album whose "<artist> - <album>.jpg"
// is in the art folder (see d).
package de.b.a;

import java.io.File;

public class a_2 {
    private final File image;

    private a_2(File image) {
        this.image = image;
    }

    /** getInfo: the album, or null if the folder has no image for it. */
    public static a_2 a(String artist, String album, String apiKey) {
        if (artist == null || album == null) {
            return null;
        }
        File image = d.a().find(artist.trim() + " - " + album.trim());
        return image == null ? null : new a_2(image);
    }

    /** The cover's file:// URL, the same for every size. */
    public String a(h size) {
        return d.url(image);
    }
}
