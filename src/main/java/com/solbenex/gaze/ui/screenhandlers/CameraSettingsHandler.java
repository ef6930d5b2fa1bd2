/*
 * Binds the camera settings panel to the shared settings task list: it fills spinners for camera
 * source, image size and rotation, restores them from saved tasks, and turns each tick and
 * selection into a task added to or removed from the settings through EditSettingsHandler.
 * initFrame runs the setup steps in a fixed order, since adapters need the option lists and wiring
 * needs the looked-up views. The option lists are static, so every instance shares them and each
 * initFrame rebuilds them. A camera change goes through handleCameraSpinnerChange to
 * changeImageResizeOptions, which swaps the size list and records a Resize.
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
import com.solbenex.gaze.camera.CamSize;
import com.solbenex.gaze.camera.CameraSizes;
import com.solbenex.gaze.camera.CameraSourceType;
import com.solbenex.gaze.camera.RotateAngleType;
import com.solbenex.gaze.manipulation.ImageFilters;
import com.solbenex.gaze.service.ImageTaskList;
import com.solbenex.gaze.settings.CameraIndex;
import com.solbenex.gaze.settings.HWAcceleration;
import com.solbenex.gaze.settings.Resize;
import com.solbenex.gaze.settings.Rotate;
import com.solbenex.gaze.settings.ScreenOn;
import com.solbenex.gaze.ui.EditSettingsHandler;
import com.solbenex.gaze.ui.datamodel.DataModel;
import com.solbenex.gaze.ui.misc.ComponentResize;
import com.solbenex.gaze.ui.misc.ScreenDimensions;
import com.solbenex.gaze.ui.misc.ScreenOrientationType;

import java.util.ArrayList;
import java.util.List;

/*
* this class handles camera setting interaction
*/
public class CameraSettingsHandler implements View.OnClickListener{
	public static final String TAG = CameraSettingsHandler.class.getSimpleName();
    /**
     * Spinner option strings built by initSpinnerData; being static, they are replaced for every
     * instance whenever any instance runs initFrame.
     */
    private static List<String> camSource = null;
    /**
     * Size labels per camera in the form "1920 X 1080"; genResizeFromSpinner and
     * getResizeSpinnerIndex both depend on that exact format.
     */
    private static List<String> frontCameraSizes = null;
    private static List<String> backCameraSizes = null;
    /**
     * Labels such as "90 Degree" in RotateAngleType declaration order, so a spinner position
     * equals the enum ordinal.
     */
    private static List<String> rotateAngles = null;

    //Instance level declaration
    private LinearLayout camSettingLinearLayout = null;
    
    private Spinner spinnerCSCamera = null;
    private Spinner spinnerCSImageSize = null;
    private Spinner spinnerCSRotate = null;

    private CheckBox chkCSCamera = null;
    private CheckBox chkCSImageSize = null;
    private CheckBox chkCSRotate = null;
    private CheckBox chkCSHWAcceleration = null;
    private CheckBox chkCSScreenOn = null;

    /**
     * Whole-row layouts that also serve as click targets for the check box they contain.
     */
    private LinearLayout layoutCSCameraSource = null;
    private LinearLayout layoutCSHWAcceleration = null;
    private LinearLayout layoutCSScreenOn = null;


    private View parentView = null;
    private Activity parentActivity = null;

    /**
     * Keeps the inflated panel for view lookups and the activity for resources, window metrics and
     * the shared settings; nothing is built until initFrame.
     */
    public CameraSettingsHandler(Activity parent, View view){
        parentView = view;
        parentActivity = parent;
    }

    /**
     * Lists must exist before installListeners hands them to adapters, and views must be found
     * before handleOrientation and installListeners touch them; configureComponents then applies
     * the saved camera again.
     */
    public void initFrame(){
        initSpinnerData();
        initComponents();
        handleOrientation();
        installListeners();
        configureComponents();
    }

