/*
 * Drives MainActivity under Robolectric the way a user and the pen would. The constructor runs the
 * activity through its whole start lifecycle. Helpers tap views, feed pen reports to the bound
 * UsbPenService and advance the paused main looper, so that posted work, dialogs and drawer motion
 * take effect before the next assertion.
 */
package com.renletix.microclass;

import android.app.AlertDialog;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.smart.pen.core.model.DeviceObject;
import com.smart.pen.core.services.UsbPenService;
import com.smart.pen.core.symbol.BatteryState;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does and works it as a user and the pen would.
 */
class AppDriver {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    AppDriver() {
        // setup runs create, start, resume and visible. The one-second idle then lets the pen
        // service binding and the first layout finish.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(1000);
    }

    static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 600 rounds, which is at most 30 s of sleep plus 30 s of looper time. The
        // final assert then fails if the condition never held.
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue(condition.call());
    }

    <T extends View> T view(int id) {
        // Unchecked cast: the caller's declared type decides, so a wrong type fails with
        // ClassCastException where the value is used.
        return (T) activity.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        idle(100);
    }

    UsbPenService pen() {
        // Null until the binding completes. The cast assumes the app bound the USB service.
        return (UsbPenService) MicrocClassApplication.getInstance().getPenService();
    }

    /** The pen draws a stroke through the given scene points, then lifts. */
    void stroke(int... xy) {
        // xy holds x, y pairs, so an even count is expected. Each pair is reported with the pen
        // down.
        for (int i = 0; i < xy.length; i += 2) {
            pen().report(xy[i], xy[i + 1], true, BatteryState.NORMAL);
        }
        // The last point is sent again with the pen up, which ends the stroke there.
        pen().report(xy[xy.length - 2], xy[xy.length - 1], false, BatteryState.NORMAL);
        idle(100);
    }

    void connectPen() {
        // Plugs a device into the service, then taps the offline button so that the screen
        // connects to it.
        pen().plugPen(new DeviceObject("usb:1", "pen"));
        click(R.id.offlineBut);
    }

    ViewGroup pages() {
        return view(R.id.penCanvases);
    }

    void openDrawer() {
        activity.showDrawerMenus();
        settleDrawer();
    }

    /** DrawerLayout moves only in computeScroll, which nothing draws here. */
    void settleDrawer() {
        DrawerLayout drawer = view(R.id.drawer_layout);
        // 30 frames of 16 ms, each followed by one scroll step, move the drawer to its end
        // position.
        for (int i = 0; i < 30; i++) {
            idle(16);
            drawer.computeScroll();
        }
    }

    void selectScreen(int position) {
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Goes through the list's item click path with a null view and the position as the id.
        list.performItemClick(null, position, position);
        settleDrawer();
        idle(500);
    }

    static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown in this test.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }
}
