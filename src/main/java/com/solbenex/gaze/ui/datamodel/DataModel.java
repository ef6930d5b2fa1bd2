/*
 * Keeps one process-wide set of image task lists: the active pipeline, a built-in default list,
 * and the settings and checked lists. At construction, each list except the default one is read
 * through its own serializer. A failed read leaves an empty list, or, for the active list, a copy
 * of the defaults. Callers reach the instance through getInstance, while refreshDataModel rebuilds
 * it from the stored files. The save methods write lists back and log failures instead of
 * throwing. A temporary list collects tasks through addTempTaskList and is only handed out as a
 * deep copy.
 */
package com.solbenex.gaze.ui.datamodel;

import android.content.Context;
import android.util.Log;

import com.solbenex.gaze.camera.CamSize;
import com.solbenex.gaze.camera.CameraSizes;
import com.solbenex.gaze.camera.CameraSourceType;
import com.solbenex.gaze.camera.RotateAngleType;
import com.solbenex.gaze.flavors.AppFlavor;
import com.solbenex.gaze.flavors.AppType;
import com.solbenex.gaze.manipulation.ContrastBrightness;
import com.solbenex.gaze.manipulation.EdgeDetection;
import com.solbenex.gaze.manipulation.Equalization;
import com.solbenex.gaze.manipulation.Grayscale;
import com.solbenex.gaze.manipulation.ImageFilters;
import com.solbenex.gaze.manipulation.Negative;
import com.solbenex.gaze.manipulation.Sepia;
import com.solbenex.gaze.saveframes.ImageType;
import com.solbenex.gaze.serializer.CheckedSerializer;
import com.solbenex.gaze.serializer.SettingsSerializer;
import com.solbenex.gaze.serializer.TaskListSerializer;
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

public class DataModel
{
    public static final String TAG = DataModel.class.getSimpleName();
    /**
     * The single shared instance; refreshDataModel replaces it, so references obtained earlier
     * keep pointing at the old lists.
     */
    private static DataModel MODEL  = null;
    /**
     * Lock shared by getInstance and refreshDataModel; their method-level synchronization locks
     * the class and the instance respectively, so this object is what orders the two against each
     * other.
     */
    private static Object syncObj   = new Object();

    private ImageTaskList activeTaskList   = null;
    private ImageTaskList defaultTaskList  = null;
    private ImageTaskList settingsTaskList = null;
    private ImageTaskList checkedTaskList  = null;
    /**
     * Stays null until the first addTempTaskList call.
     */
    private ImageTaskList tempTaskList     = null;

    /**
     * Defaults must be built first, because initActiveTasks copies from them when no active list
     * can be read.
     */
    private DataModel(Context context)
    {
        initDefaultTaskList(context);
        initActiveTasks(context);
        initSettingsTasks(context);
        initCheckedTaskList(context);
    }

    /**
     * The context is used only when the instance is first created; later calls ignore it and
     * return the existing model.
     */
    public static synchronized DataModel getInstance(Context context)
    {
        synchronized (syncObj)
        {
            if (MODEL == null)
            {
                MODEL = new DataModel(context);
            }
        }
        return MODEL;
    }

    /**
     * Discards the current singleton and constructs a new one, re-reading every file; the returned
     * object is the new instance, not this one.
     */
    public synchronized DataModel refreshDataModel(Context context)
    {
        synchronized (syncObj)
        {
            MODEL = null;
            MODEL = new DataModel(context);
        }
        return MODEL;
    }

    public ImageTaskList getActiveTaskList()
    {
        return activeTaskList;
    }

    /**
     * Any serializer exception is only logged, so the caller cannot tell whether the write
     * succeeded.
     */
    public synchronized void saveActiveTaskList(Context context)
    {
        try
        {
            TaskListSerializer.serialize(context, activeTaskList);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception occurred while saving active task list " + e);
        }
    }

    public synchronized void saveSettingsTaskList(Context context)
    {
        try
        {
            SettingsSerializer.serialize(context, settingsTaskList);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception occurred while saving settings list " + e);
        }
    }

    public ImageTaskList getSettingsTaskList()
    {
        return settingsTaskList;
    }

