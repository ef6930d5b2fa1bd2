/*
 * Holds the parameters of an edge detection filter: two double thresholds and an integer aptr,
 * built from defaults, from a copy or from a parsed key-value string, and registered with the base
 * class under its simple name at priority 50. Two instances are equal only when all three values
 * match.
 */
package com.solbenex.gaze.manipulation;

public class EdgeDetection extends ImageFilters<EdgeDetection> {

    // Constant(s)
    private static final long serialVersionUID = -7829001475735172073L;

    public static final String TAG = EdgeDetection.class.getSimpleName();

    public static final int THRESHOLD_MAX = 100;

    // Attribute(s)
    private int    aptr    = 3;
    private double thresh1 = 50.0;
    /**
     * Field initializers run in declaration order, so aptr is already 3 here and the default
     * second threshold is 3 × 50 = 150.
     */
    private double thresh2 = aptr * thresh1;

    public EdgeDetection() {
        super(TAG, 50, ManipulationType.FILTER);
    }

    public EdgeDetection(EdgeDetection source) {
        this();

        thresh1 = source.getThreshold1();
        thresh2 = source.getThreshold2();
        aptr = source.getAptr();
    }

    /**
     * Uses the same semicolon and colon format as the other filters, with keys threshold1,
     * threshold2 and aptr; the second threshold is never recomputed here, so "threshold1: 20;
     * aptr: 5" leaves it at 150. A matched key with no colon or a non-numeric value throws.
     */
    public EdgeDetection(String params) {
        this();

        String[] strParams = params.split(";"), strParam;

        for(String s : strParams) {
            strParam = s.split(":");
            if(strParam[0].trim().equalsIgnoreCase("threshold1")) {
                thresh1 = Double.parseDouble(strParam[1].trim());
            }
            if(strParam[0].trim().equalsIgnoreCase("threshold2")) {
                thresh2 = Double.parseDouble(strParam[1].trim());
            }
            if(strParam[0].trim().equalsIgnoreCase("aptr")) {
                aptr = Integer.parseInt(strParam[1].trim());
            }
        }
    }

    @Override
    public EdgeDetection clone() {
        return new EdgeDetection(this);
    }

    public double getThreshold1() {
        return thresh1;
    }

    public double getThreshold() {
        return thresh1;
    }

    /**
     * Unlike setThreshold1, this also derives the second threshold from the current aptr, so with
     * aptr 3 a threshold of 40 gives 120; it returns nothing, so it cannot be chained.
     */
    public void setThreshold(double threshold) {
        thresh1 = threshold;
        thresh2 = aptr * thresh1;
    }

    public EdgeDetection setThreshold1(double thresh1) {
        this.thresh1 = thresh1;
        return this;
    }

    public double getThreshold2() {
        return thresh2;
    }

    public EdgeDetection setThreshold2(double thresh2) {
        this.thresh2 = thresh2;
        return this;
    }

    public int getAptr() {
        return aptr;
    }

    public EdgeDetection setAptr(int aptr) {
        this.aptr = aptr;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append("threshold1: ").append(thresh1).append(";");
        builder.append("threshold2: ").append(thresh2).append(";");
        builder.append("aptr: ").append(aptr).append(";");

        return builder.toString();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean eq = false;
        if(o instanceof EdgeDetection) {
            if((((EdgeDetection) o).getThreshold1() == getThreshold1()) &&
                    (((EdgeDetection) o).getThreshold2() == getThreshold2()) &&
                    (((EdgeDetection) o).getAptr() == getAptr())) {
                eq = true;
            } else { eq = false; }
        }

        return eq;
    }
}
