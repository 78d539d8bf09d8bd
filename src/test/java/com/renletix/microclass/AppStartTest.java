/*
 * Launches MainActivity, runs the looper for a second and checks that the note screen shows a
 * single laid-out page. It then renders the whole window into a PNG. NATIVE graphics mode makes
 * the drawing produce real pixels, so the saved image shows the actual first screen.
 */
package com.renletix.microclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renletix.microclass.fragments.NoteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: opens MainActivity as the launcher does, waits for the pen service
 * and writes the first screen to target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void opensOnTheNoteScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One second of looper time lets the pen service bind and the first layout pass complete
        // before the asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        // R.id.container holds the current screen, and the note screen comes first.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NoteFragment);
        assertEquals("1 / 1", ((android.widget.TextView) activity.findViewById(R.id.pageInfoText)).getText().toString());
        // A zero width would mean the canvas has not been laid out.
        assertTrue(activity.findViewById(R.id.canvasLayout).getWidth() > 0);

        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The path is relative to the test run's working directory. FileOutputStream throws if the
        // target folder does not exist.
        File png = new File("target/first-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("First screen: " + png.getAbsolutePath());
    }
}
