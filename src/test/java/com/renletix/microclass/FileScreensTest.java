/*
 * Puts empty files with rising modification times into the app's video or photo folder, starts the
 * app, opens the screen through the drawer and polls until the list is filled. A tap on a row
 * should send a view intent for the newest file. A long press enters check mode, rows are checked,
 * some after a row is rebound to another position, and the delete dialog is confirmed. Each test
 * then checks the toast, the files on disk and the reloaded list.
 */
package com.renletix.microclass;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;

import com.renletix.microclass.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * My videos and my photos list their folder newest first, open a file on a tap and delete the
 * files checked after a long press.
 */
@RunWith(RobolectricTestRunner.class)
public class FileScreensTest {

    private static File[] putFiles(String folder, String... names) throws Exception {
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(FileUtils.getSavePath(folder), names[i]);
            new FileOutputStream(files[i]).close();
            // File i gets (i + 1) million ms. For a, b, c the times are 1000000, 2000000 and
            // 3000000, so the list should read c, b, a.
            files[i].setLastModified(1000000L * (i + 1));
        }
        return files;
    }

    private static AbsListView openList(AppDriver app, int screen, int listId, int count) throws Exception {
        app.selectScreen(screen);
        AbsListView list = app.view(listId);
        // The screen fills its list off the main thread, so the count is polled rather than read
        // once.
        AppDriver.waitFor(() -> list.getCount() == count);
        AppDriver.idle(100);
        return list;
    }

    private static void checkRow(AbsListView list, int position) {
        // Uses the visible child at that index, which matches the position only while the list is
        // not scrolled.
        list.getChildAt(position).findViewById(R.id.checkBox).performClick();
    }

    /** Binds the row at childIndex to another position, as the list does when it scrolls. */
    private static void scrollRowTo(AbsListView list, int childIndex, int position) {
        // Passing the existing child as convertView rebinds that same view to the other position.
        list.getAdapter().getView(position, list.getChildAt(childIndex), list);
    }

    private static void deleteChecked(AppDriver app) {
        app.click(R.id.delBut);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void assertOpens(AppDriver app, AbsListView list, File file, String type) {
        // Row 0 is the newest file.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent view = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
        assertEquals(type, view.getType());
    }

    @Test
    public void myVideosDeletesTheTwoCheckedOfThree() throws Exception {
        File[] videos = putFiles("video", "a.mp4", "b.mp4", "c.mp4");
        AppDriver app = new AppDriver();
        final AbsListView list = openList(app, 1, android.R.id.list, 3);
        assertEquals(videos[2], list.getItemAtPosition(0));
        assertOpens(app, list, videos[2], "video/*");

        // The listener is called directly, since performItemClick covers only short clicks.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AppDriver.idle(100);
        assertEquals(View.VISIBLE, app.view(R.id.completeBut).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.checkBox).getVisibility());
        // Checks c and a, then rebinds child 2 to b and clicks it again. The asserts below expect
        // two files deleted, with b gone and a kept.
        checkRow(list, 0);
        checkRow(list, 2);
        scrollRowTo(list, 2, 1);
        checkRow(list, 2);
        deleteChecked(app);
        // The dialog states how many files are checked.
        assertEquals("Delete the 2 selected files?", AppDriver.latestDialogMessage());

        // Deletion finishes off the main thread, so both the toast and the reloaded count are
        // polled.
        AppDriver.waitFor(() -> "2 videos deleted".equals(ShadowToast.getTextOfLatestToast()) && list.getCount() == 1);
        assertFalse(videos[1].exists());
        assertEquals(videos[0], list.getItemAtPosition(0));
        // Finishing the delete leaves check mode and hides the complete button.
        assertEquals(View.GONE, app.view(R.id.completeBut).getVisibility());
    }

    @Test
    public void myPhotosAsksForACheckThenDeletesIt() throws Exception {
        File[] photos = putFiles("photo", "a.png", "b.png");
        AppDriver app = new AppDriver();
        final AbsListView list = openList(app, 2, R.id.photoList, 2);
        // With two files present, the empty-folder text stays hidden.
        assertEquals(View.GONE, app.view(R.id.emptyText).getVisibility());
        assertOpens(app, list, photos[1], "image/*");

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AppDriver.idle(100);
        // Checks a, then rebinds its row to b. The prompt below expects nothing checked at that
        // point.
        checkRow(list, 1);
        scrollRowTo(list, 1, 0);
        app.click(R.id.delBut);
        assertEquals("Select the files to delete first.", AppDriver.latestDialogMessage());
        checkRow(list, 1);
        deleteChecked(app);

        // The toast puts the count before a fixed plural word, hence "1 photos".
        AppDriver.waitFor(() -> "1 photos deleted".equals(ShadowToast.getTextOfLatestToast()) && list.getCount() == 1);
        assertFalse(photos[1].exists());
        assertEquals(photos[0], list.getItemAtPosition(0));
    }
}
