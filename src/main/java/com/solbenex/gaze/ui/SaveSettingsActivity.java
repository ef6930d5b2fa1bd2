package com.solbenex.gaze.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.solbenex.gaze.R;
import com.solbenex.gaze.ui.screenhandlers.SaveSettingsHandler;

/**
 * Last screen of its flow. Only Previous and Home react to clicks; Reset and Next are only given
 * images, with Next shown disabled.
 */
public class SaveSettingsActivity extends Activity implements View.OnClickListener {

	public static final String TAG = SaveSettingsActivity.class.getSimpleName(); //Log cat tag
	
	private ImageButton btnPrevious = null; private ImageButton btnSSHome = null; private ImageButton btnReset = null; private ImageButton btnNext = null; //Bottom button handles
	private SaveSettingsHandler handler = null; //The controller for this view

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_savesettings);
        // The home request is checked here for a fresh launch and in onNewIntent for reuse of an
        // existing instance, so both paths leave the screen.
        if(HomeButtonHandler.goHome(getIntent())) {
            goHome();
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the handler, its frame and the button listeners are rebuilt
		// each time the activity returns to the foreground.
		initActivity();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(HomeButtonHandler.goHome(intent)) {
            goHome();
        }
    }

    /**
     * Called when Home button is pressed
     */
    private void goHome() {
        // ImageFilterActivity is started first and this screen is then finished, so it is not left
        // on the back stack.
        Intent intent = HomeButtonHandler.genHomeIntent(this, ImageFilterActivity.class);
        startActivity(intent);
        finish();
    }
	
	/**
	 * Common function to initialize this activity
	 */
	private void initActivity() {
		handler = new SaveSettingsHandler(this, getWindow().getDecorView());
		handler.initFrame();
		initComponents();
		installListeners();
	}
	
	/**
	 * Get all the parameter handles
	 */
	private void initComponents() {
		btnPrevious = (ImageButton)findViewById(R.id.btnPrevious);
		btnSSHome = (ImageButton)findViewById(R.id.btnSSHome);
		btnReset = (ImageButton)findViewById(R.id.btnReset);
		btnNext = (ImageButton)findViewById(R.id.btnNext);
	}
	
	/**
	 * Installs listeners that are executed when a widget event occurs
	 */
	private void installListeners() {
		Log.d(TAG, "Installing listeners");
		
		btnPrevious.setOnClickListener(this);
		btnSSHome.setOnClickListener(this);
				
		// These two buttons get no click listener, so clicks on them never reach onClick.
		btnReset.setImageResource(R.drawable.third_screen);
		btnNext.setImageResource(R.drawable.next_disabled);
	}

	/**
	 * All the on click listeners present in this activity call this method when an event occurs
	 */
	@Override
	public void onClick(View caller) {
		switch(caller.getId()) {
		case R.id.btnPrevious:
			finish();
			break;
			
		case R.id.btnSSHome:
            goHome();
			break;
			
		default:
			Log.e(TAG, "Handler for view [" + caller.getId() + "] not installed");
			break;
		}
	}

}