    /**
     * The finally block guarantees a non-null list: an exception or a null result from the
     * deserializer both leave an empty ImageTaskList.
     */
    private ImageTaskList initSettingsTasks(Context context)
    {
        if (settingsTaskList == null)
        {
            try
            {
                settingsTaskList = SettingsSerializer.deserializeFromFile(context);
            }
            catch (Exception e)
            {
                Log.e(TAG, "Exception occurred while de-serializing settings");
            }
            finally
            {
                if (settingsTaskList == null) settingsTaskList = new ImageTaskList();
            }
        }

        return settingsTaskList;
    }

    public synchronized void saveCheckedTaskList(Context context)
    {
        try
        {
            CheckedSerializer.serialize(context, checkedTaskList);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception occurred while saving settings list");
        }
    }

    public ImageTaskList getCheckedTaskList()
    {
        return checkedTaskList;
    }

    /**
     * Same pattern as initSettingsTasks: any read failure or null result becomes an empty list.
     */
    private ImageTaskList initCheckedTaskList(Context context)
    {
        if (checkedTaskList == null)
        {
            try
            {
                checkedTaskList = CheckedSerializer.deserializeFromFile(context);
            }
            catch (Exception e)
            {
                Log.e(TAG, "Exception occurred while de-serializing checked list [" + e + "]");
            }
            finally
            {
                if (checkedTaskList == null) checkedTaskList = new ImageTaskList();
            }
        }
        return checkedTaskList;
    }


    /*
     * Falls back to the default settings only when nothing could be read from the serialized file
     */
    private ImageTaskList initActiveTasks(Context context)
    {
        // A list already present is kept; reading happens only when the field is still null.
        if (activeTaskList == null)
        {
            try
            {
                activeTaskList = TaskListSerializer.deserializeFromFile(context);
            }
            catch (Exception e)
            {
                Log.e(TAG, "Exception occurred while de-serializing active task list [" + e + "]");
            }
            finally
            {
                if (activeTaskList == null)
                {
                    // Seeding happens only when the file yielded nothing, so a user's saved
                    // pipeline is never overwritten by defaults.
                    activeTaskList = new ImageTaskList();
                    // initDefaultTaskList returns the field already built in the constructor, so
                    // this call does not rebuild the defaults.
                    ImageTaskList defaultTaskList     = initDefaultTaskList(context);

                    // Only the ordered settings entries of the defaults are copied here.
                    for (ImageFilters task : defaultTaskList.getOrderedSettingsList())
                    {
                        // Each entry is cloned so later edits to the active list do not change the
                        // shared defaults.
                        activeTaskList.addTask((ImageFilters) task.clone());
                    }
                    // Entries under the save-as-image and save-as-video tags are removed, so a
                    // freshly seeded active list starts without frame saving.
                    activeTaskList.removeTask(SaveAsImageSettings.TAG); //remove save-as-image
                    activeTaskList.removeTask(SaveAsVideoSettings.TAG); //remove save-as-video
                    // Persists the seeded list right away, so the next start reads it from the
                    // file instead of seeding again.
                    saveActiveTaskList(context);
                }
            }

        }

        return activeTaskList;
    }

    public ImageTaskList getDefaultTaskList()
    {
        return defaultTaskList;
    }

