package com.box.boxandroidlibv2;

import com.box.boxjavalibv2.BoxConfig;

public class BoxAndroidConfig extends BoxConfig {
    private static final String USER_AGENT = "BoxAndroidLibraryV2";
    private static BoxAndroidConfig config;

    /**
     * Holds the library default until setUserAgent replaces it.
     */
    private String mUserAgent = USER_AGENT;
    private BoxAndroidConfig() {

    }

    /**
     * Created on the first call; later calls return that same object, so a user agent set on it
     * applies to every caller.
     */
    public static BoxAndroidConfig getInstance() {
        if (config == null) {
            config = new BoxAndroidConfig();
        }
        return config;
    }

    @Override
    public String getUserAgent(){
        return mUserAgent;
    }

    /**
     * Sets the user agent returned by {@link #getUserAgent()}.
     *
     * @param userAgent
     *        user agent which will be used for making requests to the
     *        server
     */
    @Override
    public void setUserAgent(String userAgent){
        this.mUserAgent = userAgent;
    }
}
