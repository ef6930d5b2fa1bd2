/*
 * Binds the save-frames section of a settings screen to the app's settings task list. It looks up
 * the widgets, sizes them for the screen orientation and fills the spinners. It then seeds the
 * widget state from whichever save task the data model already holds, checking video before image.
 * After that, any spinner selection and the relevant clicks rebuild a new settings object from the
 * widgets and add it to the settings, or remove both save tasks when saving is unchecked.
 * initFrame must run first, because every later method uses the widget fields it fills.
 */
package com.solbenex.gaze.ui.screenhandlers;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.solbenex.gaze.R;
import com.solbenex.gaze.manipulation.ImageFilters;
import com.solbenex.gaze.saveframes.ImageType;
import com.solbenex.gaze.service.ImageTaskList;
import com.solbenex.gaze.settings.saveframes.FrameRateUnit;
import com.solbenex.gaze.settings.saveframes.SaveAsImageSettings;
import com.solbenex.gaze.settings.saveframes.SaveAsVideoSettings;
import com.solbenex.gaze.settings.saveframes.SaveFramesSettings;
import com.solbenex.gaze.ui.EditSettingsHandler;
import com.solbenex.gaze.ui.datamodel.DataModel;
import com.solbenex.gaze.ui.misc.ComponentResize;
import com.solbenex.gaze.ui.misc.ScreenDimensions;
import com.solbenex.gaze.ui.misc.ScreenOrientationType;

import java.util.ArrayList;
import java.util.List;

public class SaveSettingsHandler implements View.OnClickListener {

	/**
	 * While false, installListeners hides the save-as spinner after forcing it to Images, so the
	 * video branch of handleSaveAsChanged is not reachable through the visible UI.
	 */
	private static final boolean IS_VIDEO_SUPPORT_AVAILABLE = false;
	/**
	 * These labels are both the spinner text and the key: handleSaveAsChanged compares the
	 * selected item to SAVE_AS_VIDEO, ignoring case.
	 */
	private static final String SAVE_AS_IMAGE = "Images";
	private static final String SAVE_AS_VIDEO = "Video";
	public static final String TAG = SaveSettingsHandler.class.getSimpleName();

	private LinearLayout saveSettingLinearLayout = null;
	private CheckBox chkSSApplyFilters = null;
	private CheckBox chkSSFrameRate = null;
	private CheckBox chkSSImage = null;
	private CheckBox chkSSImageType = null;
	private LinearLayout layoutSSFilters = null;
	private LinearLayout layoutSSImageType = null;
	private LinearLayout layoutSSSaveAs = null;
	private Spinner spinnerSSFrameRate = null;
	private Spinner spinnerSSFrameRateUnit = null;
	private Spinner spinnerSSSaveAs = null;
	private Spinner spinnerSSImageFormat = null;

	/**
	 * Holds the video or image task found at setup, or null if there is none; it is only read
	 * while seeding the widgets, and onClick replaces null with an empty SaveAsImageSettings.
	 */
	private SaveFramesSettings baseSettings = null;
	private View parentView = null;
	private Activity parentActivity = null;

	public SaveSettingsHandler(Activity parent, View parentView) {
		parentActivity = parent;
		this.parentView = parentView;
	}

	/**
	 * The order matters: the resize and the listeners both dereference widgets that initComponents
	 * looks up.
	 */
	public void initFrame() {
		initComponents();
		handleOrientation();
		installListeners();
	}

	private void initComponents() {
		saveSettingLinearLayout = (LinearLayout)parentView.findViewById(R.id.saveSettingLinearLayout);
		layoutSSFilters = (LinearLayout)parentView.findViewById(R.id.layoutSSFilters);
		chkSSApplyFilters = (CheckBox)parentView.findViewById(R.id.chkSSApplyFilters);
		spinnerSSFrameRate = (Spinner)parentView.findViewById(R.id.spinnerSSFrameRate);
		spinnerSSFrameRateUnit = (Spinner)parentView.findViewById(R.id.spinnerSSFrameRateUnit);
		chkSSFrameRate = (CheckBox)parentView.findViewById(R.id.chkSSFrameRate);
		chkSSImage = (CheckBox)parentView.findViewById(R.id.chkSSImage);
		spinnerSSSaveAs = (Spinner)parentView.findViewById(R.id.spinnerSSSaveAs);
		layoutSSSaveAs = (LinearLayout)parentView.findViewById(R.id.layoutSSSaveAs);
		layoutSSImageType = (LinearLayout)parentView.findViewById(R.id.layoutSSImageType);
		spinnerSSImageFormat = (Spinner)parentView.findViewById(R.id.spinnerSSImageFormat);
		chkSSImageType = (CheckBox)parentView.findViewById(R.id.chkSSImageType);
	}

