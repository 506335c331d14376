/*
 * Finds the launcher activity the way the platform does, from the package manager's launch intent
 * for this package, builds it through setup and idles the looper once. It gathers the visible
 * texts of the window and prints them. It then measures, lays out and draws the decor view at
 * 1080x1920 into a bitmap and writes that as a PNG. NATIVE graphics mode makes the drawing produce
 * real pixels.
 */
package com.jaldevik.shrikrupascienceacademy;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Android's way (the Application, then the manifest's launcher activity) under Robolectric with the
 * backend replacement running. Prints the first screen's texts and saves its picture to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {
    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is loaded by name from the intent's component, so the test follows whichever
        // activity the manifest marks as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        waitFor(() -> true);
        View screen = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        texts(screen, texts);
        System.out.println("First screen: " + launcher.getSimpleName() + " shows " + texts);
        // Measure and layout use a fixed 1080x1920 size, so the picture has that size whatever
        // screen is emulated.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // A relative path resolved against the working directory; FileOutputStream throws if the
        // target directory does not exist.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
        // The name is checked only after printing and saving, so a failing run still leaves the
        // texts and the picture.
        assertTrue(launcher.getSimpleName().equals("LoginActivity"));
        // At least three texts, with hints counted as bracketed entries; on failure the message
        // lists them.
        assertTrue(texts.toString(), texts.size() >= 3);
    }
}
