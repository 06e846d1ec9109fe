package de.renrira.beat;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The main screen.
 */
public class MainActivity extends FragmentActivity {
    private static MainActivity mainActivity;

    public static MainActivity getInstance() {
        return mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
    }
}
