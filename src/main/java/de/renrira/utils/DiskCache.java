package de.renrira.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cover images kept on disk: one JPEG file per key in a folder, so they outlive the process.
 */
public final class DiskCache {
    private final File dir;

    private DiskCache(File dir) {
        this.dir = dir;
    }

    public static DiskCache open(File dir) throws IOException {
        dir.mkdirs();
        if (!dir.isDirectory()) {
            throw new IOException("no cache folder at " + dir);
        }
        return new DiskCache(dir);
    }

    public boolean contains(String key) throws IOException {
        return new File(dir, key).isFile();
    }

    /** The stored image, or null when the key has none. */
    public Bitmap get(String key) throws IOException {
        File file = new File(dir, key);
        return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /** Stores the data under key. It is written to a temporary file first, so readers never see half an image. */
    public void put(String key, InputStream jpegData) throws IOException {
        File temp = new File(dir, key + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            byte[] buf = new byte[16 * 1024];
            int len;
            while ((len = jpegData.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            out.close();
        }
        if (!temp.renameTo(new File(dir, key))) {
            temp.delete();
            throw new IOException("could not store " + key);
        }
    }
}
