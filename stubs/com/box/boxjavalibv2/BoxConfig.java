// Stand-in for the Box Java SDK v2's BoxConfig: the client settings, of which the app sets the user
// agent (see BoxAndroidConfig in the project).
package com.box.boxjavalibv2;

public class BoxConfig {
    private String userAgent;

    protected BoxConfig() {
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
