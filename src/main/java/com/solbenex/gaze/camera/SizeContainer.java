/*
 * Holds items in an ArrayList so CameraSizes can store camera sizes in it and read them back.
 */
package com.solbenex.gaze.camera;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SizeContainer<T> implements Serializable {

    private List<T> sizeList = null;

    public SizeContainer() {
        sizeList = new ArrayList<T>();
    }

    public void addAll(List<T> list) {
        sizeList.addAll(list);
    }

    public void add(T t) {
        sizeList.add(t);
    }

    /**
     * Returns a fresh queue copy, so polling it leaves the stored list unchanged.
     */
    public Queue<T> iterator() {
        Queue<T> q = new LinkedList<T>();
        q.addAll(sizeList);
        return q;
    }

}
