// Stand-in for the Box Java SDK v2's BoxClient: the Box account is the folder of this machine named
// by the system property "beat.box.folder". The root folder has id "0"; any other entry's id is its
// path relative to that folder, URL-safe Base64 encoded (no '/', so it can name a file).
package com.box.boxjavalibv2;

import android.util.Base64;

import com.box.boxjavalibv2.dao.BoxCollection;
import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.box.boxandroidlibv2.dao.BoxAndroidFile;
import com.box.boxandroidlibv2.dao.BoxAndroidFolder;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.boxjavalibv2.requests.requestobjects.BoxFolderRequestObject;
import com.box.restclientv2.exceptions.BoxRestException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

public class BoxClient {
    private static final String ROOT_ID = "0";
    private static final int ID_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final FoldersManager foldersManager = new FoldersManager();
    private final FilesManager filesManager = new FilesManager();

    public BoxClient(String clientId, String clientSecret, BoxConfig config) {
    }

    public FoldersManager getFoldersManager() {
        return foldersManager;
    }

    public FilesManager getFilesManager() {
        return filesManager;
    }

    public final class FoldersManager {
        /**
         * Lists a folder's entries, sorted by name; without a request object the first 100.
         */
        public BoxCollection getFolderItems(String folderId, BoxFolderRequestObject requestObject)
                throws BoxRestException, BoxServerException, AuthFatalFailureException {
            String folderPath = toPath(folderId);
            File[] children = new File(root(), folderPath).listFiles();
            if (children == null) {
                throw new BoxServerException("not_found: no folder with id " + folderId);
            }
            Arrays.sort(children);
            int offset = requestObject != null ? requestObject.getOffset() : 0;
            int limit = requestObject != null ? requestObject.getLimit() : 100;
            ArrayList<BoxTypedObject> entries = new ArrayList<BoxTypedObject>();
            for (int i = offset; i < children.length && entries.size() < limit; i++) {
                File child = children[i];
                String id = Base64.encodeToString((folderPath + "/" + child.getName()).getBytes(UTF8), ID_FLAGS);
                if (child.isDirectory()) {
                    entries.add(new BoxAndroidFolder(id, child.getName()));
                } else {
                    entries.add(new BoxAndroidFile(id, child.getName(), Double.valueOf(child.length())));
                }
            }
            return new BoxCollection(entries);
        }
    }

    public final class FilesManager {
        /** Returns the file's contents; the request object (null from the callers) is not read. */
        public InputStream downloadFile(String fileId, Object requestObject)
                throws BoxRestException, BoxServerException, AuthFatalFailureException {
            File file = new File(root(), toPath(fileId));
            if (!file.isFile()) {
                throw new BoxServerException("not_found: no file with id " + fileId);
            }
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new BoxRestException(e.getMessage());
            }
        }
    }

    private static File root() throws BoxRestException {
        String folder = System.getProperty("beat.box.folder");
        if (folder == null) {
            throw new BoxRestException("system property beat.box.folder is not set");
        }
        return new File(folder);
    }

    /** The path relative to the folder, "" for the root, else starting with '/'. */
    private static String toPath(String id) throws BoxServerException {
        if (ROOT_ID.equals(id)) {
            return "";
        }
        try {
            return new String(Base64.decode(id, ID_FLAGS), UTF8);
        } catch (IllegalArgumentException e) {
            throw new BoxServerException("not_found: bad id " + id);
        }
    }
}
