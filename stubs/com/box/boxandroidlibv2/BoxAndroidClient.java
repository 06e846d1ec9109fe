// Stand-in for the Box Android SDK v2's BoxAndroidClient: the client the app creates; it works as
// the stand-in BoxClient (see there).
package com.box.boxandroidlibv2;

import com.box.boxjavalibv2.BoxClient;
import com.box.boxjavalibv2.BoxConfig;

public class BoxAndroidClient extends BoxClient {
    public BoxAndroidClient(String clientId, String clientSecret, BoxConfig config) {
        super(clientId, clientSecret, config);
    }
}
