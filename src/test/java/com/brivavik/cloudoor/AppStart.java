package com.brivavik.cloudoor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.brivavik.cloudoor.activity.SplashActivity;
import com.brivavik.cloudoor.stub.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (see README): runs the app as Android starts it, under Robolectric, against the
 * backend stand-in in this JVM. CloudoorApp comes from the manifest, then the launcher activity;
 * from there it follows the screens the app itself starts, and saves a PNG of each under
 * target/screens/. Not part of the test run: mvn -B test -Dtest=AppStart
 */
@RunWith(CloudoorTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer().start();
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity screen = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            for (int n = 1; screen != null; n++) {
                save(screen, new File(dir, String.format("%02d-%s.png", n, screen.getClass().getSimpleName())));
                screen = next(screen);
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the screen's own timers run, and opens the screen it starts, if any. */
    @SuppressWarnings("unchecked")
    private static Activity next(Activity screen) throws Exception {
        Intent intent = null;
        for (int i = 0; i < 30 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            intent = shadowOf(screen).getNextStartedActivity();
        }
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void save(Activity screen, File file) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
