/*
 * Checks MainActivity's navigation. The drawer swaps the screen in the container and sets the
 * title, and a recording in progress blocks the swap with a dialog. The back key first opens the
 * drawer, then warns, and finishes the activity only on a second press within two seconds.
 */
package com.renletix.microclass;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ListView;

import com.renletix.microclass.fragments.NoteFragment;
import com.renletix.microclass.fragments.PhotoFragment;
import com.renletix.microclass.fragments.SettingFragment;
import com.renletix.microclass.fragments.VideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The fragment in R.id.container is the screen being shown.
     */
    private static Object shown(AppDriver app) {
        return app.activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void drawerSwitchesScreensAndTitlesButNotAwayFromARecording() {
        AppDriver app = new AppDriver();
        Class<?>[] screens = {VideoFragment.class, PhotoFragment.class, SettingFragment.class, NoteFragment.class};
        String[] titles = {"My videos", "My photos", "Record settings", "Note"};
        for (int i = 0; i < screens.length; i++) {
            app.openDrawer();
            // (i + 1) % 4 walks positions 1, 2, 3, 0, so the run ends back on the note screen for
            // the recording step.
            app.selectScreen((i + 1) % 4);
            assertTrue(screens[i].isInstance(shown(app)));
            // The action bar stays hidden after each switch, even though its title changes.
            assertFalse(app.activity.getSupportActionBar().isShowing());
            assertEquals(titles[i], app.activity.getSupportActionBar().getTitle());
        }

        app.click(R.id.recordBut);
        app.openDrawer();
        app.selectScreen(2);
        // The activity shows the record error dialog instead of switching, and the note screen
        // keeps recording.
        assertEquals(app.activity.getString(R.string.error_fragment_record), AppDriver.latestDialogMessage());
        assertTrue(((NoteFragment) shown(app)).getIsRecording());
        ListView list = (ListView) app.activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // The checked row is expected back at 0, the note screen, and not at the tapped row 2.
        assertEquals(0, list.getCheckedItemPosition());
    }

    @Test
    public void backOpensTheDrawerThenWarnsThenFinishesWithinTwoSeconds() {
        AppDriver app = new AppDriver();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // Keys other than back are not consumed.
        assertFalse(app.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        app.settleDrawer();
        assertTrue(((DrawerLayout) app.view(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        // The first back press opens the drawer and shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The next press shows the exit warning.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // After 2.1 s the window has passed, so this press warns again instead of exiting, making
        // two toasts in all.
        AppDriver.idle(2100);
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(app.activity.isFinishing());

        // 1.5 s after the last warning is inside the two seconds, so this press finishes the
        // activity.
        AppDriver.idle(1500);
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(app.activity.isFinishing());
    }
}
