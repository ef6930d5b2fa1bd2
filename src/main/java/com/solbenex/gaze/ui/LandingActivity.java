/*
 * Shows the main menu where the user picks overlay options (transparency, image size, rotation,
 * locked screen, flashlight, frame saving, image filters) and starts, stops or updates the
 * background GazeService. Options live in several DataModel task lists: a settings list with saved
 * values, a checked list recording which options are ticked, a default list, and an active list.
 * Each onResume rebuilds the screen, collects tasks to add and to remove by comparing those lists,
 * and merges them into the active list with updateActiveTaskList. Ticking an option updates the
 * checked and active lists and turns the button into Apply. The service is driven by ACTION_SEND
 * text/plain intents whose text is "ACTION:params", the same format onCreate and onNewIntent
 * parse.
 */
package com.solbenex.gaze.ui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.solbenex.gaze.R;
import com.solbenex.gaze.camera.CamSize;
import com.solbenex.gaze.camera.CameraSizes;
import com.solbenex.gaze.camera.CameraSourceType;
import com.solbenex.gaze.camera.RotateAngleType;
import com.solbenex.gaze.exception.CrashHandler;
import com.solbenex.gaze.flavors.AppFlavor;
import com.solbenex.gaze.flavors.AppType;
import com.solbenex.gaze.manipulation.Grayscale;
import com.solbenex.gaze.manipulation.ImageFilters;
import com.solbenex.gaze.permissions.PermissionHandler;
import com.solbenex.gaze.service.Actions;
import com.solbenex.gaze.service.GazeService;
import com.solbenex.gaze.service.ImageTaskList;
import com.solbenex.gaze.settings.CameraIndex;
import com.solbenex.gaze.settings.FlashSetting;
import com.solbenex.gaze.settings.HWAcceleration;
import com.solbenex.gaze.settings.LockedScreen;
import com.solbenex.gaze.settings.Resize;
import com.solbenex.gaze.settings.Rotate;
import com.solbenex.gaze.settings.ScreenOn;
import com.solbenex.gaze.settings.Transparency;
import com.solbenex.gaze.settings.saveframes.FrameRateUnit;
import com.solbenex.gaze.settings.saveframes.SaveAsImageSettings;
import com.solbenex.gaze.settings.saveframes.SaveAsVideoSettings;
import com.solbenex.gaze.settings.saveframes.SaveFramesSettings;
import com.solbenex.gaze.ui.broadcastreceivers.ServiceException;
import com.solbenex.gaze.ui.datamodel.DataModel;
import com.solbenex.gaze.ui.datamodel.ISeekBarProgress;
import com.solbenex.gaze.ui.datamodel.SeekBarHandler;
import com.solbenex.gaze.ui.misc.ComponentResize;
import com.solbenex.gaze.ui.misc.ScreenDimensions;
import com.solbenex.gaze.ui.misc.ScreenOrientationType;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for main menu.
 *
 */
