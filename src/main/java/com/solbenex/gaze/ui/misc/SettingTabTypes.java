/*
 * Names the settings tabs; toString gives each tab's title, such as "Camera", instead of the
 * constant name.
 */
package com.solbenex.gaze.ui.misc;

public enum SettingTabTypes {
    CAMERA_SETTINGS("Camera"),
    FILTER_SETTINGS("Filter"),
    SAVE_SETTINGS("Save");
	
    private String title = null;
    SettingTabTypes(String title){
        this.title = title;
    }

    @Override
    public String toString(){
        return title;
    }
}
