/*
 * Image formats for saved frames: getExtension supplies the file suffix, for example ".png", and
 * the index is passed to the native saver.
 */
package com.solbenex.gaze.saveframes;

public enum ImageType {

    JPG("jpg", 0),
    PNG("png", 1);

    private String extension = null;
    private int index = 0;

    private ImageType(String extn, int index){
        this.extension = extn;
        this.index = index;
    }

    public String getExtension() {
        return "."+toString();
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return extension;
    }
}
