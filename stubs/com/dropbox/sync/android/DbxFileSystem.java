// Stand-in for the Dropbox Sync API's DbxFileSystem: the Dropbox is the folder of this machine named
// by the system property "beat.dropbox.folder"; Dropbox path "/Music/a.mp3" is <folder>/Music/a.mp3.
package com.dropbox.sync.android;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DbxFileSystem {
    private final File root;

    private DbxFileSystem(File root) {
        this.root = root;
    }

    public static DbxFileSystem forAccount(DbxAccount account) throws DbxException {
        if (account == null || !account.isLinked()) {
            throw new DbxException("account is not linked");
        }
        String folder = System.getProperty("beat.dropbox.folder");
        if (folder == null) {
            throw new DbxException("system property beat.dropbox.folder is not set");
        }
        return new DbxFileSystem(new File(folder));
    }

    /** Lists the entries of a folder, sorted by name. */
    public List<DbxFileInfo> listFolder(DbxPath path) throws DbxException {
        File[] children = toFile(path).listFiles();
        if (children == null) {
            throw new DbxException("not a folder: " + path);
        }
        Arrays.sort(children);
        String parent = path.toString().equals("/") ? "" : path.toString();
        List<DbxFileInfo> list = new ArrayList<DbxFileInfo>();
        for (File child : children) {
            boolean folder = child.isDirectory();
            list.add(new DbxFileInfo(new DbxPath(parent + "/" + child.getName()), folder, folder ? 0 : child.length()));
        }
        return list;
    }

    /** The link to a file is the file: URL of its copy in the folder. */
    public URL fetchShareLink(DbxPath path, boolean shorten) throws DbxException {
        File file = toFile(path);
        if (!file.exists()) {
            throw new DbxException("not found: " + path);
        }
        try {
            return file.toURI().toURL();
        } catch (MalformedURLException e) {
            throw new DbxException(e.getMessage());
        }
    }

    private File toFile(DbxPath path) {
        return new File(root, path.toString());
    }
}
