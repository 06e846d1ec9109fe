// Stand-in for the Dropbox Sync API's DbxFileInfo: the metadata of one entry of a folder listing.
package com.dropbox.sync.android;

public class DbxFileInfo {
    public final DbxPath path;
    public final boolean isFolder;
    /** Size in bytes; 0 for folders. */
    public final long size;

    DbxFileInfo(DbxPath path, boolean isFolder, long size) {
        this.path = path;
        this.isFolder = isFolder;
        this.size = size;
    }
}
