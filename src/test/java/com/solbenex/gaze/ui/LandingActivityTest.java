/*
 * Checks that the main screen, once Robolectric has built it and brought it to the resumed state,
 * shows the default image size of 1920 by 1080, a rotation of 0 degrees and a Start label on its
 * start/stop button.
 */
package com.solbenex.gaze.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solbenex.gaze.Host;
import com.solbenex.gaze.R;
import com.solbenex.gaze.settings.Resize;
import com.solbenex.gaze.ui.datamodel.DataModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        // A new Host is built before each test, and before any activity exists.
        host = new Host(true);
    }

    @Test
    public void mainScreenShowsDefaults() {
        // setup() takes the activity through create, start and resume, so the text views already
        // hold what the activity fills in on the way there.
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        assertEquals("Width: 1920 Height: 1080", ((TextView) activity.findViewById(R.id.txtImageSizeDetail)).getText().toString());
        assertEquals("0 Degrees", ((TextView) activity.findViewById(R.id.txtRotateImageDetail)).getText().toString());
        assertEquals("Start", ((Button) activity.findViewById(R.id.btnstartstop)).getText().toString());
    }
}