public class LandingActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = LandingActivity.class.getSimpleName();
    /**
     * Shown in the image size detail text when no camera index or no maximum camera resolution can
     * be found.
     */
    public static final String APP_NOT_COMPATIBLE = "App not compatible with camera";

    /**
     * Compared case-insensitively with an incoming intent text in onNewIntent; a match stops the
     * service and finishes the activity.
     */
    public static final String EXIT = "exit";
    public static final String HOME  = "home";


    /**
     * Static, so one value is shared by every instance of this activity and survives re-creation
     * within the process. It is true once an option changed since the last start or apply. It
     * decides the button text in installListeners and makes a button press send APPLY rather than
     * STOP.
     */
    private static boolean applyChanges = false;
    /**
     * Its text switches among the start, stop and apply strings; onClick decides what a press does
     * from the service state and applyChanges, not from this text.
     */
    private Button btnStartStop = null;

    // all layout pointers
    private SeekBar landingTransparency = null;
    /**
     * Each checkbox is ticked from the checked task list on every resume, and its state is read
     * back by startGazeService before a start or apply.
     */
    private CheckBox chkImageSize = null;
    private CheckBox chkRotateBackground = null;
    private CheckBox chkShowLockedScreen = null;
    private CheckBox chkFlashLight = null;
    private CheckBox chkSaveFrames = null;
    private CheckBox chkImageFilters = null;
    /**
     * Every child's height is recomputed by handleOrientationChange from the screen height.
     */
    private LinearLayout landingScrollLayout = null;
    private LinearLayout landingResize = null;
    private LinearLayout landingRotate = null;
    private LinearLayout landingLockedScreen = null;
    private LinearLayout landingFlashLight = null;
    private LinearLayout landingSaveFrames = null;
    private LinearLayout landingImageFilters = null;
    private TextView txtImageSizeDetail = null;
    private TextView txtRotateImageDetail = null;
    private TextView txtSaveFrames = null;
    private TextView txtSaveFramesDetail = null;
    /**
     * Hidden in landscape, where the seek bar frame below takes the full row instead.
     */
    private FrameLayout landingFLTransparency = null;
    private FrameLayout landingFLTransparencySeekBar = null;

    // Utility classes for activity logic
    DataModel dataModel = null;
    /**
     * Recreated on every resume by initComponents; onOptionsItemSelected hands all menu clicks to
     * it.
     */
    private MenuHandler menuHandler = null;
    /**
     * Created once and reused; registered for local "ServiceException" broadcasts in onResume and
     * unregistered in onPause, so it only listens while the activity is in front.
     */
    private ServiceException broadcastHandler = null;
    /**
     * Replaced on each handlePermissions call. onRequestPermissionsResult and onActivityResult use
     * it, which works because handlePermissions assigns it before any permission request is made.
     */
    private PermissionHandler permissionHandler = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up before the layout is inflated, so failures during inflation
        // are reported too.
        Fabric.with(this,new Crashlytics());
        setContentView(R.layout.layout_activity_landing);
        // Only a share intent with a non-null type equal to text/plain is acted on; a normal
        // launcher start has neither and skips this block.
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equalsIgnoreCase(type)) {
                String message = intent.getStringExtra(Intent.EXTRA_TEXT);
                // START and STOP run here before onResume has looked up any views, so view fields
                // are still null at this point.
                handleAction(parseAction(message));
            }
        }
    }

    /**
     * Runs START or STOP from an intent text, at launch and for a running instance, and clears
     * the pending-changes flag as a button press does. APPLY is ignored.
     */
    private void handleAction(Actions newAction) {
        // A null action, from missing or unparseable text, does nothing. Any other constant, such
        // as ROTATE or TRANSPARENCY, falls to the default branch and is only logged.
        if (newAction != null) switch (newAction) {
            case APPLY:
                break;
            case STOP:
                stopGazeService();
                applyChanges = false;
                break;
            case START:
                startService();
                applyChanges = false;
                break;
            default:
                Log.e(TAG, "Unhandled intent action: " + newAction);
                break;
        }
    }

    /**
     * Takes the text before the first colon as the exact, case-sensitive name of an Actions
     * constant. For example "START:" gives START and "STOP:abc" gives STOP, while "start" or an
     * empty string raises IllegalArgumentException and yields null. Anything after the colon is
     * ignored here.
     */
    private static Actions parseAction(String message) {
        if (message == null) {
            return null;
        }
        String[] words = message.split(":");
        try {
            return Actions.valueOf(words[0]);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Unknown intent action: " + words[0]);
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (broadcastHandler == null) {
            broadcastHandler = new ServiceException(this);
        }
        // Paired with the unregister in onPause; registering here rather than in onCreate keeps
        // the two calls balanced across pause and resume cycles.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastHandler, new IntentFilter("ServiceException"));
        // Installs the crash handler as the default for every thread on each resume, replacing any
        // earlier default handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        // The whole screen is rebuilt on every resume, so changes made to the data model on other
        // screens show up when the user returns here.
        initActivity();

    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastHandler);
    }

    /**
     * initComponents must run first: the other two steps use the view fields it looks up.
     */
    private void initActivity() {
        initComponents();
        handleOrientationChange();
        installListeners();
    }


    private void initComponents() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_landing);
        // The toolbar title depends on the app flavor: PRO gets one string, every other flavor the
        // free title.
        if ( AppFlavor.getAppFlavor().equals(AppType.PRO)) {
            toolbar.setTitle(getResources().getString(R.string.landing_toolbar_title));
        } else {
            toolbar.setTitle(getResources().getString(R.string.landing_toolbar_title_free));
        }
        toolbar.setTitleTextAppearance(this,R.style.Toolbar_Title);
        toolbar.setNavigationIcon(R.drawable.toolbar_icon);
        menuHandler = new MenuHandler(this);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the home icon is only enabled when an action bar
        // exists.
        if ( getSupportActionBar() != null ) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        landingFLTransparency = ( FrameLayout) findViewById(R.id.landingFLTransparency);
        landingFLTransparencySeekBar = (FrameLayout)  findViewById(R.id.landingFLTransparencySeekBar);
        btnStartStop = (Button) findViewById(R.id.btnstartstop);
        landingScrollLayout = (LinearLayout) findViewById(R.id.landingScrollLayout);
        landingResize = ( LinearLayout) findViewById(R.id.landingImageSize);
        landingRotate = (LinearLayout) findViewById(R.id.landingRotateScreen);
        landingLockedScreen = (LinearLayout) findViewById(R.id.landingLockedScreen);
        txtImageSizeDetail = (TextView) findViewById(R.id.txtImageSizeDetail);
        txtRotateImageDetail = (TextView) findViewById(R.id.txtRotateImageDetail);
        landingTransparency = (SeekBar) findViewById(R.id.seekBarLanding);
        chkImageSize = (CheckBox) findViewById(R.id.chkImageSize);
        chkRotateBackground = (CheckBox) findViewById(R.id.chkRotateImage);
        chkShowLockedScreen = (CheckBox) findViewById(R.id.chkShowLockedScreen);
        landingFlashLight = (LinearLayout) findViewById(R.id.landingFlashLight);
        chkFlashLight = (CheckBox) findViewById(R.id.chkFlashLight);
        landingSaveFrames = (LinearLayout) findViewById(R.id.landingSaveFrames);
        chkSaveFrames = (CheckBox) findViewById(R.id.chkSaveFrames);
        txtSaveFrames = (TextView) findViewById(R.id.txtSaveFrames);
        txtSaveFramesDetail = (TextView) findViewById(R.id.txtSaveFramesDetail);
        landingImageFilters = (LinearLayout) findViewById(R.id.landingImageFilters);
        chkImageFilters = (CheckBox) findViewById(R.id.chkImageFilter);

    }


    /**
     * Starts from the portrait height ratio. In landscape it hides the transparency label frame,
     * gives the seek bar frame a weight of 100 so it fills the row, and switches to the landscape
     * ratio.
     */
    private void handleOrientationChange() {
        float heightRatio = ComponentResize.POTRAIT_HEIGHT_RATIO;
        if ( ScreenDimensions.getScreenOrientation(getWindowManager()).equals(ScreenOrientationType.LANDSCAPE)) {
            Log.d(TAG,"Orientation changed to landscape");
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            param.weight = 100f;
            landingFLTransparency.setVisibility(View.GONE);
            landingFLTransparencySeekBar.setLayoutParams(param);
            heightRatio = ComponentResize.LANDSCAPE_HEIGHT_RATIO;
        }

        // The child height is the screen height in pixels times the ratio, truncated to an int;
        // for example a 1920-pixel screen and a ratio of 0.125 give 240 pixels.
        ComponentResize.setHeightOfAllChildren(landingScrollLayout,1,
                (int) (ScreenDimensions.getScreenHeightPx(getWindowManager()) * heightRatio));

    }



    /**
     * Requests missing user permissions and informs the user about permissions
     * that can no longer be requested.
     *
     */
    private void handlePermissions() {
        // Asks for every permission still in the needed list, then lists, in a dialog, the ones
        // that can no longer be requested.
        permissionHandler = new PermissionHandler(this);
        if ( permissionHandler.getPermissionsNeededList().size() > 0) {
            // request user for permissions
            requestUserPermissions(permissionHandler);
        }

        handleDontAskPermissions(permissionHandler.getDontAskPermissionsList());
    }

    /**
     * Builds the message as the missing-permission alert text, a blank line, then each simplified
     * permission name prefixed by a comma. replaceFirst removes the first comma in the whole built
     * text and trim strips outer whitespace; with names "Camera" and "Storage" and no comma in the
     * alert text, the tail reads "Camera,Storage". An empty or null list shows nothing.
     */
    private void handleDontAskPermissions( ArrayList<String> listPermission ) {
        if ( listPermission != null && listPermission.size() > 0) {
            ArrayList<String> simpleList = PermissionHandler.genSimplePermissionList(listPermission);
            StringBuilder builder = new StringBuilder();
            builder.append( getResources().getString(R.string.permission_missing_alert) ).append("\n\n");
            for ( String permission : simpleList ) {
                builder.append(",").append(permission);
            }

            showPermissionRational(getResources().getString(R.string.permission_missing_permission_title),
                    builder.toString().replaceFirst(",","").trim());
        }

    }

    private void requestUserPermissions(PermissionHandler handler) {
        // The list is fetched again here, so an empty list sends no request even when the caller
        // did not check.
        if (handler != null && handler.getPermissionsNeededList().size() > 0) {

            // The request code comes back in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    handler.getPermissionsNeededList().toArray(new String[handler.getPermissionsNeededList().size()]),
                    PermissionHandler.PERMISSION_REQUEST_MULTIPLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Delegates unchanged; the handler receives the request code and decides what to do with
        // it.
        permissionHandler.handleRequestPermissionResults(requestCode, permissions, grantResults);
    }

    private void showPermissionRational(String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // A null listener on the neutral button means the button only dismisses the dialog.
        alertDialog.setNeutralButton("Ok",null);
        alertDialog.create().show();

    }


    /**
     * Compares the settings, checked, active and default lists to fill two lists, tasks to add to
     * the active list and tasks to remove from it, while setting each row's checkbox, detail text
     * and click listener. The active list is changed only by the single updateActiveTaskList call
     * at the end, apart from later seek bar moves.
     */
    private void installListeners() {
        // Localized labels for the detail texts, such as "Width: 1920 Height: 1080" or "90
        // degrees" depending on the string resources.
        String WIDTH = getResources().getString(R.string.app_landing_width);
        String HEIGHT = getResources().getString(R.string.app_landing_height);
        String DEGREES = getResources().getString(R.string.app_landing_degrees);
        ImageFilters tmp = null;

        dataModel = DataModel.getInstance(getApplicationContext() );
        ImageTaskList addActiveTasks = new ImageTaskList();
        ImageTaskList removeActiveTask = new ImageTaskList();

        btnStartStop.setOnClickListener(this);

        // check if service is running or not, set button text
        if ( applyChanges ) {
            btnStartStop.setText(getResources().getString(R.string.start_button_apply));
        } else {
            if (isGazeServiceRunning()) {
                btnStartStop.setText(getResources().getString(R.string.start_button_stop));
            } else {
                btnStartStop.setText(getResources().getString(R.string.start_button_start));
            }
        }

        // The seek bar progress is used directly as the transparency value, so it ranges from 0 to
        // 236.
        landingTransparency.setMax(236);
        int alpha = 0;
        // An existing active transparency is kept; only when none exists is a default Transparency
        // added and its value shown.
        tmp = dataModel.getActiveTaskList().getTask(Transparency.TAG);
        if ( tmp != null ) {
            alpha = ((Transparency) tmp).getTransparency();
        } else {
            Transparency transparent = new Transparency();
            alpha = transparent.getTransparency();
            addActiveTasks.addTask(transparent);
        }

        landingTransparency.setProgress(alpha);
        // A saved camera index is copied into the active list; with none saved it is neither added
        // nor removed.
        if ( dataModel.getSettingsTaskList().hasTask(CameraIndex.TAG) ) {
            CameraIndex cameraIndex = (CameraIndex) dataModel.getSettingsTaskList().getTask(CameraIndex.TAG);
            addActiveTasks.addTask(cameraIndex.clone());
        }

        // A saved hardware acceleration or screen-on setting is cloned into the active list. With
        // none saved, a fresh instance goes into the removal list only to carry the name, so any
        // stale active entry is dropped.
        if ( dataModel.getSettingsTaskList().hasTask(HWAcceleration.TAG) ) {
            HWAcceleration hwAcceleration = (HWAcceleration) dataModel.getSettingsTaskList().getTask(HWAcceleration.TAG);
            addActiveTasks.addTask(hwAcceleration.clone());
        } else {
            removeActiveTask.addTask(new HWAcceleration());
        }

        if ( dataModel.getSettingsTaskList().hasTask(ScreenOn.TAG) ) {
            ScreenOn screenOn = (ScreenOn) dataModel.getSettingsTaskList().getTask(ScreenOn.TAG);
            addActiveTasks.addTask(screenOn.clone());
        } else {
            removeActiveTask.addTask(new ScreenOn());
        }

        // image resize settings
        landingResize.setOnClickListener(this);
        // The checkbox reflects the checked list, while the size shown below comes from the first
        // of settings, checked, active or camera maximum that exists.
        chkImageSize.setChecked(dataModel.getCheckedTaskList().hasTask(Resize.TAG));
        chkImageSize.setOnClickListener(this);
        Resize activeResize = (Resize) dataModel.getActiveTaskList().getTask(Resize.TAG);
        Resize settingResize = (Resize) dataModel.getSettingsTaskList().getTask(Resize.TAG);
        Resize checkedResize = (Resize) dataModel.getCheckedTaskList().getTask(Resize.TAG);


        // check resize saved settings
        if ( settingResize == null ) {
            if ( checkedResize == null ) {
                // nothing found in active task list. Use default
                if ( activeResize == null ) {

                    // Builds the default: for example, if the default camera index is 0 and that
                    // camera's largest size is 1920x1080, a 1920x1080 Resize and a CameraIndex of
                    // 0 are both added to the active list.
                    Resize resize = new Resize();
                    CameraIndex cameraIndex = (CameraIndex) dataModel.getDefaultTaskList().getTask(CameraIndex.TAG);
                    if ( cameraIndex != null ) {
                        // The stored index is used as an ordinal into CameraSourceType, so it must
                        // lie within that enum's range.
                        CameraSourceType source = CameraSourceType.values()[cameraIndex.getCameraIndex()];
                        CameraSizes cameraSizes = CameraSizes.getInstance(getApplicationContext());
                        CamSize maxSize = cameraSizes.getMaxSupportedResolution( source);
                        if ( maxSize == null ) {
                            txtImageSizeDetail.setText(LandingActivity.APP_NOT_COMPATIBLE);
                        } else {
                            resize.setWidth(maxSize.getWidth());
                            resize.setHeight(maxSize.getHeight());
                            // A new CameraIndex with the same ordinal goes into the active list
                            // alongside the size so both describe the same camera.
                            addActiveTasks.addTask(new CameraIndex().setCameraIndex(source.ordinal()));
                            addActiveTasks.addTask(resize);
                            txtImageSizeDetail.setText(WIDTH + ": " + resize.getWidth() + " " + HEIGHT + ": " + resize.getHeight());
                        }
                    } else {
                        txtImageSizeDetail.setText(LandingActivity.APP_NOT_COMPATIBLE );
                    }
                } else {
                    // An existing active size is only displayed; nothing is added, so the active
                    // entry stays as it is.
                    txtImageSizeDetail.setText(WIDTH + ": " + activeResize.getWidth() + " " + HEIGHT + ": " + activeResize.getHeight());
                }
            } // checked resize found
            else {
                txtImageSizeDetail.setText(WIDTH + ": " + checkedResize.getWidth() + " " + HEIGHT + ": " + checkedResize.getHeight());
                // The checked copy is cloned so the active list never shares an instance with the
                // checked list.
                addActiveTasks.addTask(checkedResize.clone());
            }
        } // Valid setting resize found
        else {
            // A saved size is always displayed, but it enters the active list only when image
            // resizing is ticked; unticked, the active entry is left untouched rather than
            // removed.
            txtImageSizeDetail.setText(WIDTH + ": " + settingResize.getWidth() + " " + HEIGHT + ": " + settingResize.getHeight());
            if ( dataModel.getCheckedTaskList().hasTask(Resize.TAG)) {
                addActiveTasks.addTask(settingResize.clone());
            }

        }

        // rotation settings
        Rotate settingRotate = (Rotate) dataModel.getSettingsTaskList().getTask(Rotate.TAG);
        Rotate checkedRotate = (Rotate) dataModel.getCheckedTaskList().getTask(Rotate.TAG);
        Rotate activeRotate = (Rotate) dataModel.getActiveTaskList().getTask(Rotate.TAG);
        if ( settingRotate == null ) {
            if ( checkedRotate == null) {
                if ( activeRotate == null) {
                    Rotate rotate = new Rotate();
                    rotate.setAngle(RotateAngleType.ZERO_DEGREES.getAngle());
                    addActiveTasks.addTask(rotate);
                    txtRotateImageDetail.setText(rotate.getAngle() + " " + DEGREES);
                } else {
                    txtRotateImageDetail.setText(activeRotate.getAngle() + " "  + DEGREES);
                }
            } else {
                txtRotateImageDetail.setText(checkedRotate.getAngle() + " " + DEGREES);
                addActiveTasks.addTask(checkedRotate.clone());
            }
        } else {
            txtRotateImageDetail.setText(settingRotate.getAngle() + " " + DEGREES);
            if ( dataModel.getCheckedTaskList().hasTask(Rotate.TAG)) {
                addActiveTasks.addTask(settingRotate.clone());
            }
        }

        // rotate screen settings
        landingRotate.setOnClickListener(this);
        chkRotateBackground.setChecked(dataModel.getCheckedTaskList().hasTask(Rotate.TAG));
        chkRotateBackground.setOnClickListener(this);

        // draw on locked screen settings
        landingLockedScreen.setOnClickListener(this);
        chkShowLockedScreen.setChecked(dataModel.getCheckedTaskList().hasTask(LockedScreen.TAG) );
        chkShowLockedScreen.setOnClickListener(this);
        // Only add to Active task list.
        addActiveTasks.addTask(new LockedScreen().showOverlayOnLockedScreen( dataModel.getCheckedTaskList().hasTask(LockedScreen.TAG)) );


        // flashlight settings
        landingFlashLight.setOnClickListener(this);
        chkFlashLight.setOnClickListener(this);
        chkFlashLight.setChecked( dataModel.getCheckedTaskList().hasTask(FlashSetting.TAG));
        // The flashlight task follows the locked-screen pattern: always present in the active
        // list, enabled only when ticked.
        addActiveTasks.addTask(new FlashSetting().enableFlash( dataModel.getCheckedTaskList().hasTask(FlashSetting.TAG)));

        // save frames settings
        boolean isSaveFrames = false;
        // The save-frames box counts as ticked when either the image or the video variant is in
        // the checked list.
        if ( dataModel.getCheckedTaskList().hasTask(SaveAsImageSettings.TAG)
                || dataModel.getCheckedTaskList().hasTask(SaveAsVideoSettings.TAG) ) {
            isSaveFrames = true;
        }

        landingSaveFrames.setOnClickListener(this);
        chkSaveFrames.setChecked( isSaveFrames);
        chkSaveFrames.setOnClickListener(this);
        // A saved image setting takes precedence over a saved video setting. Whichever is used is
        // cloned into the active list whether or not the box is ticked, and the other variant is
        // queued for removal.
        SaveFramesSettings saveAs = (SaveFramesSettings) dataModel.getSettingsTaskList().getTask(SaveAsImageSettings.TAG);
        if ( saveAs != null ) {
            SaveAsImageSettings image = (SaveAsImageSettings) saveAs;
            txtSaveFrames.setText("Save as " + image.getSaveImageType().toString() + " images");
            addActiveTasks.addTask(image.clone());
            removeActiveTask.addTask(new SaveAsVideoSettings());
        } else {
            saveAs = (SaveFramesSettings) dataModel.getSettingsTaskList().getTask(SaveAsVideoSettings.TAG);
            if ( saveAs != null ) {
                SaveAsVideoSettings video = (SaveAsVideoSettings) saveAs;
                txtSaveFrames.setText("Save Frames as video");
                addActiveTasks.addTask(video.clone());
                removeActiveTask.addTask(new SaveAsImageSettings());
            } else {
                // With neither format saved, both are queued for removal and the box is unticked
                // even if the checked list has an entry. The default built below, one frame per
                // second saved before filtering, only feeds the detail text and is never added.
                txtSaveFrames.setText("Save as jpg images");
                removeActiveTask.addTask(new SaveAsImageSettings());
                removeActiveTask.addTask(new SaveAsVideoSettings());
                chkSaveFrames.setChecked(false);
                // provide default for image format.
                saveAs = new SaveAsImageSettings();
                ((SaveAsImageSettings) saveAs).setFrameRateUnit(FrameRateUnit.SECOND);
                ((SaveAsImageSettings) saveAs).setFramePerUnitTime(1);
                ((SaveAsImageSettings) saveAs).setSaveBeforeFilter(true);
            }
        }

        // saveAs is non-null here on every branch above, so the detail text always shows a rate,
        // such as "1 frame per" followed by the unit's text.
        txtSaveFramesDetail.setText(saveAs.getFramesPerUnitTime() + " frame per " + saveAs.getFrameRateUnit().toString() );

        // Image filter settings.
        landingImageFilters.setOnClickListener(this);
        // Every default filter is first queued for removal; when the filter option is ticked, each
        // saved filter is added and its name taken back out of the removal list. For example, with
        // default filters A and B and saved filter B, ticking keeps B and drops A, and unticking
        // drops both.
        chkImageFilters.setChecked(false);
        chkImageFilters.setOnClickListener(this);
        for (ImageFilters filter : dataModel.getDefaultTaskList().getOrderedTaskList()) {
            removeActiveTask.addTask(filter);
        }

        // Grayscale in the checked list serves as the marker that image filters are enabled,
        // whichever filters are actually saved.
        if ( dataModel.getCheckedTaskList().hasTask(Grayscale.TAG) ) {
            chkImageFilters.setChecked(true);
            // There are image filters stored we have to apply them.
            ArrayList<ImageFilters> filters = dataModel.getSettingsTaskList().getOrderedTaskList();
            if ( filters != null ) {
                for ( ImageFilters filter : filters) {
                    addActiveTasks.addTask(filter);
                    removeActiveTask.removeTask(filter.getName());
                }
            }
        }

        // Handle seekbar changes and save the setting.
        landingTransparency.setOnSeekBarChangeListener(new SeekBarHandler(0, new ISeekBarProgress() {
            @Override
            public void onSeekBarProgressStop(int progress, int imageViewIndex) {
                Transparency transparency = new Transparency();
                transparency.setTransparency(progress);
                addTaskToActiveTaskList(transparency);
                if ( isGazeServiceRunning() ) {
                    updateGazeService(Actions.TRANSPARENCY,Integer.toString(progress));
                }
            }
        }));

        // Merging happens once, after every option above has contributed, so an entry in both
        // lists ends up added rather than removed.
        updateActiveTaskList(addActiveTasks, removeActiveTask);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Removals run before additions, and a name also present in addList is never removed. An
     * addition is written only when the name is missing from the active list or its entry differs
     * by equals. The list is saved once at the end and only if something changed; any null list
     * means nothing is done.
     */
    private void updateActiveTaskList( ImageTaskList addList, ImageTaskList removeList) {
        boolean saveChange = false;
        ImageTaskList activeList = dataModel.getActiveTaskList();
        if ( addList != null && removeList != null && activeList != null ) {
            // Both ordered views of the removal list are walked, so a queued task is found in
            // whichever of the two it sits.
            ArrayList<ImageFilters> removeSettingsList = removeList.getOrderedSettingsList();
            ArrayList<ImageFilters> removeTaskList = removeList.getOrderedTaskList();

            if ( removeSettingsList != null) {
                for ( ImageFilters task : removeSettingsList) {
                    if ( !addList.hasTask(task.getName()) && activeList.hasTask(task.getName())) {
                        activeList.removeTask(task.getName());
                        saveChange = true;
                    }
                }
            }
            if ( removeTaskList != null) {
                for ( ImageFilters task : removeTaskList) {
                    if ( !addList.hasTask(task.getName()) && activeList.hasTask(task.getName())) {
                        activeList.removeTask(task.getName());
                        saveChange = true;
                    }
                }
            }

            ArrayList<ImageFilters> addSettingsList = addList.getOrderedSettingsList();
            ArrayList<ImageFilters> addTaskList = addList.getOrderedTaskList();

            if ( addSettingsList != null) {
                for ( ImageFilters task : addSettingsList) {
                    if (activeList.hasTask(task.getName())) {
                        // A differing entry is passed to addTask under the same name, so addTask
                        // also serves to replace an existing entry.
                        if ( !activeList.getTask(task.getName()).equals(task)  ) {
                            activeList.addTask(task);
                            saveChange = true;
                        }
                    } else {
                        activeList.addTask(task);
                        saveChange = true;
                    }
                }
            }
            if ( addTaskList != null ) {
                for ( ImageFilters task : addTaskList) {
                    if (activeList.hasTask(task.getName())) {
                        if ( !activeList.getTask(task.getName()).equals(task)  ) {
                            activeList.addTask(task);
                            saveChange = true;
                        }
                    } else {
                        activeList.addTask(task);
                        saveChange = true;
                    }
                }
            }

            // A single save covers every change made above, avoiding a write per task.
            if ( saveChange )
                dataModel.saveActiveTaskList(this);

        }
    }

    /**
     * Writes and saves only when the task is missing or differs by equals, so re-applying an
     * unchanged setting costs no save; a null task is ignored.
     */
    private void addTaskToActiveTaskList(ImageFilters task) {
        if ( task != null ) {
            if (!dataModel.getActiveTaskList().hasTask(task.getName()) || !dataModel.getActiveTaskList().getTask(task.getName()).equals(task)) {
                dataModel.getActiveTaskList().addTask( task );
                dataModel.saveActiveTaskList(this);
            }
        }
    }

    /**
     * Removes by name and saves only if the name was present; a null name is ignored.
     */
    private void removeTaskFromActiveTaskList(String task) {
        if ( task != null ) {
            if ( dataModel.getActiveTaskList().hasTask(task) ) {
                dataModel.getActiveTaskList().removeTask(task);
                dataModel.saveActiveTaskList(this);
            }
        }
    }

    /**
     * Saves only when the active list actually held image filters.
     */
    private void removeImageFiltersFromTaskList( ) {
        if ( dataModel.getActiveTaskList().hasImageFilters()) {
            dataModel.getActiveTaskList().removeImageFilters();
            dataModel.saveActiveTaskList(this);
        }
    }

    /**
     * Same compare-then-save pattern for the saved settings list.
     */
    private void addTaskToSettingsTaskList(ImageFilters task) {
        if ( task != null ) {
            if (!dataModel.getSettingsTaskList().hasTask(task.getName()) || !dataModel.getSettingsTaskList().getTask(task.getName()).equals(task)) {
                dataModel.getSettingsTaskList().addTask( task );
                dataModel.saveSettingsTaskList(this);
            }
        }
    }

    /**
     * Same compare-then-save pattern for the checked list, which records which options are ticked.
     */
    private void addTaskToCheckedTaskList(ImageFilters task) {
        if ( task != null ) {
            if (!dataModel.getCheckedTaskList().hasTask(task.getName()) || !dataModel.getCheckedTaskList().getTask(task.getName()).equals(task)) {
                dataModel.getCheckedTaskList().addTask( task );
                dataModel.saveCheckedTaskList(this);
            }
        }
    }

    /**
     * Removes a name from the checked list and saves only if it was present; a null name is
     * ignored.
     */
    private void removeTaskFromCheckedTaskList(String task) {
        if ( task != null ) {
            if ( dataModel.getCheckedTaskList().hasTask(task) ) {
                dataModel.getCheckedTaskList().removeTask(task);
                dataModel.saveCheckedTaskList(this);
            }
        }
    }


    /**
     * Method to add options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_landing, menu);

        // hide "Get Pro" menu item if app flavor is already PRO
        MenuItem getPro = menu.findItem(R.id.menu_get_pro);
        // The "Get Pro" item is hidden for the PRO flavor and shown for every other flavor.
        if( AppFlavor.getAppFlavor().equals(AppType.PRO)) {
            getPro.setVisible(false);
        } else {
            getPro.setVisible(true);
        }

        return true;
    }

    /**
     * Method to handle menu item clicks
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu handler's return value tells the framework whether the item was consumed.
        return menuHandler.onOptionsItemSelected(item);
    }

    /**
     * A running instance handles an "exit" text (case-insensitive), and START and STOP as onCreate
     * does; APPLY is ignored here too.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Both action and type must be non-null before the share check runs.
        if ( intent != null ) {
            String action, type;

            action = intent.getAction();
            type = intent.getType();
            if ( action != null && type != null ) {
                if (Intent.ACTION_SEND.equals(action) && "text/plain".equalsIgnoreCase(type) ) {
                    String message = intent.getStringExtra(Intent.EXTRA_TEXT);
                    // The exit text is checked before parsing, so "Exit" or "EXIT" closes the app
                    // even though it is not an Actions constant.
                    if ( LandingActivity.EXIT.equalsIgnoreCase(message)) {
                        handleExitApp();
                    } else {
                        handleAction(parseAction(message));
                    }
                }
            }
        }
    }

    /**
     * This method should be called from other methods.
     */
    public void startService() {
        // Shows the advertisement for the free flavor, then goes through the permission and
        // checkbox path with a START text. The one-argument startService calls elsewhere are the
        // platform Context method, not this one.
        showAdvertisement();
        startGazeService(getStartIntent());
    }

    private void applyChangesToService() {
        // APPLY takes the same path as START, so the checkbox states are re-applied to the lists
        // before the service is told.
        startGazeService(getApplyIntent());
    }

    private void startGazeService( Intent intent  ) {
        // Permission handling runs first and may open the system request dialog. Without all
        // permissions this call sends nothing and the button goes back to Start, so the user has
        // to press again.
        handlePermissions();
        if ( intent != null ) {
            if (permissionHandler.hasAllPermissions() ) {

                // Each handler writes its checkbox state into the checked and active lists; most
                // of them also set the Apply state. When the service is already running, the
                // rotate handler sends its own ROTATE text before the START or APPLY text below.
                if (chkImageFilters != null) {
                    handleImageFilterChkBox(chkImageFilters.isChecked());
                }

                if (chkSaveFrames != null) {
                    handleSaveFramesChkBox(chkSaveFrames.isChecked());
                }

                if (chkFlashLight != null) {
                    handleFlashLightChkBox(chkFlashLight.isChecked());
                }

                if ( chkShowLockedScreen != null ) {
                    handleShowOnLockedScreenChkBox(chkShowLockedScreen.isChecked());
                }

                if ( chkRotateBackground != null ) {
                    handleRotateBackgroundChkBox(chkRotateBackground.isChecked());
                }

                if ( chkImageSize != null ) {
                    handleImageSizeChkBox(chkImageSize.isChecked() );
                }

                // This overrides the Apply text that the handlers above have just set. The button
                // is null for a START that arrives from onCreate.
                if (btnStartStop != null) {
                    btnStartStop.setText(getResources().getString(R.string.start_button_stop));
                }
                // This is the platform Context.startService, which delivers the intent to
                // GazeService.
                startService(intent);
            } else if (btnStartStop != null) {
                // we don't have permissions.
                btnStartStop.setText(getResources().getString(R.string.start_button_start));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay settings request code is routed to the permission handler; other
        // results are ignored.
        if ( requestCode == PermissionHandler.ACTION_ALERT_PERMISSION_REQUEST ) {
            // Reached after the user returns from the overlay permission settings screen.
            permissionHandler.handleSystemAlertIntentResult();
        }

    }

    private void showAdvertisement() {
        // create/load interstitial ads for free app
        if( AppFlavor.getAppFlavor().equals(AppType.FREE) ) {
            // The ad activity is started from the application context, which needs
            // FLAG_ACTIVITY_NEW_TASK because that context has no task of its own.
            Intent adIntent = new Intent(getApplicationContext(), InterstitialAdActivity.class);
            adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(adIntent);
        }
    }

    private void updateGazeService( Actions action, String params) {
        // Sends the action straight to the service, with no advertisement or permission check,
        // unlike start and apply.
        startService(genActionIntent(action, params));
    }

    /**
     * This method should be called from other method
     */
    public void stopGazeService() {
        // Stopping is requested by delivering a STOP text through Context.startService; the
        // activity never calls stopService.
        showAdvertisement();
        startService(getStopIntent());
    }

    private Intent getServiceIntent() {
        // Every intent to the service is an explicit ACTION_SEND text/plain intent, the same shape
        // this activity parses in onCreate and onNewIntent.
        Intent serviceIntent = new Intent(this, GazeService.class);
        serviceIntent.setAction(Intent.ACTION_SEND);
        serviceIntent.setType("text/plain");

        return serviceIntent;
    }

    private Intent getStartIntent() {
        return genActionIntent(Actions.START, "");
    }

    private Intent getStopIntent() {
        return genActionIntent(Actions.STOP, "");
    }

    private Intent getApplyIntent() {
        return genActionIntent(Actions.APPLY, "");
    }

    private Intent genActionIntent(Actions action, String params) {
        // A null parameter becomes an empty string, so the text is always "ACTION:params", for
        // example "STOP:" or "ROTATE:90".
        return genIntent(action.toString(), ( params == null ? "" : params));
    }

    private Intent genIntent( String action, String params) {
        Intent intent = getServiceIntent();
        intent.putExtra(Intent.EXTRA_TEXT, action + ":" + params);
        return intent;
    }

    private void changeButtonToApply() {
        btnStartStop.setText(getResources().getString(R.string.start_button_apply));
        // The flag is cleared only by a button press in onClick or by a START or STOP arriving
        // through handleAction.
        applyChanges = true;

    }

    /**
     * Ticked: takes the saved size, else the default size, and the saved camera, else the default
     * camera; if either is still missing it shows the incompatible text and returns without
     * changing any list. A size the camera does not support is replaced by the default, which is
     * also saved to the settings list. Unticked: the default size goes into the active list and
     * the checked entry is removed.
     */
    private void handleImageSizeChkBox(boolean isChecked) {
        changeButtonToApply();
        if ( isChecked ) {

            CameraIndex cam;
            Resize setting = null;

            cam = (CameraIndex) dataModel.getSettingsTaskList().getTask(CameraIndex.TAG);

            setting = (Resize) dataModel.getSettingsTaskList().getTask(Resize.TAG);
            if ( setting == null ) {

                setting = (Resize) dataModel.getDefaultTaskList().getTask(Resize.TAG);
                if ( setting == null ) {
                    txtImageSizeDetail.setText(LandingActivity.APP_NOT_COMPATIBLE);
                    return;
                }
            }
            if ( cam == null ) {
                cam = (CameraIndex) dataModel.getDefaultTaskList().getTask(CameraIndex.TAG);
                if ( cam == null ) {
                    txtImageSizeDetail.setText(LandingActivity.APP_NOT_COMPATIBLE);
                    return;
                }
            }

            // We have to check if camera size is compatible with selected camera, if not
            // then restore to defaults
            CameraSizes cameraSizes = CameraSizes.getInstance(getApplicationContext());
            // The stored camera index is used as an ordinal into CameraSourceType for the size
            // check.
            CameraSourceType cameraIndex = CameraSourceType.values()[cam.getCameraIndex()];
            CamSize size = new CamSize(setting.getWidth(),setting.getHeight());
            if ( !cameraSizes.isValidSize( size, cameraIndex )) {
                Log.e(TAG, "Size not valid for selected camera, restoring to default");
                setting = (Resize) dataModel.getDefaultTaskList().getTask(Resize.TAG);
                addTaskToSettingsTaskList(setting.clone());
            }

            // Separate clones go to the active and checked lists, so later edits to one never
            // touch the other.
            addTaskToActiveTaskList(setting.clone());
            addTaskToCheckedTaskList(setting.clone());
            txtImageSizeDetail.setText(getResources().getString(R.string.app_landing_width) + ": " + setting.getWidth() + " "
                    + getResources().getString(R.string.app_landing_height) + ": " + setting.getHeight());
        }
        else {
            Resize resize = (Resize) dataModel.getDefaultTaskList().getTask(Resize.TAG);
            addTaskToActiveTaskList(resize.clone());
            removeTaskFromCheckedTaskList(Resize.TAG);
        }
    }

    /**
     * A saved rotation is used only when ticked. Otherwise, also when ticked with nothing saved,
     * the default rotation goes into the active list and the checked entry is removed. A running
     * service gets "ROTATE:<angle>" at once and the button is left as is; otherwise the button
     * switches to Apply.
     */
    private void handleRotateBackgroundChkBox(boolean isChecked) {
        Rotate rotate = (Rotate) dataModel.getSettingsTaskList().getTask(Rotate.TAG);
        if ( isChecked && rotate != null) {
            addTaskToActiveTaskList(rotate.clone());
            addTaskToCheckedTaskList(rotate.clone());
            txtRotateImageDetail.setText(rotate.getAngle() + " " + getResources().getString(R.string.app_landing_degrees));
        } else {
            rotate = (Rotate) dataModel.getDefaultTaskList().getTask(Rotate.TAG);
            addTaskToActiveTaskList(rotate.clone());
            removeTaskFromCheckedTaskList(Rotate.TAG);
        }

        if ( isGazeServiceRunning() ) {
            Intent intent = genActionIntent(Actions.ROTATE,Integer.toString(rotate.getAngle()));
            startService(intent);
        }  else {
            changeButtonToApply();
        }
    }
    private void handleShowOnLockedScreenChkBox(boolean isChecked) {
        // The checked list holds a locked-screen entry only when enabled, while the active list
        // always gets one carrying true or false.
        LockedScreen locked = new LockedScreen();
        changeButtonToApply();

        if (isChecked) {
            locked.showOverlayOnLockedScreen(true);
            addTaskToCheckedTaskList(locked.clone());
        } else {
            locked.showOverlayOnLockedScreen(false);
            removeTaskFromCheckedTaskList(LockedScreen.TAG);
        }
        addTaskToActiveTaskList(locked);
    }

    private void handleFlashLightChkBox(boolean isChecked ) {
        changeButtonToApply();
        // Starts disabled and is enabled only when ticked; the active list always receives the
        // flash task.
        FlashSetting flash = new FlashSetting();
        flash.enableFlash(false);
        if (isChecked) {
            flash.enableFlash(true);
            addTaskToCheckedTaskList(flash.clone());
        } else {
            removeTaskFromCheckedTaskList(FlashSetting.TAG);
        }
        addTaskToActiveTaskList(flash);
    }

    /**
     * Ticked: a saved image setting is preferred over a saved video setting, and a clone goes to
     * both the active and checked lists. If neither is saved, null is passed, which both helpers
     * ignore, so nothing changes. Unticked: both formats are removed from both lists.
     */
    private void handleSaveFramesChkBox(boolean isChecked) {
        changeButtonToApply();
        if (isChecked) {
            SaveAsImageSettings imgSettings = null;
            SaveAsVideoSettings videoSettings = null;

            ImageFilters obj = dataModel.getSettingsTaskList().getTask(SaveAsImageSettings.TAG);
            if ( obj != null ) {
                imgSettings = (SaveAsImageSettings) obj;
            }

            obj = dataModel.getSettingsTaskList().getTask(SaveAsVideoSettings.TAG);
            if ( obj != null ) {
                videoSettings = (SaveAsVideoSettings) obj;
            }

            if ( imgSettings != null ) {
                addTaskToActiveTaskList(imgSettings.clone());
                addTaskToCheckedTaskList(imgSettings.clone());
            } else {
                addTaskToActiveTaskList(videoSettings == null ? null : videoSettings.clone());
                addTaskToCheckedTaskList(videoSettings != null ? videoSettings.clone() : null);
            }
        } else {
            removeTaskFromActiveTaskList(SaveAsImageSettings.TAG);
            removeTaskFromActiveTaskList(SaveAsVideoSettings.TAG);
            removeTaskFromCheckedTaskList(SaveAsImageSettings.TAG);
            removeTaskFromCheckedTaskList(SaveAsVideoSettings.TAG);
        }
    }

    /**
     * Ticked: clears the active filters, adds each saved filter in order, records Grayscale in the
     * checked list and saves, all only when the settings list returns a filter list. Unticked:
     * removes every filter from the active list and drops the Grayscale marker.
     */
    private void handleImageFilterChkBox(boolean isChecked) {
        changeButtonToApply();
        if (isChecked) {
            dataModel.getActiveTaskList().removeImageFilters();
            ArrayList<ImageFilters> settingsFilter = dataModel.getSettingsTaskList().getOrderedTaskList();
            if ( settingsFilter != null ) {
                for (ImageFilters filter : settingsFilter) {
                    dataModel.getActiveTaskList().addTask(filter);
                }
                // Register Grayscale filter in checklist, so we can check if some image
                // filter is registered or not.
                addTaskToCheckedTaskList(new Grayscale());
                dataModel.saveActiveTaskList(this);
            }
        } else {
            removeImageFiltersFromTaskList();
            removeTaskFromCheckedTaskList(Grayscale.TAG);
        }
    }

    /**
     * Checks if GazeService is running or not.
     */
    private boolean isGazeServiceRunning() {
        boolean running = false;
        ActivityManager activityManager = null;
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {
            if (service.service.getClassName().equalsIgnoreCase(GazeService.class.getName()) ) {
                running = true;
                break;
            }
        }

        return running;
    }

    /**
     * Only marks changes as pending; the lists are not touched here.
     */
    public void handleSettings() {
        changeButtonToApply();
    }

    public void handleExitApp() {
        // Sends STOP to the service before finishing, so the service is told to stop even as the
        // activity closes.
        stopGazeService();
        finish();
    }

    /**
     * Handles all gui callbacks.
     */
    @Override
    public void onClick(View v) {
        // Row clicks look up the checkbox inside the row, flip it by hand and pass the new state;
        // direct checkbox clicks have already been toggled by the framework, so their current
        // state is passed as is.
        switch (v.getId()) {

            case R.id.btnstartstop:
                // Running with pending changes sends APPLY; running without them sends STOP and
                // relabels the button Start; not running always sends START, even with pending
                // changes. The pending flag is cleared in every case.
                if ( isGazeServiceRunning() ) {
                    if ( applyChanges ) {
                        applyChangesToService();
                    } else {
                        stopGazeService();
                        btnStartStop.setText(getResources().getString(R.string.start_button_start));
                    }
                } else {
                    startService();
                }
                applyChanges = false;
                break;

            case R.id.landingImageSize:
                CheckBox chkBox = (CheckBox) v.findViewById(R.id.chkImageSize);
                if ( chkBox != null )  {
                    boolean isChecked = chkBox.isChecked();
                    chkBox.setChecked(!isChecked);
                    handleImageSizeChkBox(!isChecked);
                }
                break;

            case R.id.chkImageSize:
                    handleImageSizeChkBox(((CheckBox) v).isChecked());
                break;

            case R.id.landingRotateScreen:
                    chkBox = (CheckBox) v.findViewById(R.id.chkRotateImage);
                    if ( chkBox != null ) {
                        boolean isChecked = chkBox.isChecked();
                        chkBox.setChecked(!isChecked);
                        handleRotateBackgroundChkBox(!isChecked);
                    }
                break;

            case R.id.chkRotateImage:
                handleRotateBackgroundChkBox(((CheckBox) v).isChecked());
                break;

            case R.id.landingLockedScreen:
                    chkBox = (CheckBox) v.findViewById(R.id.chkShowLockedScreen);
                    if ( chkBox != null ) {
                        boolean isChecked = chkBox.isChecked();
                        chkBox.setChecked(!isChecked);
                        handleShowOnLockedScreenChkBox(!isChecked);
                    }
                break;

            case R.id.chkShowLockedScreen:
                handleShowOnLockedScreenChkBox(((CheckBox) v).isChecked());
                break;

            case R.id.landingFlashLight:
                chkBox = (CheckBox) v.findViewById(R.id.chkFlashLight);
                if ( chkBox != null ) {
                    boolean isChecked = chkBox.isChecked();
                    chkBox.setChecked(!isChecked);
                    handleFlashLightChkBox(!isChecked);
                }
                break;

            case R.id.chkFlashLight:
                handleFlashLightChkBox(((CheckBox) v).isChecked());

                break;

            case R.id.landingSaveFrames:
                chkBox = (CheckBox) v.findViewById(R.id.chkSaveFrames);
                if ( chkBox != null ) {
                    boolean isChecked = chkBox.isChecked();
                    chkBox.setChecked(!isChecked);
                    handleSaveFramesChkBox(!isChecked);
                }
                break;

            case R.id.chkSaveFrames:
                handleSaveFramesChkBox(((CheckBox) v).isChecked());
                break;

            case R.id.landingImageFilters:
                chkBox = (CheckBox) v.findViewById(R.id.chkImageFilter);
                if ( chkBox != null ) {
                    boolean isChecked = chkBox.isChecked();
                    chkBox.setChecked(!isChecked);
                    handleImageFilterChkBox(!isChecked);
                }
                break;

            case R.id.chkImageFilter:
                handleImageFilterChkBox(((CheckBox) v).isChecked());
                break;

            default:
                // Any view given this listener without a case here is only logged.
                Log.e(TAG,"No handler installed for view id [" + v.getId() + "]");
                break;

        }
    }

}