	/**
	 * Starts from the portrait ratio and switches to the landscape ratio only in landscape; for
	 * example, a 1920 px screen height with a ratio of 0.05 gives (int)96.0 = 96 px per child.
	 */
	private void handleOrientation() {
		float heightRatio = ComponentResize.POTRAIT_HEIGHT_RATIO;

		if (ScreenDimensions.getScreenOrientation(parentActivity.getWindowManager()).equals(ScreenOrientationType.LANDSCAPE)) {
			heightRatio = ComponentResize.LANDSCAPE_HEIGHT_RATIO;
		}

		Log.d(TAG, "Save setting height in pixels: " + ScreenDimensions.getScreenHeightPx(parentActivity.getWindowManager()));

		ComponentResize.setHeightOfAllChildren(saveSettingLinearLayout, 1,
				(int)(ScreenDimensions.getScreenHeightPx(parentActivity.getWindowManager()) * heightRatio));
	}

	private void installListeners() {
		// Video is checked first, so if both tasks exist, the video task seeds the widgets.
		ImageTaskList setting = DataModel.getInstance(parentActivity).getSettingsTaskList();
		if (setting.hasTask(SaveAsVideoSettings.TAG)) {
			baseSettings = (SaveAsVideoSettings)setting.getTask(SaveAsVideoSettings.TAG);
		} else if (setting.hasTask(SaveAsImageSettings.TAG)) {
			baseSettings = (SaveAsImageSettings)setting.getTask(SaveAsImageSettings.TAG);
		} else {
			baseSettings = null;
		}

		/*
		 * Save frames handling
		 */
		chkSSFrameRate.setOnClickListener(this);

		// Frame rate
		List<String> listFrameRates = new ArrayList<String>();
		// Offers rates 1 to 30, so spinner position is rate minus one; restoring a stored rate of
		// 5 selects position 4.
		for (int i = 1; i <= 30; i++) {
			listFrameRates.add(Integer.toString(i));
		}
		ArrayAdapter<String> frameRateAdapter = new ArrayAdapter<String>(parentActivity, R.layout.layout_spinner_style2,
				listFrameRates);
		frameRateAdapter.setDropDownViewResource(R.layout.layout_spinner_style2);
		spinnerSSFrameRate.setAdapter(frameRateAdapter);

		// Frame rate unit
		List<String> listFrameRateUnits = new ArrayList<String>();
		// The list follows FrameRateUnit.values() order, so a spinner position equals the enum
		// ordinal; handleSaveAsChanged maps the position straight back through values().
		for (FrameRateUnit unit : FrameRateUnit.values()) {
			listFrameRateUnits.add(unit.toString());
		}
		ArrayAdapter<String> frameRateUnitAdapter = new ArrayAdapter<String>(parentActivity, R.layout.layout_spinner_style2,
				listFrameRateUnits);
		frameRateUnitAdapter.setDropDownViewResource(R.layout.layout_spinner_style2);
		spinnerSSFrameRateUnit.setAdapter(frameRateUnitAdapter);

		// Save images
		chkSSImage.setOnClickListener(this);
		// Saving starts checked exactly when either save task already exists.
		chkSSImage.setChecked(setting.hasTask(SaveAsImageSettings.TAG) || setting.hasTask(SaveAsVideoSettings.TAG));

		// Save as images/video
		List<String> listSaveAs = new ArrayList<String>();
		listSaveAs.add(SAVE_AS_IMAGE);
		listSaveAs.add(SAVE_AS_VIDEO);
		ArrayAdapter<String> saveAsAdapter = new ArrayAdapter<String>(parentActivity, R.layout.layout_spinner_style, listSaveAs);
		saveAsAdapter.setDropDownViewResource(R.layout.layout_spinner_style);
		spinnerSSSaveAs.setAdapter(saveAsAdapter);

		// Save images as
		List<String> listSaveImagesAs = new ArrayList<String>();
		// The same ordinal-to-position mapping holds for image types and is used when reading the
		// format back.
		for (ImageType type : ImageType.values()) {
			listSaveImagesAs.add(type.toString());
		}
		ArrayAdapter<String> imageTypeAdapter = new ArrayAdapter<String>(parentActivity, R.layout.layout_spinner_style2,
				listSaveImagesAs);
		imageTypeAdapter.setDropDownViewResource(R.layout.layout_spinner_style2);
		spinnerSSImageFormat.setAdapter(imageTypeAdapter);
		spinnerSSImageFormat.setSelection(0);
		chkSSImageType.setChecked(true);
		chkSSImageType.setOnClickListener(this);

		if (baseSettings != null) {
			// The checkbox is the inverse of the stored flag: saveBeforeFilter true leaves "apply
			// filters" unchecked.
			chkSSApplyFilters.setChecked(baseSettings.getSaveBeforeFilter() ? false : true);
			chkSSFrameRate.setChecked(true);
			spinnerSSFrameRate.setSelection(baseSettings.getFramesPerUnitTime() - 1);
			int frameRateUnitIndex = 0;
			// Matches the stored unit by case-insensitive name; if nothing matches, the unit
			// spinner keeps its current selection.
			for (String unit : listFrameRateUnits) {
				if (unit.equalsIgnoreCase(baseSettings.getFrameRateUnit().toString())) {
					spinnerSSFrameRateUnit.setSelection(frameRateUnitIndex);
					break;
				}

				frameRateUnitIndex++;
			}

			if (setting.hasTask(SaveAsVideoSettings.TAG)) {
				spinnerSSSaveAs.setSelection(1);
				layoutSSImageType.setVisibility(View.GONE);
			} else {
				// This cast holds because baseSettings is non-null and no video task exists, so
				// the lookup above took the image branch.
				SaveAsImageSettings saveAsImage = (SaveAsImageSettings)baseSettings;
				spinnerSSSaveAs.setSelection(0);
				layoutSSImageType.setVisibility(View.VISIBLE);

				int index = 0;
				for (ImageType type : ImageType.values()) {
					if (type.equals(saveAsImage.getSaveImageType())) {
						spinnerSSImageFormat.setSelection(index);
						break;
					}

					index++;
				}
			}
		} else {
			chkSSApplyFilters.setChecked(false);

			spinnerSSFrameRate.setSelection(0);
			spinnerSSFrameRateUnit.setSelection(0);
			chkSSFrameRate.setChecked(false);

			spinnerSSSaveAs.setSelection(0);
			layoutSSImageType.setVisibility(View.VISIBLE);
		}

		// Until there is video support
		spinnerSSSaveAs.setSelection(0);
		if (IS_VIDEO_SUPPORT_AVAILABLE == false) {
			spinnerSSSaveAs.setVisibility(View.GONE);
		}

		layoutSSSaveAs.setOnClickListener(this);
		layoutSSFilters.setOnClickListener(this);
		chkSSApplyFilters.setOnClickListener(this);
		installSpinnerHandlers();
	}

