// Stand-in for the Live SDK's connect client (obfuscated to com.b.a.o): the OneDrive is the folder
// of this machine named by the system property "beat.onedrive.folder". The root folder has id
// "me/skydrive" (or "root"); any other entry's id is its path relative to that folder, URL-safe
// Base64 encoded. b("<folderId>/files") lists a folder, a("<fileId>/content") downloads a file.
package com.b.a;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class o {
    private static final int ID_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final p session;

    public o(p session) {
        this.session = session;
    }

    /** GET: the entries of a folder as {"data":[{"id","name","type","size"}...]}, sorted by name. */
    public q b(String path) throws u {
        File root = root();
        try {
            String folderPath = path.endsWith("/files") ? toPath(path.substring(0, path.length() - 6)) : null;
            File[] children = folderPath != null ? new File(root, folderPath).listFiles() : null;
            if (children == null) {
                JSONObject error = new JSONObject().put("code", "resource_not_found").put("message", "no folder at " + path);
                return new q(new JSONObject().put("error", error));
            }
            Arrays.sort(children);
            JSONArray data = new JSONArray();
            for (File child : children) {
                JSONObject item = new JSONObject();
                item.put("id", Base64.encodeToString((folderPath + "/" + child.getName()).getBytes(UTF8), ID_FLAGS));
                item.put("name", child.getName());
                if (child.isDirectory()) {
                    item.put("type", "folder");
                } else {
                    item.put("type", "file");
                    item.put("size", child.length());
                }
                data.put(item);
            }
            return new q(new JSONObject().put("data", data));
        } catch (JSONException e) {
            throw new u(e.getMessage());
        }
    }

    /** Download: the contents of a file. */
    public r a(String path) throws u {
        File root = root();
        String filePath = path.endsWith("/content") ? toPath(path.substring(0, path.length() - 8)) : null;
        File file = filePath != null ? new File(root, filePath) : null;
        if (file == null || !file.isFile()) {
            throw new u("no file at " + path);
        }
        try {
            return new r(new FileInputStream(file));
        } catch (IOException e) {
            throw new u(e.getMessage());
        }
    }

    private File root() throws u {
        if (session == null) {
            throw new u("not signed in");
        }
        String folder = System.getProperty("beat.onedrive.folder");
        if (folder == null) {
            throw new u("system property beat.onedrive.folder is not set");
        }
        return new File(folder);
    }

    /** The path relative to the folder, "" for the root, else starting with '/'; null if no id. */
    private static String toPath(String id) {
        if (id.equals("me/skydrive") || id.equals("root")) {
            return "";
        }
        try {
            return new String(Base64.decode(id, ID_FLAGS), UTF8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
