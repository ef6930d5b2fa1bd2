package com.solbenex.gaze.serializer;

import android.content.Context;

import com.solbenex.gaze.service.ImageTaskList;

import java.io.IOException;

/**
 * Stores the settings task list in an app-private file and reads it back.
 */
public class SettingsSerializer {

    public static final String FILE_NAME = "settings_task_list.ser";

    private SettingsSerializer() {
        // Utility class
    }

    public static void serialize(Context context, ImageTaskList list) throws IOException {
        TaskListSerializer.writeObject(context, FILE_NAME, list);
    }

    public static ImageTaskList deserializeFromFile(Context context) throws IOException, ClassNotFoundException {
        return (ImageTaskList) TaskListSerializer.readObject(context, FILE_NAME);
    }
}