    private void initSpinnerData(){
        camSource = new ArrayList<>();

        frontCameraSizes = new ArrayList<>();
        backCameraSizes =  new ArrayList<>();

        rotateAngles = new ArrayList<>();

        //Initialize source image list
        for(CameraSourceType cam : CameraSourceType.values()){
            // BACK and FRONT are listed, with their sizes, only when the device has that camera;
            // any other source type is always listed. With no front camera, FRONT is absent and
            // frontCameraSizes stays empty.
            switch (cam){
                case BACK:
                    if(CameraSizes.getInstance(parentActivity).hasBackCamera()) {
                        camSource.add(cam.toString());
                        for(CamSize size : CameraSizes.getInstance(parentActivity).getBackCameraSizes()){
                            backCameraSizes.add(size.getWidth() + " X " + size.getHeight());
                        }
                    }
                    break;
                case FRONT:
                    if(CameraSizes.getInstance(parentActivity).hasFrontCamera()) {
                        camSource.add(cam.toString());
                        for(CamSize size : CameraSizes.getInstance(parentActivity).getFrontCameraSizes()){
                            frontCameraSizes.add(size.getWidth() + " X " + size.getHeight());
                        }
                    }

                    break;
                default:
                    camSource.add(cam.toString());
                    break;
            }

        }

        //Initialize rotation angles
        for(RotateAngleType angle : RotateAngleType.values()){
            // An angle of 90 becomes the label "90 Degree".
            rotateAngles.add(angle.getAngle() + " Degree");
        }
    }

    private void initComponents(){
        camSettingLinearLayout = (LinearLayout) parentView.findViewById(R.id.camSettingLinearLayout);
        layoutCSCameraSource = (LinearLayout) parentView.findViewById(R.id.layoutCSCameraSource);
        spinnerCSCamera = (Spinner) parentView.findViewById(R.id.spinnerCSCamera);
        chkCSCamera = (CheckBox) parentView.findViewById(R.id.chkCSCamera);
        spinnerCSImageSize = (Spinner) parentView.findViewById(R.id.spinnerCSImageSize);
        chkCSImageSize = (CheckBox) parentView.findViewById(R.id.chkCSImageSize);
        chkCSRotate = (CheckBox) parentView.findViewById(R.id.chkCSRotate);
        spinnerCSRotate = (Spinner) parentView.findViewById(R.id.spinnerCSRotate);
        
        chkCSHWAcceleration = (CheckBox) parentView.findViewById(R.id.chkCSHWAcceleration);
        layoutCSHWAcceleration = (LinearLayout) parentView.findViewById(R.id.layoutCSHWAcceleration);
        
        chkCSScreenOn = (CheckBox) parentView.findViewById(R.id.chkCSScreenOn);
        layoutCSScreenOn = (LinearLayout) parentView.findViewById(R.id.layoutCSScreenOn);
    }

    /**
     * Gives each direct child layout of the camera panel a fixed height as a fraction of screen
     * height: 0.20 in landscape, 0.12 otherwise. A portrait screen 1920 pixels high gives
     * (int)(0.12 × 1920) = 230 pixels.
     */
    private void handleOrientation(){
        float heightRatio = ComponentResize.POTRAIT_HEIGHT_RATIO;

        if(ScreenDimensions.getScreenOrientation(parentActivity.getWindowManager()).equals(ScreenOrientationType.LANDSCAPE)){
            heightRatio = ComponentResize.LANDSCAPE_HEIGHT_RATIO;
        }
        // Depth 1 limits the change to direct children that are ViewGroups; the recursive call at
        // depth 0 returns at once, and plain views are left alone.
        ComponentResize.setHeightOfAllChildren(camSettingLinearLayout, 1, (int) (heightRatio * ScreenDimensions.getScreenHeightPx(parentActivity.getWindowManager())));
    }

