// Stand-in for the Box Android SDK v2's BoxAndroidFolder: a folder entry of a Box folder listing.
package com.box.boxandroidlibv2.dao;

import com.box.boxjavalibv2.dao.BoxItem;

public class BoxAndroidFolder extends BoxItem {
    public BoxAndroidFolder(String id, String name) {
        super(id, name, null);
    }
}
