package com.solbenex.gaze.ui;

import android.content.Context;

import com.solbenex.gaze.manipulation.ImageFilters;
import com.solbenex.gaze.service.ImageTaskList;
import com.solbenex.gaze.settings.saveframes.SaveAsImageSettings;
import com.solbenex.gaze.settings.saveframes.SaveAsVideoSettings;
import com.solbenex.gaze.ui.datamodel.DataModel;

/**
 * Static helper for adding tasks to and removing them from the saved settings list.
 * It must not be instantiated.
 *
 */
public class EditSettingsHandler {

    /**
     * The private constructor keeps this class static-only.
     */
    private EditSettingsHandler(){}

    /**
     * Adds the <code><b>ImageTask</b></code> to the settings list and saves it.
     * Takes care of removing SaveAsImage and SaveAsVideo, before addition.
     * @param context
     * @param task
     */
    public static void addToSettings(Context context, ImageFilters task) {
        // A null context or task is silently ignored.
        if(task == null || context == null)
            return;
        String taskName = task.getName();

        DataModel dm = DataModel.getInstance(context);
        ImageTaskList settings = dm.getSettingsTaskList();

        // Image and video saving are exclusive. Adding either removes both first, so at most one
        // remains. Names are compared ignoring case.
        if(taskName.equalsIgnoreCase(SaveAsImageSettings.TAG) || taskName.equalsIgnoreCase(SaveAsVideoSettings.TAG)){
            if(settings.hasTask(SaveAsImageSettings.TAG)){
                settings.removeTask(SaveAsImageSettings.TAG);
            }
            if(settings.hasTask(SaveAsVideoSettings.TAG)){
                settings.removeTask(SaveAsVideoSettings.TAG);
            }
        }
        settings.addTask(task);
        // The list is saved right after every change.
        dm.saveSettingsTaskList(context);
    }

    public static void removeFromSettings(Context context, ImageFilters task) {
        DataModel dm = DataModel.getInstance(context);
        // Removes the task by name and saves the list immediately.
        dm.getSettingsTaskList().removeTask(task.getName());
        dm.saveSettingsTaskList(context);
    }
}
