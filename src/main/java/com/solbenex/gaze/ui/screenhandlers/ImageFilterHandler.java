/*
 * Connects the image-filter settings panel to the shared settings task list. initFrame looks up
 * the checkboxes, clickable rows and sliders in the parent view, sizes the rows and then installs
 * listeners, which read the stored ImageTaskList to set each widget's starting state. Each later
 * user change becomes a filter task that is added to or removed from the settings through
 * EditSettingsHandler. Brightness and contrast share a single ContrastBrightness task, so their
 * two checkboxes are ticked and unticked together.
 */
package com.solbenex.gaze.ui.screenhandlers;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.solbenex.gaze.R;
import com.solbenex.gaze.manipulation.ContrastBrightness;
import com.solbenex.gaze.manipulation.EdgeDetection;
import com.solbenex.gaze.manipulation.Equalization;
import com.solbenex.gaze.manipulation.Grayscale;
import com.solbenex.gaze.manipulation.ImageFilters;
import com.solbenex.gaze.manipulation.Negative;
import com.solbenex.gaze.manipulation.Sepia;
import com.solbenex.gaze.service.ImageTaskList;
import com.solbenex.gaze.ui.EditSettingsHandler;
import com.solbenex.gaze.ui.datamodel.DataModel;
import com.solbenex.gaze.ui.misc.ComponentResize;
import com.solbenex.gaze.ui.misc.ScreenDimensions;
import com.solbenex.gaze.ui.misc.ScreenOrientationType;

/**
 * One listener instance serves every checkbox and row; onClick tells them apart by view id.
 */
public class ImageFilterHandler implements View.OnClickListener {
	private static final String TAG = ImageFilterHandler.class.getSimpleName();
	
	LinearLayout linearIFAll = null;
	private CheckBox chkIFBrightness = null;
	private CheckBox chkIFContrast = null;
	private CheckBox chkIFEqualizer = null;
	private CheckBox chkIFSepia = null;
	private CheckBox chkIFGrayscale = null;
	private CheckBox chkIFNegative = null;
	private CheckBox chkIFEdge = null;
	
	private LinearLayout layoutIFEqualize = null;
	private LinearLayout layoutIFSepia = null;
	private LinearLayout layoutIFGrayscale = null;
	private LinearLayout layoutIFNegative = null;
	
	private SeekBar seekBarIFBrightness = null;
	private SeekBar seekBarIFContrast = null;
	private SeekBar seekBarIFEdge = null;
	
	/**
	 * Contrast is a double but a SeekBar holds integer progress, so progress is divided by this
	 * factor: progress 150 becomes alpha 1.5.
	 */
	public static final int ALPHA_SCALING_FACTOR = 100;
	
	/**
	 * Holds the last contrast and brightness sent or loaded; these start from the stored task if
	 * one exists, otherwise from these defaults.
	 */
	private double contrast = ContrastBrightness.ALPHA_MIN;
	private int brightness = 0;
	
	private View parentView = null;
	private Activity parentActivity = null;
	
	public ImageFilterHandler(Activity parent, View parentView) {
		this.parentActivity = parent;
		this.parentView = parentView;
	}
	
	/**
	 * initComponents must run first, because handleOrientation and installListeners dereference
	 * the view fields it fills and would otherwise hit null.
	 */
	public void initFrame() {
		initComponents();
		handleOrientation();
		installListeners();
	}
	
	private void initComponents() {
		linearIFAll = (LinearLayout) parentView.findViewById(R.id.linearIFAll);
		
		chkIFBrightness = (CheckBox) parentView.findViewById(R.id.chkIFBrightness);
		seekBarIFBrightness = (SeekBar) parentView.findViewById(R.id.seekBarIFBrightness);
		
		chkIFContrast = (CheckBox) parentView.findViewById(R.id.chkIFContrast);
		seekBarIFContrast = (SeekBar) parentView.findViewById(R.id.seekBarIFContrast);
		
		chkIFEqualizer = (CheckBox) parentView.findViewById(R.id.chkIFEqualizer);
		layoutIFEqualize = (LinearLayout) parentView.findViewById(R.id.layoutIFEqualize);
		
		chkIFSepia = (CheckBox) parentView.findViewById(R.id.chkIFSepia);
		layoutIFSepia = (LinearLayout) parentView.findViewById(R.id.layoutIFSepia);
		
		chkIFGrayscale = (CheckBox) parentView.findViewById(R.id.chkIFGrayscale);
		layoutIFGrayscale = (LinearLayout) parentView.findViewById(R.id.layoutIFGrayscale);
		
		chkIFNegative = (CheckBox) parentView.findViewById(R.id.chkIFNegative);
		layoutIFNegative = (LinearLayout) parentView.findViewById(R.id.layoutIFNegative);
		
		chkIFEdge = (CheckBox) parentView.findViewById(R.id.chkIFEdge);
		seekBarIFEdge = (SeekBar) parentView.findViewById(R.id.seekBarIFEdge);
	}
	
