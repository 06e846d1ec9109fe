// Stand-in for Universal Image Loader's BaseImageDownloader (obfuscated com.c.a.b.d.a): opens a
// stream on a remote image URI, following up to 5 redirects.
package com.c.a.b.d;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class a {
    public a(Context context) {
    }

    public InputStream open(String uri) throws IOException {
        URL url = new URL(uri);
        for (int redirects = 0; ; redirects++) {
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(20000);
            if (!(connection instanceof HttpURLConnection)) {
                return connection.getInputStream();
            }
            HttpURLConnection http = (HttpURLConnection) connection;
            int code = http.getResponseCode();
            String location = http.getHeaderField("Location");
            if (code / 100 == 3 && location != null && redirects < 5) {
                http.disconnect();
                url = new URL(url, location);
            } else if (code / 100 == 2) {
                return http.getInputStream();
            } else {
                http.disconnect();
                throw new IOException("HTTP " + code + " for " + uri);
            }
        }
    }
}
