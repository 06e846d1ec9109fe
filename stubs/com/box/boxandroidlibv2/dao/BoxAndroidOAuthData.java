// Stand-in for the Box Android SDK v2's BoxAndroidOAuthData: what a Box sign-in hands back, here
// only its access token.
package com.box.boxandroidlibv2.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class BoxAndroidOAuthData implements Parcelable {
    private final String accessToken;

    public BoxAndroidOAuthData(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessToken);
    }
}
