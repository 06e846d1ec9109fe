/*
 * Folder variant of Item, returned by fromJson for the types folder and album.
 */
package de.renrira.onedrive;

import org.json.JSONObject;

public final class FolderItem extends Item {
    public FolderItem(JSONObject jsonResponse) {
        super(jsonResponse);
    }
}