    private void installListeners(){
        // Each control's starting state comes from the saved settings, checked by each task type's
        // TAG.
        ImageTaskList setting = DataModel.getInstance(parentActivity).getSettingsTaskList();

        //Camera source change listener
        layoutCSCameraSource.setOnClickListener(this);
        chkCSCamera.setOnClickListener(this);

        // The camera box starts ticked only when a CameraIndex task is saved.
        chkCSCamera.setChecked(setting.hasTask(CameraIndex.TAG));

        CameraIndex cameraIndex = null;
        if(setting.hasTask(CameraIndex.TAG)){
            cameraIndex = (CameraIndex) setting.getTask(CameraIndex.TAG);
        }

        // The camera and rotate spinners share one item layout; the size spinner uses a second
        // one.
        ArrayAdapter<String> camSourceAdapter = new ArrayAdapter<>(parentActivity, R.layout.layout_spinner_style, camSource);
        camSourceAdapter.setDropDownViewResource(R.layout.layout_spinner_style);

        spinnerCSCamera.setAdapter(camSourceAdapter);

        if(cameraIndex != null){
            // The stored camera index is a CameraSourceType ordinal; its spinner position is
            // looked up, since only the cameras there are get listed.
            spinnerCSCamera.setSelection(getCameraSpinnerIndex(cameraIndex.getCameraIndex()));
        } else {
            // With no saved camera, the first listed source is shown.
            spinnerCSCamera.setSelection(0);
        }

        //resize list
        changeImageResizeOptions(getSelectedCameraSource());

        chkCSImageSize.setOnClickListener(this);
        chkCSImageSize.setChecked(setting.hasTask(Resize.TAG));

        //Rotate image checked state
        chkCSRotate.setOnClickListener(this);
        chkCSRotate.setChecked(setting.hasTask(Rotate.TAG));

        ArrayAdapter<String> angleAdapter = new ArrayAdapter<>(parentActivity, R.layout.layout_spinner_style, rotateAngles);
        angleAdapter.setDropDownViewResource(R.layout.layout_spinner_style);

        spinnerCSRotate.setAdapter(angleAdapter);
        // Position 0 is shown first and replaced by the saved angle's position when a Rotate task
        // exists.
        spinnerCSRotate.setSelection(0);

        if(setting.hasTask(Rotate.TAG)){
            Rotate rotate = (Rotate) setting.getTask(Rotate.TAG);
            spinnerCSRotate.setSelection(getRotateSpinnerIndex(rotate.getAngle()));
        }

        // The hardware acceleration and screen-on rows make both the box and its surrounding
        // layout clickable; onClick handles the two sources differently.
        chkCSHWAcceleration.setOnClickListener(this);
        chkCSHWAcceleration.setChecked(setting.hasTask(HWAcceleration.TAG));

        layoutCSHWAcceleration.setOnClickListener(this);

        chkCSScreenOn.setOnClickListener(this);
        chkCSScreenOn.setChecked(setting.hasTask(ScreenOn.TAG));

        layoutCSScreenOn.setOnClickListener(this);

        // Selection handlers go on last, after the starting selections have been set.
        installSpinnerHandlers();
    }

    /**
     * The position of the camera with this CameraSourceType ordinal in the camera spinner, which
     * lists only the cameras there are.
     */
    private int getCameraSpinnerIndex(int cameraIndex){
        // Matching is by the enum's toString label, the same string initSpinnerData added; indexOf
        // gives -1 when that camera is not listed.
        return camSource.indexOf(CameraSourceType.values()[cameraIndex].toString());
    }

    private void handleRotateSpinnerChange(){
        // A spinner position indexes RotateAngleType.values() directly, because rotateAngles was
        // built in that same order.
        Rotate rotate = new Rotate();
        rotate.setAngle(RotateAngleType.values()[spinnerCSRotate.getSelectedItemPosition()].getAngle());

        addToChangedList(rotate);
    }

    private int getRotateSpinnerIndex(int angle){
        // Linear search in declaration order; if no type has the angle, the loop ends with index
        // equal to the number of types.
        int index = 0;
        for(RotateAngleType type : RotateAngleType.values()){
            if(type.getAngle() == angle){
                return index;
            }
            index++;
        }

        return index;
    }

    /**
     * changes the resize options for spinner to be consistent with camera resolution
     * @param cam camera source type
     */
    private void changeImageResizeOptions(CameraSourceType cam){
        //Select maximum resolution if not set as default
        //Change regardless as camera can change

        CamSize size = null;
        // Stays 0, the first size, unless a saved Resize size passes isValidSize for this camera.
        int index = 0;
        ImageTaskList settings = DataModel.getInstance(parentActivity).getSettingsTaskList();

        Resize resize = null;

        if(settings.hasTask(Resize.TAG)){
            // With a saved Resize, its clone() is recorded again and its size is the one to
            // select; without one, the camera's maximum supported resolution is recorded, while
            // size stays null.
            resize = (((Resize)settings.getTask(Resize.TAG)).clone());
            size = new CamSize(resize.getWidth(), resize.getHeight());
        } else {
            CamSize defSize = CameraSizes.getInstance(parentActivity).getMaxSupportedResolution(cam);
            if(defSize != null) {
                resize = new Resize();
                resize.setWidth(defSize.getWidth()).setHeight(defSize.getHeight());
            }
        }

        if(resize != null){
            // A Resize is recorded on every call, including the first call from installListeners,
            // whatever the state of the size box.
            addToChangedList(resize);
        }

        if(CameraSizes.getInstance(parentActivity).isValidSize(size, cam)){
            index = getResizeSpinnerIndex(size, cam);
        }

        ArrayAdapter<String> resizeAdapter = null;

        // BACK and FRONT each get their own size list; any other source logs an error and returns,
        // leaving the size spinner's adapter as it was.
        switch (cam) {
            case BACK:
                resizeAdapter = new ArrayAdapter<>(parentActivity, R.layout.layout_spinner_style2, backCameraSizes);
                break;
            case FRONT:
                resizeAdapter = new ArrayAdapter<>(parentActivity, R.layout.layout_spinner_style2, frontCameraSizes);
                break;
            default:
                Log.e(TAG, "Camera: " + cam + " not implemented");
                return;
        }

        resizeAdapter.setDropDownViewResource(R.layout.layout_spinner_style2);

        spinnerCSImageSize.setAdapter(resizeAdapter);
        // The position is applied after setAdapter, because setAdapter replaces the list that the
        // position refers to.
        spinnerCSImageSize.setSelection(index);
    }

