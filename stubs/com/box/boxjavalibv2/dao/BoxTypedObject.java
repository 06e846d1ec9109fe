// Stand-in for the Box Java SDK v2's BoxTypedObject: any object the service hands out, with its id.
package com.box.boxjavalibv2.dao;

public class BoxTypedObject {
    private final String id;

    public BoxTypedObject(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
