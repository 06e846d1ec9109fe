/*
 * Launches whatever activity the manifest names as this package's launcher and lets the main
 * looper settle. It then prints every visible non-empty text in the view tree, draws the window
 * into target/start.png, and pauses, stops and destroys the activity. When the beat.drive.folder
 * property is set, a DriveServer serving that folder is started first and its address is stored in
 * beat.drive.url before the activity is built. DriveServer.stop runs at the end.
 */
package de.renrira.beat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import drivestub.DriveServer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of starting the app: opens the manifest's launcher activity, prints the texts on
 * its screen, writes target/start.png and runs the activity to its end. Run by README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The Drive service's stand-in runs in this JVM: it serves the folder of beat.drive.folder.
        if (System.getProperty("beat.drive.folder") != null) {
            System.setProperty("beat.drive.url", DriveServer.start(new File(System.getProperty("beat.drive.folder"))));
        }
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent names the class only as a string, so the class is loaded by name; the
        // unchecked cast is why the method suppresses that warning.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        // Idling runs posted work such as layout, so the decor view has a size before a bitmap of
        // its width and height is created.
        ShadowLooper.idleMainLooper();
        View decor = controller.get().getWindow().getDecorView();
        System.out.println("Started " + launcher.getName());
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target folder must already exist, because FileOutputStream does not create parent
        // directories.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/start.png");
        controller.pause().stop().destroy();
        DriveServer.stop();
    }

    private static void printTexts(View view) {
        // Returns at once for a view with no visible rectangle on screen, which also skips all its
        // children. Visible TextViews with text are printed indented, depth-first in child order.
        if (!view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
