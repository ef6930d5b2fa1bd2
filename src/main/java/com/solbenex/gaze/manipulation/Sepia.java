/*
 * Sepia filter with no settings at priority 80; the string constructor never reads its argument,
 * so any string, including null, gives the same filter.
 */
package com.solbenex.gaze.manipulation;

public class Sepia extends ImageFilters<Sepia> {

    // Constant(s)
    private static final long serialVersionUID = -1950226427499222647L;

    public static final String TAG = Sepia.class.getSimpleName();

    public Sepia() {
        super(TAG, 80, ManipulationType.FILTER);
    }

    public Sepia(Sepia source) {
        this();
    }

    public Sepia(String params) {
        this();
    }

    @Override
    public Sepia clone() {
        return new Sepia(this);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Matches any Sepia instance, agreeing with the inherited name hash.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof Sepia);
    }
}
