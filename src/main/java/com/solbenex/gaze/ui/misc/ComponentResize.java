package com.solbenex.gaze.ui.misc;

import android.view.View;
import android.view.ViewGroup;

/**
 * this class provides utility to manipulate layout of a parent component and its child
 */
public class ComponentResize {

    public static final String TAG = ComponentResize.class.getSimpleName();

    /**
     * Used as a fraction of screen height in pixels, for example 0.20 of 1080 px gives 216 px.
     */
    public static final float LANDSCAPE_HEIGHT_RATIO = 0.20f; //fraction of screen height
    public static final float POTRAIT_HEIGHT_RATIO = 0.12f; //fraction of screen height

    private ComponentResize(){
        //Utility class
    }


    /**
     * Sets every ViewGroup child of parent to newHeight, recursing down at most depth levels;
     * plain View children keep their height. A null parent or a depth of zero or less changes
     * nothing.
     */
    public static void setHeightOfAllChildren(ViewGroup parent, int depth, int newHeight){
        if(parent == null || depth <= 0){
            return;
        }

        int childCount = parent.getChildCount();
        for(int i=0;i<childCount;i++){
            View child = parent.getChildAt(i);

            if(child instanceof ViewGroup){
                setHeightOfAllChildren((ViewGroup)child, depth - 1, newHeight);
                // Nested children are sized before this child itself, and depth 1 touches only
                // direct children.
                setHeight((ViewGroup) child, newHeight);
            }

        }
    }

    public static void setHeight(ViewGroup element, int height){
        ViewGroup.LayoutParams param = element.getLayoutParams();
        param.height = height;
        element.setLayoutParams(param);
    }
}