    private ImageTaskList initDefaultTaskList(Context context)
    {
        // Built at most once; with a null context nothing is built and the method returns null.
        if (defaultTaskList == null && context != null)
        {
            CameraSizes cameraSizes = CameraSizes.getInstance(context);

            defaultTaskList = new ImageTaskList();

            CameraIndex cameraIndex = null;
            // The back camera is preferred and the front camera is the fallback; with neither
            // camera, no CameraIndex and no Resize entry are added.
            if(cameraSizes.hasBackCamera())
            {
                cameraIndex = new CameraIndex();
                cameraIndex.setCameraIndex(CameraSourceType.BACK.ordinal());
                defaultTaskList.addTask(cameraIndex);
            } else if (cameraSizes.hasFrontCamera()) {
                cameraIndex = new CameraIndex();
                cameraIndex.setCameraIndex(CameraSourceType.FRONT.ordinal());
                defaultTaskList.addTask(cameraIndex);
            } else {
                Log.e(TAG, "App not compatible with camera");
            }

            if (cameraIndex != null) {
                Resize resize = new Resize();
                // The stored ordinal is mapped back to its CameraSourceType to look up that
                // camera's largest resolution; if none is reported, the Resize entry is left out.
                CamSize resolution = cameraSizes.getMaxSupportedResolution(CameraSourceType.values()[cameraIndex.getCameraIndex()]);
                if(resolution != null) {
                    resize.setWidth(resolution.getWidth());
                    resize.setHeight(resolution.getHeight());
                    defaultTaskList.addTask(resize);
                }
            }

            Rotate rotate = new Rotate();
            rotate.setAngle(RotateAngleType.ZERO_DEGREES.getAngle());
            defaultTaskList.addTask(rotate);

            Transparency transparency = new Transparency();
            // Overlay transparency starts at 50.
            transparency.setTransparency(50);
            defaultTaskList.addTask(transparency);

            FlashSetting flash = new FlashSetting();
            flash.enableFlash(false);
            defaultTaskList.addTask(flash);

            LockedScreen lockedScreen = new LockedScreen();
            lockedScreen.showOverlayOnLockedScreen(false);
            // For the PRO flavor, the locked-screen overlay, hardware acceleration and screen-on
            // defaults are switched on; every other flavor keeps them off.
            if (AppFlavor.getAppFlavor().equals(AppType.PRO))
            {
                lockedScreen.showOverlayOnLockedScreen(true);
            }
            defaultTaskList.addTask(lockedScreen);

            HWAcceleration hwAcceleration = new HWAcceleration();
            hwAcceleration.enableHWAcceleration(false);
            if (AppFlavor.getAppFlavor().equals(AppType.PRO))
            {
                hwAcceleration.enableHWAcceleration(true);
            }
            defaultTaskList.addTask(hwAcceleration);

            ScreenOn screenOn = new ScreenOn();
            screenOn.setScreenOn(false);
            if (AppFlavor.getAppFlavor().equals(AppType.PRO))
            {
                screenOn.setScreenOn(true);
            }
            defaultTaskList.addTask(screenOn);

            // Saving frames defaults to JPG, one frame per minute, taken before the filters are
            // applied.
            SaveAsImageSettings sais = new SaveAsImageSettings();
            sais.setSaveImageType(ImageType.JPG);
            sais.setFramePerUnitTime(1);
            sais.setFrameRateUnit(FrameRateUnit.MINUTE);
            sais.setSaveBeforeFilter(true);
            defaultTaskList.addTask(sais);

            // The image filters are added with their own constructor defaults.
            ContrastBrightness cb = new ContrastBrightness();
            defaultTaskList.addTask(cb);

            EdgeDetection ed = new EdgeDetection();
            defaultTaskList.addTask(ed);

            Equalization eq = new Equalization();
            defaultTaskList.addTask(eq);

            Grayscale gs = new Grayscale();
            defaultTaskList.addTask(gs);

            Negative negative = new Negative();
            defaultTaskList.addTask(negative);

            Sepia sepia = new Sepia();
            defaultTaskList.addTask(sepia);

        }

        return defaultTaskList;

    }

    public ImageTaskList getTempTaskList()
    {
        // Returns a deep copy, or null if no task was ever added, so callers can change the result
        // without touching the stored list.
        return copyTaskList(tempTaskList);
    }

    private ImageTaskList copyTaskList(ImageTaskList sourceList)
    {
        ImageTaskList destinationList = null;

        if (sourceList != null)
        {
            destinationList = new ImageTaskList();
            // Settings entries are cloned and added first, then the task entries, each through
            // addTask.
            for (ImageFilters settings : sourceList.getOrderedSettingsList())
            {
                destinationList.addTask((ImageFilters) settings.clone());
            }

            for (ImageFilters task : sourceList.getOrderedTaskList())
            {
                destinationList.addTask((ImageFilters) task.clone());
            }
        }

        return destinationList;
    }

    public synchronized void addTempTaskList(ImageFilters task)
    {
        // Created lazily; the task is stored as given, not cloned, so later changes to that object
        // show up in the next copy.
        if (tempTaskList == null) tempTaskList = new ImageTaskList();

        tempTaskList.addTask(task);
    }
}
