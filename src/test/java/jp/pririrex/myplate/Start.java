/*
 * Runs TopActivity through the full start-up lifecycle, drains the main looper before and after
 * reporting window focus so that any posted work has run, then draws the decor view into an
 * ARGB_8888 bitmap and saves it as a lossless PNG.
 */
package jp.pririrex.myplate;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): Robolectric, the host here, launches TopActivity as Android does and
 * writes a screenshot of its window to target/top_screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        TopActivity activity = Robolectric.buildActivity(TopActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onWindowFocusChanged(true);
        // Focus is delivered by hand after the first idle, and any work it posts must run before
        // the window is measured and drawn below.
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        // The size comes from the decor view as laid out by setup(). Bitmap.createBitmap throws if
        // either side is zero, so the shot needs a measured window.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/top_screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("TopActivity started; screenshot: target/top_screen.png");
    }
}
