/*
 * Static helpers that grey out and switch off views: one walks a whole view tree depth first, the
 * other handles a single check box.
 */
package com.solbenex.gaze.ui.screenhandlers;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.solbenex.gaze.R;

public class DisableViews {
    private DisableViews(){
        //Utility class
    }

    public static void disableChildViews(ViewGroup parent, Activity parentActivity){
        if(parent == null){
            return;
        }

        for(int i=0;i<parent.getChildCount();i++){
            View child = parent.getChildAt(i);

            // Descendants are handled before the child itself; every child, group or not, gets the
            // disabled colour, is disabled and loses its click listener.
            if(child instanceof ViewGroup){
                disableChildViews((ViewGroup) child, parentActivity);
            }

            child.setBackgroundColor(parentActivity.getResources().getColor(R.color.element_disabled));
            child.setEnabled(false);

            child.setOnClickListener(null);
        }
    }

    public static void disableCheckBox(CheckBox chkBox, Activity parentActivity){
        if(chkBox == null){
            return;
        }
        chkBox.setEnabled(false);
        // Activity.getDrawable needs API 21, so on older devices the box is only disabled and
        // keeps its background.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            chkBox.setBackground(parentActivity.getDrawable(R.drawable.custom_disabled));
        }

    }
}
