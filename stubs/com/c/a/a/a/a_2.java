// Stand-in for Universal Image Loader's disk cache base (obfuscated com.c.a.a.a.a_2): keeps downloaded
// images as files in one folder, named by the file-name generator; a subclass may trim the folder.
package com.c.a.a.a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public abstract class a_2 {
    private final File dir;
    private final com.c.a.a.a.b.a names;

    protected a_2(File dir, com.c.a.a.a.b.a names) {
        this.dir = dir;
        this.names = names;
    }

    /** The cached file for uri (marked as just used), or null. */
    public File get(String uri) {
        File file = new File(dir, names.generate(uri));
        if (!file.exists()) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    /** Writes the stream to the file for uri and returns that file. */
    public File save(String uri, InputStream in) throws IOException {
        dir.mkdirs();
        File file = new File(dir, names.generate(uri));
        File temp = File.createTempFile("download", ".tmp", dir);
        OutputStream out = new FileOutputStream(temp);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("cannot write " + file);
        }
        trim();
        return file;
    }

    /** Called after each save; the unlimited cache keeps everything. */
    protected void trim() {
    }

    /** Deletes the least recently used files while more than maxCount files or maxBytes bytes remain. */
    protected synchronized void trim(long maxCount, long maxBytes) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                return Long.compare(second.lastModified(), first.lastModified());
            }
        });
        long count = 0;
        long bytes = 0;
        for (File file : files) {
            if (file.getName().endsWith(".tmp")) {
                continue;
            }
            count++;
            bytes += file.length();
            if (count > maxCount || bytes > maxBytes) {
                file.delete();
            }
        }
    }
}
