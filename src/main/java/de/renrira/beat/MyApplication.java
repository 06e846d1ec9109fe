package de.renrira.beat;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application instance so that code without an Activity can reach a Context.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }
}