	/**
	 * All four spinners share one handler, so any change of rate, unit, save mode or format
	 * rebuilds and re-registers the whole save task.
	 */
	private void installSpinnerHandlers() {
		spinnerSSFrameRate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				handleSaveAsChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		spinnerSSFrameRateUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				handleSaveAsChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		spinnerSSSaveAs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				handleSaveAsChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		spinnerSSImageFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				handleSaveAsChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}

	/**
	 * When saving is checked, it builds a base SaveFramesSettings from the widgets and converts it
	 * to a video or image settings object before adding it. When saving is unchecked, it removes
	 * both task kinds and only updates the format row's visibility.
	 */
	private void handleSaveAsChanged() {
		if (chkSSImage.isChecked()) {
			SaveFramesSettings baseSaveFrames = new SaveFramesSettings();
			baseSaveFrames.setSaveBeforeFilter(chkSSApplyFilters.isChecked() ? false : true);

			// Base save frames
			chkSSFrameRate.setChecked(true);
			// Maps the spinner position back to the enum through its ordinal; position 0 gives the
			// first FrameRateUnit constant.
			baseSaveFrames.setFrameRateUnit(FrameRateUnit.values()[spinnerSSFrameRateUnit.getSelectedItemPosition()]);
			// The spinner holds strings such as "12", which parse to 12 frames per unit.
			baseSaveFrames.setFramePerUnitTime(Integer.parseInt((String)spinnerSSFrameRate.getSelectedItem()));

			// Check save as video or images settings
			String saveAs = (String)spinnerSSSaveAs.getSelectedItem();
			if (saveAs.equalsIgnoreCase(SAVE_AS_VIDEO)) {
				SaveAsVideoSettings videoSettings = SaveAsVideoSettings.genConcreteObject(baseSaveFrames);

				// Handle additional video settings
				videoSettings.setFrameRateUnit(FrameRateUnit.SECOND);
				spinnerSSFrameRateUnit.setSelection(0);
				layoutSSImageType.setVisibility(View.GONE);
				baseSaveFrames = videoSettings;
			} else {
				layoutSSImageType.setVisibility(View.VISIBLE);
				SaveAsImageSettings imageSettings = SaveAsImageSettings.genConcreteObject(baseSaveFrames);

				// With the type checkbox unchecked, the image type keeps whatever value
				// genConcreteObject produced.
				if (chkSSImageType.isChecked()) {
					imageSettings.setSaveImageType(ImageType.values()[spinnerSSImageFormat.getSelectedItemPosition()]);
				}

				baseSaveFrames = imageSettings;
			}

			addToChangedList(baseSaveFrames);
		} else {
			// New empty instances of each settings class are passed to removeFromSettings to say
			// which tasks to drop, so both the image and the video save tasks are cleared.
			ImageFilters dummyObject = new SaveAsImageSettings();
			removeFromChangedList(dummyObject);

			dummyObject = new SaveAsVideoSettings();
			removeFromChangedList(dummyObject);

			String saveAs = (String)spinnerSSSaveAs.getSelectedItem();
			if (saveAs.equalsIgnoreCase(SAVE_AS_VIDEO)) {
				layoutSSImageType.setVisibility(View.GONE);
			} else {
				layoutSSImageType.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Both helpers pass the activity along with the task, so the shared settings change outside
	 * this handler.
	 */
	private void addToChangedList(ImageFilters task) {
		EditSettingsHandler.addToSettings(parentActivity, task);
	}

	private void removeFromChangedList(ImageFilters task) {
		EditSettingsHandler.removeFromSettings(parentActivity, task);
	}

	@Override
	public void onClick(View v) {
		if (baseSettings == null) {
			baseSettings = new SaveAsImageSettings();
		}

		switch (v.getId()) {
			// Clicking the filters row toggles its checkbox and then falls through to the checkbox
			// case, so the row and the checkbox behave the same.
			case R.id.layoutSSFilters:
				if (chkSSApplyFilters.isChecked()) {
					chkSSApplyFilters.setChecked(false);
				} else {
					chkSSApplyFilters.setChecked(true);
				}
			case R.id.chkSSApplyFilters:
				handleSaveAsChanged();
				break;
			// Re-checking on every click means this checkbox cannot be cleared by the user; the
			// image-type checkbox below works the same way.
			case R.id.chkSSFrameRate:
				chkSSFrameRate.setChecked(true);
				break;
			// As with the filters row, the save-as row toggles the save checkbox and falls through
			// so the settings are rebuilt.
			case R.id.layoutSSSaveAs:
				chkSSImage.setChecked(chkSSImage.isChecked() ? false : true);
			case R.id.chkSSImage:
				handleSaveAsChanged();
				break;
			case R.id.chkSSImageType:
				chkSSImageType.setChecked(true);
				break;
			// Any other view id only logs an error and changes no settings.
			default:
				Log.e(TAG, "Handler for view [" + v.getId() + "] not installed");
		}
	}
}
