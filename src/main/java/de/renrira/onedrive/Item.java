package de.renrira.onedrive;

import org.json.JSONObject;

/**
 * Base class of {@link FileItem} and {@link FolderItem}.
 */
public abstract class Item {
    protected final JSONObject json;

    public Item(JSONObject json) {
        // A null json is caught here only when assertions are enabled.
        assert(json != null);
        this.json = json;
    }

    /**
     * Folders and albums both map to FolderItem. Any other type, or no type at all, yields
     * FileItem.
     */
    public static Item fromJson(JSONObject jsonResponse) {
        String type = jsonResponse.optString("type");
        if (type.equals("folder")) {
            return new FolderItem(jsonResponse);
        }
        else if (type.equals("album")) {
            return new FolderItem(jsonResponse);
        }
        else {
            return new FileItem(jsonResponse);
        }
    }

    /**
     * Returns the id of the item
     */
    public final String getId() {
        return json.optString("id");
    }

    /**
     * Returns the title or name of the item.
     */
    public final String getName() {
        return json.optString("name");
    }
}
