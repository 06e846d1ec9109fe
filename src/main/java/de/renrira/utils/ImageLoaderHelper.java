/*
 * Finds cover art for a song row, shows it and stores it. FetchCoverTask resolves an image URL in
 * the background with lookupUrl and, when online lookup is enabled, lookupAlternateUrl; without a
 * URL it gives the row a letter bitmap made from the file name. Back on the main thread it passes
 * the URL to d_2.a(). When a bitmap comes back, it puts it on the row, marks the folder art cache
 * and starts SaveCoverTask to write a JPEG to the disk cache. The constructor fills in the
 * builder's unset fields and hands the resulting configuration to d_2.a().
 */
package de.renrira.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.c.a.b.a_2;
import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;

import de.renrira.beat.AlbumArtCache;
import de.renrira.model.ListRow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

public final class ImageLoaderHelper {
    /**
     * Both lookups try these in this order, so the first size from MEGA down to SMALL with a
     * non-null URL wins.
     */
    de.b.a.h[] imageSizes = {de.b.a.h.MEGA, de.b.a.h.HUGE, de.b.a.h.EXTRALARGE, de.b.a.h.LARGE, de.b.a.h.MEDIUM, de.b.a.h.SMALL};
    String primaryKey = "YOUR_API_KEY";
    String secondaryKey = "YOUR_SECONDARY_API_KEY";
    ImageLoaderHelper self = null;
    Context context;

    public ImageLoaderHelper(Context con) {
        if (self == null) {
            self = this;
        }
        context = con;

        // fill in defaults for everything the builder left unset, then init the loader
        e_2.a config = new e_2.a(context);
        // A field left null gets a default, while one already set turns on its paired flag
        // instead: e for c and f for d.
        if (config.c == null) {
            config.c = a_2.a(config.g, config.h, config.j_2);
        } else {
            config.e = true;
        }
        if (config.d == null) {
            config.d = a_2.a(config.g, config.h, config.j_2);
        } else {
            config.f = true;
        }
        if (config.o == null) {
            if (config.p == null) {
                config.p = new com.c.a.a.a.b.b();
            }
            Context builderContext = config.b;
            com.c.a.a.a.b.a fileNameGenerator = config.p;
            int sizeLimit = config.l;
            int countLimit = config.m;
            com.c.a.a.a.a_2 diskCache;
            // Which disk cache form is built depends on which limit is positive. The size limit l
            // is checked first, then the count limit m; with neither, the third form is built on
            // the directory from the two-argument call.
            if (sizeLimit > 0) {
                File cacheDir = com.c.a.c.d.a(builderContext);
                diskCache = new com.c.a.a.a.a.b(cacheDir, fileNameGenerator, sizeLimit);
            } else if (countLimit > 0) {
                File cacheDir = com.c.a.c.d.a(builderContext);
                diskCache = new com.c.a.a.a.a.a(cacheDir, fileNameGenerator, countLimit);
            } else {
                File cacheDir = com.c.a.c.d.a(builderContext, true);
                diskCache = new com.c.a.a.a.a.c(cacheDir, fileNameGenerator);
            }
            config.o = diskCache;
        }
        if (config.n == null) {
            int memoryLimit = config.k;
            // A memory limit k of 0 means one eighth of Runtime.maxMemory(), so a 268435456-byte
            // heap limit gives 33554432.
            int memoryCacheSize = memoryLimit == 0 ? (int) (Runtime.getRuntime().maxMemory() / 8L) : memoryLimit;
            config.n = new com.c.a.a.b.a.b(memoryCacheSize);
        }
        // When i is set, the memory cache chosen above is wrapped rather than replaced.
        if (config.i) {
            config.n = new com.c.a.a.b.a.a<>(config.n, new com.c.a.b.a.i$1());
        }
        if (config.q == null) {
            Context builderContext = config.b;
            config.q = new com.c.a.b.d.a(builderContext);
        }
        if (config.r == null) {
            boolean flag = config.t;
            config.r = new com.c.a.b.b.a(flag);
        }
        if (config.s == null) {
            config.s = new c_2.a().a();
        }
        e_2 configuration = new e_2(config, (byte) 0);
        d_2.a().a(configuration);

    }