	/**
	 * Uses the landscape ratio only in landscape and the portrait ratio otherwise, then sets every
	 * child of linearIFAll to screen height times that ratio; the int cast drops any fraction.
	 */
	private void handleOrientation() {
		float heightRatio = ComponentResize.POTRAIT_HEIGHT_RATIO;
		if (ScreenDimensions.getScreenOrientation(parentActivity.getWindowManager()).equals(ScreenOrientationType.LANDSCAPE)) {
			heightRatio = ComponentResize.LANDSCAPE_HEIGHT_RATIO;
		}
		
		/**
		 * 1 row
		 */
		ComponentResize.setHeightOfAllChildren(linearIFAll, 1, (int) 
				(ScreenDimensions.getScreenHeightPx(parentActivity.getWindowManager()) * heightRatio));
	}
	
	private void installListeners() {
		// The settings list is read once here, and only to seed the widgets; changes go out
		// through addToChangedList and removeFromChangedList rather than this reference.
		ImageTaskList settings = DataModel.getInstance(parentActivity).getSettingsTaskList();
		
		// Brightness + Contrast
		chkIFBrightness.setChecked(false);
		chkIFContrast.setChecked(false);
		// Both boxes start unticked and are ticked only when a stored ContrastBrightness task
		// exists. Its alpha and beta then seed the sliders; otherwise brightness starts at 0 and
		// contrast at ALPHA_MIN.
		if (settings.hasTask(ContrastBrightness.TAG)) {
			ContrastBrightness cb = (ContrastBrightness) settings.getTask(ContrastBrightness.TAG);
			if (cb != null) {
				this.contrast = cb.getAlpha();
				this.brightness = cb.getBeta();
				chkIFBrightness.setChecked(true);
				chkIFContrast.setChecked(true);
			}
		}
		chkIFBrightness.setOnClickListener(this);
		chkIFContrast.setOnClickListener(this);
		
		// Brightness progress runs from 0 to BETA_MAX, so the beta built from this slider is never
		// negative.
		seekBarIFBrightness.setMax(ContrastBrightness.BETA_MAX);
		seekBarIFBrightness.setProgress(this.brightness);
		seekBarIFBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			// A task is built only when the finger lifts, so one drag sends one update instead of
			// one per progress step.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				handleContrastBrightnessChange();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { }
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
		});
		
		// A maximum of 300 gives an alpha of at most 3.0 after scaling; the starting progress
		// truncates, so a stored alpha of 1.257 shows as 125.
		seekBarIFContrast.setMax(300);
		seekBarIFContrast.setProgress(
				(int) (contrast * ALPHA_SCALING_FACTOR)
		);
		seekBarIFContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				handleContrastBrightnessChange();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { }
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {  }
		});
		
		// Equalization
		chkIFEqualizer.setChecked(settings.hasTask(Equalization.TAG));
		chkIFEqualizer.setOnClickListener(this);
		layoutIFEqualize.setOnClickListener(this);
		
		// Sepia
		chkIFSepia.setChecked(settings.hasTask(Sepia.TAG));
		chkIFSepia.setOnClickListener(this);
		layoutIFSepia.setOnClickListener(this);
		
		// GrayScale
		chkIFGrayscale.setChecked(settings.hasTask(Grayscale.TAG));
		chkIFGrayscale.setOnClickListener(this);
		layoutIFGrayscale.setOnClickListener(this);
		
		// Negative
		chkIFNegative.setChecked(settings.hasTask(Negative.TAG));
		chkIFNegative.setOnClickListener(this);
		layoutIFNegative.setOnClickListener(this);
		
		// Edge Threshold
		chkIFEdge.setChecked(false);
		chkIFEdge.setOnClickListener(this);
		seekBarIFEdge.setProgress(0);
		// A stored EdgeDetection task ticks the box and sets the slider; the int cast drops any
		// fractional part of the threshold, so 42.7 shows as 42.
		if (settings.hasTask(EdgeDetection.TAG)) {
			EdgeDetection ed = (EdgeDetection) settings.getTask(EdgeDetection.TAG);
			if (ed != null) {
				seekBarIFEdge.setProgress((int) ed.getThreshold());
				chkIFEdge.setChecked(true);
			}
		}
		seekBarIFEdge.setMax(EdgeDetection.THRESHOLD_MAX);
		seekBarIFEdge.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				handleEdgeThresholdChange();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { }
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
		});
		
	}
	
	/**
	 * Moving the edge slider also ticks its box, and a fresh EdgeDetection carrying the current
	 * progress is sent instead of changing the stored one.
	 */
	private void handleEdgeThresholdChange() {
		chkIFEdge.setChecked(true);
		EdgeDetection edge = new EdgeDetection();
		edge.setThreshold(seekBarIFEdge.getProgress());
		addToChangedList(edge);
	}
	
	/**
	 * Reads both sliders together, because one task carries both values: brightness progress 40
	 * and contrast progress 150 produce beta 40 and alpha 1.5.
	 */
	private void handleContrastBrightnessChange() {
		chkIFBrightness.setChecked(true);
		chkIFContrast.setChecked(true);
		this.brightness = seekBarIFBrightness.getProgress();
		this.contrast = seekBarIFContrast.getProgress() / (double) ALPHA_SCALING_FACTOR;
		ContrastBrightness cb = new ContrastBrightness();
		cb.setAlpha(this.contrast).setBeta(this.brightness);
		addToChangedList(cb);
	}
	
	private void addToChangedList(ImageFilters task) {
		EditSettingsHandler.addToSettings(parentActivity, task);
	}
	
	/**
	 * Removal is called with a new, unconfigured instance of the filter type, so no settings from
	 * the widgets are passed.
	 */
	private void removeFromChangedList(ImageFilters task) {
		EditSettingsHandler.removeFromSettings(parentActivity, task);
	}
	
	
	/**
	 * For checkbox ids the click has already toggled the box, so isChecked() gives the new state;
	 * for row ids the box is untouched, so the code reads the old state and flips it itself.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		
		// Ticking either box ticks both and re-sends both slider values; unticking either unticks
		// both and removes the shared task.
		case R.id.chkIFBrightness:
		case R.id.chkIFContrast:
			if (((CheckBox) v).isChecked()) {
				handleContrastBrightnessChange();
			} else {
				chkIFBrightness.setChecked(false);
				chkIFContrast.setChecked(false);
				removeFromChangedList(new ContrastBrightness());
			}
			break;
			
		// A tap on the row inverts the checkbox: a ticked box is cleared and the filter removed,
		// otherwise it is ticked and added; the early break stops the add from running after a
		// removal.
		case R.id.layoutIFEqualize:
			if (chkIFEqualizer.isChecked()) {
				chkIFEqualizer.setChecked(false);
				removeFromChangedList(new Equalization());
				break;
			}
			chkIFEqualizer.setChecked(true);
			addToChangedList(new Equalization());
			break;
		case R.id.chkIFEqualizer:
			if (((CheckBox) v).isChecked()) {
				addToChangedList(new Equalization());
			} else {
				removeFromChangedList(new Equalization());
			}
			break;
	
		case R.id.layoutIFSepia:
			if (chkIFSepia.isChecked()) {
				chkIFSepia.setChecked(false);
				removeFromChangedList(new Sepia());
				break;
			}
			chkIFSepia.setChecked(true);
			addToChangedList(new Sepia());
			break;
		case R.id.chkIFSepia:
			if (((CheckBox) v).isChecked()) {
				addToChangedList(new Sepia());
			} else {
				removeFromChangedList(new Sepia());
			}
			break;
			
		case R.id.layoutIFGrayscale:
			if (chkIFGrayscale.isChecked()) {
				chkIFGrayscale.setChecked(false);
				removeFromChangedList(new Grayscale());
				break;
			}
			chkIFGrayscale.setChecked(true);
			addToChangedList(new Grayscale());
			break;
		case R.id.chkIFGrayscale:
			if (((CheckBox) v).isChecked()) {
				addToChangedList(new Grayscale());
			} else {
				removeFromChangedList(new Grayscale());
			}
			break;
			
		case R.id.layoutIFNegative:
			if (chkIFNegative.isChecked()) {
				chkIFNegative.setChecked(false);
				removeFromChangedList(new Negative());
				break;
			}
			chkIFNegative.setChecked(true);
			addToChangedList(new Negative());
			break;
		case R.id.chkIFNegative:
			if (((CheckBox) v).isChecked()) {
				addToChangedList(new Negative());
			} else {
				removeFromChangedList(new Negative());
			}
			break;
			
		// Ticking re-sends the current slider threshold through handleEdgeThresholdChange, which
		// also re-ticks the box; unticking removes the edge task.
		case R.id.chkIFEdge:
			if (((CheckBox) v).isChecked()) {
				handleEdgeThresholdChange();
			} else {
				removeFromChangedList(new EdgeDetection());
			}
			break;
			
		// Any other id is logged as an error and changes nothing.
		default: 
			Log.e(TAG, "Click not handled for view: " + v.getId());
			break;
		}
	}
	
}
