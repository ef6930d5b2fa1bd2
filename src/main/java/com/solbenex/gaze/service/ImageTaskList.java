package com.solbenex.gaze.service;

import com.solbenex.gaze.manipulation.ImageFilters;
import com.solbenex.gaze.manipulation.ManipulationType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * Tasks (filters and settings) keyed by their name, so a list holds at most one task of each kind.
 * Serializable, because the serializer classes store whole lists.
 */
public class ImageTaskList implements Serializable {

    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, ImageFilters> tasks = new LinkedHashMap<>();

    /**
     * A task with the same name is replaced. Null is ignored.
     */
    public void addTask(ImageFilters task) {
        if (task != null) {
            tasks.put(task.getName(), task);
        }
    }

    public ImageFilters getTask(String name) {
        return tasks.get(name);
    }

    public boolean hasTask(String name) {
        return tasks.containsKey(name);
    }

    public void removeTask(String name) {
        tasks.remove(name);
    }

    /**
     * The FILTER tasks, highest priority first; equal priorities keep the order they were added in.
     */
    public ArrayList<ImageFilters> getOrderedTaskList() {
        return getOrdered(ManipulationType.FILTER);
    }

    /**
     * The SETTING tasks, highest priority first; equal priorities keep the order they were added in.
     */
    public ArrayList<ImageFilters> getOrderedSettingsList() {
        return getOrdered(ManipulationType.SETTING);
    }

    public boolean hasImageFilters() {
        return !getOrderedTaskList().isEmpty();
    }

    /**
     * Removes every FILTER task; settings stay.
     */
    public void removeImageFilters() {
        for (ImageFilters filter : getOrderedTaskList()) {
            tasks.remove(filter.getName());
        }
    }

    private ArrayList<ImageFilters> getOrdered(ManipulationType type) {
        ArrayList<ImageFilters> list = new ArrayList<>();
        for (ImageFilters task : tasks.values()) {
            if (task.getOperationType() == type) {
                list.add(task);
            }
        }
        // Collections.sort is stable, so ties stay in insertion order.
        Collections.sort(list, new Comparator<ImageFilters>() {
            @Override
            public int compare(ImageFilters lhs, ImageFilters rhs) {
                return Integer.compare(rhs.getPriority(), lhs.getPriority());
            }
        });
        return list;
    }
}