    /**
     * Returns null without any lookup for a null, empty or "<unknown>" artist or album. Otherwise
     * it looks up the album, passes its c() with the artist and primaryKey to a second lookup, and
     * returns the first non-null URL over imageSizes. Any Throwable is printed and gives null.
     */
    final String lookupUrl(String artist, String album) {
        if (artist == null || album == null || album.equals("") || artist.equals("")
                || artist.equals("<unknown>") || album.equals("<unknown>")) {
            return null;
        }
        de.b.a.d.a().b_3 = null;
        de.b.a.d.a().a_4 = "beatAndroid";
        try {
            de.b.a.b aS = de.b.a.b.a(album, primaryKey);
            if (aS != null) {
                de.b.a.a_2 a = de.b.a.a_2.a(aS.c(), artist, primaryKey);
                if (a != null) {

                    for (int b = 0; b < imageSizes.length; b++) {
                        String url = a.a(imageSizes[b]);
                        if (url != null) {
                            return url;
                        }
                    }
                }
            }
        } catch (Throwable io) {
            io.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same guard and first step as lookupUrl, but the second lookup goes through
     * de.b.a.b.a with three arguments instead of de.b.a.a_2.a.
     */
    final String lookupAlternateUrl(String artist, String album) {
        if (artist == null || album == null || album.equals("") || artist.equals("")
                || artist.equals("<unknown>") || album.equals("<unknown>")) {
            return null;
        }
        de.b.a.d.a().b_3 = null;
        de.b.a.d.a().a_4 = "beatAndroid";
        try {
            de.b.a.b aS = de.b.a.b.a(album, primaryKey);
            if (aS != null) {
                de.b.a.b a = de.b.a.b.a(aS.c(), artist, primaryKey);
                if (a != null) {
                    for (int b = 0; b < imageSizes.length; b++) {
                        String url = a.a(imageSizes[b]);
                        if (url != null) {
                            return url;
                        }
                    }
                }
            }
        } catch (Throwable io) {
            io.printStackTrace();
        }
        return null;
    }

    class SaveCoverTask extends AsyncTask<CoverRequest, String, CoverRequest> {

        @Override
        protected final CoverRequest doInBackground(CoverRequest... params) {

            try {

                if (AlbumArtCache.getInstance().diskCache != null) {
                    // The key is the song path with every character outside A-Z, a-z and 0-9
                    // removed, then lowercased. "/sdcard/Music/A Song.mp3" becomes
                    // "sdcardmusicasongmp3", so paths that differ only in such characters share a
                    // key.
                    String key = params[0].song.path.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // The thumbnail is written as a JPEG at quality 90 into memory, then put into
                    // the disk cache as a stream. Errors are printed, and the task always returns
                    // null.
                    params[0].song.thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
                    AlbumArtCache.getInstance().diskCache.put(key, bs);
                    bs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    public final class FetchCoverTask extends AsyncTask<CoverRequest, String, CoverRequest> {

        @Override
        protected void onPostExecute(final CoverRequest request) {
            // Runs on the main thread after doInBackground. With a URL, a non-null bitmap from the
            // callback replaces the row's thumbnail and is shown on rightIcon if present. It also
            // replaces the folder art cache entry for path plus "folder" with "imageCache" and is
            // saved by a new SaveCoverTask. Without a URL, the thumbnail set in the background is
            // shown if it is not recycled.
            if (request.resolvedUrl != null) {
                d_2.a()
                        .a(request.resolvedUrl, new com.c.a.b.a.g(request.song.depth, request.song.depth), new com.c.a.b.a.k() {
                            @Override
                            public final void a(Bitmap imageUri) {

                                if (imageUri != null) {
                                    try {
                                        request.song.thumbnail = imageUri;
                                        try {
                                            if (request.song.rightIcon != null)
                                                request.song.rightIcon.setImageBitmap(request.song.thumbnail);
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                        AlbumArtCache.getInstance().folderArtCache.remove(request.song.path + "folder");
                                        AlbumArtCache.getInstance().folderArtCache.put(request.song.path + "folder", "imageCache");
                                        new SaveCoverTask().execute(request);

                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            } else {
                if (request.song.rightIcon != null && request.song.thumbnail != null && !request.song.thumbnail.isRecycled())
                    request.song.rightIcon.setImageBitmap(request.song.thumbnail);
            }

            super.onPostExecute(request);
        }


        @Override
        protected final CoverRequest doInBackground(CoverRequest... params) {
            CoverRequest request = params[0];
            // lookupUrl runs whatever the setting says. The setting only controls whether
            // lookupAlternateUrl is tried when the first result is null or empty.
            String url = lookupUrl(request.artist, request.album);
            request.resolvedUrl = url;
            if (Settings.isOnlineLookupEnabled()) {
                if (url == null) {
                    String url2 = lookupAlternateUrl(request.artist, request.album);
                    request.resolvedUrl = url2;
                    if (url2 != null) {
                        new StringBuilder("1: " + url2);
                    }
                } else if (url.equals("")) {
                    String url2 = lookupAlternateUrl(request.artist, request.album);
                    request.resolvedUrl = url2;
                }
            }
            // With no URL after the lookups, the row gets a letter bitmap built from the file name
            // of song.path, which onPostExecute then shows.
            if ((params[0].resolvedUrl) == null) {
                File f = new File(params[0].song.path);
                String fileName = f.getName();
                params[0].song.thumbnail = AlbumArtCache.getInstance().createLetterBitmap(fileName);
            }


            // Only the first request is processed; any extra params are ignored.
            return params[0];
        }
    }

    /**
     * As an inner class, each instance belongs to an ImageLoaderHelper. path is copied from song
     * at construction, so song must not be null.
     */
    public final class CoverRequest {
        public String resolvedUrl;
        public String artist;
        public String album;
        public String path;
        public ListRow song;

        public CoverRequest(String artist, String album, ListRow song) {
            this.artist = artist;
            this.album = album;
            this.path = song.path;
            this.song = song;
        }
    }
}
