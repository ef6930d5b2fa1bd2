/*
 * Reads and writes the front and back camera size containers as Java-serialized objects in two
 * app-private files. It uses the package-private writeObject and readObject helpers of
 * TaskListSerializer. Each write replaces its whole file. Each read returns the object that file
 * holds, cast without a check.
 */
package com.solbenex.gaze.serializer;

import android.content.Context;

import com.solbenex.gaze.camera.CamSize;
import com.solbenex.gaze.camera.SizeContainer;

import java.io.IOException;

/**
 * Caches the front and back camera sizes in app-private files, so later starts skip the camera
 * query.
 */
public class CameraSizeSerializer {

    /**
     * Files written under an earlier name are no longer read after a rename, so a rename means the
     * camera is queried again.
     */
    public static final String FRONT_FILE_NAME = "front_camera_sizes.ser";
    public static final String BACK_FILE_NAME = "back_camera_sizes.ser";

    private CameraSizeSerializer() {
        // Utility class
    }

    public static void serializeFrontCameraSize(Context context, SizeContainer<CamSize> container) throws IOException {
        TaskListSerializer.writeObject(context, FRONT_FILE_NAME, container);
    }

    public static void serializeBackCameraSize(Context context, SizeContainer<CamSize> container) throws IOException {
        TaskListSerializer.writeObject(context, BACK_FILE_NAME, container);
    }

    /**
     * Generic types are erased, so only the SizeContainer part of the cast is checked here; a
     * wrong element type fails later, when an element is used as a CamSize.
     */
    @SuppressWarnings("unchecked")
    public static SizeContainer<CamSize> deserializeFrontCameraSize(Context context) throws IOException, ClassNotFoundException {
        return (SizeContainer<CamSize>) TaskListSerializer.readObject(context, FRONT_FILE_NAME);
    }

    @SuppressWarnings("unchecked")
    public static SizeContainer<CamSize> deserializeBackCameraSize(Context context) throws IOException, ClassNotFoundException {
        return (SizeContainer<CamSize>) TaskListSerializer.readObject(context, BACK_FILE_NAME);
    }
}
