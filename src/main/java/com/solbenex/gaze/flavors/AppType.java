package com.solbenex.gaze.flavors;

/**
 * Application flavor variants.
 *
 * This enumerator is used to specify the various application variants.
 *
 */
public enum AppType {
    /** Professional version of app. **/
    PRO("Professional"),

    /** Free version of app. **/
    FREE("Free");

    // Attribute(s)
    private String detail = "";

    /**
     * Private constructor for the {@link AppType} ENUM.
     * This is a detailed constructor.
     *
     * @param detail specifies additional detail pertaining to a given APP Flavor.
     */
    private AppType(String detail) {
        this.detail = detail;
    }

    /**
     * Method to return the {@link AppType} ENUM details.
     *
     * @return Returns detailed information associated with the given {@link AppType} ENUM object.
     */
    @Override
    public String toString() {
        // Returns the display label, e.g. "Professional" for PRO, not the constant name. Use
        // name() when the value must be read back with valueOf.
        return detail;
    }
}
