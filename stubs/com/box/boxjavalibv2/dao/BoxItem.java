// Stand-in for the Box Java SDK v2's BoxItem: a file or folder with its name and size in bytes
// (null when unknown, as for folders here).
package com.box.boxjavalibv2.dao;

public class BoxItem extends BoxTypedObject {
    private final String name;
    private final Double size;

    public BoxItem(String id, String name, Double size) {
        super(id);
        this.name = name;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public Double getSize() {
        return size;
    }
}
