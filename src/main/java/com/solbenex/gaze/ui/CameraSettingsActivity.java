/*
 * First screen of the settings sequence. A CameraSettingsHandler fills the settings frame from the
 * window's decor view, and three image buttons navigate: previous and home both finish the
 * activity, and next opens ImageFilterActivity. A home request is checked on the launching intent
 * in onCreate and again on any intent delivered later through onNewIntent, so the screen closes in
 * either case.
 */
package com.solbenex.gaze.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.solbenex.gaze.R;
import com.solbenex.gaze.ui.screenhandlers.CameraSettingsHandler;

/**
 * Activity lets the user set camera settings. It is the first screen of the
 * settings sequence and finishes when the HOME button is pressed.
 *
 */
public class CameraSettingsActivity extends Activity implements View.OnClickListener {

    /**
     * Logging tag for the class
     */
    public static final String TAG = CameraSettingsActivity.class.getSimpleName();

    private ImageButton btnNext = null;
    private ImageButton btnPrevious = null;
    private ImageButton btnCSHome = null;
    private ImageButton btnReset = null;

    private CameraSettingsHandler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_camerasettings);

        // A launch intent that is already marked as a home request closes the screen right after
        // it is created.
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
        // Handles an intent delivered to the running instance, which onCreate never sees.
        if (HomeButtonHandler.goHome(intent))
            goHome();
    }

    private void goHome() {
        finish();
    }

    private void initActivity() {
        // The handler and the buttons are rebuilt on every resume. initComponents must run before
        // installListeners, because installListeners uses the button fields it sets.
        handler = new CameraSettingsHandler(this, getWindow().getDecorView());
        handler.initFrame();
        initComponents();
        installListeners();
    }

    private void initComponents() {
        btnNext = (ImageButton) findViewById(R.id.btnNext);
        btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
        btnCSHome = (ImageButton) findViewById(R.id.btnCSHome);
        btnReset = (ImageButton) findViewById(R.id.btnReset);

    }

    /**
     * Installs click listeners on the navigation buttons and sets the
     * screen indicator image.
     */
    private void installListeners() {
        btnNext.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnCSHome.setOnClickListener(this);
        // btnReset gets no click listener; it only shows the first-screen image.
        btnReset.setImageResource(R.drawable.first_screen);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPrevious:
                // Finishing returns to the screen that started this one.
                finish();
                break;
            case R.id.btnNext:
                // Starts the next screen on top of this one, which stays on the stack so that the
                // next screen's previous button returns here.
                Intent intent = new Intent(getApplicationContext(), ImageFilterActivity.class);
                startActivity(intent);
                break;
            case R.id.btnCSHome:
                this.goHome();
                break;
            default:
                Log.e(TAG, "OnClick listener not implemented for view: " + v.getId());
                break;
        }

    }

}
