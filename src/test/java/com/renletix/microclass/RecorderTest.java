/*
 * Robolectric tests of the note screen's camera, record and pause buttons, run with native
 * graphics so that bitmaps and encoded frames hold real pixels. Each test builds a fresh
 * AppDriver, and most of them draw one horizontal stroke with drawAcross. They then check the
 * saved PNG, the MP4 with its frames, or the running time shown in timeText. SettingFragmentTest
 * also uses the static helpers files and stopAndWaitForVideo.
 */
package com.renletix.microclass;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.TextView;

import com.renletix.microclass.fragments.VideoFragment;
import com.renletix.microclass.utils.FileUtils;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The camera, record and pause buttons of the note screen, on its 244x346 page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecorderTest {

    /** A 5 px stroke across the page's row 173. */
    static void drawAcross(AppDriver app) {
        app.connectPen();
        app.click(R.id.penLineBut);
        app.click(R.id.penLineBut3);
        // 1485 is half of the A4 paper's 2970 height, so on the 346-row page the stroke lands on
        // row 1485 * 346 / 2970 = 173; x runs from 0 to 2100, across the paper's full width.
        app.stroke(0, 1485, 2100, 1485);
    }

    static File[] files(String folder) {
        // listFiles gives null, not an empty array, when the folder is missing, so a caller's
        // length check then fails with a NullPointerException.
        return new File(FileUtils.getSavePath(folder)).listFiles();
    }

    static String time(AppDriver app) {
        return ((TextView) app.view(R.id.timeText)).getText().toString();
    }

    /** Stops the recording and waits for the encoder's completion dialog. */
    static AlertDialog stopAndWaitForVideo(final AppDriver app) throws Exception {
        // Clicking record a second time ends the recording. The video is encoded off the main
        // thread, so the test polls until the latest dialog shows the completion text before it
        // reads any file.
        app.click(R.id.recordBut);
        AppDriver.waitFor(() -> app.activity.getString(R.string.title_record_complete).equals(AppDriver.latestDialogMessage()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void cameraButtonSavesThePageInThePhotoFolder() throws Exception {
        AppDriver app = new AppDriver();
        drawAcross(app);
        app.click(R.id.cameraBut);
        assertEquals("The page was saved to my photos", ShadowToast.getTextOfLatestToast());
        File[] photos = files("photo");
        assertEquals(1, photos.length);
        // Decoding the written file, rather than the view, proves that the stroke really reached
        // the saved PNG.
        Bitmap snapshot = BitmapFactory.decodeStream(new java.io.BufferedInputStream(new java.io.FileInputStream(photos[0])));
        assertEquals(244, snapshot.getWidth());
        // Column 122 is the middle of the 244-wide page and row 173 is the stroke's row; row 100
        // lies well away from the stroke, on bare paper.
        assertEquals(Color.BLACK, snapshot.getPixel(122, 173));
        assertEquals(Color.WHITE, snapshot.getPixel(122, 100));
    }

    @Test
    public void recordingIsEncodedIntoAVideoThatMyVideosLists() throws Exception {
        AppDriver app = new AppDriver();
        app.click(R.id.recordBut);
        // While recording, the pause button replaces screenBut.
        assertEquals(android.view.View.VISIBLE, app.view(R.id.pauseBut).getVisibility());
        assertEquals(android.view.View.GONE, app.view(R.id.screenBut).getVisibility());
        drawAcross(app);
        AppDriver.idle(2000);
        // Two idle seconds after the stroke must advance the shown time by exactly two seconds.
        assertEquals("00:00:02", time(app));

        AlertDialog done = stopAndWaitForVideo(app);
        File[] videos = files("video");
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4"));
        // Frame 9 is taken from the frames captured after the stroke was drawn.
        Picture last = FrameGrab.getFrameFromFile(videos[0], 9);
        // jcodec keeps luma as value - 128: the stroke is dark, the paper light
        assertTrue(last.getPlaneData(0)[173 * last.getWidth() + 122] < -60);
        assertTrue(last.getPlaneData(0)[100 * last.getWidth() + 122] > 60);

        // The dialog's negative button leads to the video list; the extra idle time lets that
        // fragment change finish before the container is checked.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.settleDrawer();
        AppDriver.idle(500);
        assertTrue(app.activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VideoFragment);
    }

    @Test
    public void noTimePassesWhilePausedOrInTheBackground() throws Exception {
        AppDriver app = new AppDriver();
        app.click(R.id.recordBut);
        AppDriver.idle(1000);
        assertEquals("00:00:01", time(app));
        // The second pause click resumes, so the three paused seconds must leave the time at
        // 00:00:01.
        app.click(R.id.pauseBut);
        AppDriver.idle(3000);
        assertEquals("00:00:01", time(app));
        app.click(R.id.pauseBut);
        AppDriver.idle(1000);
        assertEquals("00:00:02", time(app));

        // Sending the activity through pause and resume stands for a trip to the background.
        app.controller.pause();
        AppDriver.idle(2000);
        app.controller.resume();
        AppDriver.idle(100);
        // 100 ms is too short for a tick, so 00:00:02 here shows that the two background seconds
        // were not counted.
        assertEquals("00:00:02", time(app));
        // Stopping lets the encoder finish before the test ends.
        stopAndWaitForVideo(app);
    }
}
