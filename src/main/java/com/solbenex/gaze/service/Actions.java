/*
 * Enumerates lifecycle, screen, orientation, darkroom, filter and exception action constants.
 */
package com.solbenex.gaze.service;

public enum Actions {
	START, STOP, APPLY, 
	//Screen 
	TRANSPARENCY, LOCKEDSCREEN,
	//Orientation
	RESIZE, ROTATE,
	//Darkroom
	FLASH, CONTRAST, BRIGHTNESS, NEGATIVE,
	//Filters
	EDGE, GRAYSCALE, SEPIA,
	EXCEPTION;
}
