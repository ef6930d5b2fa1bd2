/*
 * Holds the parameters of a contrast and brightness filter: a double alpha and an integer beta,
 * set through chaining setters, a copy constructor or a parsed key-value string. Each instance
 * registers with the base class under its simple class name at priority 90, and two instances are
 * equal when both values match.
 */
package com.solbenex.gaze.manipulation;

public class ContrastBrightness extends ImageFilters<ContrastBrightness> {

    // Constant(s)
    private static final long serialVersionUID = -2015268194881470890L;

    public static final String TAG = ContrastBrightness.class.getSimpleName();

    public static final double ALPHA_MIN = 1.0;
    public static final double ALPHA_MAX = 3.0;
    public static final int    BETA_MIN  = 0;
    /**
     * The setters store values unchanged; these range constants are not applied anywhere in this
     * class.
     */
    public static final int    BETA_MAX  = 100;

    // Attribute(s)
    private double alpha = 0.0;
    private int    beta  = 0;

    public ContrastBrightness() {
        super(TAG, 90, ManipulationType.FILTER);
    }

    public ContrastBrightness(ContrastBrightness source) {
        this();

        alpha = source.getAlpha();
        beta = source.getBeta();
    }

    /**
     * Splits entries on semicolons and each entry on a colon, matching keys case-insensitively
     * after trimming, so "alpha: 1.5; Beta:20" yields alpha 1.5 and beta 20. Unknown keys are
     * ignored and absent keys keep their defaults, while a matched key with no colon or a
     * non-numeric value throws.
     */
    public ContrastBrightness(String params) {
        this();
        String[] strParams = params.split(";"), strParam;

        for(String s : strParams) {
            strParam = s.split(":");
            if(strParam[0].trim().equalsIgnoreCase("alpha")) {
                alpha = Double.parseDouble(strParam[1].trim());
            }
            if(strParam[0].trim().equalsIgnoreCase("beta")) {
                beta = Integer.parseInt(strParam[1].trim());
            }
        }
    }

    @Override
    public ContrastBrightness clone() {
        return new ContrastBrightness(this);
    }

    public ContrastBrightness setAlpha(double alpha) {
        this.alpha = alpha;
        return this;
    }

    public ContrastBrightness setBeta(int beta) {
        this.beta = beta;
        return this;
    }

    public double getAlpha() {
        return alpha;
    }

    public int getBeta() {
        return beta;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append("alpha: ").append(alpha).append(";");
        builder.append("beta: ").append(beta).append(";");

        return builder.toString();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean eq = false;
        if(o instanceof ContrastBrightness) {
            if ((((ContrastBrightness) o).getAlpha() == getAlpha()) && (((ContrastBrightness) o).getBeta() == getBeta())) {
                eq = true;
            } else {
                eq = false;
            }
        }

        return eq;
    }
}
