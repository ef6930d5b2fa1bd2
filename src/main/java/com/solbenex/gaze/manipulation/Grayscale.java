/*
 * Grayscale filter without parameters at priority 70; each constructor ends in the default one, so
 * copies and parsed instances match a new one.
 */
package com.solbenex.gaze.manipulation;

public class Grayscale extends ImageFilters<Grayscale> {

    // Constant(s)
    private static final long serialVersionUID = 6143718688682933546L;

    public static final String TAG = Grayscale.class.getSimpleName();

    public Grayscale() {
        super(TAG, 70, ManipulationType.FILTER);
    }

    public Grayscale(Grayscale source) {
        this();
    }

    public Grayscale(String params) {
        this();
    }

    @Override
    public Grayscale clone() {
        return new Grayscale(this);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * True for any Grayscale instance and false for null or other types.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof Grayscale);
    }
}
