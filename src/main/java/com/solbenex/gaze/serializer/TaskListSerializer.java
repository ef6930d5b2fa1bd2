package com.solbenex.gaze.serializer;

import android.content.Context;

import com.solbenex.gaze.service.ImageTaskList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores the active task list in an app-private file and reads it back. The other serializers of
 * this package share its two file helpers.
 */
public class TaskListSerializer {

    public static final String FILE_NAME = "active_task_list.ser";

    private TaskListSerializer() {
        // Utility class
    }

    public static void serialize(Context context, ImageTaskList list) throws IOException {
        writeObject(context, FILE_NAME, list);
    }

    /**
     * Throws when the file is missing or unreadable; DataModel then falls back to defaults.
     */
    public static ImageTaskList deserializeFromFile(Context context) throws IOException, ClassNotFoundException {
        return (ImageTaskList) readObject(context, FILE_NAME);
    }

    /**
     * Replaces the app-private file with the serialized object.
     */
    static void writeObject(Context context, String fileName, Object object) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        }
    }

    static Object readObject(Context context, String fileName) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
            return in.readObject();
        }
    }
}
