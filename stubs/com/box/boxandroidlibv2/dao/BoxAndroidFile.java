// Stand-in for the Box Android SDK v2's BoxAndroidFile: a file entry of a Box folder listing.
package com.box.boxandroidlibv2.dao;

import com.box.boxjavalibv2.dao.BoxItem;

public class BoxAndroidFile extends BoxItem {
    public BoxAndroidFile(String id, String name, Double size) {
        super(id, name, size);
    }
}
