// Stand-in for the Box Android SDK v2's sign-in activity: Box's sign-in page can't be had here, so
// it answers at once, as a finished sign-in does, with the sign-in's data holding a made-up token.
package com.box.boxandroidlibv2.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;

import java.util.UUID;

public class OAuthActivity extends Activity {
    /** The result's extra holding the BoxAndroidOAuthData of the sign-in. */
    public static final String BOX_CLIENT_OAUTH = "boxAndroidClient_oauth";

    public static Intent createOAuthActivityIntent(Context context, String clientId, String clientSecret) {
        return new Intent(context, OAuthActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(BOX_CLIENT_OAUTH, new BoxAndroidOAuthData(UUID.randomUUID().toString())));
        finish();
    }
}
