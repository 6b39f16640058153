/*
 * Boots the app with TestHost and three launchable packages. It follows the launcher intent
 * through any screens that finish at once and renders the screen left standing into
 * target/start.png. Native graphics mode makes the draw produce real pixels, at the 360 by 640 dp
 * size set above; at mdpi one dp is one pixel.
 */
package me.galnetra.android.freezer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would and writes a PNG of the screen it shows. Not part of the
 * test run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = TestHost.start();
        TestHost.install("com.example.camera", "Camera", true, false);
        TestHost.install("com.example.mail", "Mail", true, false);
        TestHost.install("com.example.maps", "Maps", true, false);

        // The intent carries an explicit component, which launch needs to find the activity class.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(intent);
        // A screen that finishes at once hands over to the one it started.
        while (activity.isFinishing()) {
            activity = launch(shadowOf(app).getNextStartedActivity());
        }

        View root = activity.getWindow().getDecorView();
        // The decor view has been measured by visible(), so its width and height size the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screen of " + activity.getClass().getName() + ": " + out.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; its class name is loaded and the activity is built
        // through setup(), which runs create, start and resume.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }
}
