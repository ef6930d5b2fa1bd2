/*
 * Gamma filter that carries no parameters and sits at priority 1; the copy and string constructors
 * discard their argument, so every instance is identical.
 */
package com.solbenex.gaze.manipulation;

public class Gamma extends ImageFilters<Gamma> {

    // Constant(s)
    private static final long serialVersionUID = 3142339664002203014L;

    public static final String TAG = Gamma.class.getSimpleName();

    public Gamma() {
        super(TAG, 1, ManipulationType.FILTER);
    }

    public Gamma(Gamma source) {
        this();
    }

    public Gamma(String params) {
        this();
    }

    @Override
    public Gamma clone() {
        return new Gamma(this);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Equality is by type alone, consistent with the name-based hash.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof Gamma);
    }
}
