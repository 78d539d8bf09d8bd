/*
 * Exercises the note screen with the USB pen service on a portrait screen: page size and rotation,
 * the offline button and pen toasts, strokes in a chosen weight and colour, rubber modes, shapes,
 * photos from the camera and the gallery, page limits, and a pause while the service is still
 * binding. Pen points are in scene units and are scaled onto the window. Pixel asserts read the
 * page drawn into a bitmap, and NATIVE graphics mode makes those pixels real. currentPage picks
 * the one visible page among the stacked canvases.
 */
package com.renletix.microclass;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renletix.microclass.utils.FileUtils;
import com.renletix.microclass.views.PenView;
import com.smart.pen.core.services.UsbPenService;
import com.smart.pen.core.symbol.BatteryState;
import com.smart.pen.core.symbol.SceneType;
import com.smart.pen.core.views.MultipleCanvasView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The note screen on Robolectric's 320x470 screen: the A4 page (2100x2970 pen units) fits a
 * 244x346 window below the 100dp tool bar and the 24px status bar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteScreenTest {

    /**
     * Pages are stacked children of one container, and only the current page is VISIBLE. Returns
     * null when none is.
     */
    static MultipleCanvasView currentPage(AppDriver app) {
        ViewGroup pages = app.pages();
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (MultipleCanvasView) pages.getChildAt(i);
            }
        }
        return null;
    }

    static int pixel(View page, int x, int y) {
        // Draws only the page view at its own size, so sibling views such as the cursor are not in
        // the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void pageIsSizedForThePaperAndTurnsWithTheScreenAfterConfirmation() {
        AppDriver app = new AppDriver();
        // The portrait screen uses the upright A4 scene.
        assertEquals(SceneType.A4, app.pen().getSceneType());
        // Worked fit: 346 × 2100 / 2970 ≈ 244.6, so the page is 244 wide by the full 346 high.
        assertEquals(244, app.view(R.id.canvasLayout).getWidth());
        assertEquals(346, app.view(R.id.canvasLayout).getHeight());

        app.click(R.id.screenBut);
        // button1 is the positive button, and the orientation changes only after this
        // confirmation.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOn(android.R.id.button1);
        AppDriver.idle(100);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.activity.getRequestedOrientation());

        // Robolectric does not rotate by itself, so the landscape qualifier is set and the
        // activity is recreated as a rotation would do.
        RuntimeEnvironment.setQualifiers("+land");
        app.controller.recreate();
        AppDriver.idle(1000);
        View canvas = app.controller.get().findViewById(R.id.canvasLayout);
        assertEquals(SceneType.A4_horizontal, app.pen().getSceneType());
        // Landscape fit: 370 × 2100 / 2970 ≈ 261.6, so the page is 370 wide by 261 high.
        assertEquals(370, canvas.getWidth());
        assertEquals(261, canvas.getHeight());
    }

    @Test
    public void penConnectionShowsInTheOfflineButtonAndToasts() {
        AppDriver app = new AppDriver();
        View offline = app.view(R.id.offlineBut);
        assertEquals(View.VISIBLE, offline.getVisibility());

        app.click(R.id.offlineBut);
        // Tapping offline with no device plugged in leaves the service without a connected device.
        assertNull(app.pen().getConnectDevice());

        app.connectPen();
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals("Pen connected", ShadowToast.getTextOfLatestToast());

        // A pen-up report with a low battery state brings the warning without drawing anything.
        app.pen().report(10, 10, false, BatteryState.LOW);
        AppDriver.idle(100);
        assertEquals("The pen's battery is low", ShadowToast.getTextOfLatestToast());

        // Unplugging brings the offline button back and shows a toast.
        app.pen().unplugPen();
        AppDriver.idle(100);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals("Pen disconnected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void penDrawsInTheChosenWeightAndColourAndTheRubberTakesItOff() {
        AppDriver app = new AppDriver();
        app.connectPen();
        // Opens the weight menu and picks its third entry, then does the same for colour. The
        // asserts show that colour as red.
        app.click(R.id.penLineBut);
        app.click(R.id.penLineBut3);
        app.click(R.id.penColorBut);
        app.click(R.id.penColorBut3);

        // scene (0, 1485) to (2100, 1485) is the window's row 173, all across
        app.stroke(0, 1485, 1050, 1485, 2100, 1485);
        MultipleCanvasView page = currentPage(app);
        // Scale is 244 / 2100 across and 346 / 2970 down. Scene x 1050 maps to 122 and y 1485 to
        // 173. The chosen weight covers rows 173 and 174 but not 180.
        assertEquals(Color.RED, pixel(page, 122, 173));
        assertEquals(Color.RED, pixel(page, 122, 174));
        assertEquals(Color.WHITE, pixel(page, 122, 180));
        PenView cursor = (PenView) ((ViewGroup) app.view(R.id.canvasLayout)).getChildAt(1);
        // The cursor rests on the last point: (2100, 1485) maps to (244, 173).
        assertEquals(244, cursor.bitmapX);
        assertEquals(173, cursor.bitmapY);

        app.click(R.id.penRubberBut);
        // The first rubber size wipes along scene x 1000 to 1100, which is window x 116 to 127.
        // That clears x 122 and leaves the line at x 30.
        app.click(R.id.penRubberBut1);
        app.stroke(1000, 1485, 1100, 1485);
        assertEquals(Color.WHITE, pixel(page, 122, 173));
        assertEquals(Color.RED, pixel(page, 30, 173));

        app.click(R.id.penRubberBut);
        // This vertical stroke leaves red at (122, 100), so after the second tap on the rubber
        // button the pen draws again.
        app.stroke(1050, 0, 1050, 2970);
        assertEquals(Color.RED, pixel(page, 122, 100));
    }

    @Test
    public void shapeLandsBetweenPenDownAndUpAndCleansApartFromTheDrawing() {
        AppDriver app = new AppDriver();
        app.connectPen();
        app.click(R.id.shapeBut);
        // Picks the filled rectangle.
        app.click(R.id.shapeRectFillBut);
        // the rectangle runs from pen down to pen up: window (34, 34) to (104, 104)
        app.stroke(300, 300, 1800, 1800, 900, 900);
        MultipleCanvasView page = currentPage(app);
        // (52, 52) lies inside the rectangle. (150, 150) would be inside only if the passing point
        // 1800, window 209, counted, so it stays white.
        assertEquals(Color.BLACK, pixel(page, 52, 52));
        assertEquals(Color.WHITE, pixel(page, 150, 150));

        // A second tap on the shape button returns to free drawing. Scene y 2500 maps to window
        // row 2500 × 346 / 2970 ≈ 291.
        app.click(R.id.shapeBut);
        app.stroke(0, 2500, 2100, 2500);
        assertEquals(Color.WHITE, pixel(page, 150, 150));
        assertTrue(pixel(page, 100, 291) != Color.WHITE);

        app.click(R.id.penRubberBut);
        app.click(R.id.penRubberBut3);
        // The third rubber choice clears the shape and leaves the drawn line.
        assertEquals(Color.WHITE, pixel(page, 52, 52));
        assertTrue(pixel(page, 100, 291) != Color.WHITE);
        app.click(R.id.penRubberBut);
        app.click(R.id.penRubberBut2);
        // The second rubber choice clears the drawn line.
        assertEquals(Color.WHITE, pixel(page, 100, 291));
    }

    /**
     * A 40x30 image filled with blue, so a pixel read tells the photo apart from the white page.
     */
    private static void writeImage(File file) throws Exception {
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(file);
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Answers the media store's scan of a file with the file's own Uri. */
    public static class MediaStoreScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets the provider start.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void photosComeFromGalleryAndCameraUpToTenAPage() throws Exception {
        // with target SDK 22 Android hands the camera's file to the media store first
        Robolectric.setupContentProvider(MediaStoreScanner.class, MediaStore.AUTHORITY);
        // The ten photos in this test come from this file and the camera file.
        AppDriver app = new AppDriver();
        File image = new File(FileUtils.getSavePath("photo"), "blue.png");
        writeImage(image);

        app.click(R.id.insertPhotoBut);
        // The second entry in the insert menu starts the camera.
        app.click(R.id.insertCameraPhotoBut);
        Intent camera = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes the image into the buffer folder before reporting RESULT_OK.
        writeImage(new File(FileUtils.getSavePath("buffer"), "tmp_camera_img.jpg"));
        shadowOf(app.activity).receiveResult(camera, Activity.RESULT_OK, null);
        // A pause and resume follow the result, as when coming back from the camera app.
        app.controller.pause().resume();
        AppDriver.idle(100);
        MultipleCanvasView page = currentPage(app);
        assertEquals(1, page.getPhotoCount());
        // (10, 10) shows the photo's blue.
        assertEquals(Color.BLUE, pixel(page, 10, 10));
        // an inserted photo is in edit state: a touch drags it 50 px right and down
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 60, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 60, 0));
        // After the 50 px drag, (10, 10) is white again and (60, 60) shows the photo.
        assertEquals(Color.WHITE, pixel(page, 10, 10));
        assertEquals(Color.BLUE, pixel(page, 60, 60));

        // Nine gallery picks of the same file, added to the camera photo, make ten photos on the
        // page.
        for (int i = 0; i < 9; i++) {
            app.click(R.id.insertPhotoBut);
            app.click(R.id.insertPhotoBut);
            app.click(R.id.insertFolderPhotoBut);
            Intent chooser = shadowOf(app.activity).getNextStartedActivityForResult().intent;
            shadowOf(app.activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
            app.controller.pause().resume();
            AppDriver.idle(100);
        }
        assertEquals(10, page.getPhotoCount());
        app.click(R.id.insertPhotoBut);
        app.click(R.id.insertPhotoBut);
        // The eleventh attempt gets the limit dialog, and the choice menu stays hidden.
        assertEquals("A page holds at most 10 photos.", AppDriver.latestDialogMessage());
        assertEquals(View.GONE, app.view(R.id.insertPhotoMore).getVisibility());

        app.click(R.id.penRubberBut);
        // The fourth rubber choice removes every photo, so the page is white where the photo was.
        app.click(R.id.penRubberBut4);
        assertEquals(0, page.getPhotoCount());
        assertEquals(Color.WHITE, pixel(page, 10, 10));
    }

    @Test
    public void leavingWhileThePenServiceIsStillBindingKeepsWaitingForIt() {
        // An unbindable component means the bind never completes, so the service stays null
        // through the pause.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), UsbPenService.class));
        AppDriver app = new AppDriver();
        app.controller.pause();
        assertNull(MicrocClassApplication.getInstance().getPenService());
        app.controller.resume();
        AppDriver.idle(1000);
        // After resume a dialog is still showing while the screen waits for the service.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pagesAddPastTheEndsUpToTenAndDeleteAllButOne() {
        AppDriver app = new AppDriver();
        TextView info = app.view(R.id.pageInfoText);
        // Previous on the first page adds a page in front. The count becomes 2, and the new page
        // is child 0.
        app.click(R.id.previousBut);
        assertEquals("1 / 2", info.getText().toString());
        int visible = 0;
        for (int i = 0; i < app.pages().getChildCount(); i++) {
            visible += app.pages().getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, visible);
        assertEquals(app.pages().getChildAt(0), currentPage(app));

        // Jumps to the last page.
        app.click(R.id.lastBut);
        assertEquals("2 / 2", info.getText().toString());
        // Next on the last page adds a page, so eight taps take 2 pages to 10.
        for (int i = 0; i < 8; i++) {
            app.click(R.id.nextBut);
        }
        assertEquals("10 / 10", info.getText().toString());
        // An eleventh page is refused with a dialog, and the count stays at 10.
        app.click(R.id.nextBut);
        assertEquals("No more pages can be added.", AppDriver.latestDialogMessage());
        assertEquals("10 / 10", info.getText().toString());

        app.click(R.id.previousBut);
        // Deletes page 9 of 10. The former tenth page becomes 9 of 9.
        app.click(R.id.delCanvasBut);
        assertEquals("9 / 9", info.getText().toString());
        // Eight more deletions leave a single page.
        for (int i = 0; i < 8; i++) {
            app.click(R.id.delCanvasBut);
        }
        assertEquals("1 / 1", info.getText().toString());
        // Deleting the last page is refused, and one child remains.
        app.click(R.id.delCanvasBut);
        assertEquals("The only page cannot be deleted.", AppDriver.latestDialogMessage());
        assertEquals(1, app.pages().getChildCount());
    }
}
