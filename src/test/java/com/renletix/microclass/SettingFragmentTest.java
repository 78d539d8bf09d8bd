/*
 * Tests that a standard level chosen on the settings screen is saved and still checked on a later
 * visit. It also tests that a recording uses that level's frame height, scaled to the page's
 * aspect, on an 800dp-wide screen.
 */
package com.renletix.microclass;

import android.widget.RadioButton;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp")
public class SettingFragmentTest {

    @Test
    public void chosenLevelIsKeptAndRecordsAtItsFrameSize() throws Exception {
        AppDriver app = new AppDriver();
        app.selectScreen(3);
        assertTrue(((RadioButton) app.view(R.id.standard_level_3)).isChecked());
        app.click(R.id.standard_level_1);
        assertFalse(((RadioButton) app.view(R.id.standard_level_3)).isChecked());
        // The first standard button stores record level 11 on the application object.
        assertEquals(11, MicrocClassApplication.getInstance().getRecordLevel());

        // the 800x1131 A4 page records at 360 lines, of the page's aspect
        app.selectScreen(0);
        assertEquals(1131, app.view(R.id.canvasLayout).getHeight());
        app.click(R.id.recordBut);
        AppDriver.idle(1000);
        RecorderTest.stopAndWaitForVideo(app);
        Picture frame = FrameGrab.getFrameFromFile(RecorderTest.files("video")[0], 0);
        // 800 * 360 / 1131 = 254.6, which is cut down to 254 and is already even.
        assertEquals(254, frame.getCroppedWidth());
        assertEquals(360, frame.getCroppedHeight());

        app.selectScreen(3);
        // Coming back to the settings screen still shows the first choice checked.
        assertTrue(((RadioButton) app.view(R.id.standard_level_1)).isChecked());
    }
}
