// Stand-in for the Dropbox Sync API's DbxException: any failure of a file system call.
package com.dropbox.sync.android;

public class DbxException extends Exception {
    public DbxException(String message) {
        super(message);
    }
}
