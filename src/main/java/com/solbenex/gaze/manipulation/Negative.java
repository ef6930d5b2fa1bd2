/*
 * Negative filter with no parameters at priority 60; clone builds a fresh instance through the
 * copy constructor, which ignores its source.
 */
package com.solbenex.gaze.manipulation;

public class Negative extends ImageFilters<Negative> {

    // Constant(s)
    private static final long serialVersionUID = 4427544787027043389L;

    public static final String TAG = Negative.class.getSimpleName();

    public Negative() {
        super(TAG, 60, ManipulationType.FILTER);
    }

    public Negative(Negative source) {
        this();
    }

    public Negative(String params) {
        this();
    }

    @Override
    public Negative clone() {
        return new Negative(this);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Type-only equality; all instances share the hash of the name "Negative".
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof Negative);
    }
}