    //Spinner change handler
    private void installSpinnerHandlers() {
        // The selected label is mapped back to a CameraSourceType instead of using the position,
        // since positions differ from ordinals when a camera is missing.
        spinnerCSCamera.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                handleCameraSpinnerChange(getSelectedCameraSource().ordinal());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerCSImageSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Records a Resize for the chosen position whatever the state of the size check
                // box.
                handleResizeSpinnerChange(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerCSRotate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // An angle is recorded only while the rotate box is ticked.
                if(chkCSRotate.isChecked()){
                    handleRotateSpinnerChange();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds the same "W X H" label as initSpinnerData and scans the camera's list ignoring case;
     * FRONT uses the front list and any other type the back list. When nothing matches, the number
     * of options is returned.
     */
    private int getResizeSpinnerIndex(CamSize size, CameraSourceType cam){
        String strSize = size.getWidth() + " X " + size.getHeight();
        int index = 0;
        List<String> resizeOptions = null;
        if(cam.equals(CameraSourceType.FRONT)){
            resizeOptions = frontCameraSizes;

            for(String str : resizeOptions){
                if(str.equalsIgnoreCase(strSize)){
                    return index;
                }
                index++;
            }
        } else {
            //Back camera
            resizeOptions = backCameraSizes;

            for(String str : resizeOptions){
                if(str.equalsIgnoreCase(strSize)){
                    return index;
                }
                index++;
            }
        }

        return index;
    }

    /**
     * Runs after installListeners and selects the saved camera again; setChecked here does not go
     * through onClick, so no task is recorded by the tick itself.
     */
    private void configureComponents(){
        ImageTaskList setting = DataModel.getInstance(parentActivity).getSettingsTaskList();
        if(setting.hasTask(CameraIndex.TAG)){
            chkCSCamera.setChecked(true);
            CameraIndex cameraIndex = (CameraIndex) setting.getTask(CameraIndex.TAG);

            spinnerCSCamera.setSelection(getCameraSpinnerIndex(cameraIndex.getCameraIndex()));
        }
    }

    /**
     * All changes go through these two helpers to EditSettingsHandler, so this class keeps no
     * settings of its own.
     */
    private void addToChangedList(ImageFilters task){
        EditSettingsHandler.addToSettings(parentActivity, task);
    }
    private void removeFromChangedList(ImageFilters task){
        EditSettingsHandler.removeFromSettings(parentActivity, task);
    }

    /**
     * handle camera change
     * @param index CameraSourceType ordinal of the selected camera
     */
    private void handleCameraSpinnerChange(int index){
        // The index is an ordinal, not a spinner position: the spinner lists only the cameras
        // there are.
        CameraSourceType sourceType = CameraSourceType.values()[index];
        // Records the camera as a CameraIndex holding its ordinal, then rebuilds the size list for
        // it, which also records a Resize.
        CameraIndex cameraIndex = new CameraIndex();
        cameraIndex.setCameraIndex(sourceType.ordinal());

        addToChangedList(cameraIndex);
        changeImageResizeOptions(sourceType);
    }
    //position is index of selected resize option from spinner
    private void handleResizeSpinnerChange(int position){
        addToChangedList(genResizeFromSpinner(position));
    }

    private Resize genResizeFromSpinner(int position){
        // A label such as "1280 X 720" splits on "X" into "1280 " and " 720", which are trimmed
        // before parsing.
        String[] values = ((String)spinnerCSImageSize.getItemAtPosition(position)).split("X");
        Resize resize = new Resize();
        return resize.setWidth(Integer.parseInt(values[0].trim())).setHeight(Integer.parseInt(values[1].trim()));
    }

    /**
     * Ticking records the selected camera; unticking records BACK instead of removing the task, so
     * a CameraIndex stays in the settings either way.
     */
    private void handleCameraCheckbox(boolean isChecked){
        if(isChecked){
            handleCameraSpinnerChange(getSelectedCameraSource().ordinal());
        } else {
            CameraIndex cam = new CameraIndex();
            cam.setCameraIndex(CameraSourceType.BACK.ordinal());

            addToChangedList(cam);
        }
    }

    /**
     * Unlike the camera box, this and the screen-on handler remove their task when unticked; the
     * task is built the same way in both cases.
     */
    private void handleHWAccelerationCheckbox(boolean isChecked){
        HWAcceleration hwAcceleration = new HWAcceleration();
        hwAcceleration.enableHWAcceleration(isChecked);

        if(isChecked){
            addToChangedList(hwAcceleration);
        } else {
            removeFromChangedList(hwAcceleration);
        }
    }

    private void handleScreenOnCheckbox(boolean isChecked){
        ScreenOn screenOn = new ScreenOn();
        screenOn.setScreenOn(isChecked);

        if(isChecked){
            addToChangedList(screenOn);
        } else {
            removeFromChangedList(screenOn);
        }
    }

    /**
     * Compares the selected label with each enum's toString, ignoring case; with nothing selected
     * or no match, BACK is returned.
     */
    private CameraSourceType getSelectedCameraSource(){
        for(CameraSourceType cam : CameraSourceType.values()){
            if(cam.toString().equalsIgnoreCase(String.valueOf(spinnerCSCamera.getSelectedItem()))){
                return cam;
            }
        }

        return CameraSourceType.BACK;
    }

    /**
     * A click on a box arrives after the box has already toggled, so its current state is the new
     * one and is passed as is; a row layout click does not toggle the box.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layoutCSCameraSource: {
                // As with the other rows, the handler gets the toggled state, then the box flips.
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.chkCSCamera);
                // findViewById on the clicked layout searches only that layout's subtree; if the
                // box is not inside it, the click does nothing.
                if(checkBox != null){
                    handleCameraCheckbox(!checkBox.isChecked());
                    checkBox.setChecked(!checkBox.isChecked());
                }
                break;
            }
            case R.id.chkCSCamera: {
                handleCameraCheckbox(chkCSCamera.isChecked());
                break;
            }
            case R.id.chkCSImageSize: {
                //Add size task if checked
                if(((CheckBox) v).isChecked()){
                    // Ticked: the size currently shown in the spinner is recorded.
                    addToChangedList(genResizeFromSpinner(spinnerCSImageSize.getSelectedItemPosition()));
                } else {

                    // Unticked: nothing is removed; the maximum resolution is recorded instead,
                    // for the selected camera when the camera box is ticked and for BACK
                    // otherwise.
                    CameraSourceType source = CameraSourceType.BACK;
                    if(chkCSCamera.isChecked()){
                        source = getSelectedCameraSource();
                    }

                    CamSize size = CameraSizes.getInstance(parentActivity).getMaxSupportedResolution(source);
                    if(size != null) {
                        Resize newSize = new Resize();
                        newSize.setWidth(size.getWidth()).setHeight(size.getHeight());
                        addToChangedList(newSize);
                    }
                }
                break;
            }
            case R.id.chkCSRotate: {
                if(((CheckBox)v).isChecked()){

                    handleRotateSpinnerChange();

                } else {
                    // Removal passes a new Rotate with no angle set.
                    removeFromChangedList(new Rotate());
                }
                break;
            }
            case R.id.layoutCSHWAcceleration: {
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.chkCSHWAcceleration);
                if(checkBox != null){
                    handleHWAccelerationCheckbox(!checkBox.isChecked());
                    checkBox.setChecked(!checkBox.isChecked());
                }
                break;
            }

            case R.id.chkCSHWAcceleration: {
                handleHWAccelerationCheckbox(chkCSHWAcceleration.isChecked());
                break;
            }

            case R.id.layoutCSScreenOn: {
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.chkCSScreenOn);
                if(checkBox != null){
                    handleScreenOnCheckbox(!checkBox.isChecked());
                    checkBox.setChecked(!checkBox.isChecked());
                }
                break;
            }
            case R.id.chkCSScreenOn: {
                handleScreenOnCheckbox(chkCSScreenOn.isChecked());
                break;
            }
            default:
                // Unknown view ids are logged, not thrown.
                Log.e(TAG, "OnClick listener not implemented for view: " + v.getId());
                break;
        }
    }
}
