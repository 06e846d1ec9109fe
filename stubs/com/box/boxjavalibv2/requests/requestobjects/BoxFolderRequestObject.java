// Stand-in for the Box Java SDK v2's BoxFolderRequestObject: the paging (limit, offset) of a folder
// listing.
package com.box.boxjavalibv2.requests.requestobjects;

public class BoxFolderRequestObject {
    private final int limit;
    private final int offset;

    private BoxFolderRequestObject(int limit, int offset) {
        this.limit = limit;
        this.offset = offset;
    }

    public static BoxFolderRequestObject getFolderItemsRequestObject(int limit, int offset) {
        return new BoxFolderRequestObject(limit, offset);
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }
}
