package de.renrira.onedrive;

import org.json.JSONObject;

public final class FileItem extends Item {

    public FileItem(JSONObject jsonResponse) {
        super(jsonResponse);
    }

    /**
     * Returns size of the file in bytes
     */
    public final long getSize() {
        // Returns 0 when "size" is missing or not numeric.
        return json.optLong("size");
    }
}
