// Stand-in for the Box Java SDK v2's BoxCollection: one page of a folder listing.
package com.box.boxjavalibv2.dao;

import java.util.ArrayList;

public class BoxCollection {
    private final ArrayList<BoxTypedObject> entries;

    public BoxCollection(ArrayList<BoxTypedObject> entries) {
        this.entries = entries;
    }

    public ArrayList<BoxTypedObject> getEntries() {
        return entries;
    }
}
