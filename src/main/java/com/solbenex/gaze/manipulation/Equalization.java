/*
 * Equalization filter with no parameters at priority 100; its copy and string constructors ignore
 * their argument and only run the default constructor.
 */
package com.solbenex.gaze.manipulation;

public class Equalization extends ImageFilters<Equalization> {

    // Constant(s)
    private static final long serialVersionUID = -8950151731270307724L;

    public static final String TAG = Equalization.class.getSimpleName();

    public Equalization() {
        super(TAG, 100, ManipulationType.FILTER);
    }

    public Equalization(Equalization source) {
        this();
    }

    public Equalization(String params) {
        this();
    }

    @Override
    public Equalization clone() {
        return new Equalization(this);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Any two instances are equal, which agrees with hashCode, since every instance hashes the
     * same name.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof Equalization);
    }
}
