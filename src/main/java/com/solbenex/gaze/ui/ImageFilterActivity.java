/*
 * Second screen of the settings sequence. An ImageFilterHandler fills the filter frame from the
 * decor view, next opens SaveSettingsActivity, and previous finishes back to the camera screen.
 * Home starts CameraSettingsActivity with an intent from HomeButtonHandler.genHomeIntent and then
 * finishes this screen. CameraSettingsActivity runs the same HomeButtonHandler.goHome check on its
 * intents and also finishes when it accepts one. Home requests are checked on the launch intent
 * and on intents delivered later.
 */
package com.solbenex.gaze.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.solbenex.gaze.R;
import com.solbenex.gaze.ui.screenhandlers.ImageFilterHandler;

/**
 * Activity lets the user set image filter settings. When the HOME button is
 * pressed it returns to the camera settings screen.
 *
 */
public class ImageFilterActivity extends Activity implements View.OnClickListener {

    public static final String TAG = ImageFilterActivity.class.getSimpleName();

    private ImageButton btnNext = null;
    private ImageButton btnPrevious = null;
    private ImageButton btnIFHome = null;
    private ImageButton btnReset = null;

    private ImageFilterHandler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_imagefilters);

        if (HomeButtonHandler.goHome(getIntent()))
            goHome();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initActivity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (HomeButtonHandler.goHome(intent))
            goHome();
    }

    private void goHome() {
        // The camera screen is passed as the target, so the home request is routed through it
        // rather than closing only this screen.
        Intent intent = HomeButtonHandler.genHomeIntent(this, CameraSettingsActivity.class);
        startActivity(intent);
        // Finishing after startActivity removes this screen from the stack as well.
        finish();
    }

    private void initActivity() {
        handler = new ImageFilterHandler(this, getWindow().getDecorView());
        // initFrame runs before the buttons are looked up, and the buttons are bound again on each
        // resume.
        handler.initFrame();
        initComponents();
        installListeners();
    }

    private void initComponents() {
        btnNext = (ImageButton) findViewById(R.id.btnNext);
        btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
        btnIFHome = (ImageButton) findViewById(R.id.btnIFHome);
        btnReset = (ImageButton) findViewById(R.id.btnReset);

    }

    /**
     * Installs click listeners on the navigation buttons and sets the
     * screen indicator image.
     */
    private void installListeners() {
        btnNext.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnIFHome.setOnClickListener(this);
        // The reset button only shows the second-screen image and gets no click listener.
        btnReset.setImageResource(R.drawable.second_screen);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPrevious:
                finish();
                break;
            case R.id.btnNext:
                Intent intent = new Intent(getApplicationContext(), SaveSettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.btnIFHome:
                goHome();
                break;
            default:
                Log.e(TAG, "Click not handled for view: " + v.getId());
                break;
        }

    }

}
